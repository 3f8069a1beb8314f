/*
 * Publishes a story through SettingApi.releaseStory, and posts a StorySendEvent on the message bus
 * once the server responds successfully. The video path sends media type 1 with the video id and
 * cover. The image path sends type 0 with the image URL, and each event carries the same type and
 * identifier. Requests are queued asynchronously with enqueue, and nothing is sent when no
 * Retrofit instance exists for the API base URL. createHttpClient builds the OkHttp client used by
 * the file transfers.
 */
package com.ss.android.chat.transfer;

import com.squareup.okhttp.OkHttpClient;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.upload.events.StorySendEvent;
import com.ss.android.messagebus.EventBus;
import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.network.RetrofitManager;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.SettingApi;
import com.ss.baselibrary.retrofitMode.mode.story.NReleaseStoryResponse;

import java.util.concurrent.TimeUnit;

import com.bytedance.frameworks.baselib.network.http.clientprovider.builder.OkHttpClientBuilder;
import retrofit2.Retrofit;

public class StoryReleaser {
    public static void releaseVideoStory(final VideoMessage message) {
        String baseURL = BaseUrlConfig.buildApiUrl("");

        Retrofit retrofit = RetrofitManager.getRetrofit(baseURL);
        // A null Retrofit means no request is made and no event is posted.
        if (retrofit != null) {
            retrofit.create(SettingApi.class).releaseStory(1, null, message.videoId, message.cover)
                    .enqueue(new ResponseCallback<NReleaseStoryResponse>() {
                // The event is posted from this success callback, not when the request is queued.
                @Override
                public void onSuccess(NReleaseStoryResponse data) {
                    StorySendEvent event = new StorySendEvent();
                    event.mediaType = 1;
                    event.url = message.videoId;
                    EventBus.post(event);
                }
            });
        }
    }

    public static void releaseImageStory(final ImageMessage message) {
        String baseURL = BaseUrlConfig.buildApiUrl("");

        Retrofit retrofit = RetrofitManager.getRetrofit(baseURL);
        if (retrofit != null) {
            retrofit.create(SettingApi.class).releaseStory(0, message.url, null, null)
                    .enqueue(new ResponseCallback<NReleaseStoryResponse>() {
                @Override
                public void onSuccess(NReleaseStoryResponse data) {
                    StorySendEvent event = new StorySendEvent();
                    event.mediaType = 0;
                    event.url = message.url;
                    EventBus.post(event);
                }
            });
        }
    }

    public static OkHttpClient createHttpClient() {
        // Timeouts of 15 s to connect and 30 s each for reads and writes are set on the client the
        // builder returns.
        OkHttpClient client =
                new OkHttpClientBuilder().getClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        return client;
    }

}
