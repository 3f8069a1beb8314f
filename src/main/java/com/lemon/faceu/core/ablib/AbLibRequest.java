/*
 * Sends the user type to the given URL through the shared NetworkManager and passes a successful
 * JSON response to the caller's callback. A failure is only logged.
 */
package com.lemon.faceu.core.ablib;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户端 AB 请求逻辑
 */
class AbLibRequest {

    private String url;

    public AbLibRequest(@NonNull String url) {
        this.url = url;
        Log.d("AbLibRequest", " url : " + url);
    }

    void request(boolean userType, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Sent as a string: true becomes "1" and false becomes "0".
        params.put("user_type", String.valueOf(userType ? 1 : 0));

        HttpScene scene = new HttpScene(url, params, null);
        NetworkManager.getInstance().sendRequest(scene, new HttpScene.SceneListener() {
            @Override
            public void onSuccess2(HttpScene httpScene, JSONObject jsonObject) {
                Log.d("AbLibRequest", " onSceneSuccess -- resp : " + jsonObject);
                callback.onResponse(jsonObject);
            }

            @Override
            public void onFailure2(HttpScene httpScene, JSONObject jsonObject) {
                // The callback is not called on failure, so the manager neither saves the request
                // time nor changes any entity.
                Log.e("AbLibRequest", " AblibRequest -- onSceneFailed! resp : " + jsonObject);
            }
        });
    }

    interface ResponseCallback {
        void onResponse(JSONObject jsonObject);
    }
}
