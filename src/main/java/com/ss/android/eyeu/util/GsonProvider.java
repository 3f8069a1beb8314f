package com.ss.android.eyeu.util;

import com.google.gson.Gson;

/**
 * One Gson for the app's JSON payloads.
 */
public class GsonProvider {
    private static final GsonProvider instance = new GsonProvider();
    private final Gson gson = new Gson();

    public static GsonProvider getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
