/*
 * Opens the shared "common.db" SQLite database at schema version 7 as one lazily built instance,
 * and makes sure its sys_kv_config table (text key as primary key, text value) exists both on
 * creation and on upgrades from versions below 5.
 */
package com.lemon.faceu.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.utils.Logger2;

public class CommonDbHelper extends SQLiteOpenHelper {

    static String TAG = "CommonDBHelper";

    /**
     * The holder class builds the helper with the app context only on the first getInstance call.
     */
    private static class DbHolder {
        private static CommonDbHelper instance = new CommonDbHelper(AppSettings.getInstance().getContext(), "common.db");
    }

    public static CommonDbHelper getInstance() {
        return DbHolder.instance;
    }

    public CommonDbHelper(Context context, String name) {
        super(context, name, null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger2.i(TAG, "onCreate");
        sqLiteDatabase.execSQL("CREATE TABLE if not exists sys_kv_config ( key text PRIMARY KEY,value text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        Logger2.i(TAG, "onUpgrade");
        // Upgrades from version 5 or later run no statements, and "if not exists" keeps the create
        // harmless when the table is already there.
        if (i < 5) {
            sqLiteDatabase.execSQL("CREATE TABLE if not exists sys_kv_config ( key text PRIMARY KEY,value text)");
        }
    }
}
