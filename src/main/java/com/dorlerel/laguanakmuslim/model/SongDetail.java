package com.dorlerel.laguanakmuslim.model;

import java.io.Serializable;

/**
 * A server song; travels in intents as part of a song list.
 */
public class SongDetail implements Serializable {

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

    public String getId() {
        return id;
    }

    // title
    public String getLyrics() {
        return title;
    }

    // duration
    public String getCover() {
        return duration;
    }

    // total views
    public String getYear() {
        return views;
    }

    // total downloads
    public String getSize() {
        return downloads;
    }

    // average rating
    public String getPlays() {
        return rateAvg;
    }

    // small image
    public String getUrl() {
        return imageSmall;
    }

    public void setUrl(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    // big image
    public String getPath() {
        return imageBig;
    }

    public void setPath(String imageBig) {
        this.imageBig = imageBig;
    }

    // category name
    public String getArtist() {
        return catName;
    }

    // artist
    public String getAlbum() {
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
    public String getDuration() {
        return url;
    }

    public void setDuration(String url) {
        this.url = url;
    }
}
