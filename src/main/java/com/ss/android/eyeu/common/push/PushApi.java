/*
 * Supplies the push library's PushConfig callbacks as a process-wide singleton. Most overrides
 * return fixed strings or numbers, or forward to AppLog, ToolUtils, NetworkUtils and the key-value
 * and multi-process preference stores. The two request methods split a URL into host and path,
 * build a Retrofit IMessageApi for that host and run the call synchronously. Typed preference
 * reads and saveAll both go through MultiProcessSharedProvider, and push enablement is taken from
 * the PushSettings singleton.
 */
package com.ss.android.eyeu.common.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.KitKatV19Compat;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.eyeu.common.multiProcess.MultiProcessSettings;
import com.ss.android.eyeu.common.multiProcess.MultiProcessSharedProvider;
import com.ss.android.eyeu.common.storage.KeyValueStore;
import com.ss.android.eyeu.common.utils.RetrofitUtils;
import com.ss.android.pushmanager.PushConfig;
import com.ss.android.pushmanager.app.ApiException;
import com.ss.baselibrary.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Push api module
 *
 */

public class PushApi implements PushConfig {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile PushApi instance = null;

    /**
     * These URLs are built once, when the class is initialized, and are later handed out unchanged
     * by getHost, getUrl, getRegion and getUserId.
     */
    public static final String APP_NOTIFY_URL = UrlBuilder.buildSecondaryUrl("/service/2/app_notify/");

    public static final String SERVICE_ADDRS_URL = UrlBuilder.buildApiUrl("/push/get_service_addrs/");

    public static final String PROMOTION_URL = UrlBuilder.buildApiUrl("/promotion/app/lt/");

    public static final String UPDATE_TOKEN_URL = UrlBuilder.buildApiUrl("/service/1/update_token/");

    /**
     * The unlocked null test avoids taking the class lock after the first call. The second test
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static PushApi getInstance() {
        if (instance == null) {
            synchronized (PushApi.class) {
                if (instance == null) {
                    instance = new PushApi();
                }
            }
        }
        return instance;
    }

    private PushApi() {

    }

    @Override
    public void init(Context context) {
    }

    /**
     * The fixed values returned by this and the following getters are passed to the push library
     * as they are and do not depend on any state.
     */
    @Override
    public String getRegId() {
        return "device_id";
    }

    @Override
    public String getToken() {
        return "install_id";
    }

    @Override
    public String getProcessType() {
        return "user_id";
    }

    @Override
    public String getAppKey() {
        return "openudid";
    }

    @Override
    public String getPackageName() {
        return "ssids";
    }

    /**
     * The payload is wrapped by AppLog.packJsonObject and returned as its JSON text.
     */
    @Override
    public String buildPayload(JSONObject payload) {
        return AppLog.packJsonObject(payload).toString();
    }

    @Override
    public boolean isValidUrl(String url) {
        return AppLog.isBadDeviceId(url);
    }

    @Override
    public int getSdkVersion() {
        return 1;
    }

    @Override
    public int getPushPort() {
        return 6;
    }

    @Override
    public int getLogLevel() {
        return 7;
    }

    /**
     * A channel counts as enabled only when AppLog reports exactly 1 for it; 0, a negative value
     * or any other number means disabled.
     */
    @Override
    public boolean isChannelEnabled(int channelType) {
        return AppLog.getAllowPushService(channelType) == 1;
    }

    @Override
    public void setPushEnabled(boolean allowPush) {
        AppLog.setMyPushIncludeValues(allowPush);
    }

    @Override
    public void setSwitches(boolean enableMessage, boolean enableNotify,
                            boolean enableJobService) {
        AppLog.setPushCustomValues(enableMessage, enableNotify, enableJobService);
    }

    @Override
    public String getHost() {
        return APP_NOTIFY_URL;
    }

    @Override
    public String getUrl() {
        return SERVICE_ADDRS_URL;
    }

    @Override
    public String getRegion() {
        return PROMOTION_URL;
    }

    @Override
    public String getUserId() {
        return UPDATE_TOKEN_URL;
    }

    @Override
    public void scheduleAlarm(AlarmManager manager, int type, long triggerAt, PendingIntent operation) {
        KitKatV19Compat.setAlarmTime(manager, type, triggerAt, operation);
    }

    @Override
    public boolean isPushAllowed(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Returns the int value of the network type enum reported by NetworkUtils.
     */
    @Override
    public int getStartCount(Context context) {
        return NetworkUtils.getNetworkType(context).getValue();
    }

    @Override
    public String getString(Context context, String key) {
        return KeyValueStore.getInstance(context).getString(key);
    }

    /**
     * Maps the requested value class to the type name MultiProcessSharedProvider puts in its
     * content URI. Primitive and boxed forms share a name, so int.class and Integer.class both
     * give "integer".
     */
    @Override
    public Uri getUri(Context context, String key, Class clz) {

        try {
            if (clz == int.class || clz == Integer.class) {
                return MultiProcessSharedProvider.getContentUri(context, key, "integer");
            } else if (clz == long.class || clz == Long.class) {
                return MultiProcessSharedProvider.getContentUri(context, key, "long");
            } else if (clz == float.class || clz == Float.class) {
                return MultiProcessSharedProvider.getContentUri(context, key, "float");
            } else if (clz == boolean.class || clz == Boolean.class) {
                return MultiProcessSharedProvider.getContentUri(context, key, "boolean");
            } else if (clz == String.class) {
                return MultiProcessSharedProvider.getContentUri(context, key, "string");
            } else {
                return null;
            }
        } catch (Throwable throwable) {
            // A failure while building the URI is printed and also ends in null, so a caller
            // cannot tell an unsupported type from an error.
            throwable.printStackTrace();
        }

        return null;
    }

    @Override
    public void saveSettings(Context context, Map<String, String> settings) {
        MultiProcessSettings.save(context, settings);
    }

    /**
     * These typed getters read through the same provider that saveAll writes to, and return
     * defValue when the key is absent.
     */
    @Override
    public int getInt(Context context, String key, int defValue) {
        return MultiProcessSharedProvider.getReader(context).getInt(key, defValue);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return MultiProcessSharedProvider.getReader(context).getLong(key, defValue);
    }

    @Override
    public String getStringWithDefault(Context context, String key, String defValue) {
        return MultiProcessSharedProvider.getReader(context).getString(key, defValue);
    }

    @Override
    public Boolean getBoolean(Context context, String key, Boolean defValue) {
        return MultiProcessSharedProvider.getReader(context).getBoolean(key, defValue);
    }

    /**
     * Copies a mixed-type map into the multi-process store using one editor and a single apply at
     * the end; any Throwable is swallowed.
     */
    @Override
    public void saveAll(Context context, Map<String, ?> settings) {

        try {
            MultiProcessSharedProvider.Editor editorWrapper =
                    MultiProcessSharedProvider.edit(context);

            Object value;
            if (settings != null) {
                for (Map.Entry<String, ?> item : settings.entrySet()) {
                    value = item.getValue();
                    // The type is tested per entry. A value of any other type, for example a
                    // Double, or a null value, matches no branch and is skipped without error.
                    if (value instanceof Integer) {
                        editorWrapper.putInt(item.getKey(), ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        editorWrapper.putLong(item.getKey(), ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        editorWrapper.putFloat(item.getKey(), ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        editorWrapper.putBoolean(item.getKey(), ((Boolean) value).booleanValue());
                    } else if (value instanceof String) {
                        editorWrapper.putString(item.getKey(), (String) value);
                    }
                }

                // apply runs only after every entry has been put, so all values are committed as
                // one batch. With a null map nothing is written.
                editorWrapper.apply();
            }


        } catch (Throwable throwable) {
        }
    }

    @Override
    public void reportEvent(Context context, String category, String tag, String label,
                            long value, long extValue, JSONObject jsonObj) {
        AppLog.onEvent(context, category, tag, label, value, extValue, jsonObj);
    }

    @Override
    public boolean isPushEnabled() {
        // Delegates to PushSettings, so the push library sees the server and user switches held
        // there.
        return PushSettings.getInstance().isPushAllowed();
    }

    @Override
    public Pair<String, String> getDeviceState() {
        return new Pair<String, String>("YOUR_APP_ID", "YOUR_APP_KEY");
    }

    @Override
    public boolean isInitialized(Context context) {
        // Answers with ToolUtils' check of whether the current process is the main process.
        return ToolUtils.isMainProcess(context);
    }

    @Override
    public String getProcessName(Context context) {
        return ToolUtils.getCurProcessName(context);
    }

    @Override
    public String getDeviceInfo(Context context) {
        return String.valueOf(ToolUtils.getUserSerial(context));
    }

    @Override
    public boolean hasSetting(Context context, String key) {
        return ToolUtils.isApplicationForeground(context, key);
    }

    @Override
    public String getAppVersionName(Context context) {
        return ToolUtils.getDefaultBrowserString(context);
    }

    @Override
    public boolean containsKey(Context context, String key) {
        return ToolUtils.isInstalledApp(context, key);
    }

    @Override
    public boolean saveString(Context context, String key, String value) {
        return ToolUtils.isServiceRunning(context, key, value);
    }

    /**
     * Performs a blocking GET. requestParams starts empty, is handed to UrlUtils.parseUrl together
     * with the URL, and is then sent as the query map. parseUrl's pair supplies the host for the
     * service and the path for the call.
     */
    @Override
    public String getApiUrl(int contentLengthLimit, String url) throws ApiException {

        String eventResult = null;
        try {
            Map<String, String> requestParams = new LinkedHashMap<String, String>();
            Pair<String, String> urlInfo = UrlUtils.parseUrl(url, requestParams);
            // A URL that parseUrl cannot split returns null without sending any request.
            if (urlInfo == null) {
                return null;
            }

            String host = urlInfo.first;
            String url2 = urlInfo.second;

            // A new service instance is created for the parsed host on every call.
            IMessageApi messageApi = RetrofitUtils.createService(host, IMessageApi.class);

            Call<String> call = messageApi.doGet(contentLengthLimit, url2, requestParams);

            // execute blocks the calling thread until the response arrives. body() is null when
            // the response is not successful.
            eventResult = call.execute().body();
        } catch (HttpResponseException responseException) {
            throw new ApiException(
                    responseException.getMessage(),
                    responseException.getStatusCode());
        } catch (Throwable throwable) {

        }

        return eventResult;
    }

    /**
     * Same flow as getApiUrl, but as a form-encoded POST with postParams sent as the body fields.
     */
    @Override
    public String requestApi(int contentLengthLimit, String url,
                             Map<String, String> requestParams,
                             Map<String, String> postParams) throws ApiException {
        String eventResult = null;
        try {
            // A null requestParams is replaced by an empty map, so parseUrl and doPost always
            // receive a non-null query map.
            if (requestParams == null) {
                requestParams = new LinkedHashMap<String, String>();
            }
            Pair<String, String> urlInfo = UrlUtils.parseUrl(url, requestParams);
            if (urlInfo == null) {
                return null;
            }

            String host = urlInfo.first;
            String url2 = urlInfo.second;

            IMessageApi messageApi = RetrofitUtils.createService(host, IMessageApi.class);

            Call<String> call = messageApi.doPost(contentLengthLimit,
                    url2,
                    requestParams,
                    postParams);

            eventResult = call.execute().body();
        } catch (HttpResponseException responseException) {
            // Uses the same error mapping as getApiUrl: ApiException for HTTP errors, null for
            // anything else.
            throw new ApiException(
                    responseException.getMessage(),
                    responseException.getStatusCode());
        } catch (Throwable throwable) {

        }

        return eventResult;
    }
}
