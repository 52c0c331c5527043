/*
 * Sends a rating request to the configured API endpoint in the background and reports the server's
 * status, message and rounded average rating to a DetailCallback on the main thread. The
 * listener's onFinished runs in onPreExecute, before the request is made.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.DetailCallback;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingTask extends AsyncTask<String, String, String> {

    private DetailCallback listener;

    private String success = "0";
    private String message = "";
    private String rateAvg = "0";

    private RequestBody request;

    public RatingTask(DetailCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String jsonData = HttpHelper.post(AppConfig.apiUrl, request);
        try {
            // Parsing errors from here on are caught below and give a result of "0".
            JSONObject root = new JSONObject(jsonData);
            JSONArray mp3Array = root.getJSONArray("ONLINE_MP3");

            for (int i = 0; i < mp3Array.length(); i++) {
                JSONObject object = mp3Array.getJSONObject(i);
                // Every element must carry "success" and "msg"; with several elements the last
                // one's values are kept, and a later non-empty "rate_avg" replaces an earlier one.
                success = object.getString("success");
                message = object.getString("msg");
                // The average is optional; without it, or empty, rateAvg stays "0".
                if (!object.optString("rate_avg").isEmpty()) {
                    rateAvg = object.getString("rate_avg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * If no average was read, the default "0" is parsed and gives a rating of 0.
     */
    @Override
    protected void onPostExecute(String result) {
        // A decimal average such as "3.5" is rounded to the nearest whole rating.
        listener.onResult(result, success, message, Math.round(Float.parseFloat(rateAvg)));
        super.onPostExecute(result);
    }
}
