/*
 * Image flavour of BaseUploader: it supplies an ImageUploadEvent and, when autoNotify is set,
 * publishes the uploaded image as a story after the chat messages are sent. sendStory calls the
 * release API asynchronously and posts a StorySendEvent only when that call succeeds.
 */
package com.ss.android.chat.upload;

import android.support.annotation.NonNull;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.ui.bean.ChatImageMessageExtra;
import com.ss.android.chat.upload.events.AbsUploadEvent;
import com.ss.android.chat.upload.events.ImageUploadEvent;
import com.ss.android.chat.upload.events.StorySendEvent;
import com.ss.android.messagebus.EventBus;
import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.network.RetrofitManager;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.SettingApi;
import com.ss.baselibrary.retrofitMode.mode.story.NReleaseStoryResponse;

import retrofit2.Retrofit;

public class ImageUploader extends BaseUploader<ImageMessage, ChatImageMessageExtra> implements UploadCallback.ImageUploadCallback {

    @Override
    void onPostUpload(ImageMessage message) {
        sendStory(message);
    }

    public ImageUploader(@NonNull ChatMessage[] chatMessages){
        // With autoNotify false, no story is released after the upload.
        this(chatMessages, false);
    }

    public ImageUploader(@NonNull ChatMessage[] chatMessages, boolean autoNotify) {
        super(chatMessages, ChatImageMessageExtra.class, autoNotify);
    }

    void sendStory(final ImageMessage message) {
        Retrofit retrofit = RetrofitManager.getRetrofit(BaseUrlConfig.buildApiUrl(""));
        // With no Retrofit instance the story is skipped silently; the chat send in
        // BaseUploader.onSuccess has already happened by then.
        if (retrofit == null) {
            return;
        }

        SettingApi snsApi = retrofit.create(SettingApi.class);
        snsApi.releaseStory(0, message.url, null, null).enqueue(new ResponseCallback<NReleaseStoryResponse>() {
            @Override
            public void onSuccess(NReleaseStoryResponse response) {
                // Keeps ResponseCallback's own success handling before posting.
                super.onSuccess(response);
                StorySendEvent event = new StorySendEvent();
                event.mediaType = 0;
                // The event carries the URL captured from the uploaded message, since the response
                // body is not read.
                event.url = message.url;
                EventBus.post(event);
            }
        });
    }

    @NonNull
    @Override
    AbsUploadEvent<ImageMessage, ChatImageMessageExtra> createUploadEvent() {
        return new ImageUploadEvent();
    }

}
