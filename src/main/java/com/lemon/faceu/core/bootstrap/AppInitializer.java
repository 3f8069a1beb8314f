/*
 * Runs app start-up. onApplicationCreate times the whole run inside a trace section and calls
 * initModules only when an app with a fixed package name is installed; otherwise skipInit does
 * nothing. initModules sets up settings and the key-value cache first, then config, logging,
 * engine, networking, statistics and feature modules in a fixed order on the calling thread.
 * Device info, A/B settings, sharing, the analytics user id and stale-cache cleanup are handed to
 * background tasks through ThreadHelper, so they may finish after initModules returns.
 */
package com.lemon.faceu.core.bootstrap;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Trace;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.database.KeyValueCache;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.compatibility.CompatibilityManager;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.core.ablib.AbLibManager;
import com.lemon.faceu.core.ablib.AbLibRefresher;
import com.lemon.faceu.core.bootstrap.net.CameraLogModule;
import com.lemon.faceu.core.bootstrap.net.ConfigModule;
import com.lemon.faceu.core.bootstrap.net.DownloadModule;
import com.lemon.faceu.core.bootstrap.net.EffectEngineModule;
import com.lemon.faceu.core.bootstrap.net.GalleryModule;
import com.lemon.faceu.core.bootstrap.net.NetModuleInit;
import com.lemon.faceu.core.bootstrap.net.OpenGlFilterModule;
import com.lemon.faceu.core.bootstrap.net.PermissionModule;
import com.lemon.faceu.core.bootstrap.net.ShareModule;
import com.lemon.faceu.core.bootstrap.net.UpgradeModule;
import com.lemon.faceu.core.bootstrap.net.ActivityLifecycleModule;
import com.lemon.faceu.core.bootstrap.net.stats.StatsModule;
import com.lemon.faceu.business.notification.ScoreGuideScheduler;
import com.lemon.faceu.business.operation.OperationManager;
import com.lemon.faceu.datareport.experiment.ExperimentManager;
import com.lemon.faceu.effect.executor.EffectSubCore;
import com.lemon.faceu.effect.executor.RecommendSubCore;
import com.lemon.faceu.followingshot.manager.FollowingShotManager;
import com.lemon.faceu.openglfilter.movie.MediaConfig;
import com.lemon.faceu.sdk.audio.AppContext2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.setting.general.command.CommandProcessor;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.utils.FaceuAssistClient;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.RomUtil;
import com.lm.components.utils.StringUtils2;

import java.io.File;

public class AppInitializer {
    /**
     * Each constructor call overwrites this with the newest instance.
     */
    private static AppInitializer instance;

    private Context mContext;

    public AppInitializer(Context context) {
        instance = this;
        this.mContext = context;
    }

    /**
     * Trace sections need API 18, hence the runtime checks around both begin and end. The logged
     * elapsed time covers whichever branch ran.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onApplicationCreate() {
        long startTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection("Fu#onApplicationCreate");
        }

        if (isEyeuInstalled()) {
            initModules();
        } else {
            skipInit();
        }

        Logger2.d("LaunchInitManger", "onApplicationCreate cost time = " + (System.currentTimeMillis() - startTime));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection();
        }
    }

    /**
     * Creates the logs directory under the app's files directory before Logger2.init is pointed at
     * it. Logcat output follows the assist client's preference.
     */
    private void initLogger() {
        Constants.logDir = mContext.getFilesDir().getPath() + File.separator + "logs";
        StringUtils2.mkdirs(Constants.logDir);

        boolean logToLogcat = isLogToLogcat();
        Logger2.init(mContext, logToLogcat, Constants.logDir, "Fu", ".logcat");
        Logger2.setLogcatEnabled(logToLogcat);
    }

    /**
     * Only the exact string "true" enables logcat; a missing, empty or any other value gives
     * false.
     */
    boolean isLogToLogcat() {
        String isLogToLogcat = FaceuAssistClient.queryValue(mContext, "pref_log_to_logcat");
        if (!TextUtils.isEmpty(isLogToLogcat)) {
            return isLogToLogcat.equals("true");
        }

        return false;
    }

    /**
     * initCommon runs first because later steps, such as initAbAndUser, read AppSettings.
     */
    private void initModules() {
        //通用库
        initCommon();

        new ConfigModule().init(mContext);

        // Device info and the ROM name load on a worker thread, so they may not be ready when the
        // following modules run.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                CompatibilityManager.getInstance().reloadDeviceInfo();
                RomUtil.getName();
            }
        }, "initDeviceInfo");

        //log信息
        initLogger();

        //faceu engine
        new EffectEngineModule().init(mContext);

        //升级
        new UpgradeModule().init(mContext);

        //统计
        new StatsModule().init(mContext);

        //下载
        new DownloadModule().init(mContext);

        //网络
        new NetModuleInit().init(mContext);

        //ab 测试
        UrlHostManagerV2.init(mContext);
        // The A/B requests run in the background, after UrlHostManagerV2.init has finished on this
        // thread.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                initAbAndUser();
            }
        }, "initRemoteSettings");

        // When the assist provider is present, the log level is set to 0, which the following
        // message calls verbose.
        if (FaceuAssistClient.isProviderAvailable(mContext)) {
            Logger2.setLogLevel(0);
            Logger2.i("LaunchInitManger", "have assist, log " + "verbose message");
        }

        //log 工具
        CommandProcessor.restoreDebugMode();

        //openglfilter
        new OpenGlFilterModule().init(mContext);

        //启动sdk
        AppContext2.initialize(mContext);

        //导入图库
        new GalleryModule().init(mContext);

        //统计
        initDataReport();

        //page 状态监听
        new ActivityLifecycleModule().init(mContext);

        //相机数据监听
        new CameraLogModule().init(mContext);

        //权限
        new PermissionModule().init(mContext);

        // 特效模块
        EffectSubCore.Companion.getInstance().init();

        RecommendSubCore.INSTANCE.init();

        // 本地通知调度
        ScoreGuideScheduler.getInstance().init();

        // 运营活动
        OperationManager.getInstance().init();

        // Each ClearCacheEvent re-runs the FollowingShotManager init; this subscription is its
        // only trigger in this class.
        EventBus.getInstance().subscribe("ClearCacheEvent", new EventListener() {
            @Override
            public void onEvent(Event event) {
                FollowingShotManager.getInstance().init();
            }
        });

        applyMediaBitrate();

        initLater(mContext);

        //删除不稳定目录
        removeVolatileCache();
    }

    /**
     * Checks a hard-coded package name, and onApplicationCreate gates all module setup on the
     * result.
     */
    private boolean isEyeuInstalled() {
        return StringUtils2.isAppInstalled(this.mContext, "com.ss.android.eyeu");
    }

    private void skipInit() {

    }

    private void initCommon() {
        AppSettings.initialize(mContext);
        KeyValueCache.getInstance().loadAllDataFromLocal();
    }

    private void initDataReport() {
        ExperimentManager.init(this.mContext);
    }

    /**
     * Runs on the initRemoteSettings worker. A new or upgraded user triggers an A/B fetch with
     * true, and the refresher starts in every case.
     */
    @WorkerThread
    private void initAbAndUser() {
        //abtest
        if (AppSettings.getInstance().isNewUser() || AppSettings.getInstance().isUpgraded()) {
            AbLibManager.getInstance().requestAbLib(true);
        }

        AbLibRefresher.getInstance().start();
    }

    /**
     * Stored values override MediaConfig's current bitrates, which also serve as defaults, so with
     * no stored keys the bitrates stay unchanged.
     */
    private void applyMediaBitrate() {
        int lowBitrate = KVSysConfigStorage.getInstance().getInt("sys_media_low_bitrate", MediaConfig.INSTANCE.getLowBitrate());
        int highBitrate = KVSysConfigStorage.getInstance().getInt("sys_media_high_bitrate", MediaConfig.INSTANCE.getHighBitrate());

        MediaConfig.INSTANCE.setLowBitrate(lowBitrate);
        MediaConfig.INSTANCE.setHighBitrate(highBitrate);
        Logger2.i("MediaConfig", "高码率为：" + highBitrate + ", 低码率：" + lowBitrate);
    }

    /**
     * Sharing, the analytics user id and screen setup run in the fu-later-init task. The user id
     * is set only when a non-empty server device id is available at that moment.
     */
    private static void initLater(final Context context) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                new ShareModule().init(context);

                String deviceId = AppLogInfoService.getInstance().getServerDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    AnalyticsManager.getInstance().setUserId(deviceId);
                    Logger2.d("LaunchInitManger", "device_id " + deviceId);
                }

                ScreenInit.INSTANCE.init();
            }
        }, "fu-later-init");
    }

    /**
     * Runs only when the volatile directory exists and no deprecated copy is pending. After 5000
     * ms on the IO pool, it moves the directory aside, deletes the moved copy and recreates an
     * empty directory, so the original path stays usable.
     */
    private void removeVolatileCache() {
        if (FileUtils.isFileExist(Constants.volatileCacheDir)
                && !FileUtils.isFileExist(Constants.volatileCacheDeprecateDir)) {
            ThreadHelper.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    FileUtils.moveFile(Constants.volatileCacheDir, Constants.volatileCacheDeprecateDir);
                    FileUtils.safeDeleteFileOrDir(Constants.volatileCacheDeprecateDir);
                    StringUtils2.mkdirs(Constants.volatileCacheDir);
                }
            }, "removeVolatileCache", TaskType.IO, 5000);
        }
    }

}
