/*
 * Background task that asks the settings API for expression word lists, stores each word's images
 * through ExpressDao, and keeps the cursor, the server's delay and the last sync time in
 * "chat_config" SharedPreferences. execute2 starts the work only when isSyncNeeded finds the delay
 * has passed since the last stored sync time. Each request sends the cursor saved by the previous
 * successful sync. The optional listener hears of success or failure on the main thread.
 */
package com.ss.android.chat.expression;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.chat.ChatModule;
import com.ss.android.chat.cache.DatabaseHelper;
import com.ss.android.chat.cache.ExpressDao;
import com.ss.android.chat.transfer.BackgroundTask;
import com.ss.android.chat.upload.util.CheckUtils;
import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.network.RetrofitManager;
import com.ss.baselibrary.retrofitMode.api.SettingApi;
import com.ss.baselibrary.retrofitMode.mode.ResponseData;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressResponse;

import java.io.IOException;
import java.util.List;

class ExpressSyncTask extends BackgroundTask {
    DatabaseHelper provider = DatabaseHelper.getInstance(ChatModule.context);
    SharedPreferences prefs = ChatModule.context.getSharedPreferences("chat_config", Context.MODE_PRIVATE);
    SyncListener listener;

    @Override
    public void execute2() {
        // When a sync is not due, nothing runs and the listener is not called.
        if (isSyncNeeded()) {
            super.execute2();
        }
    }

    @Override
    public void run() {
        SettingApi api = RetrofitManager.getRetrofit(BaseUrlConfig.buildApiUrl("")).create(SettingApi.class);
        try {
            // The call runs synchronously on this background thread; a null body is turned into an
            // IOException so it goes through the same failure path as network errors.
            ResponseData response = (ResponseData) api.updateIExpressList(getCursor()).execute().body();
            if (response == null) {
                throw new IOException("empty response body");
            }
            final IExpressResponse body = (IExpressResponse) response.data;
            List<IExpressResponse.WordsBean> words = body.words;
            // A null or empty word list still advances the cursor and timings below.
            if (!CheckUtils.isEmpty(words)) {
                ExpressDao expressDao = provider.getDao(ExpressDao.class);
                for (IExpressResponse.WordsBean w : words) {
                    expressDao.saveExpressions(w.name, w.images);
                }
            }
            // Cursor and timings are written only after every word is saved, so an IOException
            // leaves the previous values and the sync is still due next time.
            saveCursor(body.cursor);
            // kept in milliseconds
            saveDelayTime(body.delay_time * 1000);
            saveSyncTime(System.currentTimeMillis());

            if (listener != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        } catch (final IOException e) {
            if (listener != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            }
        }
    }

    // a sync is due once the stored delay has passed since the last sync
    public boolean isSyncNeeded() {
        // Example: last sync at 1,000,000 ms with a 300,000 ms delay gives false at 1,300,000 and
        // true one millisecond later. On the first run both stored values are 0, so any current
        // time makes a sync due.
        long interval = System.currentTimeMillis() - getSyncTime();
        return interval - getDelayTime() > 0;
    }

    private long getSyncTime() {
        return prefs.getLong("iexpress_sync_time", 0);
    }

    private void saveSyncTime(long syncTime) {
        prefs.edit().putLong("iexpress_sync_time", syncTime).apply();
    }

    private long getDelayTime() {
        return prefs.getLong("iexpress_delay_time", 0);
    }

    private void saveDelayTime(long syncInterval) {
        prefs.edit().putLong("iexpress_delay_time", syncInterval).apply();
    }

    private int getCursor() {
        // 0 is sent on the first sync, before any cursor has been stored.
        return prefs.getInt("iexpress_cursor", 0);
    }

    private void saveCursor(int cursor) {
        prefs.edit().putInt("iexpress_cursor", cursor).apply();
    }

    interface SyncListener {
        void onSuccess();

        void onFailure(Throwable throwable);
    }
}
