/*
 * Builds a download task that fetches a URL with OkHttp and writes the body to a file. Calling
 * execute2 on the returned task queues run on BackgroundTask's shared pool. run builds a client
 * from StoryReleaser.createHttpClient and adds a network interceptor that wraps each response body
 * in ProgressResponseBody. It then streams the body to filePath. Progress, success and failure are
 * each posted to the main looper, and none is reported when callback is null.
 */
package com.ss.android.chat.download;

import android.support.annotation.Nullable;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ss.android.chat.transfer.BackgroundTask;
import com.ss.android.chat.transfer.ExecutableTask;
import com.ss.android.chat.transfer.ProgressListener;
import com.ss.android.chat.transfer.ProgressResponseBody;
import com.ss.android.chat.transfer.StoryReleaser;
import com.ss.android.mediaselector.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 文件下载器，回调在主线程执行
 */
public class FileDownloader {
    public static ExecutableTask createDownloadTask(final String url, final String filePath, @Nullable final DownloadCallback callback) {
        return new BackgroundTask() {
            Call call;

            @Override
            public void run() {
                Request request = new Request.Builder().url(url).build();
                OkHttpClient client = StoryReleaser.createHttpClient();
                // A network interceptor wraps the body as it arrives from the connection, so the
                // reads made by copyStreamToFile drive the progress count.
                client.networkInterceptors().add(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());

                        // With no callback the listener is null, and ProgressResponseBody then
                        // skips progress reporting.
                        ProgressListener listener = callback == null ? null : new ProgressListener() {
                            @Override
                            protected void onProgressChanged(final int progress) {
                                // Progress is computed on the pool thread that reads the body;
                                // posting moves each callback call onto the main thread.
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress);
                                    }
                                });
                            }
                        };

                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), listener))
                                .build();
                    }
                });
                call = client.newCall(request);

                try {
                    Response response = call.execute();
                    final File file;
                    try {
                        if (!response.isSuccessful()) {
                            // A code outside 200–299 becomes an IOException, so it reaches
                            // onFailure through the same catch as network errors.
                            throw new IOException("Unexpected response code " + response.code());
                        }
                        file = FileUtils.recreateFile(filePath);
                        FileUtils.copyStreamToFile(file, response.body().byteStream());
                    } finally {
                        // Closed in finally, so the response body is released whether the copy
                        // succeeds or throws.
                        response.body().close();
                    }
                    if (callback != null) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(file);
                            }
                        });
                    }
                } catch (final IOException e) {

                    // Only IOException is caught here; any other exception leaves run on the pool
                    // thread without a callback.
                    if (callback != null) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e);
                            }
                        });
                    }
                }
            }
        };

    }
}
