/*
 * Holds the local persistence handles used by the filter data layer: the filter database, the
 * key-value settings, a DbFilterStore created on first use, and the download listener list. On
 * construction it registers an observer on the database, so each change reloads the affected
 * filter by id and forwards it to FilterDataManager.updateFilterItem.
 */
package com.lemon.faceu.filter.data.data;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.data.b.DbFilterStore;
import com.lemon.faceu.filter.data.data.b.FilterStore;
import com.lemon.faceu.filter.db.FilterStorageV2;

import java.util.ArrayList;
import java.util.List;

public class FilterLocalData extends AbstractDataHolder {

  private FilterStorageV2 database;
  private KVSysConfigStorage settings;
  private FilterStore store;
  private List<FilterDownloadListener> dataListeners = new ArrayList<>();

  /**
   * Passes whatever getFilterById returns for the changed id, together with the action and
   * category id, to the manager.
   */
  private ClonedLruCache.Listener dbListener = new ClonedLruCache.Listener() {
    @Override
    public void onChanged(int action, long id, long categoryId) {
      FilterInfo filter = database.getFilterById(id);
      FilterDataManager.getInstance().updateFilterItem(action, filter, categoryId);
    }
  };

  public FilterLocalData() {
    if (database == null) {
      database = FilterStorageV2.getInstance();
    }
    database.addObserver(2, dbListener);
  }

  public FilterStorageV2 getDatabase() {
    if (database == null) {
      database = FilterStorageV2.getInstance();
    }
    return database;
  }

  public KVSysConfigStorage getSettings() {
    if (settings == null) {
      settings = KVSysConfigStorage.getInstance();
    }
    return settings;
  }

  /**
   * Created on the first call and reused afterwards.
   */
  public FilterStore getStore() {
    if (store == null) {
      store = new DbFilterStore();
    }
    return store;
  }

  /**
   * Reads through getSettings, which assigns the settings field when needed.
   */
  public String getPrefix() {
    return getSettings().getString(20206, "");
  }

  /**
   * Returns the live list, so callers see registrations made later, and any changes they make
   * affect this holder.
   */
  public List<FilterDownloadListener> getDataListeners() {
    return dataListeners;
  }

  /**
   * Returns true only if the listener was registered.
   */
  public boolean removeListener(FilterDownloadListener listener) {
    return dataListeners.remove(listener);
  }

  public void addListener(FilterDownloadListener listener) {
    dataListeners.add(listener);
  }
}
