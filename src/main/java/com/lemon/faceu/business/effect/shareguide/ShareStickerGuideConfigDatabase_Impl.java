/*
 * Builds and manages the single-table SQLite store behind ShareStickerGuideConfigDatabase on top
 * of Room. createOpenHelper hands Room a delegate that creates, drops and checks the
 * share_sticker_guide table. When the database opens, that delegate stores the handle on this
 * object and starts change tracking for the table. clearAllTables empties the table inside a
 * transaction and then compacts the file. getDao lazily builds a ShareStickerGuideDaoImpl that
 * shares this database instance and hands the same one back on later calls.
 */
package com.lemon.faceu.business.effect.shareguide;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class ShareStickerGuideConfigDatabase_Impl extends ShareStickerGuideConfigDatabase {
  // Cached DAO. It is volatile so that the unsynchronized null check in getDao sees a fully built
  // instance published by another thread.
  private volatile ShareStickerGuideDao _shareStickerGuideDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration conf) {
    // Delegate(1) declares schema version 1. The two strings at the end of this call go to
    // RoomOpenHelper, which compares them with the value stored in room_master_table when an
    // existing file is opened.
    final android.arch.persistence.room.RoomOpenHelper _openCallback = new android.arch.persistence.room.RoomOpenHelper(conf, new android.arch.persistence.room.RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // effectId is the primary key, so each effect has at most one row. isAlreadUse is a NOT
        // NULL integer that holds a boolean as 0 or 1, while the six text columns accept NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `share_sticker_guide` (`effectId` INTEGER NOT NULL, `subtitle` TEXT, `btntitle` TEXT, `picurl` TEXT, `publisherSubtitle` TEXT, `publisherBtntitle` TEXT, `publisherPicurl` TEXT, `isAlreadUse` INTEGER NOT NULL, PRIMARY KEY(`effectId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row in room_master_table when this runs again. The
        // stored string is the same as the first hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"22db1bf70aa1bd0a521b6083856c6725\")");
      }

      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `share_sticker_guide`");
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the database builder and is null when none
        // were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Stores the opened handle on the outer database so that later queries and transactions
        // use it. Change tracking for share_sticker_guide is set up before builder callbacks see
        // the database.
        ShareStickerGuideConfigDatabase_Impl.this.mDatabase = _db;
        ShareStickerGuideConfigDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Describes the expected table. Each Column takes a name, an SQL type, a NOT NULL flag and
        // a primary-key position, so effectId is at position 1 and every other column is at 0.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsShareStickerGuide = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(8);
        _columnsShareStickerGuide.put("effectId", new android.arch.persistence.room.util.TableInfo.Column("effectId", "INTEGER", true, 1));
        _columnsShareStickerGuide.put("subtitle", new android.arch.persistence.room.util.TableInfo.Column("subtitle", "TEXT", false, 0));
        _columnsShareStickerGuide.put("btntitle", new android.arch.persistence.room.util.TableInfo.Column("btntitle", "TEXT", false, 0));
        _columnsShareStickerGuide.put("picurl", new android.arch.persistence.room.util.TableInfo.Column("picurl", "TEXT", false, 0));
        _columnsShareStickerGuide.put("publisherSubtitle", new android.arch.persistence.room.util.TableInfo.Column("publisherSubtitle", "TEXT", false, 0));
        _columnsShareStickerGuide.put("publisherBtntitle", new android.arch.persistence.room.util.TableInfo.Column("publisherBtntitle", "TEXT", false, 0));
        _columnsShareStickerGuide.put("publisherPicurl", new android.arch.persistence.room.util.TableInfo.Column("publisherPicurl", "TEXT", false, 0));
        _columnsShareStickerGuide.put("isAlreadUse", new android.arch.persistence.room.util.TableInfo.Column("isAlreadUse", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysShareStickerGuide = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesShareStickerGuide = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoShareStickerGuide = new android.arch.persistence.room.util.TableInfo("share_sticker_guide", _columnsShareStickerGuide, _foreignKeysShareStickerGuide, _indicesShareStickerGuide);
        // Reads the live schema from the file. Any difference in columns, foreign keys or indices
        // from the expected description fails the open, and the message includes both
        // descriptions.
        final android.arch.persistence.room.util.TableInfo _existingShareStickerGuide = android.arch.persistence.room.util.TableInfo.read(_db, "share_sticker_guide");
        if (! _infoShareStickerGuide.equals(_existingShareStickerGuide)) {
          throw new IllegalStateException("Migration didn't properly handle share_sticker_guide(com.lemon.faceu.business.effect.shareguide.ConfigItemData).\n"
                  + " Expected:\n" + _infoShareStickerGuide + "\n"
                  + " Found:\n" + _existingShareStickerGuide);
        }
      }
    }, "22db1bf70aa1bd0a521b6083856c6725", "475ed0f9ae35ee04587c168b3d67b762");
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(conf.context).name(conf.name).callback(_openCallback).build();
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = conf.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
    // Only share_sticker_guide is tracked, so observers are notified just for writes to that
    // table.
    return new android.arch.persistence.room.InvalidationTracker(this, "share_sticker_guide");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `share_sticker_guide`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint writes pending pages back into the main
      // file before the VACUUM that follows.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it is skipped when this call is
      // nested in an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ShareStickerGuideDao getDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each building one.
    if (_shareStickerGuideDao != null) {
      return _shareStickerGuideDao;
    } else {
      synchronized(this) {
        if(_shareStickerGuideDao == null) {
          _shareStickerGuideDao = new ShareStickerGuideDaoImpl(this);
        }
        return _shareStickerGuideDao;
      }
    }
  }
}
