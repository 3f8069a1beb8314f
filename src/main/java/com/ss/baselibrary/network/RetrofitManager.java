/*
 * Keeps one Retrofit instance per base URL, built on first request. Each uses a JSON converter
 * made from the Gson set through setGson, a DefaultInterceptor for both requests and responses,
 * and a DefaultHttpClient2 client. setGson should be called before the first getRetrofit for a
 * URL, because cached instances keep the converter they were built with. A ResponseMessageListener
 * set through setInterceptor receives the messages passed to dispatchMessage.
 */
package com.ss.baselibrary.network;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.retrofit.converter.gson.JsonConverterFactory;
import com.bytedance.frameworks.baselib.network.http.client.provider.DefaultHttpClient2;
import com.bytedance.frameworks.baselib.network.http.retrofit.HttpExecutor;
import com.google.gson.Gson;
import com.ss.baselibrary.network.retrofit.DefaultInterceptor;
import com.ss.baselibrary.network.retrofit.ResponseMessageListener;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.client.Client;

public class RetrofitManager {

    /**
     * Keyed by the exact base URL string; entries are only ever added, and reads and writes go
     * through the synchronized getRetrofit.
     */
    private static Map<String, Retrofit> retrofitMap = new HashMap<>();
    private static ResponseMessageListener interceptor;
    private static Gson gson;

    public static void setGson(Gson gs) {
        gson = gs;
    }

    public static void setInterceptor(ResponseMessageListener it) {
        interceptor = it;
    }

    public synchronized static Retrofit getRetrofit(String baseUrl) {
        // A null or empty base URL yields null and is not cached.
        if (!StringUtils.isEmpty(baseUrl)) {
            Retrofit retrofit = retrofitMap.get(baseUrl);
            if (retrofit == null) {
                retrofit = createRetrofit(baseUrl, null, JsonConverterFactory.create(gson), null);
                retrofitMap.put(baseUrl, retrofit);
            }
            return retrofit;
        } else {
            return null;
        }
    }

    private synchronized static Retrofit createRetrofit(
            final String baseUrl,
            DefaultInterceptor interceptorTmp,
            Converter.Factory factoryTmp,
            Client.Provider providerTmp
    ) {
        // Each null argument falls back to a default. getRetrofit supplies only the converter
        // factory, so the interceptor and client always come from these defaults.
        if (interceptorTmp == null) {
            interceptorTmp = new DefaultInterceptor();
        }
        if (factoryTmp == null) {
            factoryTmp = JsonConverterFactory.create();
        }
        if (providerTmp == null) {
            providerTmp = new Client.Provider() {
                @Override
                public Client get() {
                    // The provider builds a new DefaultHttpClient2 on every get call.
                    return new DefaultHttpClient2();
                }
            };
        }
        return new Retrofit.Builder()
                .setEndpoint(baseUrl)
                .client(providerTmp)
                .requestInterceptor(interceptorTmp)
                .responseInterceptor(interceptorTmp)
                .httpExecutor(new HttpExecutor())
                .addConverterFactory(factoryTmp)
                .build();
    }

    /**
     * Does nothing when no listener has been set.
     */
    public static void dispatchMessage(ResponseMessage originMessage) {
        if (interceptor != null) {
            interceptor.handle(originMessage);
        }
    }
}
