/* Stand-in for the maker's utility SDK NetworkUtils: network state from ConnectivityManager. */
package com.bytedance.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public enum NetworkType {
        NONE(0), MOBILE(1), WIFI(4);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private NetworkUtils() {
    }

    private static NetworkInfo info(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo i = info(context);
        return i != null && i.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo i = info(context);
        return i != null && i.isConnected() && i.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo i = info(context);
        if (i == null || !i.isConnected()) {
            return NetworkType.NONE;
        }
        return i.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }
}
