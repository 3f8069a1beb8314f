/* Stand-in for the maya splash-ad service SDK (com.bytedance.maya.splash.ad, not served): the service, found through ServiceLocator, that makes a splash-ad holder for a host activity. */
package com.bytedance.maya.splash.ad;

import android.app.Activity;

public interface ISplashAdService {
    ISplashAdHolder createSplashAdHolder(Activity activity, ISplashAdHolder.Callback callback);
}
