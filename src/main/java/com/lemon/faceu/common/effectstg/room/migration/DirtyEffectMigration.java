/*
 * Schema step for versions 2 to 3 that requests three INTEGER update-tracking columns on the
 * effect table and creates a separate dirty_effect table.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class DirtyEffectMigration extends EffectBaseMigration {

    public DirtyEffectMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "update_fail_time", "INTEGER");
        addEffectColumn(database, "auto_update", "INTEGER");
        addEffectColumn(database, "update_version", "INTEGER");

        // IF NOT EXISTS leaves an already present dirty_effect table untouched, and an integer
        // PRIMARY KEY id is SQLite's rowid alias.
        database.execSQL("CREATE TABLE if not exists dirty_effect (id integer PRIMARY KEY,unzip_url text)");
    }
}
