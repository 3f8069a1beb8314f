package com.ss.android.eyeu.common.config;

import android.app.Application;
import android.content.Context;

import com.ss.android.eyeu.notification.NotificationHelper;

/**
 * The push service that the message handler readies before it shows a push: the app's
 * notifications, which must be set up in the process that received the message.
 */
public class PushServiceProvider {

    public interface PushService {
        void init(Context context);
    }

    private static final PushService pushService = new PushService() {
        @Override
        public void init(Context context) {
            NotificationHelper.getInstance().init((Application) context.getApplicationContext());
        }
    };

    public static PushService getPushService() {
        return pushService;
    }
}
