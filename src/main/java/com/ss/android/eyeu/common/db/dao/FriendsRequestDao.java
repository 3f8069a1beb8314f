/*
 * Mirrors a list of EyeuFriendsRequest records in request_friends. toContentValues and fromCursor
 * are the paired mappers for the writer and the reader. Their column names must match each other
 * and the table built in DatabaseHelper. The remaining methods clear the table or delete one
 * user's row.
 */
package com.ss.android.eyeu.common.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.eyeu.common.db.DatabaseHelper;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendsRequestDao extends BaseDao{
  public static String tableName = "request_friends";

  public void replaceAll(List<EyeuFriendsRequest> eyeufriends) {
    if(dbManager == null || eyeufriends == null || eyeufriends.isEmpty()){
      return;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    // The delete runs inside the transaction, so if an insert throws, endTransaction rolls back
    // the inserts and restores the old rows.
    db.execSQL("delete from " + tableName);
    try {
      for (EyeuFriendsRequest eyeuFriends : eyeufriends) {
        // Using replace rather than insert means a user_id repeated in the list keeps only its
        // last entry.
        db.replace(tableName, null, toContentValues(eyeuFriends));
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
    } finally {
      db.endTransaction();
      dbManager.closeHelper(helper);
    }
  }

  private ContentValues toContentValues(EyeuFriendsRequest request){
    ContentValues cv = new ContentValues();
    cv.put("name", request.name);
    cv.put("phone", request.phone);
    cv.put("user_id", request.user_id);
    cv.put("image", request.image_url);
    cv.put("desc", request.desc);
    cv.put("account", request.account);
    return cv;
  }

  private EyeuFriendsRequest fromCursor(Cursor cursor){
    EyeuFriendsRequest request = new EyeuFriendsRequest();
    request.name = getString(cursor, "name");
    request.phone = getString(cursor, "phone");
    request.user_id = getLong(cursor, "user_id");
    request.image_url = getString(cursor, "image");
    request.desc = getString(cursor, "desc");
    request.account = getString(cursor, "account");
    return request;
  }

  /**
   * Returns null with no manager; if a read throws mid-loop, the rows mapped so far are returned.
   */
  public List<EyeuFriendsRequest> queryAll(){
    if(dbManager == null){
      return null;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from " + tableName, null);
    List<EyeuFriendsRequest> list = new ArrayList<>();
    try{
      while (cursor.moveToNext()){
        list.add(fromCursor(cursor));
      }
    }catch (Throwable t){
    }finally {
      closeCursor(cursor);
      dbManager.closeHelper(helper);
    }
    return list;
  }

  /**
   * 清除所有请求好友数据
   */
  public void deleteAll(){
    if(dbManager == null){
      return;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL("delete from " + tableName);
    dbManager.closeHelper(helper);
  }

  /**
   * 删除指定好友
   * @param userId
   */
  public void deleteByUserId(long userId){
    if(dbManager == null){
      return;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    // Locale.US keeps the digits ASCII: userId 42 gives delete from request_friends WHERE
    // user_id='42'. Because user_id has integer affinity, SQLite converts the quoted text to 42
    // before comparing.
    String sql = String.format(Locale.US, "delete from %s WHERE %s='%d'", tableName, "user_id", userId);
    db.execSQL(sql);
    dbManager.closeHelper(helper);
  }

}
