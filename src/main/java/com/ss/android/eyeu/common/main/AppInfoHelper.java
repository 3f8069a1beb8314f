package com.ss.android.eyeu.common.main;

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
}
