/*
 * Requests one page of audio entries of a given type and turns the response's data.music array
 * into AudioInfo objects tagged with the category. start sends the request with this object as its
 * listener. The callback then gets a list, which is empty when the server returned no entries, or
 * null when the request failed or the JSON could not be read.
 */
package com.lemon.faceu.audiochoose;

import android.os.Looper;

import com.lemon.faceu.audio.AudioInfo;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListFetcher implements HttpScene.SceneListener {
    public interface OnAudioListCallback {
        void onAudioListLoaded(List<AudioInfo> list);
    }

    String mPrefix;
    String category;
    int type;
    int page;
    OnAudioListCallback callback;

    public AudioListFetcher(String prefix, String category,
                            int type, int page, OnAudioListCallback callback){
        this.callback = callback;
        mPrefix = prefix;
        this.category = category;
        this.type = type;
        this.page = page;
    }

    /**
     * Only type and page are sent; category is not part of the request and is stamped onto each
     * parsed item instead.
     */
    public void start(){
        Map<String, Object> audioListinfo = new HashMap<>();
        audioListinfo.put("type", type);
        audioListinfo.put("page", page);
        HttpScene scene = new HttpScene(UrlHostManagerV2.getAudioListInfoV2Url, audioListinfo, Looper.getMainLooper());
        NetworkManager.getInstance().sendRequest(scene, this);
    }

    @Override
    public void onSuccess2(HttpScene httpScene, JSONObject jsonObject) {
        try {
            if(callback != null){
                JSONArray musics = jsonObject.getJSONObject("data").getJSONArray("music");

                List<AudioInfo> audios = new ArrayList<>();
                // An empty music array still produces a callback, with an empty list rather than
                // null.
                if(musics.length()==0){
                    callback.onAudioListLoaded(audios);

                } else {
                    for(int i=0; i<musics.length();i++){
                        JSONObject musicJson = musics.getJSONObject(i);
                        AudioInfo audioInfo = new AudioInfo();
                        // Each entry takes its id from the "i" string, its name from "n" and its
                        // URL from "f"; path is left empty and used is 0, unlike the built-in
                        // asset entries.
                        audioInfo.setId(StringUtils2.parseInt(musicJson.getString("i")));
                        audioInfo.setName(musicJson.getString("n"));
                        audioInfo.setUrl(musicJson.getString("f"));
                        audioInfo.setTypeName(category);
                        audioInfo.setUsed(0);
                        audioInfo.setPath("");
                        audios.add(audioInfo);
                    }

                    callback.onAudioListLoaded(audios);
                }
            }

            Logger2.i("HttpSceneGetAudioListInfoV2", "get audio list success");
        } catch (JSONException e) {
            Logger2.e("HttpSceneGetAudioListInfoV2", "failed, " + e.getMessage());
            // A missing key or a wrong type is reported the same way as a network failure, with a
            // null list.
            onFailure2(httpScene, jsonObject);
        }
    }

    @Override
    public void onFailure2(HttpScene httpScene, JSONObject jsonObject) {
        Logger2.i("HttpSceneGetAudioListInfoV2", "get audio info failed");
        if(callback != null){
            callback.onAudioListLoaded(null);
        }
    }
}
