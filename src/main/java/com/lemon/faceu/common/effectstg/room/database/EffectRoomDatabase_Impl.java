/*
 * Defines the Room database behind the effect store: four tables (`effect_group`, `effect`,
 * `dirty_effect`, `effect_play_guide`) plus Room's own `room_master_table`. `createOpenHelper`
 * wraps a schema delegate in a `RoomOpenHelper`. That helper creates the tables on a fresh file,
 * checks the stored identity hash on each open, and after a version change compares every live
 * table against the expected column set in `validateMigration`. The two DAO getters build their
 * implementations lazily and share one instance per database. `clearAllTables` empties all four
 * tables in one transaction and then compacts the file.
 */
package com.lemon.faceu.common.effectstg.room.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.lemon.faceu.common.effectstg.room.dao.EffectDaoImpl;
import com.lemon.faceu.common.effectstg.room.dao.EffectGroupDao;
import com.lemon.faceu.common.effectstg.room.dao.EffectGroupDaoImpl;
import com.lemon.faceu.common.effectstg.room.dao.EffectInfoDao;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the declared tables, the SQL in `createAllTables` and the column maps in
 * `validateMigration` in step. A column added in one place but not the others makes validation
 * throw after a migration.
 */
public class EffectRoomDatabase_Impl extends EffectRoomDatabase {
    /**
     * Cached result of `effectDao()`; `volatile` so a thread on the unlocked fast path sees a
     * fully built instance once another thread has published it.
     */
    private volatile EffectInfoDao effectDao;
    /**
     * Despite its name, this holds the `EffectGroupDaoImpl` returned by `effectGroupDao()`, cached
     * the same way as `effectDao`.
     */
    private volatile EffectGroupDao dirtyEffectDao;

    /**
     * Builds the platform open helper from the configuration's factory, with the schema delegate
     * below as its callback; the framework calls this once per database instance.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 23 is the schema version the delegate describes. When the file on disk has another
        // version, `RoomOpenHelper` runs the configured migrations and then `validateMigration`,
        // or drops and recreates through the delegate if destructive fallback is allowed.
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(23) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column is nullable and only `id` is the primary key. These definitions
                // must match the `TableInfo` maps in `validateMigration` exactly, type by type.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `effect_group` (`id` INTEGER, `name` TEXT, `display_name` TEXT, `icon_url` TEXT, `click_icon` TEXT, `group_items` TEXT, `filter_type` INTEGER, `filter_level` INTEGER, `icon_size` INTEGER, `group_insert_order` INTEGER, `default_checked_id` INTEGER, `trace_id` TEXT, PRIMARY KEY(`id`))");
                // Holds 58 columns, the same count as the map in `validateMigration`. Adding a
                // field here without adding it there, or the reverse, fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `effect` (`id` INTEGER, `name` TEXT, `unzip_url` TEXT, `use_status` INTEGER, `group_list` TEXT, `display_name` TEXT, `version` INTEGER, `type` INTEGER, `zip_url` TEXT, `md5` TEXT, `downloaded` INTEGER, `auto_update` INTEGER, `update_fail_time` INTEGER, `icon` TEXT, `click_icon` TEXT, `meta` TEXT, `auto_down` INTEGER, `use_time` INTEGER, `update_version` INTEGER, `online_time` INTEGER, `is_new` INTEGER, `download_time` INTEGER, `effect_type` INTEGER, `tag_type` INTEGER, `tag_link` TEXT, `tag_extra` TEXT, `panel_tips` TEXT, `volume_control` INTEGER, `is_mix` INTEGER, `is_touchable` INTEGER, `field_is_user_front_camera` INTEGER, `field_face_mode_icon` INTEGER, `field_is_game` INTEGER, `field_forbid_scene` TEXT, `is_filterable` INTEGER, `is_voice_change` INTEGER, `node_type` INTEGER, `recommend_ids` TEXT, `collection_time` INTEGER, `cyclic_count` INTEGER, `share_text` TEXT, `is_ar` INTEGER, `filter_subtitle` TEXT, `ratio_limited` INTEGER, `is_visible` INTEGER, `icon_type` INTEGER, `is_location_sticker` INTEGER, `is_need_show_play_guidance` INTEGER, `adjust_bar_config` TEXT, `business_sticker` INTEGER, `business_deeplink` TEXT, `business_resource_path` TEXT, `text_sticker` INTEGER, `default_text` TEXT, `text_limited` INTEGER, `isVoiceRecognition` TEXT, `business_schema` TEXT, `business_text` TEXT, PRIMARY KEY(`id`))");
                // Two-column table keyed by effect id, managed on its own by the schema code with
                // no foreign key to `effect`.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dirty_effect` (`id` INTEGER, `unzip_url` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `effect_play_guide` (`id` INTEGER, `btn_title` TEXT, `btn_title_color` TEXT, `btn_bg_color` TEXT, `material_file` TEXT, `has_shown` INTEGER, `effect_version` INTEGER, PRIMARY KEY(`id`))");
                // Room keeps the schema identity in this bookkeeping table and reads it back on
                // later opens to detect a schema change that came without a version bump.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // `INSERT OR REPLACE` on one fixed id keeps exactly one row. The quoted hash must
                // equal the first hash passed to `RoomOpenHelper` below, or later opens report a
                // schema mismatch.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ddbad2f2c60065c6526450a3959393b8\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `effect_group`");
                _db.execSQL("DROP TABLE IF EXISTS `effect`");
                _db.execSQL("DROP TABLE IF EXISTS `dirty_effect`");
                _db.execSQL("DROP TABLE IF EXISTS `effect_play_guide`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // `mCallbacks` is null when no callbacks were registered on the builder, so the
                // loop is guarded rather than assumed.
                if (mCallbacks != null) {
                    // Indexed loop with the size read once; callbacks run in registration order on
                    // a fresh database only.
                    for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
                        mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open database before the tracker is set up, since tracker setup and
                // later queries go through this field.
                mDatabase = _db;
                // Sets up change tracking on this connection so observers of the four tables
                // listed in `createInvalidationTracker` are notified of writes.
                internalInitInvalidationTracker(_db);
                // Runs on every open, including the first, after `onCreate` on a fresh file.
                if (mCallbacks != null) {
                    for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
                        mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Initial capacity 12 equals the number of columns put below, mirroring the
                // `effect_group` DDL.
                final HashMap<String, TableInfo.Column> _columnsEffectGroup = new HashMap<String, TableInfo.Column>(12);
                // Arguments are name, affinity type, not-null flag and primary-key position.
                // `false, 1` means nullable and first key column; `false, 0` on the rest means
                // nullable and not part of the key.
                _columnsEffectGroup.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsEffectGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsEffectGroup.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                _columnsEffectGroup.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
                _columnsEffectGroup.put("click_icon", new TableInfo.Column("click_icon", "TEXT", false, 0));
                _columnsEffectGroup.put("group_items", new TableInfo.Column("group_items", "TEXT", false, 0));
                _columnsEffectGroup.put("filter_type", new TableInfo.Column("filter_type", "INTEGER", false, 0));
                _columnsEffectGroup.put("filter_level", new TableInfo.Column("filter_level", "INTEGER", false, 0));
                _columnsEffectGroup.put("icon_size", new TableInfo.Column("icon_size", "INTEGER", false, 0));
                _columnsEffectGroup.put("group_insert_order", new TableInfo.Column("group_insert_order", "INTEGER", false, 0));
                _columnsEffectGroup.put("default_checked_id", new TableInfo.Column("default_checked_id", "INTEGER", false, 0));
                _columnsEffectGroup.put("trace_id", new TableInfo.Column("trace_id", "TEXT", false, 0));
                // Empty foreign-key and index sets, because the DDL declares neither. An index or
                // key added to the live table would make the comparison below fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysEffectGroup = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEffectGroup = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEffectGroup = new TableInfo("effect_group", _columnsEffectGroup, _foreignKeysEffectGroup, _indicesEffectGroup);
                // Reads the actual columns, keys and indices of the table from the open database
                // so they can be compared field by field.
                final TableInfo _existingEffectGroup = TableInfo.read(_db, "effect_group");
                // `TableInfo.equals` compares name, columns, foreign keys and indices. The message
                // carries both descriptions so a mismatch can be diffed from the exception text
                // alone.
                if (!_infoEffectGroup.equals(_existingEffectGroup)) {
                    throw new IllegalStateException("Migration didn't properly handle effect_group(com.lemon.faceu.common.effectstg.EffectGroupInfo).\n"
                            + " Expected:\n" + _infoEffectGroup + "\n"
                            + " Found:\n" + _existingEffectGroup);
                }
                // Capacity 58 matches the 58 `put` calls that follow and the 58 columns in the
                // `effect` DDL.
                final HashMap<String, TableInfo.Column> _columnsEffect = new HashMap<String, TableInfo.Column>(58);
                _columnsEffect.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsEffect.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsEffect.put("unzip_url", new TableInfo.Column("unzip_url", "TEXT", false, 0));
                _columnsEffect.put("use_status", new TableInfo.Column("use_status", "INTEGER", false, 0));
                _columnsEffect.put("group_list", new TableInfo.Column("group_list", "TEXT", false, 0));
                _columnsEffect.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                _columnsEffect.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
                _columnsEffect.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
                _columnsEffect.put("zip_url", new TableInfo.Column("zip_url", "TEXT", false, 0));
                _columnsEffect.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
                _columnsEffect.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", false, 0));
                _columnsEffect.put("auto_update", new TableInfo.Column("auto_update", "INTEGER", false, 0));
                _columnsEffect.put("update_fail_time", new TableInfo.Column("update_fail_time", "INTEGER", false, 0));
                _columnsEffect.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                _columnsEffect.put("click_icon", new TableInfo.Column("click_icon", "TEXT", false, 0));
                _columnsEffect.put("meta", new TableInfo.Column("meta", "TEXT", false, 0));
                _columnsEffect.put("auto_down", new TableInfo.Column("auto_down", "INTEGER", false, 0));
                _columnsEffect.put("use_time", new TableInfo.Column("use_time", "INTEGER", false, 0));
                _columnsEffect.put("update_version", new TableInfo.Column("update_version", "INTEGER", false, 0));
                _columnsEffect.put("online_time", new TableInfo.Column("online_time", "INTEGER", false, 0));
                _columnsEffect.put("is_new", new TableInfo.Column("is_new", "INTEGER", false, 0));
                _columnsEffect.put("download_time", new TableInfo.Column("download_time", "INTEGER", false, 0));
                _columnsEffect.put("effect_type", new TableInfo.Column("effect_type", "INTEGER", false, 0));
                _columnsEffect.put("tag_type", new TableInfo.Column("tag_type", "INTEGER", false, 0));
                _columnsEffect.put("tag_link", new TableInfo.Column("tag_link", "TEXT", false, 0));
                _columnsEffect.put("tag_extra", new TableInfo.Column("tag_extra", "TEXT", false, 0));
                _columnsEffect.put("panel_tips", new TableInfo.Column("panel_tips", "TEXT", false, 0));
                _columnsEffect.put("volume_control", new TableInfo.Column("volume_control", "INTEGER", false, 0));
                _columnsEffect.put("is_mix", new TableInfo.Column("is_mix", "INTEGER", false, 0));
                _columnsEffect.put("is_touchable", new TableInfo.Column("is_touchable", "INTEGER", false, 0));
                _columnsEffect.put("field_is_user_front_camera", new TableInfo.Column("field_is_user_front_camera", "INTEGER", false, 0));
                _columnsEffect.put("field_face_mode_icon", new TableInfo.Column("field_face_mode_icon", "INTEGER", false, 0));
                _columnsEffect.put("field_is_game", new TableInfo.Column("field_is_game", "INTEGER", false, 0));
                _columnsEffect.put("field_forbid_scene", new TableInfo.Column("field_forbid_scene", "TEXT", false, 0));
                _columnsEffect.put("is_filterable", new TableInfo.Column("is_filterable", "INTEGER", false, 0));
                _columnsEffect.put("is_voice_change", new TableInfo.Column("is_voice_change", "INTEGER", false, 0));
                _columnsEffect.put("node_type", new TableInfo.Column("node_type", "INTEGER", false, 0));
                _columnsEffect.put("recommend_ids", new TableInfo.Column("recommend_ids", "TEXT", false, 0));
                _columnsEffect.put("collection_time", new TableInfo.Column("collection_time", "INTEGER", false, 0));
                _columnsEffect.put("cyclic_count", new TableInfo.Column("cyclic_count", "INTEGER", false, 0));
                _columnsEffect.put("share_text", new TableInfo.Column("share_text", "TEXT", false, 0));
                _columnsEffect.put("is_ar", new TableInfo.Column("is_ar", "INTEGER", false, 0));
                _columnsEffect.put("filter_subtitle", new TableInfo.Column("filter_subtitle", "TEXT", false, 0));
                _columnsEffect.put("ratio_limited", new TableInfo.Column("ratio_limited", "INTEGER", false, 0));
                _columnsEffect.put("is_visible", new TableInfo.Column("is_visible", "INTEGER", false, 0));
                _columnsEffect.put("icon_type", new TableInfo.Column("icon_type", "INTEGER", false, 0));
                _columnsEffect.put("is_location_sticker", new TableInfo.Column("is_location_sticker", "INTEGER", false, 0));
                _columnsEffect.put("is_need_show_play_guidance", new TableInfo.Column("is_need_show_play_guidance", "INTEGER", false, 0));
                _columnsEffect.put("adjust_bar_config", new TableInfo.Column("adjust_bar_config", "TEXT", false, 0));
                _columnsEffect.put("business_sticker", new TableInfo.Column("business_sticker", "INTEGER", false, 0));
                _columnsEffect.put("business_deeplink", new TableInfo.Column("business_deeplink", "TEXT", false, 0));
                _columnsEffect.put("business_resource_path", new TableInfo.Column("business_resource_path", "TEXT", false, 0));
                _columnsEffect.put("text_sticker", new TableInfo.Column("text_sticker", "INTEGER", false, 0));
                _columnsEffect.put("default_text", new TableInfo.Column("default_text", "TEXT", false, 0));
                _columnsEffect.put("text_limited", new TableInfo.Column("text_limited", "INTEGER", false, 0));
                // Declared with TEXT affinity here and in the DDL; the two must agree for
                // validation to pass.
                _columnsEffect.put("isVoiceRecognition", new TableInfo.Column("isVoiceRecognition", "TEXT", false, 0));
                _columnsEffect.put("business_schema", new TableInfo.Column("business_schema", "TEXT", false, 0));
                _columnsEffect.put("business_text", new TableInfo.Column("business_text", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEffect = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEffect = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEffect = new TableInfo("effect", _columnsEffect, _foreignKeysEffect, _indicesEffect);
                final TableInfo _existingEffect = TableInfo.read(_db, "effect");
                if (!_infoEffect.equals(_existingEffect)) {
                    throw new IllegalStateException("Migration didn't properly handle effect(com.lemon.faceu.common.effectstg.EffectInfo).\n"
                            + " Expected:\n" + _infoEffect + "\n"
                            + " Found:\n" + _existingEffect);
                }
                // The same check for `dirty_effect`: two nullable columns with `id` as the key.
                final HashMap<String, TableInfo.Column> _columnsDirtyEffect = new HashMap<String, TableInfo.Column>(2);
                _columnsDirtyEffect.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsDirtyEffect.put("unzip_url", new TableInfo.Column("unzip_url", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDirtyEffect = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDirtyEffect = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDirtyEffect = new TableInfo("dirty_effect", _columnsDirtyEffect, _foreignKeysDirtyEffect, _indicesDirtyEffect);
                final TableInfo _existingDirtyEffect = TableInfo.read(_db, "dirty_effect");
                if (!_infoDirtyEffect.equals(_existingDirtyEffect)) {
                    throw new IllegalStateException("Migration didn't properly handle dirty_effect(com.lemon.faceu.common.effectstg.room.entity.DirtyEffectEntity).\n"
                            + " Expected:\n" + _infoDirtyEffect + "\n"
                            + " Found:\n" + _existingDirtyEffect);
                }
                // The same check for `effect_play_guide`: seven nullable columns with `id` as the
                // key.
                final HashMap<String, TableInfo.Column> _columnsEffectPlayGuide = new HashMap<String, TableInfo.Column>(7);
                _columnsEffectPlayGuide.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsEffectPlayGuide.put("btn_title", new TableInfo.Column("btn_title", "TEXT", false, 0));
                _columnsEffectPlayGuide.put("btn_title_color", new TableInfo.Column("btn_title_color", "TEXT", false, 0));
                _columnsEffectPlayGuide.put("btn_bg_color", new TableInfo.Column("btn_bg_color", "TEXT", false, 0));
                _columnsEffectPlayGuide.put("material_file", new TableInfo.Column("material_file", "TEXT", false, 0));
                _columnsEffectPlayGuide.put("has_shown", new TableInfo.Column("has_shown", "INTEGER", false, 0));
                _columnsEffectPlayGuide.put("effect_version", new TableInfo.Column("effect_version", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEffectPlayGuide = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEffectPlayGuide = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEffectPlayGuide = new TableInfo("effect_play_guide", _columnsEffectPlayGuide, _foreignKeysEffectPlayGuide, _indicesEffectPlayGuide);
                final TableInfo _existingEffectPlayGuide = TableInfo.read(_db, "effect_play_guide");
                if (!_infoEffectPlayGuide.equals(_existingEffectPlayGuide)) {
                    throw new IllegalStateException("Migration didn't properly handle effect_play_guide(com.lemon.faceu.common.effectstg.EffectPlayGuideInfo).\n"
                            + " Expected:\n" + _infoEffectPlayGuide + "\n"
                            + " Found:\n" + _existingEffectPlayGuide);
                }
            }
        }, "ddbad2f2c60065c6526450a3959393b8", "811b7235e618650850ce56cd1ea13243");
        // Passes the configured name, which the platform helper treats as in-memory when null, and
        // the `RoomOpenHelper` above as the callback so the create, open, upgrade and validate
        // hooks fire. The two strings passed with the delegate are the current identity hash and a
        // legacy hash accepted for older files.
        final SupportSQLiteOpenHelper.Configuration builder = (SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openCallback).build());
        // The factory comes from the configuration, so the SQLite implementation behind the
        // returned helper is chosen by whoever built the database.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(builder);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the tables whose writes are tracked, the same four the schema creates; a table
        // left out here produces no change notifications to observers.
        return new InvalidationTracker(this, "effect_group", "effect", "dirty_effect", "effect_play_guide");
    }

    /**
     * Double-checked lazy creation: the unlocked read serves the common case, and the locked
     * re-check stops two threads from each building a DAO.
     */
    @Override
    public EffectInfoDao effectDao() {
        if (effectDao != null) {
            return effectDao;
        } else {
            // Locks on the database object itself, the same monitor `effectGroupDao()` uses, so
            // the two getters serialize against each other only while creating.
            synchronized(this) {
                // Re-checked under the lock because another thread may have created the DAO
                // between the first check and acquiring the monitor.
                if(effectDao == null) {
                    effectDao = new EffectDaoImpl(this);
                }
                return effectDao;
            }
        }
    }

    /**
     * The same double-checked pattern as `effectDao()`, caching into the `dirtyEffectDao` field.
     */
    @Override
    public EffectGroupDao effectGroupDao() {
        if (dirtyEffectDao != null) {
            return dirtyEffectDao;
        } else {
            synchronized(this) {
                if(dirtyEffectDao == null) {
                    dirtyEffectDao = new EffectGroupDaoImpl(this);
                }
                return dirtyEffectDao;
            }
        }
    }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and `VACUUM` below can block.
    super.assertNotMainThread();
    // Uses the writable connection directly so the cleanup statements in `finally` run on the same
    // connection as the transaction.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit or roll back together. If one throws, `setTransactionSuccessful`
      // is skipped and `endTransaction` rolls the others back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `effect_group`");
      _db.execSQL("DELETE FROM `effect`");
      _db.execSQL("DELETE FROM `dirty_effect`");
      _db.execSQL("DELETE FROM `effect_play_guide`");
      // Marks the work for commit; the commit itself happens in `endTransaction` inside `finally`.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction on success and failure alike. If this call was nested in a caller's
      // transaction, the outer one stays open here.
      super.endTransaction();
      // Forces a full WAL checkpoint so deleted pages are written back to the main file before
      // compaction. The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses `VACUUM` inside a transaction, so it is skipped when an outer transaction
      // is still open. In that case the rows are gone but the file is not shrunk.
      if (!_db.inTransaction()) {
        // Rebuilds the database file to release the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }
}
