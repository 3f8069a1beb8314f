package com.ss.android.eyeu.common.network;

import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.network.RetrofitManager;

import retrofit2.Retrofit;

/**
 * The app's API services (LoginApi, ContactsApi, SettingApi, ...), made by RetrofitManager on the
 * app's API host. Null when no host is set.
 */
public class ApiFactory {

    public static <T> T create(Class<T> service) {
        Retrofit retrofit = RetrofitManager.getRetrofit(BaseUrlConfig.buildApiUrl(""));
        return retrofit == null ? null : retrofit.create(service);
    }
}
