package com.ss.android.eyeu.common.cache.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.eyeu.common.db.DatabaseHelper;
import com.ss.android.eyeu.common.db.DatabaseManager;
import com.ss.android.eyeu.common.db.dao.CloudFileDao;
import com.ss.android.eyeu.common.service.api.CloudFileApi;
import com.ss.baselibrary.retrofitMode.mode.CloudFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud files (masks and stickers) that CloudFileDao stores in eyeu.db, read back in their
 * pos order.
 */
public class CloudFileCache implements CloudFileApi {

    @Override
    public List<CloudFile> getCloudFiles() {
        DatabaseManager manager = DatabaseManager.getInstance();
        CloudFileDao dao = (CloudFileDao) manager.getDao(CloudFileDao.class);
        List<CloudFile> list = new ArrayList<>();
        DatabaseHelper helper = manager.createHelper();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery("select * from " + CloudFileDao.tableName + " order by pos", null);
            while (cursor.moveToNext()) {
                CloudFile file = new CloudFile();
                file.path = dao.getString(cursor, "path");
                file.md5 = dao.getString(cursor, "md5");
                file.url = dao.getString(cursor, "url");
                file.type = dao.getString(cursor, "type");
                file.pos = dao.getInt(cursor, "pos");
                file.tag = dao.getString(cursor, "tag");
                file.icon = dao.getString(cursor, "icon");
                file.content = dao.getString(cursor, "conten");
                list.add(file);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            manager.closeHelper(helper);
        }
        return list;
    }
}
