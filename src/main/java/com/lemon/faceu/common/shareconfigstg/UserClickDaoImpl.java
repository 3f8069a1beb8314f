/*
 * Room DAO for the user_click table, which stores a nullable last-click time for each resource_id.
 * insertUserClicks only adds rows for resource_ids not yet present, and updateUserClick only
 * rewrites a row that already exists. Changing the time of a known id therefore takes
 * updateUserClick, and a new id takes insertUserClicks. Both writes run in a transaction, and
 * getUserClicks maps every row back to a UserClick.
 */
package com.lemon.faceu.common.shareconfigstg;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserClickDaoImpl implements UserClickDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public UserClickDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<UserClick>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE skips rows whose resource_id already exists, so inserting a known id keeps its
        // old last_click_time, unlike share_config, where rows are replaced.
        return "INSERT OR IGNORE INTO `user_click`(`resource_id`,`last_click_time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserClick value) {
        stmt.bindLong(1, value.getResource_id());
        // A null click time is stored as SQL NULL rather than 0, so a missing time stays
        // distinguishable from a zero time.
        if (value.getLast_click_time() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getLast_click_time());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserClick>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `user_click` SET `resource_id` = ?,`last_click_time` = ? WHERE `resource_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserClick value) {
        stmt.bindLong(1, value.getResource_id());
        if (value.getLast_click_time() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getLast_click_time());
        }
        // The third placeholder is the WHERE key; since it equals the first, only last_click_time
        // actually changes.
        stmt.bindLong(3, value.getResource_id());
      }
    };
    // Shared statement that clears the whole table; it has to be acquired and released around each
    // use.
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_click";
        return _query;
      }
    };
  }

  @Override
  public void insertUserClicks(List<UserClick> userClick) {
    database.beginTransaction();
    try {
      // All given rows are inserted under one transaction, so a failure rolls back every insert
      // from this call.
      insertionAdapter.insert(userClick);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateUserClick(UserClick userClick) {
    database.beginTransaction();
    try {
      // handle binds this one entity and executes the update; if no row has its resource_id,
      // nothing is changed.
      updateAdapter.handle(userClick);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<UserClick> getUserClicks() {
    final String _sql = "SELECT * FROM user_click";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resource_id");
      final int _cursorIndexOfLastClickTime = _cursor.getColumnIndexOrThrow("last_click_time");
      // Sized to the row count up front; an empty table gives an empty list, never null.
      final List<UserClick> _result = new ArrayList<UserClick>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserClick _item;
        final long _tmpResource_id;
        _tmpResource_id = _cursor.getLong(_cursorIndexOfResourceId);
        final Long _tmpLast_click_time;
        // isNull is checked first because getLong on a NULL column returns 0, which would turn a
        // missing time into 0.
        if (_cursor.isNull(_cursorIndexOfLastClickTime)) {
          _tmpLast_click_time = null;
        } else {
          _tmpLast_click_time = _cursor.getLong(_cursorIndexOfLastClickTime);
        }
        _item = new UserClick(_tmpResource_id,_tmpLast_click_time);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the pooled query even if reading a row throws.
      _statement.release();
    }
  }
}
