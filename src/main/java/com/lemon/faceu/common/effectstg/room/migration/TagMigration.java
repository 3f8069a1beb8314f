/*
 * Schema step for versions 1 to 2, the first in the chain, requesting four effect-table columns:
 * tag_type and cyclic_count as INTEGER, tag_link and tag_extra as TEXT.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class TagMigration extends EffectBaseMigration {

    public TagMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "tag_type", "INTEGER");
        addEffectColumn(database, "tag_link", "TEXT");
        addEffectColumn(database, "tag_extra", "TEXT");
        addEffectColumn(database, "cyclic_count", "INTEGER");
    }
}
