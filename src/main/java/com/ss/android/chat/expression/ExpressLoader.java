/*
 * Static entry points to expression lists stored in ExpressDao. sync starts a background refresh
 * through one shared ExpressSyncTask, and loadExpressAsync reads the list for a key on a
 * background task, then delivers it on the main thread.
 */
package com.ss.android.chat.expression;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.chat.ChatModule;
import com.ss.android.chat.cache.DatabaseHelper;
import com.ss.android.chat.cache.ExpressDao;
import com.ss.android.chat.transfer.BackgroundTask;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressBean;

import java.util.List;

public class ExpressLoader {

    /**
     * Set when the class is first used, so ChatModule.context must already be available at that
     * point.
     */
    static DatabaseHelper provider = DatabaseHelper.getInstance(ChatModule.context);
    private static final ExpressDao expressDao = provider.getDao(ExpressDao.class);
    static ExpressSyncTask syncTask;

    public static void sync() {
        // One task instance is kept and reused. Its execute2 only runs the work when the stored
        // delay has passed, so repeated calls within that window do nothing.
        if (syncTask == null) {
            syncTask = new ExpressSyncTask();
        }
        syncTask.execute2();
    }

    public static void loadExpressAsync(@NonNull final String key, final OnExpressLoadedListener listener) {
        new BackgroundTask() {
            @Override
            public void run() {
                final List<IExpressBean> list = expressDao.getExpressions(key);
                // the listener is only told about stored results
                if (list != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, so the listener can update views directly
                            // with the list.
                            listener.onExpressLoaded(key, list);
                        }
                    });
                }
            }
        }.execute2();
    }

    public interface OnExpressLoadedListener {
        void onExpressLoaded(@NonNull String key, @Nullable List<IExpressBean> imageBeans);
    }
}
