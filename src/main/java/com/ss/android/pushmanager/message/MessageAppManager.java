/*
 * A process-wide singleton facade that forwards push calls to an adapter created by reflection
 * from class d. Every forwarding method first calls loadAdapter, which makes an attempt only on
 * its first call. If that attempt fails or yields something other than a PushAppAdapter, adapter
 * stays null: forwarded calls become no-ops and extractMessageData returns null. Some calls also
 * return early when the config reports push disabled. registeredMap records the last requested
 * state of each channel, so updatePushRegistration registers an enabled channel once and
 * unregisters a disabled one.
 */
package com.ss.android.pushmanager.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.pushmanager.AppInfo;
import com.ss.android.pushmanager.PushAppAdapter;
import com.ss.android.pushmanager.PushSettingsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一的app里push相关的调用接口, 通过load {@code com.ss.android.pushmanager.d}, 来进行具体的实现
 *
 */

public class MessageAppManager implements PushAppAdapter {
    private static MessageAppManager instance = null;
    /**
     * Set before the load attempt, so a failed reflective load is never retried by this instance.
     */
    private boolean adapterLoaded = false;
    private PushAppAdapter adapter = null;
    /**
     * Maps each channel to its last requested state: true once updatePushRegistration registers
     * it, false after an unregister through this class.
     */
    private Map<Integer, Boolean> registeredMap = new HashMap();

    private MessageAppManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized MessageAppManager getInstance() {
        if (instance == null) {
            instance = new MessageAppManager();
        }

        return instance;
    }

    private void loadAdapter() {
        if (!adapterLoaded) {
            adapterLoaded = true;
            if (!StringUtils.isEmpty("com.ss.android.pushmanager.d")) {
                try {
                    // newInstance needs d's public no-arg constructor. Any Throwable, such as
                    // ClassNotFoundException, is logged and leaves adapter null.
                    Object adapterObject = Class.forName("com.ss.android.pushmanager.d").newInstance();
                    if (adapterObject instanceof PushAppAdapter) {
                        this.adapter = (PushAppAdapter) adapterObject;
                    }
                } catch (Throwable t) {
                    Logger.log("MessageAppManager", "load MessageAppAdapter exception: " + t);
                }
            }

        }
    }

    /**
     * Loads the push adapter ahead of the registration calls that follow it.
     */
    public void init() {
        this.loadAdapter();
    }

    /** The message process's start: the push SDK takes the host's app info. */
    public void initMessageProcess(AppInfo appInfo) {
        setAppInfo(appInfo);
    }

    /** The main process's start: the app's message info goes to the push router. */
    public void initApp(Context context, MessageInfo messageInfo) {
        handleMessage(context, messageInfo);
    }

    /** An activity of the app came to the front. */
    public void onActivityResumed(Activity activity) {
        onStart(activity);
    }

    /** The host's push switch, which syncPushSettings, onStart and the channel calls follow. */
    public void setPushEnabled(Context context, boolean enabled) {
        PushSettingsManager.getConfig().setPushEnabled(enabled);
    }

    /**
     * Keeps whether the host knows its version code among the push settings.
     */
    public void setHasVersionCode(Context context, boolean hasVersionCode) {
        // Written on the calling thread, unlike d's setters, with no loadAdapter call and no
        // push-enabled check.
        Map<String, Boolean> settingsMap = new HashMap<>();
        settingsMap.put("has_version_code", hasVersionCode);
        PushSettingsManager.getConfig().saveAll(context, settingsMap);
    }

    @Override
    public void handleMessage(Context context, MessageInfo messageInfo) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.handleMessage(context, messageInfo);
        }

    }

    @Override
    public void syncPushSettings() {
        this.loadAdapter();
        // loadAdapter runs before the gate, so the adapter is loaded even when push is off.
        if (!PushSettingsManager.getConfig().isPushEnabled()) {
            return;
        }

        if (this.adapter != null) {
            this.adapter.syncPushSettings();
        }

    }

    @Override
    public void updateServiceSettings(Context context, int pushServiceVersion, Map<String, Integer> params) {
        this.loadAdapter();
        if (!PushSettingsManager.getConfig().isPushEnabled()) {
            return;
        }

        if (this.adapter != null) {
            this.adapter.updateServiceSettings(context, pushServiceVersion, params);
        }

    }

    /**
     * Not gated on isPushEnabled, so the notify switch is forwarded even while push is off.
     */
    public void setNotifyEnabled(Context context, int pushServiceVersion, boolean enableNotify) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.setNotifyEnabled(context, pushServiceVersion, enableNotify);
        }

    }

    public void setAppInfo(AppInfo appInfo) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.setAppInfo(appInfo);
        }

    }

    @Override
    public void onStart(Context context) {
        this.loadAdapter();
        if (!PushSettingsManager.getConfig().isPushEnabled()) {
            return;
        }

        if (this.adapter != null) {
            this.adapter.onStart(context);
        }

    }

    @Override
    public void setAllowNetwork(Context context, boolean allowNetwork) {
        this.loadAdapter();
        if (!PushSettingsManager.getConfig().isPushEnabled()) {
            return;
        }

        if (this.adapter != null) {
            this.adapter.setAllowNetwork(context, allowNetwork);
        }

    }

    public String extractMessageData(Intent intent) {
        this.loadAdapter();
        return this.adapter != null ? this.adapter.extractMessageData(intent) : null;
    }

    public void updatePushRegistration(Context context, int channel) {
        // Does nothing for a null context or while push is disabled; otherwise works on the
        // application context.
        if (context != null && PushSettingsManager.getConfig().isPushEnabled()) {
            Context ctx = context.getApplicationContext();
            // Example: channel 1 is enabled and has no entry. The first call records true and
            // registers, and a second call sees true and skips. Once the channel is disabled,
            // every call unregisters and records false, so re-enabling it registers again.
            if (!PushSettingsManager.getConfig().isChannelEnabled(channel)) {
                this.unregisterPush2(ctx.getApplicationContext(), channel);
                this.registeredMap.put(Integer.valueOf(channel), Boolean.valueOf(false));
            } else if (!this.registeredMap.containsKey(Integer.valueOf(channel)) || !this.registeredMap.get(Integer.valueOf(channel)).booleanValue()) {
                // Marked true before registerPush2 runs, so even with no adapter loaded the
                // channel counts as registered and later calls skip it.
                this.registeredMap.put(Integer.valueOf(channel), Boolean.valueOf(true));
                this.registerPush2(ctx, channel);
            }
        }

    }

    /**
     * A direct call bypasses registeredMap, so updatePushRegistration may register the same
     * channel again later.
     */
    public void registerPush2(Context context, int channel) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.registerPush2(context, channel);
        }

    }

    public void unregisterPush2(Context context, int channel) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.unregisterPush2(context, channel);
            // Records false only when an adapter exists; with no adapter the map keeps its prior
            // value here.
            this.registeredMap.put(Integer.valueOf(channel), Boolean.valueOf(false));
        }

    }

    public void setAlias2(Context context, String alias, int channel) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.setAlias2(context, alias, channel);
        }

    }

    public void setShutPushOnStopService(Context context, int value) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.setShutPushOnStopService(context, value);
        }

    }

    public void setUninstallQuestionUrl(Context context, String uninstallQuestionUrl) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.setUninstallQuestionUrl(context, uninstallQuestionUrl);
        }

    }

    public void setAllowPushJobService(Context context, boolean allowPushJobService) {
        this.loadAdapter();
        if (this.adapter != null) {
            this.adapter.setAllowPushJobService(context, allowPushJobService);
        }

    }
}
