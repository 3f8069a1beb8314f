package com.ss.android.eyeu.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.article.common.utility.compat.EditorUtils;
import com.bytedance.frameworks.base.service.ServiceManager;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.account.event.SettingEvent;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.task.SettingsFetchThread;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.MessageBus;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The app's one settings store (also called AppSettings by the screens): the "app_setting"
 * preferences, the server settings that SettingsFetchThread brings, and the activity the user is
 * on. BaseAppData and the account store extend it; the application installs its store through
 * setAppHook.
 */
public class BaseAppSettings implements PreferenceHost, AppLog.ConfigUpdateListener {

    public static final String PREFS_NAME = "app_setting";
    /** Sent by BaseAppData when an app-log session starts. */
    public static final int MSG_SESSION_START = 103;
    public static final int MSG_SETTINGS_OK = 10;
    public static final int MSG_SETTINGS_ERROR = 11;

    protected static BaseAppSettings sInstance;
    private static Hooks.IntCallback stateCallback;
    protected static boolean[] pushConfig = new boolean[7];

    protected final AppContext appContext;
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };
    protected WeakReference<Activity> activityRef;
    protected int settingsVersion;
    protected boolean settingsLoaded;
    /** The server's native crash state; the state callback hears each change. */
    protected int crashState;
    private int syncedState = -1;
    private boolean flag;
    private volatile boolean fetching;

    protected BaseAppSettings(AppContext context) {
        this.appContext = context;
        ServiceManager.registerService(PreferenceHost.class, this);
    }

    /** The module that keeps its state in these preferences (the push settings), or null. */
    private static PersistentModule module() {
        return ServiceManager.getService(PersistentModule.class);
    }

    public static BaseAppSettings getInstance() {
        return sInstance;
    }

    /** The installed store, or a plain one for a process that installs none. */
    public static synchronized BaseAppSettings getInstance(AppContext context) {
        if (sInstance == null) {
            sInstance = new BaseAppSettings(context);
        }
        return sInstance;
    }

    public static synchronized void setAppHook(BaseAppSettings hook) {
        sInstance = hook;
        hook.init(hook.appContext.getContext());
    }

    public static void setStateCallback(Hooks.IntCallback callback) {
        stateCallback = callback;
    }

    public static void setPushConfig(boolean... flags) {
        pushConfig = flags;
    }

    public static boolean isAgreed(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("agreed", false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        EditorUtils.apply(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("agreed", agreed));
    }

    public void init() {
        init(appContext.getContext());
    }

    public void init(Context ctx) {
        loadData(ctx);
    }

    protected void loadData(Context ctx) {
        loadPrefs(getPrefs(ctx));
    }

    protected void loadPrefs(SharedPreferences prefs) {
        settingsVersion = prefs.getInt("settings_version", 0);
        settingsLoaded = prefs.getBoolean("settings_loaded", false);
        crashState = prefs.getInt("native_crash_state", 0);
        if (module() != null) {
            module().readPrefs(prefs);
        }
    }

    /** Writes the module's state into the preferences. */
    protected void saveData() {
        if (module() != null) {
            SharedPreferences.Editor editor = getPrefs().edit();
            module().writePrefs(editor);
            EditorUtils.apply(editor);
        }
    }

    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPrefs() {
        return getPrefs(appContext.getContext());
    }

    @Override
    public SharedPreferences getPreferences() {
        return getPrefs();
    }

    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public int getVersionCode() {
        return appContext.getVersionCode();
    }

    @Override
    public void saveInt(String key, int value) {
        EditorUtils.apply(getPrefs().edit().putInt(key, value));
    }

    public void saveBoolean(String key, boolean value) {
        EditorUtils.apply(getPrefs().edit().putBoolean(key, value));
    }

    /** Tells the bus that a setting changed; a change the user made is sent with the settings. */
    protected void notifyChanged(boolean byUser) {
        flag |= byUser;
    }

    public boolean isLogEncryptEnabled() {
        return getPrefs().getInt("log_encrypt", 0) > 0;
    }

    public void register(Object subscriber) {
        EventBusHelper.register(subscriber);
    }

    // Camera screen switches.
    public boolean isLongPressGifHint() {
        return getPrefs().getBoolean("long_press_gif_hint", true);
    }

    public void setLongPressGifHint(boolean value) {
        saveBoolean("long_press_gif_hint", value);
    }

    public boolean isLongPressRecordHint() {
        return getPrefs().getBoolean("long_press_record_hint", true);
    }

    public void setLongPressRecordHint(boolean value) {
        saveBoolean("long_press_record_hint", value);
    }

    public boolean isTouchShotEnabled() {
        return getPrefs().getBoolean("touch_shot", false);
    }

    public void setTouchShotEnabled(boolean value) {
        saveBoolean("touch_shot", value);
    }

    public int getPreviewSizeMode() {
        return getPrefs().getInt("preview_size_mode", 0);
    }

    public void setPreviewSizeMode(int mode) {
        saveInt("preview_size_mode", mode);
    }

    // Activities.
    public void onActivityCreated(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** BaseActivity's entry: hands on to the plain one that the stores override. */
    public void onActivityResumed(BaseActivity activity) {
        onActivityResumed((Activity) activity);
    }

    public void onActivityResumed(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void onActivityPaused(Activity activity) {
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    protected boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    // Server settings.
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_SESSION_START:
                if (!settingsLoaded) {
                    fetchSettings();
                }
                break;
            case MSG_SETTINGS_OK:
                fetching = false;
                applySettings((JSONObject) msg.obj);
                break;
            case MSG_SETTINGS_ERROR:
                fetching = false;
                onSettingsApplied(false);
                break;
        }
    }

    public void fetchSettings() {
        if (!fetching) {
            fetching = true;
            new SettingsFetchThread(appContext, settingsVersion, !settingsLoaded, true).start();
        }
    }

    /** From the fetch thread: the settings' data, or null when the fetch failed. */
    public void postSettings(JSONObject data) {
        handler.obtainMessage(data != null ? MSG_SETTINGS_OK : MSG_SETTINGS_ERROR, data).sendToTarget();
    }

    /** data: {"settings_version": n, "app": {...}, "user": {...}} */
    protected void applySettings(JSONObject data) {
        JSONObject app = data.optJSONObject("app");
        JSONObject user = data.optJSONObject("user");
        if (app != null) {
            onSettingsLoaded(app);
        }
        if (user != null) {
            onUserInfoLoaded(user);
        }
        settingsVersion = data.optInt("settings_version", settingsVersion);
        settingsLoaded = true;
        EditorUtils.apply(getPrefs().edit().putInt("settings_version", settingsVersion)
                .putBoolean("settings_loaded", true));
        onSettingsApplied(true);
        onSettingsLoaded();
        syncState();
    }

    protected boolean onSettingsLoaded(JSONObject data) {
        if (module() != null && module().matchesJson(data)) {
            saveData();
        }
        crashState = data.optInt("native_crash_state", crashState);
        EditorUtils.apply(getPrefs().edit().putInt("native_crash_state", crashState)
                .putInt("log_encrypt", data.optInt("log_encrypt", 0)));
        return true;
    }

    protected boolean onUserInfoLoaded(JSONObject data) {
        if (module() != null && module().acceptsJson(data)) {
            saveData();
        }
        return true;
    }

    protected void onSettingsApplied(boolean success) {
        if (module() != null) {
            module().setEnabled(success);
        }
    }

    protected void onSettingsLoaded() {
    }

    /** Tells the state callback the current state when it changed since the last call. */
    protected void syncState() {
        if (crashState != syncedState) {
            syncedState = crashState;
            if (stateCallback != null) {
                stateCallback.onResult(crashState);
            }
        }
    }

    @Override
    public void onConfigUpdate() {
        if (module() != null) {
            module().reset();
        }
        syncState();
        MessageBus.post(new SettingEvent());
    }

    @Override
    public void onRemoteConfigUpdate(boolean success) {
        if (success && !settingsLoaded) {
            fetchSettings();
        }
    }
}
