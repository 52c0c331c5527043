/*
 * Collects email and password, checks connectivity, then runs LoginTask with a user_login request.
 * On an accepted login the user is stored in AppConfig and the credentials are saved through
 * PrefsHelper before the screen closes. A refusal shows the server's message, and an unparsed
 * reply shows a generic server error. The email field is prefilled from the saved preferences.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.callbacks.InfoCallback;
import com.dorlerel.laguanakmuslim.model.Schedule;
import com.dorlerel.laguanakmuslim.network.task.LoginTask;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.PrefsHelper;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

/**
 * Logs in with email and password (user_login). Opened from the first server check (extra
 * "from" = "", then the main screen follows) or from the drawer (back to it).
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailInput, passwordInput;
    ServerHelper serverHelper;
    PrefsHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_act_login);
        serverHelper = new ServerHelper(this);
        prefs = new PrefsHelper(this);
        emailInput = findViewById(R.id.et_login_email);
        passwordInput = findViewById(R.id.et_login_password);
        emailInput.setText(prefs.getEmail());
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(emailInput.getText().toString(), passwordInput.getText().toString());
            }
        });
    }

    private void login(final String email, final String password) {
        // Without a network, no task starts and only a toast is shown.
        if (!serverHelper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback runs on the main thread after the task ends, so it can show toasts and
        // start activities.
        new LoginTask(new InfoCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onResult(String result, String code, String desc, String userId, String userName) {
                // There are three outcomes. A parsed reply with code "1" logs in. A parsed reply
                // with any other code shows the server's desc. An unparsed reply shows
                // server_error.
                if (result.equals("1") && code.equals("1")) {
                    // The email comes from the form, because the reply gives only the id and the
                    // name.
                    AppConfig.loggedInUser = new Schedule(userId, userName, email, "");
                    AppConfig.userLoggedIn = true;
                    prefs.setLogin(email, password);
                    // "".equals is null-safe. With no "from" extra, getStringExtra gives null, so
                    // only an explicit "" opens SholawatOnlineMain before finishing.
                    if ("".equals(getIntent().getStringExtra("from")))
                        startActivity(new Intent(LoginActivity.this, SholawatOnlineMain.class));
                    finish();
                } else if (result.equals("1")) {
                    Toast.makeText(LoginActivity.this, desc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, serverHelper.getAPIRequest("user_login", 0, "", "", "", "", "", "", "", "",
                "", email, password, "", "", "", "", null)).execute();
    }
}
