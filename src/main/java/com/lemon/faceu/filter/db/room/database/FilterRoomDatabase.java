/*
 * Builds the process-wide Room database filter_db, which holds filter and label entities at schema
 * version 20. The singleton is created lazily under double-checked locking, allows queries on the
 * main thread, and upgrades from version 17 through three chained migrations. On first creation it
 * copies filter rows from a table in the older effect database and then drops the old tables
 * there. The source table and the country code written into each row depend on app settings and
 * FilterEventHelper.
 */
package com.lemon.faceu.filter.db.room.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteTransactionListener;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lemon.faceu.common.effectstg.room.database.EffectRoomDatabase;
import com.lemon.faceu.common.room.BaseRoomDatabase;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.FilterEventHelper;
import com.lemon.faceu.filter.db.room.dao.FilterDao;
import com.lemon.faceu.filter.db.room.dao.FilterLabelDao;
import com.lemon.faceu.filter.db.room.entity.FilterEntity;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.filter.db.room.migration.FilterMigration17To18;
import com.lemon.faceu.filter.db.room.migration.FilterMigration18To19;
import com.lemon.faceu.filter.db.room.migration.FilterMigration19To20;
import com.lemon.faceu.sdk.utils.Logger2;

@Database(entities = {FilterEntity.class, FilterLabelInfo.class}, version = 20)
public abstract class FilterRoomDatabase extends BaseRoomDatabase {
    // volatile, so a thread that reads a non-null value also sees the fully built database; it is
    // written only inside the synchronized block.
    private static volatile FilterRoomDatabase INSTANCE;

    public abstract FilterDao filterDao();

    public abstract FilterLabelDao filterLabelDao();

    // The first null check skips locking once the database exists; the second, under the class
    // lock, keeps two threads that both saw null from building two databases.
    public static FilterRoomDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (FilterRoomDatabase.class) {
                if (INSTANCE == null) {
                    // Room applies the migrations in sequence, so a version-17 file runs 17 to 18,
                    // 18 to 19 and 19 to 20.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), FilterRoomDatabase.class,
                            "filter_db")
                            .allowMainThreadQueries()
                            .addMigrations(new FilterMigration17To18(17, 18),
                            new FilterMigration18To19(18, 19), new FilterMigration19To20(19, 20))
                            .addCallback(new RoomDatabase.Callback() {
                                @Override
                                public void onOpen(@NonNull SupportSQLiteDatabase database) {
                                    super.onOpen(database);
                                }

                                // Room calls onCreate only when it creates a fresh database file,
                                // so the copy runs once and not on later opens or migrations; a
                                // failed copy is only logged.
                                @Override
                                public void onCreate(@NonNull SupportSQLiteDatabase database) {
                                    super.onCreate(database);
                                    boolean result = copyOldFilterData(context, database);
                                    if (!result) {
                                        Logger2.e("RoomDatabase", "copy filter data error!");
                                    }
                                }
                            }).build();
                }
            }
        }

        return INSTANCE;
    }

    // Returns true when the copy finished or there was nothing to copy because the source table is
    // missing or empty. Returns false when the cursor is null or anything throws.
    private static boolean copyOldFilterData(Context context, SupportSQLiteDatabase database) {
        Cursor cursor = null;

        try {
            //query old data
            SupportSQLiteDatabase oldDb = EffectRoomDatabase.getInstance(context).getOpenHelper().getWritableDatabase();

            // With FilterEventHelper enabled and location "TH", rows are read from filterV2_TH
            // with countryCode TH; an empty location gives filterV2_CN. With the helper disabled,
            // the code is forced to CN and the table is filterV2.
            String countryCode = AppSettings.getInstance().getLocation();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "CN";
            }
            String tableName;
            if (FilterEventHelper.isEnabled()) {
                tableName = "filterV2_" + countryCode;
            } else {
                countryCode = "CN";
                tableName = "filterV2";
            }
            Logger2.i("RoomDatabase", "copyFilterData2NewDB, location: " + countryCode
                    + ", table name: " + tableName);

            //check table exists
            if (!tableExists(oldDb, tableName)) {
                Logger2.e("RoomDatabase", tableName + " doesn't exist! db version: " +
                        oldDb.getVersion() + ", db: " + oldDb.getPath());
                // A missing source table counts as success, and the old tables are not dropped in
                // that case.
                return true;
            }

            //query full data
            cursor = oldDb.query("SELECT * from " + tableName);
            if (cursor == null) {
                return false;
            }

            // moveToFirst places the cursor on the first row, so the do-while loop below handles
            // that row before advancing; false means the table is empty.
            if (!cursor.moveToFirst()) {
                Logger2.d("RoomDatabase", "No old data found!");
                return true;
            }

            // Compiled once and rebound for each row; its 25 positions follow the column list, and
            // country_code comes last, filled through defaultIfNull from countryCode.
            SupportSQLiteStatement statement = database.compileStatement("INSERT INTO filterV2 (id, unzip_url, use_status, " +
                    "category, category_code, display_name, version, type, zip_url, md5, " +
                    "name, update_version, update_fail_time, downloaded, icon, click_icon, " +
                    "auto_down, is_none, use_time, is_new, download_time, collection_time, " +
                    "subtitle, is_visible, country_code) " +
                    "VALUES " +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?)");

            //insert into new db
            database.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onCommit() {

                }

                @Override
                public void onRollback() {

                }
            });

            // All inserts share one transaction on the new database, so a throw on any row rolls
            // back every copied row.
            try {
                do {
                    statement.bindLong(1, getLong(cursor, "id"));
                    statement.bindString(2, getString(cursor, "unzip_url"));
                    statement.bindLong(3, getInt(cursor, "use_status"));
                    statement.bindString(4, getString(cursor, "category"));
                    statement.bindLong(5, getInt(cursor, "category_code"));
                    statement.bindString(6, getString(cursor, "display_name"));
                    statement.bindLong(7, getLong(cursor, "version"));
                    statement.bindLong(8, getInt(cursor, "type"));
                    statement.bindString(9, getString(cursor, "zip_url"));
                    statement.bindString(10, getString(cursor, "md5"));
                    statement.bindString(11, getString(cursor, "name"));
                    statement.bindLong(12, getLong(cursor, "update_version"));
                    statement.bindLong(13, getLong(cursor, "update_fail_time"));
                    statement.bindLong(14, getInt(cursor, "downloaded"));
                    statement.bindString(15, getString(cursor, "icon"));
                    statement.bindString(16, getString(cursor, "click_icon"));
                    statement.bindLong(17, getInt(cursor, "auto_down"));
                    statement.bindLong(18, getInt(cursor, "is_none"));
                    statement.bindLong(19, getLong(cursor, "use_time"));
                    statement.bindLong(20, getInt(cursor, "is_new"));
                    statement.bindLong(21, getLong(cursor, "download_time"));
                    statement.bindLong(22, getLong(cursor, "collection_time"));
                    statement.bindString(23, getString(cursor, "subtitle"));
                    statement.bindLong(24, getInt(cursor, "is_visible"));
                    statement.bindString(25, defaultIfNull(countryCode, "country_code"));

                    statement.executeInsert();
                } while (cursor.moveToNext());

                // Success is marked before the drop, so if dropOldTables throws, the method
                // returns false while endTransaction still commits the copied rows.
                database.setTransactionSuccessful();

                dropOldTables(oldDb);
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            } finally {
                // The nested finally closes the statement even if endTransaction throws; the outer
                // finally closes the cursor on every path.
                try {
                    database.endTransaction();
                } finally {
                    statement.close();
                }
            }

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // FilterEventHelper is checked again here: when enabled, the bare filterV2_ table and all
    // eight listed per-code tables are dropped, not only the one copied; otherwise only filterV2
    // is dropped.
    private static void dropOldTables(SupportSQLiteDatabase database) {
        if (FilterEventHelper.isEnabled()) {
            String[] locations = {"CN", "TH", "VN", "JP", "KR", "ID", "TW", "HK"};
            dropTable(database, "filterV2_");
            for (String location : locations) {
                dropTable(database, "filterV2_" + location);
            }

        } else {
            dropTable(database, "filterV2");
        }

        Logger2.i("RoomDatabase", "delete old table success!");
    }
}
