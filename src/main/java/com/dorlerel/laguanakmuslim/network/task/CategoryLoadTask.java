/*
 * Runs one POST on a background thread and turns the reply's ONLINE_MP3 array into ArtistEntry
 * items for the callback. The callback's onFinished runs before the request starts. onResult runs
 * on the main thread with the outcome code, the status strings and the list. The fields are
 * written only in doInBackground and read only in onPostExecute, which AsyncTask runs after it.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.AlbumListCallback;
import com.dorlerel.laguanakmuslim.model.ArtistEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a request and collects categories; an element carrying "success" is a status entry instead.
 */
public class CategoryLoadTask extends AsyncTask<String, String, String> {

    private AlbumListCallback listener;

    private ArrayList<ArtistEntry> categories = new ArrayList<>();

    /**
     * These keep "0" and "" unless the reply holds a status element. With several status elements,
     * the last one wins.
     */
    private String success = "0";
    private String message = "";

    private RequestBody request;

    public CategoryLoadTask(AlbumListCallback listener, RequestBody request) {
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
                // Elements with a "success" key are status entries. Every other element must carry
                // all four category keys, or getString throws and the task reports "0" with the
                // list only partly filled.
                if (!object.has("success")) {
                    categories.add(new ArtistEntry(object.getString("cid"), object.getString("category_name"),
                            object.getString("category_image"), object.getString("category_image_thumb")));
                } else {
                    success = object.getString("success");
                    message = object.getString("msg");
                }
            }
            // "1" only means the reply parsed; whether the server accepted the request is carried
            // in success.
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, success, message, categories);
        super.onPostExecute(result);
    }
}
