package com.ss.android.eyeu.common.main;

import android.content.SharedPreferences;

import com.ss.android.eyeu.common.app.BaseAppSettings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.common.app.BaseApplication2;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The older app's own facts that its requests carry. */
public class AppInfoHelper {
    private static final AppInfoHelper INSTANCE = new AppInfoHelper();

    /** the art filter styles that the server gives */
    private final List<ArtFilter> remoteArtFilters = new ArrayList<>();

    public static AppInfoHelper getInstance() {
        return INSTANCE;
    }

    /** The app's package, version and device id, as JSON. */
    public String getAppInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("package", context.getPackageName());
            try {
                PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("version_name", pkg.versionName);
                info.put("version_code", pkg.versionCode);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            info.put("device_id", AppLog.getServerDeviceId());
        } catch (JSONException ignored) {
        }
        return info.toString();
    }

    /** The channel the app was shipped through. */
    public String getChannel(Context context) {
        Context app = context.getApplicationContext();
        return app instanceof BaseApplication2 ? ((BaseApplication2) app).getChannel() : "";
    }

    public boolean hasRemoteArtFilters() {
        return !remoteArtFilters.isEmpty();
    }

    public List<ArtFilter> getRemoteArtFilters() {
        return remoteArtFilters;
    }

    // The counts and times that the gallery reports once a day, kept in the app's settings.
    private static SharedPreferences prefs() {
        return BaseAppSettings.getInstance().getPrefs();
    }

    public void setUnreadCount(int count) {
        prefs().edit().putInt("unread_count", count).apply();
    }

    public long getLastUserDataReportTime() {
        return prefs().getLong("last_user_data_report_time", 0);
    }

    public void setLastUserDataReportTime(long time) {
        prefs().edit().putLong("last_user_data_report_time", time).apply();
    }

    public int getAppVideoNumber() {
        return prefs().getInt("app_video_number", 0);
    }

    public int getAppPhotoNumber() {
        return prefs().getInt("app_photo_number", 0);
    }

    public int getAppGifNumber() {
        return prefs().getInt("app_gif_number", 0);
    }

    public int getAppCollageNumber() {
        return prefs().getInt("app_collage_number", 0);
    }

    public int getGalleryVideoNumber() {
        return prefs().getInt("gallery_video_number", 0);
    }

    public void setGalleryVideoNumber(int number) {
        prefs().edit().putInt("gallery_video_number", number).apply();
    }

    public int getGalleryPhotoNumber() {
        return prefs().getInt("gallery_photo_number", 0);
    }

    public void setGalleryPhotoNumber(int number) {
        prefs().edit().putInt("gallery_photo_number", number).apply();
    }

    public int getGalleryGifNumber() {
        return prefs().getInt("gallery_gif_number", 0);
    }

    public void setGalleryGifNumber(int number) {
        prefs().edit().putInt("gallery_gif_number", number).apply();
    }

    /** The notification-bar shortcuts switch (NotificationSettingsActivity), read by ToolbarService. */
    public boolean isNotificationBarOn() {
        return prefs().getBoolean("notification_bar_on", false);
    }

    public void setNotificationBarOn(boolean on) {
        prefs().edit().putBoolean("notification_bar_on", on).apply();
    }
}
