package com.ss.android.eyeu.common.debug;

import android.content.pm.ApplicationInfo;

import com.ss.android.eyeu.common.app.BaseApplication;

/**
 * Whether the older app runs as a debuggable build (its manifest's debuggable flag).
 */
public class DebugUtils {

    public static boolean isDebug() {
        BaseApplication app = BaseApplication.getInstance();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
