/*
 * Gives the plugin framework the host services it asks for through an interface. These are the
 * current process name, network and Wi-Fi checks, file download, reading a file to a string, URL
 * building, the app channel and the plugin config location. Each method passes the work to an app
 * utility class. It is a lazily created singleton that holds the AppContext it was first built
 * with.
 */
package com.ss.android.eyeu.plugin;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.i;
import com.ss.android.common.AppContext;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.eyeu.im.FileUtils;
import com.ss.android.eyeu.common.utils.RetrofitUtils;

import java.io.File;
import java.util.Map;

public class PluginHost implements com.bytedance.common.plugin.b {
    //AppContext实例
    private AppContext appContext;

    private static volatile PluginHost sInstance;

    /**
     * Double-checked locking on a volatile field. Only the AppContext from the first call is kept,
     * and later arguments are ignored.
     */
    public static PluginHost getInstance(AppContext appContext) {
        if (sInstance == null) {
            synchronized (PluginHost.class) {
                if (sInstance == null) {
                    sInstance = new PluginHost(appContext);
                }
            }
        }
        return sInstance;
    }

    private PluginHost(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public String a(Context context) {
        return ToolUtils.getCurProcessName(context);
    }

    @Override
    public boolean b(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public boolean c(Context context) {
        return NetworkUtils.isWifi(context);
    }

    /**
     * Forwards to the app's Retrofit download helper with only the type, URL, content type and
     * temp path set. An exception is printed and reported as false.
     */
    @Override
    public boolean a(int type, String urlStr, String contentType, String tempFilePath) {
        try {
            return RetrofitUtils.downloadFile(type, urlStr, contentType, null, tempFilePath, null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the whole file decoded with the default charset, or null if it cannot be opened or
     * read.
     */
    @Override
    public String a(File file) {
        return FileUtils.readString(file);
    }

    @Override
    public String a(String urlStr, Map<String, String> headParams) {
        // Copies all headParams, with putAll, into what url.a() returns, then returns url.b().
        i url = new i(urlStr);
        url.a().putAll(headParams);
        return url.b();
    }

    @Override
    public String d(Context context) {
        // Returns null when the singleton was built without an AppContext.
        return appContext != null ? appContext.getChannel() : null;
    }

    @Override
    public String a() {
        if (appContext != null) {

        }
        // The same fixed config location is returned whether or not appContext is set.
        return "https://static.example/site/download/app/pl/eyeu/100/ss_plugin_config.json";
    }
}
