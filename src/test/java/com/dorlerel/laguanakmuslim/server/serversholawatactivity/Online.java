package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** The online screens' test host: waiting for the tasks, the network switch, dialogs. */
class Online {

    /** Runs the main looper until cond holds; the tasks work on background threads. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 3000 rounds of 10 ms, about 30 seconds; it stops early once cond holds.
        for (int i = 0; i < 3000 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test rather than returning silently when the wait runs out.
        assertTrue(cond.getAsBoolean());
    }

    /**
     * The network saved by network(false) and put back by network(true).
     */
    private static NetworkInfo connected;

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // network(false) must come first; otherwise network(true) sets null and the device stays
        // offline.
        if (!on) connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
    }

    /** A server answering every request as the song server answers a wrong sign. */
    static HttpServer refusing() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // success "-1" is how the song server answers a wrong sign.
            byte[] body = "{\"ONLINE_MP3\":[{\"success\":\"-1\",\"msg\":\"Refused\"}]}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // The caller must stop the returned server. apiUrl now points here.
        AppConfig.apiUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api.php";
        return http;
    }

    static AlertDialog dialog() {
        // Null when no dialog was shown, and a ClassCastException when the latest is not an
        // appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The title of the latest dialog, "" when it has none. */
    static String title() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }
}
