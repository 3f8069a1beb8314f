/*
 * Gives the shared download manager its config. Downloads then run on the app's network thread
 * pool and share the network manager's OkHttp client and its settings, instead of using a separate
 * client.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;

import com.lm.components.download.DownloadConfig;
import com.lm.components.download.DownloadManager2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.thread.TaskType;

import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

public class DownloadModule extends ModuleBase {
    @Override
    protected void onInit(Context context) {
        DownloadManager2.getInstance().setConfig(new DownloadConfig() {
            @Override
            public ExecutorService getExecutorService() {
                // The executor is looked up on each call, not cached here.
                return ThreadHelper.getExecutor(TaskType.NETWORK);
            }

            @Override
            public OkHttpClient getOkHttpClient() {
                return NetworkManager.getInstance().getOkHttpClient();
            }
        });
    }
}
