/*
 * Requests global configuration from the server and stores the returned settings locally.
 * requestConfig records a bit mask of wanted sections in mType, builds a JSON body with one "cts"
 * entry per set bit, and sends it with this object as the response listener. onSuccess2 reads the
 * same bits back from mType to decide which sections of data.config_map to parse. Checkconfig and
 * appcfg values are written to KVSysConfigStorage and the pref store; shootingrec updates the
 * cached recommend page. A missing section or field routes through onFailure2, which reports a
 * failed result to the listener set with setListener.
 */
package com.lemon.faceu.core;

import android.os.Build;
import android.text.TextUtils;

import com.lemon.faceu.business.advertisement.recommend.RecommendHelper;
import com.lemon.faceu.business.advertisement.recommend.RecommendItem;
import com.lemon.faceu.business.config.ConfigManager;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.database.SqliteConfigStorage;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.common.events.ConfigUpdateEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.core.bootstrap.net.stats.StatsModule;
import com.lemon.faceu.followingshot.FsVersion;
import com.lemon.faceu.keepalive.KeepAliveHelper;
import com.lemon.faceu.push.manager.PushSettingsHelper;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.sdk.utils.SdkConstants;
import com.lemon.faceu.upgrade.AppUpgradeUtils;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.StringUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SceneGlobalConfig implements HttpScene.SceneListener {

    private static final String TAG = "HttpSceneGlobalconfig";

    /**
     * Bit mask of requested sections: 1 checkconfig, 2 appcfg, either bit of 0x300 upgrade, 4
     * shootingrec; requestConfig sets it and onSuccess2 reads it again, so a new request on the
     * same instance changes how a pending response is parsed.
     */
    int mType = 0;

    /**
     * Receives onResult(false, null) from onFailure2; onSuccess2 reaches it only by calling
     * onFailure2 on malformed data.
     */
    private ConfigManager.ConfigCallback listener;

    /**
     * Example: type 3 sets bits 1 and 2, so cts holds the checkconfig and then the appcfg entry,
     * each with cv 0, and the device build fields are added because bit 1 is set; type 0x100 adds
     * only the upgrade entry and no build fields.
     */
    public void requestConfig(int type) {
        mType = type;
        JSONObject requestObj = new JSONObject();
        try {
            JSONArray configInfos = new JSONArray();
            if ((mType&1)!=0) {
                JSONObject checkconfig = new JSONObject();
                checkconfig.put("ct", "checkconfig");
                checkconfig.put("cv", 0);
                configInfos.put(checkconfig);
            }

            if ((mType&2)!=0) {
                JSONObject appcfg = new JSONObject();
                appcfg.put("ct", "appcfg");
                appcfg.put("cv", 0);
                configInfos.put(appcfg);
            }

            if ((mType&0x300)!=0) {
                JSONObject upgrade = new JSONObject();
                upgrade.put("ct", "upgrade");
                upgrade.put("cv", 0);
                configInfos.put(upgrade);
            }

            if ((mType & 4) != 0) {
                JSONObject shootrec = new JSONObject();
                shootrec.put("ct", "shootingrec");
                shootrec.put("cv", 0);
                configInfos.put(shootrec);
            }
            requestObj.put("cts", configInfos);

            if (StorageManager.getInstance() == null) {
                requestObj.put("token", "");
            } else {
                requestObj.put("token", "");
            }

            // Device build details go out only when checkconfig is requested.
            if ((mType&1)!=0) {
                requestObj.put("manufacture", Build.MANUFACTURER);
                requestObj.put("model", Build.MODEL);
                requestObj.put("version_release", Build.VERSION.RELEASE);
                requestObj.put("version_incremental", Build.VERSION.INCREMENTAL);
                requestObj.put("display", Build.DISPLAY);
            }
        } catch (JSONException e) {
            // After a JSONException the request is still sent, carrying whatever fields were put
            // before the failure.
            Logger2.e(TAG, "gen datas error %s", e.toString());
        }
        HttpScene httpScene = new HttpScene(UrlHostManagerV2.globalConfigUrl, requestObj, null);
        // Passing this as the listener means onSuccess2 or onFailure2 runs with the mType set
        // above.
        NetworkManager.getInstance().sendRequest(httpScene, this);
    }

    @Override
    public void onSuccess2(HttpScene scene, JSONObject ret) {
        // A missing data or config_map object, or a missing requested section or its cd, reports
        // failure and stops; sections already handled earlier in this call keep their stored
        // values.
        JSONObject dataObj = ret.optJSONObject("data");
        if(dataObj == null) {
            Logger2.e(TAG, "can't get data obj");
            onFailure2(scene, ret);
            notifyListener();
            return;
        }
        Logger2.d(TAG, dataObj.toString());
        Logger2.i(TAG, "scene ret %s", dataObj.optString("ret", ""));

        JSONObject configmap = dataObj.optJSONObject("config_map");
        if(configmap == null){
            Logger2.e(TAG, "can't get config_map");
            onFailure2(scene, ret);
            notifyListener();
            return;
        }

        // Sections are handled in the order checkconfig, appcfg, shootingrec, so if a later one is
        // missing, the earlier ones have already been stored and their events posted.
        if ((mType&1)!=0) {
            JSONObject checkconfig = configmap.optJSONObject("checkconfig");
            if (checkconfig == null) {
                Logger2.e(TAG, "can't get checkconfig");
                onFailure2(scene, ret);
                notifyListener();
                return;
            }

            JSONObject cd = checkconfig.optJSONObject("cd");
            if (cd == null) {
                Logger2.e(TAG, "can't get cd");
                onFailure2(scene, ret);
                notifyListener();
                return;
            }

            JSONObject serverObj = cd.optJSONObject("server");
            if (serverObj != null) {
                // isnew arrives as a string and is parsed; only the value 1 triggers force-update
                // handling, which receives cd's "update" object, possibly null when that key is
                // absent.
                int newStat = StringUtils2.parseInt(serverObj.optString("isnew"));
                if (newStat == 1) {
                    AppUpgradeUtils.handleForceUpdate(AppSettings.getInstance().getContext(), cd.optJSONObject("update") );
                }
            }

            int surveyBannerId = cd.optInt("surveyBannerId", 0);
            int huoshanSdkFlag = cd.optInt("huoshan_sdk_flag", 0);

            SqliteConfigStorage prefStorage = StorageManager.getInstance().getPrefStore();

            // Compares the new survey banner id with key 20183 in the pref store; any difference
            // sets the banner tip flag.
            if (surveyBannerId != prefStorage.getInt(20183, 0)) {
                prefStorage.setInt("user_show_banner_tip", 1);
            }

            // convertTo3D defaults to 1; the value is kept both in SdkConstants and, below, under
            // key 20162.
            SdkConstants.clockwiseDirection = cd.optInt("convertTo3D", 1);

            int notImportAlbum = cd.optInt("albumImport", 0);
            int albumUploadFlag = cd.optInt("albumUploadFlag", 0);
            int albumUploadRate = cd.optInt("albumUploadRate", 0);
            String uploadNetwork = cd.optString("albumUploadNetwork", "wifi");
            int statsOff = cd.optInt("faceu_stats_off", 0);
            int albumUploadMaxRand = cd.optInt("albumUploadMaxRand", 100);
            int trackStrategy = cd.optInt("track_strategy", 0);
            int autoMetering = cd.optInt("autoMetering", 0);
            int highQualityCapture = cd.optInt("highQualityCapture", 1);
            String abtest = cd.optString("abtest", "");

            int stickerDownloadAllDisabled = cd.optInt("sticker_download_all_disabled", 1);

            PushSettingsHelper.applyPushSettings(cd);

            int home_page_sns = cd.optInt("sns_main_page_feeds_flag", 1);
            Logger2.d(TAG,"snsHomePageFlag = %d ", home_page_sns);

            String shareTitle = cd.optString("shareTitle", "");
            String shareSubtitle = cd.optString("shareSubtitle", "");
            if (!LoginUserUtils.INSTANCE.isLoggedIn()) {
                KVSysConfigStorage.getInstance().setString("sys_share_title_with_nologin", shareTitle);
                KVSysConfigStorage.getInstance().setString("sys_share_sub_title_with_nologin", shareSubtitle);
            } else {
                KVSysConfigStorage.getInstance().setString("sys_share_title_with_login", shareTitle);
                KVSysConfigStorage.getInstance().setString("sys_share_sub_title_with_login", shareSubtitle);
            }

            KVSysConfigStorage.getInstance().setInt(20148, albumUploadFlag);
            KVSysConfigStorage.getInstance().setInt(20149, albumUploadRate);
            KVSysConfigStorage.getInstance().setString(20150, uploadNetwork);
            KVSysConfigStorage.getInstance().setInt(20151, statsOff);
            KVSysConfigStorage.getInstance().setInt(20152, albumUploadMaxRand);
            KVSysConfigStorage.getInstance().setInt(20153, trackStrategy);
            KVSysConfigStorage.getInstance().setString(20157, abtest);
            // albumImport is normalised: only 1 stores 1, and every other value stores 0.
            KVSysConfigStorage.getInstance().setInt(20161, (1 == notImportAlbum) ? 1 : 0);
            KVSysConfigStorage.getInstance().setInt(20162, SdkConstants.clockwiseDirection);
            KVSysConfigStorage.getInstance().setInt(20163, autoMetering);
            KVSysConfigStorage.getInstance().setInt(20173, highQualityCapture);

            // Read before the write two steps below, so a changed banner id sets the red-point
            // flag once, and the new id then becomes the stored one.
            int bannerOldId = KVSysConfigStorage.getInstance().getInt(20183, 0);
            if(bannerOldId != surveyBannerId){
                StorageManager.getInstance().getPrefStore()
                        .setInt("user_info_click_banner_redpoint", 1);
            }
            KVSysConfigStorage.getInstance().setInt(20183, surveyBannerId);
            prefStorage.setInt("show_home_page_sns", home_page_sns);
            KVSysConfigStorage.getInstance().setInt(20218, huoshanSdkFlag);
            KVSysConfigStorage.getInstance().setInt(21002, stickerDownloadAllDisabled);
            // This flush covers the values written above it; the permission_jump, media scan and
            // following-shot writes that follow are flushed only by a later flush.
            KVSysConfigStorage.getInstance().flush();

            StatsModule.Companion.setUploadEnabled(true);

            String permission_jump = cd.optString("permission_jump", "");
            KVSysConfigStorage.getInstance().setString(43, permission_jump);

            int new_media = cd.optInt("use_new_media_scan",1);
            KVSysConfigStorage.getInstance().setInt("sys_use_new_media_scan", new_media);

            // When the server omits genpai_enabled, the local FsVersion value is stored instead.
            int genpai_enabled = cd.optInt("genpai_enabled", FsVersion.getVersion());
            KVSysConfigStorage.getInstance().setInt("sys_open_following_shot", genpai_enabled);


            // Posted after all checkconfig values are stored, so subscribers see the new values.
            ConfigUpdateEvent configUpdateEvent = new ConfigUpdateEvent();
            EventBus.getInstance().post(configUpdateEvent);
        }

        if ((mType&2)!=0) {
            JSONObject appCfg = configmap.optJSONObject("appcfg");
            if (appCfg == null) {
                Logger2.e(TAG, "can't get appCfg");
                onFailure2(scene, ret);
                notifyListener();
                return;
            }

            JSONObject cd = appCfg.optJSONObject("cd");
            if (cd == null) {
                Logger2.e(TAG, "can't get appCfg cd");
                onFailure2(scene, ret);
                notifyListener();
                return;
            }

            String feedback_url = cd.optString("feedback_url");
            KVSysConfigStorage.getInstance().setString(21011, feedback_url);

            int wallpaper_show_flag = cd.optInt("wallpaper_flag_after_3_0_0", 1);
            KVSysConfigStorage.getInstance().setInt(10006, wallpaper_show_flag);

            String sys_share_url = cd.optString("share_url");
            KVSysConfigStorage.getInstance().setString(20203, sys_share_url);

            String duoge_link = cd.optString("duoge_link", "");
            KVSysConfigStorage.getInstance().setString(10001, duoge_link);

            String newyear_link = cd.optString("newyear_link", "");
            KVSysConfigStorage.getInstance().setString(10002, newyear_link);


            int videoCallUpdateFlag = cd.optInt("videocallUpdateFlag", 0);
            KVSysConfigStorage.getInstance().setInt("sys_is_voip_upgrade", videoCallUpdateFlag);

            int x5_webview_advance = cd.optInt("x5webview_init_advance", 1);
            KVSysConfigStorage.getInstance().setInt("sys_init_x5_webview_advance", x5_webview_advance);

            int hot_flag = cd.optInt("hot_flag", 0);
            // The hot_* strings default to null, so absent keys are stored as null rather than as
            // empty strings.
            String hot_pic = cd.optString("hot_pic", null);
            String hot_html = cd.optString("hot_html", null);
            String hot_md5 = cd.optString("hot_md5", null);
            String hot_url = cd.optString("hot_url", null);

            // closeSyncBackground defaults to 0 when absent and is passed straight to
            // KeepAliveHelper as the interval.
            int closeSyncBackgrund = cd.optInt("closeSyncBackground");
            int mSwitcherVibrate = cd.optInt("switcher_vibrate", 0);

            KeepAliveHelper.setInterval(AppSettings.getInstance().getContext(), closeSyncBackgrund);

            KVSysConfigStorage.getInstance().setInt(191, hot_flag);
            KVSysConfigStorage.getInstance().setString(20192, hot_pic);
            KVSysConfigStorage.getInstance().setString(20193, hot_html);
            KVSysConfigStorage.getInstance().setString(20194, hot_md5);
            KVSysConfigStorage.getInstance().setString(20195, hot_url);

            int hideNavigation = cd.optInt("hide_navigation", 0);
            int lightUpScreen = cd.optInt("light_up_screen", 1);
            int closeCoffeeLog = cd.optInt("closeCoffee", 0);
            int iUseFilterOptLog = cd.optInt("useFilterOpt", 1);
            int setRecordSizeStrategy = cd.optInt("setRecordSizeStrategy", 0);
            int rgbaScaleType = cd.optInt("rgbaScaleType", 0);
            int iCallFinishForReadPixels = cd.optInt("callFinishForReadPixels", 0);
            long doubleFaceEffectGroupId = cd.optLong("shuangren_first_id", 34);
            long multiFaceEffectGroupId = cd.optLong("duoren_first_id", 1000020);
            KVSysConfigStorage.getInstance().setLong("sys_double_face_effect_group_id", doubleFaceEffectGroupId);
            KVSysConfigStorage.getInstance().setLong("sys_multi_face_effect_group_id", multiFaceEffectGroupId);

            int bLockAutoWhiteBalance = cd.optInt("lockAutoWhiteBalance", 0);

            String androidConfigUrl = cd.optString("android_config_url", "");
            // A non-empty android_config_url starts a separate CdnConfigRequester; this method
            // does not wait for its result.
            if (!TextUtils.isEmpty(androidConfigUrl)) {
                CdnConfigRequester cdnConfigRequester = new CdnConfigRequester(androidConfigUrl);
                cdnConfigRequester.start();
            }

            KVSysConfigStorage.getInstance().setInt(47, closeCoffeeLog);
            KVSysConfigStorage.getInstance().setInt(49, iUseFilterOptLog);
            KVSysConfigStorage.getInstance().setInt(51, setRecordSizeStrategy);
            KVSysConfigStorage.getInstance().setInt(66, hideNavigation);
            KVSysConfigStorage.getInstance().setInt(10004,rgbaScaleType);
            KVSysConfigStorage.getInstance().setInt(10005, iCallFinishForReadPixels);
            KVSysConfigStorage.getInstance().setInt(10020, lightUpScreen);
            KVSysConfigStorage.getInstance().setInt("sys_lock_auto_white_balance", bLockAutoWhiteBalance);
            KVSysConfigStorage.getInstance().setInt("sys_switcher_camera_type_vibrate", mSwitcherVibrate);
        }

        if ((mType & 4) != 0) {
            JSONObject data = configmap.optJSONObject("shootingrec");

            if (data == null) {
                Logger2.e(TAG, "onSceneSuccess: can not get sticker recommend page config");
                onFailure2(scene, ret);
                notifyListener();
                return;
            }

            // cv here is the server's version of the recommend page, compared with the locally
            // saved version.
            int serverVersion = data.optInt("cv", 0);
            int localVersion = RecommendHelper.getLocalVersion();
            List<RecommendItem> recommendItems = RecommendHelper.loadRecommendList();
            //无缓存，或者有缓存数据但需要更新
            if (recommendItems.isEmpty() || serverVersion > localVersion) {
                RecommendHelper.saveRecommendPage(serverVersion, data.toString());
                List<RecommendItem> newList = RecommendHelper.parseRecommendJson(data);
                // containsOld becomes true when any new item shares a non-empty background URL
                // with an old item still inside its show time; counts are reset only when no such
                // item exists, so a refresh that keeps a live item keeps its counts.
                boolean containsOld = false;
                for (RecommendItem newItem : newList) {
                    for (RecommendItem oldItem : recommendItems) {
                        if (!TextUtils.isEmpty(oldItem.getBackgroundUrl()) && oldItem
                                .getBackgroundUrl().equals(newItem.getBackgroundUrl())
                                && RecommendHelper.isInShowTime(oldItem)) {
                            containsOld = true;
                            break;
                        }
                    }
                }
                if (!containsOld) {
                    RecommendHelper.resetCounts();
                }
            }
            //删除无效的网络资源
            RecommendHelper.deleteExpiredFiles();
        }

        // The upgrade section is never read from the response; when neither upgrade bit is set,
        // the appcfg writes and the later checkconfig writes are flushed here, and when one is set
        // this call does not flush them.
        if ((mType & 0x300) == 0) {
            KVSysConfigStorage.getInstance().flush();
        }
    }

    private void notifyListener() {
    }

    @Override
    public void onFailure2(HttpScene scene, JSONObject result) {
        Logger2.e(TAG, "onSceneFailed");
        if (listener != null) {
            listener.onResult(false, null);
        }
    }

    /**
     * Replaces any previous listener; a null value turns off failure reports.
     */
    public void setListener(ConfigManager.ConfigCallback listener) {
        this.listener = listener;
    }
}
