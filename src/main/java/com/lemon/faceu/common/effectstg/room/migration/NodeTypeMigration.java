/*
 * Schema step for versions 4 to 5 that requests three effect-table columns: node_type and is_mix
 * as INTEGER, and recommend_ids as TEXT, none with a default.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class NodeTypeMigration extends EffectBaseMigration {

    public NodeTypeMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "node_type", "INTEGER");
        addEffectColumn(database, "recommend_ids", "TEXT");
        addEffectColumn(database, "is_mix", "INTEGER");
    }
}
