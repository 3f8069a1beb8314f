/*
 * Hooks that the host app implements to supply networking, the update path, a Context, stored
 * server device info and two feature switches. onUpdateResult and applyConfig do nothing by
 * default. CompatibilityManager calls onUpdateResult with true after a stored success and with
 * false after any failure.
 */
package com.lemon.faceu.compatibility;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public abstract class CompatibilityProvider {

    abstract protected void requestServer(String api, Map<String, Object> params, ResponseCallback callback);

    public abstract String getUpdatePath();

    public abstract Context getContext();

    // result 表示是否有更新
    public void onUpdateResult(boolean result) {

    }

    public abstract boolean isUpdateEnabled();

    public abstract String getServerDeviceInfo();


    public void applyConfig(RecordConfig recordConfig, CameraConfig2 cameraConfig) {

    }

    public abstract boolean isReportEnabled();

    public interface ResponseCallback {
        void onSuccess(JSONObject response);
        void onFailure(JSONObject response);
    }
}
