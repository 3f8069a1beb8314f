/*
 * A singleton that supplies app-log identifiers (server device id, client id, client UDID and
 * install id). For each one it prefers the in-memory value, then the AppLogCache copy, then a
 * delegate provider. The delegate is the AppLogInfoProvider found by ServiceSeeker, or
 * DefaultAppLogProvider when none is found. cacheAppLogInfo copies the delegate's current values
 * into AppLogCache so later reads can be answered from there. When a delegate is found, a session
 * hook records the last session batch string.
 */
package com.lm.components.report.applog;

import android.text.TextUtils;
import android.util.Log;

import com.android.maya_faceu_android.applog.AppLogInfoProvider;
import com.android.maya_faceu_android.applog.LogSessionListener;

import java.util.Map;

import my.maya.android.sdk.service_seek.ServiceSeeker;

import org.json.JSONObject;

public class AppLogInfoService implements AppLogInfoProvider {

    /**
     * Built eagerly when the class loads, so the ServiceSeeker lookup in the constructor runs at
     * that moment.
     */
    private static final AppLogInfoService INSTANCE = new AppLogInfoService();

    /**
     * The constructor overwrites this initial value in both of its branches.
     */
    private AppLogInfoProvider delegate = new DefaultAppLogProvider();

    private String serverDeviceId = "";

    private String clientId = "";

    private String clientUdid = "";

    private String installId = "";

    private String lastSessionBatch = "";

    private AppLogInfoService() {
        // When a service is found, it gets a session hook through this class's setSessionHook;
        // DefaultAppLogProvider gets no hook here.
        delegate = ServiceSeeker.getService(AppLogInfoProvider.class);

        if (delegate == null) {
            delegate = new DefaultAppLogProvider();
        } else {
            setSessionHook(new LogSessionListener() {
                @Override
                public void onLogSessionStart(long session) {

                }

                @Override
                public void onLogSessionTerminate(long l, String s, JSONObject jsonObject) {

                }

                @Override
                public void onLogSessionBatchEvent(long l, String s, JSONObject jsonObject) {
                    // Only batch events store anything; session start and terminate are ignored.
                    lastSessionBatch = s;
                }
            });
        }
    }

    public static AppLogInfoService getInstance() {
        return INSTANCE;
    }

    @Override
    public String getServerDeviceId() {
        // Each id resolves to the first non-empty value among the field, the cache and the
        // delegate, and that value stays in the field. Later changes to the cache or the delegate
        // are therefore not seen. An empty result is retried on the next call. For example, with
        // the field and cache empty and the delegate returning "abc", this returns and keeps
        // "abc", and later calls skip both lookups.
        if (TextUtils.isEmpty(serverDeviceId)) {
            serverDeviceId = AppLogCache.get("applog_info_cache_device_id", "");
            if (TextUtils.isEmpty(serverDeviceId)) {
                // The delegate is called twice here, once for the null check and once for the
                // value; a null becomes "".
                serverDeviceId = delegate.getServerDeviceId() == null ? "" : delegate.getServerDeviceId();
            }

        }
        return serverDeviceId;
    }

    @Override
    public String getClientId() {
        if (TextUtils.isEmpty(clientId)) {
            clientId = AppLogCache.get("applog_info_cache_client_id", "");
            if (TextUtils.isEmpty(clientId)) {
                clientId = delegate.getClientId() == null ? "" : delegate.getClientId();
            }
        }

        return clientId;
    }

    /**
     * Not cached: every call asks the delegate.
     */
    @Override
    public Map<String, String> getSSIDs() {
        return delegate.getSSIDs();
    }

    @Override
    public String getClientUDID() {
        if (TextUtils.isEmpty(clientUdid)) {
            clientUdid = AppLogCache.get("applog_info_cache_client_udid", "");
            if (TextUtils.isEmpty(clientUdid)) {
                clientUdid = delegate.getClientUDID() == null ? "" : delegate.getClientUDID();
            }
        }

        return clientUdid;
    }

    @Override
    public String getInstallId() {
        if (TextUtils.isEmpty(installId)) {
            installId = AppLogCache.get("applog_info_cache_client_installId", "");
            if (TextUtils.isEmpty(installId)) {
                installId = delegate.getInstallId() == null ? "" : delegate.getInstallId();
            }
        }

        return installId;
    }

    private String absSdkVersion = "";

    @Override
    public String getAbSDKVersion() {
        // Unlike the other ids, this reads the cache on every call and never keeps the delegate's
        // value. When the cache is empty, the delegate's result is returned as is, which may be
        // null.
        absSdkVersion = AppLogCache.get("applog_info_cache_client_absdkversion", "");
        if (TextUtils.isEmpty(absSdkVersion)) {
            return delegate.getAbSDKVersion();
        }
        return absSdkVersion;
    }

    private String pendingSession = "";

    @Override
    public String setSessionHook(LogSessionListener callback) {
        delegate.setSessionHook(callback);
        return pendingSession;
    }

    /**
     * The last batch string received, or "" if none has arrived or no ServiceSeeker delegate was
     * found.
     */
    public String getLastSessionBatch() {
        return lastSessionBatch;
    }

    /**
     * Writes each delegate value, with null turned into "", over the older cache entries. Ids
     * already held in memory keep their old values. The log line reads through the getters, so it
     * may show those memory values rather than what was just written.
     */
    public void cacheAppLogInfo() {
        AppLogCache.putValue("applog_info_cache_client_udid", delegate.getClientUDID() == null ? "" : delegate.getClientUDID());
        AppLogCache.putValue("applog_info_cache_client_absdkversion", delegate.getAbSDKVersion() == null ? "" : delegate.getAbSDKVersion());
        AppLogCache.putValue("applog_info_cache_client_installId", delegate.getInstallId() == null ? "" : delegate.getInstallId());
        AppLogCache.putValue("applog_info_cache_client_id", delegate.getClientId() == null ? "" : delegate.getClientId());
        AppLogCache.putValue("applog_info_cache_device_id", delegate.getServerDeviceId() == null ? "" : delegate.getServerDeviceId());

        Log.d("AppLogInfoService", "cacheAppLogInfo = " + AppLogInfoService.getInstance().getInstallId() + "," + AppLogInfoService.getInstance().getClientUDID());
    }
}
