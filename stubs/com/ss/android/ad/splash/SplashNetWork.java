/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the app side that does the network work */
package com.ss.android.ad.splash;

import org.json.JSONObject;

import java.util.HashMap;

public interface SplashNetWork {
    SplashAdResponse loadAdMessage(String url);

    boolean downloadFile(String url, String savePath, DownloadExtras extras);

    boolean sendTrackUrl(String trackUrl);

    boolean downloadAdExtra(DownloadExtras extras);

    SplashAdResponse sendSplashAckUrl(String sendUrl, int requestMethod, HashMap<String, String> params, JSONObject postBody);
}
