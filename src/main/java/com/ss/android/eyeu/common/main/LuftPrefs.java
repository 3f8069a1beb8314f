/*
 * Stores one long under the key "luft" in a preferences file that belongs to the logged-in user.
 * The file is named "user_" plus the user id, so id 42 gives "user_42". With no user (id 0),
 * getLuft returns 0 and setLuft drops the value.
 */
package com.ss.android.eyeu.common.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * preference for luft
 */
public class LuftPrefs {
    private static LuftPrefs instance = new LuftPrefs();

    private LuftPrefs() {
    }

    public static LuftPrefs getInstance() {
        return instance;
    }

    public long getLuft(){
        SharedPreferences preferences = getPreferences();
        if(preferences != null){
            return preferences.getLong("luft", 0);
        }
        return 0;
    }

    public void setLuft(long delta){
        SharedPreferences preferences = getPreferences();
        if(preferences != null){
            preferences.edit().putLong("luft", delta).apply();
        }
    }

    @Nullable
    private SharedPreferences getPreferences(){
        long user_id = ((UserAccountStore)UserAccountStore.getInstance()).getUserId();
        // A null result makes both callers skip the file. Id 0 is what clearLogin stores on
        // logout.
        return user_id == 0 ? null : EyeUApplication.getInstance().getSharedPreferences("user_" + user_id, Context.MODE_PRIVATE);
    }
}
