/*
 * Room database implementation holding the share_config and user_click tables at schema version 2.
 * createOpenHelper wires up a RoomOpenHelper whose delegate creates or drops the tables and runs
 * registered callbacks on create and open. After a migration, the delegate checks that each
 * table's columns match what the entities expect. The two DAOs are created lazily on first request
 * and then shared. clearAllTables empties both tables in one transaction and then compacts the
 * file.
 */
package com.lemon.faceu.common.shareconfigstg;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class ShareConfigDatabase_Impl extends ShareConfigDatabase {
  /**
   * volatile so that threads on the unsynchronized fast path see a DAO assigned inside the
   * synchronized block fully built.
   */
  private volatile ShareConfigDao _shareConfigDao;

  private volatile UserClickDao _userClickDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to Delegate is the schema version that Room compares with the stored version to
    // decide whether to create, migrate or simply open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `share_config` (`resource_id` INTEGER NOT NULL, `tips` TEXT, `is_show_icon` INTEGER, `share_topic` TEXT, PRIMARY KEY(`resource_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_click` (`resource_id` INTEGER NOT NULL, `last_click_time` INTEGER, PRIMARY KEY(`resource_id`))");
        // room_master_table stores the schema identity hash, so Room can tell on later opens
        // whether the schema on disk differs from what this code expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8958c98ea8709722dcdb83a6153c9a8f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `share_config`");
        _db.execSQL("DROP TABLE IF EXISTS `user_click`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened handle and sets up invalidation tracking before any registered
        // callback is run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsShareConfig = new HashMap<String, TableInfo.Column>(4);
        // Each expected Column gives the name, the SQL type, whether it is NOT NULL, and its
        // position in the primary key (1 for the key, 0 otherwise).
        _columnsShareConfig.put("resource_id", new TableInfo.Column("resource_id", "INTEGER", true, 1));
        _columnsShareConfig.put("tips", new TableInfo.Column("tips", "TEXT", false, 0));
        _columnsShareConfig.put("is_show_icon", new TableInfo.Column("is_show_icon", "INTEGER", false, 0));
        _columnsShareConfig.put("share_topic", new TableInfo.Column("share_topic", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShareConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShareConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShareConfig = new TableInfo("share_config", _columnsShareConfig, _foreignKeysShareConfig, _indicesShareConfig);
        final TableInfo _existingShareConfig = TableInfo.read(_db, "share_config");
        // TableInfo.read loads the actual schema from the database; any difference in columns,
        // foreign keys or indices after a migration aborts with both versions in the message.
        if (! _infoShareConfig.equals(_existingShareConfig)) {
          throw new IllegalStateException("Migration didn't properly handle share_config(com.lemon.faceu.common.shareconfigstg.ShareConfig).\n"
                  + " Expected:\n" + _infoShareConfig + "\n"
                  + " Found:\n" + _existingShareConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsUserClick = new HashMap<String, TableInfo.Column>(2);
        _columnsUserClick.put("resource_id", new TableInfo.Column("resource_id", "INTEGER", true, 1));
        _columnsUserClick.put("last_click_time", new TableInfo.Column("last_click_time", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserClick = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserClick = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserClick = new TableInfo("user_click", _columnsUserClick, _foreignKeysUserClick, _indicesUserClick);
        final TableInfo _existingUserClick = TableInfo.read(_db, "user_click");
        if (! _infoUserClick.equals(_existingUserClick)) {
          throw new IllegalStateException("Migration didn't properly handle user_click(com.lemon.faceu.common.shareconfigstg.UserClick).\n"
                  + " Expected:\n" + _infoUserClick + "\n"
                  + " Found:\n" + _existingUserClick);
        }
      }
    }, "8958c98ea8709722dcdb83a6153c9a8f", "b0ef63589ddba18f0e34c0848d692ae9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables whose changes Room tracks, so observers of queries on them are told to
    // refresh.
    return new InvalidationTracker(this, "share_config","user_click");
  }

  @Override
  public ShareConfigDao getShareConfigDao() {
    // Double-checked locking: the unsynchronized read covers the common case, and the second check
    // inside the lock stops two threads from each building a DAO.
    if (_shareConfigDao != null) {
      return _shareConfigDao;
    } else {
      synchronized(this) {
        if(_shareConfigDao == null) {
          _shareConfigDao = new ShareConfigDaoImpl(this);
        }
        return _shareConfigDao;
      }
    }
  }

  @Override
  public UserClickDao getUserClickDao() {
    if (_userClickDao != null) {
      return _userClickDao;
    } else {
      synchronized(this) {
        if(_userClickDao == null) {
          _userClickDao = new UserClickDaoImpl(this);
        }
        return _userClickDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM block on
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `share_config`");
      _db.execSQL("DELETE FROM `user_click`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Forces write-ahead log pages back into the main database file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so the step is skipped while an outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
