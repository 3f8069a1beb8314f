// Stand-in for the Toutiao share SDK parts that are not served: a helper that shares through
// ShareLauncher with the app's id and key.
package com.bytedance.wttsharesdk.factory;

import android.app.Activity;

import com.bytedance.wttsharesdk.ShareLauncher;
import com.bytedance.wttsharesdk.ToutiaoShareObject;
import com.bytedance.wttsharesdk.entity.SdkParams;

public class ToutiaoShareHelperFactory {

    public static ToutiaoShareHelper newToutiaoShareHelper(Activity activity, String appId, String appKey) {
        return new ToutiaoShareHelper(activity, appId, appKey);
    }

    public static class ToutiaoShareHelper {
        private final Activity activity;
        private final String appId;
        private final String appKey;

        ToutiaoShareHelper(Activity activity, String appId, String appKey) {
            this.activity = activity;
            this.appId = appId;
            this.appKey = appKey;
        }

        /** 0 started; see ShareLauncher.share for the other codes. */
        public int share(ToutiaoShareObject object) {
            return new ShareLauncher(activity, new SdkParams(appId, appKey, null)).share(object);
        }
    }
}
