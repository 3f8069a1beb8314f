/*
 * Loads and saves FaceDecorateInfo rows in the face_decorate table, with the LRU cache from
 * ClonedLruCache in front of reads. getInfoById checks the cache by id before querying and caches
 * what it loads. save writes only the changed columns, evicts the id from the cache so the next
 * read goes back to the database, and notifies listeners.
 */
package com.lemon.faceu.filter.facedecorate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.Locale;

public class FaceDecorateStorage extends ClonedLruCache {
    /**
     * Built when the singleton is created, so AppSettings must already hold a context by the first
     * getInstance call.
     */
    private FaceDecorateDbHelper dbHelper = new FaceDecorateDbHelper(AppSettings.getInstance().getContext());
    private String tableName = "face_decorate";

    public static FaceDecorateStorage getInstance() {
        return FaceDecorateStorage.InstanceHolder.INSTANCE;
    }


    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, under the JVM's
     * class-initialisation locking.
     */
    private static class InstanceHolder {
        private static FaceDecorateStorage INSTANCE = new FaceDecorateStorage();
    }

    /**
     * Copies through the copy constructor, which drops the dirty mask.
     */
    @Override
    protected Object cloneObject(Object obj) {
        return copyInfo((FaceDecorateInfo) obj);
    }

    public FaceDecorateInfo getInfoById(long faceDecorateId) {
        FaceDecorateInfo faceDecorateInfo = (FaceDecorateInfo) get(faceDecorateId);
        if (faceDecorateInfo != null) {
            return faceDecorateInfo;
        }

        SQLiteDatabase mRwDatabase = this.dbHelper.getReadableDatabase();
        // Locale.ENGLISH keeps the %d id in ASCII digits whatever the device locale.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", this.tableName, "id", faceDecorateId);
        Cursor cursor = null;
        try {
            cursor = mRwDatabase.rawQuery(sql, null);
            // With no row, faceDecorateInfo stays null and null is returned. A conversion failure
            // or a query error also returns null.
            if (cursor.moveToFirst()) {
                faceDecorateInfo = new FaceDecorateInfo();
                try {
                    faceDecorateInfo.convertFrom(cursor);
                    put(faceDecorateInfo.getId(), faceDecorateInfo);
                    return faceDecorateInfo;
                } catch (CursorConvertException e) {
                    Logger2.e("FSResStorage", "convert following shot res info failed, " + e.getMessage());
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            faceDecorateInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return faceDecorateInfo;
    }

    public boolean save(FaceDecorateInfo faceDecorateInfo) {
        // An empty ContentValues means no mask bit is set, so there is nothing to write.
        if (faceDecorateInfo == null || faceDecorateInfo.getDatabaseContentValues().size() == 0) {
            Logger2.e("FSResStorage", "update empty info");
            return false;
        }
        SQLiteDatabase mRwDatabase = this.dbHelper.getWritableDatabase();

        String sql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", "id", this.tableName, "id", faceDecorateInfo.getId());


        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = mRwDatabase.rawQuery(sql, null);
            // If the existence query throws, exist stays false and the code goes on to an insert.
            exist = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        boolean update_suc = false;
        if (exist) {
            long updatedNum = mRwDatabase.update(this.tableName, faceDecorateInfo.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(faceDecorateInfo.getId())});
            if (updatedNum != 0) {
                update_suc = true;
            }
        } else {
            long newId = mRwDatabase.insert(this.tableName, null, faceDecorateInfo.getDatabaseContentValues());
            if (-1 != newId) {
                update_suc = true;
            }
        }

        // The id is removed after either branch, even when the write failed, so the cache does not
        // serve the old copy.
        remove(faceDecorateInfo.getId());

        // Listeners get 2 for an update of an existing row and 0 for an insert, plus the mask of
        // changed columns.
        if (exist) {
            notifyListeners(2, faceDecorateInfo.getId(), faceDecorateInfo.getBitMask());
        } else {
            notifyListeners(0, faceDecorateInfo.getId(), faceDecorateInfo.getBitMask());
        }

        return update_suc;
    }

    protected FaceDecorateInfo copyInfo(FaceDecorateInfo src) {
        return new FaceDecorateInfo(src);
    }
}
