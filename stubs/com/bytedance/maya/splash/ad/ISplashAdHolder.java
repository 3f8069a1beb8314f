/* Stand-in for the maya splash-ad service SDK (com.bytedance.maya.splash.ad, not served): the holder that shows the splash ad into a view and tells its host when the ad ends or a click was handled. */
package com.bytedance.maya.splash.ad;

import android.view.ViewGroup;

public interface ISplashAdHolder {
    boolean showAd(ViewGroup rootView);

    void onResume();

    interface Callback {
        void onAdFinish();

        void onAdClickHandled();
    }
}
