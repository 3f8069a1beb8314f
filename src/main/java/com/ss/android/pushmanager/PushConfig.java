/*
 * Declares the push module's settings store, network, device and app details, reached through
 * PushSettingsManager.getConfig(). In the shown callers, d writes settings through saveAll on
 * background tasks. PushBootstrap and MessageAppManager set the push-enabled flag and the three
 * switches. isPushEnabled and isChannelEnabled decide whether MessageAppManager and d pass calls
 * on.
 */
package com.ss.android.pushmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.ss.android.pushmanager.app.ApiException;

import java.util.Map;

import org.json.JSONObject;

/**
 * Push相关的基础配置
 *
 */

public interface PushConfig {
    String getString(Context context, String key);

    String getStringWithDefault(Context context, String key, String defValue);

    Boolean getBoolean(Context context, String key, Boolean defValue);

    int getInt(Context context, String key, int defValue);

    long getLong(Context context, String key, long defValue);

    Uri getUri(Context context, String key, Class cls);

    boolean saveString(Context context, String key, String value);

    String buildPayload(JSONObject jsonObject);

    void init(Context context);

    void reportEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra);

    boolean hasSetting(Context context, String key);

    boolean containsKey(Context context, String key);

    /**
     * Callers mix value types in one map: d saves strings such as "3|true", integers and booleans,
     * so an implementation has to take any of them.
     */
    void saveAll(Context context, Map<String, ?> values);

    void scheduleAlarm(AlarmManager alarmManager, int wakeupType, long triggerTime, PendingIntent operation);

    int getStartCount(Context context);

    String getRegId();

    String getDeviceInfo(Context context);

    String getToken();

    String getUrl();

    String getHost();

    int getPushPort();

    boolean isInitialized(Context context);

    String getUserId();

    int getSdkVersion();

    String getAppVersionName(Context context);

    String getAppKey();

    String getRegion();

    String getPackageName();

    void setPushEnabled(boolean pushEnabled);

    /**
     * When this is false, MessageAppManager returns early from syncPushSettings,
     * updateServiceSettings, onStart, setAllowNetwork and updatePushRegistration.
     */
    boolean isPushEnabled();

    /**
     * PushBootstrap passes its notify, job-service and network switches here in this parameter
     * order.
     */
    void setSwitches(boolean notifyEnabled, boolean pushJobEnabled, boolean ocEnabled);

    int getLogLevel();

    String getProcessType();

    /**
     * False makes d.registerPush2 return without registering and makes updatePushRegistration
     * unregister the channel.
     */
    boolean isChannelEnabled(int channel);

    Pair<String, String> getDeviceState();

    boolean isValidUrl(String url);
    String requestApi(int action, String url, Map<String, String> parameters, Map<String, String> cookies) throws ApiException;
    boolean isPushAllowed(Context context);

    String getApiUrl(int action, String url) throws ApiException;

    void saveSettings(Context context, Map<String, String> settings);

    String getProcessName(Context context);
}
