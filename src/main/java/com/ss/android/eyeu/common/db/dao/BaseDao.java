/*
 * Base class for the table DAOs: it holds the manager set by DatabaseManager.getDao and supplies
 * cursor readers that look a column up by name and fall back to a default.
 */
package com.ss.android.eyeu.common.db.dao;

import android.database.Cursor;

import com.ss.android.eyeu.common.db.DatabaseManager;

public abstract class BaseDao {
  protected DatabaseManager dbManager;

  public void setDbManager(DatabaseManager dbManager) {
    this.dbManager = dbManager;
  }

  /**
   * Closes only a cursor that is still open and swallows any exception, so it can sit in a finally
   * block.
   */
  protected void closeCursor(Cursor cursor){
    try{
      if(cursor != null && !cursor.isClosed()){
        cursor.close();
      }
    }catch (Exception e){
    }
  }

  public String getString(Cursor cursor, String columnName) {
    return getStringOrDefault(cursor, columnName, "");
  }

  /**
   * The default is returned when the cursor is null, when the column name is not in the result set
   * (index -1), or when the stored value is SQL NULL; getString passes an empty string as the
   * default.
   */
  public String getStringOrDefault(Cursor cursor, String columnName, String def) {
    String result = def;
    if (cursor != null) {
      final int index = cursor.getColumnIndex(columnName);
      if (index >= 0) {
        String valString = cursor.getString(index);
        if (valString != null) {
          result = valString;
        }
      }
    }
    return result;
  }

  public int getInt(Cursor cursor, String columnName) {
    return getIntOrDefault(cursor, columnName, 0);
  }

  /**
   * Unlike the string reader, a column that is present is read directly, so the default applies
   * only to a null cursor or an absent column.
   */
  public int getIntOrDefault(Cursor cursor, String columnName, int def) {
    int result = def;
    if (cursor != null) {
      final int index = cursor.getColumnIndex(columnName);
      if (index >= 0) {
        result = cursor.getInt(index);
      }
    }
    return result;
  }

  public long getLong(Cursor cursor, String columnName) {
    return getLongOrDefault(cursor, columnName, 0);
  }

  public long getLongOrDefault(Cursor cursor, String columnName, long def) {
    long result = def;
    if (cursor != null) {
      final int index = cursor.getColumnIndex(columnName);
      if (index >= 0) {
        result = cursor.getLong(index);
      }
    }
    return result;
  }
}
