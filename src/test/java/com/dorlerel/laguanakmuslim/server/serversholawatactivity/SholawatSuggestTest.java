/*
 * Exercises the suggestion form SholawatSuggest against a SongServer: submit checks the title, the
 * description, the image and then the login, in that order, and reports each failure as a toast or
 * a dialog. When logged in it sends the fields and the picked image, which the server keeps in its
 * suggestions list, and clears the form. Each test opens a new activity with userLoggedIn false.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dorlerel.laguanakmuslim.R;
import com.dorlerel.laguanakmuslim.model.Schedule;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class SholawatSuggestTest {

    private SongServer server;
    private SholawatSuggest suggest;

    @Before
    public void open() throws Exception {
        server = SongServer.start();
        AppConfig.apiUrl = server.apiUrl();
        AppConfig.userLoggedIn = false;
        suggest = Robolectric.buildActivity(SholawatSuggest.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String submit() {
        suggest.findViewById(R.id.button_sugg_submit).performClick();
        // Returns the latest toast text; for failures shown as dialogs the test reads Online.title
        // instead and ignores this value.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the form; the image is picked as the picker returns it. */
    private void fill() throws Exception {
        ((TextView) suggest.findViewById(R.id.et_sugg_title)).setText("Doa Tidur");
        ((TextView) suggest.findViewById(R.id.et_sugg_desc)).setText("Lagu sebelum tidur");
        // The permission is granted first so that tapping the image area opens the picker instead
        // of asking.
        shadowOf(suggest.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        suggest.findViewById(R.id.ll_sugg).performClick();
        // The image file is resolved against the working directory.
        File image = new File("stubs/songserver/files/song.png");
        Intent picker = shadowOf(suggest).getNextStartedActivityForResult().intent;
        // Delivers the image's Uri as the picker's result, as a real pick would.
        shadowOf(suggest).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void submitChecksTitleDescriptionImageThenLogin() throws Exception {
        suggest.findViewById(R.id.ll_sugg).performClick();
        // Without the permission, tapping the image area requests it with code 102.
        assertEquals(102, shadowOf(suggest).getLastRequestedPermission().requestCode);
        // With nothing filled in, the missing title is reported first.
        assertEquals(suggest.getString(R.string.enter_song_title), submit());
        ((TextView) suggest.findViewById(R.id.et_sugg_title)).setText("Doa Tidur");
        assertEquals(suggest.getString(R.string.enter_song_desc), submit());
        ((TextView) suggest.findViewById(R.id.et_sugg_desc)).setText("Lagu sebelum tidur");
        assertEquals(suggest.getString(R.string.select_song_image), submit());
        fill();
        // All fields and the image are set, but nobody is logged in, so a login dialog follows.
        submit();
        assertEquals(suggest.getString(R.string.login), Online.title());
    }

    @Test
    public void loggedInSuggestionIsSentWithItsImage() throws Exception {
        AppConfig.userLoggedIn = true;
        // A Schedule serves as the logged-in user, with id "1".
        AppConfig.loggedInUser = new Schedule("1", "Aisyah", "aisyah@example.com", "");
        fill();
        submit();
        Online.await(() -> Online.title().equals(suggest.getString(R.string.upload_success)));
        assertEquals("Thank you for your suggestion",
                ((TextView) Online.dialog().findViewById(android.R.id.message)).getText().toString());
        // The server keeps the suggestion as fields joined by "|": title, description and user id
        // first.
        assertTrue(server.suggestions.get(0).startsWith("Doa Tidur|Lagu sebelum tidur|1|"));
        // The last field is not 0.
        assertFalse(server.suggestions.get(0).endsWith("|0"));
        // A successful send clears the title field.
        assertEquals("", ((TextView) suggest.findViewById(R.id.et_sugg_title)).getText().toString());

        fill();
        // While Online.refusing runs, a send ends in the unauthorised-access dialog.
        HttpServer refusing = Online.refusing();
        submit();
        Online.await(() -> Online.title().equals(suggest.getString(R.string.error_unauth_access)));
        refusing.stop(0);

        Online.network(false);
        // With the network off, submit shows the no-internet toast.
        assertEquals(suggest.getString(R.string.no_internet), submit());
    }
}
