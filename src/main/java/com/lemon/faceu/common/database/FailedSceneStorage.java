/*
 * Stores failed scenes as rows in failed_scene and reads them back by id. Writes build a
 * FailedSceneInfo so that only its dirty columns reach the database. Each method first checks that
 * a helper was given, and returns 0, false or null without one. cloneObject supplies copies to the
 * inherited cache through the copy constructor.
 */
package com.lemon.faceu.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.Locale;

public class FailedSceneStorage extends ClonedLruCache {

    private static final String TABLE_NAME_FAILED_SCENE = "failed_scene";
    private static final String SQL_SELECT_BY_FAILED_ID = "select * from %s where %s=%d";

    FaceuDbOpenHelper dbHelper;

    public FailedSceneStorage(FaceuDbOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    //添加数据
    public long addScene(int type, byte[] data, int status) {
        // Returns the new row id from insert, -1 when the insert fails, or 0 when there is no
        // helper. A new scene always starts with a retry count of 1.
        long res = 0;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            FailedSceneInfo info = new FailedSceneInfo();
            info.setRetryCount(1);
            info.setType(type);
            info.setData(data);
            info.setStatus(status);

            return db.insert(TABLE_NAME_FAILED_SCENE, null, info.getDatabaseContentValues());
        }
        return res;
    }

    //删除指定的
    public boolean removeById(long id) {
        boolean ret = false;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // True only when at least one row with that id was deleted.
            ret = 0 != db.delete(TABLE_NAME_FAILED_SCENE, FailedSceneInfo.COL_NAME_FAILED_ID + "=?", new String[]{String.valueOf(id)});
        }
        return ret;
    }

    //更新数据
    public boolean updateStatus(long id, int status) {
        boolean ret = false;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only status is dirty, so the update writes failed_status alone and leaves type, data
            // and retry count unchanged. True means at least one row matched.
            FailedSceneInfo info = new FailedSceneInfo();
            info.setStatus(status);
            return 0 != db.update(TABLE_NAME_FAILED_SCENE, info.getDatabaseContentValues(), FailedSceneInfo.COL_NAME_FAILED_ID + "=?", new String[]{String.valueOf(id)});

        }
        return ret;
    }

    public FailedSceneInfo getById(long id) {
        // With id 5 this formats to select * from failed_scene where failed_id=5.
        String sql = String.format(Locale.ENGLISH, SQL_SELECT_BY_FAILED_ID, TABLE_NAME_FAILED_SCENE, FailedSceneInfo.COL_NAME_FAILED_ID, id);
        return this.queryFirst(sql);
    }

    FailedSceneInfo queryFirst(String sql) {
        FailedSceneInfo record = null;

        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);

                // Only the first row is converted. With no row, or when conversion fails, the
                // result is null.
                if (cursor.moveToFirst()) {
                    record = new FailedSceneInfo();
                    record.convertFrom(cursor);
                }
            } catch (CursorConvertException e) {
                Logger2.e("FailedSceneStorage", "convert from cursor failed, " + e.getMessage());
                record = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return record;
    }

    protected FailedSceneInfo copy(FailedSceneInfo info) {
        return new FailedSceneInfo(info);
    }

    @Override
    protected Object cloneObject(Object object) {
        return this.copy((FailedSceneInfo) object);
    }
}
