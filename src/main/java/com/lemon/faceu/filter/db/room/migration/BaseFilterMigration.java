/*
 * Base for the filter migrations: the three-argument addColumn passes the table name filterV2 to
 * BaseMigration's addColumn.
 */
package com.lemon.faceu.filter.db.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;

import com.lemon.faceu.common.room.BaseMigration;

public abstract class BaseFilterMigration extends BaseMigration {
    public BaseFilterMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    protected void addColumn(SupportSQLiteDatabase database, String columnName, String columnType) {
        addColumn(database, "filterV2", columnName, columnType);
    }
}
