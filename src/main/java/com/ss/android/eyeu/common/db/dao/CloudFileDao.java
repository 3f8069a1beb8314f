/*
 * Keeps the cloudfile table in step with a list of cloud file records and removes cached copies
 * under MediaConfig.rootDir/cloudFile whose content changed. replaceAll compares the stored
 * path/md5 pairs against the new list and deletes stale cached files through deleteCachedFile. It
 * then clears the table and inserts the new rows.
 */
package com.ss.android.eyeu.common.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ss.android.eyeu.common.db.DatabaseHelper;
import com.ss.android.medialib.config.MediaConfig;
import com.ss.baselibrary.retrofitMode.mode.CloudFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CloudFileDao extends BaseDao {
  public static String tableName = "cloudfile";

  /**
   * Resolves both paths canonically and deletes only when the target lies strictly inside the
   * cloudFile directory. For example "a/b.png" is deleted, while "" resolves to the directory
   * itself and "../x" resolves outside it, so both return without deleting anything. A failure to
   * resolve either path also returns.
   */
  private void deleteCachedFile(String filePath){
      File baseDir = new File(MediaConfig.rootDir + File.separator + "cloudFile");
      File target = new File(MediaConfig.rootDir + File.separator + "cloudFile" + File.separator + filePath);
      try {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
          return;
        }
      } catch (IOException e) {
        return;
      }
      deleteRecursively(target);
  }

  /**
   * Deletes children before their directory, since File.delete only removes an empty directory.
   */
  private void deleteRecursively(File f){
    if(f.exists()){
      if(f.isFile()){
        f.delete();
      } else if(f.isDirectory()){
        File[] childFiles = f.listFiles();
        for (File childFile : childFiles) {
          deleteRecursively(childFile);
        }
        f.delete();
      }
    }
  }

  public void replaceAll(List<CloudFile> list) {
    if(dbManager == null || list == null || list.isEmpty()){
        return;
    }
    DatabaseHelper helper = dbManager.createHelper();
    SQLiteDatabase db = helper.getWritableDatabase();
    Cursor cursor = db.rawQuery("select * from " + tableName, null);
    String old_path, old_md5;
    while (cursor.moveToNext()) {
      old_path = getString(cursor, "path");
      old_md5 = getString(cursor, "md5");
      // Rows with an empty path or md5 cannot be matched, so they are skipped.
      if(TextUtils.isEmpty(old_path) || TextUtils.isEmpty(old_md5)){
        continue;
      }
      // A cached file is removed only when its path is both stored and in the new list with a
      // different md5. Paths dropped from the list keep their cached files.
      for (CloudFile cloudFile : list) {
        if(old_path.equals(cloudFile.path)){
          if(!old_md5.equals(cloudFile.md5)){
            //remove old
            deleteCachedFile(cloudFile.path);
          }
        }
      }
    }
    cursor.close();
    // This delete runs before the transaction, so if an insert throws, the inserts are rolled back
    // but the table stays empty.
    db.execSQL("delete from " + tableName);
    db.beginTransaction();
    try {
      for (CloudFile cloudFile : list) {
        ContentValues cv = new ContentValues();
        cv.put("path", cloudFile.path);
        cv.put("md5", cloudFile.md5);
        cv.put("url", cloudFile.url);
        cv.put("type", cloudFile.type);
        cv.put("pos", cloudFile.pos);
        cv.put("tag", cloudFile.tag);
        cv.put("icon", cloudFile.icon);
        cv.put("conten", cloudFile.content);
        db.insert(tableName, null, cv);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
    } finally {
      db.endTransaction();
      dbManager.closeHelper(helper);
    }
  }

}
