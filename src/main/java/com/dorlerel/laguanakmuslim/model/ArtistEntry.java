/*
 * Holds a category's id, title, image and thumbnail as four strings; it is Serializable, and
 * getUrl returns the thumbnail rather than the full image.
 */
package com.dorlerel.laguanakmuslim.model;

import java.io.Serializable;

/**
 * A category.
 */
public class ArtistEntry implements Serializable {

    private String id, title, image, thumb;

    public ArtistEntry(String id, String title, String image, String thumb) {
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
