/*
 * Static entry points for media upload. uploadImage wraps a file in an image task that the caller
 * must run. upload wraps the chat library's video task in a thread and adapts its callbacks to
 * this package's UploadCallback.
 */
package com.ss.android.eyeu.upload;

import android.support.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.android.chat.transfer.ExecutableTask;
import com.ss.android.chat.upload.UploadCallback;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Modifier;

/**
 * 处理 JSON To Bean 等。
 */

public class UploadHelper {

    /**
     * Maps camelCase fields to underscore keys, e.g. imageUrl to image_url, and skips private
     * fields when reading and writing.
     */
    public static Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .excludeFieldsWithModifiers(Modifier.PRIVATE)
            .create();

    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadImageType {
    }

    /**
     * Only builds the task; nothing is uploaded until it runs, and a null callback means no
     * results are reported.
     */
    public static ExecutableTask uploadImage(final File file, @UploadImageType final int type,
            @Nullable UploadCallback.ImageUploadCallback l) {
        return new ImageUploadTask(l, file, type);
    }

    /**
     * Uploads a video on a thread of its own (start() it): the chat upload's video task, its end
     * told to the callback.
     */
    public static Thread upload(final File file, final com.ss.android.eyeu.upload.callback.UploadCallback callback) {
        // The thread is returned unstarted. The callback is called directly on both outcomes, so
        // it must be non-null.
        return new Thread(com.ss.android.chat.upload.UploadHelper.uploadVideo(file,
                new UploadCallback.VideoCallbackAdapter() {
                    @Override
                    public void onSuccess(com.ss.android.chat.sdk.im.message.VideoMessage message) {
                        callback.onSuccess(message);
                    }

                    @Override
                    public void onError(Throwable throwable, String message) {
                        callback.onFailure(throwable, message);
                    }
                }));
    }
}
