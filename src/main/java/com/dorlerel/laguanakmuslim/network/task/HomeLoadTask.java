/*
 * Runs the home-screen POST in the background and splits the ONLINE_MP3 object into four lists:
 * banners, albums, artists and trending songs. onPostExecute hands all four to the callback with
 * an outcome code. The arrays are read in a fixed order, and any missing key or bad item throws. A
 * failure therefore leaves the earlier lists filled, the later ones empty and the code "0".
 * readSongs serves both the banner songs and the trending songs, so both build SongDetail the same
 * way.
 */
package com.dorlerel.laguanakmuslim.network.task;

import android.os.AsyncTask;

import com.dorlerel.laguanakmuslim.callbacks.LibraryCallback;
import com.dorlerel.laguanakmuslim.model.AlbumEntry;
import com.dorlerel.laguanakmuslim.model.PlaylistInfo;
import com.dorlerel.laguanakmuslim.model.SongDetail;
import com.dorlerel.laguanakmuslim.model.SongEntry;
import com.dorlerel.laguanakmuslim.server.serverutil.AppConfig;
import com.dorlerel.laguanakmuslim.server.serverutil.HttpHelper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts the home request; ONLINE_MP3 is an object holding the banners (each with its songs under
 * "songs_list"), albums, artists and trending songs.
 */
public class HomeLoadTask extends AsyncTask<String, String, String> {

    private LibraryCallback listener;

    private ArrayList<PlaylistInfo> banners = new ArrayList<>();
    private ArrayList<SongEntry> albums = new ArrayList<>();
    private ArrayList<AlbumEntry> artists = new ArrayList<>();
    private ArrayList<SongDetail> songs = new ArrayList<>();

    private RequestBody request;

    public HomeLoadTask(LibraryCallback listener, RequestBody request) {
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

            JSONObject mp3Obj = new JSONObject(jsonString).getJSONObject("ONLINE_MP3");

            JSONArray bannerArray = mp3Obj.getJSONArray("home_banner");
            for (int i = 0; i < bannerArray.length(); i++) {
                JSONObject obj = bannerArray.getJSONObject(i);
                // The banner's song count comes from the parsed list, not from the server: three
                // items in songs_list give "3".
                ArrayList<SongDetail> bannerSongs = readSongs(obj.getJSONArray("songs_list"));
                // Spaces in the banner image are replaced by %20 so the value works as a URL; no
                // other character is escaped.
                banners.add(new PlaylistInfo(obj.getString("bid"), obj.getString("banner_title"),
                        obj.getString("banner_info"), String.valueOf(bannerSongs.size()),
                        obj.getString("banner_image").replace(" ", "%20"), bannerSongs));
            }

            JSONArray albumArray = mp3Obj.getJSONArray("home_albums");
            for (int i = 0; i < albumArray.length(); i++) {
                JSONObject obj = albumArray.getJSONObject(i);
                albums.add(new SongEntry(obj.getString("aid"), obj.getString("album_name"),
                        obj.getString("album_image"), obj.getString("album_image_thumb")));
            }

            JSONArray artistArray = mp3Obj.getJSONArray("home_artist");
            for (int i = 0; i < artistArray.length(); i++) {
                JSONObject obj = artistArray.getJSONObject(i);
                artists.add(new AlbumEntry(obj.getString("id"), obj.getString("artist_name"),
                        obj.getString("artist_image"), obj.getString("artist_image_thumb")));
            }

            // Trending songs are parsed last, so if an earlier array fails this list stays empty.
            songs.addAll(readSongs(mp3Obj.getJSONArray("trending_songs")));
            // "1" is returned only after all four arrays parsed without error.
            return "1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    /**
     * Builds one SongDetail per item, in array order, from fourteen string fields. Both thumbnails
     * get spaces replaced by %20, as banner images do, while mp3_url is passed through unchanged.
     * A missing key throws to the caller's catch.
     */
    private ArrayList<SongDetail> readSongs(JSONArray array) throws Exception {
        ArrayList<SongDetail> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            list.add(new SongDetail(
                    obj.getString("id"), obj.getString("cat_id"), obj.getString("category_name"),
                    obj.getString("mp3_artist"), obj.getString("mp3_url"),
                    obj.getString("mp3_thumbnail_b").replace(" ", "%20"),
                    obj.getString("mp3_thumbnail_s").replace(" ", "%20"), obj.getString("mp3_title"),
                    obj.getString("mp3_duration"), obj.getString("mp3_description"),
                    obj.getString("total_rate"), obj.getString("rate_avg"),
                    obj.getString("total_views"), obj.getString("total_download")));
        }
        return list;
    }

    @Override
    protected void onPostExecute(String result) {
        // The lists go to the callback as they are, possibly partly filled when result is "0".
        listener.onResult(result, banners, albums, artists, songs);
        super.onPostExecute(result);
    }
}
