/*
 * Reads and writes rows of the emoji table in the per-user database opened by a FaceuDbOpenHelper.
 * getById loads one row into an EmojiRecord. saveAll writes a whole list inside one transaction,
 * so either every record is written or none is. cloneObject gives the inherited cache a fresh
 * EmojiRecord made by the copy constructor.
 */
package com.lemon.faceu.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.List;
import java.util.Locale;

public class EmojiStorage extends ClonedLruCache {

    FaceuDbOpenHelper dbHelper;

    public EmojiStorage(FaceuDbOpenHelper helper) {
        this.dbHelper = helper;
    }


    protected EmojiRecord copy(EmojiRecord value) {
        return new EmojiRecord(value);
    }

    public EmojiRecord getById(long id) {
        EmojiRecord record = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Locale.ENGLISH keeps the formatted id in ASCII digits, so an id of 42 gives WHERE id=42
        // whatever the device locale is.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", "emoji", "id", id);
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, null);
            // Only the first matching row is read. With no row, or when conversion throws
            // CursorConvertException, the result is null.
            if (cursor.moveToFirst()) {
                record = new EmojiRecord();
                record.convertFrom(cursor);
            }
        } catch (CursorConvertException e) {
            Logger2.e("EmojiStorage", "convert failed, " + e.getMessage());
            record = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return record;
    }

    public boolean saveAll(List<EmojiRecord> recordList) {
        // stays false for an empty list, so nothing is committed then
        boolean bReturnVal = false;

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Every existence check, update and insert below runs inside this one transaction, so no
        // write is kept unless setTransactionSuccessful is reached.
        database.beginTransaction();
        try {

        EmojiRecord record = null;
        for (int i = 0; i < recordList.size(); i++) {
            record = recordList.get(i);
            bReturnVal = true;

            // Each record is first looked up by id. A found row is updated and a missing one is
            // inserted, and a failed lookup counts as missing, so an insert is tried.
            String sql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", "id", "emoji", "id", record.getId());
            boolean bExist = false;
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
                bExist = cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
                bExist = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (bExist) {
                 int updateValue=  database.update("emoji", record.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(record.getId())});
                if(updateValue == 0) bReturnVal = false;
            } else {
                 long insertValue=database.insert("emoji", null, record.getDatabaseContentValues());
                if(-1L == insertValue) bReturnVal = false;
            }

            // The first update or insert that fails stops the loop. For example, with three
            // records where the second update touches zero rows, the first record's write is
            // rolled back too and false is returned.
            if(!bReturnVal) {
                break;
            }
        }

        if(bReturnVal) {
            database.setTransactionSuccessful();
        }

        } finally {
            database.endTransaction();
        }

        return bReturnVal;
    }

    @Override
    protected Object cloneObject(Object object) {
        return this.copy((EmojiRecord) object);
    }
}
