package com.ss.android.chat.upload.fileupload;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.ss.android.chat.transfer.ProgressListener;
import com.ss.android.chat.transfer.ProgressRequestBody;
import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.retrofitMode.mode.chat.ImageUploadResponse;

import java.io.File;
import java.io.IOException;

/**
 * Posts one image file, with its type, to the image upload address on the app's API host
 * (BaseUrlConfig.apiHost).
 */
public class ImageFileUploader {
    private final String path;
    private final int imageType;

    public ImageFileUploader(String path, int imageType) {
        this.path = path;
        this.imageType = imageType;
    }

    public ImageUploadResponse upload(ProgressListener listener) throws IOException {
        File file = new File(path);
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("type", String.valueOf(imageType))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        return FileUploadTask.FileUploads.post(BaseUrlConfig.buildApiUrl("/im/image/upload/"), new ProgressRequestBody(body, listener), ImageUploadResponse.class);
    }
}
