package com.ss.baselibrary.network.retrofit;

import com.ss.android.common.applog.AppLog;

import retrofit2.RequestBuilder;
import retrofit2.RequestInterceptor;
import retrofit2.ResponseInterceptor;
import retrofit2.SsResponse;
import retrofit2.client.Request;

/**
 * RetrofitManager's interceptor: every API request carries the app's common parameters (app id,
 * device, version, channel) that AppLog keeps. Answers pass on unchanged to ResponseCallback.
 */
public class DefaultInterceptor implements RequestInterceptor, ResponseInterceptor {

    @Override
    public void intercept(RequestBuilder request) {
        request.setUrl(AppLog.addCommonParams(request.getUrl(), true));
    }

    @Override
    public void intercept(Request request, SsResponse response) throws Throwable {
    }
}
