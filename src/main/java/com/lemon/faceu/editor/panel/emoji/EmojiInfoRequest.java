/*
 * Fetches the emoji panel structure from the static sticker host and turns the reply into a single
 * EmojiInfoCallback call. The request carries platform, app version code, device maker and model,
 * a package-dependent agent and a resource version, which is either the stored one (key 20021) or
 * "0" when forced. A successful reply with the same version as stored, and no force, is reported
 * as "nothing loaded"; otherwise the "data" object goes through EmojiStructParser and its fields
 * are passed on. Reply errors end in onFailed, except a failure body whose ret is "3502", which is
 * reported like "nothing loaded".
 */
package com.lemon.faceu.editor.panel.emoji;

import android.os.Build;

import com.lemon.faceu.common.database.EmojiRecord;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.utils.RequestParamUtils;
import com.lm.components.utils.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiInfoRequest implements HttpScene.SceneListener {
    EmojiInfoCallback callback;
    /**
     * Set by start and read again in onSuccess2 when the reply arrives, so the reply is judged
     * against the flag of the latest start call.
     */
    private boolean forceUpdate = false;

    public interface EmojiInfoCallback {
        /**
         * success false means there is nothing new to apply; in that case version is 0 and every
         * other argument is null.
         */
        void onEmojiInfoLoaded(boolean success, int version, String urlPrefix, EmojiManager.FlavorItem[] flavorItems, List<EmojiRecord> resources, String background);

        void onFailed();
    }

    public EmojiInfoRequest(EmojiInfoCallback emojiInfoCallback) {
        this.callback = emojiInfoCallback;
    }

    public void start(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("pf", String.valueOf(AppSettings.getInstance().getPlatform()));
        hashMap.put("vr", String.valueOf(Constants.versionCode));
        hashMap.put("manu", RequestParamUtils.sanitize(Build.MANUFACTURER));
        hashMap.put("model", RequestParamUtils.sanitize(Build.MODEL));
        hashMap.put("agent", getAgentType());
        // A forced update sends version "0" instead of the stored one, so the local data version
        // is not reported to the server.
        if (forceUpdate) {
            hashMap.put("resource_version", "0");
        } else {
            hashMap.put("resource_version", String.valueOf(KVSysConfigStorage.getInstance().getInt(20021, 0)));
        }
        HttpScene httpScene = new HttpScene(UrlHostManagerV2.staticStickerUrl, hashMap, null);
        NetworkManager.getInstance().sendRequest(httpScene, this);
    }

    private String getAgentType() {
        // The agent value depends only on whether this is the main package.
        return AppSettings.getInstance().isMainPackage() ? "FACEUINTERNAL" : "FACEUGLOBAL";
    }

    @Override
    public void onSuccess2(HttpScene httpScene, JSONObject jSONObject) {
        // The stored version is read again at reply time, not taken from the value sent in start.
        int i = KVSysConfigStorage.getInstance().getInt(20021, 0);
        try {
            JSONObject jSONObject2 = jSONObject.getJSONObject("data");
            // An unparseable version string becomes 0; for example "12" gives 12.
            int newVersion = StringUtils2.parseInt(jSONObject2.getString("version"), 0);
            // For example, stored 12 and reply 12 without force skips the update; with force the
            // reply is applied even though the versions match.
            if (newVersion == i && !this.forceUpdate) {
                Logger2.i("HttpSceneGetEmojiStructInfo", "dont need update, newVer: %d, curVer: %d", Integer.valueOf(newVersion), Integer.valueOf(i));
                this.callback.onEmojiInfoLoaded(false, 0, null, null, null, null);
                return;
            }
            // The new version is stored by the manager only after a successful save.
            // The parser catches its own JSON errors, so a partly filled result can still be
            // passed on here.
            EmojiStructParser.ParsedEmojiInfo parse = new EmojiStructParser(jSONObject2).parse();
            this.callback.onEmojiInfoLoaded(true, parse.version, parse.urlPrefix, parse.flavors, parse.resources, parse.background);
        } catch (JSONException e2) {
            // A missing "data" object or "version" field lands here and is routed as a failure
            // with no body, which ends in onFailed.
            Logger2.e("HttpSceneGetEmojiStructInfo", "parse emoji struct info failed, " + e2.getMessage());
            onFailure2(httpScene, null);
        }
    }

    @Override
    public void onFailure2(HttpScene httpScene, JSONObject jSONObject) {
        try {
            // A body without a "ret" field throws, is printed, and falls through to onFailed like
            // any other failure.
            if (jSONObject != null && "3502".equals(jSONObject.getString("ret"))) {
                this.callback.onEmojiInfoLoaded(false, 0, null, null, null, null);
                return;
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        this.callback.onFailed();
    }
}
