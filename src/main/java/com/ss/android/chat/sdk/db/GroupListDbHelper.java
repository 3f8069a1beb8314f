/*
 * Creates the ss_group_list schema the first time a per-account database file is opened, at schema
 * version 1; onUpgrade is empty, so no migration runs.
 */
package com.ss.android.chat.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bytedance.article.common.utility.Logger;

public class GroupListDbHelper extends SQLiteOpenHelper {
    public GroupListDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    private void createTables(SQLiteDatabase database) {
        createGroupListTable(database);
    }

    private void createGroupListTable(SQLiteDatabase database) {
        try {
            // The table has no key or unique constraint, so one row per gid depends on
            // GroupListDao checking hasGroup before each insert; an error while creating the table
            // is only logged.
            String sql = "CREATE TABLE IF NOT EXISTS " + "ss_group_list" + " (" + "gid" + " TEXT, " + "gtype" + " int, " + "gstatus" + " int, " + "uid" + " BIGINT, " + "last_msgid" + " BIGINT default 0, " + "last_content" + " text, " + "last_msg_time" + " BIGINT, " + "last_msg_type" + " int, " + "ext" + " text" + ");";
            Logger.d("-->+-", "createGroupListTable sql: " + sql);
            database.execSQL(sql);
        } catch (Exception e) {
            Log.e("-->-", e.getMessage());
        }
    }
}
