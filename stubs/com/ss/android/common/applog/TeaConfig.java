/* Stand-in for the app-log SDK's start settings (TeaConfig), made by TeaConfigBuilder. */
package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.common.AppContext;

public final class TeaConfig {

    final Context context;
    final AppContext appContext;
    final AppLog.ILogEncryptConfig encryptConfig;

    TeaConfig(Context context, AppContext appContext, AppLog.ILogEncryptConfig encryptConfig) {
        this.context = context;
        this.appContext = appContext;
        this.encryptConfig = encryptConfig;
    }
}
