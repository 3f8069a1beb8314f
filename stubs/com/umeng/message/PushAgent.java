/* Stand-in for the Umeng push SDK's PushAgent (com.umeng.message; not served): registers with no
 * push server. enable makes a registration id once (kept in preferences) and hands it to the
 * callback; the alias and the switch are kept; no message ever arrives. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
    }

    public void enable(IUmengRegisterCallback callback) {
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("registration_id", id).putBoolean("enabled", true).apply();
        if (callback != null) {
            callback.onRegistered(id);
        }
    }

    public void disable() {
        prefs.edit().putBoolean("enabled", false).apply();
    }

    public void onAppStart() {
    }

    public boolean isRegistered() {
        return prefs.getBoolean("enabled", false) && prefs.getString("registration_id", null) != null;
    }

    public String getRegistrationId() {
        return prefs.getString("registration_id", "");
    }

    public void addAlias(String alias, String type) {
        prefs.edit().putString("alias_" + type, alias).apply();
    }
}
