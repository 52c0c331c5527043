package com.dorlerel.laguanakmuslim.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user playlist; also posted on the bus when the play queue changes.
 */
public class PlaylistSongs implements Serializable {

    private String id, name;
    private ArrayList<SongDetail> songs;

    /**
     * The songs list is stored, not copied.
     */
    public PlaylistSongs(String id, String name, ArrayList<SongDetail> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list itself; adding to it edits the playlist in place.
     */
    public ArrayList<SongDetail> getSongs() {
        return songs;
    }
}
