/*
 * Runs as a started service that turns incoming push intents into notifications. onCreate
 * initialises the push service. Each start command handles one intent and then stops the service.
 * handleIntent drops the intent unless notifications are enabled and the user is logged in. It
 * then branches on the action: the app's own channel has its payload extracted and shown, while
 * the other listed channels carry a type extra, where 0 binds the device id as an alias and 1
 * shows the payload. Errors are swallowed or only printed.
 */
package com.ss.android.eyeu.common.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.LogUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.common.app.BaseAppSettings;
import com.ss.android.eyeu.common.config.PushServiceProvider;
import com.ss.android.eyeu.common.main.AccountManager;
import com.ss.android.eyeu.notification.NotificationHelper;
import com.ss.android.eyeu.notification.PushMessage;
import com.ss.android.pushmanager.message.MessageAppManager;

/**
 * 处理push等消息的类
 */
public class MessageHandler extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // An error while initialising the push service is ignored, so the service is still
        // created.
        try {
            PushServiceProvider.PushService pushService = PushServiceProvider.getPushService();
            if (pushService != null) {
                pushService.init(this);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (Logger.debug()) {
            Logger.d("MessageHandler", "onStartCommand");
        }
        try {
            handleIntent(this, intent);
            stopSelf();
        } catch (Throwable ignored) {
        }
        // START_NOT_STICKY means the system does not restart the service after killing it, so no
        // intent is redelivered.
        return START_NOT_STICKY;
    }

    private void handleIntent(final Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        BaseAppSettings.getInstance();
        // If notifications are disabled, the intent is dropped before its action is read.
        if (!PushSettings.getInstance().isNotifyEnabled()) {
            Logger.i("MessageHandler", "notify enable = " + PushSettings.getInstance().isNotifyEnabled());
            return;
        }
        AccountManager accountManager = (AccountManager) AccountManager.getInstance();
        // Intents are ignored while no user is logged in.
        if (!accountManager.isLoggedIn()) {
            return;
        }
        try {
            String action = intent.getAction();

            if ("com.ss.android.message".equals(action)) {
                // If the extracted payload is empty, nothing is shown.
                String msg = MessageAppManager.getInstance().extractMessageData(intent);
                if (!StringUtils.isEmpty(msg)) {
                    Logger.d("MessageHandler", "message received, msg is: " + msg);

                    NotificationHelper.getInstance().showSchemaNotification(PushMessage.fromJson(msg));
                }
            } else if ("com.ss.android.xiaomi.message".equals(action) ||
                    "com.ss.android.umeng.message".equals(action) ||
                    "com.ss.android.gcm.message".equals(action) || "com.ss.android.hw.message".equals(action)) {
                // Missing type or source extras default to -1, so an intent without a type matches
                // neither branch and is ignored.
                int msgType = intent.getIntExtra("message_type", -1);
                // getStringExtra returns a String or null, so the instanceof checks below act as
                // null checks.
                Object msgObj = intent.getStringExtra("message_obj");
                int msgFrom = intent.getIntExtra("message_from", -1);
                String msgExtra = intent.getStringExtra("message_extra");

                if (msgType == 0) {
                    if (msgObj instanceof String) {
                        try {
                            // Type 0 binds the server device id as an alias for the source channel
                            // given by msgFrom.
                            MessageAppManager.getInstance().setAlias2(context, AppLog.getServerDeviceId(), msgFrom);
                        } catch (Throwable ignored) {
                        }
                    }
                } else if (msgType == 1) {
                    if (msgObj instanceof String) {
                        try {
                            PushServiceProvider.PushService pushService = PushServiceProvider.getPushService();
                            if (pushService != null) {
                                // The push service is initialised again before a type-1 message is
                                // shown.
                                pushService.init(context);
                            }
                            // Notifications are checked again here. Only sources 6, 1 and 7 log
                            // before returning; any other source returns without logging.
                            if (!PushSettings.getInstance().isNotifyEnabled()) {
                                if (msgFrom == 6) {
                                    LogUtils.info("UmengPushMessageHandler", "notify enable = " + PushSettings.getInstance().isNotifyEnabled());
                                } else if (msgFrom == 1) {
                                    LogUtils.info("MIPushMessageHandler", "notify enable = " + PushSettings.getInstance().isNotifyEnabled());
                                } else if (msgFrom == 7) {
                                    LogUtils.info("MIPushMessageHandler", "notify enable = " + PushSettings.getInstance().isNotifyEnabled());
                                }
                                return;
                            }

                            // An empty payload shows nothing. Errors while parsing or showing it
                            // are swallowed.
                            if (!TextUtils.isEmpty((String) msgObj)) {
                                NotificationHelper.getInstance().showSchemaNotification(PushMessage.fromJson((String) msgObj));
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any other exception is printed, and the intent counts as handled.
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
