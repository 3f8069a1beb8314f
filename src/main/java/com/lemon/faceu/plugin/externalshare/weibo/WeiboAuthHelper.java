package com.lemon.faceu.plugin.externalshare.weibo;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the Weibo SSO screen for an auth request; its code comes back on the event bus.
 */
public class WeiboAuthHelper {
    public static void startAuth(Activity activity, int authType) {
        activity.startActivity(new Intent(activity, WeiboAuthActivity.class));
    }
}
