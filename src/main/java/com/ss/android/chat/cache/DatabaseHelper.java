/*
 * Single SQLite helper for the iexpress.db database at schema version 1, holding a registry of
 * DAOs keyed by simple class name. onCreate runs each registered DAO's create statement. Callers
 * obtain DAOs through getInstance followed by getDao, which first wires this helper into the DAO.
 */
package com.ss.android.chat.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final Object lock = new Object();
    private static DatabaseHelper instance;

    private HashMap<String, BaseDao> daoMap = null;

    public DatabaseHelper(Context context) {
        super(context, "iexpress.db", null, 1);
        daoMap = new HashMap<>();
        // ExpressDao is the only DAO registered; any new DAO must be added here so that its table
        // is created and getDao can find it.
        daoMap.put(ExpressDao.class.getSimpleName(),new ExpressDao());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // One try surrounds the whole loop, so an exception from any statement skips the
            // remaining statements and is printed rather than rethrown.
            for (BaseDao dao : daoMap.values()) {
                db.execSQL(dao.getCreateSql());
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // DAOs are registered under their simple class name
    @NonNull
    public <T extends BaseDao> T getDao(Class<T> clazz) {
        BaseDao tBaseDao = null;
        if (daoMap == null || daoMap.isEmpty()) {
            return (T) tBaseDao;
        }
        tBaseDao = daoMap.get(clazz.getSimpleName());
        if (tBaseDao != null) {
            tBaseDao.setDbHelper(this);
        }
        return (T) tBaseDao;
    }

    public static DatabaseHelper getInstance(Context applicationContext) {
        synchronized (lock) {
            if (instance == null) {
                // The application context is stored, so the singleton does not keep an Activity
                // alive.
                instance = new DatabaseHelper(applicationContext.getApplicationContext());
            }
            return instance;
        }
    }
}
