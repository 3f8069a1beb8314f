/*
 * Schema step for versions 3 to 4 that requests two effect-table columns, volume_control as
 * INTEGER and panel_tips as TEXT, both without a default.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class VolumeControlMigration extends EffectBaseMigration {

    public VolumeControlMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "volume_control", "INTEGER");
        addEffectColumn(database, "panel_tips", "TEXT");
    }
}
