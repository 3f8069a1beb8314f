// Stand-in for the HotSoon open SDK (not served). HotSoon (com.ss.android.ugc.live) must be
// installed at versionCode >= MIN_VERSION_CODE; sendShareRequest records the request and hands the
// video to the app, or reports an error code to the callback.
package com.ss.android.ugc.live.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ss.android.ugc.live.module.RequestErrrorCallback;
import com.ss.android.ugc.live.msg.HotSoonSendMessageRequest;
import com.ss.android.ugc.live.msg.HotSoonVideoObject;

public class HotSoonApi {
    public static final String HOTSOON_PACKAGE = "com.ss.android.ugc.live";
    public static final int MIN_VERSION_CODE = 350;

    /** The request last sent. */
    public static HotSoonSendMessageRequest lastRequest;

    private final Context context;
    private final String appId;
    private RequestErrrorCallback errorCallback;

    HotSoonApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void setRequestErrorCallback(RequestErrrorCallback callback) {
        this.errorCallback = callback;
    }

    /** 1 supported, -1 version too low, -3 not installed. */
    public int isSupportedHotSoonAppInstalled() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(HOTSOON_PACKAGE, 0);
            return info.versionCode >= MIN_VERSION_CODE ? 1 : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return -3;
        }
    }

    public boolean sendShareRequest(Activity activity, HotSoonSendMessageRequest request) {
        int rc = isSupportedHotSoonAppInstalled();
        if (rc != 1) {
            error(rc == -1 ? -2 : -1);
            return false;
        }
        if (request == null || request.getMessage() == null
                || !(request.getMessage().getMediaObject() instanceof HotSoonVideoObject)) {
            error(-6);
            return false;
        }
        lastRequest = request;
        Intent intent = new Intent("com.ss.android.ugc.live.action.SHARE");
        intent.setPackage(HOTSOON_PACKAGE);
        intent.putExtra("app_id", appId);
        intent.putExtra("scene", request.getScene());
        intent.putExtra("transaction", request.getTransaction());
        intent.putExtra("video_path", ((HotSoonVideoObject) request.getMessage().getMediaObject()).videoPath);
        activity.startActivity(intent);
        return true;
    }

    private void error(int code) {
        if (errorCallback != null) {
            errorCallback.errorCall(code);
        }
    }
}
