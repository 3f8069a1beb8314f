/*
 * Declares the 17-to-18 step with an empty onMigrate, so it only links the chain Room follows
 * toward version 20.
 */
package com.lemon.faceu.filter.db.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class FilterMigration17To18 extends BaseFilterMigration {
    public FilterMigration17To18(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    protected void onMigrate(@NonNull SupportSQLiteDatabase database) {
    }
}
