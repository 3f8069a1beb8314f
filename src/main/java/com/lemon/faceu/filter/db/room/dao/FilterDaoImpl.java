/*
 * Stores and reads filter records in the filterV2 SQLite table through Room's database, adapter
 * and statement classes. On write, each FilterEntity getter maps to one of 27 columns; on read,
 * each column maps back to a setter. Inserts and updates go through adapters inside a transaction,
 * and one pooled shared statement deletes a country's rows whose use_status is 2. Every read binds
 * its arguments into a pooled RoomSQLiteQuery, runs it on __db and copies each cursor row into a
 * new FilterEntity, then closes the cursor and releases the query in finally. Every read and
 * delete filters on country_code, and updates and single-row lookups match rows on id together
 * with country_code.
 */
package com.lemon.faceu.filter.db.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.lemon.faceu.filter.db.room.entity.FilterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FilterDao over one RoomDatabase. Unchecked warnings are suppressed because the
 * adapter fields use raw types while the anonymous instances assigned to them are typed to
 * FilterEntity, so calls such as insertAndReturnId(filter) go through raw types.
 */
@SuppressWarnings("unchecked")
public class FilterDaoImpl extends FilterDao {
  /**
   * Database that every method in this class runs against. It supplies the transactions used by
   * the writes and the cursors used by the reads, and each adapter and shared statement compiles
   * its SQL against it.
   */
  private final RoomDatabase __db;
  /**
   * Holds the INSERT OR REPLACE statement for a single FilterEntity; insert is the only method
   * that uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFilterEntity;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOffilterEntity;
  /**
   * Holds the full-row UPDATE OR REPLACE keyed on id and country_code; update is the only method
   * that uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOffilterEntity;
  /**
   * Shared compiled DELETE for rows with use_status 2 in one country. countByCategory acquires it,
   * binds the country, runs it and releases it again, so one compiled statement is reused across
   * calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUsed;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCountry;
  private final SharedSQLiteStatement __preparedStmtOfResetDownloaded;

  /**
   * Creates every adapter and shared statement once, all bound to the same database. Each one
   * supplies its SQL through createQuery, and that SQL is compiled when a statement is first
   * acquired, so constructing this object runs no SQL.
   */
  public FilterDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Adapter for insert. It combines the SQL from createQuery with the bind method below, so the
    // order of the column list and the bind indices must be kept in step.
    this.__insertionAdapterOfFilterEntity = new EntityInsertionAdapter<FilterEntity>(__db) {
      // The SQL is a fixed string. Adding or removing a column means changing the column list, the
      // number of placeholders, the bind indices and all five read methods together.
      @Override
      public String createQuery() {
        // Column k takes the value bound at index k, so id is 1, country_code is 25 and label_id
        // is 27, with 27 placeholders in all. OR REPLACE means that if the new row clashes with an
        // existing row on a primary or unique key, SQLite deletes the old row and inserts this one
        // instead of failing.
        return "INSERT OR REPLACE INTO `filterV2`(`id`,`unzip_url`,`use_status`,`category`,`category_code`,`display_name`,`version`,`type`,`zip_url`,`md5`,`name`,`update_version`,`update_fail_time`,`downloaded`,`icon`,`click_icon`,`auto_down`,`is_none`,`use_time`,`is_new`,`download_time`,`collection_time`,`subtitle`,`is_visible`,`country_code`,`slide_config`,`label_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds every field in column order. For each field, a null getter result becomes SQL NULL
      // and any other value is bound as a long or a string. A partly filled entity therefore
      // stores NULLs, not 0 or an empty string, and the reads turn those NULLs back into nulls.
      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // String columns use bindString and numeric columns use bindLong. The Integer and Long
        // getters are widened to long for binding, so their values reach SQLite unchanged.
        if (value.getUnzipUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUnzipUrl());
        }
        if (value.getUseStatus() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getUseStatus());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategory());
        }
        if (value.getCategoryCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCategoryCode());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDisplayName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getVersion());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getType());
        }
        if (value.getZipUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getZipUrl());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMd5());
        }
        if (value.getName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getName());
        }
        if (value.getUpdateVersion() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getUpdateVersion());
        }
        if (value.getUpdateFailTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getUpdateFailTime());
        }
        if (value.getDownloaded() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getDownloaded());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getIcon());
        }
        // The click_icon column takes its value from getIconSelected. The column name and the
        // accessor name differ, so a search for one name will not find the other.
        if (value.getIconSelected() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getIconSelected());
        }
        // SQLite has no boolean type, so Boolean fields are stored as integers: true becomes 1,
        // false becomes 0 and null stays NULL. This keeps three states apart, and the reads decode
        // them back the same way.
        final Integer _tmp;
        if (value.getAutoDown() == null) {
          _tmp = null;
        } else {
          _tmp = value.getAutoDown() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp);
        }
        // is_none uses the same 1/0/NULL encoding as auto_down at index 18.
        final Integer _tmp_1;
        if (value.getIsNone() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getIsNone() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_1);
        }
        if (value.getUseTime() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getUseTime());
        }
        if (value.getIsNew() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getIsNew());
        }
        if (value.getDownloadTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getDownloadTime());
        }
        if (value.getCollectionTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getCollectionTime());
        }
        // The subtitle column takes its value from getFilterSubTitle, another place where the
        // column name and the accessor name differ.
        if (value.getFilterSubTitle() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getFilterSubTitle());
        }
        // is_visible is filled from isVisible(), which returns a Boolean that may be null here. It
        // is encoded as 1, 0 or NULL at index 24.
        final Integer _tmp_2;
        if (value.isVisible() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isVisible() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_2);
        }
        // country_code is bound like any other column. A null country code is stored as NULL, and
        // such a row never matches the country filters in this class, because they compare with =
        // and NULL = NULL is not true in SQL.
        if (value.getCountryCode() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getCountryCode());
        }
        if (value.getSlideConfig() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getSlideConfig());
        }
        // label_id takes the last placeholder, 27, and is a Long, so it is bound as a full 64-bit
        // value.
        if (value.getLabelId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getLabelId());
        }
      }
    };
    this.__deletionAdapterOffilterEntity = new EntityDeletionOrUpdateAdapter<FilterEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `filterV2` WHERE `id` = ? AND `country_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountryCode());
        }
      }
    };
    // Adapter for update. It rewrites every column of the row found by the entity's own id and
    // country_code.
    this.__updateAdapterOffilterEntity = new EntityDeletionOrUpdateAdapter<FilterEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list has the same 27 columns, in the same order, as the insert, followed by a
        // WHERE on id and country_code at positions 28 and 29. OR REPLACE means that if the new
        // values clash with another row's unique key, SQLite deletes that other row instead of
        // aborting the update.
        return "UPDATE OR REPLACE `filterV2` SET `id` = ?,`unzip_url` = ?,`use_status` = ?,`category` = ?,`category_code` = ?,`display_name` = ?,`version` = ?,`type` = ?,`zip_url` = ?,`md5` = ?,`name` = ?,`update_version` = ?,`update_fail_time` = ?,`downloaded` = ?,`icon` = ?,`click_icon` = ?,`auto_down` = ?,`is_none` = ?,`use_time` = ?,`is_new` = ?,`download_time` = ?,`collection_time` = ?,`subtitle` = ?,`is_visible` = ?,`country_code` = ?,`slide_config` = ?,`label_id` = ? WHERE `id` = ? AND `country_code` = ?";
      }

      // Indices 1 to 27 bind the SET values with the same null handling and boolean encoding as
      // the insert adapter. Indices 28 and 29 then bind id and country_code a second time, for the
      // WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUnzipUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUnzipUrl());
        }
        if (value.getUseStatus() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getUseStatus());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategory());
        }
        if (value.getCategoryCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCategoryCode());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDisplayName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getVersion());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getType());
        }
        if (value.getZipUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getZipUrl());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMd5());
        }
        if (value.getName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getName());
        }
        if (value.getUpdateVersion() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getUpdateVersion());
        }
        if (value.getUpdateFailTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getUpdateFailTime());
        }
        if (value.getDownloaded() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getDownloaded());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getIcon());
        }
        if (value.getIconSelected() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getIconSelected());
        }
        // The 1/0/NULL encoding here has to match the insert adapter's, because all five reads
        // decode auto_down, is_none and is_visible with the same nonzero test.
        final Integer _tmp;
        if (value.getAutoDown() == null) {
          _tmp = null;
        } else {
          _tmp = value.getAutoDown() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp);
        }
        final Integer _tmp_1;
        if (value.getIsNone() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getIsNone() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_1);
        }
        if (value.getUseTime() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getUseTime());
        }
        if (value.getIsNew() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getIsNew());
        }
        if (value.getDownloadTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getDownloadTime());
        }
        if (value.getCollectionTime() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getCollectionTime());
        }
        if (value.getFilterSubTitle() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getFilterSubTitle());
        }
        // is_visible gets the same three-state encoding as in the insert adapter, bound at index
        // 24.
        final Integer _tmp_2;
        if (value.isVisible() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isVisible() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_2);
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getCountryCode());
        }
        if (value.getSlideConfig() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getSlideConfig());
        }
        if (value.getLabelId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getLabelId());
        }
        // Index 28 is the WHERE clause's id. SET and WHERE both read from the same entity, so an
        // update through this adapter cannot move a row to a new id or country. Example: an entity
        // with id 12 and country code CN changes only the row keyed 12/CN, and the row keeps that
        // key. A null id binds NULL, which matches no row.
        if (value.getId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getId());
        }
        // Index 29 is the WHERE clause's country_code. Together with index 28 it limits the update
        // to the row with the same id and country as the entity.
        if (value.getCountryCode() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCountryCode());
        }
      }
    };
    // Shared statement that deletes every row with use_status 2 for the country bound at index 1.
    // It is compiled once and reused by countByCategory.
    this.__preparedStmtOfDeleteUsed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The value 2 is written into the SQL text, so the country code is the statement's only
        // parameter.
        final String _query = "DELETE FROM filterV2 WHERE use_status = 2 AND country_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCountry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM filterV2 WHERE country_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetDownloaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE filterV2 SET downloaded = 0 WHERE downloaded = 1 AND country_code = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one row in its own transaction and returns the row id that the insert
   * reports. If insertAndReturnId throws, setTransactionSuccessful is skipped, endTransaction
   * rolls the write back and the exception reaches the caller.
   */
  @Override
  public long insert(FilterEntity filter) {
    // The transaction wraps a single statement, so the insert either commits whole or not at all.
    __db.beginTransaction();
    try {
      // Binds the entity through the insertion adapter's bind method and runs INSERT OR REPLACE,
      // so a clashing row is replaced rather than rejected.
      long _result = __insertionAdapterOfFilterEntity.insertAndReturnId(filter);
      // This call has to come after the write and before endTransaction. Without it,
      // endTransaction treats the transaction as failed and discards the insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure, so this method never leaves a transaction open.
      __db.endTransaction();
    }
  }

  /**
   * Updates the one row whose id and country_code match the entity and returns how many rows
   * changed. That is 1 when a row matches and 0 when none has that key, for example when the
   * entity's id is null.
   */
  @Override
  public int update(FilterEntity filter) {
    // _total starts at 0 and receives the affected-row count of the single entity.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the entity's 29 values through the update adapter, runs the statement and
      // returns the number of rows it changed.
      _total +=__updateAdapterOffilterEntity.handle(filter);
      // Marks the update for commit. If handle throws, this line is skipped and endTransaction
      // rolls the change back.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row whose use_status is 2 and whose country_code equals the argument, and
   * returns the number of rows deleted. Example: with three such rows for country code US, the
   * call removes all three and returns 3; with none it returns 0.
   */
  @Override
  public int countByCategory(String category) {
    // The shared statement is acquired before the transaction begins and released in finally after
    // endTransaction. The next caller can then reuse the same compiled statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUsed.acquire();
    // Runs the delete in a transaction, so all matching rows are removed together or none are.
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The argument fills the country_code placeholder. A null argument binds NULL, country_code
      // = NULL is never true in SQL, so nothing is deleted and 0 is returned.
      if (category == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, category);
      }
      // executeUpdateDelete returns the number of rows the DELETE removed, and that number is
      // passed straight to the caller.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release runs even when the delete fails. Without it the shared statement stays marked as
      // in use, and later calls have to compile a fresh statement each time.
      __preparedStmtOfDeleteUsed.release(_stmt);
    }
  }

  /**
   * Returns every row whose country_code equals the argument, as one new FilterEntity per row. The
   * SQL has no ORDER BY, so rows come in whatever order SQLite yields. When nothing matches, the
   * result is an empty list, not null.
   */
  @Override
  public List<FilterEntity> queryByCategory(String countryCode) {
    final String _sql = "SELECT * FROM filterV2 WHERE country_code = ?";
    // Takes a pooled query object sized for one argument. It is released in finally and must not
    // be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null country code binds NULL, which matches no row, so the method returns an empty list.
    if (countryCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countryCode);
    }
    // The SELECT runs without an explicit transaction, and the cursor is read to the end before
    // finally closes it.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row.
      // getColumnIndexOrThrow throws if a column is absent, so renaming a column in the table
      // without changing these names fails on the first read instead of silently giving nulls.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
      final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
      final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      // The click_icon column feeds setIconSelected, the same pairing of names the adapters use
      // for writing.
      final int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
      final int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
      final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
      final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
      final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
      final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
      // The subtitle column feeds setFilterSubTitle, matching getFilterSubTitle on the write side.
      final int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
      final int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
      // The list is pre-sized with the cursor's row count. A result with 0 rows gives an empty
      // list of capacity 0.
      final List<FilterEntity> _result = new ArrayList<FilterEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // returns false after the last one.
      while(_cursor.moveToNext()) {
        final FilterEntity _item;
        _item = new FilterEntity();
        final Long _tmpId;
        // Numeric columns are tested with isNull first because getLong and getInt return 0 for
        // NULL. Without the test, a stored NULL id would come back as 0 instead of null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUnzipUrl;
        // String columns skip the isNull test because getString already returns null for a NULL
        // column.
        _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
        _item.setUnzipUrl(_tmpUnzipUrl);
        final Integer _tmpUseStatus;
        if (_cursor.isNull(_cursorIndexOfUseStatus)) {
          _tmpUseStatus = null;
        } else {
          _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
        }
        _item.setUseStatus(_tmpUseStatus);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final Integer _tmpCategoryCode;
        if (_cursor.isNull(_cursorIndexOfCategoryCode)) {
          _tmpCategoryCode = null;
        } else {
          _tmpCategoryCode = _cursor.getInt(_cursorIndexOfCategoryCode);
        }
        _item.setCategoryCode(_tmpCategoryCode);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final Long _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmpUpdateVersion;
        if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
          _tmpUpdateVersion = null;
        } else {
          _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
        }
        _item.setUpdateVersion(_tmpUpdateVersion);
        final Long _tmpUpdateFailTime;
        if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
          _tmpUpdateFailTime = null;
        } else {
          _tmpUpdateFailTime = _cursor.getLong(_cursorIndexOfUpdateFailTime);
        }
        _item.setUpdateFailTime(_tmpUpdateFailTime);
        final Integer _tmpDownloaded;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmpDownloaded = null;
        } else {
          _tmpDownloaded = _cursor.getInt(_cursorIndexOfDownloaded);
        }
        _item.setDownloaded(_tmpDownloaded);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpIconSelected;
        _tmpIconSelected = _cursor.getString(_cursorIndexOfIconSelected);
        _item.setIconSelected(_tmpIconSelected);
        // Booleans are decoded in two steps. The integer is read with NULL kept as null, and then
        // any nonzero value becomes true. Example: stored 1 gives true, 0 gives false, 5 gives
        // true and NULL gives null.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAutoDown)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAutoDown);
        }
        final Boolean _tmpAutoDown;
        if (_tmp == null) {
          _tmpAutoDown = null;
        } else {
          // Only 0 maps to false, so a value of 2 or -1 written by other SQL still reads back as
          // true.
          _tmpAutoDown = _tmp != 0;
        }
        _item.setAutoDown(_tmpAutoDown);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNone)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNone);
        }
        final Boolean _tmpIsNone;
        if (_tmp_1 == null) {
          _tmpIsNone = null;
        } else {
          _tmpIsNone = _tmp_1 != 0;
        }
        _item.setIsNone(_tmpIsNone);
        final Long _tmpUseTime;
        if (_cursor.isNull(_cursorIndexOfUseTime)) {
          _tmpUseTime = null;
        } else {
          _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        }
        _item.setUseTime(_tmpUseTime);
        final Integer _tmpIsNew;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmpIsNew = null;
        } else {
          _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.setIsNew(_tmpIsNew);
        final Long _tmpDownloadTime;
        if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
          _tmpDownloadTime = null;
        } else {
          _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
        }
        _item.setDownloadTime(_tmpDownloadTime);
        final Long _tmpCollectionTime;
        if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
          _tmpCollectionTime = null;
        } else {
          _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
        }
        _item.setCollectionTime(_tmpCollectionTime);
        final String _tmpFilterSubTitle;
        _tmpFilterSubTitle = _cursor.getString(_cursorIndexOfFilterSubTitle);
        _item.setFilterSubTitle(_tmpFilterSubTitle);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
        }
        final Boolean _tmpVisible;
        if (_tmp_2 == null) {
          _tmpVisible = null;
        } else {
          _tmpVisible = _tmp_2 != 0;
        }
        // is_visible is decoded in the same three-state way and passed to setVisible, the setter
        // that pairs with isVisible.
        _item.setVisible(_tmpVisible);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpSlideConfig;
        _tmpSlideConfig = _cursor.getString(_cursorIndexOfSlideConfig);
        _item.setSlideConfig(_tmpSlideConfig);
        final Long _tmpLabelId;
        if (_cursor.isNull(_cursorIndexOfLabelId)) {
          _tmpLabelId = null;
        } else {
          _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
        }
        _item.setLabelId(_tmpLabelId);
        // Each row becomes its own FilterEntity. No entity is shared between rows or kept between
        // calls, so callers can change the returned objects without touching the table.
        _result.add(_item);
      }
      // The list is returned only after the whole cursor has been copied, so nothing the caller
      // receives refers to the cursor that finally closes.
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query is released, so its bindings can be
      // reused by a later acquire.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows for one country code whose use_status is 2, the same set of rows that
   * countByCategory deletes. The result has no fixed order and is an empty list when none match.
   */
  @Override
  public List<FilterEntity> queryByDisplayName(String countryCode) {
    // use_status 2 is fixed in the SQL, so the only bound parameter is the country code at index
    // 1.
    final String _sql = "SELECT * FROM filterV2 WHERE use_status = 2 AND country_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and the query then returns an empty list.
    if (countryCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countryCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Index lookup and row mapping here follow queryByCategory exactly. Any change to a column
      // must be made in each of the five read methods, since each one repeats the mapping.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
      final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
      final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
      final int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
      final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
      final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
      final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
      final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
      final int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
      final int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
      // The row count is known before the loop, so the list never grows while rows are added.
      final List<FilterEntity> _result = new ArrayList<FilterEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FilterEntity _item;
        _item = new FilterEntity();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUnzipUrl;
        _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
        _item.setUnzipUrl(_tmpUnzipUrl);
        final Integer _tmpUseStatus;
        if (_cursor.isNull(_cursorIndexOfUseStatus)) {
          _tmpUseStatus = null;
        } else {
          _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
        }
        _item.setUseStatus(_tmpUseStatus);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final Integer _tmpCategoryCode;
        if (_cursor.isNull(_cursorIndexOfCategoryCode)) {
          _tmpCategoryCode = null;
        } else {
          _tmpCategoryCode = _cursor.getInt(_cursorIndexOfCategoryCode);
        }
        _item.setCategoryCode(_tmpCategoryCode);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        // version and update_version are read with getLong into Long fields. use_status, type and
        // category_code are read with getInt into Integer fields, so a stored value outside the
        // int range would be cut down to 32 bits when read.
        final Long _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmpUpdateVersion;
        if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
          _tmpUpdateVersion = null;
        } else {
          _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
        }
        _item.setUpdateVersion(_tmpUpdateVersion);
        final Long _tmpUpdateFailTime;
        if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
          _tmpUpdateFailTime = null;
        } else {
          _tmpUpdateFailTime = _cursor.getLong(_cursorIndexOfUpdateFailTime);
        }
        _item.setUpdateFailTime(_tmpUpdateFailTime);
        // downloaded is read as an Integer, not decoded as a Boolean, so every stored value, 0, 1
        // or another number, reaches the entity unchanged.
        final Integer _tmpDownloaded;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmpDownloaded = null;
        } else {
          _tmpDownloaded = _cursor.getInt(_cursorIndexOfDownloaded);
        }
        _item.setDownloaded(_tmpDownloaded);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpIconSelected;
        _tmpIconSelected = _cursor.getString(_cursorIndexOfIconSelected);
        _item.setIconSelected(_tmpIconSelected);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAutoDown)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAutoDown);
        }
        final Boolean _tmpAutoDown;
        if (_tmp == null) {
          _tmpAutoDown = null;
        } else {
          _tmpAutoDown = _tmp != 0;
        }
        _item.setAutoDown(_tmpAutoDown);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNone)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNone);
        }
        final Boolean _tmpIsNone;
        if (_tmp_1 == null) {
          _tmpIsNone = null;
        } else {
          _tmpIsNone = _tmp_1 != 0;
        }
        _item.setIsNone(_tmpIsNone);
        final Long _tmpUseTime;
        if (_cursor.isNull(_cursorIndexOfUseTime)) {
          _tmpUseTime = null;
        } else {
          _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        }
        _item.setUseTime(_tmpUseTime);
        final Integer _tmpIsNew;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmpIsNew = null;
        } else {
          _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.setIsNew(_tmpIsNew);
        final Long _tmpDownloadTime;
        if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
          _tmpDownloadTime = null;
        } else {
          _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
        }
        _item.setDownloadTime(_tmpDownloadTime);
        final Long _tmpCollectionTime;
        if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
          _tmpCollectionTime = null;
        } else {
          _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
        }
        _item.setCollectionTime(_tmpCollectionTime);
        final String _tmpFilterSubTitle;
        _tmpFilterSubTitle = _cursor.getString(_cursorIndexOfFilterSubTitle);
        _item.setFilterSubTitle(_tmpFilterSubTitle);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
        }
        final Boolean _tmpVisible;
        if (_tmp_2 == null) {
          _tmpVisible = null;
        } else {
          _tmpVisible = _tmp_2 != 0;
        }
        // Passes the decoded is_visible value, true, false or null, to setVisible.
        _item.setVisible(_tmpVisible);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpSlideConfig;
        _tmpSlideConfig = _cursor.getString(_cursorIndexOfSlideConfig);
        _item.setSlideConfig(_tmpSlideConfig);
        final Long _tmpLabelId;
        if (_cursor.isNull(_cursorIndexOfLabelId)) {
          _tmpLabelId = null;
        } else {
          _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
        }
        _item.setLabelId(_tmpLabelId);
        _result.add(_item);
      }
      // As in the other list reads, the result is empty rather than null when no row matches.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by id and country_code and returns it, or null when no row matches. If
   * several rows share that pair, only the first row the cursor yields is mapped and the others
   * are ignored.
   */
  @Override
  public FilterEntity queryByIdAndCategory(long id, String countryCode) {
    final String _sql = "SELECT * FROM filterV2 WHERE id = ? AND country_code = ?";
    // The pooled query is sized for two arguments, id at index 1 and the country code at index 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // id is a primitive long, so it is always bound as a number and has no null branch.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    // A null country code binds NULL, nothing matches and the method returns null.
    if (countryCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countryCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
      final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
      final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
      final int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
      final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
      final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
      final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
      final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
      final int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
      final int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
      final FilterEntity _result;
      // moveToFirst returns false on an empty result, which is the only path that ends with a null
      // return.
      if(_cursor.moveToFirst()) {
        _result = new FilterEntity();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpUnzipUrl;
        _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
        _result.setUnzipUrl(_tmpUnzipUrl);
        final Integer _tmpUseStatus;
        if (_cursor.isNull(_cursorIndexOfUseStatus)) {
          _tmpUseStatus = null;
        } else {
          _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
        }
        _result.setUseStatus(_tmpUseStatus);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final Integer _tmpCategoryCode;
        if (_cursor.isNull(_cursorIndexOfCategoryCode)) {
          _tmpCategoryCode = null;
        } else {
          _tmpCategoryCode = _cursor.getInt(_cursorIndexOfCategoryCode);
        }
        _result.setCategoryCode(_tmpCategoryCode);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _result.setDisplayName(_tmpDisplayName);
        final Long _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        }
        _result.setVersion(_tmpVersion);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _result.setZipUrl(_tmpZipUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.setMd5(_tmpMd5);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final Long _tmpUpdateVersion;
        if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
          _tmpUpdateVersion = null;
        } else {
          _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
        }
        _result.setUpdateVersion(_tmpUpdateVersion);
        final Long _tmpUpdateFailTime;
        if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
          _tmpUpdateFailTime = null;
        } else {
          _tmpUpdateFailTime = _cursor.getLong(_cursorIndexOfUpdateFailTime);
        }
        _result.setUpdateFailTime(_tmpUpdateFailTime);
        final Integer _tmpDownloaded;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmpDownloaded = null;
        } else {
          _tmpDownloaded = _cursor.getInt(_cursorIndexOfDownloaded);
        }
        _result.setDownloaded(_tmpDownloaded);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final String _tmpIconSelected;
        _tmpIconSelected = _cursor.getString(_cursorIndexOfIconSelected);
        _result.setIconSelected(_tmpIconSelected);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAutoDown)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAutoDown);
        }
        final Boolean _tmpAutoDown;
        if (_tmp == null) {
          _tmpAutoDown = null;
        } else {
          _tmpAutoDown = _tmp != 0;
        }
        _result.setAutoDown(_tmpAutoDown);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNone)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNone);
        }
        final Boolean _tmpIsNone;
        if (_tmp_1 == null) {
          _tmpIsNone = null;
        } else {
          _tmpIsNone = _tmp_1 != 0;
        }
        _result.setIsNone(_tmpIsNone);
        final Long _tmpUseTime;
        if (_cursor.isNull(_cursorIndexOfUseTime)) {
          _tmpUseTime = null;
        } else {
          _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        }
        _result.setUseTime(_tmpUseTime);
        final Integer _tmpIsNew;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmpIsNew = null;
        } else {
          _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _result.setIsNew(_tmpIsNew);
        final Long _tmpDownloadTime;
        if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
          _tmpDownloadTime = null;
        } else {
          _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
        }
        _result.setDownloadTime(_tmpDownloadTime);
        final Long _tmpCollectionTime;
        if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
          _tmpCollectionTime = null;
        } else {
          _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
        }
        _result.setCollectionTime(_tmpCollectionTime);
        final String _tmpFilterSubTitle;
        _tmpFilterSubTitle = _cursor.getString(_cursorIndexOfFilterSubTitle);
        _result.setFilterSubTitle(_tmpFilterSubTitle);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
        }
        final Boolean _tmpVisible;
        if (_tmp_2 == null) {
          _tmpVisible = null;
        } else {
          _tmpVisible = _tmp_2 != 0;
        }
        _result.setVisible(_tmpVisible);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _result.setCountryCode(_tmpCountryCode);
        final String _tmpSlideConfig;
        _tmpSlideConfig = _cursor.getString(_cursorIndexOfSlideConfig);
        _result.setSlideConfig(_tmpSlideConfig);
        final Long _tmpLabelId;
        if (_cursor.isNull(_cursorIndexOfLabelId)) {
          _tmpLabelId = null;
        } else {
          _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
        }
        _result.setLabelId(_tmpLabelId);
      } else {
        // Callers must handle null, which means no row has this id in this country.
        _result = null;
      }
      // The entity is returned after finally has run, so the cursor is already closed when the
      // caller gets it.
      return _result;
    } finally {
      // Closes the cursor and releases the query on both the found and the not-found path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows of one country whose id is in the given list. The SQL is built per call with
   * one placeholder per id. Rows come back in database order, not in list order, and an id that
   * appears twice still yields its row only once, because IN only tests membership.
   */
  @Override
  public List<FilterEntity> queryByIdsAndCategory(List<Long> ids, String country) {
    // The SQL is built at run time because the number of placeholders depends on the size of the
    // list. Example: ids 5, 7 and 9 give SELECT * FROM filterV2 WHERE country_code = ? AND id IN
    // (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM filterV2 WHERE country_code = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND id IN (");
    // ids must not be null, since size() is called on it directly. Its size sets both the number
    // of placeholders and the number of arguments.
    final int _inputSize = ids.size();
    // appendPlaceholders writes _inputSize question marks separated by commas inside the
    // parentheses opened above.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument slot for the country plus one per id. Example: three ids give 4 arguments.
    final int _argCount = 1 + _inputSize;
    // The pooled query is sized to _argCount, so every placeholder in the built SQL has a slot to
    // bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (country == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, country);
    }
    // Ids start at index 2 because index 1 holds the country. Each id moves the index on by one,
    // in list order, so ids 5, 7 and 9 go to indices 2, 3 and 4.
    _argIndex = 2;
    for (Long _item : ids) {
      // A null element binds NULL, which matches no id under IN, so it adds nothing to the result.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Runs the built query. The column mapping that follows is the same as in the other read
    // methods.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
      final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
      final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
      final int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
      final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
      final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
      final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
      final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
      final int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
      final int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
      // The list capacity comes from the number of rows that matched, which can be smaller than
      // the number of ids when some have no row in this country.
      final List<FilterEntity> _result = new ArrayList<FilterEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FilterEntity _item;
        _item = new FilterEntity();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUnzipUrl;
        _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
        _item.setUnzipUrl(_tmpUnzipUrl);
        final Integer _tmpUseStatus;
        if (_cursor.isNull(_cursorIndexOfUseStatus)) {
          _tmpUseStatus = null;
        } else {
          _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
        }
        _item.setUseStatus(_tmpUseStatus);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final Integer _tmpCategoryCode;
        if (_cursor.isNull(_cursorIndexOfCategoryCode)) {
          _tmpCategoryCode = null;
        } else {
          _tmpCategoryCode = _cursor.getInt(_cursorIndexOfCategoryCode);
        }
        _item.setCategoryCode(_tmpCategoryCode);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final Long _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmpUpdateVersion;
        if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
          _tmpUpdateVersion = null;
        } else {
          _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
        }
        _item.setUpdateVersion(_tmpUpdateVersion);
        final Long _tmpUpdateFailTime;
        if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
          _tmpUpdateFailTime = null;
        } else {
          _tmpUpdateFailTime = _cursor.getLong(_cursorIndexOfUpdateFailTime);
        }
        _item.setUpdateFailTime(_tmpUpdateFailTime);
        final Integer _tmpDownloaded;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmpDownloaded = null;
        } else {
          _tmpDownloaded = _cursor.getInt(_cursorIndexOfDownloaded);
        }
        _item.setDownloaded(_tmpDownloaded);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpIconSelected;
        _tmpIconSelected = _cursor.getString(_cursorIndexOfIconSelected);
        _item.setIconSelected(_tmpIconSelected);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAutoDown)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAutoDown);
        }
        final Boolean _tmpAutoDown;
        if (_tmp == null) {
          _tmpAutoDown = null;
        } else {
          _tmpAutoDown = _tmp != 0;
        }
        _item.setAutoDown(_tmpAutoDown);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNone)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNone);
        }
        final Boolean _tmpIsNone;
        if (_tmp_1 == null) {
          _tmpIsNone = null;
        } else {
          _tmpIsNone = _tmp_1 != 0;
        }
        _item.setIsNone(_tmpIsNone);
        final Long _tmpUseTime;
        if (_cursor.isNull(_cursorIndexOfUseTime)) {
          _tmpUseTime = null;
        } else {
          _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        }
        _item.setUseTime(_tmpUseTime);
        final Integer _tmpIsNew;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmpIsNew = null;
        } else {
          _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.setIsNew(_tmpIsNew);
        final Long _tmpDownloadTime;
        if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
          _tmpDownloadTime = null;
        } else {
          _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
        }
        _item.setDownloadTime(_tmpDownloadTime);
        final Long _tmpCollectionTime;
        if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
          _tmpCollectionTime = null;
        } else {
          _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
        }
        _item.setCollectionTime(_tmpCollectionTime);
        final String _tmpFilterSubTitle;
        _tmpFilterSubTitle = _cursor.getString(_cursorIndexOfFilterSubTitle);
        _item.setFilterSubTitle(_tmpFilterSubTitle);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
        }
        final Boolean _tmpVisible;
        if (_tmp_2 == null) {
          _tmpVisible = null;
        } else {
          _tmpVisible = _tmp_2 != 0;
        }
        _item.setVisible(_tmpVisible);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpSlideConfig;
        _tmpSlideConfig = _cursor.getString(_cursorIndexOfSlideConfig);
        _item.setSlideConfig(_tmpSlideConfig);
        final Long _tmpLabelId;
        if (_cursor.isNull(_cursorIndexOfLabelId)) {
          _tmpLabelId = null;
        } else {
          _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
        }
        _item.setLabelId(_tmpLabelId);
        // Each matching row is added once, whatever its position in the id list.
        _result.add(_item);
      }
      // Returns an empty list when no id matches in this country.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows for one country whose collection_time is above 0 and whose use_status is 1,
   * largest collection_time first. Example: times 100, 300 and 200 come back as 300, 200, 100.
   * Rows whose collection_time is 0, negative or NULL are left out.
   */
  @Override
  public List<FilterEntity> queryByCountryCode(String countryCode) {
    // NULL > 0 is not true in SQL, so rows with a NULL collection_time fail the filter. ORDER BY
    // collection_time DESC puts the largest value first, and rows with equal times have no fixed
    // order among themselves.
    final String _sql = "SELECT * FROM filterV2 WHERE collection_time > 0 AND use_status = 1 AND country_code = ? ORDER BY collection_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null country code binds NULL, and the result is an empty list.
    if (countryCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countryCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
      final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
      final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
      final int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
      final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
      final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
      final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
      final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
      final int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
      final int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
      // The list is filled in cursor order, so it keeps the descending order of collection_time
      // set by the SQL.
      final List<FilterEntity> _result = new ArrayList<FilterEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FilterEntity _item;
        _item = new FilterEntity();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUnzipUrl;
        _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
        _item.setUnzipUrl(_tmpUnzipUrl);
        final Integer _tmpUseStatus;
        if (_cursor.isNull(_cursorIndexOfUseStatus)) {
          _tmpUseStatus = null;
        } else {
          _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
        }
        _item.setUseStatus(_tmpUseStatus);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final Integer _tmpCategoryCode;
        if (_cursor.isNull(_cursorIndexOfCategoryCode)) {
          _tmpCategoryCode = null;
        } else {
          _tmpCategoryCode = _cursor.getInt(_cursorIndexOfCategoryCode);
        }
        _item.setCategoryCode(_tmpCategoryCode);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final Long _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmpUpdateVersion;
        if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
          _tmpUpdateVersion = null;
        } else {
          _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
        }
        _item.setUpdateVersion(_tmpUpdateVersion);
        final Long _tmpUpdateFailTime;
        if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
          _tmpUpdateFailTime = null;
        } else {
          _tmpUpdateFailTime = _cursor.getLong(_cursorIndexOfUpdateFailTime);
        }
        _item.setUpdateFailTime(_tmpUpdateFailTime);
        final Integer _tmpDownloaded;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmpDownloaded = null;
        } else {
          _tmpDownloaded = _cursor.getInt(_cursorIndexOfDownloaded);
        }
        _item.setDownloaded(_tmpDownloaded);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpIconSelected;
        _tmpIconSelected = _cursor.getString(_cursorIndexOfIconSelected);
        _item.setIconSelected(_tmpIconSelected);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAutoDown)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAutoDown);
        }
        final Boolean _tmpAutoDown;
        if (_tmp == null) {
          _tmpAutoDown = null;
        } else {
          _tmpAutoDown = _tmp != 0;
        }
        _item.setAutoDown(_tmpAutoDown);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNone)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNone);
        }
        final Boolean _tmpIsNone;
        if (_tmp_1 == null) {
          _tmpIsNone = null;
        } else {
          _tmpIsNone = _tmp_1 != 0;
        }
        _item.setIsNone(_tmpIsNone);
        final Long _tmpUseTime;
        if (_cursor.isNull(_cursorIndexOfUseTime)) {
          _tmpUseTime = null;
        } else {
          _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        }
        _item.setUseTime(_tmpUseTime);
        final Integer _tmpIsNew;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmpIsNew = null;
        } else {
          _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.setIsNew(_tmpIsNew);
        final Long _tmpDownloadTime;
        if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
          _tmpDownloadTime = null;
        } else {
          _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
        }
        _item.setDownloadTime(_tmpDownloadTime);
        // collection_time is read back with an isNull test like the other Long columns. Only rows
        // with a value above 0 reach this point, so every entity returned here has a non-null
        // collection time.
        final Long _tmpCollectionTime;
        if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
          _tmpCollectionTime = null;
        } else {
          _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
        }
        _item.setCollectionTime(_tmpCollectionTime);
        final String _tmpFilterSubTitle;
        _tmpFilterSubTitle = _cursor.getString(_cursorIndexOfFilterSubTitle);
        _item.setFilterSubTitle(_tmpFilterSubTitle);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
        }
        final Boolean _tmpVisible;
        if (_tmp_2 == null) {
          _tmpVisible = null;
        } else {
          _tmpVisible = _tmp_2 != 0;
        }
        _item.setVisible(_tmpVisible);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpSlideConfig;
        _tmpSlideConfig = _cursor.getString(_cursorIndexOfSlideConfig);
        _item.setSlideConfig(_tmpSlideConfig);
        final Long _tmpLabelId;
        if (_cursor.isNull(_cursorIndexOfLabelId)) {
          _tmpLabelId = null;
        } else {
          _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
        }
        _item.setLabelId(_tmpLabelId);
        _result.add(_item);
      }
      // The ordering from the query is kept, because rows are only appended and never re-sorted.
      return _result;
    } finally {
      // Closes the cursor, then releases the pooled query, on success and on failure alike.
      _cursor.close();
      _statement.release();
    }
  }
}
