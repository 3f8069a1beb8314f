/* Stand-in for the app-log SDK's start settings (TeaConfig), made by TeaConfigBuilder. */
package com.ss.android.common.applog;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.common.AppContext;

public final class TeaConfig {

    final Context context;
    final boolean autoActive;
    final UrlConfig urlConfig;
    final AppContext appContext;
    final AppLog.ILogEncryptConfig encryptConfig;
    final Bundle customHeader;
    final boolean reportCrash;

    TeaConfig(Context context, boolean autoActive, UrlConfig urlConfig, AppContext appContext,
              AppLog.ILogEncryptConfig encryptConfig, Bundle customHeader, boolean reportCrash) {
        this.context = context;
        this.autoActive = autoActive;
        this.urlConfig = urlConfig;
        this.appContext = appContext;
        this.encryptConfig = encryptConfig;
        this.customHeader = customHeader;
        this.reportCrash = reportCrash;
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    public Bundle getCustomHeader() {
        return customHeader;
    }
}
