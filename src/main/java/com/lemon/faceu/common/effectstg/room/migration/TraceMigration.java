/*
 * Schema step for versions 9 to 10, and the only one here that uses addGroupColumn. trace_id goes
 * to effect_group as TEXT, and ratio_limited goes to effect as an INTEGER defaulting to 0.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class TraceMigration extends EffectBaseMigration {

    public TraceMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addGroupColumn(database, "trace_id", "TEXT");
        addEffectColumn(database, "ratio_limited", "INTEGER DEFAULT 0");
    }

}
