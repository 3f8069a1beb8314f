/*
 * Base for Room migrations: Room calls migrate, which hands the database to the subclass's
 * onMigrate, and subclasses use the helpers below to change the schema.
 */
package com.lemon.faceu.common.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

public abstract class BaseMigration extends Migration {

    public BaseMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        onMigrate(database);
    }

    protected void addColumn(SupportSQLiteDatabase database, String tableName, String columnName, String dataType) {
        try {
            // For ("user", "age", "INTEGER") this builds ALTER TABLE user ADD age INTEGER; any
            // exception from execSQL is caught and dropped, so the migration continues.
            String sql = String.format("ALTER TABLE %s ADD %s %s", tableName, columnName, dataType);
            database.execSQL(sql);
        } catch (Exception e) {
        }
    }

    protected void dropTable(SupportSQLiteDatabase database, String tableName) {
        // IF EXISTS turns dropping an absent table into a no-op instead of an error.
        String sql = String.format("DROP TABLE IF EXISTS %s", tableName);
        database.execSQL(sql);
    }

    protected abstract void onMigrate(@NonNull SupportSQLiteDatabase database);
}
