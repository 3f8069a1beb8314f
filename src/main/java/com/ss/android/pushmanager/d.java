/*
 * Implements the push adapter that MessageAppManager loads by class name and forwards to. Message
 * handling, settings sync, app info and app start pass straight to the PushAppRouter singleton.
 * Registration, unregistration and alias calls go to the third-party PushManager. Each setting
 * setter builds a small map and writes it through PushSettingsManager.getConfig().saveAll inside
 * executeTask, so it returns before the write happens and any error in the write is swallowed.
 * Every call that takes a Context does nothing when that Context is null.
 */
package com.ss.android.pushmanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.ss.android.pushmanager.message.MessageInfo;
import com.ss.android.pushmanager.router.PushAppRouter;
import com.ss.android.pushmanager.thirdparty.PushManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基础的方法实现
 *
 */

public class d implements PushAppAdapter {
    @Override
    public void handleMessage(final Context context, MessageInfo messageInfo) {
        if (context == null || messageInfo == null) {
            return;
        }
        PushAppRouter.getInstance().handleMessage(context, messageInfo);

    }

    @Override
    public void syncPushSettings() {
        PushAppRouter.getInstance().syncPushSettings();
    }

    @Override
    public void updateServiceSettings(final Context context, final int pushServiceVersion, final Map<String, Integer> params) {
        // A null context, null params or an empty map skips the write entirely.
        if (context != null && params != null && !params.isEmpty()) {
            this.executeTask(new Task() {
                public void run() {
                    Map settingsMap = new LinkedHashMap();
                    // With pushServiceVersion 3 and params {allow_push_service=1,
                    // http_monitor_port=8080}, the saved entries are allow_push_service="3|1" and
                    // http_monitor_port=8080. If a key is missing, the entry becomes "3|null" or a
                    // null port.
                    settingsMap.put("allow_push_service", pushServiceVersion + "|" + params.get("allow_push_service"));
                    settingsMap.put("http_monitor_port", params.get("http_monitor_port"));
                    PushSettingsManager.getConfig().saveAll(context, settingsMap);
                }
            });
        }

    }

    public void setNotifyEnabled(final Context context, final int pushServiceVersion, final boolean enableNotify) {
        if (context != null) {
            this.executeTask(new Task() {
                public void run() {
                    Map settingsMap = new LinkedHashMap();
                    // Version and flag are stored as one string, e.g. version 3 with true gives
                    // "3|true".
                    settingsMap.put("notify_enable", pushServiceVersion + "|" + enableNotify);
                    PushSettingsManager.getConfig().saveAll(context, settingsMap);
                }
            });
        }

    }

    public void setAppInfo(AppInfo appInfo) {
        if (appInfo != null) {
            Context context = appInfo.getContext();
            PushAppRouter.getInstance().setAppInfo(appInfo);
        }

    }

    @Override
    public void onStart(Context context) {
        if (context != null) {
            PushAppRouter.getInstance().onStart(context);
        }

    }

    @Override
    public void setAllowNetwork(final Context context, final boolean allowNetwork) {
        if (context != null) {
            this.executeTask(new Task() {
                public void run() {
                    Map settingsMap = new LinkedHashMap();
                    settingsMap.put("allow_network", allowNetwork);
                    PushSettingsManager.getConfig().saveAll(context, settingsMap);
                }
            });
        }

    }

    @Override
    public String extractMessageData(Intent intent) {
        // Only an intent whose action is exactly "com.ss.android.message" yields data. Any other
        // action, a null intent, or a missing "message_data" extra gives null.
        if (intent != null && "com.ss.android.message".equals(intent.getAction())) {
            return intent.getStringExtra("message_data");
        }
        return null;
    }

    @Override
    public void registerPush2(Context context, int channel) {
        // The channel check comes before the context check, so a disabled channel is dropped even
        // with a valid context. unregisterPush2 has no such check, so an unregister still reaches
        // PushManager.
        if (!PushSettingsManager.getConfig().isChannelEnabled(channel)) {
            return;
        }

        if (context != null) {
            PushManager.inst().registerPush(context, channel);
        }
    }

    @Override
    public void unregisterPush2(Context context, int channel) {
        if (context != null) {
            PushManager.inst().unregisterPush(context, channel);
        }
    }

    @Override
    public void setAlias2(Context context, String alias, int channel) {
        if (context != null && !TextUtils.isEmpty(alias)) {
            // Any Throwable from setAlias is swallowed, so a failed alias bind is silent to the
            // caller.
            try {
                PushManager.inst().setAlias(context, alias, channel);
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Runs the task on an AsyncTask started through AsyncTaskUtils. Errors thrown by the task and
     * a failure to start the AsyncTask are both caught and dropped, so callers get no signal of
     * success or failure, and the result is always null.
     */
    private void executeTask(final Task task) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return runTask((Void[]) params);
            }

            protected Void runTask(Void... params) {
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Throwable ignored) {
                }

                return null;
            }
        };

        try {
            AsyncTaskUtils.executeAsyncTask(asyncTask, new Void[0]);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void setShutPushOnStopService(final Context context, final int value) {
        if (context != null) {
            this.executeTask(new Task() {
                public void run() {
                    Map settingsMap = new LinkedHashMap();
                    // The int is stored as is, with no version prefix, unlike notify_enable.
                    settingsMap.put("shut_push_on_stop_service", value);
                    PushSettingsManager.getConfig().saveAll(context, settingsMap);
                }
            });
        }

    }

    @Override
    public void setUninstallQuestionUrl(final Context context, final String uninstallQuestionUrl) {
        // A null context or an empty URL means nothing is written at all.
        if (context != null && !StringUtils.isEmpty(uninstallQuestionUrl)) {
            this.executeTask(new Task() {
                public void run() {
                    Map settingsMap = new LinkedHashMap();
                    settingsMap.put("uninstall_question_url", uninstallQuestionUrl);
                    PushSettingsManager.getConfig().saveAll(context, settingsMap);
                }
            });
        }

    }

    @Override
    public void setAllowPushJobService(final Context context, final boolean allowPushJobService) {
        if (context != null) {
            this.executeTask(new Task() {
                public void run() {
                    Map settingsMap = new LinkedHashMap();
                    settingsMap.put("allow_push_job_service", allowPushJobService);
                    PushSettingsManager.getConfig().saveAll(context, settingsMap);
                }
            });
        }

    }

    /**
     * Unit of work for executeTask; run() executes on the AsyncTask's background thread.
     */
    private interface Task {
        void run();
    }
}
