/*
 * Requests a recommended effect group from the server and passes the parsed group and icon
 * location, or an error code, to the listener. It sends the same platform, stored resource version
 * and app version parameters as the effect update. There is no in-flight guard, and the listener
 * is called straight from the response callbacks without reposting.
 */
package com.lemon.faceu.effect.executor;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectGroupInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.networks.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFetcher {
    private final String TAG = RecommendFetcher.class.getSimpleName();

    private RecommendListener listener;
    /**
     * Key 20204 is the key where EffectUpdateExecutor stores the server's resource version. It is
     * only read here.
     */
    private int resourceVersionKey = 20204;

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    public void update() {
        Map<String, Object> params = new HashMap<>();
        params.put("pf", String.valueOf(AppSettings.getInstance().getPlatform()));
        params.put("resource_version", KVSysConfigStorage.getInstance().getInt(resourceVersionKey, 0));
        params.put("vr", String.valueOf(Constants.versionCode));
        HttpScene scene = new HttpScene(UrlHostManagerV2.recommendEffectResourcesUrl, params, null);
        NetworkManager.getInstance().sendRequest(scene, new RecommendResponseHandler());
    }


    private class RecommendResponseHandler implements HttpScene.SceneListener {

        @Override
        public void onSuccess2(HttpScene scene, JSONObject data) {
            // These defaults stand if the JSON lacks data or rec. A null group then leads to
            // onFail(1002), and the icon location stays -1.
            EffectGroupInfo gInfo = null;
            int iconLocation = -1;
            try {
                JSONObject jsonData = data.getJSONObject("data");
                JSONObject dJson = jsonData.getJSONObject("rec");
                gInfo = JSON.parseObject(dJson.toString(), EffectGroupInfo.class);
                iconLocation = jsonData.optInt("rec_icon_loc", -1);
                Logger2.d(TAG, "get location =  " + iconLocation);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A null group, null items or an empty item list are all reported as 1002.
            if (gInfo == null || gInfo.getItems() == null || gInfo.getItems().size() <= 0) {
                if (listener != null) {
                    listener.onFail(1002);
                }
                Logger2.d(TAG, "load recommend struct faild, error code = " + 1002);
            } else {
                if (listener != null) {
                   listener.onRecommend(gInfo, iconLocation);
                }
                Logger2.i(TAG, "load recommend struct success");
            }
        }

        @Override
        public void onFailure2(HttpScene scene, JSONObject data) {
            int errorCode = 1001;
            if (data != null) {
                // The server's ret becomes the error code. It stays 1001 when ret is absent or
                // data is null.
                errorCode = data.optInt("ret", 1001);
                Logger2.i(TAG, "error: " + data);
            }
            if (listener != null) {
                listener.onFail(errorCode);
            }
            Logger2.d(TAG, "load recommend struct faild, error code = " + errorCode);
        }
    }

    public interface RecommendListener {
        void onRecommend(EffectGroupInfo gInfo, int iconLocation);
        void onFail(int error);
    }

}
