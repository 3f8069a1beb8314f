/*
 * A cache placed in front of one SQLite table of BodyLevelInfo rows, keyed by id. getById first
 * looks in the inherited LRU cache, and on a miss queries the table and caches the row it built.
 * save checks whether the id exists, then updates or inserts it. It then evicts the cached entry
 * and notifies listeners with the change kind, the id and the bit mask.
 */
package com.lemon.faceu.filter.body;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.Locale;

class BodyLevelStorage extends ClonedLruCache {

    private BodyLevelDbHelper dbHelper;
    private String tableName;

    /**
     * Supplies copies made with the BodyLevelInfo copy constructor for the cache's clone hook.
     */
    @Override
    protected Object cloneObject(Object o) {
        return cloneInfo((BodyLevelInfo) o);
    }

    BodyLevelStorage(BodyLevelDbHelper dbHelper, String tableName) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
    }


    /**
     * Returns null when no row matches or the row cannot be converted.
     */
    public BodyLevelInfo getById(long id) {
        BodyLevelInfo info = (BodyLevelInfo) get(id);
        if (info != null) {
            return info;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Locale.ENGLISH keeps the %d id in ASCII digits inside the SQL.
        String findOneSql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", tableName, "id", id);

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(findOneSql, null);
            if (cursor.moveToFirst()) {
                info = new BodyLevelInfo();
                info.convertFrom(cursor);
                // Cached under the id read back from the row.
                put(info.getId(), info);
            }
        } catch (CursorConvertException e) {
            Logger2.e("BodyLevelStorage", "convert following shot res info failed, " + e.getMessage());
            info = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    public boolean save(BodyLevelInfo info) {
        // Rejects null or an info that would produce no columns.
        if (info == null || info.getDatabaseContentValues().size() == 0) {
            Logger2.e("BodyLevelStorage", "update empty info");
            return false;
        }
        boolean needUpdate = false;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Selects only id, because the query just tests whether the row exists.
        String existOneSql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d",
                "id", tableName, "id", info.getId());

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(existOneSql, null);
            // A failed query sets needUpdate to false, so the save falls back to an insert.
            needUpdate = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            needUpdate = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        boolean ret = false;
        if (needUpdate) {
            // update reports the number of affected rows and insert reports -1 on failure; either
            // result becomes ret.
            ret = 0 != database.update(tableName, info.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(info.getId())});
        } else {
            ret = (-1) != database.insert(tableName, null, info.getDatabaseContentValues());
        }
        // Evicting the entry makes the next getById reread the saved row from the database.
        remove(info.getId());
        // 2: updated, 0: added
        if (needUpdate) {
            // Listeners are notified whatever ret is.
            notifyListeners(2, info.getId(), info.getBitMask());
        } else {
            notifyListeners(0, info.getId(), info.getBitMask());
        }
        return ret;
    }

    protected BodyLevelInfo cloneInfo(BodyLevelInfo info) {
        return new BodyLevelInfo(info);
    }

}
