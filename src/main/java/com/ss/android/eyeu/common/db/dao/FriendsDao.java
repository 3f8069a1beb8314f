/*
 * Caches friends in the friends table, keyed by user_id, and maps rows to EyeuFriends objects.
 * Writers replace or update rows by user_id inside one transaction and close their helper in
 * finally. replaceAll and replaceRequested also refresh FriendManager's in-memory copy of any
 * friend it already holds. Readers filter on friend_state: queryFriends reads 1, and
 * queryRequestedFriends reads the 3 that replaceRequested writes. sortLetters is recomputed from
 * the name because it is not stored.
 */
package com.ss.android.eyeu.common.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.common.db.DatabaseHelper;
import com.ss.android.eyeu.contacts.ContactUtils;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.ArrayList;
import java.util.List;

public class FriendsDao extends BaseDao {
  public static String tableName = "friends";

  /**
   * Upserts without clearing the table: db.replace removes any row with the same user_id and
   * inserts the new one, so friends missing from the list stay stored. A null or empty list writes
   * nothing.
   */
  public void replaceAll(List<EyeuFriends> eyeotherFriends) {
    if(dbManager == null || eyeotherFriends == null || eyeotherFriends.isEmpty()){
      return;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    try {
      for (EyeuFriends eyeuFriends : eyeotherFriends) {
        ContentValues cv = new ContentValues();
        cv.put("name", eyeuFriends.name);
        cv.put("phone", eyeuFriends.phone);
        cv.put("user_id", eyeuFriends.user_id);
        cv.put("image", eyeuFriends.image_url);
        cv.put("top", eyeuFriends.top);
        cv.put("account", eyeuFriends.account);
        cv.put("friend_state", eyeuFriends.friend_state);
        db.replace(tableName, null, cv);
        // FriendManager's cache is keyed by the user_id as a decimal string.
        String uid = String.valueOf(eyeuFriends.user_id);
        // Only friends already in FriendManager's cache are refreshed; a friend that is not cached
        // is not added. These cache updates happen before the commit and are not undone if a later
        // row fails and the transaction rolls back.
        EyeuFriends cu = FriendManager.getInstance().getCachedFriend(uid);
        if(cu != null){
          FriendManager.getInstance().cacheFriend(uid, eyeuFriends);
        }
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
    } finally {
      db.endTransaction();
      dbManager.closeHelper(helper);
    }
  }

  /**
   * Writes the same rows as replaceAll but leaves FriendManager untouched. The list and dbManager
   * must be non-null, as neither is checked here.
   */
  public void insertAll(List<EyeuFriends> eyeotherFriends) {
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    try {
      for (EyeuFriends eyeuFriends : eyeotherFriends) {
        ContentValues cv = new ContentValues();
        cv.put("name", eyeuFriends.name);
        cv.put("phone", eyeuFriends.phone);
        cv.put("user_id", eyeuFriends.user_id);
        cv.put("image", eyeuFriends.image_url);
        cv.put("top", eyeuFriends.top);
        cv.put("account", eyeuFriends.account);
        cv.put("friend_state", eyeuFriends.friend_state);
        db.replace(tableName, null, cv);
      }
      db.setTransactionSuccessful();
    } catch (Throwable t) {
    } finally {
      db.endTransaction();
      dbManager.closeHelper(helper);
    }
  }

  /**
   * Updates by user_id only, so a friend with no stored row is not inserted. For example, if
   * user_id 42 is absent from the table, this update matches zero rows. user_id itself is not
   * rewritten.
   */
  public void updateAll(List<EyeuFriends> eyeotherFriends) {
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();

    try {
      for (EyeuFriends eyeuFriends : eyeotherFriends) {
        ContentValues cv = new ContentValues();
        cv.put("name", eyeuFriends.name);
        cv.put("phone", eyeuFriends.phone);
        cv.put("image", eyeuFriends.image_url);
        cv.put("top", eyeuFriends.top);
        cv.put("account", eyeuFriends.account);
        cv.put("friend_state", eyeuFriends.friend_state);
        db.update(tableName, cv, "user_id=?", new String[]{String.valueOf(eyeuFriends.user_id)});
      }
      db.setTransactionSuccessful();
    } catch (Throwable t) {
    } finally {
      db.endTransaction();
      dbManager.closeHelper(helper);
    }
  }

  /**
   * The state is passed as the bind argument "1". If a read throws mid-loop, the loop ends and the
   * rows read so far are returned.
   */
  public List<EyeuFriends> queryFriends() {
    if(dbManager == null){
      return null;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from " + tableName + " where friend_state = ?", new String[]{"1"});
    List<EyeuFriends> list = new ArrayList<>();
    EyeuFriends friends;
    try {
      while (cursor.moveToNext()) {
        friends = new EyeuFriends();
        friends.name = getString(cursor, "name");
        friends.phone = getString(cursor, "phone");
        friends.user_id = getLong(cursor, "user_id");
        friends.image_url = getString(cursor, "image");
        friends.top = getInt(cursor, "top");
        friends.sortLetters = ContactUtils.getSortLetter(friends.name);
        friends.friend_state = getInt(cursor, "friend_state");
        friends.account = getString(cursor, "account");
        list.add(friends);
      }
    } catch (Throwable t) {

    } finally {
      closeCursor(cursor);
      dbManager.closeHelper(helper);
    }

    return list;
  }

  /**
   * user_id is the primary key, so at most one row matches and only the first is mapped. Returns
   * null when there is no match or no manager.
   */
  public EyeuFriends queryByUserId(@NonNull String userId){
    if(dbManager == null){
      return null;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from "+ tableName + " where user_id = ?", new String[]{userId});
    EyeuFriends friends = null;
    try {
      if(cursor.moveToNext()){
        friends= new EyeuFriends();
        friends.name = getString(cursor, "name");
        friends.phone = getString(cursor, "phone");
        friends.user_id = getLong(cursor, "user_id");
        friends.image_url = getString(cursor, "image");
        friends.top = getInt(cursor, "top");
        friends.sortLetters = ContactUtils.getSortLetter(friends.name);
        friends.friend_state = getInt(cursor, "friend_state");
        friends.account = getString(cursor, "account");
      }
    } catch (Throwable t) {

    } finally {
      closeCursor(cursor);
      dbManager.closeHelper(helper);
    }
    return friends;
  }

  /**
   * 清除所有好友数据
   */
  public void deleteAll(){
    if(dbManager == null){
      return;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    // Deletes every row whatever its friend_state, so the requested entries are removed as well.
    db.execSQL("delete from " + tableName);
    dbManager.closeHelper(helper);
  }

  /**
   * Reads the rows that replaceRequested stored with friend_state 3.
   */
  public List<EyeuFriends> queryRequestedFriends(){
    if(dbManager == null){
      return null;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from " + tableName + " where friend_state = 3", null);
    List<EyeuFriends> list = new ArrayList<>();
    EyeuFriends friends;
    try {
      while (cursor.moveToNext()) {
        friends = new EyeuFriends();
        friends.name = getString(cursor, "name");
        friends.phone = getString(cursor, "phone");
        friends.user_id = getLong(cursor, "user_id");
        friends.image_url = getString(cursor, "image");
        friends.top = getInt(cursor, "top");
        friends.account = getString(cursor, "account");
        friends.sortLetters = ContactUtils.getSortLetter(friends.name);
        friends.friend_state = getInt(cursor, "friend_state");
        list.add(friends);
      }
    } catch (Throwable t) {

    } finally {
      closeCursor(cursor);
      dbManager.closeHelper(helper);
    }
    return list;
  }

  /**
   * Works like replaceAll, but every stored row gets friend_state 3 whatever the object holds. The
   * object cached in FriendManager keeps its own friend_state value, not 3.
   */
  public void replaceRequested(List<EyeuFriends> eyeotherFriends) {
    if(dbManager == null || eyeotherFriends == null || eyeotherFriends.isEmpty()){
      return;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    db.beginTransaction();
    try {
      for (EyeuFriends eyeuFriends : eyeotherFriends) {
        ContentValues cv = new ContentValues();
        cv.put("name", eyeuFriends.name);
        cv.put("phone", eyeuFriends.phone);
        cv.put("user_id", eyeuFriends.user_id);
        cv.put("image", eyeuFriends.image_url);
        cv.put("top", eyeuFriends.top);
        cv.put("friend_state", 3);
        cv.put("account", eyeuFriends.account);
        db.replace(tableName, null, cv);
        String uid = String.valueOf(eyeuFriends.user_id);
        EyeuFriends cu = FriendManager.getInstance().getCachedFriend(uid);
        if(cu != null){
          FriendManager.getInstance().cacheFriend(uid, eyeuFriends);
        }
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
    } finally {
      db.endTransaction();
      dbManager.closeHelper(helper);
    }
  }

}
