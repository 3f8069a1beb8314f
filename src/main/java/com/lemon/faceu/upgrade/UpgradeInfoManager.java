/*
 * Fetches upgrade metadata from the version-check service, keeps the latest UpgradeInfo in memory
 * and caches its JSON in SharedPreferences so it survives restarts. It also answers the dialog
 * decisions the manager asks for. The constructor restores or drops the cached info,
 * requestUpgradeInfo replaces it behind the canRequestUpgradeInfo throttle, and
 * needShowUpgradeDialog combines it with the in-memory cancel flag and the persisted disabled
 * version. Accessors and the update in requestUpgradeInfo take the object's monitor, while the
 * network call runs outside it.
 */
package com.lemon.faceu.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * APP升级信息管理器
 */
class UpgradeInfoManager {
    private static final String TAG = "UpgradeInfoManager";

    private UpgradeInfo upgradeInfo;
    private UpgradeConfig config;
    private SharedPreferences mSp;
    /**
     * Kept only in memory, so a cancel suppresses the dialog until the process restarts.
     */
    private boolean cancelledByUser;

    UpgradeInfoManager(UpgradeConfig config) {
        this.config = config;
        mSp = config.application.getSharedPreferences("UpgradeInfoManager", Context.MODE_PRIVATE);
        // 上次更新时间大于两天则清除缓存的升级信息
        boolean isTooLong = false;
        // The literal key equals KEY_LAST_UPDATE_TIME, which is written after each successful
        // response.
        long lastUpdateTime = mSp.getLong("last_update_time", 0L);
        if (lastUpdateTime > 0) {
            // Gap in seconds compared with 172800 (two days); a stored value of 0 means no
            // successful response has been saved, and the cache is kept.
            long currentGap = (System.currentTimeMillis() - lastUpdateTime) / 1000;
            if (currentGap > 24 * 60 * 60 * 2) {
                isTooLong = true;
            }
        }
        if (isTooLong) {
            UpgradeLogger.info(TAG, "init the upgradeinfo but last update time is two day ago , last update time = " + lastUpdateTime);
            // Only the info is removed; the update time stays until the next successful response
            // rewrites it.
            mSp.edit().remove(KEY_INFO).commit();
        } else {
            String infoStr = mSp.getString(KEY_INFO, "");
            if (!TextUtils.isEmpty(infoStr)) {
                try {
                    upgradeInfo = UpgradeInfo.fromJson(new JSONObject(infoStr));
                } catch (Throwable e) {
                    UpgradeLogger.error(TAG, "init the upgradeinfo error", e);
                }

                // Also covers a parse failure, which leaves upgradeInfo null, and an installed
                // version that already reached realVersionCode; either way the cached JSON is
                // removed.
                if (!hasNewVersion()) {
                    upgradeInfo = null;
                    mSp.edit().remove(KEY_INFO).commit();
                }
            }
        }

        // 每次进入都请求
        mSp.edit().putLong(KEY_LAST_REQUEST_TIME, 0).commit();

    }

    synchronized UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * 是否有大于当前版本的更新
     *
     * @return
     */
    synchronized boolean hasNewVersion() {
        if (upgradeInfo == null) {
            return false;
        }

        return upgradeInfo.realVersionCode > config.versionCode;
    }

    /**
     * 是否需要弹窗显示新版本信息
     *
     * @return true, 需要弹窗显示新版本信息
     * 1、upgradeInfo != null 并且 upgradeInfo.tipVersionCode > local.versionCode
     * 2、用户没有点击cancel（强制更新除外）
     * 3、用户没有禁用该版本的弹窗（强制更新除外）
     */
    synchronized boolean needShowUpgradeDialog() {
        // Checks run in order and the first failure returns false. forceUpdate bypasses only the
        // cancel and disabled-version checks, not the tip check. Example: a local versionCode of
        // 500 with tipVersionCode 500 gives false, while 501 passes.
        if (upgradeInfo == null || upgradeInfo.realVersionName == null) {
            UpgradeLogger.info(TAG, "needShowUpgradeDialog false, for info is null");
            return false;
        }

        if (!upgradeInfo.forceUpdate && cancelledByUser) {
            UpgradeLogger.info(TAG, "needShowUpgradeDialog false, for has cancelByUser");
            return false;
        }

        // Matched by realVersionName, so disabling one version does not hide a later one with a
        // different name.
        if (!upgradeInfo.forceUpdate && upgradeInfo.realVersionName.equals(mSp.getString(KEY_DISABLE_SHOW_DIALOG_BY_USER, ""))) {
            UpgradeLogger.info(TAG, "needShowUpgradeDialog false, for has diable this version = " + upgradeInfo.realVersionName);
            return false;
        }
        if (upgradeInfo.tipVersionCode <= config.versionCode) {
            UpgradeLogger.info(TAG, String.format("needShowUpgradeDialog false, " + "for tip_version_code(%s) is bigger local buildVersionCode(%s)", upgradeInfo.realVersionName, config.versionCode));
            return false;
        }

        return true;
    }

    /**
     * 保存是否不再弹出该版本的弹窗
     */
    synchronized void saveDisableDialog(boolean disable) {
        if (upgradeInfo != null) {
            // Unchecking stores an empty string, which never equals a non-null realVersionName, so
            // the dialog is allowed again.
            mSp.edit().putString(KEY_DISABLE_SHOW_DIALOG_BY_USER, disable ? upgradeInfo.realVersionName : "").commit();
        }
    }

    synchronized void markCancelledByUser() {
        cancelledByUser = true;
    }

    synchronized boolean isForceUpdate() {
        return upgradeInfo != null && upgradeInfo.forceUpdate;
    }

    /**
     * Gates a request on connectivity, a non-empty device id and a one-hour gap. A stored 0, which
     * the constructor writes at each start, lets the first check of each process through.
     */
    boolean canRequestUpgradeInfo() {
        if (!NetworkUtils2.isNetworkConnected(config.application)) {
            UpgradeLogger.info(TAG, "requestUpgradeInfo, but netword is not available", null);
            return false;
        }

        if (TextUtils.isEmpty(config.getDeviceId())) {
            UpgradeLogger.info(TAG, "requestUpgradeInfo, but deviceid is null", null);
            return false;
        }

        long lastRequestTime = mSp.getLong(KEY_LAST_REQUEST_TIME, 0);
        // Both values come from elapsedRealtime, so the gap is in milliseconds since boot and the
        // limit is 3,600,000 ms.
        long elapsedTime = SystemClock.elapsedRealtime() - lastRequestTime;
        if (lastRequestTime != 0 && elapsedTime < 60 * 60 * 1000) {
            UpgradeLogger.info(TAG, "requestUpgradeInfo, but interval = " + elapsedTime, null);
            return false;
        }

        return true;
    }

    void requestUpgradeInfo() {
        if (!canRequestUpgradeInfo()) {
            return;
        }

        // Stamped before the call so a failed or slow request also starts the one-hour wait.
        mSp.edit().putLong(KEY_LAST_REQUEST_TIME, SystemClock.elapsedRealtime()).commit();

        String url = buildUpgradeUrl();

        UpgradeLogger.info(TAG, "requestUpgradeInfo url = " + url, null);
        OkHttpClient okHttpClient = HttpClientFactory.createHttpClient();
        Request.Builder builder = new Request.Builder().url(url);
        builder.addHeader("Connection", "close");
        Request request = builder.build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Non-2xx responses, a message other than success, and parse errors all leave the
            // current info and cache untouched.
            if (!response.isSuccessful()) {
                UpgradeLogger.error(TAG, "requestUpgradeInfo fail , code =" + response.code(), null);
            } else {
                String responseStr = response.body().string();
                UpgradeLogger.info(TAG, "get msg = " + responseStr, null);
                JSONObject msgJo = new JSONObject(responseStr);
                String message = msgJo.getString("message");
                if (!"success".equals(message)) {
                    UpgradeLogger.error(TAG, "requestUpgradeInfo fail , message =" + message, null);
                } else {
                    JSONObject dataJo = msgJo.getJSONObject("data");
                    // An empty data object means no upgrade is offered: the info and cached JSON
                    // are cleared, but the update time is still refreshed.
                    if (dataJo == null || dataJo.length() == 0) {
                        synchronized (this) {
                            upgradeInfo = null;
                        }
                        mSp.edit().remove(KEY_INFO).putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).commit();
                    } else {
                        UpgradeInfo info = UpgradeInfo.fromJson(dataJo);
                        synchronized (this) {
                            upgradeInfo = info;
                        }
                        // The raw data JSON is cached rather than the object, so the constructor
                        // can rebuild it with fromJson.
                        mSp.edit().putString(KEY_INFO, dataJo.toString()).putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).commit();
                    }
                }
            }
            response.close();
            UpgradeLogger.info(TAG, "requestUpgradeInfo success", null);
        } catch (Throwable e) {
            UpgradeLogger.error(TAG, "requestUpgradeInfo error", e);
        }
    }

    private String buildUpgradeUrl() {
        // Sent as version_code: the dotted versionName without its dots, e.g. 5.1.2 becomes 512; a
        // name that is not numeric after removing dots yields 0 after logging.
        int gitVersion = parseVersionCode(config.versionName);
        return "https://upgrade.example/check_version/v6/?" +
                "version_code=" + gitVersion +
                "&iid=" + config.getInstallId() +
                "&device_id=" + config.getDeviceId() +
                "&channel=" + config.channel +
                "&aid=" + config.appId +
                "&app_name=" + config.appName +
                "&version_name=" + config.versionName +
                "&update_version_code=" + config.versionCode +
                "&os_api=" + Build.VERSION.SDK_INT +
                "&os_version=" + Build.VERSION.RELEASE +
                "&device_platform=" + config.platform;
    }

    private int parseVersionCode(String versionName) {
        int version = 0;
        try {
            version = Integer.valueOf(versionName.replaceAll("\\.", ""));
        } catch (Throwable e) {
            UpgradeLogger.error(TAG, "getVersionCode error", e);
        }
        return version;
    }

    private static final String KEY_INFO = "info";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_DISABLE_SHOW_DIALOG_BY_USER = "disable_show_dialog_by_user";

    /**
     * 上次从平台获取信息的时间
     */
    private static final String KEY_LAST_REQUEST_TIME = "last_request_time";
}
