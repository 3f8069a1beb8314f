/*
 * Opens the per-user SQLite file db_faceu through a DatabaseContext built with that user's
 * databases directory, and keeps its schema at version 19. onCreate builds all five tables for a
 * new database. onUpgrade adds the tables introduced since the stored version and drops tables
 * that version 19 no longer uses. The table names and column strings here must match the ones the
 * storage classes query, such as emoji, failed_scene and user_kv_config.
 */
package com.lemon.faceu.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.File;

public class FaceuDbOpenHelper extends SQLiteOpenHelper {

    public FaceuDbOpenHelper(Context context, String uid) {
        super(new DatabaseContext(context, getDbDirectory(context, uid)), "db_faceu", null, CURRENT_DATABASE_VERSION);
    }

    public static String getDbDirectory(Context pContext, String uid) {
        return StorageUtil.getUserDir(pContext, uid) + File.separator + "databases";
    }

    private static final String TABLE_NAME_CONTACTS = "contacts";

    private void CreateContactsTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE if not exists " + TABLE_NAME_CONTACTS
                + " (contactsId integer, uid text PRIMARY KEY, faceId text, nickname text, remarkname text, avatarUrl text, sex integer, level integer, regionCountry text, regionProvince text, regionCity text, sign text, sendscore integer, recvscore integer, chatversion integer, bestfriend text)";

        db.execSQL(sql);
    }

    private static final String TABLE_NAME_USERCONFIG = "userconfig";

    /**
     * Here key is an integer primary key, unlike the text key in RAW_KV_USER.
     */
    private static final String RAW_USERCONFIG = "( key integer PRIMARY KEY, value text)";

    private static final String RAW_FAILED_SCENE = "( " + FailedSceneInfo.COL_NAME_FAILED_ID + " integer PRIMARY KEY AUTOINCREMENT" +
            ", " + FailedSceneInfo.COL_NAME_FAILED_TYPE + " integer" +
            ", " + FailedSceneInfo.COL_NAME_FAILED_DATA + " blob" +
            ", " + FailedSceneInfo.COL_NAME_FAILED_TRYCNT + " integer" +
            ", " + FailedSceneInfo.COL_NAME_FAILED_STATUS + " integer" +
            ")";

    private static final String RAW_EMOJI = "(id integer PRIMARY KEY,name text,shorturl text,thumburl text)";

    private static final String RAW_KV_USER = "( key text PRIMARY KEY, value text)";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for existing databases, so each
     * schema change also needs a matching step there.
     */
    private static final int CURRENT_DATABASE_VERSION = 19;

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.e("FaceuDbOpenHelper", "onCreate");

        CreateContactsTable(db);

        db.execSQL("CREATE TABLE if not exists " + TABLE_NAME_USERCONFIG + " " + RAW_USERCONFIG);
        db.execSQL("CREATE TABLE if not exists " + TABLE_PENDING_CMD + " " + RAW_FAILED_SCENE);
        db.execSQL("CREATE TABLE if not exists " + TABLE_EMOJI + " " + RAW_EMOJI);
        db.execSQL("CREATE TABLE if not exists " + TABLE_USER_KV + " " + RAW_KV_USER);
    }


    private static final String TABLE_PENDING_CMD = "failed_scene";
    private static final String TABLE_EMOJI = "emoji";
    private static final String TABLE_USER_KV = "user_kv_config";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.i("FaceuDbOpenHelper", "onUpgrade, oldversion:%d, newVersion:%d", oldVersion, newVersion);

        // Each step runs only when the stored version is older than the version that brought the
        // change. A database at version 6 gets the emoji and user_kv_config tables plus the drops,
        // but skips the failed_scene step.
        if (oldVersion < 2)
            db.execSQL("CREATE TABLE if not exists " + TABLE_PENDING_CMD + " " + RAW_FAILED_SCENE);

        if (oldVersion < 7)
            db.execSQL("CREATE TABLE if not exists " + TABLE_EMOJI + " " + RAW_EMOJI);

        if (oldVersion < 18)
            db.execSQL("CREATE TABLE if not exists " + TABLE_USER_KV + " " + RAW_KV_USER);

        if (oldVersion < 19) {
            dropTable(db, "voip_msg");
            dropTable(db, "video_msginfo");
            dropTable(db, "tb_stories");
            dropTable(db, "message");
            dropTable(db, "friendreg");
            dropTable(db, "img_msginfo");
            dropTable(db, "applyFriend");
        }
    }

    /**
     * IF EXISTS turns dropping a table that was never created into a no-op, so each drop works
     * whatever tables the old version had.
     */
    private void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }
}
