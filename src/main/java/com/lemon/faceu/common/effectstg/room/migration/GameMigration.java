/*
 * Schema step for versions 7 to 8 that requests one INTEGER column, field_is_game, on the effect
 * table through addEffectColumn.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class GameMigration extends EffectBaseMigration {

    public GameMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "field_is_game", "INTEGER");
    }
}
