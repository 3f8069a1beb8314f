package com.ss.android.eyeu.api;

import com.ss.android.eyeu.model.EffectStoreResponse;
import com.ss.android.eyeu.model.ResponseData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The older app's camera API: the effect store's categories, a page of cards at a time. */
public interface EyeuApi {

    @GET("/eyeu/effect_store/list/")
    Call<ResponseData<EffectStoreResponse>> getAllCategory(@Query("app_info") String appInfo, @Query("category") String category,
                                                            @Query("offset") int offset, @Query("count") int count);
}
