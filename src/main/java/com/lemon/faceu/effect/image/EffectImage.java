/*
 * Holds an effect panel image's full-size and thumbnail URLs, set at construction, plus a local
 * path for the downloaded image.
 */
package com.lemon.faceu.effect.image;

/**
 * 特效Panel里的image，包括缩略图和原图，以及下载后的原图存储路径
 */
public class EffectImage {

    private String imageUrl;
    private String thumbUrl;
    /**
     * Null until setLocalPath is called after a download.
     */
    private String localPath;

    public EffectImage(String imageUrl, String thumbUrl) {
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
