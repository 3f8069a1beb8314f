/*
 * Mutable holder for one share request: the target app type, file and image paths, texts, a
 * thumbnail, toasts, stat info, optional video info and a GIF flag. ShareParamsBuilder writes
 * straight into the fields of one instance and returns that same instance from build. ShareManager
 * reads the getters to fill the component library's params, and it uses isGif and videoInfo to
 * pick the media method and the stats event. The activity is held only through a weak reference,
 * while a separate field keeps its application context.
 */
package com.lm.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.lm.share.pojo.ShareAppType;

import java.lang.ref.WeakReference;

public class ShareParams {
    private Bitmap mThumbnail;
    private ShareAppType mAppType;
    private String mFilePath; // 分享文件路径
    private String mImagePath; // 图片路径
    private String mTitle;  // 标题
    private String mSubTitle;
    private String mSummary;
    private String mCoverUrl;  // 封面url
    private String mSuccessToast;  // 分享成功吐司
    private String mFailToast;  // 分享失败吐司
    /**
     * Public and set through the builder; carries stat event data alongside the request.
     */
    public ShareStatInfo listener;
    /**
     * Public, and ShareManager reads it directly: null means a picture share, non-null a video
     * share unless the GIF flag is set.
     */
    public VideoInfo videoInfo;
    private int position;
    private String mExtra;
    private boolean saveLocal;
    private long effectId;
    private Context mContext;
    /**
     * Weak, so a pending request does not keep the activity alive; getActivity can return null
     * once the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private String shareContent;
    /**
     * False by default and only ever set to true; once marked, an instance cannot be cleared back
     * to non-GIF.
     */
    private boolean gif = false;

    public void markAsGif() {
        gif = true;
    }

    public boolean isGif() {
        return gif;
    }

    public Activity getActivity() {
        // Throws NullPointerException if neither setActivity nor the builder's activity was
        // called, because the reference itself is then null.
        return activityRef.get();
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public ShareAppType getAppType() {
        return mAppType;
    }

    public boolean isSaveLocal() {
        return saveLocal;
    }

    public long getEffectId() {
        return effectId;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap bitmap) {
        mThumbnail = bitmap;
    }

    public String getExtra() {
        return mExtra;
    }

    public int getPosition() {
        return position;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public void setImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    /**
     * 设置分享的activity
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // The activity must be non-null; only its application context is kept strongly.
        mContext = activity.getApplicationContext();
    }

    public String getSuccessToast() {
        return mSuccessToast;
    }

    public String getFailToast() {
        return mFailToast;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public String getShareContent() {
        return shareContent;
    }

    public static class ShareParamsBuilder {

        /**
         * Package-private; every builder call writes into this one instance.
         */
        ShareParams mParams;

        /**
         * Wraps an existing instance, so the chained calls modify it in place rather than a copy.
         */
        public ShareParamsBuilder(ShareParams params) {
            mParams = params;
        }

        public ShareParamsBuilder() {
            mParams = new ShareParams();
        }

        public ShareParamsBuilder appType(ShareAppType appType) {
            mParams.mAppType = appType;
            return this;
        }

        public ShareParamsBuilder activity(Activity activity) {
            // Same effect as ShareParams.setActivity: a weak reference to the activity and a
            // strong application context.
            mParams.activityRef = new WeakReference<>(activity);
            mParams.mContext = activity.getApplicationContext();
            return this;
        }

        public ShareParamsBuilder title(String value) {
            mParams.mTitle = value;
            return this;
        }

        public ShareParamsBuilder summary(String value) {
            mParams.mSummary = value;
            return this;
        }

        public ShareParamsBuilder filePath(String value) {
            mParams.mFilePath = value;
            return this;
        }

        public ShareParamsBuilder thumbnail(Bitmap value) {
            mParams.mThumbnail = value;
            return this;
        }

        public ShareParamsBuilder subTitle(String value) {
            mParams.mSubTitle = value;
            return this;
        }

        public ShareParamsBuilder saveLocal(boolean saveLocal) {
            mParams.saveLocal = saveLocal;
            return this;
        }

        public ShareParamsBuilder coverUrl(String value) {
            mParams.mCoverUrl = value;
            return this;
        }

        public ShareParamsBuilder listener(ShareStatInfo listener) {
            mParams.listener = listener;
            return this;
        }

        public ShareParamsBuilder videoInfo(VideoInfo videoInfo) {
            mParams.videoInfo = videoInfo;
            return this;
        }

        public ShareParamsBuilder position(int position) {
            mParams.position = position;
            return this;
        }

        public ShareParamsBuilder successToast(String success) {
            mParams.mSuccessToast = success;
            return this;
        }

        public ShareParamsBuilder failToast(String fail) {
            mParams.mFailToast = fail;
            return this;
        }

        public ShareParamsBuilder extra(String extra) {
            mParams.mExtra = extra;
            return this;
        }

        /**
         * Returns the same instance the builder holds, so builder calls made after build still
         * change it.
         */
        public ShareParams build() {
            return mParams;
        }
    }

    /**
     * ShareManager picks the stats event name from these flags in order: imitationVideo, then
     * longVideo, then videoShare. If none is set, the picture event is reported.
     */
    public static class VideoInfo {

        /**
         * Package-private fields: code in this package can set the flags directly, bypassing the
         * setters.
         */
        int videoWidth;
        int videoDuration;
        private boolean silent;
        boolean videoSaved;
        boolean videoShare;
        boolean watermarkAdded;
        private boolean saveMode;
        boolean longVideo;
        /**
         * When several flags are true, the stats event follows the first in the order set out in
         * the class comment; for example, imitation and long together report the imitation event.
         */
        boolean imitationVideo;
        private String videoPath;
        private String videoCoverPath;
        String videoTitle;
        String videoSource;

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getVideoCoverPath() {
            return videoCoverPath;
        }

        public void setVideoCoverPath(String videoCoverPath) {
            this.videoCoverPath = videoCoverPath;
        }

        public boolean isSilent() {
            return silent;
        }

        public void setSilent(boolean silent) {
            this.silent = silent;
        }

        public int getVideoDuration() {
            return videoDuration;
        }

        public void setVideoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
        }

        public boolean isVideoSaved() {
            return videoSaved;
        }

        public void setVideoSaved(boolean videoSaved) {
            this.videoSaved = videoSaved;
        }

        public boolean isVideoShare() {
            return videoShare;
        }

        public void setVideoShare(boolean videoShare) {
            this.videoShare = videoShare;
        }

        public boolean isWatermarkAdded() {
            return watermarkAdded;
        }

        public void setWatermarkAdded(boolean watermarkAdded) {
            this.watermarkAdded = watermarkAdded;
        }

        public void setVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public void setVideoSource(String videoSource) {
            this.videoSource = videoSource;
        }

        public boolean isSaveMode() {
            return saveMode;
        }

        public void setSaveMode(boolean saveMode) {
            this.saveMode = saveMode;
        }

        public void setLongVideo(boolean longVideo) {
            this.longVideo = longVideo;
        }

        public boolean isLongVideo() {
            return longVideo;
        }

        public boolean isImitationVideo() {
            return imitationVideo;
        }

        public void setImitationVideo(boolean imitationVideo) {
            this.imitationVideo = imitationVideo;
        }
    }

    /**
     * Has setters only; every value is stored as given.
     */
    public static class ShareStatInfo {
        private String eventId;
        private String eventSource;
        private long startTime;
        private long endTime;
        /**
         * Stored independently, not computed from startTime and endTime.
         */
        private long duration;

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setEventSource(String eventSource) {
            this.eventSource = eventSource;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
