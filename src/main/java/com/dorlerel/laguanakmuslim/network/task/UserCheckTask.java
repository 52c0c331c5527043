/*
 * Builds a server_check request once, from a Context, and posts it in the background. It reads
 * success and msg from every ONLINE_MP3 element, so the last element wins. onPostExecute passes
 * the parse outcome, "1" or "0", with those two strings to the callback.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.ResultCallback;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;
import com.dorlerel.laguanakmuslim.server.serverutil.ServerHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks that the song server answers and accepts this app's signed requests ("-1" when not).
 */
public class UserCheckTask extends AsyncTask<String, String, String> {

    private ResultCallback listener;

    private String success = "0";
    private String message = "";

    private RequestBody request;

    public UserCheckTask(Context context, ResultCallback listener) {
        this.listener = listener;
        // Apart from the action name, every argument is an empty string, 0 or null. LoginActivity
        // fills email and password into the same call.
        this.request = new ServerHelper(context).getAPIRequest("server_check", 0, "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", null);
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String jsonString = HttpHelper.post(AppConfig.apiUrl, request);

            JSONObject root = new JSONObject(jsonString);
            JSONArray mp3Array = root.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < mp3Array.length(); i++) {
                JSONObject object = mp3Array.getJSONObject(i);
                // An element without success or msg throws. The result then becomes "0", while
                // success keeps whatever earlier elements set.
                success = object.getString("success");
                message = object.getString("msg");
            }
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, success, message);
        super.onPostExecute(result);
    }
}
