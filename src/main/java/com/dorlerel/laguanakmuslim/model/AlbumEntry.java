/*
 * Holds an artist's id, name, image and thumbnail as the server sends them; ArtistListLoader
 * builds it, getUrl returns the thumbnail, and the full image has no getter.
 */
package com.dorlerel.laguanakmuslim.model;

import java.io.Serializable;

/**
 * An artist.
 */
public class AlbumEntry implements Serializable {

    private String id, title, image, thumb;

    public AlbumEntry(String id, String title, String image, String thumb) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return thumb;
    }
}
