/*
 * Shared base for the effect schema steps. It passes the start and end versions to BaseMigration
 * and offers two helpers that fix the table name, effect or effect_group, before delegating to
 * addColumn.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;

import com.lemon.faceu.common.room.BaseMigration;

public abstract class EffectBaseMigration extends BaseMigration {

    public EffectBaseMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    protected void addGroupColumn(SupportSQLiteDatabase database, String columnName, String columnType) {
        addColumn(database, "effect_group", columnName, columnType);
    }

    protected void addEffectColumn(SupportSQLiteDatabase database, String columnName, String columnType) {
        addColumn(database, "effect", columnName, columnType);
    }
}
