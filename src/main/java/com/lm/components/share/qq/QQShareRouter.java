/*
 * Picks a concrete handler from the request's strategy on each call and forwards the call to it. A
 * fresh handler is created every time, so none keeps state between shares.
 */
package com.lm.components.share.qq;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;
import com.lm.components.share.pojo.ShareStrategy;

public class QQShareRouter implements ShareHandler {
    @Override
    public void shareImage(ShareParams params) {
        resolveStrategy(params.getShareStrategy()).shareImage(params);
    }

    @Override
    public void shareVideo(ShareParams params) {
        resolveStrategy(params.getShareStrategy()).shareVideo(params);
    }

    @Override
    public void shareLink(ShareParams params) {
        resolveStrategy(params.getShareStrategy()).shareLink(params);
    }

    @Override
    public void shareGif(ShareParams params) {
        // Goes through shareImage, so GIFs get the same strategy lookup as images.
        shareImage(params);
    }

    /**
     * SDK and the default branch both give QQActivityShare. A null strategy would throw at the
     * switch, but ShareParams starts with SDK.
     */
    private ShareHandler resolveStrategy(ShareStrategy strategy) {
        switch (strategy) {
            case SDK:
                return new QQActivityShare();
            case SYSTEM:
                return new QQMobileShare();
            case TOKEN:
                return new QQTokenShare();
            default:
                return new QQActivityShare();
        }
    }
}
