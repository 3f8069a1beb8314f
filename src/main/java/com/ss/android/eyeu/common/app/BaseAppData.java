/*
 * Holds app-wide state for update prompts and push confirmation, loaded from SharedPreferences and
 * driven by session and update-check callbacks. After an update check, a delayed task on the
 * resumed BaseActivity runs checkPreDownload. That method may start a Wi-Fi pre-download, waits
 * out a pre-download delay window, then shows an update hint gated by a delay that doubles from 1
 * to 16 days. d runs the same pre-download and window steps, but in the always-show case it shows
 * a dialog that can broadcast an exit-app action. It then sets exitPromptShown, which halts
 * checkPreDownload until d runs again.
 */
package com.ss.android.eyeu.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.pushmanager.message.MessageAppManager;
import com.ss.baselibrary.EventCenter;
import com.ss.update.UpdateManager;

import org.json.JSONObject;

/**
 * Core application state and lifecycle management.
 */
public class BaseAppData extends BaseAppSettings implements AppLog.ILogSessionHook, UpdateManager.UpdateCheckListener {

    public static final EventCenter.EventType accountRefreshType = new EventCenter.EventType("TYPE_ACCOUNT_REFRESH");
    public static final EventCenter.EventType addressBookUpdateType = new EventCenter.EventType("TYPE_ADDRESSSBOOK_UPDATE");

    // Update/download state
    protected int preDownloadVersion;
    protected long preDownloadStartTime;
    protected int preDownloadDelayDays;
    /**
     * A value of -1 means the pre-download window is measured in preDownloadDelayDays instead of
     * seconds.
     */
    protected long preDownloadDelaySeconds;
    protected int lastHintVersion;
    /**
     * Wait before the next hint of the same version, kept between 1 and 16 on load and doubled
     * after each shown hint.
     */
    protected int hintDelayDays;
    protected long lastHintTime;
    protected int lastVersionCode = 0;
    protected boolean loaded;
    /**
     * In-memory copy of the confirm_push value. -1 matches neither 1 nor 0, so the first
     * setPushConfirmed call in a process always writes.
     */
    private static int confirmPushFlag = -1;

    /**
     * volatile, so the value set in onLogSessionStart is visible to other threads without locking.
     */
    private volatile long lastSessionStartTime;
    /**
     * Set once d has shown its exit-capable dialog. While true, both the delayed task from
     * onUpdateChecked and checkPreDownload return early.
     */
    private boolean exitPromptShown = false;

    /**
     * Throws unless sInstance holds a BaseAppData, whereas isInitialized only checks for non-null,
     * so isInitialized can be true while this still throws.
     */
    public static BaseAppData getInstance() {
        if (!(sInstance instanceof BaseAppData)) {
            throw new IllegalStateException("BaseAppData not init");
        }
        return (BaseAppData) sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    protected BaseAppData(AppContext context) {
        super(context);
    }

    @Override
    protected void loadPrefs(SharedPreferences prefs) {
        super.loadPrefs(prefs);
        preDownloadVersion = prefs.getInt("pre_download_version", 0);
        preDownloadStartTime = prefs.getLong("pre_download_start_time", 0l);
        preDownloadDelayDays = prefs.getInt("pre_download_delay_days", 0);
        // The -1 default selects the day-based delay window in checkPreDownload and d.
        preDownloadDelaySeconds = prefs.getLong("pre_download_delay_second", -1l);
        lastHintVersion = prefs.getInt("last_hint_version", 0);
        hintDelayDays = prefs.getInt("hint_version_delay_days", 1);
        // Clamps stored values into 1..16, so 0 becomes 1 and 40 becomes 16, matching the range
        // the backoff in checkPreDownload produces.
        if (hintDelayDays < 1) {
            hintDelayDays = 1;
        } else if (hintDelayDays > 16) {
            hintDelayDays = 16;
        }
        lastHintTime = prefs.getLong("last_hint_time", 0l);
        lastVersionCode = prefs.getInt("last_version_code", 0);
        loaded = true;
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
    }

    @Override
    protected void loadData(Context ctx) {
        super.loadData(ctx);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        if (!checkActivity(activity)) {
        }
    }

    @Override
    public void onActivityResumed(BaseActivity activity) {
        super.onActivityResumed(activity);
        MessageAppManager.getInstance().onActivityResumed(activity);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
        }
    }

    // === AppLog.ILogSessionHook ===

    @Override
    public void onLogSessionBatchEvent(long sessionId, String sessionKey, JSONObject event) {

    }

    /**
     * Sends MSG_SESSION_START, then stores the session id passed in.
     */
    @Override
    public void onLogSessionStart(long sessionId) {
        handler.sendEmptyMessage(MSG_SESSION_START);
        this.lastSessionStartTime = sessionId;
    }

    @Override
    public void onLogSessionTerminate(long sessionId, String sessionKey, JSONObject event) {

    }

    @Override
    protected void onSettingsLoaded() {

    }

    // === UpdateManager.UpdateCheckListener ===

    /**
     * Schedule the update check for the current activity after the prompt delay.
     */
    @Override
    public void onUpdateChecked() {
        // The delay is in seconds, so 3 gives a 3000 ms post. The task then proceeds only if
        // activityRef holds a resumed BaseActivity and no exit prompt is up.
        syncState();
        int promptDelay = UpdateManager.getInstance().getPromptDelaySeconds();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitPromptShown || activityRef == null) return;
                Activity activity = activityRef.get();
                if (!(activity instanceof BaseActivity) || !((BaseActivity) activity).isActivityResumed()) {
                    return;
                }
                checkPreDownload(activity);
            }
        }, promptDelay * 1000);
    }

    /**
     * Evaluate update state and begin a pre-download or prompt the user.
     */
    void checkPreDownload(final Context context) {
        if (exitPromptShown) return;
        UpdateManager um = UpdateManager.getInstance();
        if (!um.isUpdateAvailable()) return;

        long now = System.currentTimeMillis();
        int currentVersion = um.getLatestVersionCode();
        SharedPreferences.Editor editor = null;

        // Check if we need to schedule a pre-download
        if (um.isPreDownloadEnabled()) {
            // A new latest version restarts the pre-download window at now and persists the
            // server's delay settings. The same version keeps its original start time, so repeated
            // checks do not extend the window.
            if (currentVersion != preDownloadVersion) {
                preDownloadVersion = currentVersion;
                preDownloadDelayDays = um.getPreDownloadDelayDays();
                preDownloadDelaySeconds = um.getPreDownloadDelaySeconds();
                preDownloadStartTime = now;
                editor = getPrefs(context).edit();
                editor.putInt("pre_download_version", preDownloadVersion);
                editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                editor.putLong("pre_download_delay_second", preDownloadDelaySeconds);
                editor.putLong("pre_download_start_time", preDownloadStartTime);
                com.bytedance.article.common.utility.c.a.a(editor);
            }
            if (Logger.debug()) Logger.i("UpdateHelper", "need pre download, version " + preDownloadVersion + ", delay " + preDownloadDelayDays + ", delay s " + preDownloadDelaySeconds + ", start " + preDownloadStartTime);
            // A download starts only when no APK is already downloaded and the device is on Wi-Fi.
            if (um.getDownloadedApk() == null && NetworkUtils.isWifi(context)) {
                um.startPreDownload();
                if (Logger.debug()) Logger.i("UpdateHelper", "begin pre download");
            }
        }

        // Check if we're within the pre-download delay window
        if (preDownloadDelaySeconds != -1) {
            // This seconds branch applies whenever the stored value is not -1 and takes priority
            // over days. Example: 7200 s started at T keeps returning until T + 7200000 ms; with
            // -1 and 3 days the wait is 259200000 ms. When pre-download is disabled, neither
            // branch returns.
            if (um.isPreDownloadEnabled() && now - preDownloadStartTime < preDownloadDelaySeconds * 1000) {
                if (Logger.debug()) Logger.i("UpdateHelper", "in ore download delay second");
                return;
            }
        } else if (um.isPreDownloadEnabled() && now - preDownloadStartTime < preDownloadDelayDays * 24 * 3600 * 1000l) {
            if (Logger.debug()) Logger.i("UpdateHelper", "in pre download delay");
            return;
        }

        // Check if we've already hinted this version recently
        if (Logger.debug()) Logger.i("UpdateHelper", "hint version " + lastHintVersion + ", delay " + hintDelayDays + ", start " + lastHintTime);
        // A version not hinted before resets the wait to zero, so now minus 0 passes and the hint
        // shows on the first eligible check.
        if (currentVersion != lastHintVersion) {
            hintDelayDays = 0;
            lastHintTime = 0l;
        }
        long delayMs = hintDelayDays * 24 * 3600 * 1000l;
        if (!(now - lastHintTime >= delayMs)) return;

        // Without Wi-Fi the hint is skipped unless the update manager asks to always show it, and
        // the delay is not advanced in that case.
        if (!(NetworkUtils.isWifi(context) || um.shouldAlwaysShowHint())) return;

        // Grow the delay exponentially up to 16 days max
        if (hintDelayDays <= 0) {
            // Backoff after each shown hint goes 1, 2, 4, 8, 16 and stays at 16. The new value
            // gates the next hint of this version.
            hintDelayDays = 1;
        } else {
            hintDelayDays *= 2;
            if (hintDelayDays > 16) {
                hintDelayDays = 16;
            }
        }
        lastHintVersion = currentVersion;
        lastHintTime = now;
        // State is written before the dialog is shown, so a dismissed dialog still counts as this
        // version's hint.
        editor = getPrefs(context).edit();
        editor.putInt("last_hint_version", lastHintVersion);
        editor.putInt("hint_version_delay_days", hintDelayDays);
        editor.putLong("last_hint_time", lastHintTime);
        com.bytedance.article.common.utility.c.a.a(editor);
        um.showUpdateDialog(context, false, null);
    }

    /**
     * Show the update prompt with a callback that broadcasts the exit-app action.
     */
    public void d(final Context context) {
        // Cleared first, so calling d reopens checkPreDownload even if an earlier exit prompt was
        // shown.
        exitPromptShown = false;
        UpdateManager um = UpdateManager.getInstance();
        if (!um.isUpdateAvailable()) return;

        long now = System.currentTimeMillis();
        int currentVersion = um.getLatestVersionCode();
        SharedPreferences.Editor editor = null;

        // Schedule a pre-download if needed
        if (um.isPreDownloadEnabled()) {
            if (currentVersion != preDownloadVersion) {
                preDownloadVersion = currentVersion;
                preDownloadDelayDays = um.getPreDownloadDelayDays();
                preDownloadDelaySeconds = um.getPreDownloadDelaySeconds();
                preDownloadStartTime = now;
                editor = getPrefs(context).edit();
                editor.putInt("pre_download_version", preDownloadVersion);
                editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                editor.putLong("pre_download_delay_second", preDownloadDelaySeconds);
                editor.putLong("pre_download_start_time", preDownloadStartTime);
                com.bytedance.article.common.utility.c.a.a(editor);
            }
            if (um.getDownloadedApk() == null && NetworkUtils.isWifi(context)) {
                um.startPreDownload();
            }
        }

        // Check delay window
        boolean inDelay = false;
        // Same window rule as checkPreDownload, returning silently while inside the window.
        if (preDownloadDelaySeconds != -1) {
            if (um.isPreDownloadEnabled() && now - preDownloadStartTime < preDownloadDelaySeconds * 1000) {
                inDelay = true;
            }
        } else if (um.isPreDownloadEnabled() && now - preDownloadStartTime < preDownloadDelayDays * 24 * 3600 * 1000l) {
            inDelay = true;
        }

        if (inDelay) return;

        // Only the always-show case prompts here. The hint version and time are recorded but
        // hintDelayDays is not, so the next checkPreDownload for this version waits the existing
        // delay counted from now.
        if (um.shouldAlwaysShowHint()) {
            lastHintVersion = currentVersion;
            lastHintTime = now;
            editor = getPrefs(context).edit();
            editor.putInt("last_hint_version", lastHintVersion);
            editor.putLong("last_hint_time", lastHintTime);
            com.bytedance.article.common.utility.c.a.a(editor);
            // Passes true and a callback that sends the exit_app action as a local broadcast, so
            // only receivers registered with LocalBroadcastManager in this process get it.
            um.showUpdateDialog(context, true, new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent("com.ss.android.common.app.action.exit_app"));
                }
            });
            // Set after the dialog call, which turns off the update-check path until d runs again.
            exitPromptShown = true;
        }
    }

    /**
     * Set push notification confirmation state.
     */
    public static synchronized void setPushConfirmed(Context context, boolean confirmed) {
        // Synchronized on the class so the compare and write happen together. It maps confirmed to
        // 1 or 0 and acts only on a change from the cached flag, so two calls with true write
        // once. Any exception is caught and dropped, and confirmPushFlag is set before the write
        // and push steps.
        boolean enabled = true;
        try {
            int newFlag = confirmed ? 1 : 0;
            if (confirmPushFlag != newFlag) {
                confirmPushFlag = newFlag;
                SharedPreferences prefs = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("confirm_push", confirmPushFlag);
                com.bytedance.common.utility.b.a.a(editor);
                // A flag of 0 disables push; 1 leaves it enabled.
                if (confirmPushFlag <= 0) {
                    enabled = false;
                }
                MessageAppManager.getInstance().setPushEnabled(context, enabled);
            }
        } catch (Exception ignored) {
        }
    }
}
