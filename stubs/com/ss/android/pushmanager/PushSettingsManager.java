/* Stand-in for the push SDK's settings (not served): the push and channel switches the host sets,
 * and the settings the SDK saves, kept in the app's "push_settings" preferences. */
package com.ss.android.pushmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PushSettingsManager {

    private static final PushSettingsManager INSTANCE = new PushSettingsManager();

    private volatile boolean pushEnabled;
    private volatile boolean notifyEnabled = true;
    private volatile boolean pushJobEnabled = true;
    private volatile boolean ocEnabled = true;

    public static PushSettingsManager getConfig() {
        return INSTANCE;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setSwitches(boolean notifyEnabled, boolean pushJobEnabled, boolean ocEnabled) {
        this.notifyEnabled = notifyEnabled;
        this.pushJobEnabled = pushJobEnabled;
        this.ocEnabled = ocEnabled;
    }

    /** A channel takes messages while push is on. */
    public boolean isChannelEnabled(int channel) {
        return pushEnabled;
    }

    /** Each value is saved as its text; a null value removes the key. */
    public void saveAll(Context context, Map<String, ?> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences("push_settings", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        editor.apply();
    }
}
