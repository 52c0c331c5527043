/*
 * Holds a banner's id, title, info text, total and image as strings, plus its songs; unlike most
 * of the other models it is not Serializable.
 */
package com.dorlerel.laguanakmuslim.model;

import java.util.ArrayList;

/**
 * A home banner with its songs.
 */
public class PlaylistInfo {

    private String id, title, info, total, image;
    /**
     * The list is kept as given, and getSongs returns that same list, so a change made through
     * either side is shared.
     */
    private ArrayList<SongDetail> songs;

    public PlaylistInfo(String id, String title, String info, String total, String image, ArrayList<SongDetail> songs) {
        this.id = id;
        this.title = title;
        this.info = info;
        this.total = total;
        this.image = image;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getTotal() {
        return total;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<SongDetail> getSongs() {
        return songs;
    }
}
