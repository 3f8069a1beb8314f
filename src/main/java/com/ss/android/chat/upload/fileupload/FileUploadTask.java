package com.ss.android.chat.upload.fileupload;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.ss.android.chat.transfer.ProgressListener;
import com.ss.android.chat.transfer.ProgressRequestBody;
import com.ss.android.chat.upload.UploadHelper;
import com.ss.baselibrary.retrofitMode.mode.chat.VideoUploadResponse;

import java.io.File;
import java.io.IOException;

/**
 * Posts a video file, with its id, to the upload address that the server reserved for it, and
 * reads the answer.
 */
public class FileUploadTask {
    private final FileMessage message;

    public FileUploadTask(FileMessage message) {
        this.message = message;
    }

    public VideoUploadResponse upload(ProgressListener listener) throws IOException {
        File file = new File(message.getPath());
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("video_id", message.getId())
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
                .build();
        return FileUploads.post(message.getUrl(), new ProgressRequestBody(body, listener), VideoUploadResponse.class);
    }

    /**
     * One POST with OkHttp 2; the JSON answer is read with UploadHelper's Gson, null when there is none.
     */
    static class FileUploads {
        static <T> T post(String url, RequestBody body, Class<T> type) throws IOException {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                return UploadHelper.gson.fromJson(response.body().string(), type);
            } finally {
                response.body().close();
            }
        }
    }
}
