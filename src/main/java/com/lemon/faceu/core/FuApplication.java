/*
 * Sets up the application process: locale, analytics, logging, native libraries, crash reporting,
 * broadcast receivers and performance monitoring. attachBaseContext runs first, wrapping the
 * context with the saved locale and recording analytics parameters and the framework start time.
 * onCreate then branches on isEyeuInstalled. If true, it runs push setup, initFullSdk and the
 * finish hook, records the end time and applies the saved locale. If false, it blocks for ten
 * seconds, runs initBasicSdk and returns. The static instance set in onCreate backs getContext()
 * and the callbacks created in initFullSdk.
 */
package com.lemon.faceu.core;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.analytics.AnalyticsParams;
import com.lemon.faceu.common.download.DownloadCompleteReceiver;
import com.lemon.faceu.common.utlis.ChannelUtils;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.debug.EmptyDebugListener;
import com.lemon.faceu.performance.LaunchTimeMonitor;
import com.lemon.faceu.performance.PerformanceHost;
import com.lemon.faceu.performance.PerformanceMonitor;
import com.lemon.faceu.plugin.camera.params.CommandQueueUtils;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.version.VersionConfig;
import com.lemon.ltcommon.crash.RepeatedStartupCrashProtector;
import com.lm.components.log.LogInstanceFactory;
import com.lm.components.report.util.ReportContext;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.UtilsInitializer;
import com.lm.components.utils.FaceuAssistClient;
import com.lm.components.utils.StringUtils2;

import java.util.HashMap;

public class FuApplication extends Application {

    /**
     * Assigned in onCreate, so it is still null during attachBaseContext, and getContext() returns
     * null before then.
     */
    static FuApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        // The context is wrapped before super.attachBaseContext so the base context carries the
        // saved locale on API 24+. On older versions it passes through unchanged.
        base = LocaleUtils.wrapContextLocale(base);
        super.attachBaseContext(base);
        LaunchTimeMonitor.frameworkStart = System.currentTimeMillis();
        // buildAnalyticsInfo only sets literal values, so it can run before onCreate has assigned
        // instance.
        AnalyticsManager.getInstance().setParams(buildAnalyticsInfo());

        UtilsInitializer.init(this);
        ReportContext.setContext(this);
    }

    @Override
    public void onCreate() {
        LaunchTimeMonitor.appCreateBegin = System.currentTimeMillis();
        EmptyDebugListener.getInstance().onPageEnter("application_oncreate_time");
        super.onCreate();
        // Assigned before any step that reads instance, such as ChannelUtils.getChannel(instance)
        // in either init path.
        instance = this;

        onPreInit();

        boolean eyeuInstalled = isEyeuInstalled();

        // Not-installed path: sleeps 10000 ms on the thread running onCreate, then does only basic
        // init. appCreateEnd and the app locale are not set on this path.
        if (!eyeuInstalled) {
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                // An interruption is only printed, and initBasicSdk still follows.
                e.printStackTrace();
            }
            initBasicSdk();
            return;
        }

        // initPush is called on both paths, here before full init and in initBasicSdk.
        AppInitializer.initPush(this);
        initFullSdk();
        AppInitializer.onInitFinished(this);
        LaunchTimeMonitor.appCreateEnd = System.currentTimeMillis();

        // getSavedLanguage returns "" for an unsupported or missing value, and resolveLocale then
        // falls back to the default locale.
        LocaleUtils.setAppLocale(this, LocaleUtils.getSavedLanguage(this));
    }

    private void initFullSdk() {
        // The second argument is the only difference from the analytics init call in initBasicSdk.
        AnalyticsManager.getInstance().init(this, true, ChannelUtils.getChannel(instance));

        LogInstanceFactory.getInstance().init();

        // A load failure is only logged, so the initializers that follow still run.
        loadNativeLibs();
        com.lemon.faceu.ktmain.AppInitializer.init(this, "eyeu");

        com.lemon.faceu.core.bootstrap.AppInitializer startupManager = new com.lemon.faceu.core.bootstrap.AppInitializer(this);
        startupManager.onApplicationCreate();

        AppInitializer.start(instance);

        String bugIssueChannel = FaceuAssistClient.getValue("pref_bugly_dev_device_config");
        String bugTinkerChannel = FaceuAssistClient.getValue("pref_debug_tinker_config");
        // Both values are read from FaceuAssistClient just before crash reporting is initialised
        // with them.
        AnalyticsManager.getInstance().initCrashReport(this, bugIssueChannel, bugTinkerChannel);

        EmptyDebugListener.getInstance().onPageExit("application_oncreate_time");

        registerReceivers();

        RepeatedStartupCrashProtector.getInstance().registerCrashCallback(this);

        // Adapts PerformanceMonitor to this app. The context is the static instance, posted tasks
        // go to ThreadHelper under the given name, and events go to ReportManager with an empty
        // platform array.
        PerformanceMonitor.init(new PerformanceHost() {
            @NonNull
            @Override
            public Context getContext() {
                return instance;
            }

            @Override
            public void post(@NonNull Runnable runnable, @NonNull String s) {
                ThreadHelper.post(runnable, s);
            }

            @Override
            public void reportEvent(@NonNull String s, HashMap<String, Object> hashMap) {
                ReportManager.getInstance().reportEvent(s, hashMap, new StatsPltf[0]);
            }
        });

        initCameraPlugin();

        // The final step of full init; it is handed to ThreadHelper.post under the name
        // "initUpgrade" instead of being called inline.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                AppInitializer.initUpgrade(FuApplication.this);
            }
        }, "initUpgrade");
    }


    private void loadNativeLibs()
    {
        // UnsatisfiedLinkError is an Error, not an Exception, hence the multi-catch. If "ffmpeg"
        // fails, "fumedia" is not attempted.
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("fumedia");
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger2.e("FuApplication", "load ffmpeg so error", e);
        }
    }


    private void initBasicSdk() {
        AnalyticsManager.getInstance().init(this, false, ChannelUtils.getChannel(instance));
        LogInstanceFactory.getInstance().init();
        AppInitializer.initPush(this);
    }


    private void registerReceivers() {
        IntentFilter downloadCompleteFilter = new IntentFilter();
        downloadCompleteFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Both receivers are registered on the application context, so they remain registered for
        // the life of the process.
        getApplicationContext().registerReceiver(new DownloadCompleteReceiver(), downloadCompleteFilter);

        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // NetworkChangeReceiver receives both connectivity changes and screen-on broadcasts.
        netFilter.addAction(Intent.ACTION_SCREEN_ON);
        getApplicationContext().registerReceiver(new NetworkChangeReceiver(), netFilter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ReportManager.getInstance().onDestroy();
    }

    public static Context getContext() {
        return instance;
    }

    private AnalyticsParams buildAnalyticsInfo() {
        AnalyticsParams params = new AnalyticsParams();
        params.setVersion(String.valueOf(5212));
        params.setType("9");
        params.setValue("22956");
        params.setName("feature/lemoCam");
        params.setSource("2020/07/12 11:55:14.338");
        return params;
    }

    private boolean isEyeuInstalled() {
        // The result selects which onCreate path runs.
        return StringUtils2.isAppInstalled(this, "com.ss.android.eyeu");
    }

    private void onPreInit() {

    }


    private void initCameraPlugin() {
        // Command queue append mode follows VersionConfig.isCompatMode as read at startup.
        CommandQueueUtils.setAppendMode(VersionConfig.isCompatMode);
    }
}
