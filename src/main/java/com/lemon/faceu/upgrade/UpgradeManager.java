/*
 * Entry point that wires the upgrade pieces into the app's activity lifecycle. init builds the
 * file and info managers, shares the cached info between them and registers a lifecycle callback.
 * Each activity resume then fetches fresh info behind the info manager's throttle, passes it to
 * the file manager and pre-downloads the APK when a dialog is due. showUpgradeDialog shows the
 * prompt only when a dialog is due and the verified APK is already on disk, and wires its controls
 * to install, cancel or disable.
 */
package com.lemon.faceu.upgrade;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * APP升级管理入口类
 */
public class UpgradeManager {
    private final String TAG = "UpgradeManager";
    private UpgradeConfig config;
    private UpgradeFileManager fileManager;
    private UpgradeInfoManager infoManager;
    private UpgradeDialogFragment dialog;
    /**
     * Set by a main-thread message that init posts; callers check it before touching the managers
     * that init creates.
     */
    private boolean initialized = false;
    private Handler mainHandler;

    private static class SingletonHolder {
        private static final UpgradeManager instance = new UpgradeManager();
    }

    /**
     * getInstance returns the shared instance; an instance made with this constructor is separate
     * and needs its own init.
     */
    public UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(UpgradeConfig config) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.config = config;
        fileManager = new UpgradeFileManager(config);
        infoManager = new UpgradeInfoManager(config);
        // The file manager needs the cached info so hasDownloadApk can find an APK downloaded in
        // an earlier run before any new request.
        fileManager.setUpgradeInfo(infoManager.getUpgradeInfo());
        UpgradeLogger.setLogger(config.logger);
        // With no newer version cached, leftover APK and temp files are deleted, e.g. after the
        // upgrade was installed.
        if (!infoManager.hasNewVersion()) {
            fileManager.clearCache();
        }

        //请求升级信息
        config.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(final Activity activity) {
                //放在主线程，为了保证UpgradeManager已经init
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs from the queue behind the message that sets initialized;
                        // if the flag is still false, the resume is only reported as an event.
                        if (!initialized) {
                            Map<String, String> map = new HashMap<>(1);
                            map.put("activity", activity.getClass().getSimpleName());
                            UpgradeLogger.reportEvent("upgrade_check_info_not_init", map);
                            return;
                        }
                        // Checked here so throttled resumes post no task; requestUpgradeInfo
                        // checks again inside the task.
                        if (infoManager.canRequestUpgradeInfo()) {
                            // Both calls inside block on the network, so they run in the task
                            // handed to NetworkUtils2.postTask rather than on this handler.
                            NetworkUtils2.postTask(config, new Runnable() {
                                @Override
                                public void run() {
                                    // 1、获取最新的更新信息
                                    infoManager.requestUpgradeInfo();
                                    // Must follow the request so hasDownloadApk and the download
                                    // use the new URL and hash.
                                    fileManager.setUpgradeInfo(infoManager.getUpgradeInfo());

                                    // 2、是否需要预下载
                                    boolean needShowDialog = infoManager.needShowUpgradeDialog();
                                    boolean hasDownloadApk = fileManager.hasDownloadApk();
                                    boolean isForceUpdate = infoManager.isForceUpdate();
                                    // Pre-download happens only when the dialog would be due and
                                    // the APK is missing: forced updates download on any
                                    // connection, others only on Wi-Fi.
                                    if (needShowDialog && !hasDownloadApk) {
                                        //强制更新，不看任何网络环境都下载
                                        if (isForceUpdate && NetworkUtils2.isNetworkConnected(config.application)) {
                                            fileManager.downloadApk();
                                        } else {//下载
                                            if (NetworkUtils2.isWifiConnected(config.application)) {
                                                fileManager.downloadApk();
                                            }
                                        }
                                    } else {
                                        UpgradeLogger.info(TAG, "update info end , needShowDialog = " + needShowDialog
                                                + ",hasDownloadApk=" + hasDownloadApk);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Posted rather than set directly, so initialized becomes true only after the main thread
        // finishes its current work.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        });
    }


    /**
     * Both a due prompt and the verified APK on disk are required, since confirming installs that
     * file directly.
     */
    private boolean shouldShowDialog() {
        if (!initialized) {
            return false;
        }

        return infoManager.needShowUpgradeDialog() && fileManager.hasDownloadApk();
    }

    public void showUpgradeDialog(final FragmentManager fragmentManager) {
        if (!initialized) {
            UpgradeLogger.reportSimpleEvent("upgrade_check_dialog_not_init");
            return;
        }
        // Delayed by 500 ms on the main handler; the conditions are evaluated when it runs, not
        // when this method is called.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldShowDialog()) {
                    try {
                        // A visible dialog is left alone; a hidden stale one is dismissed before a
                        // new one replaces it.
                        if (dialog != null) {
                            if (dialog.isVisible()) {
                                return;
                            }
                            dialog.dismissAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dialog = UpgradeDialogFragment.newInstance(infoManager.getUpgradeInfo());
                    //确定更新
                    dialog.setConfirmListener(new UpgradeDialogFragment.SureClickListener() {
                        @Override
                        public void onSureClick() {
                            if (dialog != null) {
                                dialog.dismissAllowingStateLoss();
                                dialog = null;
                            }
                            try {
                                // The file is looked up again at click time; failures building or
                                // starting the install intent are logged and reported.
                                UpgradeInstaller.installApk(config.application, fileManager.getDownloadApk());
                                UpgradeLogger.reportSimpleEvent("upgrade_install_app");
                            } catch (Throwable e) {
                                UpgradeLogger.error(TAG, "installApp error", e);
                                UpgradeLogger.postException("installApp error", e);
                            }
                        }
                    });
                    //取消更新
                    dialog.setCancelListener(new UpgradeDialogFragment.CancelClickListener() {
                        @Override
                        public void onCancelClick() {
                            // Hides the dialog for the rest of the process unless the update is
                            // forced.
                            infoManager.markCancelledByUser();
                            dialog.dismissAllowingStateLoss();
                            dialog = null;
                            UpgradeLogger.reportSimpleEvent("upgrade_cancel_dialog");
                        }
                    });
                    dialog.setCheckListener(new UpgradeDialogFragment.CheckChangeListener() {
                        @Override
                        public void onCheckChanged(boolean isChecked) {
                            // Persisted per realVersionName, so unlike cancel it outlasts a
                            // restart.
                            infoManager.saveDisableDialog(isChecked);
                            if (isChecked) {
                                UpgradeLogger.reportSimpleEvent("upgrade_disable_dialog");
                            }
                        }
                    });

                    // Forced updates are made non-cancelable, and needShowUpgradeDialog ignores
                    // both the cancel and disable flags for them, so the prompt returns on later
                    // checks.
                    if (infoManager.isForceUpdate()) {
                        dialog.setCancelable(false);
                    }

                    try {
                        dialog.show(fragmentManager, "upgradeDialog");
                        dialog.setCanceledOnTouchOutside(false);
                        UpgradeLogger.reportSimpleEvent("upgrade_show_dialog");
                    } catch (Throwable e) {
                        UpgradeLogger.error(TAG, "show dialog  error", e);
                        UpgradeLogger.postException("show dialog  error", e);
                    }
                }
            }
        }, 500);
    }

    /**
     * Created lazily for calls that arrive before init has set it.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
