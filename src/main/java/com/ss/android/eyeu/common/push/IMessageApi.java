/*
 * Declares a Retrofit service with one GET and one form-encoded POST. Each call takes its full
 * path and its query map per call and returns the response body as a String; PushApi builds one
 * per host.
 */
package com.ss.android.eyeu.common.push;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.MaxLength;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface IMessageApi {
    @GET
    Call<String> doGet(@MaxLength int contentLengthLimit, @Url String url,
                       @QueryMap(encode = true) Map<String, String> common);

    @POST
    @FormUrlEncoded
    Call<String> doPost(@MaxLength int contentLengthLimit, @Url String url,
                        @QueryMap(encode = true) Map<String, String> common,
                        @FieldMap(encode = true) Map<String, String> postMap);
}
