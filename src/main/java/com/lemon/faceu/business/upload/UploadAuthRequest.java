package com.lemon.faceu.business.upload;

import android.os.Looper;
import android.text.TextUtils;

import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for upload credentials built from authParams and reports them through
 * AuthCallback. Each start() call sends one request.
 */
public class UploadAuthRequest {
    private AuthCallback callback;
    private JSONObject authParams;

    public UploadAuthRequest(JSONObject jsonObject, AuthCallback authCallback) {
        this.callback = authCallback;
        this.authParams = jsonObject;
    }

    public void start() {

        // The main looper is passed in, so the listener callbacks below run on the main thread.
        HttpScene sceneTTUploadAuth = new HttpScene(
                UrlHostManagerV2.getTtUploadAuthUrl
                , authParams
                , Looper.getMainLooper()
        );
        NetworkManager instance = NetworkManager.getInstance();
        instance.sendRequest(sceneTTUploadAuth, new HttpScene.SceneListener() {
            @Override
            public void onSuccess2(HttpScene httpScene, JSONObject jsonObject) {
                try {
                    // Both "ret" and "errmsg" are required. If either key is missing,
                    // JSONException is thrown and the request ends in onFailure2.
                    int ret = jsonObject.getInt("ret");
                    String errmsg = jsonObject.getString("errmsg");
                    Logger2.i("HttpSceneTTUploadAuth", "ret:" + ret + "|errmsg:" + errmsg);
                    if (ret == 0) {
                        String data = jsonObject.getString("data");
                        // An empty data string or the literal "0" counts as failure, so the
                        // callback gets false and no AuthInfo2.
                        if (data == null || TextUtils.isEmpty(data) || data.equals("0")) {
                            onFailure2(httpScene, null);
                        } else {
                            // data holds a JSON string that is parsed a second time. All four keys
                            // must be present, or the catch below reports failure.
                            JSONObject jsonObj = new JSONObject(data);
                            String fileUploadDomain = jsonObj.getString("file_upload_domain");
                            String imgUploadDomain = jsonObj.getString("image_upload_domain");
                            String userKey = jsonObj.getString("user_key");
                            String authorization = jsonObj.getString("upload_auth");

                            if (callback != null) {
                                callback.onResult(true, new AuthInfo2(fileUploadDomain, imgUploadDomain, userKey, authorization));
                            }
                        }
                    } else {
                        onFailure2(httpScene, jsonObject);
                    }
                } catch (JSONException e) {
                    Logger2.w("HttpSceneTTUploadAuth", "onSceneSuccess: ", e);
                    onFailure2(httpScene, null);
                }
            }

            // Every failure path ends in onResult(false, null), so callers get an AuthInfo2 only
            // on success. callback may be null.
            @Override
            public void onFailure2(HttpScene httpScene, JSONObject jsonObject) {
                if (jsonObject != null)
                    Logger2.i("HttpSceneTTUploadAuth", "onSceneFailed: " + jsonObject.toString());
                if (callback != null)
                    callback.onResult(false, null);
            }
        });
    }

    /**
     * Holds the four values from the auth response. It is an inner class, so each instance keeps a
     * reference to its UploadAuthRequest.
     */
    public class AuthInfo2 {
        private String fileUploadDomain;
        private String imageUploadDomain;
        private String userKey;
        private String authorization;

        public AuthInfo2(String fileUploadDomain, String imageUploadDomain, String userKey, String authorization) {
            this.fileUploadDomain = fileUploadDomain;
            this.imageUploadDomain = imageUploadDomain;
            this.userKey = userKey;
            this.authorization = authorization;
        }


        public String getFileUploadDomain() {
            return fileUploadDomain;
        }


        public String getImageUploadDomain() {
            return imageUploadDomain;
        }


        public String getUserKey() {
            return userKey;
        }


        public String getAuthorization() {
            return authorization;
        }
    }

    public interface AuthCallback {
        void onResult(boolean success, AuthInfo2 authInfo);
    }
}
