/*
 * Posts the given request body to AppConfig.apiUrl in the background and turns the ONLINE_MP3
 * array into albums, reporting the outcome on the main thread. An element becomes a SongEntry
 * built from its aid, album name and two image fields. If the element has a "success" key instead,
 * it sets the status code and message that are passed back.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.SongListCallback;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a request and collects albums; an element carrying "success" is a status entry instead.
 */
public class AlbumLoadTask extends AsyncTask<String, String, String> {

    private SongListCallback listener;

    private ArrayList<SongEntry> albums = new ArrayList<>();

    private String success = "0";
    private String message = "";

    private RequestBody request;

    public AlbumLoadTask(SongListCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        // onFinished is sent on the main thread before the request starts, so the caller can
        // prepare before results arrive.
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
                // A later status element overwrites an earlier one. Example: an album followed by
                // {success:"-1"} yields one album and the code "-1".
                if (!object.has("success")) {
                    albums.add(new SongEntry(object.getString("aid"), object.getString("album_name"),
                            object.getString("album_image"), object.getString("album_image_thumb")));
                } else {
                    success = object.getString("success");
                    message = object.getString("msg");
                }
            }
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, success, message, albums);
        super.onPostExecute(result);
    }
}
