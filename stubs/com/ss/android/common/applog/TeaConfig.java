/* Stand-in for the app-log SDK's start settings (TeaConfig), made by TeaConfigBuilder. */
package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.common.AppContext;

public final class TeaConfig {

    final Context context;
    final boolean autoActive;
    final AppContext appContext;
    final AppLog.ILogEncryptConfig encryptConfig;
    final boolean reportCrash;

    TeaConfig(Context context, boolean autoActive, AppContext appContext,
              AppLog.ILogEncryptConfig encryptConfig, boolean reportCrash) {
        this.context = context;
        this.autoActive = autoActive;
        this.appContext = appContext;
        this.encryptConfig = encryptConfig;
        this.reportCrash = reportCrash;
    }
}
