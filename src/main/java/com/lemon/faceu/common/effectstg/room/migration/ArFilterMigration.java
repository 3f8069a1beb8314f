/*
 * Schema step for versions 10 to 11 that requests two effect-table columns: is_ar as an INTEGER
 * defaulting to 0, and filter_subtitle as TEXT.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class ArFilterMigration extends EffectBaseMigration {

    public ArFilterMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "is_ar", "INTEGER DEFAULT 0");
        addEffectColumn(database, "filter_subtitle", "TEXT");
    }
}
