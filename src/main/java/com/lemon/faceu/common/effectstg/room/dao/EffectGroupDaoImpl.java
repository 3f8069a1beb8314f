/*
 * Persists EffectGroupInfo rows in the effect_group table through Room's low-level statement
 * adapters. The constructor prepares an insertion adapter, a delete adapter, an update adapter and
 * a shared delete-all statement on the given RoomDatabase. Each write method wraps its statement
 * in a transaction that is marked successful only after the statement returns, so an exception
 * rolls the change back. The two read methods map each cursor row to a new EffectGroupInfo. They
 * keep NULL numeric columns as null and turn the group_items JSON text into a Long list with
 * JsonListConverters.
 */
package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.EffectGroupInfo;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unchecked", "deprecation" })
public class EffectGroupDaoImpl extends EffectGroupDao {
  // Database that every statement below is compiled against and whose transactions the write
  // methods open and close.
  private final RoomDatabase __db;

  // Writes a full row with INSERT OR REPLACE and serves both the single insert and the batch
  // insert.
  private final EntityInsertionAdapter __insertionAdapterOfEffectGroupInfo;

  // Deletes the row whose id equals the entity's group id.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEffectGroupInfo;

  // Rewrites every column of the row found by the entity's group id.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEffectGroupInfo;

  // Reusable compiled DELETE of the whole table; each use must acquire it and release it
  // afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGroups;

  // BaseDao.insert goes through insertAndReturnId, so the write runs in a transaction and returns
  // the row id the adapter reports.
  @Override
  public long insert(final EffectGroupInfo entity) {
    return insertAndReturnId(entity);
  }

  // BaseDao.update goes through updateAndReturnCount and returns how many rows the update changed.
  @Override
  public int update(final EffectGroupInfo entity) {
    return updateAndReturnCount(entity);
  }

  // Builds all statement adapters up front, each tied to the same database; nothing is executed
  // here.
  public EffectGroupDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEffectGroupInfo = new EntityInsertionAdapter<EffectGroupInfo>(__db) {
      @Override
      public String createQuery() {
        // The twelve placeholders take values in this column order, and bind must fill indexes 1
        // to 12 in the same order. Because of OR REPLACE, a row that clashes with an existing row
        // on a uniqueness constraint replaces it instead of raising an error.
        return "INSERT OR REPLACE INTO `effect_group`(`id`,`name`,`display_name`,`icon_url`,`click_icon`,`group_items`,`filter_type`,`filter_level`,`icon_size`,`group_insert_order`,`default_checked_id`,`trace_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectGroupInfo value) {
        // Each boxed getter is checked before binding, because passing a null Long to bindLong
        // would unbox it and throw a NullPointerException; a null field becomes SQL NULL instead.
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGroupId());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupName());
        }
        if (value.getDisPlayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisPlayName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUrl());
        }
        if (value.getSelIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSelIconUrl());
        }
        final String _tmp;
        // The id list is stored as JSON text, so a list of 3 and 7 becomes the string [3,7]; a
        // null result is bound as NULL.
        _tmp = JsonListConverters.toJsonLongList(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        // Integer fields are widened to long here because the statement binds integers only as
        // long.
        if (value.getFilterType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getFilterType());
        }
        if (value.getFilterLevel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getFilterLevel());
        }
        if (value.getIconSize() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getIconSize());
        }
        if (value.getInsertOrder() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getInsertOrder());
        }
        if (value.getDefaultId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getDefaultId());
        }
        if (value.getTraceId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTraceId());
        }
      }
    };
    // Binds only the id, so an entity with a null id runs id = NULL, which matches no row in SQL.
    this.__deletionAdapterOfEffectGroupInfo = new EntityDeletionOrUpdateAdapter<EffectGroupInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `effect_group` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectGroupInfo value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGroupId());
        }
      }
    };
    // Binds the same twelve values as the insertion adapter, then the id again for the WHERE
    // clause.
    this.__updateAdapterOfEffectGroupInfo = new EntityDeletionOrUpdateAdapter<EffectGroupInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE here means that if the new values collide with another row's uniqueness
        // constraint, that other row is deleted so the update can proceed.
        return "UPDATE OR REPLACE `effect_group` SET `id` = ?,`name` = ?,`display_name` = ?,`icon_url` = ?,`click_icon` = ?,`group_items` = ?,`filter_type` = ?,`filter_level` = ?,`icon_size` = ?,`group_insert_order` = ?,`default_checked_id` = ?,`trace_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectGroupInfo value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGroupId());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupName());
        }
        if (value.getDisPlayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisPlayName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUrl());
        }
        if (value.getSelIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSelIconUrl());
        }
        final String _tmp;
        _tmp = JsonListConverters.toJsonLongList(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getFilterType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getFilterType());
        }
        if (value.getFilterLevel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getFilterLevel());
        }
        if (value.getIconSize() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getIconSize());
        }
        if (value.getInsertOrder() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getInsertOrder());
        }
        if (value.getDefaultId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getDefaultId());
        }
        if (value.getTraceId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTraceId());
        }
        // Parameter 13 is the WHERE id and comes from the same getGroupId as parameter 1. The
        // update therefore never changes a row's id, and a null id updates nothing.
        if (value.getGroupId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getGroupId());
        }
      }
    };
    // Compiled once and handed out by acquire; every caller must release it so the next call can
    // reuse it.
    this.__preparedStmtOfDeleteAllGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM effect_group";
        return _query;
      }
    };
  }

  // Inserts one group in its own transaction and returns the row id that the insertion adapter
  // reports.
  public long insertAndReturnId(final EffectGroupInfo info) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEffectGroupInfo.insertAndReturnId(info);
      // The transaction is marked for commit only once the insert has returned; if the insert
      // threw, endTransaction in finally rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs after the return value has been computed, committing or rolling back; without it the
      // transaction would stay open on the database.
      __db.endTransaction();
    }
  }

  // Inserts every group with the one compiled statement inside a single transaction. Either the
  // whole list is stored or, on an exception, none of it is; an empty list commits without
  // writing.
  @Override
  public void insertGroups(final List<EffectGroupInfo> infos) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfEffectGroupInfo.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one group in a transaction and returns the number of rows changed, which is 0 when no
  // row has the entity's id.
  public int updateAndReturnCount(final EffectGroupInfo info) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE; the running total starts at 0, so one call
      // returns its own count.
      _total +=__updateAdapterOfEffectGroupInfo.handle(info);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllGroups() {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it is returned even when the delete throws.
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGroups.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the count of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGroups.release(_stmt);
    }
  }

  // Reads every group in group_insert_order. SQLite puts NULL first in ascending order, so rows
  // with orders 2, NULL and 1 come back as NULL, 1, 2. An empty table yields an empty list rather
  // than null.
  @Override
  public List<EffectGroupInfo> queryAllGroups() {
    final String _sql = "SELECT * FROM effect_group ORDER BY group_insert_order ASC";
    // Takes a pooled query object with zero bind arguments; the finally block gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop, so a column missing from the
      // result makes getColumnIndexOrThrow throw before any row is mapped.
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDisPlayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("group_items");
      final int _cursorIndexOfFilterType = _cursor.getColumnIndexOrThrow("filter_type");
      final int _cursorIndexOfFilterLevel = _cursor.getColumnIndexOrThrow("filter_level");
      final int _cursorIndexOfIconSize = _cursor.getColumnIndexOrThrow("icon_size");
      final int _cursorIndexOfInsertOrder = _cursor.getColumnIndexOrThrow("group_insert_order");
      final int _cursorIndexOfDefaultId = _cursor.getColumnIndexOrThrow("default_checked_id");
      final int _cursorIndexOfTraceId = _cursor.getColumnIndexOrThrow("trace_id");
      // Sized to the row count so the list does not have to grow while rows are added.
      final List<EffectGroupInfo> _result = new ArrayList<EffectGroupInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EffectGroupInfo _item;
        _item = new EffectGroupInfo();
        final Long _tmpGroupId;
        // getLong has no null result, so without this check a NULL id could not come back as null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        final String _tmpGroupName;
        // String columns are copied without a NULL test, so the setter receives whatever getString
        // returns.
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final String _tmpDisPlayName;
        _tmpDisPlayName = _cursor.getString(_cursorIndexOfDisPlayName);
        _item.setDisPlayName(_tmpDisPlayName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpSelIconUrl;
        _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
        _item.setSelIconUrl(_tmpSelIconUrl);
        final String _tmpItems;
        // The stored text is parsed back into a Long list, so [3,7] yields 3 and 7, mirroring what
        // the insert and update adapters write.
        _tmpItems = _cursor.getString(_cursorIndexOfItems);
        final List<Long> _tmpItemsConverted;
        _tmpItemsConverted = JsonListConverters.fromJsonLongList(_tmpItems);
        _item.setItems(_tmpItemsConverted);
        final Integer _tmpFilterType;
        if (_cursor.isNull(_cursorIndexOfFilterType)) {
          _tmpFilterType = null;
        } else {
          _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        }
        _item.setFilterType(_tmpFilterType);
        final Integer _tmpFilterLevel;
        if (_cursor.isNull(_cursorIndexOfFilterLevel)) {
          _tmpFilterLevel = null;
        } else {
          _tmpFilterLevel = _cursor.getInt(_cursorIndexOfFilterLevel);
        }
        _item.setFilterLevel(_tmpFilterLevel);
        final Integer _tmpIconSize;
        if (_cursor.isNull(_cursorIndexOfIconSize)) {
          _tmpIconSize = null;
        } else {
          _tmpIconSize = _cursor.getInt(_cursorIndexOfIconSize);
        }
        _item.setIconSize(_tmpIconSize);
        final Integer _tmpInsertOrder;
        if (_cursor.isNull(_cursorIndexOfInsertOrder)) {
          _tmpInsertOrder = null;
        } else {
          _tmpInsertOrder = _cursor.getInt(_cursorIndexOfInsertOrder);
        }
        _item.setInsertOrder(_tmpInsertOrder);
        final Long _tmpDefaultId;
        if (_cursor.isNull(_cursorIndexOfDefaultId)) {
          _tmpDefaultId = null;
        } else {
          _tmpDefaultId = _cursor.getLong(_cursorIndexOfDefaultId);
        }
        _item.setDefaultId(_tmpDefaultId);
        final String _tmpTraceId;
        _tmpTraceId = _cursor.getString(_cursorIndexOfTraceId);
        _item.setTraceId(_tmpTraceId);
        _result.add(_item);
      }
      // One new EffectGroupInfo per row, kept in cursor order.
      return _result;
    } finally {
      // The cursor is closed and the query object released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one group by id using the same column mapping as queryAllGroups.
  @Override
  public EffectGroupInfo getGroupById(final long id) {
    final String _sql = "SELECT * FROM effect_group WHERE id = ?";
    // One bind argument, filled at index 1 because SQL placeholders count from 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDisPlayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("group_items");
      final int _cursorIndexOfFilterType = _cursor.getColumnIndexOrThrow("filter_type");
      final int _cursorIndexOfFilterLevel = _cursor.getColumnIndexOrThrow("filter_level");
      final int _cursorIndexOfIconSize = _cursor.getColumnIndexOrThrow("icon_size");
      final int _cursorIndexOfInsertOrder = _cursor.getColumnIndexOrThrow("group_insert_order");
      final int _cursorIndexOfDefaultId = _cursor.getColumnIndexOrThrow("default_checked_id");
      final int _cursorIndexOfTraceId = _cursor.getColumnIndexOrThrow("trace_id");
      final EffectGroupInfo _result;
      // Only the first row is mapped; any further rows returned are ignored.
      if(_cursor.moveToFirst()) {
        _result = new EffectGroupInfo();
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.setGroupId(_tmpGroupId);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _result.setGroupName(_tmpGroupName);
        final String _tmpDisPlayName;
        _tmpDisPlayName = _cursor.getString(_cursorIndexOfDisPlayName);
        _result.setDisPlayName(_tmpDisPlayName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpSelIconUrl;
        _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
        _result.setSelIconUrl(_tmpSelIconUrl);
        final String _tmpItems;
        _tmpItems = _cursor.getString(_cursorIndexOfItems);
        final List<Long> _tmpItemsConverted;
        _tmpItemsConverted = JsonListConverters.fromJsonLongList(_tmpItems);
        _result.setItems(_tmpItemsConverted);
        final Integer _tmpFilterType;
        if (_cursor.isNull(_cursorIndexOfFilterType)) {
          _tmpFilterType = null;
        } else {
          _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        }
        _result.setFilterType(_tmpFilterType);
        final Integer _tmpFilterLevel;
        if (_cursor.isNull(_cursorIndexOfFilterLevel)) {
          _tmpFilterLevel = null;
        } else {
          _tmpFilterLevel = _cursor.getInt(_cursorIndexOfFilterLevel);
        }
        _result.setFilterLevel(_tmpFilterLevel);
        final Integer _tmpIconSize;
        if (_cursor.isNull(_cursorIndexOfIconSize)) {
          _tmpIconSize = null;
        } else {
          _tmpIconSize = _cursor.getInt(_cursorIndexOfIconSize);
        }
        _result.setIconSize(_tmpIconSize);
        final Integer _tmpInsertOrder;
        if (_cursor.isNull(_cursorIndexOfInsertOrder)) {
          _tmpInsertOrder = null;
        } else {
          _tmpInsertOrder = _cursor.getInt(_cursorIndexOfInsertOrder);
        }
        _result.setInsertOrder(_tmpInsertOrder);
        final Long _tmpDefaultId;
        if (_cursor.isNull(_cursorIndexOfDefaultId)) {
          _tmpDefaultId = null;
        } else {
          _tmpDefaultId = _cursor.getLong(_cursorIndexOfDefaultId);
        }
        _result.setDefaultId(_tmpDefaultId);
        final String _tmpTraceId;
        _tmpTraceId = _cursor.getString(_cursorIndexOfTraceId);
        _result.setTraceId(_tmpTraceId);
      } else {
        // A missing id yields null, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
