/*
 * Fetches this device's compatibility settings from a server at most once an hour and passes them
 * to SvrDeviceInfo. setProvider must run first, because updateDeviceInfo reads the context through
 * CompatibilityRegistry and sends the build fields through the provider. On success the returned
 * values string and the time are stored in the "sys_device_info_sp" preferences and a forced
 * reload follows. On failure the stored time is moved back so that a retry becomes possible after
 * one minute.
 */
package com.lemon.faceu.compatibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.WorkerThread;

import com.lemon.faceu.compatibility.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CompatibilityManager {
    private CompatibilityProvider provider;
    /**
     * Set just before the request is sent and cleared at the start of either callback, so a call
     * made while a request is running returns at once.
     */
    private volatile boolean updating = false;

    public static CompatibilityManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * With no provider set, the two enabled checks below return false instead of throwing.
     */
    public void setProvider(CompatibilityProvider provider) {
        this.provider = provider;
        CompatibilityRegistry.setProvider(provider);
    }

    @WorkerThread
    public void updateDeviceInfo() {
        if (updating) {
            return;
        }

        SharedPreferences sharedPreferences = CompatibilityRegistry.getContext()
                .getSharedPreferences("sys_device_info_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Zero when nothing has been stored yet, so the first call always passes the one-hour
        // gate.
        long lastUpdateTimestamp = sharedPreferences.getLong("sys_device_info_last_update_ts", 0);
        Logger2.d("CompatibilityManager", "lastUpdate: " + formatTime(lastUpdateTimestamp / 1000));
        Logger2.d("CompatibilityManager", "current: " + formatTime(System.currentTimeMillis() / 1000));
        // For example, a stamp of 10:00:00 blocks every call until 11:00:00.
        if ((System.currentTimeMillis() - lastUpdateTimestamp) < 3600000L) {
            return;
        }

        updating = true;

        Map<String, Object> param = new HashMap<>();
        param.put("token", "");
        param.put("manufacture", Build.MANUFACTURER);
        param.put("model", Build.MODEL);
        param.put("version_release", Build.VERSION.RELEASE);
        param.put("version_incremental", Build.VERSION.INCREMENTAL);
        param.put("display", Build.DISPLAY);

        // Both callbacks share the editor created above, so their writes go to the same
        // preferences file.
        provider.requestServer(provider.getUpdatePath(), param,
                new CompatibilityProvider.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                updating = false;

                String deviceInfo;
                String path = "data";
                // The response must hold an object "data" with a string "values"; any exception
                // here, such as a missing key, is sent to onFailure so the flag is cleared and the
                // retry stamp is written.
                try {
                    deviceInfo = response.getJSONObject(path).getString("values");
                } catch (Exception e) {
                    Logger2.e("CompatibilityManager", "get data failed, " + e.getMessage());
                    onFailure(response);
                    return;
                }

                Logger2.i("CompatibilityManager", "update success, time: " + System.currentTimeMillis() +
                        " values: " + deviceInfo);

                // update local
                editor.putLong("sys_device_info_last_update_ts", System.currentTimeMillis());
                editor.putString("sys_info_server_device_info", deviceInfo);
                // apply updates the in-memory preferences at once, so the forced reload can
                // already fall back to this cached string when the provider returns none.
                editor.apply();
                // reload configs
                SvrDeviceInfo.loadDeviceInfo(true);
                // notify update result
                provider.onUpdateResult(true);
            }

            @Override
            public void onFailure(JSONObject response) {
                updating = false;
                // The stamp written next is an hour back plus one minute: a failure at 10:00:00
                // stores 09:01:00, so the gate reopens at 10:01:00.
                Logger2.i("CompatibilityManager", "update failed, time: " + System.currentTimeMillis());
                // set retry_interval
                editor.putLong("sys_device_info_last_update_ts",
                        System.currentTimeMillis() + 60000L - 3600000L);
                editor.apply();
                provider.onUpdateResult(false);
            }
        });

        Logger2.i("CompatibilityManager", "start update device info");
    }

    /**
     * Takes seconds rather than milliseconds; callers divide by 1000, so the logged time drops the
     * fraction of a second.
     */
    private static String formatTime(long seconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(new Date(seconds * 1000L));
    }

    /**
     * Not forced, so this does nothing once SvrDeviceInfo has loaded.
     */
    public void reloadDeviceInfo() {
        SvrDeviceInfo.loadDeviceInfo(false);
    }

    boolean isUpdateEnabled() {
        if (provider == null) {
            return false;
        }

        return provider.isUpdateEnabled();
    }

    public boolean isReportEnabled() {
        if (provider == null) {
            return false;
        }

        return provider.isReportEnabled();
    }

    private static class SingletonHolder {
        private static CompatibilityManager instance = new CompatibilityManager();
    }
}
