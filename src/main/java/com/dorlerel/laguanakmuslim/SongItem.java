package com.dorlerel.laguanakmuslim;

/**
 * One row of the song list: the icon's drawable name, title, description and the raw song's name.
 */
public class SongItem {
    private String imageRes;
    private String title;
    private String description;
    private String songRes;

    /**
     * All four values are stored as given; no setters exist, so an item never changes after
     * construction.
     */
    public SongItem(String imageRes, String title, String description, String songRes) {
        this.imageRes = imageRes;
        this.title = title;
        this.description = description;
        this.songRes = songRes;
    }

    public String getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSongRes() {
        return songRes;
    }
}
