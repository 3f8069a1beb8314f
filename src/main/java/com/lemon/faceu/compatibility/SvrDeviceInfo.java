/*
 * Holds the app-wide compatibility settings as static config objects and fills them from a
 * key/value device-info string. loadDeviceInfo resets every section to its defaults and takes the
 * string from the provider, or else from the preferences cache that CompatibilityManager writes.
 * It injects the values through the annotated fields and then lets the provider apply the record
 * and camera sections.
 */
package com.lemon.faceu.compatibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.compatibility.util.ConfigParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

public class SvrDeviceInfo extends ConfigInjector {
    private static boolean mInited;

    @ConfigHandler(key = "camera")
    public static CameraConfig2 cameraConfig = new CameraConfig2();

    @ConfigHandler(key = "filter")
    public static FilterConfig filterConfig = new FilterConfig();

    @ConfigHandler(key = "record")
    public static RecordConfig recordConfig = new RecordConfig();

    @ConfigHandler(key = "voip")
    public static VoipConfig voipConfig = new VoipConfig();

    @ConfigHandler(key = "feature")
    public static ConcaveConfig featureConfig = new ConcaveConfig();

    /**
     * Synchronized so that loads don't interleave; after the first load, only a forced call, such
     * as the one after a successful server update, runs again.
     */
    static synchronized void loadDeviceInfo(boolean bForceUpdate) {
        if (mInited && !bForceUpdate) {
            return;
        }

        // Resetting first means keys missing from the new string fall back to their defaults
        // instead of keeping old values.
        resetConfigs();
        String serverDeviceInfo = CompatibilityRegistry.getServerDeviceInfo();
        if (TextUtils.isEmpty(serverDeviceInfo)) {
            SharedPreferences sharedPreferences = CompatibilityRegistry.getContext()
                    .getSharedPreferences("sys_device_info_sp", Context.MODE_PRIVATE);
            // Get from local cache if server info is empty
            serverDeviceInfo = sharedPreferences.getString("sys_info_server_device_info", "");
        }

        if (!TextUtils.isEmpty(serverDeviceInfo)) {
            applyDeviceInfo(serverDeviceInfo);
            DeviceInfoStatus.setServerInfoApplied(true);

            CompatibilityRegistry.applyConfig(recordConfig, cameraConfig);

            onLoaded();
        }
        // Set even when no string was found, so an unforced call won't try again afterwards.
        mInited = true;
    }

    static void applyDeviceInfo(String deviceInfo) {
        List<Pair<String, String>> configList = ConfigParser.parseKvList(deviceInfo);
        for (Pair<String, String> pair : configList) {
            injectValue(pair.first, pair.second, SvrDeviceInfo.class, null,
                    pair.first);
        }
        ConfigInjector.clear();
    }

    private static void resetConfigs() {
        cameraConfig.reset();
        filterConfig.reset();
        recordConfig.reset();
        voipConfig.reset();
        featureConfig.reset();
    }

    private static void onLoaded() {
    }

    /**
     * RUNTIME retention lets reflection read the key and alias while the app runs; the annotation
     * may only be placed on fields.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface ConfigHandler {
        String key() default "";

        String alias() default "";
    }
}
