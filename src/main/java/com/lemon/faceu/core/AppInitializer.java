/*
 * Starts the app's early setup in a background task and offers static entry points for push and
 * upgrade setup. start posts a task that builds an instance and runs three steps in order: reload
 * device compatibility info, create the app's directory tree from Constants, then build a debug
 * config from the Application and hand it to the debug listener. initPush configures the push
 * manager only when running in one of three named processes, supplying context, channel, locale
 * and fixed app data through a callback object. initUpgrade wires the upgrade manager to
 * ThreadHelper for task posting, Logger2 for logs, analytics for exceptions and ReportManager for
 * events.
 */
package com.lemon.faceu.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.utlis.ChannelUtils;
import com.lemon.faceu.compatibility.CompatibilityManager;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.core.bootstrap.CoreInitService;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.debug.DebugConfig;
import com.lemon.faceu.debug.EmptyDebugListener;
import com.lemon.faceu.keepalive.KeepAliveHelper;
import com.lemon.faceu.push.api.PushDependency;
import com.lemon.faceu.push.manager.TtPushManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.upgrade.UpgradeConfig;
import com.lemon.faceu.upgrade.UpgradeManager;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.StringUtils2;

import java.util.Map;

/**
 * Holds the Application only so initDebug can build a DebugConfig from it; instances are created
 * only inside the task that start posts.
 */
public class AppInitializer {
    @NonNull
    private Application application;

    private AppInitializer(@NonNull Application application) {
        this.application = application;
    }

    /**
     * Returns at once; the three init steps run later in the ThreadHelper task named
     * "startInitialize", so callers cannot assume the directories or debug config exist when start
     * returns.
     */
    public static void start(final Application application) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                new AppInitializer(application).initAll();
            }
        }, "startInitialize");
    }

    /**
     * Device info is reloaded first, then the directories are created, then the debug config is
     * built from the Application.
     */
    private void initAll() {
        initCompatibility();
        initConstants();
        initDebug();
    }

    private void initCompatibility() {
        CompatibilityManager.getInstance().reloadDeviceInfo();
    }

    private void initConstants() {

        // The root directory goes through ensureDir while every other path goes through makeDirs;
        // all paths come from Constants, so this step only creates directories Constants has
        // already resolved.
        StringUtils2.ensureDir(Constants.appRootDir);
        StringUtils2.makeDirs(Constants.tempDir);
        StringUtils2.makeDirs(Constants.downloadDir);
        StringUtils2.makeDirs(Constants.appRootSdDir);
        StringUtils2.makeDirs(Constants.crashDir);
        StringUtils2.makeDirs(Constants.dumpDir);
        StringUtils2.makeDirs(Constants.volatileCacheDir);
        StringUtils2.makeDirs(Constants.downloadTempDir);
        StringUtils2.makeDirs(Constants.spreadDir);
        StringUtils2.makeDirs(Constants.audioDir);
        StringUtils2.makeDirs(Constants.resUnlimitDir);
        StringUtils2.makeDirs(Constants.oneoffLimitDir);
        StringUtils2.makeDirs(Constants.commonLimitDir);
        StringUtils2.makeDirs(Constants.thumbPhotoDir);
        StringUtils2.makeDirs(Constants.filterDir);
        StringUtils2.makeDirs(Constants.gridCacheDir);
        StringUtils2.makeDirs(Constants.fsResDir);
    }

    private void initDebug() {
        // The config is built from the Application and passed as an update to the shared
        // EmptyDebugListener instance.
        DebugConfig config = DebugConfig.create(application);
        EmptyDebugListener.getInstance().onConfigUpdated(config);
    }

    public static void initPlaceholder(Context context) {

    }

    /**
     * Runs once the start's SDKs are up: the installed-app list is reported five seconds later,
     * as the 5212 start's CoreInitService schedules it.
     */
    public static void onInitFinished(Context context) {
        CoreInitService.INSTANCE.startInstalledAppTracker();
    }

    public static void initPush(final Context context) {
        // Push is set up only in the main process or its ":push" and ":pushservice" processes; in
        // any other process the method returns here and push is left untouched.
        if (!isAppInstalled(context)) {
            return;
        }

        // The dependency gives the push manager the context, a channel from ChannelUtils, and
        // region and language read from AppSettings on each call, plus a fixed app id, name,
        // version name and version code.
        TtPushManager.getInstance().initPush(context, new PushDependency() {
                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    public String getTweakedChannel() {
                        return ChannelUtils.getChannel(context);
                    }

                    @Override
                    public void refreshAppInfo() {
                        // Outside the main process a refresh sets the keep-alive service name for
                        // the push job; in the main process it does nothing.
                        if (!StringUtils2.isCurrentProcess(FuApplication.instance, "com.ss.android.eyeu")) {
                            KeepAliveHelper.setServiceName(FuApplication.instance, "job_toutiao_push_sdk");
                        }
                    }

                    @Override
                    public String getRegion() {
                        return AppSettings.getInstance().getLocation();
                    }

                    @Override
                    public String getLanguage() {
                        return AppSettings.getInstance().getAppLanguage();
                    }

                    @Override
                    public int getAid() {
                        return 1138;
                    }

                    @Override
                    public String getAppName() {
                        return "eyeu";
                    }

                    @Override
                    public String getVersion() {
                        return "5.2.1";
                    }

                    @Override
                    public int getVersionCode() {
                        return 5212;
                    }
                }
        );

    }

    /**
     * True when the running process matches any of the three names; it checks the current process,
     * not whether the app is installed.
     */
    private static boolean isAppInstalled(Context context) {
        return
                StringUtils2.isCurrentProcess(context, "com.ss.android.eyeu")
                        || StringUtils2.isCurrentProcess(context, "com.ss.android.eyeu:push")
                        || StringUtils2.isCurrentProcess(context, "com.ss.android.eyeu:pushservice");
    }

    /**
     * Device and install ids are read from AppLogInfoService each time the upgrade config asks for
     * them, not when the config is built.
     */
    public static void initUpgrade(Application application) {
        UpgradeConfig config = new UpgradeConfig() {
            @Override
            public String getDeviceId() {
                return AppLogInfoService.getInstance().getServerDeviceId();
            }

            @Override
            public String getInstallId() {
                return AppLogInfoService.getInstance().getInstallId();
            }
        };
        config.poster = new UpgradeConfig.Poster() {
            @Override
            public void post(Runnable r) {
                // Upgrade tasks handed to the poster run through ThreadHelper under the name
                // "iUpgradeTaskPoster".
                ThreadHelper.post(r, "iUpgradeTaskPoster");
            }
        };
        config.logger = new UpgradeConfig.Logger2() {
            @Override
            public void info(String iUpgradeTask, String msg, @Nullable Throwable throwable) {
                // Info messages drop the throwable; only error passes it on to Logger2.
                Logger2.i(iUpgradeTask, msg);
            }

            @Override
            public void error(String iUpgradeTask, String msg, @Nullable Throwable throwable) {
                if (throwable == null) {
                    Logger2.e(iUpgradeTask, msg);
                } else {
                    Logger2.e(iUpgradeTask, msg, throwable);
                }
            }

            @Override
            public void postException(String iUpgradeTask, @NonNull Throwable throwable) {
                // Exceptions go to analytics, while reportEvent and reportSimpleEvent go to
                // ReportManager with and without parameters.
                AnalyticsManager.getInstance().recordException(throwable);
            }

            @Override
            public void reportEvent(String event, Map<String, String> params) {
                ReportManager.getInstance().reportEvent(event, params);
            }

            @Override
            public void reportSimpleEvent(String event) {
                ReportManager.getInstance().reportEvent(event);
            }
        };
        // versionCode is read from AppSettings at init time, whereas versionName is the same
        // literal the push dependency returns.
        config.versionCode = AppSettings.getInstance().getCurrentVersionCode();
        config.versionName = "5.2.1";
        config.application = application;
        config.appId = Constants.AID;
        config.appName = Constants.appName;
        config.channel = ChannelUtils.getChannel(application);

        UpgradeManager.getInstance().init(config);
    }
}
