/*
 * Builds one Retrofit client for the API base URL when constructed and hands out a single SNSApi
 * proxy made from it.
 */
package com.ss.android.chat.upload;

import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.network.RetrofitManager;
import com.ss.baselibrary.retrofitMode.api.SNSApi;

import retrofit2.Retrofit;

public class SnsApiProvider {
    private final Retrofit retrofit = RetrofitManager.getRetrofit(BaseUrlConfig.buildApiUrl(""));
    private final SNSApi snsApi = retrofit.create(SNSApi.class);

    SnsApiProvider(){}

    public SNSApi getSnsApi(){
        return snsApi;
    }
}
