package com.ss.android.chat.sdk.im;

import com.google.gson.Gson;

/**
 * One shared Gson for message payloads.
 */
public class GsonHolder {
    public static final Gson gson = new Gson();
}
