/*
 * Holds one song's server fields as strings. After construction, only the two cover images, the
 * audio address and rank can change, through setters, so a song can be pointed at local files.
 * Several fields, such as catId and description, are stored without getters.
 */
package com.dorlerel.laguanakmuslim.model;

import java.io.Serializable;

/**
 * A server song; travels in intents as part of a song list.
 */
public class SongDetail implements Serializable {

    /**
     * rank is not set by the constructor, so it stays null until setRank is called.
     */
    private String id, catId, catName, artist, url, imageBig, imageSmall, title, duration,
            description, totalRate, rateAvg, views, downloads, rank;

    public SongDetail(String id, String catId, String catName, String artist, String url,
                      String imageBig, String imageSmall, String title, String duration,
                      String description, String totalRate, String rateAvg, String views, String downloads) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.artist = artist;
        this.url = url;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.rateAvg = rateAvg;
        this.views = views;
        this.downloads = downloads;
    }

    /**
     * Other code matches songs by this id; the class does not override equals, so list lookups
     * compare object identity.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getRateAvg() {
        return rateAvg;
    }

    /**
     * OfflineSongAdapter reads this as a numeric album id for device songs and as the cover's file
     * path for downloads.
     */
    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public String getImageBig() {
        return imageBig;
    }

    public void setImageBig(String imageBig) {
        this.imageBig = imageBig;
    }

    public String getCatName() {
        return catName;
    }

    public String getArtist() {
        return artist;
    }

    // name of the downloaded file
    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    // the audio's address (a local file once downloaded)
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
