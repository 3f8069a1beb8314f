// Stand-in for the QQ open SDK (tauth, not served). Takes a share the way the SDK does: checks that
// QQ (or QZone) is installed, hands the request to the app with startActivityForResult (request
// codes 10103 QQ, 10104 QZone, 11101 login) and records what was sent; the result comes back through
// onActivityResultData (a login's as the JSON QQ answers with). Sign-in itself is not rebuilt.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_LOGIN = 11101;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** What was last sent: "shareToQQ", "shareToQzone" or "publishToQzone", and its params. */
    public static String lastAction;
    public static Bundle lastParams;

    private final String appId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    /** True once a login has brought an access token. */
    public boolean isSessionValid() {
        return accessToken != null;
    }

    /** Sign-in is not rebuilt: asks QQ for a login like a share (request code 11101). */
    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        send(activity, "login", REQUEST_LOGIN, params, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQQ", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQzone", REQUEST_QZONE_SHARE, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "publishToQzone", REQUEST_QZONE_SHARE, params, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE && requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
            // A login answers with its JSON (openid, access_token, expires_in ...) in key_response.
            try {
                listener.onComplete(new org.json.JSONObject(data.getStringExtra("key_response")));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad login response", String.valueOf(e)));
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (data != null && data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else {
            listener.onCancel();
        }
        return true;
    }

    private void send(Activity activity, String action, int requestCode, Bundle params, final IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Like the SDK, the answer comes later on the main thread, not inside the call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "QQ is not installed", null));
                }
            });
            return;
        }
        lastAction = action;
        lastParams = new Bundle(params);
        Intent intent = new Intent("com.tencent.mobileqq.action.SHARE");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("appid", appId);
        intent.putExtra("action", action);
        intent.putExtras(params);
        activity.startActivityForResult(intent, requestCode);
    }
}
