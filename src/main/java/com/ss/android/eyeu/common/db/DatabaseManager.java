/*
 * Holds one shared manager that owns one instance of each DAO, keyed by class simple name, and
 * hands out short-lived database helpers. A DAO fetched through getDao gets its back-reference to
 * the manager, and its methods then use it to open and close a helper for each call.
 */
package com.ss.android.eyeu.common.db;

import com.ss.android.eyeu.common.db.dao.BaseDao;
import com.ss.android.eyeu.common.db.dao.CloudFileDao;
import com.ss.android.eyeu.common.db.dao.ContactDao;
import com.ss.android.eyeu.common.db.dao.FriendsDao;
import com.ss.android.eyeu.common.db.dao.FriendsRequestDao;
import com.ss.android.eyeu.common.main.EyeUApplication;

import java.util.HashMap;

public class DatabaseManager {
  private static DatabaseManager instance;
  private static final Object instanceLock = new Object();

  private HashMap<String, BaseDao> daoMap = null;

  public DatabaseManager(){
    daoMap = new HashMap<>();
    //add dao
    daoMap.put(ContactDao.class.getSimpleName(), new ContactDao());
    daoMap.put(FriendsDao.class.getSimpleName(), new FriendsDao());
    daoMap.put(CloudFileDao.class.getSimpleName(), new CloudFileDao());
    daoMap.put(FriendsRequestDao.class.getSimpleName(), new FriendsRequestDao());
  }

  /**
   * Returns null for a class not registered in the constructor. On a hit it rebinds the DAO to
   * this manager, which most DAO methods need because they return early while it is null.
   */
  public BaseDao getDao(Class cls){
    BaseDao result = null;
    if(daoMap != null && !daoMap.isEmpty()){
      result = daoMap.get(cls.getSimpleName());
      if(result != null){
        result.setDbManager(this);
      }
    }
    return result;
  }

  public static DatabaseManager getInstance() {
    synchronized (instanceLock) {
      if (instance == null) {
        instance = new DatabaseManager();
      }
    }
    return instance;
  }

  /**
   * Each call builds a new helper, and callers hand it back to closeHelper when they finish.
   */
  public DatabaseHelper createHelper(){
    return new DatabaseHelper(EyeUApplication.getAppContext());
  }

  public void closeHelper(DatabaseHelper helper){
    if(helper != null){
      helper.close();
    }
  }
}
