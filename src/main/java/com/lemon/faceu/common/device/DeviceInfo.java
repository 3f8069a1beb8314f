/*
 * Static helpers that report device and app values: stored ids, user flags, channel, notification
 * permission, language and country. Ids are kept in static fields and mirrored to
 * KVSysConfigStorage. The flag getters return an empty string until AppSettings is initialized,
 * but getAppLanguage and getCountry read AppSettings' context directly, so they need it
 * initialized first. The channel name and the country config value are cached in static fields
 * after lookup.
 */
package com.lemon.faceu.common.device;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.lemon.faceu.common.utlis.ChannelUtils;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.FaceuAssistClient;
import com.lm.components.utils.LocaleUtils;

import java.util.Locale;

/**
 * 获取设备信息工具类
 */
public class DeviceInfo {

    private static String deviceId;
    private static String installId;
    /**
     * Sentinel meaning not yet queried; getCountry replaces it with whatever the query returns,
     * including null, so the query repeats only if it returns this same text.
     */
    private static String languageConfig = "unknown_";
    private static final String[] supportedLanguages = new String[]{"zh", "en", "ja", "ko", "vi", "th", "id"};
    private static String channelName = "";

    public static void setDeviceId(String deviceId) {
        DeviceInfo.deviceId = deviceId;
        // A null id is persisted as an empty string, while the static field keeps the null.
        KVSysConfigStorage.getInstance().setString("sys_info_cache_device_id", DeviceInfo.deviceId == null ? "" : DeviceInfo.deviceId);
    }

    /**
     * 返回用户开关标志字符串
     *
     * @return "" 未初始化， "yes" 用户开关打开， "no" 用户开关关闭
     */
    public static String getSwitchFlag() {
        if (!AppSettings.isInitialized()) {
            return "";
        }
        // Any stored value other than 1, including the default 0, maps to no.
        int flag = KVSysConfigStorage.getInstance().getInt(52, 0);
        if (flag == 1) {
            return "yes";
        } else {
            return "no";
        }
    }

    /**
     * 返回用户类型标志
     *
     * @return "" 未初始化，否则为 is_old 标志
     */
    public static String getUserType() {
        if (!AppSettings.isInitialized()) {
            return "";
        }
        return AppSettings.getInstance().getOldFlag();
    }

    /**
     * 返回用户登录信息
     */
    public static String getLoginInfo() {
        if (!AppSettings.isInitialized()) {
            return "";
        }
        // The guard checks StorageManager, while the value itself is read from KVSysConfigStorage.
        if (StorageManager.getInstance() != null) {
            return KVSysConfigStorage.getInstance().getString(20157, "");
        }
        return "";
    }

    /**
     * 获取渠道名
     */
    public static String getChannelName(Context context) {
        // Only a non-empty name is cached.
        if (!TextUtils.isEmpty(DeviceInfo.channelName)) {
            return DeviceInfo.channelName;
        }
        DeviceInfo.channelName = ChannelUtils.getChannel(context);
        return DeviceInfo.channelName;
    }

    /**
     * 判断是否允许通知
     */
    public static boolean hasNotifyPermission(Context context) {
        boolean haveNotifyPermission = false;
        try {
            // Any exception is logged and reported as no permission.
            haveNotifyPermission = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            Logger2.e("DeviceInfo", "error at haveNotifyPermission : " + e.getMessage());
        }
        return haveNotifyPermission;
    }

    /**
     * 获取App的语言环境
     */
    public static String getAppLanguage() {
        Locale locale = AppSettings.getInstance().getContext().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Java reports Indonesian with the legacy code in, so it is mapped to id here; the list
        // check below would otherwise miss it and fall through to en.
        if ("in".equals(language)) {
            return "id";
        }
        if (locale.toString().contains("zh_CN")) {
            return "zh";
        } else {
            // Case-insensitive match against supportedLanguages; for example, language fr matches
            // nothing and yields en below.
            for (String supportedLanguage : supportedLanguages) {
                if (supportedLanguage.equalsIgnoreCase(language)) {
                    return supportedLanguage;
                }
            }
        }
        return "en";
    }

    public static String getCountry() {
        String localeCountry;
        if ("unknown_".equals(languageConfig)) {
            languageConfig = FaceuAssistClient.queryValue(AppSettings.getInstance().getContext(), "beauty_pref_location_base_language_config");
        }
        // Only the exact text true selects the device default locale's country. Otherwise
        // LocaleUtils is asked first, and the default locale's country is used when LocaleUtils
        // gives an empty value.
        if ("true".equals(languageConfig)) {
            localeCountry = Locale.getDefault().getCountry();
            Logger2.i("DeviceInfo", "Debug local:" + localeCountry);
            return localeCountry;
        } else {
            localeCountry = LocaleUtils.getCountryCode();
            if (TextUtils.isEmpty(localeCountry)) {
                Locale defaultLocale = Locale.getDefault();
                localeCountry = defaultLocale.getCountry();
            }
        }
        return localeCountry;
    }

    public static void setInstallId(String installId) {
        DeviceInfo.installId = installId;
        KVSysConfigStorage.getInstance().setString("sys_info_cache_install_id", DeviceInfo.installId == null ? "" : DeviceInfo.installId);
    }
}
