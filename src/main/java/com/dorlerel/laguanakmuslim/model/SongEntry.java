/*
 * Holds an album's id, name, image, thumbnail and artist; getUrl returns the thumbnail.
 */
package com.dorlerel.laguanakmuslim.model;

import java.io.Serializable;

/**
 * An album.
 */
public class SongEntry implements Serializable {

    private String id, name, image, thumb, artist;

    /**
     * Albums built without an artist get an empty string rather than null, so getArtist returns ""
     * for them.
     */
    public SongEntry(String id, String name, String image, String thumb) {
        this(id, name, image, thumb, "");
    }

    public SongEntry(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return thumb;
    }

    public String getArtist() {
        return artist;
    }
}
