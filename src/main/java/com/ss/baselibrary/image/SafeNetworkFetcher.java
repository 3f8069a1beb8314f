/*
 * Wraps Fresco's OkHttp network fetcher so that an error thrown while a response body is consumed
 * is reported as a fetch failure instead of escaping the fetch. Failure and cancellation are
 * forwarded unchanged.
 */
package com.ss.baselibrary.image;

import com.facebook.imagepipeline.backends.okhttp.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;

public class SafeNetworkFetcher extends OkHttpNetworkFetcher {
    public SafeNetworkFetcher(OkHttpClient mOkHttpClient) {
        super(mOkHttpClient);
    }

    @Override
    public OkHttpNetworkFetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        return super.createFetchState(consumer, producerContext);
    }


    @Override
    public void fetch(final OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback) {
        // A null callback is passed through as it is. Otherwise the wrapper catches anything
        // thrown by onResponse, prints it and passes it to onFailure, so the request still ends in
        // a terminal callback.
        super.fetch(fetchState, callback != null ? new Callback() {
            @Override
            public void onResponse(InputStream response, int responseLength) throws IOException {
                try {
                    callback.onResponse(response, responseLength);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    callback.onFailure(throwable);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }

            @Override
            public void onCancellation() {
                callback.onCancellation();
            }
        } : callback);
    }
}
