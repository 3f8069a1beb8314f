/*
 * Schema step for versions 5 to 6 that requests one INTEGER column, is_touchable, on the effect
 * table through addEffectColumn.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class TouchableMigration extends EffectBaseMigration {

    public TouchableMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "is_touchable", "INTEGER");
    }
}
