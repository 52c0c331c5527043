/*
 * Keeps playlists and song lists in a local SQLite database. The playlists table holds each
 * playlist's name and whether it belongs to the online or the offline part. The songs table holds
 * one serialized SongDetail per row, tagged with its list and its song id. A list is either a
 * playlist's id as text or one of the fixed names. Every list is written through addSong and read
 * through loadSongs, ordered by row id so that insert order gives a song's place. sync and
 * loadOffline also publish the downloads and the offline flag to AppConfig.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlerel.laguanakmuslim.model.PlaylistSongs;
import com.dorlerel.laguanakmuslim.model.SongDetail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The local store: playlists of the online and the offline part, favourites, recently played
 * songs and downloads. A song row belongs to one list: a playlist's id, or one of the names below.
 */
public class PlaylistStore extends SQLiteOpenHelper {

    /**
     * Fixed list names; they are not numbers, so they can't clash with playlist ids, and one song
     * can sit in several lists at once.
     */
    private static final String RECENT_ONLINE = "recent_online", RECENT_OFFLINE = "recent_offline",
            FAVORITE = "favorite", DOWNLOAD = "download";

    public PlaylistStore(Context context) {
        // Version 1 with an empty onUpgrade: onCreate builds both tables on first open.
        super(context, "playlist_store.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // online holds 1 for the online part and 0 for the offline one.
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        // list is TEXT, so a playlist id is stored as its decimal string; song holds the
        // Java-serialized SongDetail.
        db.execSQL("CREATE TABLE songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, list TEXT, sid TEXT, song BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Creates the playlist and returns every playlist of that part
    public ArrayList<PlaylistSongs> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insert("playlists", null, values);
        // Because loadPlaylists orders by _id ascending and AUTOINCREMENT ids only grow, the new
        // playlist is the last entry returned; addToPlaylist relies on that.
        return loadPlaylists(online);
    }

    public ArrayList<PlaylistSongs> loadPlaylists(boolean online) {
        ArrayList<PlaylistSongs> playlists = new ArrayList<>();
        // The "1" or "0" argument matches the value addPlaylist stored for the same part.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, name FROM playlists WHERE online = ? ORDER BY _id",
                new String[]{online ? "1" : "0"});
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            // Each playlist carries all its songs, oldest added first; "-1" as LIMIT means no
            // limit in SQLite.
            playlists.add(new PlaylistSongs(id, cursor.getString(1), loadSongs(id, "ASC", "-1")));
        }
        cursor.close();
        return playlists;
    }

    public void addSongToPlaylist(String playlistId, SongDetail song) {
        addSong(playlistId, song);
    }

    // Removes the song from every playlist of that part
    public void removeSongFromPlaylist(String id, boolean online) {
        // Playlist ids are INTEGER in playlists but TEXT in songs.list, hence the CAST. Example:
        // removing song "42" online deletes it from every online playlist but leaves offline
        // playlists, favourites, recents and downloads alone.
        getWritableDatabase().execSQL("DELETE FROM songs WHERE sid = ? AND list IN "
                + "(SELECT CAST(_id AS TEXT) FROM playlists WHERE online = ?)", new Object[]{id, online ? 1 : 0});
    }

    public void addToFavorites(SongDetail song) {
        addSong(FAVORITE, song);
    }

    public ArrayList<SongDetail> getFavoriteSongs() {
        // Newest favourite first.
        return loadSongs(FAVORITE, "DESC", "-1");
    }

    // A song played again moves to the top
    public void addRecentSong(SongDetail song, boolean online) {
        // The move to the top works because addSong deletes the old row and inserts one with a
        // higher _id, and recents are read in descending _id order.
        addSong(online ? RECENT_ONLINE : RECENT_OFFLINE, song);
    }

    // The newest first, at most limit songs
    public ArrayList<SongDetail> loadRecentSongs(boolean online, String limit) {
        // limit is bound as text, for example "10"; "-1" returns the whole list.
        return loadSongs(online ? RECENT_ONLINE : RECENT_OFFLINE, "DESC", limit);
    }

    public void save(SongDetail song) {
        addSong(DOWNLOAD, song);
    }

    public ArrayList<SongDetail> getDownloadedSongs() {
        // Downloads are read oldest first.
        return loadSongs(DOWNLOAD, "ASC", "-1");
    }

    // The server answered: the online part runs with the stored downloads at hand
    public void sync() {
        AppConfig.offlineMode = false;
        // Both this and loadOffline refresh AppConfig.downloadedSongs from the store; only the
        // offline flag differs.
        AppConfig.downloadedSongs = getDownloadedSongs();
    }

    // No network: the online part runs on what the store holds
    public void loadOffline() {
        AppConfig.offlineMode = true;
        AppConfig.downloadedSongs = getDownloadedSongs();
    }

    private void addSong(String list, SongDetail song) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps at most one row per list and song id, and re-adding a song moves it
        // to the end of its list.
        db.delete("songs", "list = ? AND sid = ?", new String[]{list, song.getId()});
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("sid", song.getId());
        // If serialization fails, the method returns without inserting, and the old row is already
        // gone by then.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(song);
            out.close();
            values.put("song", bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        db.insert("songs", null, values);
    }

    private ArrayList<SongDetail> loadSongs(String list, String order, String limit) {
        ArrayList<SongDetail> songs = new ArrayList<>();
        // order is joined into the SQL text, so callers pass only "ASC" or "DESC"; list and limit
        // are bound.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT song FROM songs WHERE list = ? ORDER BY _id "
                + order + " LIMIT ?", new String[]{list, limit});
        while (cursor.moveToNext()) {
            try {
                songs.add((SongDetail) new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0))).readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return songs;
    }
}
