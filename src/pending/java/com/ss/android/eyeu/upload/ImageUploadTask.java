package com.ss.android.eyeu.upload;

import com.ss.android.eyeu.task.UploadTask;
import com.ss.android.eyeu.camera.utils.FileUtils;
import com.ss.android.eyeu.model.ImageUploadResponse;
import com.ss.android.eyeu.upload.model.UploadedImage;
import com.ss.android.eyeu.upload.utils.ImageFileUtils;
import com.ss.android.eyeu.upload.utils.UrlValidator;
import com.ss.android.eyeu.upload.fileupload.FileUploader;

import java.io.File;

final class ImageUploadTask extends UploadTask {
    final File file;
    final int type;
    final UploadCallback.Listener listener;

    ImageUploadTask(UploadCallback.Listener listener, File file, int type) {
        this.listener = listener;
        this.file = file;
        this.type = type;
    }

    /**
     * The listener is only ever reached through post, never called directly from run.
     */
    @Override public void run() {
        if (listener != null) {
            post(new Runnable() {
                @Override public void run() {
                    listener.onStart();
                }
            });
        }
        try {
            // With no listener there is no forwarder, so no progress is posted.
            final ProgressForwarder forwarder = listener == null ? null : new ProgressForwarder(this);
            File imageFile = file;
            // type 0 uploads a thumbnail made from the file
            if (type == 0) {
                imageFile = File
                        .createTempFile("thumb_", "." + FileUtils.getExtension(file.getName()));
                ImageFileUtils.createThumbnail(file.getAbsolutePath(), imageFile);
            }
            final int[] size = new int[2];
            ImageFileUtils.readSize(imageFile.getAbsolutePath(), size);
            FileUploader uploader = new FileUploader(imageFile.getAbsolutePath(), type);
            final ImageUploadResponse response = uploader.upload(forwarder);
            if (listener != null) {
                post(new Runnable() {
                    @Override public void run() {
                        if (response == null) {
                            listener.onError(new Exception("Empty response"), "");
                            return;
                        }
                        // A failed result, missing data or an unusable URL all report the server's
                        // toast text. A null response reports an empty one.
                        if (!response.success() || response.data == null || !UrlValidator
                                .isValid(response.data.imageUrl)) {
                            listener.onError(new Exception("upload fail"), response.toast);
                            return;
                        }
                        UploadedImage uploadedImage = new UploadedImage();
                        uploadedImage.url = response.data.imageUrl;
                        uploadedImage.width = size[0];
                        uploadedImage.height = size[1];
                        listener.onSuccess(uploadedImage);
                    }
                });
            }
        } catch (final Throwable e) {
            if (listener != null) {
                post(new Runnable() {
                    @Override public void run() {
                        listener.onError(e, "");
                    }
                });
            }
        }
    }
}
