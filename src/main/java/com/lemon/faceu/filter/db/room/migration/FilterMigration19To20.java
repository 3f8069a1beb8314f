/*
 * Moves the schema from 19 to 20: adds an integer label_id column and a text slide_config column
 * to filterV2, then creates filter_label_info, whose integer primary key id makes ids the rowids
 * FilterLabelDaoImpl returns.
 */
package com.lemon.faceu.filter.db.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class FilterMigration19To20 extends BaseFilterMigration {

    public FilterMigration19To20(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    protected void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addColumn(database, "label_id", "integer");
        addColumn(database, "slide_config", "text");

        createLabelTable(database);
    }

    private void createLabelTable(@NonNull SupportSQLiteDatabase database) {
        // "if not exists" keeps this step from failing when the table is already present.
        database.execSQL("CREATE TABLE if not exists filter_label_info "
                + "(id integer PRIMARY KEY,"
                + "category text,"
                + "remark_name text,"
                + "display_name text,"
                + "insert_order integer)");
    }
}
