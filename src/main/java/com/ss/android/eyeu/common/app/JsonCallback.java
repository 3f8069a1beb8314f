package com.ss.android.eyeu.common.app;

import android.content.Context;

import org.json.JSONObject;

/**
 * Callback interface for JSON data processing and settings handling.
 */
public interface JsonCallback {

    /**
     * Of the two methods, only this one receives a Context.
     */
    void onJsonReceived(Context ctx, JSONObject settings);

    void onJsonResult(JSONObject settings, boolean success);
}
