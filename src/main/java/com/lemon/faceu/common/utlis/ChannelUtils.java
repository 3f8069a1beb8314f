/*
 * Resolves the distribution channel string once and caches it statically, reading it through
 * TtProperties and falling back to "DEBUG".
 */
package com.lemon.faceu.common.utlis;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.faceu.version.VersionConfig;

public class ChannelUtils {

    private static boolean mInited;
    private static String CHANNEL = "DEBUG";

    /**
     * An empty value keeps the previous channel. A "debug" value, in any case, is swapped for a
     * fixed string when the VersionConfig flag is set. The read happens only on the first call,
     * and mInited is set even if reading fails.
     */
    public static void initChannel(Context context) {
        if(!mInited){
            String channel = TtProperties.getInstance(context).getString("channel", "DEBUG");
            if(!TextUtils.isEmpty(channel)) {
                CHANNEL = channel;
            }

            if ("debug".equalsIgnoreCase(channel)) {
                if(VersionConfig.HUAWEI_DEBUG) {
                    CHANNEL = "googleplay";
                }
            }
        }
        mInited = true;
    }

    public static String getChannel(Context context) {
        initChannel(context);
        return CHANNEL;
    }
}
