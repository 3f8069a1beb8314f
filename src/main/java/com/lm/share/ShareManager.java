/*
 * Singleton that turns the app's ShareParams into the component library's share params and
 * dispatches them to the platform handler that ShareConfig returns for the app type. Every share
 * path builds those params the same way, installs a result listener on the component singleton,
 * reports a finish event and then hands the params to the handler. The handler call is shareGif,
 * shareVideo or shareImage, or shareLink for links. The share strategy is copied from whatever the
 * ShareAppType holds at that moment, and resolveStrategy is what sets it from the downgrade
 * config. init must run before getContext, and it also sets the debug flag that disables fallback.
 */
package com.lm.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ShareActivity;
import com.xplus.share.sdk.libsharedowngrade.ChannelShareConfig;
import com.xplus.share.sdk.libsharedowngrade.ShareDowngradeConfig;
import com.xplus.share.sdk.libsharedowngrade.ShareMethod;

import java.io.File;
import java.util.List;

/**
 * 分享系统单例对象
 */
public class ShareManager {
    /**
     * Null until init runs; getContext throws while it is.
     */
    private Context context;
    private ShareObserver observer;
    /**
     * Optional callbacks; while null, handleImage returns -1 and requestShare forwards nothing.
     */
    private ImageShareHandler imageHandler;
    private ShareRequestHandler requestHandler;

    /** 调试模式 */
    public boolean debugMode = false;

    public interface ShareObserver {

    }

    /**
     * 分享请求处理
     */
    public interface ShareRequestHandler {
        /**
         * Receives requestShare's arguments unchanged and in the same order.
         */
        void handleRequest(ShareActivity.ShareVideoListener shareVideoListener, String shareType, File chimeSrcFile,
                           Bitmap thumbnailBitmap, String videoPath, boolean be_rotated_video,
                           boolean be_pro_video, int rotate, int effectId, boolean isGif);
    }

    public interface ImageShareHandler {
        /**
         * 图片处理
         */
        int handleImage(Bitmap bitmap, int effectId, String hostId);
    }

    /** 分享结果监听器 */
    public interface ShareResultListener {
        /**
         * Fed by registerResultListener with the channel type and result string that the component
         * library reports.
         */
        void onResult(int shareChannel, String result);
    }

    /** 静态内部类持有{@link ShareManager}, 达到静态多线程安全单例目的 */
    private static class ShareManagerHolder {
        /**
         * Created on the first getInstance call, when the JVM initializes this holder class,
         * rather than when ShareManager itself loads.
         */
        private static ShareManager INSTANCE = new ShareManager();
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private ShareManager() {}

    public static ShareManager getInstance() {
        return ShareManager.ShareManagerHolder.INSTANCE;
    }

    /** 初始化 */
    public void init(Context context, boolean debugMode) {
        // Stores the context exactly as passed; calling init again overwrites both values.
        this.context = context;
        this.debugMode = debugMode;
    }

    /** 获取Context */
    public Context getContext() {
        if (context == null)
            throw new IllegalStateException("ShareManage should call init() before getContext()");
        return context;
    }

    public void setObserver(ShareObserver shareObserver) {
        this.observer = shareObserver;
    }

    /** 设置图片处理回调 */
    public void setImageHandler(ImageShareHandler imageHandler) {
        this.imageHandler = imageHandler;
    }

    /** 交由图片处理回调处理, 未设置回调时返回-1 */
    public int handleImage(Bitmap bitmap, int effectId, String hostId) {
        // Returns the handler's value as is, so -1 means "no handler" only when the handler itself
        // never returns -1.
        if (this.imageHandler != null)
            return imageHandler.handleImage(bitmap, effectId, hostId);
        return -1;
    }

    /** 设置分享请求处理回调 */
    public void setRequestHandler(ShareRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    /** 交由分享请求处理回调处理, 始终返回空字符串 */
    public String requestShare(ShareActivity.ShareVideoListener shareVideoListener, String shareType, File chimeSrcFile,
                             Bitmap thumbnailBitmap, String videoPath, boolean be_rotated_video,
                             boolean be_pro_video, int rotate, int effectId, boolean isGif) {
        if (this.requestHandler != null)
            requestHandler.handleRequest(shareVideoListener, shareType, chimeSrcFile, thumbnailBitmap, videoPath,
                    be_rotated_video, be_pro_video, rotate, effectId, isGif);
        return "";
    }

    /** 分享, 不监听结果 */
    void share(ShareParams params) {
        // Passing null still installs a wrapper on the component singleton; that wrapper drops
        // every result.
        shareWithListener(params, null);
    }

    /**
     * 分享
     *
     * @param listener 分享结果监听器
     */
    void shareWithListener(ShareParams params, ShareResultListener listener) {
        // Field mapping into the component params: subtitle becomes the jump URL, summary becomes
        // the subtitle, and image path becomes the target URL. For example, subTitle "a" and
        // summary "b" yield jumpUrl "a" and subtitle "b".
        com.lm.components.share.pojo.ShareManager.ShareParamsBuilder builder = new com.lm.components.share.pojo.ShareManager.ShareParamsBuilder();
        builder.setActivity(params.getActivity())
                .setFilePath(params.getFilePath())
                .setJumpUrl(params.getSubTitle())
                .setTitle(params.getTitle())
                .setSubtitle(params.getSummary())
                .setCoverUrl(params.getCoverUrl())
                .setThumbnail(params.getThumbnail())
                .setTargetUrl(params.getImagePath())
                .setShareStrategy(params.getAppType().getShareStrategy());

        // Registered before send so that a result raised during the handler call finds this
        // listener.
        registerResultListener(params.getAppType(), listener);
        reportShareResult(params);
        // ShareConfig picks the handler by app type, and send picks the media method from the GIF
        // flag and videoInfo.
        send(ShareConfig.getShareHandler(params.getAppType()), params, builder.build());
    }

    /**
     * 分享到社交平台, 附带分享文案
     *
     * @param params 分享参数
     */
    void shareToSocial(ShareParams params) {
        shareToSocialWithListener(params, null);
    }

    /**
     * Same steps as shareWithListener, except that the share content is also passed on as the
     * accompanying text.
     */
    void shareToSocialWithListener(ShareParams params, ShareResultListener listener) {
        com.lm.components.share.pojo.ShareManager.ShareParamsBuilder builder = new com.lm.components.share.pojo.ShareManager.ShareParamsBuilder();
        builder.setActivity(params.getActivity())
                .setFilePath(params.getFilePath())
                .setJumpUrl(params.getSubTitle())
                .setTitle(params.getTitle())
                .setSubtitle(params.getSummary())
                .setCoverUrl(params.getCoverUrl())
                .setThumbnail(params.getThumbnail())
                .setTargetUrl(params.getImagePath())
                .setShareContent(params.getShareContent())
                .setShareStrategy(params.getAppType().getShareStrategy());
        registerResultListener(params.getAppType(), listener);
        reportShareResult(params);
        send(ShareConfig.getShareHandler(params.getAppType()), params, builder.build());
    }

    /**
     * 分享链接: the page URL travels as the subtitle, the summary as the description.
     */
    void shareLink(ShareParams params) {
        // Unlike the other paths, no target URL is set, and the GIF and video flags are ignored
        // because dispatch goes straight to shareLink.
        com.lm.components.share.pojo.ShareManager.ShareParamsBuilder builder = new com.lm.components.share.pojo.ShareManager.ShareParamsBuilder();
        builder.setActivity(params.getActivity())
                .setFilePath(params.getFilePath())
                .setJumpUrl(params.getSubTitle())
                .setTitle(params.getTitle())
                .setSubtitle(params.getSummary())
                .setCoverUrl(params.getCoverUrl())
                .setThumbnail(params.getThumbnail())
                .setShareStrategy(params.getAppType().getShareStrategy());
        // Links never take a caller listener, so their results go nowhere.
        registerResultListener(params.getAppType(), null);
        reportShareResult(params);
        // The finish event reported above is still chosen by the media flags, so a link with no
        // videoInfo is reported as a picture share.
        ShareConfig.getShareHandler(params.getAppType()).shareLink(builder.build());
    }

    /**
     * 通过Token分享
     * @param params 分享参数
     */
    void shareByToken(ShareParams params) {
        shareByTokenWithListener(params, null);
    }

    /**
     * 通过Token分享
     * @param listener 分享结果监听器
     */
    void shareByTokenWithListener(ShareParams params, ShareResultListener listener) {
        com.lm.components.share.pojo.ShareManager.ShareParamsBuilder builder = new com.lm.components.share.pojo.ShareManager.ShareParamsBuilder();
        builder.setActivity(params.getActivity())
                .setFilePath(params.getFilePath())
                .setJumpUrl(params.getSubTitle())
                .setTitle(params.getTitle())
                .setSubtitle(params.getSummary())
                .setCoverUrl(params.getCoverUrl())
                .setThumbnail(params.getThumbnail())
                .setTargetUrl(params.getImagePath())
                .setShareStrategy(params.getAppType().getShareStrategy());

        // The subtitle is sent again as share content only when the app type's strategy is TOKEN;
        // for SDK and SYSTEM no content is set.
        if (ShareStrategy.TOKEN == params.getAppType().getShareStrategy()) {
            builder.setShareContent(params.getSubTitle());
        }

        // Here the report comes before the listener registration; reportShareResult does not touch
        // the listener, so the order makes no difference.
        reportShareResult(params);

        registerResultListener(params.getAppType(), listener);
        send(ShareConfig.getShareHandler(params.getAppType()), params, builder.build());
    }

    /**
     * 通过系统分享
     */
    void shareBySystem(ShareParams params) {
        shareBySystemWithListener(params, null);
    }

    /**
     * @param listener 分享结果监听器
     */
    void shareBySystemWithListener(ShareParams params, ShareResultListener listener) {
        // Field for field, this builds the same params as shareWithListener; the handler learns of
        // the system route only through the strategy stored on the app type.
        com.lm.components.share.pojo.ShareManager.ShareParamsBuilder builder = new com.lm.components.share.pojo.ShareManager.ShareParamsBuilder();
        builder.setActivity(params.getActivity())
                .setFilePath(params.getFilePath())
                .setJumpUrl(params.getSubTitle())
                .setTitle(params.getTitle())
                .setSubtitle(params.getSummary())
                .setCoverUrl(params.getCoverUrl())
                .setThumbnail(params.getThumbnail())
                .setTargetUrl(params.getImagePath())
                .setShareStrategy(params.getAppType().getShareStrategy());
        registerResultListener(params.getAppType(), listener);
        reportShareResult(params);
        send(ShareConfig.getShareHandler(params.getAppType()), params, builder.build());
    }

    /**
     * Hands the built params to the platform handler as the media they carry: a GIF, a video, or
     * a picture.
     */
    private static void send(ShareHandler handler, ShareParams params,
                             com.lm.components.share.pojo.ShareParams built) {
        // The GIF flag wins over videoInfo. A GIF that also carries videoInfo goes to shareGif,
        // while a non-GIF with videoInfo goes to shareVideo.
        if (params.isGif()) {
            handler.shareGif(built);
        } else if (params.videoInfo != null) {
            handler.shareVideo(built);
        } else {
            handler.shareImage(built);
        }
    }

    private static void registerResultListener(ShareAppType shareAppType,
                                               ShareResultListener listener) {
        // The share path installs a fresh wrapper on the component singleton each time; the null
        // check lets the listener-free variants pass null.
        com.lm.components.share.pojo.ShareManager.getInstance().setListener(new com.lm.components.share.pojo.ShareResultListener() {
            @Override
            public void onShareResult(int type, String result) {
                if (listener != null)
                    listener.onResult(type, result);
            }
        });
    }

    /**
     * 确定分享策略, 是SDK分享? 还是通过SYSTEM分享? 还是通过TOKEN分享? 未配置时默认SDK
     * SDK:
     *     {@link ShareStrategy#SDK}
     * SYSTEM:
     *     {@link ShareStrategy#SYSTEM}
     * TOKEN:
     *     {@link ShareStrategy#TOKEN}
     */
    public static void resolveStrategy(ShareAppType shareAppType) {
        // SDK stays the result when there is no config list, the list is empty, no channel
        // matches, the method is null or the method is none of the three known values.
        ShareStrategy strategy = ShareStrategy.SDK;

        List<ChannelShareConfig> configs = ShareDowngradeConfig.getChannelConfigs();

        if (configs != null && !configs.isEmpty()) {
            ChannelShareConfig config = null;
            for (ChannelShareConfig configItem : configs) {
                // Matches the config's channel value against the type's share channel; the first
                // match wins and ends the loop.
                if (configItem.getChannel().getValue() == shareAppType.getShareChannel()) {
                    config = configItem;
                    break;
                }
            }

            if (config != null) {
                if (config.getShareMethod() != null) {
                    if (config.getShareMethod() == ShareMethod.SDK) {
                        strategy = ShareStrategy.SDK;
                    } else if (config.getShareMethod() == ShareMethod.SYSTEM) {
                        strategy = ShareStrategy.SYSTEM;
                    } else if (config.getShareMethod() == ShareMethod.TOKEN) {
                        strategy = ShareStrategy.TOKEN;
                    }
                }
            }
        }
        // Written onto the ShareAppType object itself, so every later read of this type, including
        // the share builders, sees this strategy.
        shareAppType.setShareStrategy(strategy);
    }

    public boolean canUseFallback(ShareAppType shareAppType) {
        // In debug mode fallback is always off, whatever the type or strategy.
        if (debugMode) {
            return false;
        }

        // Beyond debug mode, fallback needs a strategy other than TOKEN or SYSTEM and one of three
        // types. For example, QQ under SDK returns true, and QQ under TOKEN returns false.
        if (shareAppType.getShareStrategy() == ShareStrategy.TOKEN
                || shareAppType.getShareStrategy() == ShareStrategy.SYSTEM) {
            return false;
        }

        if (shareAppType == ShareAppType.WE_CHAT) {
            return true;
        }

        if (shareAppType == ShareAppType.QQ) {
            return true;
        }

        if (shareAppType == ShareAppType.SINA_WEIBO) {
            return true;
        }

        return false;
    }

    public boolean isFriendCircleSdk(ShareAppType shareAppType) {
        if (shareAppType != ShareAppType.FRIEND_CIRCLE) {
            return false;
        }
        // Re-resolves from the current config before checking, and as a side effect updates the
        // strategy stored on FRIEND_CIRCLE.
        resolveStrategy(shareAppType);
        return shareAppType.getShareStrategy() == ShareStrategy.SDK;
    }

    private void reportShareResult(ShareParams shareParams) {
        // Type code 1 means a picture (no videoInfo and not a GIF); anything else is 2. A GIF, for
        // example, is reported as 2.
        int type = (((shareParams.videoInfo == null)) && !shareParams.isGif()) ? 1 : 2;

        String resultEvent = resultEventName(shareParams);
        // The app type's share-where value travels in the reporter's string argument, next to the
        // event name and type code.
        ShareHolder.getShareHandler().getPlatform().reportEventWithCode(resultEvent, type, shareParams.getAppType().getShareWhere());
    }

    private String resultEventName(ShareParams shareParams) {

        // The GIF check comes first, so it overrides any videoInfo flags. The order below sets
        // precedence: imitation, then longVideo, then videoShare.
        if (shareParams.isGif()) {
            return "video_finish_share_social_media";
        }
        ShareParams.VideoInfo videoInfo = shareParams.videoInfo;
        if (videoInfo == null) {
            return "picture_finish_share_social_media";
        }

        if (videoInfo.isImitationVideo()) {
            return "imitation_video_finish_share_social_media";
        } else if (videoInfo.isLongVideo()) {
            return "long_video_finish_share_social_media";
        } else if (videoInfo.isVideoShare()) {
            return "video_finish_share_social_media";
        } else {
            // Reached when videoInfo exists but no flag is set: the event says picture, yet send
            // still calls shareVideo and the type code is 2.
            return "picture_finish_share_social_media";
        }
    }
}
