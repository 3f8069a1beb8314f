/*
 * Lifecycle hooks for a main page: onPageCreate, onPageResume, onPageDestroy and
 * notifyFirstFrameDraw. onPageCreate schedules a keep-alive refresh after three seconds, posts
 * MainPageCreateEvent and starts preloading. It also registers one-shot idle handlers on API 23+
 * and subscribes authStatusListener, which onPageDestroy unsubscribes, so the two are called in
 * pairs. onPageResume requests scene config at most once an hour unless hasLoggedIn is false.
 * lastResumeTime and firstFrameDrawn are static and shared across instances; hasLoggedIn is per
 * instance.
 */
package com.lemon.faceu.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.maya_faceu_android.record.RecordListener;
import com.lemon.faceu.common.coverage.CodeCoverageUploader;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.events.MainPageCreateEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.datareport.experiment.ExperimentManager;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.debug.EmptyDebugListener;
import com.lemon.faceu.followingshot.preload.FsPreloader;
import com.lemon.faceu.keepalive.KeepAliveHelper;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterRenderConfig;
import com.lemon.faceu.push.manager.TtPushManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.upgrade.AppUpgradeUtils;
import com.lemon.faceu.background.userlog.UserLog;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import my.maya.android.sdk.service_seek.ServiceSeek;

public class LifeCycleCompatible {

    private static final String TAG = "FuLifeCycleCompatible";

    /**
     * Wall-clock ms of the last config request made in onPageResume. Because it starts at 0, the
     * first resume in the process always requests.
     */
    private static long lastResumeTime = 0L;

    /**
     * Set from isSameVersion in onPageCreate, and set to true after the request in onPageResume.
     */
    private boolean hasLoggedIn;


    /**
     * 3 秒后刷新保活
     */
    private Runnable refreshKeepAliveTask = new Runnable() {
        @Override
        public void run() {
            refreshKeepAlive();
        }
    };

    /**
     * Runs on each AuthStatusEvent. It requests scene config, refreshes experiments, zeroes two
     * long/int pairs under numeric keys and turns dev mode on.
     */
    private EventListener authStatusListener = new EventListener() {
        @Override
        public void onEvent(Event event) {

            SceneGlobalConfig config = new SceneGlobalConfig();
            config.requestConfig(775);

            ExperimentManager.refresh();

            Logger2.i(TAG, "update effect struct");
            // Per the log lines, the first pair is tied to effect data and the second to filter
            // data; both are reset to 0.
            KVSysConfigStorage.getInstance().setLong(20204, 0L);
            KVSysConfigStorage.getInstance().setInt(20214, 0);

            Logger2.i(TAG, "update filter struct");
            KVSysConfigStorage.getInstance().setLong(1013, 0L);
            KVSysConfigStorage.getInstance().setInt(1014, 0);
            Logger2.i(TAG, "login event listener");
            AppSettings.getInstance().setDevMode(true);
        }
    };
    private static boolean firstFrameDrawn;

    public void onPageCreate() {
        long current = SystemClock.uptimeMillis();
        // Read once per create; onPageResume depends on it to force a request and set the old
        // flag.
        hasLoggedIn = AppSettings.getInstance().isSameVersion();
        EmptyDebugListener.getInstance().onPageEnter("mainActivity_launch_time");
        ReportManager.getInstance().reportEvent("main_activity_onCreate");

        // Posts the Runnable field to the main looper after 3000 ms. KeepAliveHelper.start is thus
        // called here and again on every resume.
        new Handler(Looper.getMainLooper()).postDelayed(refreshKeepAliveTask, 3 * 1000);
        MainPageCreateEvent event = new MainPageCreateEvent();
        EventBus.getInstance().post(event);

        FsPreloader.preloadResources();
        FsPreloader.preloadMaterials();

        // Looper.getQueue() exists from API 23 on, hence the guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerIdleHandlers();
        }

        UserLog.logUserInfo();

        // Subscribed last; every onPageCreate subscribes again and the matching onPageDestroy
        // removes it.
        EventBus.getInstance().subscribe("AuthStatusEvent", authStatusListener);

        long stop = SystemClock.uptimeMillis();
        Logger2.i(TAG, "onPageCreate stop, duration = " + (stop - current));
    }

    public void onPageResume() {
        if (AppSettings.getInstance().shouldClearUpgradeTag()) {
            AppUpgradeUtils.clearUpgradeRecord();
        }

        // Example: a resume 30 minutes after the last request with hasLoggedIn true is skipped,
        // while one after 61 minutes requests. A false hasLoggedIn always requests.
        if (System.currentTimeMillis() - lastResumeTime > 60 * 60 * 1000 ||
                !hasLoggedIn) {
            boolean isNewUser = AppSettings.getInstance().isNewUser();
            // The old flag "2" is set only when isSameVersion was false in onPageCreate and the
            // user is not new.
            if (!hasLoggedIn && !isNewUser) {
                AppSettings.getInstance().setOldFlag("2");
            }
            hasLoggedIn = true;
            SceneGlobalConfig config = new SceneGlobalConfig();
            config.requestConfig(775);
            lastResumeTime = System.currentTimeMillis();
        }

        // A static flag in FilterRenderConfig, set on every resume and not cleared in this class.
        FilterRenderConfig.mainResumed = true;

        KeepAliveHelper.start(AppSettings.getInstance().getContext());
    }

    public void onPageDestroy() {
        CodeCoverageUploader.uploadCoverage(FuApplication.getContext());
        EventBus.getInstance().unsubscribe("AuthStatusEvent", authStatusListener);
    }

    private void refreshKeepAlive() {
        KeepAliveHelper.start(AppSettings.getInstance().getContext());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void registerIdleHandlers() {
        // Returning false removes each handler after its first idle pass, so each runs once per
        // registration.
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                KVSysConfigStorage.getInstance().flush();
                TtPushManager.getInstance().checkDeviceIdChanged();
                return false;
            }
        });

        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                String deviceId = AppLogInfoService.getInstance().getServerDeviceId();
                // The second handler skips the check when a server device id already exists; the
                // first handler always checks.
                if(!TextUtils.isEmpty(deviceId)) {
                    return false;
                }
                TtPushManager.getInstance().checkDeviceIdChanged();
                return false;
            }
        });
    }

    /**
     * page在draw完第一帧通知
     */
    public void notifyFirstFrameDraw(){
        // A static guard: once set, later pages in the same process also skip the callback.
        if(firstFrameDrawn){
            return;
        }
        final RecordListener listener = ServiceSeek.getService(RecordListener.class);
        // With no RecordListener service found, firstFrameDrawn stays false, so a later call tries
        // again.
        if(listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRecordUpdate();
                }
            });
            // Set right after posting, before the listener actually runs on the main thread.
            firstFrameDrawn = true;
            Logger2.i(TAG, "callback onFirstFrameDraw");
        }
    }
}
