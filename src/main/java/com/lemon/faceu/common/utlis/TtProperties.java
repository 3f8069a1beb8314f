/*
 * Lazily builds one shared store of channel settings. It first reads a JSON string from the
 * installed APK file under a numeric id, then loads the bundled ss.properties asset. Lookups use
 * the JSON whenever it was found and valid, and fall back to the properties file only when no JSON
 * was loaded. Every failure is caught, so the store may end up empty but is still created.
 */
package com.lemon.faceu.common.utlis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.lm.components.utils.ApkUtils;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

public class TtProperties {
    private static final String TAG = "TtProperties";
    private volatile static TtProperties instance;
    private Properties properties = new Properties();
    private JSONObject channelInfo;

    /**
     * Each step's exception is swallowed. If the JSON read fails, channelInfo stays null, and if
     * the asset is absent, properties stays empty.
     */
    private TtProperties(Context c) {
        InputStream in = null;
        try {
            channelInfo = loadApkChannelInfo(c);
            in = c.getApplicationContext().getAssets().open("ss.properties");
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取应用包中存储的渠道信息。其中包括了渠道号以及其他一些信息
     */
    private JSONObject loadApkChannelInfo(Context context) {
        // Returns null for an empty value, for text that does not parse as JSON, or for JSON
        // without a non-empty "channel" field. In those cases lookups fall back to the properties
        // file.
        try {
            String channelInfo = ApkUtils.findIdStringValue(getApkPath(context), 1903654775);
            if (TextUtils.isEmpty(channelInfo)) {
                Logger2.d(TAG, "apk channel info is null");
                return null;
            }

            JSONObject jsonObject = new JSONObject(channelInfo);
            if (!isChannelValid(jsonObject)) {
                return null;
            }

            Logger2.d(TAG, jsonObject.toString());
            return jsonObject;
        } catch (Throwable e) {
            Logger2.d(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns the path of the installed APK from ApplicationInfo.sourceDir, or null if it can't be
     * read.
     */
    private String getApkPath(Context context) {
        String apkPath = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }

            apkPath = applicationInfo.sourceDir;
        } catch (Throwable e) {
            //ignore
        }
        return apkPath;
    }

    /**
     * getString throws when "channel" is missing or not convertible to a string. That case is
     * caught, logged and treated as invalid.
     */
    private boolean isChannelValid(JSONObject jsonObject) {
        try {
            String channel = jsonObject.getString("channel");
            return !TextUtils.isEmpty(channel);
        } catch (Throwable e) {
            Logger2.d(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Double-checked locking on a volatile field builds the instance once. Only the Context from
     * the first call is used.
     */
    public static TtProperties getInstance(Context c) {
        if (instance == null) {
            synchronized (TtProperties.class) {
                if (instance == null) {
                    instance = new TtProperties(c);
                }
            }
        }
        return instance;
    }

    /**
     * If the JSON is present, a missing key makes JSONObject.get throw, which yields null; the
     * properties are not consulted. Example: JSON loaded without "x" gives null even if
     * ss.properties defines x.
     */
    private Object getValue(String key) {
        Object value = null;
        try {
            value = channelInfo != null ?
                    channelInfo.get(key) : properties.containsKey(key)
                    ? properties.get(key) : null;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Non-string values fall back to def, as do missing ones, so a JSON number for the key returns
     * def.
     */
    public String getString(String key, String def) {
        Object value = getValue(key);
        if (!(value instanceof String)) {
            return def;
        }
        return (String) value;
    }
}
