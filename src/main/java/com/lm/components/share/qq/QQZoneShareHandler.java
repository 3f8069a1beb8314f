package com.lm.components.share.qq;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;
import com.lm.components.share.pojo.ShareStrategy;

/**
 * QZone: the SDK share screen, the QZone app's publish screen, or a share token, by the params'
 * strategy.
 */
public class QQZoneShareHandler implements ShareHandler {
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

    private ShareHandler resolveStrategy(ShareStrategy strategy) {
        switch (strategy) {
            case SYSTEM:
                return new QZonePublishShare();
            case TOKEN:
                return new QQTokenShare();
            default:
                return new QQZoneActivityShare();
        }
    }
}
