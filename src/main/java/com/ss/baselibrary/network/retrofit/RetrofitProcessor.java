package com.ss.baselibrary.network.retrofit;

/**
 * RetrofitUtils' interceptor: the same common parameters on each request as DefaultInterceptor.
 */
public class RetrofitProcessor extends DefaultInterceptor {
}
