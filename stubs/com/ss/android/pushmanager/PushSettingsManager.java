/* Stand-in for the push SDK's settings (not served): the push and channel switches the host sets,
 * and the settings the SDK saves, kept in the app's "push_settings" preferences; each save tells
 * the observers of the key's uri. Also the common parameters, the check-notify request (a GET to
 * the "check_notify_url" setting, else the host's iPrefix) and the alarm that NotifyService asks for. */
package com.ss.android.pushmanager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.pushmanager.app.ApiException;
import com.ss.android.pushmanager.router.PushAppRouter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class PushSettingsManager {

    private static final PushSettingsManager INSTANCE = new PushSettingsManager();

    private volatile boolean pushEnabled;
    private volatile boolean notifyEnabled = true;
    private volatile boolean pushJobEnabled = true;
    private volatile boolean ocEnabled = true;

    /** The host's own push configuration (ids, hosts and stores), handed in at start. */
    private static volatile PushConfig pushApi;

    public static void setPushApi(PushConfig config) {
        pushApi = config;
    }

    public static PushSettingsManager getConfig() {
        return INSTANCE;
    }

    public static PushSettingsManager getInstance() {
        return INSTANCE;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setSwitches(boolean notifyEnabled, boolean pushJobEnabled, boolean ocEnabled) {
        this.notifyEnabled = notifyEnabled;
        this.pushJobEnabled = pushJobEnabled;
        this.ocEnabled = ocEnabled;
    }

    /** A channel takes messages while push is on. */
    public boolean isChannelEnabled(int channel) {
        return pushEnabled;
    }

    /** Each value is saved as its text; a null value removes the key. */
    public void saveAll(Context context, Map<String, ?> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences("push_settings", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        editor.apply();
        for (String key : values.keySet()) {
            context.getContentResolver().notifyChange(getUri(context, key, Object.class), null);
        }
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public int getInt(Context context, String key, int defaultValue) {
        String value = prefs(context).getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = prefs(context).getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** The uri whose observers hear of a change to the key. */
    public Uri getUri(Context context, String key, Class<?> type) {
        return Uri.parse("content://" + context.getPackageName() + ".push_settings/" + key);
    }

    /** No id at all, or the zero that stands for one not yet given. */
    public boolean isInvalidId(String id) {
        return id == null || id.isEmpty() || "0".equals(id);
    }

    public String getDeviceIdKey() {
        return "device_id";
    }

    public String getInstallIdKey() {
        return "install_id";
    }

    public String getUserIdKey() {
        return "user_id";
    }

    public String getOpenUdidKey() {
        return "openudid";
    }

    public String getSsidKey() {
        return "ssid";
    }

    /** The host's device id and the extra parameters its IMessageDepend gives. */
    public void putCommonParams(Context context, Map<String, String> params) {
        AppInfo appInfo = PushAppRouter.getInstance().getAppInfo();
        if (appInfo != null && appInfo.getDeviceId_2() != null) {
            params.put(getDeviceIdKey(), appInfo.getDeviceId_2());
        }
        IMessageDepend depend = MessageConstants.getIMessageDepend();
        Map<String, String> extra = depend == null ? null : depend.extraCommonParams();
        if (extra != null) {
            params.putAll(extra);
        }
    }

    public String buildUrl(Context context, String url) {
        return url;
    }

    public String getSocketExtraData(Context context) {
        return getString(context, "socket_extra_data", "");
    }

    public String getSupervisorParam(Context context) {
        return getString(context, "supervisor_param", "");
    }

    public String getSupervisorExtraParam(Context context) {
        return getString(context, "supervisor_extra_param", null);
    }

    public boolean isAppAlive(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null && packageName != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** The "check_notify_url" setting, else the check_notify path on the host's iPrefix. */
    public String getCheckNotifyUrl() {
        IMessageDepend depend = MessageConstants.getIMessageDepend();
        String url = depend == null ? "" : depend.iPrefix() + "/check_notify/";
        AppInfo appInfo = PushAppRouter.getInstance().getAppInfo();
        return appInfo == null ? url : getString(appInfo.getContext(), "check_notify_url", url);
    }

    /** The body of a GET, at most maxLength bytes; an answer other than 200 is an ApiException. */
    public String executeGet(int maxLength, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ApiException("status " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0 && out.size() < maxLength) {
                out.write(buffer, 0, Math.min(count, maxLength - out.size()));
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public void setAlarm(AlarmManager alarmManager, int type, long triggerTime, PendingIntent operation) {
        alarmManager.set(type, triggerTime, operation);
    }
}
