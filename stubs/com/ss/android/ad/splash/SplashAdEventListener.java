/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): receives the ad events */
package com.ss.android.ad.splash;

import com.ss.android.ad.splash.event.SplashAdV3EventModel;

import org.json.JSONObject;

public interface SplashAdEventListener {
    void onEvent(String tag, String label, long adId, long extValue, JSONObject extJson);

    void onV3Event(SplashAdV3EventModel v3EventModel);
}
