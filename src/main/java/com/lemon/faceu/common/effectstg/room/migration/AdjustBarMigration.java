/*
 * Schema step, registered for versions 16 to 17, that asks addEffectColumn for one TEXT column,
 * adjust_bar_config, on the effect table.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class AdjustBarMigration extends EffectBaseMigration {

    public AdjustBarMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "adjust_bar_config", "TEXT");
    }
}
