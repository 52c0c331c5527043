/*
 * Sends a request to the configured API endpoint off the main thread and reports back only a
 * result code, the server's success flag and its message, through a TaskCallback. The listener's
 * onFinished is called in onPreExecute, ahead of the request.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.TaskCallback;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusMessageTask extends AsyncTask<String, String, String> {

    private TaskCallback listener;

    private String success = "0";
    private String message = "";

    private RequestBody request;

    public StatusMessageTask(TaskCallback listener, RequestBody request) {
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
        try {
            String jsonString = HttpHelper.post(AppConfig.apiUrl, request);

            JSONObject root = new JSONObject(jsonString);
            JSONArray mp3Array = root.getJSONArray("ONLINE_MP3");
            // looping through all posts according to the json object returned
            for (int i = 0; i < mp3Array.length(); i++) {
                JSONObject object = mp3Array.getJSONObject(i);
                // Every element must supply "success" and "msg"; a later element overwrites an
                // earlier one, and with no elements the defaults "0" and "" remain.
                success = object.getString("success");
                message = object.getString("msg");
            }

            // Reached only if the request and the whole parse succeed; any exception returns "0",
            // with the fields holding whatever was read before it.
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
