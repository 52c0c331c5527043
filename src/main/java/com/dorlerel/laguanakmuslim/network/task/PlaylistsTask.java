/*
 * Fetches playlist entries from the configured API endpoint in the background and delivers them as
 * Category objects, with a status flag and message, to a GenreCallback on the main thread.
 * onPreExecute notifies the listener through onFinished before the request, and onPostExecute
 * passes along the fields that doInBackground filled.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.GenreCallback;
import com.dorlerel.laguanakmuslim.model.Category;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistsTask extends AsyncTask<String, String, String> {

    private GenreCallback listener;

    private ArrayList<Category> playlists = new ArrayList<>();

    private String success = "0";
    private String message = "";

    private RequestBody request;

    public PlaylistsTask(GenreCallback listener, RequestBody request) {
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
            // No nested list is unwrapped here; each element of "ONLINE_MP3" is read directly.
            JSONArray mp3Array = root.getJSONArray("ONLINE_MP3");
            // looping through all posts according to the json object returned
            for (int i = 0; i < mp3Array.length(); i++) {
                JSONObject object = mp3Array.getJSONObject(i);
                // Elements without "success" must have pid, playlist_name, playlist_image and
                // playlist_image_thumb, or the task ends with "0" and keeps the playlists already
                // added; a status element sets success and message, with the last one winning.
                if (!object.has("success")) {
                    String id = object.getString("pid");
                    String name = object.getString("playlist_name");
                    String image = object.getString("playlist_image");
                    String thumb = object.getString("playlist_image_thumb");

                    Category category = new Category(id, name, image, thumb);
                    playlists.add(category);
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
        // When no status element was present, the defaults "0" and "" reach the listener.
        listener.onResult(result, success, message, playlists);
        super.onPostExecute(result);
    }
}
