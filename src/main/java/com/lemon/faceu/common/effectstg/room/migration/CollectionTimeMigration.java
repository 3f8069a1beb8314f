/*
 * Schema step for versions 8 to 9 that requests a single INTEGER column, collection_time, on the
 * effect table, with no DEFAULT clause in its type text.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class CollectionTimeMigration extends EffectBaseMigration {

    public CollectionTimeMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "collection_time", "INTEGER");
    }

}
