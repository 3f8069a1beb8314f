/*
 * Coordinates filter state for the capture screen. A single instance wires an in-memory store
 * (FilterDataStore), local persistence (FilterLocalData), a downloader (FilterNetworkCache) and
 * the panel model together, and hands slow work to a TaskDispatcher as Command objects. The
 * store's online flag decides whether most getters and setters act on the primary or the secondary
 * beauty and body configuration. initCategories builds the primary side and buildCategoryMap the
 * secondary side. Per-category selected ids are then resolved to FilterInfo objects, downloaded
 * when their status is not 3, applied and reported to listeners. Work triggered by loaders and
 * index changes is posted to the main looper through one shared Handler.
 */
package com.lemon.faceu.filter.data.data;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.lemon.faceu.common.CommonCallbacks;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.BeautifyCategories;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterBase;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.filter.BeautyTypeManager;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.FilterDownloadProc;
import com.lemon.faceu.filter.body.BodyEffectConfig;
import com.lemon.faceu.filter.body.BodyLevelInfo;
import com.lemon.faceu.filter.body.BodyTypeRecord;
import com.lemon.faceu.filter.data.FaceDecorateDataManager;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.command.AddBeautifyFilterCommand;
import com.lemon.faceu.filter.data.data.command.ApplyDefaultMakeupCommand;
import com.lemon.faceu.filter.data.data.command.Command;
import com.lemon.faceu.filter.data.data.command.LocalFilterCommand;
import com.lemon.faceu.filter.data.data.command.NotifyFilterListenersCommand;
import com.lemon.faceu.filter.data.data.command.RequestDiskFilterStructCommand;
import com.lemon.faceu.filter.data.data.command.SaveFilterInfoCommand;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.filter.filterpanel.FilterPanelDataListener;
import com.lemon.faceu.filter.filterpanel.FilterPanelDataManager;
import com.lemon.faceu.filter.filterpanel.FilterPanelIndexListener;
import com.lemon.faceu.filter.filterpanel.FilterPanelItemListener;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.fucv.FuCvDetector;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilterDataManager {

  /**
   * The holder's create() calls newInstance(), which reaches the private constructor, so
   * getInstance() is the only way to obtain the manager.
   */
  private final static SingletonHolder<FilterDataManager> sInstance
      = new SingletonHolder() {
    @Override
    protected Object create() {
      return newInstance();
    }

    protected FilterDataManager newInstance() {
      return new FilterDataManager();
    }
  };

  /**
   * The constructor wires these four collaborators together, and the task dispatcher receives the
   * same store, local data and loader.
   */
  private FilterDataStore filterRepository;
  private FilterLocalData localData;
  private FilterNetworkCache filterLoader;
  private FilterPanelDataManager filterPanel;

  /**
   * Only the progress set is guarded by the instance lock, through its synchronized add, remove
   * and notify methods; the status and panel-state sets are used without it.
   */
  private HashSet<CommonCallbacks.LongResultCallback> progressListeners;
  private HashSet<CommonCallbacks.ResultCallback> statusListeners;
  private HashSet<FilterPanelIndexListener> panelStateListeners;
  /**
   * Bound to the main looper, so every Runnable posted here runs on the UI thread.
   */
  private Handler mUiHandler;
  private TaskDispatcher taskQueue;
  /**
   * Built by initCategories with true. Until that runs it is null, and getFilterParams and
   * getFaceDecorateParamsFor then return fresh default objects.
   */
  private BeautyTypeManager primaryFilterSet;
  /**
   * Built by buildCategoryMap with false from the store's beautify and skin categories, and
   * replaced on every call.
   */
  private BeautyTypeManager secondaryFilterSet;
  /**
   * The primary body config is created once, on the first initBodyFilters call; the secondary one
   * is recreated on every call.
   */
  BodyEffectConfig primaryBodyFilterSet;
  BodyEffectConfig secondaryBodyFilterSet;
  /**
   * Last loaded filter with detail type 21. It is kept so that body configs created later in
   * initBodyFilters can receive it.
   */
  FilterInfo faceStyleInfo;
  /**
   * Created once in the constructor, so each startInit call resubmits this same command object.
   */
  RequestDiskFilterStructCommand initTask = null;
  /**
   * Static, so its value is independent of the instance and only changes through
   * compareAndSetInitialized and setInitialized.
   */
  private static AtomicBoolean initialized = new AtomicBoolean(false);

  /**
   * The store is given its collaborators before the dispatcher is built, so commands see a fully
   * wired store. Creating FilterLocalData also registers its database observer, which later calls
   * back into getInstance().
   */
  private FilterDataManager() {
    filterRepository = new FilterDataStore();
    localData = new FilterLocalData();
    filterLoader = new FilterNetworkCache();
    filterPanel = new FilterPanelDataManager();

    progressListeners = new HashSet<>();
    statusListeners = new HashSet<>();
    panelStateListeners = new HashSet<>();
    mUiHandler = new Handler(Looper.getMainLooper());

    filterRepository.setFilterRepository(filterRepository);
    filterRepository.setLocalData(localData);
    filterRepository.setFilterLoader(filterLoader);
    taskQueue = new TaskDispatcher(filterRepository, localData, filterLoader, mUiHandler);
    initTask = new RequestDiskFilterStructCommand();
  }

  public static FilterDataManager getInstance() {
    return sInstance.get();
  }

  public void startInit() {
    taskQueue.submitTask(initTask);
  }

  /**
   * Registers only with the local data. removeDataListener also clears the listener from the
   * downloader.
   */
  public void addDataListener(FilterDownloadListener listener) {
    localData.addListener(listener);
  }

  public void removeDataListener(FilterDownloadListener listener) {
    localData.removeListener(listener);
    filterLoader.removeListener(listener);
  }

  public BeautyTypeManager getPrimaryFilterSet() {
    return primaryFilterSet;
  }

  public FilterPanelDataManager getFilterPanel() {
    return filterPanel;
  }

  /**
   * Scans the categories and keeps the last non-null, non-empty one flagged as beautify and,
   * separately, the last flagged as skin; one category may fill both roles. Example: for [A
   * beautify with an empty list, B beautify with two items], beauty becomes B. If nothing matches,
   * empty FilterCategory objects are used. Body configs are built next, then face-decorate data is
   * synced.
   */
  public void initCategories(FilterCategory[] types) {
    FilterCategory beauty = new FilterCategory();
    FilterCategory skin = new FilterCategory();
    if (types != null && types.length > 0) {
      for (FilterCategory type : types) {
        if (type == null) {
          continue;
        }
        if (type.getFilterInfoList() == null || type.getFilterInfoList().size() == 0) {
          continue;
        }
        if (type.isBeautifyType()) {
          beauty = type;
        }
        if (type.isSkinType()) {
          skin = type;
        }
      }
    }
    primaryFilterSet = new BeautyTypeManager(true, beauty, skin);
    initBodyFilters(types);
    FaceDecorateDataManager.syncFaceDecorateData();
  }

  /**
   * Unlike initCategories, a body category is taken even when its filter list is empty, and the
   * last match wins. The primary config is only high-level when the phone level is exactly "high",
   * and it becomes BodyEffectConfig.currentInstance. The secondary config is always rebuilt with
   * false and becomes defaultInstance.
   */
  private void initBodyFilters(FilterCategory[] types) {
    FilterCategory category = new FilterCategory();
    if (types != null && types.length > 0) {
      for (FilterCategory value : types) {
        if (value != null && value.isBodyType()) {
          category = value;
        }
      }
    }
    if (primaryBodyFilterSet == null) {
      primaryBodyFilterSet =
          new BodyEffectConfig("high".equals(AppSettings.getInstance().getPhoneLevel()), category);
      BodyEffectConfig.currentInstance = primaryBodyFilterSet;
      if (faceStyleInfo != null) {
        primaryBodyFilterSet.setFilterInfo(faceStyleInfo);
      }
    }

    secondaryBodyFilterSet = new BodyEffectConfig(false, category);
    if (faceStyleInfo != null) {
      secondaryBodyFilterSet.setFilterInfo(faceStyleInfo);
    }

    BodyEffectConfig.defaultInstance = secondaryBodyFilterSet;
  }

  /**
   * The array must be non-null. Only categories that EffectUtils.isFilterType accepts are passed
   * to the panel.
   */
  public void addFilterCategories(FilterCategory[] filters) {
    for (FilterCategory filter : filters) {
      if (EffectUtils.isFilterType(filter.getCategory())) {
        filterPanel.setCategory(filter);
      }
    }
  }

  public synchronized void addProgressListener(CommonCallbacks.LongResultCallback callback) {
    progressListeners.add(callback);
  }

  public synchronized void removeProgressListener(CommonCallbacks.LongResultCallback callback) {
    progressListeners.remove(callback);
  }

  /**
   * Each callback receives the current online flag together with the category and id. Holding the
   * lock stops the set from changing mid-iteration through the synchronized add and remove
   * methods.
   */
  private synchronized void notifyProgress(final String category, final long id) {
    for (CommonCallbacks.LongResultCallback callback : progressListeners) {
      callback.onResult(filterRepository.getOnline(), category, id);
    }
  }

  public void addStatusListener(CommonCallbacks.ResultCallback listener) {
    statusListeners.add(listener);
  }

  public void removeStatusListener(CommonCallbacks.ResultCallback listener) {
    statusListeners.remove(listener);
  }

  public HashMap<String, Long> getCategoryResourceIds() {
    return filterRepository.getActiveCategoryIds();
  }

  public LongSparseArray<FilterInfo> getFilterInfoArray() {
    return filterRepository.getActiveDetailInfoMap();
  }

  public void addToPanel(FilterInfo filter) {
    filterPanel.persistFilter(filter);
  }

  public long getPanelSelectedId() {
    return filterPanel.getSelectedResourceId();
  }

  /**
   * Passes the flag straight to the panel's getSelectedIndex.
   */
  public int getPanelIndex(boolean use) {
    return filterPanel.getSelectedIndex(use);
  }

  /**
   * Returns the panel's use-collected-filter flag, which chooseFilter uses as the collected
   * argument on the old pipeline.
   */
  public boolean isPanelInitialized() {
    return filterPanel.isUseCollectedFilter();
  }

  public void addPanelChangeListener(FilterPanelDataListener listener) {
    filterPanel.addDataListener(listener);
  }

  public void removePanelChangeListener(FilterPanelDataListener listener) {
    filterPanel.removeDataListener(listener);
  }

  public void addPanelItemListener(FilterPanelItemListener listener) {
    filterPanel.addPanelListener(listener);
  }

  public void removePanelItemListener(FilterPanelItemListener listener) {
    filterPanel.removePanelListener(listener);
  }

  /**
   * "Primary" here is the store's online flag. It selects the config set that the parameter
   * methods below read and write.
   */
  public boolean isFilterSetPrimary() {
    return filterRepository.getOnline();
  }

  public void setFilterSetPrimary(boolean online) {
    filterRepository.setOnline(online);
  }

  public boolean isFilterRepositoryReady() {
    return filterRepository.getLoaded();
  }

  /**
   * collected is true on the new pipeline when the config key "sys_use_collected_filter" holds 1
   * (default 0); otherwise it comes from the panel flag. The filter is not null-checked here,
   * unlike applyFilter.
   */
  public void chooseFilter(FilterInfo filter) {
    boolean ret = false;
    if (CaptureSettings.isUseNewPipeline()) {
      ret = KVSysConfigStorage.getInstance().getInt("sys_use_collected_filter", 0) == 1;
    } else {
      ret = isPanelInitialized();
    }
    applyFilterInternal(filter, ret, false);
  }

  public void applyFilter(FilterInfo filter, boolean collected) {
    // A default lookup finds nothing while no filter list was ever loaded (first start offline).
    if (filter == null) {
      return;
    }
    applyFilterInternal(filter, collected, false);
  }

  /**
   * Only for the "filter" category, and only once panel data is ready, is the filter marked with
   * status 3, saved and selected in the panel. Every category is then added to the store and
   * submitted in a SaveFilterInfoCommand. The filter must be non-null.
   */
  public void applyFilterInternal(FilterInfo filter, boolean collected, boolean hideLabel) {
    if ("filter".equals(filter.getCategory()) && filterPanel.isDataReady()) {
      filter.setDownloadStatus(3);
      FilterStorageV2.getInstance().saveFilter(filter);
      filterPanel.selectFilter(filter, collected, hideLabel);
    }
    filterRepository.addFilterInfo(filter);
    dispatchFilterInfo(filter);
  }

  /**
   * Unlike applyFilterInternal, this saves only when the status is not already 3. It always reads
   * the collected flag from the config key, whatever the pipeline, and it never adds the filter to
   * the store.
   */
  public void applyCollectedFilter(FilterInfo filter, boolean hideLabel) {
    if ("filter".equals(filter.getCategory()) && filterPanel.isDataReady()) {
      if (filter.getDownloadStatus() != 3) {
        filter.setDownloadStatus(3);
        FilterStorageV2.getInstance().saveFilter(filter);
      }
      boolean useCollected = KVSysConfigStorage.getInstance()
          .getInt("sys_use_collected_filter", 0) == 1;
      filterPanel.selectFilter(filter, useCollected, hideLabel);
    }
    dispatchFilterInfo(filter);
  }

  public void loadDefaultFilters() {
    taskQueue.submitTask(new ApplyDefaultMakeupCommand());
  }

  public void addPanelStateListener(FilterPanelIndexListener listener) {
    panelStateListeners.add(listener);
  }

  public void removePanelStateListener(FilterPanelIndexListener listener) {
    panelStateListeners.remove(listener);
  }

  /**
   * The store update and the listener loop both run on the main thread, in that order, so
   * listeners see the new level already stored.
   */
  public void postFilterChanged(final int index) {
    mUiHandler.post(new Runnable() {
      @Override
      public void run() {
        filterRepository.setFilterLevel(index);
        for (FilterPanelIndexListener listener : panelStateListeners) {
          listener.onIndexChanged(index);
        }
      }
    });
  }

  public FilterCategory[] getCategories() {
    return filterRepository.getCategories();
  }

  public FilterStruct getFilterStruct() {
    return filterRepository.getFilterStruct();
  }

  public String getPrefix() {
    return filterRepository.getPrefix();
  }

  public FilterCategory getCategoryByName(String name) {
    return filterRepository.findCategory(name);
  }

  public HashMap<String, FilterCategory> getCategoryMap() {
    return filterRepository.getCategoryMap();
  }

  public void refreshStore() {
    filterRepository.addComplexionCategory();
  }

  /**
   * Returns the store's filter level, which postFilterChanged sets.
   */
  public int getStoreCount() {
    return filterRepository.getFilterLevel();
  }

  public HashMap<String, FilterInfo> getFilterInfoMap() {
    return filterRepository.getActiveCategoryInfoMap();
  }

  /**
   * true reads the active category ids, false the offline ones.
   */
  public HashMap<String, Long> getCategoryIds(boolean isCacheData) {
    return isCacheData ? filterRepository.getActiveCategoryIds()
        : filterRepository.getOfflineCategoryIds();
  }

  public void clearPanel() {
    filterPanel.clear();
  }

  public List<FilterInfo> getPanelFilterList() {
    return filterPanel.getVisibleFilterInfoList();
  }

  public List<FilterInfo> getPanelBeautyList() {
    return filterPanel.getCollectedFilterInfoList();
  }

  /**
   * With online set this reads primaryFilterSet directly. When offline it falls back to false if
   * the secondary set has not been built.
   */
  public boolean isFilterSetEnabled() {
    if (filterRepository.getOnline()) {
      return primaryFilterSet.isBeautyEnabled();
    } else if (secondaryFilterSet != null) {
      return secondaryFilterSet.isBeautyEnabled();
    }

    return false;
  }

  public FilterConfig getCurrentFilterParams() {
    return getFilterParams(filterRepository.getOnline());
  }

  public FilterConfig getFilterParams(boolean use) {
    if (use) {
      if (primaryFilterSet == null) {
        return new FilterConfig();
      }
      return primaryFilterSet.getSkinInfo();
    } else {
      if (secondaryFilterSet == null) {
        return new FilterConfig();
      }
      return secondaryFilterSet.getSkinInfo();
    }
  }

  /**
   * When the active body config does not exist, the record comes from BodyTypeRecord.load(false).
   */
  public BodyTypeRecord getBodyParams() {
    boolean use = isFilterSetPrimary();
    if (use && primaryBodyFilterSet != null) {
      return primaryBodyFilterSet.getTypeRecord();
    } else if (!use && secondaryBodyFilterSet != null) {
      return secondaryBodyFilterSet.getTypeRecord();
    }

    return BodyTypeRecord.load(false);
  }

  public FaceDecorateInfo getFaceDecorateParams() {
    return getFaceDecorateParamsFor(filterRepository.getOnline());
  }

  public FaceDecorateInfo getFaceDecorateParamsFor(boolean use) {
    if (use) {
      if (primaryFilterSet == null) {
        return new FaceDecorateInfo();
      }
      return primaryFilterSet.getCurrentType();
    } else {
      return secondaryFilterSet.getCurrentType();
    }
  }

  /**
   * The intensity goes to the active set's setType. While offline it is dropped if the secondary
   * set does not exist.
   */
  public void setFilterIntensity(int intensity) {
    if (filterRepository.getOnline()) {
      primaryFilterSet.setType(intensity);
    } else if (secondaryFilterSet != null) {
      secondaryFilterSet.setType(intensity);
    }
  }

  public BodyLevelInfo getBeautyParams() {
    return getBeautyParamsFor(isFilterSetPrimary());
  }

  private BodyLevelInfo getBeautyParamsFor(boolean use) {
    if (use && primaryBodyFilterSet != null) {
      return primaryBodyFilterSet.getAdjustData();
    } else if (!use && secondaryBodyFilterSet != null) {
      return secondaryBodyFilterSet.getAdjustData();
    }

    return new BodyLevelInfo();
  }

  /**
   * True only when all nine level getters return 0. Without an active body config a new
   * BodyLevelInfo is checked instead.
   */
  public boolean isBeautyEmpty() {
    BodyLevelInfo beautyData = getBeautyParams();
    return beautyData.getBaseLevel() == 0
        && beautyData.getBigBreastLevel() == 0
        && beautyData.getBigHipLevel() == 0
        && beautyData.getLongLegLevel() == 0
        && beautyData.getSmallHeadLevel() == 0
        && beautyData.getSwanNeckLevel() == 0
        && beautyData.getThinArmLevel() == 0
        && beautyData.getThinLegLevel() == 0
        && beautyData.getThinWaistLevel() == 0;
  }

  /**
   * Same check as isBeautyEmpty but without the small-head level. Example: small head 30 and
   * everything else 0 gives true here and false from isBeautyEmpty.
   */
  public boolean isBeautyEmptyExceptBody() {
    BodyLevelInfo beautyData = getBeautyParams();
    return beautyData.getBaseLevel() == 0
        && beautyData.getBigBreastLevel() == 0
        && beautyData.getBigHipLevel() == 0
        && beautyData.getLongLegLevel() == 0
        && beautyData.getSwanNeckLevel() == 0
        && beautyData.getThinArmLevel() == 0
        && beautyData.getThinLegLevel() == 0
        && beautyData.getThinWaistLevel() == 0;
  }

  /**
   * Calls markChanged on the active body config, whose isChanged state isBodyEnabled reads back.
   */
  public void resetBodyParams() {
    boolean use = isFilterSetPrimary();
    if (use && primaryBodyFilterSet != null) {
      primaryBodyFilterSet.markChanged();
    }
    if (!use && secondaryBodyFilterSet != null) {
      secondaryBodyFilterSet.markChanged();
    }
  }

  public boolean isBodyEnabled() {
    boolean use = isFilterSetPrimary();
    if (use && primaryBodyFilterSet != null) {
      return primaryBodyFilterSet.isChanged();
    } else if (!use && secondaryBodyFilterSet != null) {
      return secondaryBodyFilterSet.isChanged();
    }
    return false;
  }

  /**
   * Records the id on the active beauty set first. Ids below 4 go straight to an
   * AddBeautifyFilterCommand. Other ids are applied only if the database row exists and has a
   * non-empty unzip path. Example: id 2 submits AddBeautifyFilterCommand(2); an id of 1500 with no
   * unzip path logs an error and submits 999 instead.
   */
  public void useFilterById(long id) {
    if (filterRepository.getOnline()) {
      primaryFilterSet.setTypeId(id);
    } else {
      secondaryFilterSet.setTypeId(id);
    }

    if (id < 4) {
      addBeautifyFilter(id);
    } else {
      FilterInfo filterInfo = localData.getDatabase().getFilterById(id);
      if (filterInfo != null && !TextUtils.isEmpty(filterInfo.getUnzipPath())) {
        applyFilter(filterInfo, false);
        Logger2.i("FilterDataManagerV2", "use face style, id:%d, name:%s", filterInfo.getResourceId(),
            filterInfo.getDisplayName());
      } else {
        addBeautifyFilter(999);
        Logger2.e("FilterDataManagerV2", "error filter id:%d", id);
      }
    }
  }

  /**
   * Writes to the body config matching the online flag; nothing happens if that config is missing.
   */
  public void setFilterIntensityBody(int intensity) {
    boolean use = isFilterSetPrimary();
    if (use && primaryBodyFilterSet != null) {
      primaryBodyFilterSet.setBodyType(intensity);
    } else if (!use && secondaryBodyFilterSet != null) {
      secondaryBodyFilterSet.setBodyType(intensity);
    }
  }

  /**
   * Unlike the intensity setter, the offline branch here has no null check.
   */
  public void setFilterEnabled(boolean enabled) {
    if (filterRepository.getOnline()) {
      primaryFilterSet.setBeautyEnabled(enabled);
    } else {
      secondaryFilterSet.setBeautyEnabled(enabled);
    }
  }

  public void setFilterParams(FilterConfig config) {
    if (filterRepository.getOnline()) {
      primaryFilterSet.saveSkinInfo(config);
    } else {
      secondaryFilterSet.saveSkinInfo(config);
    }
  }

  /**
   * Picks the set by the caller's flag rather than the store's online flag.
   */
  public void setFilterParamsFor(boolean use, FilterConfig config) {
    if (use) {
      primaryFilterSet.saveSkinInfo(config);
    } else {
      secondaryFilterSet.saveSkinInfo(config);
    }
  }

  public void setBodyParams(BodyTypeRecord record) {
    boolean use = isFilterSetPrimary();
    if (use && primaryBodyFilterSet != null) {
      primaryBodyFilterSet.saveTypeRecord(record);
    } else if (!use && secondaryBodyFilterSet != null) {
      secondaryBodyFilterSet.saveTypeRecord(record);
    }
  }

  public void setBeautyParams(BodyLevelInfo beauty) {
    boolean use = isFilterSetPrimary();
    if (use && primaryBodyFilterSet != null) {
      primaryBodyFilterSet.saveAdjustData(beauty);
    } else if (!use && secondaryBodyFilterSet != null) {
      secondaryBodyFilterSet.saveAdjustData(beauty);
    }
  }

  /**
   * Both notify methods use the same listener set and differ only in the onResult overload they
   * call.
   */
  public void notifyCategoryChanged(String category, int detailType) {
    for (CommonCallbacks.ResultCallback listener : statusListeners) {
      listener.onResult(filterRepository.getOnline(), category, detailType);
    }
  }

  /**
   * Delegates to the same store call as getFilterInfoArray.
   */
  public LongSparseArray<FilterInfo> getFilterInfoArrayCopy() {
    return filterRepository.getActiveDetailInfoMap();
  }

  public void notifyListChanged(List<String> categories, boolean resetIndex) {
    for (CommonCallbacks.ResultCallback listener : statusListeners) {
      listener.onResult(filterRepository.getOnline(), categories, resetIndex);
    }
  }

  public void downloadFilter(FilterInfo info, FilterDownloadProc.FilterDownloadListener listener,
                             int detail) {
    filterLoader.downloadFilter(info, listener, detail);
  }

  public <T extends FilterBase> void refreshFilterStructIfStale(Class<T> base) {
    // With the default 0, the elapsed time is always over an hour. Example: saved 59 minutes ago
    // gives 3,540,000 ms, which is not more than 3,600,000, so nothing is submitted.
    long lastDbSaveTiem = localData.getSettings().getLong(1014, 0L);
    // Re-request only when the stored time is more than an hour old.
    boolean enableRepair = System.currentTimeMillis() - lastDbSaveTiem > 1000 * 3600;
    if (enableRepair && base == FilterStruct.class) {
      taskQueue.submitTask(new NotifyFilterListenersCommand(null));
    }
  }

  public List<FilterInfo> getFilterInfoList() {
    return filterPanel.getFilterInfoList();
  }

  /**
   * Walks the store's categories, not the map, so map keys with no matching category are ignored,
   * and an empty map does nothing. Each id is looked up in the store first and then in the
   * database. A filter whose status is not 3 is downloaded with detail 6 and no listener. One with
   * status 3 is applied, except that detail type 21 is skipped on low-end devices. A beautify id
   * with no FilterInfo goes to addBeautifyFilter. Progress is always reported, and filter-type
   * categories also move the panel selection.
   */
  public void updateSelectedByCategories(boolean useTemp, Map<String, Long> categoryIds) {
    if (categoryIds.size() > 0) {
      for (FilterCategory category : filterRepository.getCategories()) {
        if (categoryIds.get(category.getCategory()) == null) {
          continue;
        }
        long id = categoryIds.get(category.getCategory());
        FilterInfo info = filterRepository.findInfoById(id);
        if (info == null) {
          info = localData.getDatabase().getFilterById(id);
        }
        if (info != null &&
            info.getDownloadStatus() != 3) {
          filterLoader.downloadFilter(info, null, 6);
        }
        if (info != null &&
            info.getDownloadStatus() == 3) {
          if (21 == info.getDetailType()) {
            if (!AppSettings.getInstance().isLowEnd()) {
              applyFilter(info, false);
              FuCvDetector.getInstance().resumeSkeletonAsync();
            }
          } else {
            applyFilter(info, false);
          }
        }
        if (category.getCategory().equals("beautify") && info == null) {
          addBeautifyFilter(id);
        }
        notifyProgress(category.getCategory(), id);
        if (category.isFilterType()) {
          filterPanel.updateSelectedIndex(id);
        }
      }
    }
  }

  /**
   * Same walk as updateSelectedByCategories, but ready filters are applied through
   * applyCollectedFilter with no detail-type 21 check, so they are not added to the store.
   */
  public void applyCategoryRemovals(boolean useTemp, Map<String, Long> categoryIds) {
    if (categoryIds.size() > 0) {
      for (FilterCategory category : filterRepository.getCategories()) {
        if (categoryIds.get(category.getCategory()) == null) {
          continue;
        }
        long id = categoryIds.get(category.getCategory());
        FilterInfo info = filterRepository.findInfoById(id);
        if (info == null) {
          info = localData.getDatabase().getFilterById(id);
        }
        if (info != null &&
            info.getDownloadStatus() != 3) {
          filterLoader.downloadFilter(info, null, 6);
        }
        if (info != null &&
            info.getDownloadStatus() == 3) {
          applyCollectedFilter(info, false);
        }
        if (category.getCategory().equals("beautify") && info == null) {
          addBeautifyFilter(id);
        }
        notifyProgress(category.getCategory(), id);
        if (category.isFilterType()) {
          filterPanel.updateSelectedIndex(id);
        }
      }
    }
  }

  public List<Long> getFilterIds() {
    return filterRepository.getFavoriteIds();
  }

  /**
   * Starts from the store's offline ids, rebuilds the secondary set, and overwrites the "beautify"
   * and "skin" entries with that set's saved typeId and skinId. The result is applied through
   * updateSelectedByCategories before being returned.
   */
  public HashMap<String, Long> buildCategoryMap() {
    HashMap<String, Long> idMap = filterRepository.buildOfflineCategoryIds();
    secondaryFilterSet =
        new BeautyTypeManager(false, filterRepository.getBeautifyCategory(), filterRepository.getSkinCategory());
    idMap.put("beautify", secondaryFilterSet.getSkinInfo().typeId);
    idMap.put("skin", secondaryFilterSet.getSkinInfo().skinId);

    updateSelectedByCategories(true, idMap);
    return idMap;
  }

  /**
   * The panel is updated before the store. FilterLocalData's database observer calls this on every
   * change.
   */
  public void updateFilterItem(int action, FilterInfo filter, long categoryId) {
    filterPanel.updateFilter(action, filter, categoryId);
    filterRepository.updateFilterInfo(action, filter);
  }

  private void addBeautifyFilter(long id) {
    taskQueue.submitTask(new AddBeautifyFilterCommand(id, new FilterLoadListener()));
  }

  private void dispatchFilterInfo(FilterInfo info) {
    taskQueue.submitTask(new SaveFilterInfoCommand(info));
  }

  /**
   * Only submits a SaveFilterInfoCommand; unlike applyFilter it neither adds the filter to the
   * store nor touches the panel. Unknown ids are ignored.
   */
  public void loadFilterFromDb(long id) {
    FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(id);
    if (filterInfo != null) {
      dispatchFilterInfo(filterInfo);
    }
  }

  /**
   * Each of the six callbacks is a separate FilterLoadListener, and each posts its loaded filter
   * to the main thread.
   */
  public void reloadFilters() {
    taskQueue.submitTask(new LocalFilterCommand(new FilterLoadListener(), new FilterLoadListener(),
        new FilterLoadListener(), new FilterLoadListener(), new FilterLoadListener(),
        new FilterLoadListener()));
  }

  /**
   * Acts only when the ready filter's resource id equals the active id stored for its category.
   * The apply is then posted to the main thread, and detail type 21 is skipped on low-end devices.
   */
  void onFilterReady(final FilterInfo info) {
    Long defaultId = filterRepository.getActiveCategoryIds().get(info.getCategory());
    if (defaultId != null && info.getResourceId() == defaultId) {
      mUiHandler.post(new Runnable() {
        @Override
        public void run() {
          if (21 == info.getDetailType()) {
            if (!AppSettings.getInstance().isLowEnd()) {
              applyFilterInternal(info, false, false);
              FuCvDetector.getInstance().resumeSkeletonAsync();
            }
          } else {
            applyFilterInternal(info, false, false);
          }
        }
      });
    }
  }

  public void submitTask(Command command) {
    taskQueue.submitTask(command);
  }

  public <T> T submitTaskForResult(Command command, Class<T> clazz) {
    return taskQueue.submitTaskForResult(command, clazz);
  }

  /**
   * Atomically sets the static flag to value only if it currently equals expect, and returns
   * whether it did.
   */
  public boolean compareAndSetInitialized(boolean expect, boolean value) {
    return initialized.compareAndSet(expect, value);
  }

  public void setInitialized(boolean value) {
    initialized.set(value);
  }

  public List<FilterLabelInfo> getLabelInfos() {
    return filterPanel.getLabelInfoList();
  }

  @Nullable
  public FilterLabelInfo getLabelInfo(long index) {
    return filterPanel.getLabelInfo(index);
  }

  /**
   * apply() updates the in-memory preferences at once and writes to disk in the background.
   */
  public void saveLastBeautyType(String type) {
    SharedPreferences.Editor editor = AppSettings.getInstance().getPreferences().edit();
    editor.putString("last_choose_beauty_type", type);
    editor.apply();
  }

  /**
   * Returns "beautify" until saveLastBeautyType has stored a value.
   */
  public String getLastBeautyType() {
    SharedPreferences prefs = AppSettings.getInstance().getPreferences();
    return prefs.getString("last_choose_beauty_type", "beautify");
  }

  public List<Long> getAllCategoryFilterIds() {
    return collectCategoryFilterIds();
  }

  public List<Long> getBeautifyFilterIds() {
    return collectFilterIdsByCategory("beautify");
  }

  public Long getBodyReshapeId() {
    return getResourceIdByCategory("body_reshape");
  }

  /**
   * Returns null when the info map is null or has no entry for the category.
   */
  private Long getResourceIdByCategory(String category) {
    HashMap<String, FilterInfo> infoMap = getFilterInfoMap();
    if (infoMap == null) {
      return null;
    }
    FilterInfo info = infoMap.get(category);
    if (info == null) {
      return null;
    }
    return info.getResourceId();
  }

  /**
   * Returns null only when the store gives no array; otherwise the list may be empty.
   */
  private List<Long> collectFilterIdsByCategory(String category) {
    LongSparseArray<FilterInfo> infoMap = getFilterInfoArray();
    if (infoMap == null) {
      return null;
    }
    List<Long> ids = new ArrayList<>();
    for (int i = 0; i < infoMap.size(); i++) {
      FilterInfo info = infoMap.valueAt(i);
      if (info != null && category.equals(info.getCategory())) {
        ids.add(info.getResourceId());
      }
    }
    return ids;
  }

  /**
   * The inner loop does not stop at the first match, so a category listed twice in the makeup
   * types would add the same id twice.
   */
  private List<Long> collectCategoryFilterIds() {
    LongSparseArray<FilterInfo> infoMap = getFilterInfoArray();
    if (infoMap == null) {
      return null;
    }
    String[] categories = BeautifyCategories.Categories.getMakeupTypes();
    List<Long> ids = new ArrayList<>();
    for (int i = 0; i < infoMap.size(); i++) {
      FilterInfo info = infoMap.valueAt(i);
      if (info != null) {
        for (String category : categories) {
          if (category.equals(info.getCategory())) {
            ids.add(info.getResourceId());
          }
        }
      }
    }
    return ids;
  }

  /**
   * Posts each loaded filter to the main thread. A detail type 21 filter is cached in
   * faceStyleInfo and pushed into both body configs even on low-end devices, but it is dispatched
   * and the skeleton resumed only on other devices. All other filters are always dispatched.
   */
  public class FilterLoadListener implements LocalFilterLoader.LoadCallback {
    @Override
    public void onFilterLoaded(final FilterInfo info) {
      mUiHandler.post(new Runnable() {
        @Override
        public void run() {
          if (21 == info.getDetailType()) {
            faceStyleInfo = info;
            if (primaryBodyFilterSet != null) {
              primaryBodyFilterSet.setFilterInfo(info);
            }
            if (secondaryBodyFilterSet != null) {
              secondaryBodyFilterSet.setFilterInfo(info);
            }
            if (!AppSettings.getInstance().isLowEnd()) {
              dispatchFilterInfo(info);
              FuCvDetector.getInstance().resumeSkeletonAsync();
            }
          } else {
            dispatchFilterInfo(info);
          }
        }
      });
    }
  }

}
