// Stand-in for the Douyin/TikTok open SDK (not served). Target app 1 is Douyin
// (com.ss.android.ugc.aweme), 2 is TikTok (com.ss.android.ugc.trill); either must be installed at
// versionCode >= MIN_VERSION_CODE. share() records the request and hands it to the app; the app's
// answer comes back as an intent that handleIntent turns into a Share.Response.
package com.bytedance.sdk.open.aweme.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.open.aweme.base.DYImageObject;
import com.bytedance.sdk.open.aweme.base.DYVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;

public class TiktokOpenApi {
    public static final int MIN_VERSION_CODE = 310;

    /** The request last sent. */
    public static Share.Request lastRequest;

    private final Context context;
    private final BDOpenConfig config;

    public TiktokOpenApi(Context context, BDOpenConfig config) {
        this.context = context;
        this.config = config;
    }

    public static String packageFor(int targetApp) {
        return targetApp == 2 ? "com.ss.android.ugc.trill" : "com.ss.android.ugc.aweme";
    }

    public boolean isAppSupportAPI(int targetApp) {
        return isAppSupportShare(targetApp);
    }

    public boolean isAppSupportShare(int targetApp) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageFor(targetApp), 0);
            return info.versionCode >= MIN_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean share(Share.Request request) {
        if (request == null || request.mMediaContent == null || !isAppSupportShare(request.mTargetApp)) {
            return false;
        }
        lastRequest = request;
        Intent intent = new Intent("com.ss.android.ugc.aweme.action.SHARE");
        intent.setPackage(packageFor(request.mTargetApp));
        intent.putExtra("client_key", config == null ? null : config.clientKey);
        intent.putExtra("caller_package", context.getPackageName());
        intent.putExtra("state", request.mState);
        intent.putExtra("hashtag", request.mHashTag);
        Object media = request.mMediaContent.mMediaObject;
        if (media instanceof DYImageObject) {
            intent.putStringArrayListExtra("image_paths", ((DYImageObject) media).mImagePaths);
        } else if (media instanceof DYVideoObject) {
            intent.putStringArrayListExtra("video_paths", ((DYVideoObject) media).mVideoPaths);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** Reads the app's answer (extras "type", "error_code", "error_msg", "state"). */
    public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
        if (intent == null || handler == null || intent.getIntExtra("type", -1) != Share.TYPE_SHARE) {
            if (handler != null) {
                handler.onErrorIntent(intent);
            }
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = intent.getIntExtra("error_code", 0);
        response.errorMsg = intent.getStringExtra("error_msg");
        response.state = intent.getStringExtra("state");
        handler.onResp(response);
        return true;
    }
}
