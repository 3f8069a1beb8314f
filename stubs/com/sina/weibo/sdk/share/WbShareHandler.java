// Stand-in for the Weibo SDK (not served). Takes a post the way the SDK does: needs Weibo
// installed, sends the message to it with startActivityForResult (request code 765) and records
// what was sent; Weibo's answer comes back as a new intent to doResultIntent (extra
// "_weibo_resp_errcode": 0 success, 1 cancel, other fail).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE = 765;

    /** The message last sent. */
    public static WeiboMultiMessage lastMessage;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || !isWeiboInstalled()) {
            if (activity instanceof WbShareCallback) {
                ((WbShareCallback) activity).onWbShareFail();
            }
            return;
        }
        lastMessage = message;
        Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("_weibo_appKey", WbSdk.getAuthInfo().getAppKey());
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image", message.imageObject.imagePath);
        }
        if (message.videoSourceObject != null) {
            intent.putExtra("_weibo_message_video", message.videoSourceObject.videoPath);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        int code = intent.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }

    private boolean isWeiboInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
