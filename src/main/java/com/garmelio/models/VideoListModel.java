/*
 * Holds one video's product id, thumbnail, title and video address as texts. The constructor sets
 * them once, the getters only read them back, and no value is parsed or checked.
 */
package com.garmelio.models;

/**
 * A product video of the videos screen.
 */
public class VideoListModel {
    private String productId;
    private String videoThumb;
    private String videoTitle;
    private String videoUrl;

    public VideoListModel(String productId, String videoThumb, String videoTitle, String videoUrl) {
        this.productId = productId;
        this.videoThumb = videoThumb;
        this.videoTitle = videoTitle;
        this.videoUrl = videoUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
