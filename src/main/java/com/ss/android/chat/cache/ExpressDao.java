/*
 * Stores one row per expression group in the iexpress table, with the group's image list kept as
 * Gson JSON in the images column. saveExpressions runs in one transaction: it updates the row for
 * a name if one exists, inserts one otherwise, or deletes it when the list is empty.
 * getExpressions parses the first matching row back into a list. Both methods hold a per-instance
 * lock, get the database from the helper that getDao set, and close it when finished.
 */
package com.ss.android.chat.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressBean;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressResponse;

import java.lang.reflect.Type;
import java.util.List;

public class ExpressDao extends BaseDao {

    /**
     * Belongs to one instance, so it orders calls only among callers sharing the instance that
     * DatabaseHelper.getDao returns.
     */
    private final Object lock = new Object();

    @Override
    public String getCreateSql() {
        StringBuilder builder = new StringBuilder();

        // The schema does not make name unique; saveExpressions keeps one row per name by looking
        // the name up before writing.
        builder.append("CREATE TABLE iexpress (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(" name TEXT NOT NULL, ")
                .append(" images TEXT ")
                .append("  );");

        return builder.toString();
    }

    public void saveExpressions(@NonNull String groupName, @NonNull List<IExpressResponse.ImageInfo> data) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // When UploadUtils.isEmpty reports the list empty, the group's row is deleted
                // instead of storing an empty JSON array.
                if (UploadUtils.isEmpty(data)) {
                    db.delete("iexpress", "name =?", new String[]{ groupName });
                } else {
                    // Written as ImageInfo objects but read back in getExpressions as
                    // IExpressBean, so both types must use the same JSON field names.
                    String json = MessageFactory.gson.toJson(data);

                    Cursor cursor =null;
                    cursor = db.rawQuery("select * from iexpress where name = ?", new String[]{groupName});
                    try {
                        if (cursor.moveToNext()) {
                            int id_res = getInt(cursor, "_id");
                            ContentValues values = new ContentValues();
                            values.put("name", groupName);
                            values.put("images", json);
                            db.update("iexpress", values, "_id=?", new String[]{String.valueOf(id_res)});
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("name", groupName);
                            values.put("images", json);
                            db.insert("iexpress", null, values);
                        }
                    } finally {
                        closeCursor(cursor);
                    }
                }
                // Reached only if nothing threw; a swallowed Throwable leaves the transaction
                // unmarked, so endTransaction rolls it back and the caller is not told.
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                // ignored
            } finally {
                db.endTransaction();
                closeDatabase(db);
            }
        }
    }

    @Nullable
    public List<IExpressBean> getExpressions(@NonNull String groupName) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            List<IExpressBean> result = null;
            Cursor cursor = null;
            cursor = db.rawQuery("select * from iexpress where name = ?", new String[]{groupName});
            try {
                // Only the first row with this name is read; no row, or a parse failure caught
                // below, leaves result null.
                if (cursor.moveToNext()) {
                    String imagesStr = getString(cursor, "images");
                    Type type = new TypeToken<List<IExpressBean>>(){}.getType();
                    result = MessageFactory.gson.fromJson(imagesStr, type);
                }
            } catch (Throwable e) {
                // ignored
            } finally {
                closeCursor(cursor);
                closeDatabase(db);
            }
            return result;
        }
    }
}
