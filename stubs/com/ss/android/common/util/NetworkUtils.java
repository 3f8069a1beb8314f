/* Stand-in for the maker's common SDK NetworkUtils (com.ss.android.common.util): network state,
 * handed on to the utility SDK stand-in that reads ConnectivityManager. */
package com.ss.android.common.util;

import android.content.Context;

public final class NetworkUtils {

    /** How AppLog adds its common params to an API url. */
    public interface ApiProcessHook {
        String addCommonParams(String url, boolean isApi);
    }

    /** Takes the commands that the server sends in a response header. */
    public interface CommandListener {
        String getHeaderKey();

        void onCommandReceived(java.util.List<String> commands);
    }

    private static volatile CommandListener commandListener;

    public static void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public static CommandListener getCommandListener() {
        return commandListener;
    }

    private static volatile Context appContext;
    private static volatile ApiProcessHook apiProcessHook;

    private NetworkUtils() {
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setApiProcessHook(ApiProcessHook hook) {
        apiProcessHook = hook;
    }

    public static boolean isWifi(Context context) {
        return com.bytedance.common.utility.NetworkUtils.isWifi(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.bytedance.common.utility.NetworkUtils.isNetworkAvailable(context);
    }

    public static com.bytedance.common.utility.NetworkUtils.NetworkType getNetworkType(Context context) {
        return com.bytedance.common.utility.NetworkUtils.getNetworkType(context);
    }
}
