/*
 * Implements FilterLabelDao against a RoomDatabase through prepared-statement adapters built once
 * in the constructor. Inserts and updates each run in their own transaction, binding
 * FilterLabelInfo fields to positional parameters and binding nulls as SQL NULL. loadAllLabels
 * maps each cursor row back into a new FilterLabelInfo. The BaseDao insert and update entry points
 * forward to insertLabel and updateLabel, so both paths share the same transaction handling.
 */
package com.lemon.faceu.filter.db.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterLabelDaoImpl extends FilterLabelDao {
    /**
     * Every adapter compiles its statement against this database, which also owns the transactions
     * and raw queries below.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    @Override
    public long insert(FilterLabelInfo obj) {
        return this.insertLabel(obj);
    }

    @Override
    public int update(FilterLabelInfo obj) {
        return this.updateLabel(obj);
    }

    public FilterLabelDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // INSERT OR REPLACE makes a label whose id already exists overwrite the stored row instead
        // of failing. A null labelId binds NULL, which for the integer primary key lets SQLite
        // assign a new rowid.
        this.insertionAdapter = new EntityInsertionAdapter<FilterLabelInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `filter_label_info`(`category`,`id`,`remark_name`,`display_name`,`insert_order`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FilterLabelInfo filterLabelInfo) {
                if (filterLabelInfo.getCategory() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, filterLabelInfo.getCategory());
                }
                if (filterLabelInfo.getLabelId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, filterLabelInfo.getLabelId().longValue());
                }
                if (filterLabelInfo.getRemarkName() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, filterLabelInfo.getRemarkName());
                }
                if (filterLabelInfo.getDisplayName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, filterLabelInfo.getDisplayName());
                }
                if (filterLabelInfo.getInsertOrder() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    // insert_order is an Integer widened to long, because the statement binds
                    // integers only as 64-bit values.
                    supportSQLiteStatement.bindLong(5, filterLabelInfo.getInsertOrder().intValue());
                }
            }
        };
        // Matches rows by id alone; a null labelId binds NULL, and id = NULL is never true, so
        // nothing is deleted.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FilterLabelInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `filter_label_info` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FilterLabelInfo filterLabelInfo) {
                if (filterLabelInfo.getLabelId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, filterLabelInfo.getLabelId().longValue());
                }
            }
        };
        // Every column is rewritten, including id, and the row is located by the id bound at
        // position 6. Both values come from getLabelId, so the stored id stays the same.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FilterLabelInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `filter_label_info` SET `category` = ?,`id` = ?,`remark_name` = ?,`display_name` = ?,`insert_order` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, FilterLabelInfo filterLabelInfo) {
                if (filterLabelInfo.getCategory() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, filterLabelInfo.getCategory());
                }
                if (filterLabelInfo.getLabelId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, filterLabelInfo.getLabelId().longValue());
                }
                if (filterLabelInfo.getRemarkName() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, filterLabelInfo.getRemarkName());
                }
                if (filterLabelInfo.getDisplayName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, filterLabelInfo.getDisplayName());
                }
                if (filterLabelInfo.getInsertOrder() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, filterLabelInfo.getInsertOrder().intValue());
                }
                // This is the WHERE id = ? parameter; a null labelId matches no row, so the update
                // reports zero rows.
                if (filterLabelInfo.getLabelId() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindLong(6, filterLabelInfo.getLabelId().longValue());
                }
            }
        };
    }

    /**
     * Returns the rowid SQLite assigns, which equals the label id because id is this table's
     * integer primary key; inserting a label with id 42 returns 42.
     */
    public long insertLabel(FilterLabelInfo filterLabelInfo) {
        this.database.beginTransaction();
        long k;
        try {
            k = this.insertionAdapter.insertAndReturnId(filterLabelInfo);
            // Reached only if the insert did not throw; otherwise endTransaction in finally rolls
            // the insert back and the exception propagates to the caller.
            this.database.setTransactionSuccessful();
            return k;
        }
        finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns how many rows the UPDATE changed: 1 when a label with that id exists, 0 otherwise,
     * since id is the primary key.
     */
    public int updateLabel(FilterLabelInfo filterLabelInfo) {
        this.database.beginTransaction();
        try {
            int i = this.updateAdapter.handle(filterLabelInfo) + 0;
            this.database.setTransactionSuccessful();
            return i;
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<FilterLabelInfo> loadAllLabels() {
        // The query has no bind arguments, hence the count 0; the pooled query object is released
        // in finally.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM filter_label_info ORDER BY insert_order ASC", 0);
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("category");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("remark_name");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("display_name");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("insert_order");
            // The list is presized to the row count; an empty table yields an empty list, never
            // null.
            ArrayList labels = new ArrayList(cursor.getCount());
            FilterLabelInfo filterLabelInfo;
            while (cursor.moveToNext()) {
                filterLabelInfo = new FilterLabelInfo();
                filterLabelInfo.setCategory(cursor.getString(columnIndexOrThrow));
                // getLong gives 0 for a NULL column, so the isNull check keeps a missing id as
                // null instead of 0; insert_order is handled the same way.
                filterLabelInfo.setLabelId(!cursor.isNull(columnIndexOrThrow2) ? Long.valueOf(cursor.getLong(columnIndexOrThrow2)) : null);
                filterLabelInfo.setRemarkName(cursor.getString(columnIndexOrThrow3));
                filterLabelInfo.setDisplayName(cursor.getString(columnIndexOrThrow4));
                filterLabelInfo.setInsertOrder(!cursor.isNull(columnIndexOrThrow5) ? Integer.valueOf(cursor.getInt(columnIndexOrThrow5)) : null);
                labels.add(filterLabelInfo);
            }
            return labels;
        }
        finally {
            // The cursor is closed before the query is released, and both run even when reading a
            // row throws.
            cursor.close();
            query.release();
        }
    }
}
