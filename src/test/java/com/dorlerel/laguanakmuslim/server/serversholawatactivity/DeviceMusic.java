/*
 * Answers MediaStore queries in tests from two fixed song rows. Each query rebuilds the rows,
 * reshapes them for the table named by the URI's last path segment, drops rows that fail a "column
 * = ?" selection, and keeps only the projected columns in projection order. Writes are accepted
 * but change nothing and report zero rows.
 */
package com.dorlerel.laguanakmuslim.server.serversholawatactivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's MediaStore for tests (register it for the authority "media"): two songs on two
 * albums by two artists, with their albums and artists. Answers selections of the form "column = ?".
 */
public class DeviceMusic extends ContentProvider {

    /**
     * Column names in the same order as the values in each SONGS row.
     */
    private static final String[] SONG_COLUMNS = {"_id", "title", "artist", "album", "album_id", "artist_id", "duration", "_data"};
    private static final Object[][] SONGS = {
            {"101", "Lagu Pagi", "Ahmad", "Album Pagi", "11", "21", "61000", "/sdcard/Music/pagi.wav"},
            {"102", "Lagu Malam", "Budi", "Album Malam", "12", "22", "30000", "/sdcard/Music/malam.wav"}};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The cursor's columns are the projection, so callers must pass one.
        MatrixCursor cursor = new MatrixCursor(projection);
        // "albums" and "artists" select those shapes; any other segment returns plain song rows.
        String table = uri.getLastPathSegment();
        for (Object[] song : SONGS) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < SONG_COLUMNS.length; i++) {
                row.put(SONG_COLUMNS[i], song[i]);
            }
            if (table.equals("albums")) {
                // Album rows take their album_id as _id, so album 11 is row 11; each album has one
                // song.
                row.put("_id", row.get("album_id"));
                row.put("album_art", "/sdcard/art" + row.get("album_id") + ".png");
                row.put("numsongs", 1);
            } else if (table.equals("artists")) {
                row.put("_id", row.get("artist_id"));
            }
            // A selection such as "album_id = ?" becomes the key "album_id", compared as a string
            // with args[0]. The column must exist in the row, and a non-null selection needs at
            // least one argument.
            if (selection != null && !row.get(selection.replace(" = ?", "")).equals(args[0])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column the row lacks comes back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
