/*
 * Schema step for versions 14 to 15 that requests is_location_sticker on the effect table. It then
 * reads that table's column list and requests icon_type only if no column of that name turned up.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;
import android.support.annotation.NonNull;

public class LocationStickerMigration extends EffectBaseMigration {

    public LocationStickerMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * “icon_type”列可能已经存在，只在缺失时才增加
     */
    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "is_location_sticker", "INTEGER DEFAULT 0");
        boolean hasIconTypeColumn = false;
        Cursor cursor = database.query("PRAGMA table_info(`effect`)");
        try {
            if (cursor.getColumnCount() > 0) {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    String name = cursor.getString(nameIndex);
                    // The match ignores case because SQLite column names ignore case.
                    if ("icon_type".equalsIgnoreCase(name)) {
                        hasIconTypeColumn = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        if (!hasIconTypeColumn) {
            addEffectColumn(database, "icon_type", "INTEGER DEFAULT 0");
        }
    }
}
