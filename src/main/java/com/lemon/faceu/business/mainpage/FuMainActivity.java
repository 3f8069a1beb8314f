/*
 * Hosts the main camera screen: it sets up a full-screen window, lays out the camera fragment, and
 * turns launch intents and deep links into launch-source reports. onCreate records launch timing,
 * starts an AnalyticsWrapper, posts start-up events, schedules a keep-alive start three seconds
 * later and registers two one-shot idle handlers. onContentReady inflates the layout, prepares the
 * camera fragment and handles the creating intent with recreate=true. onNewIntent applies
 * camera-switch and position extras and then re-handles each later intent with recreate=false.
 * onResume limits a config request to once an hour through a process-wide timestamp.
 */
package com.lemon.faceu.business.mainpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.background.userlog.UserLog;
import com.lemon.faceu.common.coverage.CodeCoverageUploader;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.events.MainActivityCreatedEvent;
import com.lemon.faceu.common.events.StartFromEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.core.SceneGlobalConfig;
import com.lemon.faceu.core.report.StatsReporter;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.core.deeplink.StartUpHelper;
import com.lemon.faceu.datareport.experiment.ExperimentManager;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.debug.EmptyDebugListener;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.followingshot.preload.FsPreloader;
import com.lemon.faceu.keepalive.KeepAliveHelper;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterRenderConfig;
import com.lemon.faceu.performance.LaunchTimeMonitor;
import com.lemon.faceu.plugin.camera.switcher.CameraSwitcher;
import com.lemon.faceu.push.manager.TtPushManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.upgrade.AppUpgradeUtils;
import com.lemon.faceu.upgrade.UpgradeManager;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.ss.android.pushmanager.client.MessageLogClientManager;

import java.util.HashMap;
import java.util.Map;

public class FuMainActivity extends BaseFuActivity {
    /**
     * Static, so the one-hour throttle in onResume holds across activity instances in the same
     * process; because it starts at 0, the first resume after process start always passes.
     */
    static long lastResumeTime = 0;
    RelativeLayout mainShowLayout;
    MultiCameraFragment cameraFragment;
    Handler mHandler;
    View rootLayout2;
    /**
     * Together with deeplinkUri, filled by handleDeeplink for non-internal launches and set to
     * null by dispatchEntry after a deeplink launch is reported.
     */
    String deeplinkPage = "";
    String deeplinkUri = "";
    /**
     * Requests config 775, refreshes experiments, zeroes the stored values under keys 20204/20214
     * and 1013/1014 (logged as effect and filter struct updates) and turns dev mode on.
     */
    EventListener loginEventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            SceneGlobalConfig config = new SceneGlobalConfig();
            config.requestConfig(775);
            ExperimentManager.refresh();
            Logger2.i("FuMainActivity", "update effect struct");
            KVSysConfigStorage.getInstance().setLong(20204, 0L);
            KVSysConfigStorage.getInstance().setInt(20214, 0);
            Logger2.i("FuMainActivity", "update filter struct");
            KVSysConfigStorage.getInstance().setLong(1013, 0L);
            KVSysConfigStorage.getInstance().setInt(1014, 0);
            Logger2.i("FuMainActivity", "login event listener");
            AppSettings.getInstance().setDevMode(true);
        }
    };
    /**
     * Loaded in onCreate from isSameVersion(); while false, the next onResume runs its config
     * request regardless of the hourly throttle and then sets it to true.
     */
    private boolean hasReportedLaunch;
    /**
     * Posted from onCreate with a 3000 ms delay and removed in onDestroy, so it does not fire
     * after the activity is destroyed.
     */
    Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            startKeepAlive();
        }
    };

    @Override
    protected boolean shouldRegisterListeners() {
        return false;
    }

    @Override
    protected int getContentLayout() {
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onContentReady(FrameLayout parent, Bundle savedInstanceState) {
        rootLayout2 = parent;
        // The camera fragment lookup below depends on this layout being inflated into the parent
        // first.
        LayoutInflater.from(this).inflate(R.layout.activity_main_viewpager, parent);

        mainShowLayout = (RelativeLayout) findViewById(R.id.relativelayout_main_show);
        cameraFragment = (MultiCameraFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container);
        cameraFragment.setGridAndRatio(true);
        cameraFragment.prepareCamera();
        // recreate=true marks the intent that created the activity, which is the only case where a
        // plain launch is reported as "default".
        handleDeeplink(true);

        UserLog.logUserInfo();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            boolean needSwitchCamera = intent.getBooleanExtra("mainactivity:switch", false);
            if(needSwitchCamera && cameraFragment != null) {
                CameraSwitcher.INSTANCE.switchCamera();
            }
        }
        super.onNewIntent(intent);
        // setIntent must come before handleDeeplink, which reads getIntent(); in the other order
        // the previous intent would be handled again.
        setIntent(intent);
        handleDeeplink(false);
        if (intent != null && intent.hasExtra("POSITION") && cameraFragment != null) {
            // Falls back to position 2 when the POSITION extra is present but does not hold an
            // int.
            cameraFragment.setCameraTypeAndRefresh(intent.getIntExtra("POSITION", 2));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LaunchTimeMonitor.mainCreateStartTime = System.currentTimeMillis();
        int buildVersionSdk = Build.VERSION.SDK_INT;
        // Window flags and the compat theme are applied before super.onCreate; Android requires
        // setTheme to be called before any views are inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (buildVersionSdk <= 19) {
            //compat with 4.4
            setTheme(R.style.AppCompatFullScreenTheme);
            Logger2.i("FuMainActivity", "use compat theme");
        }
        Logger2.i("FuMainActivity", "build version sdk:%d", buildVersionSdk);

        hasReportedLaunch = AppSettings.getInstance().isSameVersion();
        EmptyDebugListener.getInstance().onPageEnter("mainActivity_launch_time");
        KVSysConfigStorage.getInstance().setInt(18, 0);

        // Created before super.onCreate on the main looper; keepAliveTask is posted to it below
        // and removed from it in onDestroy.
        mHandler = new Handler(getMainLooper());
        super.onCreate(savedInstanceState);

        initAnalytics();

        ReportManager.getInstance().reportEvent("main_activity_onCreate");
        if (getIntent() != null && getIntent().getBooleanExtra("is_from_start_event", false)) {
            StartFromEvent startFromEvent = new StartFromEvent();
            EventBus.getInstance().post(startFromEvent);
            Logger2.i("FuMainActivity", "start from event, try finish ChooseEntryActivity");
        }

        // Repeated later by both idle handlers registered at the end of onCreate.
        TtPushManager.getInstance().checkDeviceIdChanged();
        if (mHandler != null) {
            mHandler.postDelayed(keepAliveTask, 3000);
        }

        MainActivityCreatedEvent event = new MainActivityCreatedEvent();
        EventBus.getInstance().post(event);
        FsPreloader.preloadResources();
        FsPreloader.preloadMaterials();

        Logger2.i("lol", "main activity create stop");
        LaunchTimeMonitor.mainCreateEndTime = System.currentTimeMillis();

        registerIdleHandlers();
    }

    private void startKeepAlive() {
        KeepAliveHelper.start(this);
    }

    /**
     * StartUpHelper is built from the current intent and opens its target with the camera
     * fragment; launch reporting happens only for intents it does not mark as internal.
     */
    void handleDeeplink(boolean recreate) {
        Intent intent = getIntent();
        StartUpHelper startUpHelper = new StartUpHelper(recreate, intent, this);
        startUpHelper.open(this, cameraFragment);

        if (!startUpHelper.isFromInternal()) {
            deeplinkPage = startUpHelper.getTargetPage();
            deeplinkUri = startUpHelper.getUriString();
            Logger2.d("FuMainActivity", "mDeeplinkPage = " + deeplinkPage + " mDeeplinkUri = " + deeplinkUri);
            dispatchEnterCase(intent, recreate);
        }
    }

    private void dispatchEnterCase(Intent intent, boolean recreate) {
        // Checked in priority order: a notify_msg_type extra wins over is_push, which wins over
        // enter_case. A notification intent reports a push launch plus notify_click_type, with
        // notify_type "-1" when the extra is not an int.
        if (intent.hasExtra("notify_msg_type")) {
            int notifyMsgType = intent.getIntExtra("notify_msg_type", -1);
            StatsReporter.reportAppLaunch("push", this);
            Map<String, String> params = new HashMap<>();
            params.put("notify_type", String.valueOf(notifyMsgType));
            ReportManager.getInstance().reportEvent("notify_click_type", params);
        } else if (intent.getBooleanExtra("is_push", false)) {
            dispatchEntry("push");
        } else if ("deeplink".equals(intent.getStringExtra("enter_case"))) {
            dispatchEntry("deeplink");
        } else if ("miniprogram".equals(intent.getStringExtra("enter_case"))) {
            dispatchEntry("miniprogram");
        } else {
            // The fallback reports "default" only for the creating intent and only when it is not
            // a camera-switch intent, so a plain onNewIntent reports nothing.
            boolean needSwitchCamera = intent.getBooleanExtra("mainactivity:switch", false);
            if (recreate && !needSwitchCamera) {
                StatsReporter.reportAppLaunch("default", this);
            }
        }
    }

    private void dispatchEntry(String from) {
        // TextUtils.isEmpty treats the null left by an earlier report like an empty string.
        // Without a URI, "push" reports a push launch, while "deeplink" and "miniprogram" both
        // report desktop.
        if (!TextUtils.isEmpty(deeplinkUri)) {
            StatsReporter.reportLaunchWithDeeplink(from, this, deeplinkPage, deeplinkUri);
            deeplinkPage = null;
            deeplinkUri = null;
        } else if ("push".equals(from)) {
            StatsReporter.reportAppLaunch("push", this);
        } else {
            StatsReporter.reportAppLaunch("desktop", this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Cancels a keep-alive start that is still pending when the activity is destroyed
            // within its first three seconds.
            mHandler.removeCallbacks(keepAliveTask);
        }
        CodeCoverageUploader.uploadCoverage(getApplicationContext());
        super.onDestroy();
        MessageLogClientManager.end(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.getInstance().shouldClearUpgradeTag()) {
            AppUpgradeUtils.clearUpgradeRecord();
        }
        // 60*60*1000 = 3,600,000 ms. Example: a resume 59 minutes after the last counted one is
        // skipped unless hasReportedLaunch is false; one at 61 minutes requests config 775 again
        // and resets the timestamp.
        if (System.currentTimeMillis() - lastResumeTime > 60 * 60 * 1000 || !hasReportedLaunch) {
            boolean isNewUser = AppSettings.getInstance().isNewUser();
            // The old flag is set to "2" only on the first pass for this instance when
            // isSameVersion() was false and the user is not new.
            if (!hasReportedLaunch && !isNewUser) {
                AppSettings.getInstance().setOldFlag("2");
            }
            hasReportedLaunch = true;

            SceneGlobalConfig config = new SceneGlobalConfig();
            config.requestConfig(775);
            lastResumeTime = System.currentTimeMillis();
        }
        // Zero means not yet recorded, so only the first resume in the process stamps this time.
        if (LaunchTimeMonitor.mainFirstResumeTime == 0) {
            LaunchTimeMonitor.mainFirstResumeTime = System.currentTimeMillis();
        }
        FilterRenderConfig.mainResumed = true;
        // Runs on every resume, in addition to the delayed start scheduled from onCreate.
        KeepAliveHelper.start(this);
        if (!VersionConfig.skipUpgradeCheck) {
            UpgradeManager.getInstance().showUpgradeDialog(getSupportFragmentManager());
        }
    }

    private void initAnalytics() {
        AnalyticsWrapper wrapper = new AnalyticsWrapper();
        wrapper.start(this);
    }

    /**
     * 注册idlehandler，在主线程空闲时做一些耗时操作，保证主线程不卡顿。
     */
    @SuppressLint("NewApi")
    private void registerIdleHandlers() {
        // Returning false from queueIdle removes an idle handler after it runs, so each handler
        // here runs once, on the main thread, the first time the main queue goes idle.
        MessageQueue.IdleHandler flushHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                KVSysConfigStorage.getInstance().flush();
                //检查deviceID是否变化，变化则更新
                TtPushManager.getInstance().checkDeviceIdChanged();
                return false;
            }
        };
        Looper.getMainLooper().getQueue().addIdleHandler(flushHandler);

        MessageQueue.IdleHandler deviceIdHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                //如果还没有拿到did，主动去拿，防止did没及时获取到
                if (!TextUtils.isEmpty(AppLogInfoService.getInstance().getServerDeviceId())) {
                    // A non-empty server device id means no check is needed; either way the
                    // handler is removed after this run.
                    return false;
                }

                TtPushManager.getInstance().checkDeviceIdChanged();

                return false;
            }
        };
        Looper.getMainLooper().getQueue().addIdleHandler(deviceIdHandler);
    }
}
