/* Stand-in for the maker's TOS uploader SDK (com.ss.ttuploader.TTImageUploader). start() uploads
 * each file over OkHttp, one after another on a worker thread: a POST of its bytes to
 * http://<file upload domain>/upload?key=<user key> with the authorization header. The server's
 * JSON answer gives the file's uri ("uri"). Each file is reported to the listener: message 0 with
 * its index and uri when the server took it, message 2 with the HTTP status (0: no answer) when not. */
package com.ss.ttuploader;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TTImageUploader {
    private String[] filePaths = new String[0];
    private String authorization;
    private String fileUploadDomain;
    private String imageUploadDomain;
    private String userKey;
    private TTImageUploaderListener listener;

    public void setFilePath(int count, String[] paths) {
        filePaths = paths == null ? new String[0] : paths;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setFileUploadDomain(String domain) {
        fileUploadDomain = domain;
    }

    public void setImageUploadDomain(String domain) {
        imageUploadDomain = domain;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setListener(TTImageUploaderListener listener) {
        this.listener = listener;
    }

    public void start() {
        final String[] files = filePaths.clone();
        new Thread("TTImageUploader") {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                for (int i = 0; i < files.length; i++) {
                    upload(client, i, new File(files[i]));
                }
            }
        }.start();
    }

    private void upload(OkHttpClient client, int index, File file) {
        String domain = fileUploadDomain.startsWith("http") ? fileUploadDomain : "http://" + fileUploadDomain;
        Request request = new Request.Builder()
                .url(domain + "/upload?key=" + userKey)
                .header("Authorization", String.valueOf(authorization))
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        int status = 0;
        TTImageInfo info = null;
        try (Response response = client.newCall(request).execute()) {
            status = response.code();
            if (response.isSuccessful()) {
                info = new TTImageInfo();
                info.mImageUri = new JSONObject(response.body().string()).optString("uri");
            }
        } catch (Exception e) {
            info = null;
        }
        if (listener != null) {
            if (info != null) {
                listener.onNotify(0, index, info);
            } else {
                listener.onNotify(2, status, null);
            }
        }
    }
}
