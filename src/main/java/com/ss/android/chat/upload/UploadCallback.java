/*
 * Reports an upload's start, progress, result and failure to a caller, with the result typed by T.
 * The image and video sub-interfaces fix T to ImageMessage or VideoMessage, and the adapter
 * classes give empty bodies so callers override only the events they need.
 */
package com.ss.android.chat.upload;

import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;

public interface UploadCallback<T> {

    void onStart();

    void onProgress(int progress);

    void onSuccess(T t);

    /**
     * Receives the cause and a text for the user; the upload code passes an empty text when the
     * server sent none.
     */
    void onError(Throwable throwable, String message);

    interface ImageUploadCallback extends UploadCallback<ImageMessage>{

        @Override
        void onProgress(int progress);
    }

    interface VideoUploadCallback extends UploadCallback<VideoMessage>{

    }

    class ImageCallbackAdapter implements ImageUploadCallback{

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ImageMessage imageMessage) {

        }

        @Override
        public void onError(Throwable throwable, String message) {

        }
    }

    class VideoCallbackAdapter implements VideoUploadCallback{

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(VideoMessage videoMessage) {

        }

        @Override
        public void onError(Throwable throwable, String message) {

        }
    }

}
