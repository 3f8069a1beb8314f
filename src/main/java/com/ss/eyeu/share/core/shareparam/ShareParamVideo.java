package com.ss.eyeu.share.core.shareparam;

/**
 * A video share: the title, text and link of BaseShareParam with the video (thumbnail and page).
 * Kept in memory only; its video is not written to a parcel.
 */
public class ShareParamVideo extends BaseShareParam {
    private ShareVideo video;

    public ShareParamVideo(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public ShareVideo getVideo() {
        return video;
    }

    public void setVideo(ShareVideo video) {
        this.video = video;
    }
}
