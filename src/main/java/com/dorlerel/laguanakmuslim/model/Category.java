/*
 * Holds a playlist's id, name, image and thumbnail strings; getUrl hands back the thumbnail, while
 * the full image is stored with no getter.
 */
package com.dorlerel.laguanakmuslim.model;

import java.io.Serializable;

/**
 * A server playlist; travels in intents.
 */
public class Category implements Serializable {

    private String id, name, image, thumb;

    public Category(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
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
}
