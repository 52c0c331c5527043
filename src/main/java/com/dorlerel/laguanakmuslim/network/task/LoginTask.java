/*
 * Sends a login POST in the background and passes the outcome code, status, message, user id and
 * user name to the callback on the main thread. Every ONLINE_MP3 element overwrites success and
 * message, so the last element decides them. The user id and name are read only from elements
 * whose success is "1".
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.InfoCallback;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a login and reports the success flag, message, and the user's id and name on success.
 */
public class LoginTask extends AsyncTask<String, String, String> {

    private InfoCallback listener;

    private String success = "0";
    private String message = "";
    private String userId = "";
    private String userName = "";

    private RequestBody request;

    public LoginTask(InfoCallback listener, RequestBody request) {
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
            for (int i = 0; i < mp3Array.length(); i++) {
                JSONObject object = mp3Array.getJSONObject(i);
                success = object.getString("success");
                message = object.getString("msg");
                // user_id and name are required only when success is "1". Otherwise they stay "",
                // and their absence does not fail the parse.
                if (success.equals("1")) {
                    userId = object.getString("user_id");
                    userName = object.getString("name");
                }
            }
            // "1" here means the reply parsed even if the login was refused. LoginActivity tells
            // the two apart by checking the code as well.
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, success, message, userId, userName);
        super.onPostExecute(result);
    }
}
