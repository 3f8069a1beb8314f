package com.ss.android.eyeu.message;

import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.model.ResponseData;
import com.ss.android.eyeu.model.ugc.Msg;

import java.util.List;

import retrofit2.SsResponse;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The paging of one message list: each load asks the API for the page after the cursor, off the main
 * thread, and delivers it on the main thread; the answer moves the cursor and tells whether it was the last page.
 */
public class PageHolder {
    static final int COUNT = 20;

    long cursor = 0;
    boolean over = false;

    Observable<List<Msg>> loadNext(final String category) {
        final MessageApi api = ApiFactory.create(MessageApi.class);
        if (api == null) {
            return null;
        }
        return Observable.fromCallable(() -> {
            SsResponse<ResponseData<MessageList>> response = api.getMessages(category, cursor, COUNT).execute();
            if (!response.isSuccessful() || response.body() == null || response.body().data == null) {
                throw new IllegalStateException("message list failed: " + response.code());
            }
            MessageList page = response.body().data;
            cursor = page.cursor;
            over = page.over;
            return page.messages;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
