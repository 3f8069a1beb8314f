/*
 * Asks the collection image token endpoint for upload details and passes filename, qiniutoken and
 * url to a TokenCallback. requestUploadToken sends the body through NetworkManager with this
 * object as listener. Any failure, including a missing response field, reaches the callback as
 * three nulls, so callers must check for null.
 */
package com.lm.share.upload;

import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传token的请求实体
 */
public class UploadTokenRequest implements HttpScene.SceneListener {

    public interface TokenCallback {
        void onTokenReceived(String file, String token, String url);
    }

    TokenCallback callback;
    public UploadTokenRequest(TokenCallback callback) {
        this.callback = callback;
    }

    public void requestUploadToken(JSONObject jsonObject) {
        HttpScene sceneMimeType = new HttpScene(UrlHostManagerV2.getCollectionImageTokenUrl, jsonObject, null);
        NetworkManager.getInstance().sendRequest(sceneMimeType, this);
    }

    @Override
    public void onSuccess2(HttpScene scene, JSONObject response) {
        try {
            // getJSONObject and getString throw when a key is missing, and that path is sent to
            // onFailure2, so the callback still receives nulls instead of partial data.
            JSONObject data = response.getJSONObject("data");
            String file = data.getString("filename");
            String token = data.getString("qiniutoken");
            String url = data.getString("url");
            if(callback != null) {
                callback.onTokenReceived(file, token, url);
            }
        } catch (JSONException e) {
            onFailure2(scene, null);
        }
    }

    @Override
    public void onFailure2(HttpScene scene, JSONObject response) {
        if(callback != null) {
            callback.onTokenReceived(null, null, null);
        }
    }
}
