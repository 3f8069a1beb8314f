/*
 * Supplies the network library's dependency interface from app components: event and config
 * callbacks go to ServiceLocator.appLogDepend, monitor JSON goes to ServiceLocator.monitorService,
 * HTTP helpers go to NetworkRequestUtils, and key–value reads and writes go to the
 * PreferenceHelper given at construction. The remaining overrides return fixed values. getContext
 * returns the Context passed to the constructor, while the Context arguments of the preference
 * methods are ignored.
 */
package com.lm.components.network.ttnet.hook;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import com.bytedance.ttnet.c_2;
import com.lm.components.network.ttnet.NetworkRequestUtils;
import com.lm.components.network.ttnet.depend.ServiceLocator;
import com.lm.components.network.ttnet.depend.applog.UmengReporter;
import com.lm.components.network.ttnet.depend.prefs.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkDependImpl implements c_2 {
    private String TAG = "TTNET";
    private PreferenceHelper preferenceStore;
    private Context mContext;

    NetworkDependImpl(Context context, PreferenceHelper preferenceHelper) {
        preferenceStore = preferenceHelper;
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void a(Context context, String eventName, String labelName, JSONObject extraJson) {
        Log.i(TAG, "mobOnEvent:eventName = " + eventName + ", labelName = " + labelName + ", extraJson=" + extraJson);
        UmengReporter umengReporter = ServiceLocator.appLogDepend;
        // A null extraJson picks the three-argument onEvent; otherwise the event goes through the
        // seven-argument form with a fixed category string, the event and label, and two zero
        // values ahead of the JSON.
        if (extraJson == null) {
            umengReporter.onEvent(context, eventName, labelName);
        } else {
            umengReporter.onEvent(context, "umeng", eventName, labelName, 0, 0, extraJson);
        }
    }

    @Override
    public void b(Context context, JSONObject data) {
        Log.i(TAG, "onAppConfigUpdated:data = " + data);
        ServiceLocator.appLogDepend.onAppConfigUpdated(context, data);
    }

    @Override
    public String executeGet(int maxLength, String url) throws Exception {
        return NetworkRequestUtils.executeGet(maxLength, url);
    }

    @Override
    public int checkHttpRequestException(Throwable th, String[] remoteIp) {
        return NetworkRequestUtils.checkHttpRequestException(th, remoteIp);
    }

    @Override
    public void d(String type, JSONObject data) {
        Log.i(TAG, "monitorLogSend:type = " + type + ", data:" + data);
        // Reads the monitorService field directly rather than through getMonitorService as
        // LogReporter does.
        ServiceLocator.monitorService.reportJson(type, data);
    }

    /**
     * Both getters read the store given to the constructor, so the Context argument has no effect
     * on the result.
     */
    @Override
    public String getProviderString(Context context, String key, String defaultValue) {
        return preferenceStore.getString(key, defaultValue);
    }

    @Override
    public int getProviderInt(Context context, String key, int defaultValue) {
        return preferenceStore.getInt(key, defaultValue);
    }

    @Override
    public void saveMapToProvider(Context context, Map<String, ?> map) {
        // Only Integer, Long, Float, Boolean and String values are written, each with its matching
        // put method; other types, including null values and Double, are skipped. A null map does
        // nothing, and a throw from the store ends the loop with the remaining entries unwritten
        // and no error surfaced.
        if (map != null) {
            try {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    Object entryValue = entry.getValue();
                    if (entryValue instanceof Integer) {
                        preferenceStore.putInt(entry.getKey(), (Integer) entryValue);
                    } else if (entryValue instanceof Long) {
                        preferenceStore.putLong(entry.getKey(), (Long) entryValue);
                    } else if (entryValue instanceof Float) {
                        preferenceStore.putFloat(entry.getKey(), (Float) entryValue);
                    } else if (entryValue instanceof Boolean) {
                        preferenceStore.putBoolean(entry.getKey(), (Boolean) entryValue);
                    } else if (entryValue instanceof String) {
                        preferenceStore.putString(entry.getKey(), (String) entryValue);
                    }
                }
            } catch (Throwable th) {

            }
        }
    }

    /**
     * From here to the end each override returns a constant, a new empty map or null and reads no
     * state; Ay builds a new array on every call.
     */
    @Override
    public String[] Ay() {
        return new String[]{"cfg-a.example", "cfg-b.example", "cfg-c.example"};
    }

    @Override
    public Map<String, String> Az() {
        return new HashMap<>();
    }

    @Override
    public String AA() {
        return "";
    }

    @Override
    public String Aq() {
        return "ib";
    }

    @Override
    public String Ar() {
        return ".sdk-host.example";
    }

    @Override
    public String As() {
        return "";
    }

    @Override
    public boolean Ax() {
        return false;
    }

    @Override
    public Address bK(Context context) {
        return null;
    }
}
