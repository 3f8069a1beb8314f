/*
 * Schema step for versions 11 to 12 that requests is_visible on the effect table with DEFAULT 1,
 * the only default of 1 among the effect columns here.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class VisibleMigration extends EffectBaseMigration {

    public VisibleMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "is_visible", "INTEGER DEFAULT 1");
    }
}
