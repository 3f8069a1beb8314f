package com.ss.android.eyeu.api;

import com.ss.android.eyeu.common.network.ApiFactory;

/** The camera API on the app's API host. */
public class EyeuApiProvider {

    public static EyeuApi getInstance() {
        return ApiFactory.create(EyeuApi.class);
    }
}
