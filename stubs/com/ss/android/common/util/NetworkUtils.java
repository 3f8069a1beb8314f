/* Stand-in for the maker's common SDK NetworkUtils (com.ss.android.common.util): network state,
 * handed on to the utility SDK stand-in that reads ConnectivityManager. */
package com.ss.android.common.util;

import android.content.Context;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.bytedance.common.utility.NetworkUtils.isNetworkAvailable(context);
    }
}
