/*
 * Asks the manual upload endpoint for a file name and upload token and reports the outcome through
 * one FileTokenListener callback. start posts filepre with an empty token, and HttpScene is given
 * the main looper for handling the reply. On success it reads data.filename and data.qiniutoken,
 * so the listener gets either true with both strings or false with nulls.
 */
package com.lemon.faceu.setting.general.command;

import android.os.Looper;

import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTokenRequest implements HttpScene.SceneListener {

    public FileTokenRequest(String filePrefix, FileTokenListener listener) {
        this.filePrefix = filePrefix;
        this.listener = listener;
    }

    public void start() {
        final Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("token", "");
        paramsMap.put("filepre", filePrefix);
        HttpScene httpScene = new HttpScene(UrlHostManagerV2.manualUploadFileUrl, paramsMap, Looper.getMainLooper());
        NetworkManager.getInstance().sendRequest(httpScene, this);
    }

    @Override
    public void onSuccess2(HttpScene scene, JSONObject jsonObject) {
        JSONObject data = null;
        String fileName = null;
        String fileToken = null;
        try {
            data = jsonObject.getJSONObject("data");
            fileName = data.getString("filename");
            fileToken = data.getString("qiniutoken");
        } catch (JSONException e) {
            Logger2.e("HttpSceneReqFileToken", "parse data failed, " + e.getMessage());
            onFailure2(scene, jsonObject);
            return;
        }

        if (listener != null) {
            listener.onFileToken(true, fileName, fileToken);
        }
    }

    @Override
    public void onFailure2(HttpScene scene, JSONObject jsonObject) {
        if (listener != null) {
            listener.onFileToken(false, null, null);
        }
    }

    public interface FileTokenListener {
        void onFileToken(boolean ret, String fileName, String fileToken);
    }

    String filePrefix;
    FileTokenListener listener;

}
