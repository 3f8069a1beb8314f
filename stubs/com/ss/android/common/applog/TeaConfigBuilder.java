/* Stand-in for the app-log SDK's TeaConfigBuilder. */
package com.ss.android.common.applog;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.common.AppContext;

public final class TeaConfigBuilder {

    private final Context context;
    private final AppContext appContext;
    private AppLog.ILogEncryptConfig encryptConfig;

    private TeaConfigBuilder(Context context, AppContext appContext) {
        this.context = context;
        this.appContext = appContext;
    }

    public static TeaConfigBuilder create(Context context, boolean autoActive, UrlConfig urlConfig, AppContext appContext) {
        return new TeaConfigBuilder(context, appContext);
    }

    public TeaConfigBuilder setEncryptConfig(AppLog.ILogEncryptConfig config) {
        this.encryptConfig = config;
        return this;
    }

    public TeaConfigBuilder setCustomerHeader(Bundle header) {
        return this;
    }

    public TeaConfigBuilder setReportCrash(boolean reportCrash) {
        return this;
    }

    public TeaConfig build() {
        return new TeaConfig(context, appContext, encryptConfig);
    }
}
