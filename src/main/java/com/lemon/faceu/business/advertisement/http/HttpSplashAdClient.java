/*
 * Makes blocking HTTP GET calls for the splash ad flow: it fetches a JSON ad config, hits a
 * tracking url and downloads a media file to disk. All three calls share one client with fixed
 * timeouts and a logging interceptor, and each appends the same user agent suffix. Failures are
 * logged and returned as null or false rather than thrown. Each call runs execute() on the
 * caller's thread, so callers should stay off the Android main thread.
 */
package com.lemon.faceu.business.advertisement.http;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.ltcommon.extension.UserAgentKtKt;
import com.lm.components.networks.http.LoggingInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpSplashAdClient {

    private OkHttpClient client;

    public HttpSplashAdClient() {
        // Connect waits up to 20 seconds, and reads and writes wait up to 40 seconds each. The
        // logging interceptor sees every request from the three methods.
        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();
    }

    /**
     * 加载广告数据
     *
     * @param url 广告refresh url
     */
    public JSONObject loadAdJson(final String url) {
        // Returns the parsed body only for a 2xx response that has a body. A network error, a
        // non-2xx status, or a body that is not a JSON object gives null.
        Logger2.i("HttpSplashAdClient", "load:" + url);
        Response response;
        try {
            Request.Builder builder = new Request.Builder();
            UserAgentKtKt.appendUserAgent(builder, "@faceu:5.2.1");
            Request request = builder
                    .url(url)
                    .build();

            response = client.newCall(request)
                    .execute();
        } catch (Exception e) {
            Logger2.e("HttpSplashAdClient", "Exception on executeLoadAd, " + e.getMessage());
            return null;
        }

        if (response == null) {
            Logger2.e("HttpSplashAdClient", "executeLoadAd no response");
            return null;
        }

        JSONObject result = null;
        try {
            // string() reads the whole body and closes it, while the failure branch closes the
            // response explicitly.
            if ((response.isSuccessful()) && response.body() != null) {
                String responseStr = response.body().string();
                result = new JSONObject(responseStr);
            } else {
                Logger2.e("HttpSplashAdClient", "executeLoadAd http status: " + response.code());
                response.close();
            }

        } catch (Exception e) {
            Logger2.e("HttpSplashAdClient", "JSONException while get response body, " + e.getMessage());
        }
        return result;
    }

    public boolean sendTrackUrl(final String url) {
        // The body is never read. Only the status matters, and any 2xx counts as success.
        Logger2.i("HttpSplashAdClient", "track:" + url);
        Response response;
        try {
            Request.Builder builder = new Request.Builder();
            UserAgentKtKt.appendUserAgent(builder, "@faceu:5.2.1");

            Request request = builder
                    .url(url)
                    .build();

            response = client.newCall(request)
                    .execute();
        } catch (Exception e) {
            Logger2.e("HttpSplashAdClient", "Exception on execute, " + e.getMessage());
            return false;
        }

        if (response == null) {
            Logger2.e("HttpSplashAdClient", "executeTrackUrl no response");
            return false;
        }
        // Closing before the status check works because isSuccessful and code read the status line
        // that has already been received.
        response.close();
        if (response.isSuccessful()) {
            return true;
        }

        Logger2.e("HttpSplashAdClient", "http status: " + response.code());
        return false;
    }

    /**
     * 下载媒体文件
     */
    public boolean downloadFile(final String url, final String filePath) {
        Logger2.i("HttpSplashAdClient", "download:" + url + ", path:" + filePath);
        // Bytes go to path.tmp first and are renamed into place only after the whole stream is
        // written, so the final path appears only once the file is complete.
        File fileTmp = new File(filePath + ".tmp");
        File oldFile = new File(filePath);
        // An existing file at the path counts as success without any request, so each path is
        // downloaded at most once.
        if (oldFile.exists()) {
            return true;
        }
        Response response;
        try {
            Request.Builder builder = new Request.Builder();
            UserAgentKtKt.appendUserAgent(builder, "@faceu:5.2.1");

            Request request = builder
                    .url(url)
                    .build();

            response = client.newCall(request)
                    .execute();
        } catch (Exception e) {
            Logger2.e("HttpSplashAdClient", "Exception on downloadFile, " + e.getMessage());
            return false;
        }

        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            Logger2.e("HttpSplashAdClient", "downloadFile  response failed");
            return false;
        }

        FileOutputStream fos = null;
        try {
            InputStream is = response.body().byteStream();
            fos = new FileOutputStream(fileTmp);

            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[2048];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            // If the rename fails, the temp file is deleted and false is returned, so a retry
            // starts over.
            if (!fileTmp.renameTo(oldFile)) {
                if (fileTmp.exists()) {
                    fileTmp.delete();
                }
                return false;
            }
        } catch (Exception e) {
            // A read or write error closes the stream and the response and removes the temp file
            // before returning false.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            response.close();
            if (fileTmp.exists()) {
                fileTmp.delete();
            }
            Logger2.e("HttpSplashAdClient", "error at downloadFile :" + e.getMessage());
            return false;
        }
        return true;
    }
}
