/* Stand-in for the app-log (Tea) SDK's AppLog. Keeps every reported event in memory (getEvents)
 * instead of sending it, and registers the device locally: on TeaAgent.init (or when an app that
 * has no TeaAgent hands it its context, as the older app's start does) it makes (once, kept
 * in preferences) a device id, install id and client UDID and tells the config listener and the
 * DeviceRegisterManager listeners, as a server registration would. No server, no push config
 * (getAllowPushService answers 0). */
package com.ss.android.common.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.AppContext;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class AppLog {

    public interface ILogSessionHook {
        void onLogSessionStart(long sessionId);

        void onLogSessionTerminate(long sessionId, String session, JSONObject json);

        void onLogSessionBatchEvent(long sessionId, String session, JSONObject json);
    }

    public interface ConfigUpdateListener {
        void onConfigUpdate();

        void onRemoteConfigUpdate(boolean success);
    }

    public interface ConfigUpdateListenerEnhanced extends ConfigUpdateListener {
        void handleConfigUpdate(JSONObject config);
    }

    public interface ILogEncryptConfig {
        boolean getEncryptSwitch();

        default boolean getEventV3Switch() {
            return false;
        }

        default boolean getRecoverySwitch() {
            return false;
        }
    }

    private static final String PREFS = "components_applog";
    private static final List<JSONObject> EVENTS = new ArrayList<>();

    private static volatile Context sContext;
    private static volatile AppContext sAppContext;
    private static volatile int sAppId;
    private static volatile String sChannel = "";
    private static volatile long sUserId;
    private static volatile String sServerDeviceId = "";
    private static volatile String sInstallId = "";
    private static volatile String sClientUdid = "";
    private static volatile String sClientId = "";
    private static volatile String sAbSdkVersion = "";
    private static volatile String sReleaseBuild = "";
    private static volatile ILogSessionHook sSessionHook;
    private static volatile ConfigUpdateListener sConfigUpdateListener;
    private static volatile ILogEncryptConfig sEncryptConfig;
    private static volatile boolean sUseGoogleAdId;
    private static volatile long sSession;

    private static volatile AliYunUUIDHandler sAliYunHandler;
    private static volatile Context sCrashContext;

    private AppLog() {
    }

    /** Where the host keeps the AliYun UUID handler it hands in (no AliYun SDK here). */
    public static void setAliYunHanlder(AliYunUUIDHandler handler) {
        sAliYunHandler = handler;
    }

    /** The crash report path of a non-main process: the stand-in keeps its context; no crash is sent. */
    public static void registerCrashHandler(Context context) {
        sCrashContext = context.getApplicationContext();
    }

    /** The hook through which NetworkUtils adds the common params to API urls. */
    public static com.ss.android.common.util.NetworkUtils.ApiProcessHook getApiProcessHook() {
        return new com.ss.android.common.util.NetworkUtils.ApiProcessHook() {
            @Override
            public String addCommonParams(String url, boolean isApi) {
                return AppLog.addCommonParams(url, isApi);
            }
        };
    }

    // ---- start and registration

    static synchronized void init(TeaConfig config) {
        sContext = config.context.getApplicationContext();
        useAppContext(config.appContext);
        if (config.encryptConfig != null) {
            sEncryptConfig = config.encryptConfig;
        }
        register();
    }

    /** An app without TeaAgent (the older app's start) registers here. */
    public static void setAppContext(AppContext appContext) {
        useAppContext(appContext);
        if (appContext != null && TextUtils.isEmpty(sServerDeviceId)) {
            register();
        }
    }

    private static void useAppContext(AppContext appContext) {
        sAppContext = appContext;
        if (appContext != null) {
            if (sContext == null && appContext.getContext() != null) {
                sContext = appContext.getContext().getApplicationContext();
            }
            sAppId = appContext.getAid();
            if (!TextUtils.isEmpty(appContext.getChannel())) {
                sChannel = appContext.getChannel();
            }
        }
    }

    /** Local registration: ids made once and kept; listeners are told as after a server answer. */
    private static void register() {
        Context context = sContext;
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String did = sp.getString("device_id", null);
        if (did == null) {
            Random r = new Random();
            did = String.valueOf(1000000000L + (r.nextLong() & Long.MAX_VALUE) % 9000000000L);
            sp.edit().putString("device_id", did)
                    .putString("install_id", String.valueOf(1000000000L + (r.nextLong() & Long.MAX_VALUE) % 9000000000L))
                    .putString("client_udid", UUID.randomUUID().toString())
                    .putString("openudid", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                    .apply();
        }
        sServerDeviceId = did;
        sInstallId = sp.getString("install_id", "");
        sClientUdid = sp.getString("client_udid", "");
        sClientId = sp.getString("openudid", "");
        sSession = System.currentTimeMillis();
        ILogSessionHook hook = sSessionHook;
        if (hook != null) {
            hook.onLogSessionStart(sSession);
        }
        ConfigUpdateListener l = sConfigUpdateListener;
        if (l != null) {
            l.onConfigUpdate();
            l.onRemoteConfigUpdate(true);
        }
        DeviceRegisterManager.notifyRegistered(sServerDeviceId, sInstallId);
    }

    public static void tryWaitDeviceInit() {
        // ids are made synchronously in init
    }

    public static boolean isBadDeviceId(String deviceId) {
        return TextUtils.isEmpty(deviceId) || "0".equals(deviceId);
    }

    // ---- ids and settings

    public static String getServerDeviceId() {
        return sServerDeviceId;
    }

    public static String getInstallId() {
        return sInstallId;
    }

    public static String getClientId() {
        return sClientId;
    }

    static String getClientUDID() {
        return sClientUdid;
    }

    static String getAbSDKVersion() {
        return sAbSdkVersion;
    }

    public static int getAppId() {
        return sAppId;
    }

    public static void setAppId(int appId) {
        sAppId = appId;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setUserId(long userId) {
        sUserId = userId;
    }

    public static long getUserId() {
        return sUserId;
    }

    public static void setReleaseBuild(String releaseBuild) {
        sReleaseBuild = releaseBuild;
    }

    public static void setUseGoogleAdId(boolean use) {
        sUseGoogleAdId = use;
    }

    public static void setSessionHook(ILogSessionHook hook) {
        sSessionHook = hook;
    }

    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        sConfigUpdateListener = listener;
    }

    public static void setLogEncryptConfig(ILogEncryptConfig config) {
        sEncryptConfig = config;
    }

    public static void setHostLog(String host) {
    }

    public static void setHostMon(String host) {
    }

    public static void setHostI(String host) {
    }

    private static boolean sMyPushIncluded;
    private static final boolean[] sPushCustomValues = new boolean[3];

    /** Whether the app's own push channel is part of the registration. */
    public static void setMyPushIncludeValues(boolean include) {
        sMyPushIncluded = include;
    }

    /** The push switches (message, notify, job service) the registration carries. */
    public static void setPushCustomValues(boolean enableMessage, boolean enableNotify, boolean enableJobService) {
        sPushCustomValues[0] = enableMessage;
        sPushCustomValues[1] = enableNotify;
        sPushCustomValues[2] = enableJobService;
    }

    /** Push settings come from the server config, which this stand-in has none of: not allowed. */
    public static int getAllowPushService(int type) {
        return 0;
    }

    public static int getHttpMonitorPort() {
        return 0;
    }

    public static void onNetConfigUpdate(JSONObject config, boolean isApp) {
        ConfigUpdateListener l = sConfigUpdateListener;
        if (l instanceof ConfigUpdateListenerEnhanced && config != null) {
            ((ConfigUpdateListenerEnhanced) l).handleConfigUpdate(config);
        }
    }

    // ---- common params

    static Map<String, String> commonParams() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("device_id", sServerDeviceId);
        m.put("iid", sInstallId);
        m.put("aid", String.valueOf(sAppId));
        m.put("channel", sChannel);
        AppContext ac = sAppContext;
        if (ac != null) {
            m.put("app_name", ac.getAppName());
            m.put("version_code", String.valueOf(ac.getVersionCode()));
            m.put("version_name", ac.getVersion());
            m.put("update_version_code", String.valueOf(ac.getUpdateVersionCode()));
        }
        m.put("device_platform", "android");
        m.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        m.put("device_type", Build.MODEL);
        return m;
    }

    /** The url with the common query params added (those it has already are kept). */
    public static String addCommonParams(String url, boolean isApi) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder b = uri.buildUpon();
        for (Map.Entry<String, String> e : commonParams().entrySet()) {
            if (uri.getQueryParameter(e.getKey()) == null && e.getValue() != null) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return b.build().toString();
    }

    // ---- events

    public static void onEvent(Context context, String category, String tag, String label,
                               long value, long extValue, JSONObject ext) {
        JSONObject e = new JSONObject();
        try {
            e.put("category", category);
            e.put("tag", tag);
            e.put("label", label);
            e.put("value", value);
            e.put("ext_value", extValue);
            e.put("params", ext);
        } catch (JSONException ignored) {
        }
        keep(e);
    }

    /** A v3 event: its name and params. */
    public static void onEventV3(String event, JSONObject params) {
        JSONObject e = new JSONObject();
        try {
            e.put("event", event);
            e.put("params", params == null ? new JSONObject() : new JSONObject(params.toString()));
        } catch (JSONException ignored) {
        }
        keep(e);
    }

    private static void keep(JSONObject e) {
        try {
            e.put("user_id", sUserId);
            e.put("device_id", sServerDeviceId);
            e.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        synchronized (EVENTS) {
            EVENTS.add(e);
        }
    }

    public static JSONObject packJsonObject(JSONObject payload) {
        JSONObject o = new JSONObject();
        try {
            o.put("header", new JSONObject(commonParams()));
            o.put("payload", payload);
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static void onResume(Context context) {
        onEventV3("app_resume", null);
    }

    public static void onPause(Context context) {
        onEventV3("app_pause", null);
    }

    public static void onActivityCreate(Activity activity) {
    }

    public static void addAppCount() {
    }

    /** What has been reported, oldest first. */
    public static List<JSONObject> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
