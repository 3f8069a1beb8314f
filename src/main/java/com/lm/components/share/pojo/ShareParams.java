/*
 * Carries one share request from the builder to a channel handler. ShareManager.ShareParamsBuilder
 * sets the fields directly within this package, and handlers read them through the getters.
 */
package com.lm.components.share.pojo;

import android.app.Activity;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public final class ShareParams {
    ShareStrategy shareStrategy;
    WeakReference<Activity> activityRef;
    String shareContent;
    String filePath;
    String targetUrl;
    String jumpUrl;
    String title;
    String subtitle;
    String coverUrl;
    Bitmap thumbnail;

    /**
     * Package-private, so instances come from the builder; the strategy defaults to SDK when
     * setShareStrategy is not called.
     */
    ShareParams() {
        shareStrategy = ShareStrategy.SDK;
    }

    /**
     * Requires setActivity to have been called on the builder, since activityRef is otherwise
     * null; returns null after the activity has been garbage collected.
     */
    public Activity getActivity() {
        return activityRef.get();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getShareContent() {
        return shareContent;
    }

    public ShareStrategy getShareStrategy() {
        return shareStrategy;
    }
}
