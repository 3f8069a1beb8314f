/*
 * Declares the 18-to-19 step with an empty onMigrate, so it only links the chain Room follows
 * toward version 20.
 */
package com.lemon.faceu.filter.db.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class FilterMigration18To19 extends BaseFilterMigration {
    public FilterMigration18To19(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    protected void onMigrate(@NonNull SupportSQLiteDatabase database) {
    }
}
