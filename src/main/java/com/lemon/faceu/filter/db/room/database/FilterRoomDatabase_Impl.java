/*
 * Opens and checks the SQLite schema behind FilterRoomDatabase, which has two tables: filterV2 and
 * filter_label_info. createOpenHelper passes a RoomOpenHelper delegate to the configured
 * open-helper factory, and RoomOpenHelper calls that delegate when the database is created, opened
 * or migrated. The delegate creates, drops and checks both tables. The DAO accessors lazily build
 * one FilterDaoImpl and one FilterLabelDaoImpl per database instance, and clearAllTables empties
 * both tables in one transaction. The table names in the CREATE statements, validateMigration and
 * the invalidation tracker must stay in step.
 */
package com.lemon.faceu.filter.db.room.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.lemon.faceu.filter.db.room.dao.FilterDao;
import com.lemon.faceu.filter.db.room.dao.FilterDaoImpl;
import com.lemon.faceu.filter.db.room.dao.FilterLabelDao;
import com.lemon.faceu.filter.db.room.dao.FilterLabelDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class FilterRoomDatabase_Impl extends FilterRoomDatabase {
  /**
   * This field is volatile so that the unlocked null check in filterDao() only sees a fully
   * constructed object published by another thread.
   */
  private volatile FilterDao filterDao;

  private volatile FilterLabelDao filterLabelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 20 given to the delegate is the schema version. The first of the two trailing strings is
    // the identity hash that RoomOpenHelper compares with room_master_table, and it must equal the
    // value that createAllTables inserts.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(20) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // filterV2 is keyed on the pair (id, country_code), so one id may appear once per country
        // code. Only these two key columns are NOT NULL; every other column accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filterV2` (`id` INTEGER NOT NULL, `unzip_url` TEXT, `use_status` INTEGER, `category` TEXT, `category_code` INTEGER, `display_name` TEXT, `version` INTEGER, `type` INTEGER, `zip_url` TEXT, `md5` TEXT, `name` TEXT, `update_version` INTEGER, `update_fail_time` INTEGER, `downloaded` INTEGER, `icon` TEXT, `click_icon` TEXT, `auto_down` INTEGER, `is_none` INTEGER, `use_time` INTEGER, `is_new` INTEGER, `download_time` INTEGER, `collection_time` INTEGER, `subtitle` TEXT, `is_visible` INTEGER, `country_code` TEXT NOT NULL, `slide_config` TEXT, `label_id` INTEGER, PRIMARY KEY(`id`, `country_code`))");
        // This index covers country_code alone, for lookups by country without an id.
        // validateMigration expects it under exactly this name and as non-unique.
        _db.execSQL("CREATE  INDEX `index_filterV2_country_code` ON `filterV2` (`country_code`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filter_label_info` (`category` TEXT, `id` INTEGER, `remark_name` TEXT, `display_name` TEXT, `insert_order` INTEGER, PRIMARY KEY(`id`))");
        // room_master_table keeps a single row holding the stored hash. INSERT OR REPLACE
        // overwrites that row whenever the tables are recreated, instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6b8467e7b729ba5594d5782d983597f4\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped. SQLite removes the country_code index together
        // with filterV2, and room_master_table is left for createAllTables to overwrite.
        _db.execSQL("DROP TABLE IF EXISTS `filterV2`");
        _db.execSQL("DROP TABLE IF EXISTS `filter_label_info`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise each callback is
        // notified in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialised before any user onOpen
        // callback runs, so that callback code sees a ready database.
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
        // These entries describe the column shape the entities expect. The trailing integer is the
        // column's position in the primary key, and 0 means the column is not part of it. For
        // example, id is 1 and country_code is 2, matching PRIMARY KEY(id, country_code).
        final HashMap<String, TableInfo.Column> _columnsFilterV2 = new HashMap<>(27);
        _columnsFilterV2.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFilterV2.put("unzip_url", new TableInfo.Column("unzip_url", "TEXT", false, 0));
        _columnsFilterV2.put("use_status", new TableInfo.Column("use_status", "INTEGER", false, 0));
        _columnsFilterV2.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsFilterV2.put("category_code", new TableInfo.Column("category_code", "INTEGER", false, 0));
        _columnsFilterV2.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
        _columnsFilterV2.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
        _columnsFilterV2.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsFilterV2.put("zip_url", new TableInfo.Column("zip_url", "TEXT", false, 0));
        _columnsFilterV2.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
        _columnsFilterV2.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFilterV2.put("update_version", new TableInfo.Column("update_version", "INTEGER", false, 0));
        _columnsFilterV2.put("update_fail_time", new TableInfo.Column("update_fail_time", "INTEGER", false, 0));
        _columnsFilterV2.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", false, 0));
        _columnsFilterV2.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsFilterV2.put("click_icon", new TableInfo.Column("click_icon", "TEXT", false, 0));
        _columnsFilterV2.put("auto_down", new TableInfo.Column("auto_down", "INTEGER", false, 0));
        _columnsFilterV2.put("is_none", new TableInfo.Column("is_none", "INTEGER", false, 0));
        _columnsFilterV2.put("use_time", new TableInfo.Column("use_time", "INTEGER", false, 0));
        _columnsFilterV2.put("is_new", new TableInfo.Column("is_new", "INTEGER", false, 0));
        _columnsFilterV2.put("download_time", new TableInfo.Column("download_time", "INTEGER", false, 0));
        _columnsFilterV2.put("collection_time", new TableInfo.Column("collection_time", "INTEGER", false, 0));
        _columnsFilterV2.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0));
        _columnsFilterV2.put("is_visible", new TableInfo.Column("is_visible", "INTEGER", false, 0));
        _columnsFilterV2.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 2));
        _columnsFilterV2.put("slide_config", new TableInfo.Column("slide_config", "TEXT", false, 0));
        _columnsFilterV2.put("label_id", new TableInfo.Column("label_id", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterV2 = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesFilterV2 = new HashSet<>(1);
        _indicesFilterV2.add(new TableInfo.Index("index_filterV2_country_code", false, Arrays.asList("country_code")));
        final TableInfo _infoFilterV2 = new TableInfo("filterV2", _columnsFilterV2, _foreignKeysFilterV2, _indicesFilterV2);
        // This reads the table as it actually exists after migrations ran. A missing column, or a
        // changed type, nullability, key position or index, makes the equals check fail, and
        // opening stops with both shapes printed.
        final TableInfo _existingFilterV2 = TableInfo.read(_db, "filterV2");
        if (! _infoFilterV2.equals(_existingFilterV2)) {
          throw new IllegalStateException("Migration didn't properly handle filterV2(com.lemon.faceu.filter.db.room.entity.FilterEntity).\n"
                  + " Expected:\n" + _infoFilterV2 + "\n"
                  + " Found:\n" + _existingFilterV2);
        }
        final HashMap<String, TableInfo.Column> _columnsFilterLabelInfo = new HashMap<>(5);
        _columnsFilterLabelInfo.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        // In the expected shape, id is nullable (notNull false) but is still primary-key position
        // 1, which mirrors the CREATE statement.
        _columnsFilterLabelInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsFilterLabelInfo.put("remark_name", new TableInfo.Column("remark_name", "TEXT", false, 0));
        _columnsFilterLabelInfo.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
        _columnsFilterLabelInfo.put("insert_order", new TableInfo.Column("insert_order", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterLabelInfo = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesFilterLabelInfo = new HashSet<>(0);
        final TableInfo _infoFilterLabelInfo = new TableInfo("filter_label_info", _columnsFilterLabelInfo, _foreignKeysFilterLabelInfo, _indicesFilterLabelInfo);
        final TableInfo _existingFilterLabelInfo = TableInfo.read(_db, "filter_label_info");
        if (! _infoFilterLabelInfo.equals(_existingFilterLabelInfo)) {
          throw new IllegalStateException("Migration didn't properly handle filter_label_info(com.lemon.faceu.filter.db.room.entity.FilterLabelInfo).\n"
                  + " Expected:\n" + _infoFilterLabelInfo + "\n"
                  + " Found:\n" + _existingFilterLabelInfo);
        }
      }
    }, "6b8467e7b729ba5594d5782d983597f4", "4de5ccab2284547e7f9675821cf4d911");
    // The delegate is wrapped in a helper configuration built from the builder's context and
    // database name. The factory taken from the same DatabaseConfiguration picks the concrete
    // helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to the tables listed here notify Room's observers. A table added to the schema but
    // left off this list would not trigger refreshes.
    return new InvalidationTracker(this, "filterV2","filter_label_info");
  }

  @Override
  public FilterDao filterDao() {
    // This is double-checked locking. The fast path skips the lock once the DAO exists, and the
    // second check inside the lock keeps two racing threads from each building a FilterDaoImpl.
    if (filterDao != null) {
      return filterDao;
    } else {
      synchronized(this) {
        if(filterDao == null) {
          filterDao = new FilterDaoImpl(this);
        }
        return filterDao;
      }
    }
  }

  @Override
  public FilterLabelDao filterLabelDao() {
    // This uses the same lazy, locked creation as filterDao() and the same monitor.
    if (filterLabelDao != null) {
      return filterLabelDao;
    } else {
      synchronized(this) {
        if(filterLabelDao == null) {
          filterLabelDao = new FilterLabelDaoImpl(this);
        }
        return filterLabelDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction. If either delete throws, setTransactionSuccessful is
      // never reached and endTransaction rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `filterV2`");
      _db.execSQL("DELETE FROM `filter_label_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in the finally block after either a commit or a rollback. The FULL checkpoint
      // moves write-ahead-log content into the main file, and the cursor is closed straight away
      // because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so VACUUM is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
