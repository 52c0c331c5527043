/*
 * Runs a search request against the configured API endpoint on a background thread and splits the
 * JSON reply into three lists of album, artist and song results, which a MixedCallback receives on
 * the main thread. onPreExecute calls the listener's onFinished before the request, doInBackground
 * fills the three list fields, and onPostExecute hands them over with a "1" or "0" result. No
 * status flag or message is read.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.MixedCallback;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String, String, String> {

    private MixedCallback listener;

    /**
     * songs holds SongDetail records, albums holds SongEntry objects built from album fields, and
     * artists holds AlbumEntry objects built from artist fields.
     */
    private ArrayList<SongDetail> songs = new ArrayList<>();
    private ArrayList<SongEntry> albums = new ArrayList<>();
    private ArrayList<AlbumEntry> artists = new ArrayList<>();

    private RequestBody request;

    public SearchTask(MixedCallback listener, RequestBody request) {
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
            // Here "ONLINE_MP3" must be an object, not an array, holding search_album,
            // search_artist and search_songs; if any of them is missing, the task returns "0".
            JSONObject mp3Obj = root.getJSONObject("ONLINE_MP3");
            // The arrays are parsed in the order albums, artists, songs, so a failure in a later
            // one still delivers the lists filled before it.
            JSONArray albumSearch = mp3Obj.getJSONArray("search_album");
            for (int i = 0; i < albumSearch.length(); i++) {
                JSONObject obj = albumSearch.getJSONObject(i);
                // Each album element needs aid, album_name, album_image and album_image_thumb, or
                // parsing stops with "0".
                String albumId = obj.getString("aid");
                String albumName = obj.getString("album_name");
                String albumImage = obj.getString("album_image");
                String albumThumb = obj.getString("album_image_thumb");
                SongEntry album = new SongEntry(albumId, albumName, albumImage, albumThumb);
                albums.add(album);
            }

            JSONArray artistSearch = mp3Obj.getJSONArray("search_artist");
            for (int i = 0; i < artistSearch.length(); i++) {
                JSONObject obj = artistSearch.getJSONObject(i);
                // Each artist element needs id, artist_name, artist_image and artist_image_thumb.
                String artId = obj.getString("id");
                String artName = obj.getString("artist_name");
                String artImage = obj.getString("artist_image");
                String artThumb = obj.getString("artist_image_thumb");
                AlbumEntry artist = new AlbumEntry(artId, artName, artImage, artThumb);
                artists.add(artist);
            }

            JSONArray songSearch = mp3Obj.getJSONArray("search_songs");
            for (int i = 0; i < songSearch.length(); i++) {
                // Song elements need the same fourteen keys as the playlist song list; unlike that
                // list, no element here is set aside as a status record.
                JSONObject obj = songSearch.getJSONObject(i);
                String id = obj.getString("id");
                String catId = obj.getString("cat_id");
                String catName = obj.getString("category_name");
                String mp3Artist = obj.getString("mp3_artist");
                String mp3Title = obj.getString("mp3_title");
                String mp3Url = obj.getString("mp3_url");
                String mp3Desc = obj.getString("mp3_description");
                String mp3Dur = obj.getString("mp3_duration");

                String imBig = obj.getString("mp3_thumbnail_b");
                // Only spaces are replaced, so "a b.jpg" becomes "a%20b.jpg".
                String spaceFixBig = imBig.replace(" ", "%20");

                String imSmall = obj.getString("mp3_thumbnail_s");
                String spaceFixSm = imSmall.replace(" ", "%20");

                String totalRate = obj.getString("total_rate");
                String rateAvg = obj.getString("rate_avg");
                String totalView = obj.getString("total_views");
                String totalDl = obj.getString("total_download");

                SongDetail mp3 = new SongDetail(
                        id, catId, catName, mp3Artist, mp3Url,
                        spaceFixBig, spaceFixSm, mp3Title, mp3Dur,
                        mp3Desc, totalRate, rateAvg, totalView, totalDl
                );
                songs.add(mp3);
            }

            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // The listener receives songs, then artists, then albums, the reverse of the order they
        // were parsed in.
        listener.onResult(result, songs, artists, albums);
        super.onPostExecute(result);
    }
}
