/*
 * Process-wide singleton that stores the share configuration and one result listener, and hosts
 * the builders for ShareParams and ShareConfig. Setup replaces the config through setConfig with a
 * ShareConfigBuilder. Channel code then reads ids and keys through the getters and reports
 * outcomes through notifyShareResult, which forwards them to whichever listener was set last. Both
 * fields are plain, unsynchronised references shared by every caller of getInstance.
 */
package com.lm.components.share.pojo;

import android.app.Activity;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class ShareManager {
    /**
     * Only one listener is kept; setting a new one replaces the previous one, and setting null
     * stops results from being delivered.
     */
    ShareResultListener listener;
    /**
     * Starts as a config with all-empty values, so every getter returns an empty string until
     * setConfig is called.
     */
    ShareConfig config = new ShareConfig();

    /**
     * A null builder leaves the current config in place. Otherwise the builder's own ShareConfig
     * instance becomes the live config, so later setter calls on that same builder still change
     * it.
     */
    public void setConfig(ShareConfigBuilder builder) {
        if (builder == null) {
            return;
        }
        this.config = builder.build();
    }

    public static ShareManager getInstance() {
        return ShareManagerHolder.INSTANCE;
    }

    public String getFileProviderAuthority() {
        return config.fileProviderAuthority;
    }

    public String getWechatAppId() {
        return config.wechatAppId;
    }

    public String getQqAppId() {
        return config.qqAppId;
    }

    public String getWeiboAppKey() {
        return config.weiboAppKey;
    }

    public String getWeiboAppId() {
        return config.weiboAppId;
    }

    public String getToutiaoAppKey() {
        return config.toutiaoAppKey;
    }

    public String getToutiaoAppId() {
        return config.toutiaoAppId;
    }

    public String getQqAppKey() {
        return config.qqAppKey;
    }

    public void setListener(ShareResultListener listener) {
        this.listener = listener;
    }

    /**
     * resultCode follows the listener contract: 0 cancel, 1 success, 2 failed. message is the
     * channel tag, for example "share_qq" as sent by QQShareActivity.
     */
    public void notifyShareResult(int resultCode, String message) {
        if (listener != null) {
            listener.onShareResult(resultCode, message);
        }
    }


    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation guarantees that creation happens once.
     */
    private static class ShareManagerHolder {
        private static final ShareManager INSTANCE = new ShareManager();
    }

    public static class ShareParamsBuilder {
        /**
         * Each builder owns a single ShareParams, and build returns that same object, so reusing
         * the builder changes params already handed out.
         */
        ShareParams params;

        public ShareParamsBuilder() {
            params = new ShareParams();
        }

        public ShareParamsBuilder setActivity(Activity activity) {
            // Only a weak reference is kept, so the params do not keep the activity alive;
            // getActivity returns null once the activity is collected.
            params.activityRef = new WeakReference<>(activity);
            return this;
        }

        public ShareParamsBuilder setFilePath(String filePath) {
            params.filePath = filePath;
            return this;
        }

        public ShareParamsBuilder setJumpUrl(String jumpUrl) {
            params.jumpUrl = jumpUrl;
            return this;
        }

        public ShareParamsBuilder setTitle(String title) {
            params.title = title;
            return this;
        }

        public ShareParamsBuilder setSubtitle(String subtitle) {
            params.subtitle = subtitle;
            return this;
        }

        public ShareParamsBuilder setCoverUrl(String coverUrl) {
            params.coverUrl = coverUrl;
            return this;
        }

        public ShareParamsBuilder setTargetUrl(String targetUrl) {
            params.targetUrl = targetUrl;
            return this;
        }

        public ShareParamsBuilder setThumbnail(Bitmap thumbnail) {
            params.thumbnail = thumbnail;
            return this;
        }

        public ShareParamsBuilder setShareStrategy(ShareStrategy strategy) {
            params.shareStrategy = strategy;
            return this;
        }

        public ShareParamsBuilder setShareContent(String content) {
            params.shareContent = content;
            return this;
        }

        public ShareParams build() {
            return params;
        }
    }

    public static class ShareConfigBuilder {
        ShareConfig config;

        public ShareConfigBuilder() {
            config = new ShareConfig();
        }

        public ShareConfigBuilder setFileProviderAuthority(String fileProviderAuthority) {
            config.fileProviderAuthority = fileProviderAuthority;
            return this;
        }

        public ShareConfigBuilder setWechatAppId(String wechatAppId) {
            config.wechatAppId = wechatAppId;
            return this;
        }

        public ShareConfigBuilder setQqAppId(String qqAppId) {
            config.qqAppId = qqAppId;
            return this;
        }

        public ShareConfigBuilder setWeiboAppKey(String weiboAppKey) {
            config.weiboAppKey = weiboAppKey;
            return this;
        }

        public ShareConfigBuilder setWeiboAppId(String weiboAppId) {
            config.weiboAppId = weiboAppId;
            return this;
        }

        public ShareConfigBuilder setToutiaoAppKey(String toutiaoAppKey) {
            config.toutiaoAppKey = toutiaoAppKey;
            return this;
        }

        public ShareConfigBuilder setToutiaoAppId(String toutiaoAppId) {
            config.toutiaoAppId = toutiaoAppId;
            return this;
        }

        public ShareConfigBuilder setQqAppKey(String qqAppKey) {
            config.qqAppKey = qqAppKey;
            return this;
        }

        /**
         * Private, yet callable from ShareManager.setConfig, because a nested class shares access
         * with its outer class.
         */
        private ShareConfig build() {
            return config;
        }
    }
}
