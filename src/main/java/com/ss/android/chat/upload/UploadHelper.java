/*
 * Builds background tasks that upload an image or a video and report back through UploadCallback.
 * The image task optionally compresses the file into a temporary copy, reads its pixel size,
 * uploads it and turns the server reply into an ImageMessage. The video task first asks the API
 * for an upload URL and video id, uploads the file to that URL, then builds a VideoMessage from
 * the reply and the fetched id. Each callback call is handed to runOnMainThread, and throwables
 * from the upload steps end as onError instead of escaping the task.
 */
package com.ss.android.chat.upload;

import android.support.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.transfer.BackgroundTask;
import com.ss.android.chat.transfer.ExecutableTask;
import com.ss.android.chat.transfer.ProgressListener;
import com.ss.android.chat.upload.api.ApiExecutor;
import com.ss.android.chat.upload.api.NetworkError;
import com.ss.android.chat.upload.fileupload.FileUploadTask;
import com.ss.android.chat.upload.fileupload.FileMessage;
import com.ss.android.chat.upload.fileupload.ImageFileUploader;
import com.ss.android.chat.upload.util.ImageSizeUtils;
import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.android.mediaselector.util.FileUtils;
import com.ss.baselibrary.retrofitMode.mode.chat.GetVideoUploadUrlResponse;
import com.ss.baselibrary.retrofitMode.mode.chat.ImageUploadResponse;
import com.ss.baselibrary.retrofitMode.mode.chat.VideoUploadResponse;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Modifier;

public class UploadHelper {
    /**
     * Maps camelCase fields to lower case with underscores, so imageUrl is written as image_url,
     * and leaves out every private field.
     */
    public static Gson gson =
            new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .excludeFieldsWithModifiers(Modifier.PRIVATE)
                    .create();

    /**
     * Created when the class loads and shared by every video upload task.
     */
    static SnsApiProvider apiProvider = new SnsApiProvider();

    public static SnsApiProvider getApiProvider(){
        return apiProvider;
    }

    /**
     * The returned task does nothing until it is executed; callback may be null, and then progress
     * is not tracked and the result is dropped.
     */
    public static ExecutableTask uploadImage(final File file, @UploadImageType final int imageType, @Nullable final UploadCallback.ImageUploadCallback callback){
        return new BackgroundTask(){
            @Override
            public void run() {
                if(callback != null){
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
                try{
                    // Built only when there is a callback; otherwise null is passed to the
                    // uploader as is.
                    ProgressListener progressListener = callback == null ? null : new ProgressListener() {
                        @Override
                        protected void onProgressChanged(final int progress) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress);
                                }
                            });
                        }
                    };
                    // readSize fills this with width, then height, which is the order the
                    // ImageMessage fields read them back.
                    final int[] size = new int[2];
                    File uploadFile = file;
                    final ImageUploadResponse response;
                    try {
                        // type 0 uploads a compressed temporary copy instead of the original file
                        if(imageType == 0) {
                            uploadFile = File.createTempFile("thumb_", "." + FileUtils.getFileExtension(file.getName()));
                            ImageSizeUtils.compressToFile(file.getAbsolutePath(), uploadFile);
                        }
                        // The size is read from the file actually uploaded, so a compressed copy
                        // reports its own dimensions, not the original's.
                        ImageSizeUtils.readSize(uploadFile.getAbsolutePath(), size);
                        response = new ImageFileUploader(uploadFile.getAbsolutePath(), imageType).upload(progressListener);
                    } finally {
                        // Removes only the temporary copy, even when compression or upload throws;
                        // the caller's file is left in place.
                        if(uploadFile != file) {
                            uploadFile.delete();
                        }
                    }

                    if(callback != null){
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked inside the posted runnable; a reply without success,
                                // without data or without a non-empty image URL is a failure that
                                // carries the server's toast text.
                                if(response == null)
                                    callback.onError(new Exception("Empty response"), "");
                                else if(!response.success() || response.data == null || !UploadUtils.isNotEmpty(response.data.imageUrl)) {
                                    callback.onError(new Exception("upload fail"), response.toast);
                                }else{
                                    ImageMessage message = new ImageMessage();
                                    message.url = response.data.imageUrl;
                                    message.width = size[0];
                                    message.height = size[1];
                                    callback.onSuccess(message);
                                }
                            }
                        });
                    }
                }catch(final Throwable e){
                    // Catches failures from compression, size reading, upload or progress setup;
                    // they reach the callback with an empty message.
                    if(callback != null){
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e, "");
                            }
                        });
                    }
                }
            }
        };
    }

    public static ExecutableTask uploadVideo(final File file, @Nullable final UploadCallback.VideoUploadCallback callback){
        return new BackgroundTask(){
            // Kept as a field of the task, so the upload object stays reachable from the task
            // after run returns.
            FileUploadTask fileUpload;
            @Override
            public void run() {
                // A fresh fetcher per run, so no upload URL or id carries over between runs.
                UploadUrlFetcher fetcher = new UploadUrlFetcher();
                if(callback != null){
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
                try {
                    // False when the API gives no upload URL; that path reports a NetworkError
                    // instead of uploading.
                    boolean success = fetcher.fetchUploadUrl(apiProvider);
                    if (success) {
                        ProgressListener progressListener = callback == null ? null : new ProgressListener() {
                            @Override
                            protected void onProgressChanged(final int progress) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress);
                                    }
                                });
                            }
                        };
                        // The task targets the fetched URL and id, so it must be built after a
                        // successful fetch.
                        fileUpload = buildFileUploadTask(fetcher, file);
                        final VideoUploadResponse response = fileUpload.upload(progressListener);
                        if(callback != null){
                            // Unlike in the image task, the reply is checked in run itself and
                            // only the outcome is posted.
                            if(response == null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(new Exception("Empty response"), "");
                                    }
                                });
                            } else if (!response.success() || response.data == null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(new Exception("upload fail"), response.toast);
                                    }
                                });
                            } else {
                                VideoMessage message = new VideoMessage();
                                message.cover = response.data.posterUrl;
                                message.height = response.data.height;
                                message.width = response.data.width;
                                // The id comes from the fetch, not from the upload reply; the
                                // cover and size come from the reply.
                                message.videoId = fetcher.videoId;
                                notifyVideoMessage(callback, message);
                            }
                        }
                    }else if(callback != null){
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new NetworkError("Get video upload address error"), "");
                            }
                        });
                    }
                }catch(final Throwable e){
                    if(callback != null) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e, "");
                            }
                        });
                    }
                }
            }

            // Delivers the final result through the same runOnMainThread path as the errors above.
            private void notifyVideoMessage(final UploadCallback.VideoUploadCallback callback, @Nullable final VideoMessage message) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(message != null){
                            callback.onSuccess(message);
                        }else{
                            callback.onError(new NetworkError("error response"), "");
                        }
                    }
                });
            }
        };
    }

    /**
     * Packs the local path, the fetched video id and the upload URL into the FileMessage that
     * FileUploadTask sends.
     */
    static FileUploadTask buildFileUploadTask(UploadUrlFetcher uploadUrlFetcher, File file){
        FileMessage message = new FileMessage();
        message.setPath(file.getPath());
        message.setId(uploadUrlFetcher.videoId);
        message.setUrl(uploadUrlFetcher.uploadUrl);
        return new FileUploadTask(message);
    }

    /**
     * Kept only in source, so it marks the imageType argument for tools and adds nothing at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadImageType {
    }

    static class UploadUrlFetcher{
        /**
         * Holds a non-empty default until fetchUploadUrl replaces it with the server's URL.
         */
        String uploadUrl = "http://defaultURL";
        String videoId;

        public boolean fetchUploadUrl(SnsApiProvider apiProvider) throws NetworkError {
            // Calls the API only when either value is empty; when both are already set, it returns
            // false without fetching.
            if (UploadUtils.isEmpty(uploadUrl) || UploadUtils.isEmpty(videoId)) {
                // If the data body is null, the next line throws NullPointerException, and the
                // calling task reports it through onError.
                GetVideoUploadUrlResponse videoUrl = (GetVideoUploadUrlResponse) ApiExecutor.execute(apiProvider.getSnsApi().getUploadVideoUrl()).data;

                // Both fields are replaced together only when the reply has an upload URL;
                // otherwise they keep their previous values.
                if (UploadUtils.isNotEmpty(videoUrl.uploadUrl)) {
                    uploadUrl = videoUrl.uploadUrl;
                    videoId = videoUrl.videoId;
                    return true;
                }
            }
            return false;
        }
    }
}
