package com.ss.android.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.chat.sdk.im.ImManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Unsent input per chat uid, kept in the "chat_draft" preferences once the chat SDK has its
 * context (in memory before that). An empty draft removes the entry.
 */
public class DraftManager {

    private static final DraftManager instance = new DraftManager();

    private final Map<String, String> drafts = new HashMap<>();

    public static DraftManager getInstance() {
        return instance;
    }

    public String getDraft(String uid) {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getString(uid, null) : drafts.get(uid);
    }

    public void saveDraft(String uid, String draft) {
        SharedPreferences prefs = prefs();
        if (TextUtils.isEmpty(draft)) {
            drafts.remove(uid);
            if (prefs != null) {
                prefs.edit().remove(uid).apply();
            }
        } else {
            drafts.put(uid, draft);
            if (prefs != null) {
                prefs.edit().putString(uid, draft).apply();
            }
        }
    }

    private SharedPreferences prefs() {
        Context context = ImManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("chat_draft", Context.MODE_PRIVATE);
    }
}
