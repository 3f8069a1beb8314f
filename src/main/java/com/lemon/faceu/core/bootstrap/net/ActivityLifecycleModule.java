/*
 * Hooks app-wide activity lifecycle callbacks and reacts when the app moves between foreground and
 * background. When the app comes forward, keep-alive is switched off, rendering is marked ready
 * and posted notifications are cleared. When it goes back, keep-alive is switched on, rendering is
 * marked not ready, stored config is flushed, a background event is broadcast and a background
 * task is posted. Each activity's resume and pause are forwarded to the report manager.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.lemon.faceu.background.BackgroundTask;
import com.lemon.faceu.common.settings.ActivityLifeCycleManager;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.events.AppBackgroundEvent;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.keepalive.KeepAliveHelper;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.EventBus;

public class ActivityLifecycleModule extends ModuleBase {
    @Override
    protected void onInit(final Context context) {
        // Callbacks are registered before the listener is added. They use the application context,
        // so they cover every activity rather than only the one that owns the given context.
        ActivityLifeCycleManager.getInstance().registerCallbacks((Application) context.getApplicationContext());

        ActivityLifeCycleManager.getInstance().addListener(new ActivityLifeCycleManager.LifecycleListener() {
            @Override
            public void onForeground() {
                KeepAliveHelper.setEnabled(false);
                AppSettings.getInstance().setRenderReady(true);
                // Notifications are cancelled only once the storage singleton exists; while it is
                // null, foregrounding leaves them in place.
                if (StorageManager.getInstance() != null) {
                    ((NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE)))
                            .cancelAll();
                }
            }

            @Override
            public void onBackground() {
                KeepAliveHelper.setEnabled(true);
                AppSettings.getInstance().setRenderReady(false);
                // The flush is skipped when the config storage singleton has not been created yet,
                // so an early background event cannot fail here.
                if (KVSysConfigStorage.getInstance() != null) {
                    KVSysConfigStorage.getInstance().flush();
                }
                // 通知app进入后台
                EventBus.getInstance().post(new AppBackgroundEvent());
                // The background task is started inside a runnable posted to ThreadHelper under
                // the name "background_check", not inline in the lifecycle callback.
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        new BackgroundTask().start();
                    }
                },"background_check");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                super.onActivityCreated(activity, bundle);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ReportManager.getInstance().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ReportManager.getInstance().onPause(activity);
            }
        });
    }
}
