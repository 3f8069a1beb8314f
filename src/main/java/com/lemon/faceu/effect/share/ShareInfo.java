/*
 * Parses an effect's tag-extra JSON into share popup data: title, subtitle, icon, popup flag, and
 * two nested objects, lv1 and lv2, whose text, button text, link and image the getters read. When
 * an lv object is missing, its getters return null; a missing key inside a present object gives ""
 * from optString. shouldShowShare combines the effect's tag type with the user's login state, and
 * the tag-type predicates combine tagType with a loggedIn flag that callers set. A parse error is
 * logged and leaves every field not yet read at its default.
 */
package com.lemon.faceu.effect.share;

import android.text.TextUtils;

import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.utils.UrlUtils2;

import org.json.JSONObject;

import java.util.Map;

public class ShareInfo {

    private boolean popupFlag = false;
    private boolean loggedIn = false;
    private JSONObject lv1Json;
    private JSONObject lv2Json;

    private String name = "";
    /**
     * Stays empty until setShareLink is called; the constructor never fills it.
     */
    private String shareLink = "";
    private String effectId = "";
    private int tagType;
    private String title = "";
    private String subtitle = "";
    private String shareIcon = "";
    public int styleType;
    public int showType;
    // The sticker's place in the sticker panel, reported with the unlock popup (StickerUnlockView).
    public int stickerBagPosition;
    public int stickerPosition;

    /**
     * A null item throws inside the try and is logged, so every field keeps its default.
     */
    public ShareInfo(EffectInfo item) {
        try {
            name = item.getName();
            effectId = item.getEffectId() + "";

            if (!TextUtils.isEmpty(item.getTagExtra())) {

                JSONObject tagObj = new JSONObject(item.getTagExtra());
                // tagType is read only when tag-extra JSON exists. An effect without it keeps
                // tagType 0, which fails every type predicate here; the one exception is
                // isAltTagType3, which is true once loggedIn is set.
                tagType = item.getTagType();
                popupFlag = tagObj.optBoolean("popup_flag");
                shareIcon = tagObj.optString("share_icon");
                title = tagObj.optString("share_title");
                subtitle = tagObj.optString("share_subtitle");
                lv1Json = tagObj.optJSONObject("lv1");
                lv2Json = tagObj.optJSONObject("lv2");
            }
        } catch (Exception e) {
            Logger2.e("EffectsShareInfo", "EffectsShareInfo()", e);
        }
    }

    public String getLv1Text() {
        if (lv1Json != null) {
            // Literal backslash-n sequences in the text become real line breaks, so "a\nb" as two
            // characters around a backslash renders on two lines.
            return unescapeNewlines(lv1Json.optString("text"));
        }
        return null;
    }

    public String getLv2Text() {
        if (lv2Json != null) {
            return unescapeNewlines(lv2Json.optString("text"));
        }
        return null;
    }

    public String getLv1ButtonText() {
        if (lv1Json != null) {
            return lv1Json.optString("button_text");
        }
        return null;
    }

    public String getLv2ButtonText() {
        if (lv2Json != null) {
            return lv2Json.optString("button_text");
        }
        return null;
    }

    /**
     * A login-action effect shows only to logged-out users; otherwise tag types 2 through 6 show
     * and every other type does not. For example, type 5 with an lv1 link carrying action=login
     * gives false for a logged-in user, while type 5 with any other link gives true.
     */
    public static boolean shouldShowShare(EffectInfo effect) {
        if (effect == null)
            return false;

        int tagType = effect.getTagType();
        ShareInfo si = new ShareInfo(effect);
        if (si.isLoginAction()) {
            return !LoginUserUtils.INSTANCE.isLoggedIn();
        }
        if (tagType == 2 || tagType == 3 || tagType == 4 || tagType == 5 || tagType == 6) {
            return true;
        }

        return false;
    }

    public boolean isChannel1() {
        // A missing "channels" key reads as 0, which matches none of the channel checks.
        return lv1Json != null && lv1Json.optInt("channels", 0) == 1;
    }

    public boolean isChannel2() {
        return lv1Json != null && lv1Json.optInt("channels", 0) == 2;
    }

    public boolean isChannel3() {
        return lv1Json != null && lv1Json.optInt("channels", 0) == 3;
    }

    public boolean isChannel5() {
        return lv1Json != null && lv1Json.optInt("channels", 0) == 5;
    }

    public boolean isChannel4() {
        return lv1Json != null && lv1Json.optInt("channels", 0) == 4;
    }

    public boolean isPopup() {
        return popupFlag;
    }

    public String getLv1Link() {
        if (lv1Json != null) {
            return lv1Json.optString("link");
        }
        return null;
    }

    public String getLv1AlternativeLink() {
        if (lv1Json != null) {
            return lv1Json.optString("alternative_link");
        }
        return null;
    }

    public String getLv2Link() {
        if (lv2Json != null) {
            return lv2Json.optString("link");
        }
        return null;
    }

    public String getLv2Image() {
        if (lv2Json != null) {
            return lv2Json.optString("image");
        }
        return null;
    }

    public String getLv1Image() {
        if (lv1Json != null) {
            return lv1Json.optString("image");
        }
        return null;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public boolean isTagType2() {
        // loggedIn stays false until setLoggedIn is called, so before that this depends only on
        // tagType.
        return !loggedIn && tagType == 2;
    }

    public boolean isAltTagType3() {
        // True for tag type 3 regardless of login, and for any type except 4 and 6 once logged in.
        return (loggedIn && !isTagType4() && !isTagType6()) || tagType == 3;
    }

    public boolean isTagType5() {
        return tagType == 5;
    }

    public boolean isLoginAction() {
        if (lv1Json == null) {
            return false;
        }

        // The action parameter from the lv1 link's query is compared case-insensitively; a missing
        // action gives null, which never equals "login".
        Map data = UrlUtils2.parseQuery(lv1Json.optString("link"));
        String action = (String) data.get("action");
        boolean isLoginAction = "login".equalsIgnoreCase(action);

        return tagType == 5 && isLoginAction;
    }

    public boolean isTagType4() {
        return tagType == 4;
    }

    public boolean isTagType6() {
        return tagType == 6;
    }

    /**
     * Setting 1 puts the effect outside tag types 2–6, which shouldShowShare accepts, and also
     * away from the type 5 that isLoginAction requires.
     */
    public static void resetTagType(EffectInfo item) {
        if (item == null) {
            return;
        }
        item.setTagType(1);
    }

    public void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public String getName() {
        return name;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getEffectId() {
        return effectId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    private String unescapeNewlines(String text) {
        if (text == null) {
            return null;
        }

        return text.replace("\\n", "\n");
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

}
