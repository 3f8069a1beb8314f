/*
 * Sets up sharing when the module starts. It gives the share manager the app context and the debug
 * flag, sets platform credentials on the share SDK, and routes share-library logs into Logger2. It
 * then installs a host whose reporter turns share callbacks into analytics events, and registers
 * handlers that compress images to JPEG and compose videos. A static ShareTopicState holds either
 * an H5 topic and URL or a sticker effect and topic; setH5Topic, setH5Url and updateStickerTopic
 * change it from outside, and each event built on buildBaseParams reads it at send time.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.lemon.faceu.business.remotesettings.ShareSettingsFacade;
import com.lemon.faceu.business.web.OldWebViewActivity;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.core.VideoComposer;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.decorate.report.ReportHelper;
import com.lemon.faceu.followingshot.FsReportManager;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.plugin.externalshare.ExternalShareManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.version.VersionConfig;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.share.util.LogSink;
import com.lm.components.share.util.ShareLog;
import com.lm.share.ToutiaoShareHelper;
import com.lm.share.ShareConfig;
import com.lm.share.ShareEnterFrom;
import com.lm.share.ShareHost;
import com.lm.share.ShareManager;
import com.lm.share.ShareStatsReporter;
import com.lm.share.StringPredicate;
import com.lm.share.util.ShareHelper;
import com.lm.share.view.ShareActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle module: all setup happens in onInit, and the static members let other code change the
 * topic that share events report.
 */
public class ShareModule extends ModuleBase {

    @Override
    protected void onInit(Context context) {
        // The share manager gets the application context, not the caller's context; ShareConfig
        // below still gets the context passed in.
        Context appContext = context.getApplicationContext();
        ShareManager.getInstance().init(appContext, VersionConfig.debugMode);
        ShareConfig.setContext(context);
        // Credentials are set on the component-level share manager first, before the log sink,
        // host and handlers are registered.
        configureShareSdk();

        // Forwards the share library's error, debug and info logs to Logger2 at the matching
        // level, with tag and message unchanged.
        ShareLog.setLogSink(new LogSink() {
            @Override
            public void e(String str, String msg) {
                Logger2.e(str, msg);
            }

            @Override
            public void d(String str, String msg) {
                Logger2.d(str, msg);
            }

            @Override
            public void i(String str, String msg) {
                Logger2.i(str, msg);
            }
        });


        // The host supplies the share helper with a stats reporter, a thumbnail, a permission
        // check and a download-page action.
        ShareHelper.initConfig(new ShareHost() {
            @Override
            public ShareStatsReporter getPlatform() {
                // A new reporter is made on each getPlatform call, and each of its methods sends
                // through ReportManager.
                return new ShareStatsReporter() {
                    @Override
                    public void reportEventWithCode(String key, int reportCode, String share_where) {
                        // A JSONException stops the filling of fields, but the event is still sent
                        // below with whatever was added before the failure.
                        JSONObject report = ReportHelper.buildReportJson(reportCode);
                        try {
                            report.putOpt("share_where", share_where);
                            // The imitation fields are added only while FsReportManager is
                            // enabled; otherwise the event carries the code-based fields,
                            // share_where and enter_from.
                            if (FsReportManager.isEnabled()) {
                                report.put("imitation_sticker", FsReportManager.imitationSticker);
                                report.put("imitation_sticker_id", FsReportManager.imitationStickerId);
                            }
                            addEnterFrom(report);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        ReportManager.getInstance().reportEvent(key, report, StatsPltf.TOUTIAO);
                    }

                    @Override
                    public void reportEvent(String eventName, Map<String, String> params) {
                        ReportManager.getInstance().reportEvent(eventName, params, new StatsPltf[]{StatsPltf.TOUTIAO});
                    }

                    @Override
                    public void reportEventWithParams(String eventName, Map<String, String> params) {
                        // Same path as reportEvent: name and params go out unchanged to the same
                        // single platform.
                        ReportManager.getInstance().reportEvent(eventName, params, new StatsPltf[]{StatsPltf.TOUTIAO});
                    }

                    @Override
                    public void reportShareStart() {
                        // Sends two events: a JSON event built from the current
                        // ReportHelper.reportType, then a status event marked success that carries
                        // enter_from.
                        JSONObject report = ReportHelper.buildReportJson(ReportHelper.reportType);
                        ReportManager.getInstance().reportEvent("picture_finish_share_social_media", report, StatsPltf.TOUTIAO);

                        Map<String, String> params = buildBaseParams();
                        params.put("status", "success");
                        params.put("enter_from", ShareEnterFrom.getEnterFrom());
                        ReportManager.getInstance().reportEvent("share_toutiao", params);
                    }

                    @Override
                    public void reportChannel(int errCode) {
                        Map<String, String> params = buildBaseParams();
                        params.put("status", "fail");
                        // The code is sent as text, so errCode -3 becomes "-3".
                        params.put("error_code", String.valueOf(errCode));
                        ReportManager.getInstance().reportEvent("share_toutiao", params);
                    }

                    @Override
                    public void reportShareCancel() {
                        Map<String, String> params = buildBaseParams();
                        params.put("status", "cancel");
                        ReportManager.getInstance().reportEvent("share_toutiao", params);
                    }

                    @Override
                    public void reportShareError() {
                        Map<String, String> params = buildBaseParams();
                        // Posts status click with the base parameters.
                        params.put("status", "click");
                        ReportManager.getInstance().reportEvent("share_toutiao", params);
                    }

                    @Override
                    public void reportShareSuccess() {
                        Map<String, String> params = buildBaseParams();
                        // Posts status open_store with the base parameters.
                        params.put("status", "open_store");
                        ReportManager.getInstance().reportEvent("share_toutiao", params);
                    }

                    private Map<String, String> buildBaseParams() {
                        Map<String, String> map = new HashMap<>();
                        // The installed flag is the boolean as text, true or false, checked again
                        // on each call.
                        map.put("installed", String.valueOf(ToutiaoShareHelper.isToutiaoInstalled(context)));
                        // Adds topic fields from the shared static state as it is now. In the
                        // default state (not H5, effect -1) nothing is added.
                        topicStore.fillShareParams(map);

                        return map;
                    }

                };
            }

            @Override
            public Bitmap getThumbnail() {
                // Returns whatever bitmap DecorateManager holds at the time of the call.
                return DecorateManager.getInstance().getBitmap();
            }

            @Override
            public StringPredicate getActionListener() {
                return new StringPredicate() {
                    @Override
                    public boolean test(String perm) {
                        // Checks the permission against the context given to onInit, which this
                        // anonymous class captures.
                        return PermissionChecker.hasPermission(context, perm);
                    }
                };
            }

            // Opens the app download page in a web view
            @Override
            public void init(Context context) {
                // Starts the activity from the context passed to this call, not the one given to
                // onInit.
                Intent intent = new Intent(context, OldWebViewActivity.class);
                intent.putExtra("param1", "下载火山小视频");
                intent.putExtra("param2", "http://download.example/app/");
                intent.putExtra("download_file_alert_title", 1);
                context.startActivity(intent);
            }

        });
        // These handlers go on the share manager after the host is in place; ExternalShareManager
        // is initialised last.
        registerShareHook();
        registerJpegCompressor();
        registerShareImageHandler();
        ExternalShareManager.getInstance().init();
    }

    /**
     * Writes the current enter_from value. A JSONException is printed and swallowed, so the caller
     * carries on without the field.
     */
    private static void addEnterFrom(JSONObject json) {
        try {
            json.put("enter_from", ShareEnterFrom.getEnterFrom());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    private void registerShareHook() {
        ShareManager.getInstance().setObserver(new ShareManager.ShareObserver() {
        });
    }

    // 状态映射
    private static ShareTopicState topicStore = new ShareTopicState();

    /**
     * Switches the shared state to H5 mode with this topic; a later updateStickerTopic switches it
     * back to effect mode.
     */
    public static void setH5Topic(String h5Topic) {
        topicStore.setTopic(h5Topic);
    }

    /**
     * Stores the URL without changing the mode, so it is reported only while H5 mode is on.
     */
    public static void setH5Url(String h5Url) {
        topicStore.setH5Url(h5Url);
    }

    /**
     * Finds the first sticker entry whose effect id equals the current CaptureSettings event id
     * and stores that id and topic. Example: with entries 7 and 12 and event id 12, it stores 12
     * and its topic. Null settings, a null list, null entries or no match fall through to effect
     * -1, which also leaves H5 mode, so no topic fields are reported.
     */
    public static void updateStickerTopic() {
        ShareSettingsFacade.ShareSettingsEntity settings = ShareSettingsFacade.getInstance().getShareSettings();
        if (settings != null) {
            List<ShareSettingsFacade.ShareSettingsEntity.StickerBean> stickers = settings.getSticker();
            if (stickers != null) {
                for (ShareSettingsFacade.ShareSettingsEntity.StickerBean statesBean : stickers) {
                    if (statesBean != null && statesBean.getEffectId() == CaptureSettings.getEventId()) {
                        topicStore.setEffect(statesBean.getEffectId(), statesBean.getTopic());
                        // Returning skips the reset below; later entries with the same id are
                        // ignored.
                        return;
                    }
                }
            }
        }
        topicStore.setEffect(-1, null);
    }


    /**
     * Holds one of two modes: H5 (topic plus URL) or effect (effect id plus topic). The setters
     * pick the mode and share the single topic field.
     */
    public static class ShareTopicState {
        private String topic;
        private boolean isH5Mode;
        /**
         * -1 means no effect; in effect mode, fillShareParams adds nothing while this value is
         * set.
         */
        private long effectId = -1;
        private String h5Url;

        public void setTopic(String topic) {
            isH5Mode = true;
            this.topic = topic;
        }

        public void setH5Url(String h5Url) {
            this.h5Url = h5Url;
        }


        public void setEffect(long effectId, String topic) {
            isH5Mode = false;
            this.effectId = effectId;
            this.topic = topic;
        }

        /**
         * Example: after setTopic("a") and setH5Url("u"), the map gets h5Url u and topic a; after
         * setEffect(5, "b"), it gets effectId 5 and topic b. Values can be null, such as h5Url
         * when no URL was set.
         */
        public void fillShareParams(@NonNull Map<String, String> map) {
            if (isH5Mode) {
                map.put("h5Url", h5Url);
                map.put("topic", topic);
            } else if (effectId != -1) {
                map.put("effectId", String.valueOf(effectId));
                map.put("topic", topic);
            }
        }

    }

    private void registerJpegCompressor() {
        ShareManager.getInstance().setImageHandler(new ShareManager.ImageShareHandler() {

            @Override
            public int handleImage(Bitmap bitmap, int quality, String path) {
                // Hands the compressor's int result back to the share manager unchanged.
                return TJpegUtils.compress(bitmap, quality, path);
            }
        });
    }

    private void registerShareImageHandler() {
        ShareManager.getInstance().setRequestHandler(new ShareManager.ShareRequestHandler() {
            @Override
            public void handleRequest(final ShareActivity.ShareVideoListener listener, String orientation, final File inputFile, Bitmap watermark, String targetSize, boolean keepOrigin, boolean totalLimit, final int bitrate, int mode, boolean isCameraFront) {
                // A new composer is made for each request. The other arguments pass through
                // unchanged, and the outcome comes back through the listener.
                VideoComposer videoComposer = new VideoComposer();
                videoComposer.composeVideo(new MovieRecorder.Listener() {
                    @Override
                    public void onFinished(String videoPath) {
                        // The listener can be null, in which case the composed path or the failure
                        // is dropped.
                        if (listener != null) {
                            listener.onVideoPathReady(videoPath);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                }, orientation, inputFile, watermark, targetSize, keepOrigin, totalLimit, bitrate, mode, isCameraFront);

            }
        });
    }

    private void configureShareSdk() {
        // Fully qualified because this class shares its simple name with the imported
        // com.lm.share.ShareManager.
        com.lm.components.share.pojo.ShareManager.ShareConfigBuilder builder = new com.lm.components.share.pojo.ShareManager.ShareConfigBuilder();
        // The QQ key depends on VersionConfig.debugMode, the same flag passed to the share manager
        // in onInit.
        builder.setFileProviderAuthority("com.ss.android.eyeu.provider")
                .setWeiboAppId("faceu")
                .setQqAppId("QQ_APP_ID_PLACEHOLDER")
                .setWeiboAppKey("WEIBO_APP_KEY_PLACEHOLDER")
                .setWechatAppId("WECHAT_APP_ID_PLACEHOLDER")
                .setToutiaoAppId("eyeu")
                .setToutiaoAppKey("TOUTIAO_APP_KEY_PLACEHOLDER")
                .setQqAppKey(VersionConfig.debugMode ? "QQ_APP_KEY_PLACEHOLDER_1" : "QQ_APP_KEY_PLACEHOLDER_2");
        // The builder is handed over only after all its setters have run.
        com.lm.components.share.pojo.ShareManager.getInstance().setConfig(builder);
    }
}
