/*
 * Wraps ShareIntents for one hard-coded target package and the text/plain type. isQqInstalled
 * checks whether that package offers any ACTION_SEND activity, and createQqLogShareIntent builds a
 * chooser intent that shares the file at logPath under a string-resource title.
 */
package com.lemon.faceu.setting.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.setting.R;

import java.util.List;

public class LogShareHelper {
    public static Intent createQqLogShareIntent(String logPath) {
        Context context = AppSettings.getInstance().getContext();
        Intent intent = ShareIntents.createShareIntentForFile(context.getString(R.string.send_qq_log),
                "text/plain", "com.tencent.mobileqq", logPath);
        return intent;
    }

    public static boolean isQqInstalled() {
        List<ResolveInfo> qqList = ShareIntents.queryShareTargets("text/plain", "com.tencent.mobileqq");
        return qqList != null && !qqList.isEmpty();
    }
}
