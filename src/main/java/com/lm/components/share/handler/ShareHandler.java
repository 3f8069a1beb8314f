package com.lm.components.share.handler;

import com.lm.components.share.pojo.ShareParams;

/**
 * One platform's share entry. A link is shared as text, a GIF as an image file, an image file as
 * an image, unless the handler says otherwise.
 */
public interface ShareHandler {

    void shareImage(ShareParams params);

    void shareVideo(ShareParams params);

    default void shareText(ShareParams params) {
    }

    default void shareImageFile(ShareParams params) {
        shareImage(params);
    }

    default void shareLink(ShareParams params) {
        shareText(params);
    }

    default void shareGif(ShareParams params) {
        shareImageFile(params);
    }
}
