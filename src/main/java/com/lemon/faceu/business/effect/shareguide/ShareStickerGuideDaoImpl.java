/*
 * Implements ShareStickerGuideDao by mapping ConfigItemData objects to rows of share_sticker_guide
 * and back. The constructor prepares statements for insert, update, delete-all and delete-by-id,
 * all bound to the given RoomDatabase. Each write method runs its statement inside a database
 * transaction, and the two reusable delete statements are acquired and released around each call.
 * The two query methods build pooled RoomSQLiteQuery objects and read the cursor's columns by name
 * into new ConfigItemData instances. They close the cursor and release the query even when reading
 * fails.
 */
package com.lemon.faceu.business.effect.shareguide;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ShareStickerGuideDaoImpl implements ShareStickerGuideDao {
  /**
   * Shared with the owning database class; every statement and transaction in this class runs
   * through it.
   */
  private final RoomDatabase database;
  private final android.arch.persistence.room.EntityInsertionAdapter insertionAdapter;
  private final EntityDeletionOrUpdateAdapter updateAdapter;
  private final SharedSQLiteStatement deleteAllAdapter;
  private final SharedSQLiteStatement deleteByIdAdapter;

  public ShareStickerGuideDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE makes inserts keyed by effectId. Inserting an item whose effectId already
    // exists removes the old row and writes the new values.
    this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<ConfigItemData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `share_sticker_guide`(`effectId`,`subtitle`,`btntitle`,`picurl`,`publisherSubtitle`,`publisherBtntitle`,`publisherPicurl`,`isAlreadUse`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ConfigItemData value) {
        // Placeholders are 1-based and follow the column order in createQuery. Each text getter is
        // checked first because bindString rejects null, so a null field is stored as SQL NULL.
        stmt.bindLong(1, value.getEffectId());
        if (value.getSubtitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubtitle());
        }
        if (value.getBtntitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBtntitle());
        }
        if (value.getPicurl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPicurl());
        }
        if (value.getPublisherSubtitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPublisherSubtitle());
        }
        if (value.getPublisherBtntitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPublisherBtntitle());
        }
        if (value.getPublisherPicurl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPublisherPicurl());
        }
        // The boolean is written as 1 or 0 to fit the NOT NULL INTEGER column.
        stmt.bindLong(8, value.isAlreadUse() ? 1 : 0);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ConfigItemData>(database) {
      @Override
      public String createQuery() {
        // Finds the row by its current effectId and rewrites every column, including effectId
        // itself, with the item's values.
        return "UPDATE OR REPLACE `share_sticker_guide` SET `effectId` = ?,`subtitle` = ?,`btntitle` = ?,`picurl` = ?,`publisherSubtitle` = ?,`publisherBtntitle` = ?,`publisherPicurl` = ?,`isAlreadUse` = ? WHERE `effectId` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ConfigItemData value) {
        stmt.bindLong(1, value.getEffectId());
        if (value.getSubtitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubtitle());
        }
        if (value.getBtntitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBtntitle());
        }
        if (value.getPicurl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPicurl());
        }
        if (value.getPublisherSubtitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPublisherSubtitle());
        }
        if (value.getPublisherBtntitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPublisherBtntitle());
        }
        if (value.getPublisherPicurl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPublisherPicurl());
        }
        stmt.bindLong(8, value.isAlreadUse() ? 1 : 0);
        // Slot 9 is the WHERE key and also comes from getEffectId. An item whose effectId has no
        // row therefore updates nothing and is not inserted.
        stmt.bindLong(9, value.getEffectId());
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM share_sticker_guide";
        return _query;
      }
    };
    // A shared statement is compiled once and reused: acquire hands out the cached statement and
    // release gives it back.
    this.deleteByIdAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM share_sticker_guide where effectId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertItems(List<ConfigItemData> args) {
    // All items are written in one transaction, so a failure partway through rolls back the whole
    // list. An empty list commits with no change.
    database.beginTransaction();
    try {
      insertionAdapter.insert(args);
      database.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. An exception from the
      // insert skips that call, and the transaction rolls back.
      database.endTransaction();
    }
  }

  @Override
  public void updateItem(ConfigItemData args) {
    database.beginTransaction();
    try {
      // Runs the UPDATE for this single item inside its own transaction, with the same
      // commit-or-roll-back rule as insertItems.
      updateAdapter.handle(args);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it returns to the cache even when the delete throws.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = deleteAllAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllAdapter.release(_stmt);
    }
  }

  @Override
  public void deleteByEffectId(long id) {
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = deleteByIdAdapter.acquire();
    database.beginTransaction();
    try {
      // The id is bound inside the try so that the shared statement is still released if binding
      // or execution fails. An id with no matching row deletes nothing.
      _stmt.bindLong(1, id);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdAdapter.release(_stmt);
    }
  }

  @Override
  public ConfigItemData queryByEffectId(long id) {
    final String _sql = "SELECT * FROM share_sticker_guide WHERE effectId = ? ";
    // The pooled query is sized for one argument, which is bound at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = database.query(_statement);
    try {
      // Columns are looked up by name because SELECT * fixes no column order. A column missing
      // from the result makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("effectId");
      final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("subtitle");
      final int _cursorIndexOfBtntitle = _cursor.getColumnIndexOrThrow("btntitle");
      final int _cursorIndexOfPicurl = _cursor.getColumnIndexOrThrow("picurl");
      final int _cursorIndexOfPublisherSubtitle = _cursor.getColumnIndexOrThrow("publisherSubtitle");
      final int _cursorIndexOfPublisherBtntitle = _cursor.getColumnIndexOrThrow("publisherBtntitle");
      final int _cursorIndexOfPublisherPicurl = _cursor.getColumnIndexOrThrow("publisherPicurl");
      final int _cursorIndexOfAlreadUse = _cursor.getColumnIndexOrThrow("isAlreadUse");
      final ConfigItemData _result;
      // effectId is the primary key, so at most one row matches. When no row matches, the method
      // returns null rather than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new ConfigItemData();
        _result.setEffectId(_cursor.getLong(_cursorIndexOfEffectId));
        // getString returns null for a NULL text column, so fields that were stored as NULL come
        // back as null.
        _result.setSubtitle(_cursor.getString(_cursorIndexOfSubtitle));
        _result.setBtntitle(_cursor.getString(_cursorIndexOfBtntitle));
        _result.setPicurl(_cursor.getString(_cursorIndexOfPicurl));
        _result.setPublisherSubtitle(_cursor.getString(_cursorIndexOfPublisherSubtitle));
        _result.setPublisherBtntitle(_cursor.getString(_cursorIndexOfPublisherBtntitle));
        _result.setPublisherPicurl(_cursor.getString(_cursorIndexOfPublisherPicurl));
        final int _tmp;
        // Any non-zero value reads as true: a stored 1 gives true and a stored 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfAlreadUse);
        _result.setAlreadUse(_tmp != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the pooled statement even
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ConfigItemData> queryAllItems() {
    final String _sql = "SELECT * FROM share_sticker_guide";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("effectId");
      final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("subtitle");
      final int _cursorIndexOfBtntitle = _cursor.getColumnIndexOrThrow("btntitle");
      final int _cursorIndexOfPicurl = _cursor.getColumnIndexOrThrow("picurl");
      final int _cursorIndexOfPublisherSubtitle = _cursor.getColumnIndexOrThrow("publisherSubtitle");
      final int _cursorIndexOfPublisherBtntitle = _cursor.getColumnIndexOrThrow("publisherBtntitle");
      final int _cursorIndexOfPublisherPicurl = _cursor.getColumnIndexOrThrow("publisherPicurl");
      final int _cursorIndexOfAlreadUse = _cursor.getColumnIndexOrThrow("isAlreadUse");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<ConfigItemData> _result = new ArrayList<ConfigItemData>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once, in whatever
      // order SQLite returns them without an ORDER BY.
      while(_cursor.moveToNext()) {
        final ConfigItemData _item;
        _item = new ConfigItemData();
        _item.setEffectId(_cursor.getLong(_cursorIndexOfEffectId));
        _item.setSubtitle(_cursor.getString(_cursorIndexOfSubtitle));
        _item.setBtntitle(_cursor.getString(_cursorIndexOfBtntitle));
        _item.setPicurl(_cursor.getString(_cursorIndexOfPicurl));
        _item.setPublisherSubtitle(_cursor.getString(_cursorIndexOfPublisherSubtitle));
        _item.setPublisherBtntitle(_cursor.getString(_cursorIndexOfPublisherBtntitle));
        _item.setPublisherPicurl(_cursor.getString(_cursorIndexOfPublisherPicurl));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlreadUse);
        _item.setAlreadUse(_tmp != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
