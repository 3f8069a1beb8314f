/*
 * Retrofit service with one GET whose complete URL, encoded query map, headers and extra request
 * info are all supplied per call; @Streaming hands back the body as a TypedInput stream instead of
 * buffering it.
 */
package com.ss.baselibrary.network.retrofit.api;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.client.Header;
import retrofit2.http.ExtraInfo;
import retrofit2.http.GET;
import retrofit2.http.HeaderList;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import retrofit2.mime.TypedInput;

/**
 * Retrofit请求接口，处理动态URL文件下载
 */

public interface INetworkApi {

    @Streaming
    @GET()
    Call<TypedInput> downloadFile(@Url String url, @QueryMap(encode = true) Map<String, String> maps, @HeaderList List<Header> headers, @ExtraInfo Object requesterExtras);
}
