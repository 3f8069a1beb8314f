/*
 * Retrofit service with a single GET call that fetches the list of files, wrapped in the shared
 * ResponseData envelope.
 */
package com.ss.baselibrary.retrofitMode.api;

import com.ss.baselibrary.retrofitMode.mode.GetFileResponse;
import com.ss.baselibrary.retrofitMode.mode.ResponseData;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CommonApi {
    @GET("/eyeu/file/list/")
    Call<ResponseData<GetFileResponse>> getFileList();
}
