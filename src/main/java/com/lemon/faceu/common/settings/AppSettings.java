/*
 * Holds app-wide settings in a single instance created by initialize, backed by the
 * SharedPreferences file data plus a few in-memory flags. init compares the stored vr value with
 * 5.2.1 to classify this launch as a new install, the same version or an upgrade. It records the
 * result in prefs and KVSysConfigStorage, prepares storage directories and sets the shared log
 * path. Most other methods are thin getters and setters over preference keys; several cache the
 * value in a field after the first read.
 */
package com.lemon.faceu.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.device.DeviceInfo;
import com.lemon.faceu.common.notify.NotifyHelper;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.utils.StringUtils2;

import java.io.File;

public final class AppSettings {

    /**
     * Null until initialize runs; each initialize call replaces it with a new, fully initialized
     * object.
     */
    private static AppSettings instance = null;
    private boolean forceFlag = false;
    private boolean loggingEnabled = true;
    private boolean statisticsEnabled = true;

    private Context mContext;
    private SharedPreferences prefs;

    private String languageSetting = "";
    private int platform = -1;
    private String locationSetting = "";
    /**
     * Null means not read yet. getStoredVersion fills it from prefs, and init later overwrites it
     * with 5.2.1, so after init it no longer holds the previously stored value.
     */
    private String mAppVersion = null;
    private String sysVersion = null;
    private int userState = -1;

    private boolean appReady;
    private boolean renderReady = false;
    private boolean versionChanged;

    private NotifyHelper appStateHelper;

    private String legacyValue = "";
    private String previousVersion = "";

    private boolean newUser = false;
    private boolean upgraded = false;
    private boolean sameVersion = false;

    private boolean devMode = false;

    public boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }

    public void setStatisticsEnabled(boolean statisticsEnabled) {
        this.statisticsEnabled = statisticsEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * Must run before getInstance is used, since getInstance returns null until then.
     */
    public static void initialize(Context context) {
        instance = new AppSettings();
        instance.init(context);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // MODE_MULTI_PROCESS makes the platform recheck the file for changes by other processes
        // when getSharedPreferences is called again.
        prefs = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
        platform = 0;

        SharedPreferences.Editor editor = prefs.edit();

        // check version change
        if (getStoredVersion() != null && !getStoredVersion().equals("5.2.1")) {
            // version has been changed
            previousVersion = getStoredVersion();
            versionChanged = true;
        } else {
            versionChanged = false;
        }

        // save current values
        if (getStoredVersion() == null) {
            newUser = true;
            editor.putString("is_old", "0");
            editor.putLong("first_install_time", System.currentTimeMillis());
            editor.putLong("new_user_enter_time", System.currentTimeMillis());
            editor.putInt("user_first_install_app_version", Constants.versionCode);
        } else if (getStoredVersion().equals("5.2.1")){
            sameVersion = true;
            editor.putString("is_old", "2");
        } else {
            upgraded = true;
            editor.putString("is_old", "1");
            editor.putBoolean("clear_upgrade_tag", true);
            // getCurrentVersionCode still reads the previous run's value, because the new
            // current_version_code is only applied below; with nothing stored it falls back to
            // 5212.
            editor.putInt("old_version_code", getCurrentVersionCode());
        }

        editor.putInt("current_version_code", 5212);
        mAppVersion = "5.2.1";
        sysVersion = Build.VERSION.SDK;
        editor.putInt("pf", platform);
        editor.putString("vr", mAppVersion);
        editor.putString("sysvr", sysVersion);
        // apply updates the in-memory values at once and writes to disk asynchronously.
        editor.apply();

        // Runs on every init, not only when the version changes.
        clearCacheDirs();
        // Only for a fresh install, and only while KV key 37 is still empty, is the current
        // version name recorded there.
        if (newUser && TextUtils.isEmpty(KVSysConfigStorage.getInstance().getString(37))) {
            KVSysConfigStorage.getInstance().setString(37, "5.2.1");
        }
        if (!TextUtils.isEmpty(previousVersion)) {
            KVSysConfigStorage.getInstance().setString("sys_last_version_name", previousVersion);
        }
        // Any stored version other than 5.2.1 resets KV key 3 to 0.
        if (versionChanged) {
            KVSysConfigStorage.getInstance().setLong(3, 0L);
        }
        initLogDirectory();
    }

    private void initLogDirectory() {
        // Sets the shared static Constants.logDir to a logs folder inside the app's internal files
        // directory.
        Constants.logDir = mContext.getFilesDir().getAbsolutePath() + File.separator + "logs";
    }

    public Context getContext() {
        return mContext;
    }

    public String getStoredVersion() {
        if (mAppVersion == null) {
            mAppVersion = prefs.getString("vr", null);
        }
        return mAppVersion;
    }

    public String getAppLanguage() {
        // prefs.contains lets an absent key fall through to the device language; the chosen value
        // is cached in the field but not saved.
        if (TextUtils.isEmpty(languageSetting) && prefs.contains("lan_setting")) {
            languageSetting = prefs.getString("lan_setting", "");
        }

        if (TextUtils.isEmpty(languageSetting)) {
            languageSetting = DeviceInfo.getAppLanguage();
        }

        return languageSetting;
    }

    /**
     * Uses the saved "loc" first, then DeviceInfo.getCountry. The fallback is cached in memory
     * but not persisted.
     */
    public String getLocation() {
        if (TextUtils.isEmpty(locationSetting)) {
            locationSetting = prefs.getString("loc", "");
        }

        if (TextUtils.isEmpty(locationSetting)) {
            locationSetting = DeviceInfo.getCountry();
        }

        return locationSetting;
    }

    public int getPlatform() {
        // init sets platform to 0, so after init the prefs lookup is skipped and 0 is returned.
        if (platform == -1) {
            platform = prefs.getInt("pf", -1);
        }
        return platform;
    }

    /**
     * Returns true only when user_state 1 was loaded from prefs. When 0 is loaded, it stores 1 but
     * the field stays 0, so this call and later calls on the same instance return false. The next
     * instance created by initialize reads 1.
     */
    public boolean checkNewUser() {
        if (userState == -1) {
            userState = prefs.getInt("user_state", 0);
        }

        // First call will trigger a new user flag
        if (userState == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("user_state", 1);
            editor.apply();
        }

        Logger2.d("FuCore", "is new user: " + userState);

        return userState == 1;
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    public boolean isRenderReady() {
        return renderReady;
    }

    public void setRenderReady(boolean renderReady) {
        this.renderReady = renderReady;
    }

    public NotifyHelper getAppStateHelper() {
        // Created on first request and reused afterwards.
        if (appStateHelper == null) {
            appStateHelper = new NotifyHelper();
        }
        return appStateHelper;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public boolean isSameVersion() {
        return sameVersion;
    }

    /**
     * Defaults to 5212 when the key has never been written.
     */
    public int getCurrentVersionCode() {
        return prefs.getInt("current_version_code", 5212);
    }

    /**
     * init writes 0 for a fresh install, 2 for the same version and 1 after an upgrade; setOldFlag
     * can replace it.
     */
    public String getOldFlag() {
        return prefs.getString("is_old", "0");
    }

    public int getOldVersionCode() {
        return prefs.getInt("old_version_code", 5212);
    }

    public boolean shouldClearUpgradeTag() {
        return prefs.getBoolean("clear_upgrade_tag", false);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Never returns null; a null field becomes an empty string.
     */
    @Deprecated
    public String getLegacyValue() {
        if (legacyValue == null) {
            return "";
        }
        return legacyValue;
    }

    public boolean isForceFlag() {
        return forceFlag;
    }

    public void setForceFlag(boolean forceFlag) {
        this.forceFlag = forceFlag;
    }

    public void setDenoisingSwitch(boolean denoisingSwitch) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("denoising_switcher", denoisingSwitch);
        editor.apply();
    }

    public boolean isDenoisingSwitch() {
        return prefs.getBoolean("denoising_switcher", false);
    }

    public String getPiresDir() {
        // These paths are built from the static instance's context, not this object's, and are
        // only strings; nothing here creates the folders.
        return getInstance().getContext().getFilesDir() + "/pires";
    }

    public String getPiresShareDir() {
        return getInstance().getContext().getFilesDir() + "/pires/share";
    }

    public String getExposureDir() {
        return getInstance().getContext().getFilesDir() + "/exposure";
    }

    public String getBlurZoomDir() {
        return getInstance().getContext().getFilesDir() + "/blurzoom_android";
    }

    public void setLastShareTipsShowTime(String lastShareTipsShowTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_share_tips_show_time", lastShareTipsShowTime);
        editor.apply();
    }

    public String getLastShareTipsShowTime() {
        return prefs.getString("last_share_tips_show_time", "-1,-1,-1");
    }

    public void setStaticStickerDataExists(boolean staticStickerDataExists) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_static_sticker_data_exists", staticStickerDataExists);
        editor.apply();
    }

    public boolean isStaticStickerDataExists() {
        return prefs.getBoolean("is_static_sticker_data_exists", false);
    }

    public boolean isMainPackage() {
        return "com.lemon.faceu".equals(mContext.getPackageName());
    }

    public void setSurveyPageClicked(boolean isSurveyPageClicked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_survey_page_clicked", isSurveyPageClicked);
        editor.apply();
    }

    public boolean isSurveyPageClicked() {
        return prefs.getBoolean("is_survey_page_clicked", false);
    }

    public long getNewUserEnterTime() {
        return prefs.getLong("new_user_enter_time", 0);
    }

    public int getPreviousLoginState() {
        return prefs.getInt("previous_login_state", 0);
    }

    public void setPreviousLoginState(int state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("previous_login_state", state);
        editor.apply();
    }

    public void setOldFlag(String isOld) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("is_old", isOld);
        editor.apply();
    }

    public void setPreRequestRegion(String preRequestRegion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pre_request_region", preRequestRegion);
        editor.apply();
    }

    public String getPreRequestRegion() {
        return prefs.getString("pre_request_region", "");
    }

    public void setPhoneEnd(int phoneEnd) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("phone_end", phoneEnd);
        editor.apply();
    }

    public String getPhoneLevel() {
        // Maps the stored value: 4 is high, 2 is middle, and anything else, including the default
        // 1 or a value of 3, is low.
        int phoneEnd = prefs.getInt("phone_end", 1);
        String phoneLevel;
        if (phoneEnd == 4) {
            phoneLevel = "high";
        } else if (phoneEnd == 2) {
            phoneLevel = "middle";
        } else {
            phoneLevel = "low";
        }
        return phoneLevel;
    }

    public boolean isHighEnd() {
        return getPhoneLevel().equals("high");
    }

    public boolean isLowEnd() {
        return getPhoneLevel().equals("low");
    }

    public boolean canUseAdvancedFeatures() {
        // Needs both the VersionConfig flag off and a level of middle or high.
        return !VersionConfig.advancedFeaturesDisabled && !"low".equals(getPhoneLevel());
    }

    public boolean isDevMode() {
        return devMode;
    }

    public void setDevMode(boolean devMode) {
        this.devMode = devMode;
    }

    private void clearCacheDirs() {
        // All paths come from static Constants fields and are read at the moment init runs.
        StringUtils2.prepareDirs(Constants.appRootDir, true);
        StringUtils2.prepareDir(Constants.appRootDir + "/image");
        StringUtils2.prepareDir(Constants.appRootDir + "/video");
        StringUtils2.prepareDir(Constants.appRootDir + "/cache");
        StringUtils2.prepareDir(Constants.tempDir);
        StringUtils2.prepareDir(Constants.downloadDir);
        StringUtils2.prepareDir(Constants.crashDir);
        StringUtils2.prepareDir(Constants.appRootDir + "/sticker");
        StringUtils2.prepareDir(Constants.appRootDir + "/model");
        StringUtils2.prepareDir(Constants.filterDir);
        StringUtils2.prepareDir(Constants.appRootDir + "/effect");
        StringUtils2.prepareDir(Constants.shareDir);
        StringUtils2.prepareDir(Constants.audioDir);
        StringUtils2.prepareDir(Constants.appRootDir + "/font");
        StringUtils2.prepareDir(Constants.appRootDir + "/music");
        StringUtils2.prepareDir(Constants.appRootDir + "/upload");
        StringUtils2.prepareDir(Constants.appRootDir + "/resource");
    }

    /**
     * Plain flag with no persistence; it starts false again whenever initialize creates a new
     * instance.
     */
    public void setAppReady(boolean appReady) {
        this.appReady = appReady;
    }

    public boolean isAppReady() {
        return appReady;
    }
}
