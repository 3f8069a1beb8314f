/*
 * Holds the push and notification switches controlled by the server and by the user, persists them
 * through the PersistentModule callbacks and forwards them to MessageAppManager. The statics
 * sAllowSettingsNotifyEnable and sEnabledByDefault are shared by all callers and feed both the
 * defaults and the isAllowedBySettings gate. notifyEnabled, shutPushOnStopService, the
 * questionnaire URL and the job-service flag live on the single instance. Server JSON arrives
 * through acceptsJson and matchesJson, stored values through readPrefs and writePrefs, and reset,
 * refresh and applyPushServices push the resulting state to the push library.
 */
package com.ss.android.eyeu.common.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.article.common.utility.compat.EditorUtils;
import com.bytedance.frameworks.base.service.ServiceManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.eyeu.common.app.AppConfig;
import com.ss.android.eyeu.common.app.BaseApplication;
import com.ss.android.eyeu.common.app.PersistentModule;
import com.ss.android.eyeu.common.app.PreferenceHost;
import com.ss.android.pushmanager.app.ShutPushType;
import com.ss.android.pushmanager.message.MessageAppManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Push settings from server.
 */
public class PushSettings implements PersistentModule {
    private Context context;

    /**
     * This is the default for every unset switch. refreshAllowSettings overwrites it from the
     * server gate, so later defaults follow the last gate value.
     */
    public static boolean sEnabledByDefault = true;

    /**
     * A value above 0 allows push and 0 denies it.
     */
    protected static int sAllowSettingsNotifyEnable =
        -1; // -1 means not read from preferences yet.
    /**
     * Consulted by getShutPushType only while sEnabledByDefault is true.
     */
    public static ShutPushType sShutPushType = ShutPushType.BACK_CONTROL;


    /** URl for uninstall questionnaire. */
    protected String uninstallQuestionUrl =
        AppConfig.uninstallQuestionnaireUrl;

    /**
     * Instance field initializers run before the constructor body, so this field and
     * shutPushOnStopService take the static defaults current at the moment the singleton is built.
     */
    protected int allowPushJobService = sEnabledByDefault ? 1 : 0;

    /** Whether shut push process if stop service. */
    protected int shutPushOnStopService =
        (getShutPushType() == ShutPushType.CLOSE_SERVICE) ? 1 : 0;

    /** Private constructor. */
    private PushSettings() {
        // Registers this instance as the PersistentModule service. Only getInstance calls the
        // constructor, so this happens once.
        ServiceManager.registerService(PersistentModule.class, this);
        this.context = BaseApplication.getInstance();
    }

    private static PushSettings sInstance = null;

    public synchronized static PushSettings getInstance() {
        if (sInstance == null) {
            sInstance = new PushSettings();
        }
        return sInstance;
    }

    protected boolean notifyEnabled = true;

    /**
     * Push is allowed outright when it is not shut, and when shut it is still allowed if
     * notifications are on. Example: gate 1 and shutPushOnStopService 0 give true whatever
     * notifyEnabled is. Gate 0 makes isPushShut true and isNotifyEnabled false, so the result is
     * false.
     */
    public boolean isPushAllowed() {
        if (!isPushShut()) {
            return true;
        }

        // Settings switch.
        return isNotifyEnabled();
    }

    /**
     * Push is shut when the server gate denies it or when the stop-service flag is above 0.
     */
    public boolean isPushShut() {

        if (!isAllowedBySettings(context)) {
            return true;
        }

        // push off.
        return (shutPushOnStopService > 0);
    }

    /**
     * whether allow push by setting, 提供给服务端开关推送功能
     *
     * @param paramContext paramContext
     * @return push enable
     */
    public synchronized static boolean isAllowedBySettings(Context paramContext) {
        boolean allow;
        try {
            // The preference is read only while the cached value is -1. If no PreferenceHost is
            // registered, the value stays -1; since -1 > 0 is false, push is denied and the read
            // is retried on the next call.
            if (sAllowSettingsNotifyEnable == -1) {
                PreferenceHost preferenceHost = ServiceManager.getService(PreferenceHost.class);
                if (preferenceHost != null) {
                    sAllowSettingsNotifyEnable = preferenceHost.getPreferences().
                        getInt("allow_settings_notify_enable", sEnabledByDefault ? 1 : 0);
                }
            }

            allow = sAllowSettingsNotifyEnable > 0;
        } catch (Exception e) {
            // Any exception while reading preferences allows push rather than blocking it.
            allow = true;
        }
        return allow;
    }

    /**
     * Both the server gate and the user's switch must be on.
     */
    public boolean isNotifyEnabled() {
        return isAllowedBySettings(context) && notifyEnabled;
    }

    /**
     * Marks a user change since the last setEnabled call, so setEnabled writes the prefs even when
     * it is called with false.
     */
    private boolean settingsChanged = false;

    /**
     * The argument must not be null, because it is unboxed for the comparison. MessageAppManager
     * is told only when the value actually changes, but the field is updated on every call.
     */
    public void setNotifyEnabled(Boolean notifyEnabled) {
        settingsChanged = true;
        if (this.notifyEnabled != notifyEnabled) {
            MessageAppManager.getInstance().setNotifyEnabled(context, AppLog.getAppId(), notifyEnabled);
        }
        this.notifyEnabled = notifyEnabled;
        // Without a PreferenceHost, the new value is neither saved nor applied to any channel;
        // only the field and the manager change.
        PreferenceHost preferenceHost = ServiceManager.getService(PreferenceHost.class);
        if (null != preferenceHost) {
            SharedPreferences.Editor editor = preferenceHost.getPreferences().edit();
            editor.putBoolean("notify_enabled", this.notifyEnabled);
            EditorUtils.apply(editor);
            preferenceHost.setFlag(true);
            // Registrations are re-applied here only when push is shut and notifications are on,
            // because applyPushServices needs both its argument and isNotifyEnabled to be true.
            applyPushServices(isPushShut());
            // Channels 6, 1 and 7 are each touched only when AppLog reports 1 for that channel.
            // Turning notifications off unregisters those channels; turning them on refreshes
            // their registration.
            if (!notifyEnabled) {
                if (1 == AppLog.getAllowPushService(6)) {
                    MessageAppManager.getInstance().unregisterPush2(this.context, 6);
                }

                if (1 == AppLog.getAllowPushService(1)) {
                    MessageAppManager.getInstance().unregisterPush2(this.context, 1);
                }

                if (1 == AppLog.getAllowPushService(7)) {
                    MessageAppManager.getInstance().unregisterPush2(this.context, 7);
                }
            } else {
                if (1 == AppLog.getAllowPushService(6)) {
                    MessageAppManager.getInstance().updatePushRegistration(this.context, 6);
                }

                if (1 == AppLog.getAllowPushService(1)) {
                    MessageAppManager.getInstance().updatePushRegistration(this.context, 1);
                }

                if (1 == AppLog.getAllowPushService(7)) {
                    MessageAppManager.getInstance().updatePushRegistration(this.context, 7);
                }
            }
        }
    }

    /**
     * When push is off by default, the shut type is forced to CLOSE_SERVICE, which makes the
     * stop-service defaults elsewhere evaluate to 1.
     */
    public static ShutPushType getShutPushType() {
        if (PushSettings.sEnabledByDefault) {
            return PushSettings.sShutPushType;
        } else {
            return ShutPushType.CLOSE_SERVICE;
        }
    }

    /**
     * Copies the current gate result into sEnabledByDefault, so the defaults used by matchesJson,
     * readPrefs and getShutPushType follow the server gate.
     */
    public static synchronized void refreshAllowSettings(Context paramContext) {
        if (isAllowedBySettings(paramContext)) {
            PushSettings.sEnabledByDefault = true;
        } else {
            PushSettings.sEnabledByDefault = false;
        }
    }

    /**
     * A null json resets notifyEnabled to true and always reports a change. Otherwise apn_notify
     * must be exactly 1 to enable, and a missing key reads as 0. Example: notifyEnabled true with
     * apn_notify 0 sets it to false and returns true.
     */
    @Override
    public boolean acceptsJson(JSONObject json) {
        boolean changed = true;
        if (null == json) {
            this.notifyEnabled = true;
        } else {
            boolean notify = json.optInt("apn_notify", 0) == 1;
            changed = notify != this.notifyEnabled;
            this.notifyEnabled = notify;
        }

        return changed;
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        // not supported.
    }

    /**
     * json must not be null. An int setting is taken only when it differs from the current value
     * and is not negative, so a -1 from the server leaves it unchanged. The method returns true if
     * any setting changed.
     */
    @Override
    public boolean matchesJson(JSONObject json) {
        boolean changed = false;

        // settings for stop service.
        int shut = json.optInt("shut_push_on_stop_service",
            (getShutPushType() == ShutPushType.CLOSE_SERVICE) ? 1 : 0);

        if (shut != shutPushOnStopService && shut >= 0) {
            shutPushOnStopService = shut;
            changed = true;
        }

        int notifyEnable = json.optInt("allow_settings_notify_enable", sEnabledByDefault ? 1 : 0);
        if (notifyEnable != PushSettings.sAllowSettingsNotifyEnable && notifyEnable >= 0) {
            // The old gate is kept so that services are re-applied only when the gate had been 0
            // or unread (-1). Example: going from 0 to 1 calls applyPushServices(true), while
            // going from 1 to 0 passes false.
            int lastNotifyEnable = PushSettings.sAllowSettingsNotifyEnable;
            PushSettings.sAllowSettingsNotifyEnable = notifyEnable;
            // The static is set before refreshAllowSettings runs, so sEnabledByDefault reflects
            // the new gate. This also changes the default used for allow_push_job_service below.
            refreshAllowSettings(context);
            MessageAppManager.getInstance().setNotifyEnabled(this.context, AppLog.getAppId(), isNotifyEnabled());
            applyPushServices(lastNotifyEnable <= 0);
            MessageAppManager.getInstance().setShutPushOnStopService(this.context, (isPushShut()) ? 1 : 0);
            changed = true;
        }

        // A missing key falls back to the configured questionnaire URL. The null check covers the
        // case where that fallback is itself null.
        String questionUrl = json.optString("uninstall_question_url",
            AppConfig.uninstallQuestionnaireUrl);
        if (null != questionUrl) {
            if (!questionUrl.equals(uninstallQuestionUrl)) {
                // new url.
                uninstallQuestionUrl = questionUrl;
                changed = true;
            }
        }

        int allowPushJobService = json.optInt("allow_push_job_service",
            sEnabledByDefault ? 1 : 0);
        if (allowPushJobService != this.allowPushJobService
            && allowPushJobService >= 0) {
            this.allowPushJobService = allowPushJobService;
            changed = true;
        }

        return changed;
    }

    /**
     * Does nothing unless notifications are on and isApply is true. It then sets the version-code
     * flag, initializes MessageAppManager and refreshes channels 1, 6 and 7 without checking
     * AppLog for each channel.
     */
    public void applyPushServices(boolean isApply) {
        if (isNotifyEnabled() && isApply) {
            PreferenceHost preferencesHost = ServiceManager.getService(PreferenceHost.class);
            if (preferencesHost != null) {
                MessageAppManager.getInstance().setHasVersionCode(this.context, preferencesHost
                    .getVersionCode() > 0);
            }
            MessageAppManager.getInstance().init();
            MessageAppManager.getInstance().updatePushRegistration(this.context, 1);

            MessageAppManager.getInstance().updatePushRegistration(this.context, 6);

            MessageAppManager.getInstance().updatePushRegistration(this.context, 7);
        }
    }

    /**
     * Uses the same keys that readPrefs reads, so a write followed by a read restores all five
     * values. The gate written here is the shared static value.
     */
    @Override
    public void writePrefs(SharedPreferences.Editor editor) {
        editor.putInt("shut_push_on_stop_service", shutPushOnStopService);
        editor.putInt("allow_settings_notify_enable", sAllowSettingsNotifyEnable);
        editor.putString("uninstall_question_url", uninstallQuestionUrl);
        editor.putBoolean("notify_enabled", notifyEnabled);
        editor.putInt("allow_push_job_service", allowPushJobService);
    }

    @Override
    public void readPrefs(SharedPreferences sharedPreferences) {
        // Missing keys fall back to the static defaults current at read time, and notifyEnabled
        // falls back to true.
        shutPushOnStopService = sharedPreferences.getInt("shut_push_on_stop_service",
            (getShutPushType() == ShutPushType.CLOSE_SERVICE) ? 1 : 0);
        sAllowSettingsNotifyEnable = sharedPreferences.getInt("allow_settings_notify_enable",
            PushSettings.sEnabledByDefault ? 1 : 0);
        uninstallQuestionUrl = sharedPreferences.getString("uninstall_question_url",
            AppConfig.uninstallQuestionnaireUrl);
        allowPushJobService = sharedPreferences.getInt("allow_push_job_service",
            sEnabledByDefault ? 1 : 0);
        notifyEnabled = sharedPreferences.getBoolean("notify_enabled", true);
    }

    @Override
    public void reset() {
        // Acts only when both the client id and the server device id are non-empty. It then pushes
        // the shut flag and service settings, initializes MessageAppManager and registers channels
        // 1, 6 and 7. Finally it sends the questionnaire URL and the job-service flag before
        // calling syncPushSettings.
        if (!StringUtils.isEmpty(AppLog.getClientId())) {
            if (!StringUtils.isEmpty(AppLog.getServerDeviceId())) {
                MessageAppManager.getInstance().setShutPushOnStopService(context, (isPushShut() ? 1 : 0));
                Map<String, Integer> map = new HashMap();
                map.put("allow_push_service", AppLog.getAllowPushService(2));
                map.put("http_monitor_port", AppLog.getHttpMonitorPort());
                MessageAppManager.getInstance().updateServiceSettings(context, AppLog.getAppId(), map);
                MessageAppManager.getInstance().init();
                MessageAppManager.getInstance().updatePushRegistration(this.context, 1);

                MessageAppManager.getInstance().updatePushRegistration(this.context, 6);

                MessageAppManager.getInstance().updatePushRegistration(this.context, 7);

                MessageAppManager.getInstance().setUninstallQuestionUrl(context, uninstallQuestionUrl);
                MessageAppManager.getInstance().setAllowPushJobService(context, (allowPushJobService > 0));
                MessageAppManager.getInstance().syncPushSettings();
            }
        }
    }

    @Override
    public void refresh() {
        // reset "uninstall" setting.
        MessageAppManager.getInstance().setUninstallQuestionUrl(context, uninstallQuestionUrl);

        MessageAppManager.getInstance().setShutPushOnStopService(context, (isPushShut() ? 1 : 0));
        MessageAppManager.getInstance().setNotifyEnabled(context, AppLog.getAppId(), isNotifyEnabled());
        MessageAppManager.getInstance().setAllowPushJobService(context, allowPushJobService > 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // apn_notify and the system notification state are written only when enabling or after a
        // user change through setNotifyEnabled. The change flag is cleared in either case.
        if (enabled || settingsChanged) {
            PreferenceHost preferenceHost = ServiceManager.getService(PreferenceHost.class);
            if (null != preferenceHost) {
                preferenceHost.saveInt("apn_notify", notifyEnabled ? 1 : 0);
                preferenceHost.saveBoolean("notification_enable", ToolUtils.areNotificationsEnabled(context));
            }
        }

        settingsChanged = false;
    }
}
