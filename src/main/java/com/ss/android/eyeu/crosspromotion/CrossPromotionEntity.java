/*
 * Holds the settings for a cross-promotion popup, filled from a JSON object in the language that
 * LanguageManager reports. A popup counts as enabled only when its daily display count is
 * positive, and as forced when its type is "no_exit".
 */
package com.ss.android.eyeu.crosspromotion;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class CrossPromotionEntity implements Serializable {
    public String link;
    public String okText;
    public String noText;
    public String popUpText;
    public String type;
    public int dailyDisplays;


    public boolean isForce() {
        return "no_exit".equals(type);
    }

    public boolean isEnable() {
        return dailyDisplays > 0;
    }

    /**
     * Missing keys give empty strings and 0, because optString and optInt fill in defaults. The
     * method returns this same object, so calls can be chained.
     */
    public CrossPromotionEntity fromJsonObject(JSONObject obj) {
        String language = LanguageManager.getInstance().getLanguage();
        link = obj.optString("ok_button_link");
        type = obj.optString("popup_type");
        okText = parseText(obj, "ok_button_text", language);
        noText = parseText(obj, "cancel_button_text", language);
        popUpText = parseText(obj, "popup_text", language);
        popUpText = parseText(obj, "popup_text", language);
        dailyDisplays = obj.optInt("daily_displays");

        return this;
    }

    // Picks the text for the given language, falling back to the "default" entry.
    private String parseText(JSONObject object, String key, String localeStr) {
        // If the key is absent, optJSONObject returns null and the keys() call throws, so the
        // catch leaves the text empty. Example: for {"en":"Hi","default":"Hello"} with language
        // "fr", no key matches and "Hello" is returned.
        String text = "";
        try {
            JSONObject json = object.optJSONObject(key);
            boolean isHit = false;
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String keyString = it.next();
                if (localeStr.equals(keyString)) {
                    text = json.optString(keyString);
                    isHit = true;
                    break;
                }
            }
            if (!isHit) {
                text = json.optString("default");
            }
        } catch (Exception ignored) {

        }
        return text;
    }
}
