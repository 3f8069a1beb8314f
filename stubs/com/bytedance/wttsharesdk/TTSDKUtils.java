// Stand-in for the Toutiao share SDK parts that are not served: app checks. Toutiao
// (com.ss.android.article.news) must be installed; API level n needs versionCode >= API_VERSION_CODES[n].
package com.bytedance.wttsharesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class TTSDKUtils {
    public static final String TOUTIAO_PACKAGE = "com.ss.android.article.news";
    /** Lowest Toutiao versionCode for each share API level (index = level). */
    static final int[] API_VERSION_CODES = {0, 660, 690};

    public static boolean isToutiaoInstalled(Context context) {
        return versionCode(context) >= 0;
    }

    public static boolean isAppSupportAPI(Context context) {
        return isAppSupportAPI(context, 1);
    }

    public static boolean isAppSupportAPI(Context context, int api) {
        int code = versionCode(context);
        if (code < 0 || api < 0 || api >= API_VERSION_CODES.length) {
            return false;
        }
        return code >= API_VERSION_CODES[api];
    }

    public static boolean isImageListUriValid(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return false;
        }
        for (Uri uri : uris) {
            if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAppKeyValid(String appKey) {
        return !TextUtils.isEmpty(appKey);
    }

    private static int versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(TOUTIAO_PACKAGE, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
