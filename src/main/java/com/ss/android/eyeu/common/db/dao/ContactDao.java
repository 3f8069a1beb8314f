/*
 * Stores the phone contact list in the Contacts table as name and phone pairs and reads it back.
 * Each contact's sort letter is derived from its name on every read rather than stored. Each
 * method opens its own helper through the manager and closes it before returning.
 */
package com.ss.android.eyeu.common.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.eyeu.common.db.DatabaseHelper;
import com.ss.android.eyeu.contacts.ContactUtils;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuPhoneContact;

import java.util.ArrayList;
import java.util.List;

public class ContactDao extends BaseDao {
  public static String tableName = "Contacts";

  /**
   * A null or empty list returns before the delete, so the stored contacts stay in place;
   * deleteAll is the way to clear them.
   */
  public void replaceAll(List<EyeuPhoneContact> contacts){
    if(dbManager == null || contacts == null || contacts.isEmpty()){
      return;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL("delete from " + tableName);
    db.beginTransaction();
    try{
      for(EyeuPhoneContact contact : contacts){
        // item_id is not set here; the AUTOINCREMENT key assigns it.
        ContentValues cv = new ContentValues();
        cv.put("name", contact.name);
        cv.put("phone", contact.phone);
        db.insert(tableName, null, cv);
      }
      db.setTransactionSuccessful();
    }catch (Exception e){
    }finally {
      db.endTransaction();
      dbManager.closeHelper(helper);
    }
  }

  /**
   * Returns null when no manager is bound and an empty list when the table has no rows.
   */
  public List<EyeuPhoneContact> queryAll(){
    if(dbManager == null){
      return null;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    Cursor cursor = db.rawQuery("select * from " + tableName, null);
    List<EyeuPhoneContact> list = new ArrayList<>();
    EyeuPhoneContact contact;
    while (cursor.moveToNext()){
      contact = new EyeuPhoneContact();
      contact.name = getString(cursor, "name");
      contact.phone = getString(cursor, "phone");
      contact.sortLetters = ContactUtils.getSortLetter(contact.name);
      list.add(contact);
    }
    closeCursor(cursor);
    dbManager.closeHelper(helper);
    return list;
  }

  /**
   * 清除联系人数据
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
}
