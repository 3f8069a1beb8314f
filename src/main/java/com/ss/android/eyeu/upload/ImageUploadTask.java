/*
 * Uploads one image file in the background and reports start, progress and outcome to an optional
 * callback, each handed over through post. When type is 0 it uploads a compressed temporary copy.
 * The pixel size of whichever file is uploaded goes into the onSuccess message together with the
 * returned URL. A thrown error or a failed server response leads to onError, and the temporary
 * file is deleted in every case.
 */
package com.ss.android.eyeu.upload;

import com.ss.android.eyeu.task.UploadTask;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.upload.UploadCallback;
import com.ss.android.chat.upload.fileupload.ImageFileUploader;
import com.ss.android.chat.upload.util.ImageSizeUtils;
import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.android.mediaselector.util.FileUtils;
import com.ss.baselibrary.retrofitMode.mode.chat.ImageUploadResponse;

import java.io.File;

final class ImageUploadTask extends UploadTask {
    final File file;
    final int type;
    final UploadCallback.ImageUploadCallback listener;

    ImageUploadTask(UploadCallback.ImageUploadCallback listener, File file, int type) {
        this.listener = listener;
        this.file = file;
        this.type = type;
    }

    @Override public void run() {
        if (listener != null) {
            post(new Runnable() {
                @Override public void run() {
                    listener.onStart();
                }
            });
        }
        File thumbFile = null;
        try {
            // Progress is forwarded only when there is a listener, since ProgressForwarder calls
            // task.listener directly.
            final ProgressForwarder forwarder = listener == null ? null : new ProgressForwarder(this);
            File imageFile = file;
            // type 0 uploads a thumbnail made from the file
            if (type == 0) {
                // The temp file keeps the source extension (photo.jpg becomes thumb_ plus a random
                // part plus .jpg) and is also held in thumbFile so finally can delete it.
                imageFile = thumbFile = File
                        .createTempFile("thumb_", "." + FileUtils.getFileExtension(file.getName()));
                ImageSizeUtils.compressToFile(file.getAbsolutePath(), imageFile);
            }
            // readSize fills this as width then height; the posted runnable reads it.
            final int[] size = new int[2];
            ImageSizeUtils.readSize(imageFile.getAbsolutePath(), size);
            ImageFileUploader uploader = new ImageFileUploader(imageFile.getAbsolutePath(), type);
            final ImageUploadResponse response = uploader.upload(forwarder);
            if (listener != null) {
                post(new Runnable() {
                    @Override public void run() {
                        if (response == null) {
                            listener.onError(new Exception("Empty response"), "");
                            return;
                        }
                        // Success needs success() true and a non-empty image URL; otherwise the
                        // response's toast text goes to onError.
                        if (!response.success() || response.data == null || !UploadUtils
                                .isNotEmpty(response.data.imageUrl)) {
                            listener.onError(new Exception("upload fail"), response.toast);
                            return;
                        }
                        ImageMessage uploadedImage = new ImageMessage();
                        uploadedImage.url = response.data.imageUrl;
                        uploadedImage.width = size[0];
                        uploadedImage.height = size[1];
                        listener.onSuccess(uploadedImage);
                    }
                });
            }
        } catch (final Throwable e) {
            // Catching Throwable routes failures from compression, size reading or the upload
            // itself to onError.
            if (listener != null) {
                post(new Runnable() {
                    @Override public void run() {
                        listener.onError(e, "");
                    }
                });
            }
        } finally {
            // thumbFile is set only for type 0, so the caller's own file is not deleted here.
            if (thumbFile != null) {
                thumbFile.delete();
            }
        }
    }
}
