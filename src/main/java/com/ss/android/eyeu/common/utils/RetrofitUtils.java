/*
 * Builds Retrofit clients and keeps one per base URL, then creates service interfaces from them.
 * It also downloads a URL to a file with OkHttp. getRetrofit caches an instance built by
 * buildRetrofitWithDefaults, which fills in a default processor, converter and client.
 * createService chains getRetrofit and createServiceFrom, so an empty base URL ends as a null
 * service. Every Retrofit method is synchronized on the class, so access to the cache is
 * serialized.
 */
package com.ss.android.eyeu.common.utils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.client.impl.DefaultClient;
import com.bytedance.frameworks.baselib.network.http.retrofit.DefaultHttpExecutor;
import com.bytedance.frameworks.baselib.network.http.retrofit.converter.impl.DefaultConverterFactory;
import com.ss.baselibrary.network.retrofit.RetrofitProcessor;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.client.Client;

public class RetrofitUtils {

    /**
     * Keyed by the exact base URL string. Entries are never removed, and access is guarded by the
     * class lock.
     */
    private static Map<String, Retrofit> retrofitCache = new HashMap<>();
    private static Map<String, Retrofit> retrofitInstances = new HashMap<>();

    /**
     * Returns the cached retrofit instance for the base url, creating it with defaults if needed.
     *
     * @param baseUrl : base url to set to retrofit builder.
     * @return retrofit instance, or null if the base url is empty
     */
    public static synchronized Retrofit getRetrofit(String baseUrl) {
        // A null or empty base URL returns null and is not cached.
        if (StringUtils.isEmpty(baseUrl)) {
            return null;
        }
        Retrofit retrofit = retrofitCache.get(baseUrl);
        if (retrofit == null) {
            // Cached instances always use the default processor, converter and client.
            retrofit = buildRetrofitWithDefaults(baseUrl, null, null);
            retrofitCache.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    public enum CompressType {
        NONE(0), GZIP(1), DEFLATER(2);

        final int nativeInt;

        CompressType(final int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * Builds a retrofit instance that uses the default client.
     */
    public static synchronized Retrofit buildRetrofitWithDefaults(String baseUrl, RetrofitProcessor retrofitProcessor, Converter.Factory factory) {
        // The provider creates a new DefaultClient on each get call.
        return buildRetrofit(baseUrl, retrofitProcessor, factory, new Client.Provider() {
            @Override
            public Client get() {
                return new DefaultClient();
            }
        });
    }

    private static synchronized Retrofit buildRetrofit(
            String baseUrl,
            RetrofitProcessor retrofitProcessor,
            Converter.Factory converter,
            Client.Provider provider) {

        // Each null argument is replaced by a default, so callers may pass null for any of the
        // three.
        if (retrofitProcessor == null) {
            retrofitProcessor = new RetrofitProcessor();
        }
        if (converter == null) {
            converter = DefaultConverterFactory.create();
        }
        if (provider == null) {
            provider = new Client.Provider() {
                @Override
                public Client get() {
                    return new DefaultClient();
                }
            };
        }

        // Each call builds a new instance; only getRetrofit caches.
        return new Retrofit.Builder()
                .setEndpoint(baseUrl)
                .client(provider)
                // 说明这里使用的request processor和response processor是同一个
                .requestInterceptor(retrofitProcessor)
                .responseInterceptor(retrofitProcessor)
                .httpExecutor(new DefaultHttpExecutor())
                .addConverterFactory(converter)
                .build();
    }

    public static synchronized <S> S createService(String baseUrl, Class<S> serviceClass) {
        // Returns null when the base URL is empty, because getRetrofit returns null in that case.
        return createServiceFrom(getRetrofit(baseUrl), serviceClass);
    }

    public static synchronized <S> S createServiceFrom(Retrofit retrofit, Class<S> serviceClass) {
        if (retrofit != null) {
            return retrofit.create(serviceClass);
        }
        return null;
    }

    /**
     * Downloads the url into the file at path (made anew); false on an HTTP error. The trailing
     * arguments of the plugin host's call are not used.
     */
    public static boolean downloadFile(int type, String url, String contentType, String dir, String path,
                                       Object... unused) throws Exception {
        // Uses a new OkHttpClient for each call. execute blocks the calling thread until the
        // response headers arrive, and network errors propagate as exceptions.
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        try {
            // A non-2xx status returns false without touching the file.
            if (!response.isSuccessful()) {
                return false;
            }
            java.io.File file = new java.io.File(path);
            // Creates any missing parent directories. FileOutputStream then replaces any existing
            // file at path.
            file.getParentFile().mkdirs();
            java.io.OutputStream out = new java.io.FileOutputStream(file);
            try {
                // Reads the whole body into memory before writing it.
                out.write(response.body().bytes());
            } finally {
                out.close();
            }
            return true;
        } finally {
            // The response is closed on every path, including the early false return.
            response.close();
        }
    }
}
