package com.ss.android.eyeu.common.main;

import android.content.SharedPreferences;

import com.bytedance.article.common.utility.compat.EditorUtils;
import com.ss.android.common.AppContext;
import com.ss.android.eyeu.dispatch.MessageDispatcher;

import org.json.JSONObject;

/**
 * The account store under the name the screens use: the login state of UserAccountStore plus the
 * feature switches that the server settings carry. EyeUApplication makes it as its app-log hook,
 * so AccountManager.getInstance() is this store.
 */
public class AccountManager extends UserAccountStore {

    private static final String MAGIC_EXPRESS_KEY = "magic_express_enable";
    private static final String INTELLIGENT_EMOTION_KEY = "intelligent_emotion_enable";
    private static final String HARDWARE_DISABLED_KEY = "disable_hardware_decode";
    private static final String HARDWARE_ENCODE_KEY = "hardware_encode_enable";

    public AccountManager(AppContext appContext) {
        super(appContext);
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isMagicExpressEnabled() {
        return getPrefs().getBoolean(MAGIC_EXPRESS_KEY, true);
    }

    public boolean isIntelligentEmotionEnabled() {
        return getPrefs().getBoolean(INTELLIGENT_EMOTION_KEY, true);
    }

    public boolean isHardwareDisabled() {
        return getPrefs().getBoolean(HARDWARE_DISABLED_KEY, false);
    }

    public boolean isHardwareEncodeEnabled() {
        return getPrefs().getBoolean(HARDWARE_ENCODE_KEY, false);
    }

    /** Magic express messages that arrived while no chat showed them wait in the dispatcher. */
    public boolean hasPendingMagicMessage() {
        return !MessageDispatcher.getInstance().getPendingMessages().isEmpty();
    }

    @Override
    protected boolean onSettingsLoaded(JSONObject data) {
        if (data != null) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(MAGIC_EXPRESS_KEY, data.optInt(MAGIC_EXPRESS_KEY, 1) > 0);
            editor.putBoolean(INTELLIGENT_EMOTION_KEY, data.optInt(INTELLIGENT_EMOTION_KEY, 1) > 0);
            editor.putBoolean(HARDWARE_DISABLED_KEY, data.optInt(HARDWARE_DISABLED_KEY, 0) > 0);
            editor.putBoolean(HARDWARE_ENCODE_KEY, data.optInt(HARDWARE_ENCODE_KEY, 0) > 0);
            EditorUtils.apply(editor);
        }
        return super.onSettingsLoaded(data);
    }
}
