/*
 * Room DAO for the share_config table, where each row is keyed by resource_id and holds tips, an
 * is_show_icon flag and a share_topic. Writes use prepared statements built once in the
 * constructor. Inserts replace any row with the same resource_id, and the delete clears the whole
 * table. Each write runs inside a transaction that is begun and ended around the call. getAll
 * reads every row back into ShareConfig objects, turning the integer icon column into a nullable
 * Boolean.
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

public class ShareConfigDaoImpl implements ShareConfigDao {
  private final RoomDatabase database;

  /**
   * Binds one ShareConfig per execution to the four placeholders, in column order.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Update statement whose fifth placeholder is the WHERE key, bound to the same resource_id as
   * the first.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Shared statement that Room hands out through acquire and that must be returned through
   * release.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public ShareConfigDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ShareConfig>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row with an existing resource_id overwrite the old row instead of
        // failing on the primary key.
        return "INSERT OR REPLACE INTO `share_config`(`resource_id`,`tips`,`is_show_icon`,`share_topic`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShareConfig value) {
        stmt.bindLong(1, value.getResource_id());
        if (value.getTips() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTips());
        }

        final Integer _tmp;
        // SQLite has no boolean type, so true is stored as 1, false as 0 and null as NULL.
        _tmp = value.get_is_show_icon() == null ? null : (value.get_is_show_icon() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getTopic() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTopic());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ShareConfig>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `share_config` SET `resource_id` = ?,`tips` = ?,`is_show_icon` = ?,`share_topic` = ? WHERE `resource_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShareConfig value) {
        stmt.bindLong(1, value.getResource_id());
        if (value.getTips() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTips());
        }

        final Integer _tmp;
        _tmp = value.get_is_show_icon() == null ? null : (value.get_is_show_icon() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getTopic() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTopic());
        }
        // Matching on the entity's own resource_id rewrites the row with that key; if no row has
        // it, nothing changes.
        stmt.bindLong(5, value.getResource_id());
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM share_config";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<ShareConfig> shareConfig) {
    // All items are inserted inside one transaction, so a failure partway through leaves none of
    // them written.
    database.beginTransaction();
    try {
      insertionAdapter.insert(shareConfig);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Releasing in finally returns the statement for reuse even if the delete throws.
      deleteAdapter.release(_stmt);
    }
  }

  @Override
  public List<ShareConfig> getAll() {
    final String _sql = "SELECT * FROM share_config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is absent, so a schema mismatch fails here rather
      // than reading the wrong data.
      final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resource_id");
      final int _cursorIndexOfTips = _cursor.getColumnIndexOrThrow("tips");
      final int _cursorIndexOfIsShowIcon = _cursor.getColumnIndexOrThrow("is_show_icon");
      final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("share_topic");
      final List<ShareConfig> _result = new ArrayList<ShareConfig>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShareConfig _item;
        final long _tmpResource_id;
        _tmpResource_id = _cursor.getLong(_cursorIndexOfResourceId);
        final String _tmpTips;
        _tmpTips = _cursor.getString(_cursorIndexOfTips);
        final Boolean _tmp_is_show_icon;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsShowIcon)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsShowIcon);
        }
        // Reverses the write-side mapping: NULL stays null, 0 becomes false and any other value
        // becomes true.
        _tmp_is_show_icon = _tmp == null ? null : _tmp != 0;
        final String _tmpTopic;
        _tmpTopic = _cursor.getString(_cursorIndexOfTopic);
        _item = new ShareConfig(_tmpResource_id,_tmpTips,_tmp_is_show_icon,_tmpTopic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled query are released even if mapping a row throws.
      _statement.release();
    }
  }
}
