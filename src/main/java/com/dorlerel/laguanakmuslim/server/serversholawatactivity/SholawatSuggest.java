/*
 * A form where a logged-in user suggests a song by giving a title, a description and an image,
 * then sends them to the server. Tapping the image area opens a system image chooser once storage
 * permission is held. The result comes back in onActivityResult, which stores the file path for
 * upload in imagePath and shows the bitmap as a preview. On submit, the fields are checked in
 * order and AppConfig.userLoggedIn is tested. submitSuggestion then sends a "song_suggest" request
 * through ResultStatusTask. Its callback clears the form on success or reports the error.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.network.task.ResultStatusTask;
import com.dorlerel.laguanakmuslim.callbacks.TaskCallback;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;

public class SholawatSuggest extends AppCompatActivity {

    ImageView songImage;
    TextView titleInput, descInput;
    Button submitButton;
    LinearLayout suggestLayout;

    Toolbar toolbar;
    Bitmap selectedBitmap;
    /**
     * An empty string means no image has been picked yet. The submit check rejects that value, and
     * a successful upload sets it back to empty.
     */
    String imagePath = "";
    ServerHelper appHelper;
    ProgressDialog progressDialog;

    /**
     * onActivityResult matches the chooser result by this code, so it must equal the value passed
     * to startActivityForResult.
     */
    private int imageRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_suggestion);

        appHelper = new ServerHelper(this);
        appHelper.applyWindowFlags(getWindow());
        appHelper.applyNavigationBar(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        toolbar = findViewById(R.id.toolbar_sugg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        suggestLayout = findViewById(R.id.ll_sugg);

        submitButton = findViewById(R.id.button_sugg_submit);
        songImage = findViewById(R.id.iv_sugg_song);
        descInput = findViewById(R.id.et_sugg_desc);
        titleInput = findViewById(R.id.et_sugg_title);


        submitButton.setBackground(appHelper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));


        suggestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when the check returns true. On a first tap without
                // permission, only the permission request is made.
                if(checkStoragePermission())
                    openImagePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first failure. A missing title is
                // reported before a missing description, which is reported before a missing image.
                if(titleInput.getText().toString().equals("")){
                    Toast.makeText(SholawatSuggest.this, getString(R.string.enter_song_title), Toast.LENGTH_SHORT).show();
                } else if(descInput.getText().toString().equals("")){
                    Toast.makeText(SholawatSuggest.this, getString(R.string.enter_song_desc), Toast.LENGTH_SHORT).show();
                } else if(imagePath != null && imagePath.equals("")){
                    Toast.makeText(SholawatSuggest.this, getString(R.string.select_song_image), Toast.LENGTH_SHORT).show();
                } else {
                    // The login check comes last, so a logged-out user only sees the login prompt
                    // after filling in the whole form.
                    if(AppConfig.userLoggedIn) {
                        submitSuggestion();
                    } else appHelper.showLoginRequired();
                }
            }
        });
    }


    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    private void showSuccessDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_success));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        builder.show();
    }

    /**
     * Below API 23, permissions are granted at install, so the method returns true without asking.
     * On 23 and above without the grant, it starts a request with code 102 and returns false, so
     * the caller does nothing this time.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(SholawatSuggest.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * Reads the title, description and imagePath from the form at call time and passes them with
     * the logged-in user's id. AppConfig.loggedInUser must be set; the click handler only calls
     * this when userLoggedIn is true.
     */
    public void submitSuggestion(){
        if(appHelper.isNetworkAvailable()){
            TaskCallback taskCallback = new TaskCallback() {
                @Override
                public void onFinished() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String url, String result, String message) {
                    // The server's status string picks the outcome: "1" is success, "-1" is an
                    // unauthorized-access error, and anything else is shown as a generic server
                    // error.
                    progressDialog.dismiss();
                    switch (result){
                        case "1":
                            // Clearing both image fields and both texts means the next suggestion
                            // must go through the full form again, including picking a new image.
                            selectedBitmap = null;
                            imagePath = "";
                            titleInput.setText("");
                            descInput.setText("");
                            songImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_song));
                            showSuccessDialog(message);
                            break;
                        case "-1":
                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            break;
                        default:
                            Toast.makeText(SholawatSuggest.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };

            // The arguments are positional. Only the title, user id, description and image file
            // are filled in here; the other slots stay empty or zero for this endpoint.
            ResultStatusTask suggestTask = new ResultStatusTask(taskCallback, appHelper.getAPIRequest("song_suggest", 0, "", "", "","", "", "", "", "", "", "", "", titleInput.getText().toString(), "", AppConfig.loggedInUser.getId(), descInput.getText().toString(), new File(imagePath)));
            suggestTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation in this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The home arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, another request code or an empty result leaves the previous selection
        // unchanged.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            // imagePath is set before the bitmap is loaded. If loading the preview fails, the path
            // still holds the new file while the old preview stays on screen.
            imagePath = appHelper.getFilePath(imageUri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                songImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
