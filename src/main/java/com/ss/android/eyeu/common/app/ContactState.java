/*
 * Lazily created singleton that keeps a contact info string in preferences as a PersistentModule;
 * its JSON hooks do nothing and report false.
 */
package com.ss.android.eyeu.common.app;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps the contact info and last feedback fetch time in preferences.
 */
public class ContactState implements PersistentModule {

    private static ContactState instance;

    protected String contactInfo = "";
    protected long lastFeedbackFetchTime = 0l;
    protected boolean contactsSynced = false;

    private ContactState() {
        com.bytedance.frameworks.a.a.a.a(PersistentModule.class, this);
    }

    /**
     * synchronized so concurrent first calls create and register only one instance.
     */
    public static synchronized ContactState getInstance() {
        if (instance == null) {
            instance = new ContactState();
        }
        return instance;
    }

    @Override
    public void applyJson(JSONObject data) {

    }

    @Override
    public boolean matchesJson(JSONObject data) {
        return false;
    }

    @Override
    public void writePrefs(SharedPreferences.Editor editor) {
        // Only contact_info is written. lastFeedbackFetchTime is read back from
        // last_get_all_feedback_time in readPrefs but is not stored by this method.
        editor.putString("contact_info", contactInfo);
    }

    @Override
    public void readPrefs(SharedPreferences prefs) {
        // Missing keys default to an empty string and 0.
        contactInfo = prefs.getString("contact_info", "");
        lastFeedbackFetchTime = prefs.getLong("last_get_all_feedback_time", 0l);
    }

    @Override
    public void reset() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean acceptsJson(JSONObject data) {
        return false;
    }
}
