/*
 * Posts the stored parameters to the same token endpoint as the upload token request and reports
 * filename, token, url and a share URL prefix to a VideoShareCallback. Parameters are fixed at
 * construction; start sends them, and NetworkManager calls back this listener. On failure all four
 * values arrive as null.
 */
package com.lm.share.upload;

import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.share.util.ShareLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoShareRequest implements HttpScene.SceneListener {

    public interface VideoShareCallback {
        void onVideoShareReady(String file, String token, String url, String shareurlpre);
    }
    VideoShareCallback callback;
    JSONObject params;

    public VideoShareRequest(JSONObject paramBody, VideoShareCallback callback) {
        this.callback = callback;
        this.params = paramBody;
    }

    public void start() {
        HttpScene videoShare = new HttpScene(UrlHostManagerV2.getCollectionImageTokenUrl, params, null);
        NetworkManager.getInstance()
            .sendRequest(videoShare, this);
    }

    @Override
    public void onSuccess2(HttpScene scene, JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            String file = data.getString("filename");
            String token = data.getString("qiniutoken");
            String url = data.getString("url");
            // optString does not throw when the key is absent, so a missing shareurlpre does not
            // fail the request the way a missing filename, qiniutoken or url does.
            String shareurlpre = data.optString("shareurlpre");
            if (callback != null) {
                callback.onVideoShareReady(file, token, url, shareurlpre);
            }
        } catch (JSONException e) {
            onFailure2(scene, null);
        }
    }

    @Override
    public void onFailure2(HttpScene scene, JSONObject response) {
        // Reached both from a failed request and from a parse error in onSuccess2; it logs and
        // then reports four nulls.
        ShareLog.e("HttpSceneVideoShare", "onSceneFailed");
        if (callback != null) {
            callback.onVideoShareReady(null, null, null, null);
        }
    }
}
