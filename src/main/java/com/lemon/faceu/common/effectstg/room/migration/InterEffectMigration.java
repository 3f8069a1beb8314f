/*
 * Schema step for versions 12 to 13 that requests no columns and instead asks the shared dropTable
 * helper to remove the inter_effect table.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class InterEffectMigration extends EffectBaseMigration {

    public InterEffectMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        dropTable(database, "inter_effect");
    }
}
