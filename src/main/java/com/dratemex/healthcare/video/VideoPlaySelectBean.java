/*
 * Carries one video's title, stream URL, picture URL, optional local file path and tile number. It
 * is sent to the player as an Intent extra. Fields start as "" and 0, so getters return null only
 * if a setter was given null.
 */
package com.dratemex.healthcare.video;

import java.io.Serializable;

public class VideoPlaySelectBean implements Serializable {
    private String title = "";
    private String netUrl = "";
    /**
     * Stays "" unless a finished download was found when the tile was tapped.
     */
    private String localUri="";
    private String pictureUrl = "";
    private int episodes = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public int getEpisodes() {
        return episodes;
    }

    public void setEpisodes(int episodes) {
        this.episodes = episodes;
    }

}
