/* Stand-in for the plugin framework's host interface (com.bytedance.common.plugin.b, obfuscated name
 * kept as the app's PluginHost implements it): what the framework asks of the app. */
package com.bytedance.common.plugin;

import android.content.Context;

import java.io.File;
import java.util.Map;

public interface b {
    /** The current process name. */
    String a(Context context);

    /** Network available. */
    boolean b(Context context);

    /** On Wi-Fi. */
    boolean c(Context context);

    /** Downloads the url to the temp file. */
    boolean a(int type, String url, String contentType, String tempFilePath);

    /** The file's text. */
    String a(File file);

    /** The url with the params added. */
    String a(String url, Map<String, String> params);

    /** The app's channel. */
    String d(Context context);

    /** The url of the plugin config. */
    String a();
}
