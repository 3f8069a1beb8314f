/*
 * Schema step for versions 13 to 14 that requests an icon_type column on the effect table and
 * creates the 24-column filterV2 table.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class FilterV2Migration extends EffectBaseMigration {

    public FilterV2Migration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        // The next step, LocationStickerMigration, looks for this same column before requesting it
        // again.
        addEffectColumn(database, "icon_type", "INTEGER DEFAULT 0");
        // Every concatenated fragment but the last ends with a comma, and the statement fails if
        // that pattern breaks. IF NOT EXISTS keeps an existing filterV2 table as it is, and rows
        // inserted without is_none or is_visible get 0 and 1.
        database.execSQL("CREATE TABLE if not exists filterV2 " +
                "(id integer PRIMARY KEY," +
                "unzip_url text," +
                "use_status integer," +
                "category text," +
                "category_code integer," +
                "display_name text," +
                "version integer," +
                "type integer," +
                "zip_url text," +
                "md5 text," +
                "name text," +
                "update_version integer," +
                "update_fail_time integer," +
                "downloaded integer," +
                "icon text," +
                "click_icon text," +
                "auto_down integer," +
                "is_none integer DEFAULT 0," +
                "use_time integer," +
                "is_new integer," +
                "download_time integer," +
                "collection_time integer," +
                "subtitle text," +
                "is_visible integer DEFAULT 1)");
    }
}
