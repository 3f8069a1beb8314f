package com.ss.eyeu.share.core.shareparam;

/**
 * A video to share as a link: its thumbnail, the page that plays it, and a description.
 */
public class ShareVideo {
    private final ShareImage thumb;
    private final String url;
    private final String description;

    public ShareVideo(ShareImage thumb, String url, String description) {
        this.thumb = thumb;
        this.url = url;
        this.description = description;
    }

    public ShareImage getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
