/*
 * Posts a request body to the configured API endpoint on a background thread, turns the JSON reply
 * into song records plus a status flag and message, and hands them to a SongsPageCallback on the
 * main thread. AsyncTask fixes the order: onPreExecute calls the listener's onFinished before the
 * request, doInBackground fills the songs, success and message fields, and onPostExecute reads
 * those same fields once the worker has returned.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.SongsPageCallback;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistSongsTask extends AsyncTask<String, String, String> {

    private SongsPageCallback listener;

    /**
     * Filled during doInBackground and passed as is to the callback; songs parsed before a failure
     * stay in it even when the result is "0".
     */
    private ArrayList<SongDetail> songs = new ArrayList<>();

    /**
     * These stay "0" and empty unless the reply holds an element with a "success" key, which
     * overwrites both.
     */
    private String success = "0";
    private String message = "";

    private RequestBody request;

    public PlaylistSongsTask(SongsPageCallback listener, RequestBody request) {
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
            // Any exception from the request or from parsing lands in the catch below and yields
            // "0".
            String jsonString = HttpHelper.post(AppConfig.apiUrl, request);

            JSONObject root = new JSONObject(jsonString);
            JSONArray mp3Array = root.getJSONArray("ONLINE_MP3");
            // A reply such as {"ONLINE_MP3":[{"songs_list":[a,b]}]} is unwrapped so that a and b
            // are iterated; if the first element has no "songs_list", the outer array's own
            // elements are iterated instead.
            if (mp3Array.length() > 0) {
                JSONObject nestedObj = mp3Array.getJSONObject(0);
                if (nestedObj.has("songs_list"))
                    mp3Array = nestedObj.getJSONArray("songs_list");
            }
            // looping through all posts according to the json object returned
            for (int i = 0; i < mp3Array.length(); i++) {
                JSONObject object = mp3Array.getJSONObject(i);
                // An element carrying "success" is a status record, not a song; every other
                // element must have all fourteen keys read below, or getString throws and the task
                // returns "0".
                if (!object.has("success")) {
                    String id = object.getString("id");
                    String catId = object.getString("cat_id");
                    String catName = object.getString("category_name");
                    String mp3Artist = object.getString("mp3_artist");
                    String mp3Title = object.getString("mp3_title");
                    String mp3Url = object.getString("mp3_url");
                    String mp3Desc = object.getString("mp3_description");
                    String mp3Dur = object.getString("mp3_duration");

                    String imBig = object.getString("mp3_thumbnail_b");
                    // Only spaces are escaped, so "my pic.jpg" becomes "my%20pic.jpg"; other
                    // characters are left as the server sent them.
                    String spaceFixBig = imBig.replace(" ", "%20");

                    String imSmall = object.getString("mp3_thumbnail_s");
                    String spaceFixSm = imSmall.replace(" ", "%20");

                    String totalRate = object.getString("total_rate");
                    String rateAvg = object.getString("rate_avg");
                    String totalView = object.getString("total_views");
                    String totalDl = object.getString("total_download");

                    // The argument order differs from the reading order above: the URL comes
                    // before the thumbnails, and the title comes after them.
                    SongDetail mp3 = new SongDetail(
                            id, catId, catName, mp3Artist, mp3Url,
                            spaceFixBig, spaceFixSm, mp3Title, mp3Dur,
                            mp3Desc, totalRate, rateAvg, totalView, totalDl
                    );
                    songs.add(mp3);
                } else {
                    // If several status elements appear, the last one's values are kept.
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
        // result is "1" or "0" from doInBackground; the listener gets the status and song list as
        // they stood when the worker finished.
        listener.onResult(result, success, message, songs);
        super.onPostExecute(result);
    }
}
