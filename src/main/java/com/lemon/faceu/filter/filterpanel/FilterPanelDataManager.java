/*
 * Holds the filter panel's list state and selection, rebuilds it from a FilterCategory, and keeps
 * it in step as filters are collected, hidden, shown or reordered. applyCategory builds
 * allFilterInfos as the leading "none" entry, then the collected filters read from
 * FilterStorageV2, then the category's remaining filters, so a collected filter appears twice.
 * visibleFilterInfos is the visible subset in the same order. Selection lives in two slots,
 * primary and legacy, and each call picks one through FilterDataManager.isFilterSetPrimary().
 * Selected indices point into the visible list and are shifted on inserts and removals there.
 * Single-field changes are written back to storage on a background thread, and selection and
 * per-filter updates reach listeners through the main looper.
 */
package com.lemon.faceu.filter.filterpanel;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.FilterDownloadProc;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 滤镜数据管理器
 * 负责维护滤镜数据，数据更新，数据变化通知，选中状态
 */
public class FilterPanelDataManager {

    /**
     * Set by applyCategory and only ever assigned a category with at least one filter.
     */
    FilterCategory currentCategory; //当前的滤镜分组
    /**
     * After applyCategory, index 0 is the category's first entry (the "none" item), indices 1 to
     * the collected size hold collected filters, and the category's other entries follow, so a
     * collected filter appears in both sections.
     */
    List<FilterInfo> allFilterInfos = new ArrayList<>();        //所有的滤镜
    /**
     * Mirrors positions 1 to its own size of allFilterInfos; isValidCollectedIndex and the section
     * checks compare against its size.
     */
    List<FilterInfo> collectedFilterInfos = new ArrayList<>();  //收藏滤镜
    /**
     * Visible subset of allFilterInfos in the same order; selectedIndex and selectedIndexLegacy
     * index into this list.
     */
    List<FilterInfo> visibleFilterInfos = new ArrayList<>();    //visible的滤镜

    /**
     * Primary slot's flag for whether the selection came from the collected section; persisted as
     * sys_use_collected_filter.
     */
    boolean useCollectedFilter = false;
    int selectedIndex;          //当前选中滤镜index (selected 选项)
    long selectedResourceId;    //当前选中滤镜resourceId（selected 选项）

    /**
     * Legacy slot, used when isFilterSetPrimary() is false; unlike the primary flag it is not
     * written to KVSysConfigStorage here.
     */
    boolean useCollectedFilterLegacy = false;
    int selectedIndexLegacy;          //当前选中滤镜index （same old version）
    long selectedResourceIdLegacy;    //当前选中滤镜resourceId （same old version）

    HashSet<FilterPanelItemListener> panelListeners = new HashSet<>();  //滤镜列表Item监听
    /**
     * Copy-on-write, so notification loops iterate a snapshot and a listener may unregister itself
     * during a callback.
     */
    Set<FilterPanelDataListener> dataListeners = new CopyOnWriteArraySet<>();   //滤镜数据监听
    /**
     * Volatile so a thread polling isDataReady sees the flag set at the end of applyCategory.
     */
    volatile boolean dataReady = false;


    List<FilterLabelInfo> labelInfoList = new CopyOnWriteArrayList<>();
    public FilterPanelDataManager() {
        // Restores the section choice that selectFilter saved for the primary slot; a missing key
        // counts as not collected.
        useCollectedFilter = KVSysConfigStorage.getInstance().getInt("sys_use_collected_filter", 0) == 1;
    }

    // 清除选中态
    public void clear() {
        // Resets only the legacy slot, pointing it at the first entry (the "none" item) once the
        // list has been built.
        useCollectedFilterLegacy = false;
        selectedIndexLegacy = 0;
        if (allFilterInfos.size() > 0) {
            selectedResourceIdLegacy = allFilterInfos.get(0).getResourceId();
        }

    }

    /**
     * 设置当前使用的滤镜分组，并刷新滤镜列表
     */
    public void setCategory(final FilterCategory category) {
        // applyCategory rewrites the lists the UI reads, so it runs on the main thread: inline if
        // already there, posted otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyCategory(category);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyCategory(category);
                }
            });
        }
    }

    // 加载已选滤镜的resourceId
    public void loadSelectedFilter() {
        // The primary id comes from FilterDataManager's map under "filter"; when that entry is
        // absent the previous selectedResourceId is kept.
        Long resourceId = FilterDataManager.getInstance().getCategoryIds(true).get("filter");

        if (resourceId != null) {
            selectedResourceId = resourceId;
        }
        // Takes the same monitor that applyCategory holds while it rebuilds allFilterInfos.
        synchronized (this) {
            if (allFilterInfos.size() > 0) {
                FilterInfo filterInfo = allFilterInfos.get(0);
                if (filterInfo != null) {
                    selectedResourceIdLegacy = filterInfo.getResourceId();
                }
            }
        }
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public List<FilterInfo> getFilterInfoList() {
        return allFilterInfos;
    }
    public List<FilterInfo> getCollectedFilterInfoList() {
        return collectedFilterInfos;
    }
    public List<FilterInfo> getVisibleFilterInfoList() {
        return visibleFilterInfos;
    }

    /**
     * 持久化滤镜
     */
    public void persistFilter(FilterInfo info) {
        if (info == null) return;

        // Hands the filter to FilterDataManager's prefix-based download process with a null
        // callback.
        FilterDownloadProc proc = new FilterDownloadProc(null);
        proc.start(FilterDataManager.getInstance().getPrefix(), info);
    }

    /**
     * 刷新列表
     * 1 合并收藏列表
     */
    public void applyCategory(FilterCategory category) {

        // Empty input has to be rejected because the rebuild below takes element 0 unconditionally
        // as the "none" entry.
        if (category == null || category.getFilterInfoList() == null
                || category.getFilterInfoList().size() == 0) {
            Logger2.e("FilterPanelDataManager", "empty data");
            return;
        }

        // One-off migration of the category's favorite list into local collected storage; the
        // default of 1 keeps it pending until a favorite has been saved.
        boolean needMigrateFilter = KVSysConfigStorage.getInstance().getInt(
                "sys_need_set_up_normal_collected_filter", 1) == 1;
        if (needMigrateFilter) {
            for (FilterInfo info : category.getFilterInfoList()) {
                // 使用分组中的收藏列表
                if (category.getFavoriteList() != null && category.getFavoriteList().contains(info.getResourceId())
                        && info.isVisible()) {
                    // Each migrated favorite gets the current time as its collection time before
                    // it is saved to FilterStorageV2 and persisted.
                    info.setCollectionTime(System.currentTimeMillis());
                    FilterStorageV2.getInstance().saveFilter(info);
                    // Cleared only after a visible favorite matched, so a category with no
                    // matching favorite leaves the migration pending for the next call.
                    KVSysConfigStorage.getInstance().setInt(
                            "sys_need_set_up_normal_collected_filter", 0);
                    persistFilter(info);
                }
            }
        }

        currentCategory = category;

        //整体滤镜列表
        List<FilterInfo> tmpfilterList = new ArrayList(currentCategory.getFilterInfoList());
        synchronized (this) {
            allFilterInfos.clear();
            //无
            allFilterInfos.add(tmpfilterList.get(0));
            // The removal hits the copy, so the category's own list keeps its "none" entry for
            // later rebuilds.
            tmpfilterList.remove(0);

            //收藏滤镜列表
            collectedFilterInfos = FilterStorageV2.getInstance().getLocalFilters();
            // collectedFilterInfos is reassigned to whatever getLocalFilters returns, so a
            // reference taken earlier from getCollectedFilterInfoList no longer tracks the
            // manager.
            allFilterInfos.addAll(collectedFilterInfos);

            //正常滤镜列表
            allFilterInfos.addAll(tmpfilterList);

            //visible滤镜列表
            visibleFilterInfos.clear();
            // resetMask is called on every entry, including collected ones read from storage, and
            // filtering keeps allFilterInfos order.
            for (FilterInfo info : allFilterInfos) {
                info.resetMask();
                if (info.isVisible()) {
                    visibleFilterInfos.add(info);
                }
            }

            labelInfoList.clear();
            List<FilterLabelInfo> labelInfoListTemp = category.getFilterLabelInfoList();
            if (labelInfoListTemp != null) {
                labelInfoList.addAll(labelInfoListTemp);
            }

            // The flag is set and listeners are notified while the lock is still held, so
            // callbacks finish before another synchronized method can change the lists.
            dataReady = true;

            //notify data listeners
            for (FilterPanelDataListener dataListener : dataListeners) {
                dataListener.onDataChanged();
            }
        }
    }

    public void selectFilter(FilterInfo filterInfo, boolean isCollected, boolean refresh) {
        // Reselecting the id already held in selectedResourceId is passed to FilterSelectTask as
        // ignoreReport.
        boolean sameFilter = selectedResourceId == filterInfo.getResourceId();
        if (true == FilterDataManager.getInstance().isFilterSetPrimary()) {
            useCollectedFilter = isCollected;
            KVSysConfigStorage.getInstance().
                    setInt("sys_use_collected_filter", useCollectedFilter ? 1 : 0);
            // Index into visibleFilterInfos within the section that matches isCollected; 0 if no
            // copy there qualifies.
            selectedIndex = findVisibleIndex(filterInfo.getResourceId(), isCollected);
            selectedResourceId = filterInfo.getResourceId();
        } else {
            useCollectedFilterLegacy = isCollected;
            selectedIndexLegacy = findVisibleIndex(filterInfo.getResourceId(), isCollected);
            selectedResourceIdLegacy = filterInfo.getResourceId();
        }

        dispatchSelection(filterInfo, refresh, sameFilter);
    }

    /***
     *
     * 添加滤镜列表监听
     */
    public void addPanelListener(FilterPanelItemListener listener) {
        panelListeners.add(listener);
    }

    /**
     * 移除滤镜列表监听
     */
    public void removePanelListener(FilterPanelItemListener listener) {
        panelListeners.remove(listener);
    }

    /**
     * 添加滤镜数据监听
     */
    public void addDataListener(FilterPanelDataListener dataListener) {
        dataListeners.add(dataListener);
    }

    /**
     * 移除滤镜数据监听
     */
    public void removeDataListener(FilterPanelDataListener dataListener) {
        dataListeners.remove(dataListener);
    }

    /**
     * Runs FilterSelectTask inline when already on the main thread and posts it there otherwise,
     * so panel listeners are called on the main looper.
     */
    private void dispatchSelection(final FilterInfo filterInfo, boolean refresh, boolean ignoreReport) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            new FilterSelectTask(filterInfo, refresh, ignoreReport).run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new FilterSelectTask(filterInfo, refresh, ignoreReport));
        }

    }

    /**
     * The lock covers only the posting; the loop below runs later on the main thread without it.
     */
    public synchronized void updateFilter(final int type, final FilterInfo filterInfo, final long collectTime) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (filterInfo == null) return;
                // Only type 2 is handled; any other type, or a null filter, does nothing.
                if (type == 2) {
                    for (int i = 0; i < allFilterInfos.size(); i++) {
                        // A collected filter matches twice, once per section, so listeners are
                        // notified once per copy, and isValidCollectedIndex tells them which
                        // section it was.
                        if (allFilterInfos.get(i) != null && allFilterInfos.get(i).getResourceId() == filterInfo.getResourceId()) {
                            allFilterInfos.get(i).copy(filterInfo);
                        } else {
                            continue;
                        }

                        for (FilterPanelDataListener dataListener : dataListeners) {
                            dataListener.onFilterUpdated(filterInfo, collectTime, isValidCollectedIndex(i));
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加收藏滤镜
     */
    public synchronized void addCollectedFilter(FilterInfo filterInfo) {
        // Only a filter not already collected is inserted: at the head of collectedFilterInfos and
        // at position 1 of both the full and the visible lists, right after "none".
        if (insertCollectedIfAbsent(filterInfo)) {
            int filterIndex = 1;
            allFilterInfos.add(filterIndex, filterInfo);
            visibleFilterInfos.add(filterIndex, filterInfo);
            // Keeps selections on the same entry: for example, selectedIndex 3 becomes 4 after an
            // insert at 1, while a selection at 0 stays at 0.
            shiftIndicesOnInsert(filterIndex);

            saveCollectionTime(filterInfo.getResourceId(), filterInfo.getCollectionTime());
        }

    }

    /**
     * 移除已收藏滤镜
     */
    public synchronized void removeCollectedFilter(long resourceId) {
        // The first match is the collected-section copy, which is removed; the second, in the
        // normal section, stays but loses its collection time.
        int index = -1;
        for (int i = 0; i < allFilterInfos.size(); i++) {
            if (allFilterInfos.get(i).getResourceId() == resourceId) {
                if (index < 0) {
                    index = i;
                } else {
                    allFilterInfos.get(i).setCollectionTime(0);
                    allFilterInfos.get(i).resetMask();
                    break;
                }
            }
        }

        if (index >= 0) {
            allFilterInfos.remove(index);

            for (int i = collectedFilterInfos.size() - 1; i >= 0; i--) {
                if (collectedFilterInfos.get(i).getResourceId() == resourceId) {
                    collectedFilterInfos.remove(i);
                    break;
                }
            }

            index = -1;
            // The visible list follows the same first-copy rule, but here collection time is
            // cleared on every later visible copy.
            for (int i = 0; i < visibleFilterInfos.size(); i++) {
                if (visibleFilterInfos.get(i).getResourceId() == resourceId) {
                    if (index < 0) {
                        index = i;
                    } else {
                        visibleFilterInfos.get(i).setCollectionTime(0);
                        visibleFilterInfos.get(i).resetMask();
                    }
                }
            }

            if (index >= 0) {
                visibleFilterInfos.remove(index);
                // For example, removing visible index 1 while selectedIndex is 4 moves the
                // selection to 3.
                shiftIndicesOnRemove(index);
            }

            // Storage receives a zero collection time for the id; the normal-section entry in
            // memory was already cleared above.
            saveCollectionTime(resourceId, 0);
        }
    }

    /**
     * 交换收藏滤镜位置
     */
    public void swapCollectedFilters(long resourceId1, long resourceId2) {
        int index1 = -1;
        int index2 = -1;
        FilterInfo filter1 = null;
        FilterInfo filter2 = null;

        // Collected indices map to index + 1 in allFilterInfos because of the leading "none"
        // item.
        for (int i = 0; i < collectedFilterInfos.size(); i++) {
            if (collectedFilterInfos.get(i).getResourceId() == resourceId1) {
                index1 = i;
                filter1 = collectedFilterInfos.get(i);
            } else if (collectedFilterInfos.get(i).getResourceId() == resourceId2) {
                index2 = i;
                filter2 = collectedFilterInfos.get(i);
            }
            if (index1 >= 0 && index2 >= 0) {
                break;
            }
        }
        if (index1 >= 0 && index2 >= 0) {
            // Collection times are exchanged along with positions, and both are saved below, so
            // storage holds the swapped times.
            long temp = filter1.getCollectionTime();
            filter1.setCollectionTime(filter2.getCollectionTime());
            filter1.resetMask();

            filter2.setCollectionTime(temp);
            filter2.resetMask();

            Collections.swap(collectedFilterInfos, index1, index2);
            Collections.swap(allFilterInfos, index1 + 1, index2 + 1);
            // The visible list is rebuilt rather than swapped in place, because hidden filters may
            // sit between the two; selected indices are not adjusted here.
            visibleFilterInfos.clear();
            for (FilterInfo info : allFilterInfos) {
                if (info.isVisible()) {
                    visibleFilterInfos.add(info);
                }
            }

            saveCollectionTime(resourceId1, filter1.getCollectionTime());
            saveCollectionTime(resourceId2, filter2.getCollectionTime());
        }
    }

    /**
     *  隐藏滤镜， 从visible列表中删除
     */
    public synchronized void hideFilter(long resourceId) {
        int deleteIndex = -1;

        // Every copy of the filter, in both sections, is marked hidden.
        for (int i = 0; i < allFilterInfos.size(); i++) {
            if (allFilterInfos.get(i).getResourceId() == resourceId) {
                allFilterInfos.get(i).setVisible(false);
                allFilterInfos.get(i).resetMask();
            }
        }

        // Walking backwards keeps earlier indices valid during removal; each removal shifts the
        // selection, so removing two copies below it lowers it by 2.
        for (int i = visibleFilterInfos.size() - 1; i >= 0; i--) {
            if (visibleFilterInfos.get(i).getResourceId() == resourceId) {
                deleteIndex = i;
                visibleFilterInfos.remove(i);
                shiftIndicesOnRemove(deleteIndex);
            }
        }

        saveVisibility(resourceId, false);
    }

    /***
     * 展示滤镜：从visible列表中加入，不改变位置
     */
    public synchronized void showFilter(long resourceId) {
        // filterIsVisible becomes true only when a hidden copy is found, and only the first such
        // copy is shown.
        boolean filterIsVisible = false;
        FilterInfo shownInfo = null;

        for (FilterInfo info : allFilterInfos) {
            if (info.getResourceId() == resourceId && !info.isVisible()) {
                filterIsVisible = true;
                shownInfo = info;
                info.setVisible(filterIsVisible);
                info.resetMask();
                break;
            }
        }

        if (filterIsVisible) {
            visibleFilterInfos.clear();
            // Rebuilding from allFilterInfos puts the shown filter back at its former position;
            // its visible index is then found by identity so the selection can be shifted.
            for (FilterInfo info : allFilterInfos) {
                if (info.isVisible()) {
                    visibleFilterInfos.add(info);
                }
            }
            for (int i = 0; i < visibleFilterInfos.size(); i++) {
                if (visibleFilterInfos.get(i) == shownInfo) {
                    shiftIndicesOnInsert(i);
                    break;
                }
            }
        }

        // Visibility is written as true even when no hidden entry matched.
        saveVisibility(resourceId, true);
    }

    /**
     * 对除触发修改的listener之外的 其他listener进行变更通知
     */
    public void notifyOtherDataListeners(FilterPanelDataListener listener) {
        //notify other listener
        for (FilterPanelDataListener dataListener : dataListeners) {
            // Comparison is by reference: the listener that made the change is skipped, and all
            // the others get onDataChanged.
            if (dataListener != listener) {
                dataListener.onDataChanged();
            }
        }
    }

    private boolean isValidCollectedIndex(int index) {
        // True for positions 1 to the collected size of allFilterInfos; with 3 collected filters,
        // positions 1 to 3 give true and 4 gives false.
        return index != 0 && index <= collectedFilterInfos.size();
    }

    /**
     * Duplicates are detected by resource id; the return value says whether the filter was added.
     */
    boolean insertCollectedIfAbsent(FilterInfo filterInfo) {
        boolean found = false;
        for (int i = 0; i < collectedFilterInfos.size(); i++) {
            if (collectedFilterInfos.get(i).getResourceId() == filterInfo.getResourceId()) {
                found = true;
                break;
            }
        }
        if (!found) {
            int index = 0; //无 之下第1位
            collectedFilterInfos.add(index, filterInfo);
        }
        return !found;
    }

    public void saveCollectionTime(final long resourceId, long time) {
        // Works on the stored copy from FilterStorageV2, not on the in-memory list entry.
        final FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(resourceId);
        if (filterInfo != null) {
            // Resetting before the set means the mask captured next covers this change only; the
            // second reset clears it again after values and mask are taken.
            filterInfo.resetMask();
            filterInfo.setCollectionTime(time);
            final ContentValues values = filterInfo.getDatabaseContentValues();
            final long mask = filterInfo.getBitMask();

            filterInfo.resetMask();
            // The upsert runs on the collection_filter background thread with the values and mask
            // captured here.
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    FilterStorageV2.getInstance().upsertFilter(resourceId, mask, values);
                }
            }, "collection_filter");
        }
    }

    public void saveVisibility(final long resourceId, boolean visible) {
        // Same pattern as saveCollectionTime, applied to the visible field.
        final FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(resourceId);
        if (filterInfo != null) {
            filterInfo.resetMask();
            filterInfo.setVisible(visible);
            final ContentValues values = filterInfo.getDatabaseContentValues();
            final long mask = filterInfo.getBitMask();

            filterInfo.resetMask();
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    FilterStorageV2.getInstance().upsertFilter(resourceId, mask, values);
                }
            }, "collection_filter");
        }
    }

    public boolean isUseCollectedFilter() {
        // These getters pick the primary or legacy slot through isFilterSetPrimary() at call time,
        // so switching modes changes what they return without touching either slot.
        if (true == FilterDataManager.getInstance().isFilterSetPrimary()) {
            return useCollectedFilter;
        } else {
            return useCollectedFilterLegacy;
        }
    }

    public long getSelectedResourceId() {
        if (true == FilterDataManager.getInstance().isFilterSetPrimary()) {
            return selectedResourceId;
        } else {
            return selectedResourceIdLegacy;
        }
    }

    /**
     * Unlike the other getters, this one lets the caller pick the slot.
     */
    public int getSelectedIndex(boolean isPrimary) {
        if (isPrimary) {
            return selectedIndex;
        }
        return selectedIndexLegacy;
    }

    public synchronized void updateSelectedIndex(long resourceId) {
        int index = 0;
        for (int i = 0; i < allFilterInfos.size(); i++) {
            FilterInfo filterInfo = null;
            try {
                filterInfo = allFilterInfos.get(i);
            } catch (Throwable e) {
                filterInfo = null;
            }

            if (filterInfo != null && filterInfo.getResourceId() == resourceId) {
                // Takes only the copy in the section that matches isUseCollectedFilter():
                // positions 1 to the collected size, or positions after them; index 0 is never
                // taken.
                if ((isUseCollectedFilter() && (i == 0 || i > collectedFilterInfos.size()))
                        || (!isUseCollectedFilter() && (i <= collectedFilterInfos.size()))) {
                    continue;
                }
                index = i;
                break;
            }
        }

        // Converts to a visible index by counting visible entries before it: with all = [none, A,
        // B hidden, C], one collected, and C wanted outside it, i = 3, two visible entries precede
        // it, so the result is 2, C's place in [none, A, C]; not found or hidden gives 0.
        if (index > 0 && allFilterInfos.get(index).isVisible()) {
            int visibleIndex = 0;
            for (int j = 0; j < index; j++) {
                if (allFilterInfos.get(j).isVisible()) {
                    visibleIndex++;
                }
            }
            index = visibleIndex;
        } else {
            index = 0;
        }

        // Written to the slot of the current mode.
        if (true == FilterDataManager.getInstance().isFilterSetPrimary()) {
            selectedIndex = index;
        } else {
            selectedIndexLegacy = index;
        }
    }

    //收藏列表滤镜插入时，index 后移
    private void shiftIndicesOnInsert(int indexInsert) {
        // An insert at or before a selection moves it down one; an insert at 2 with selectedIndex
        // 2 gives 3.
        if (indexInsert <= selectedIndex) selectedIndex++;
        if (indexInsert <= selectedIndexLegacy) selectedIndexLegacy++;
    }

    //移除时index-1
    private void shiftIndicesOnRemove(int indexRemove) {
        // A removal at or before a selection moves it up one, and that includes removing the
        // selected entry itself.
        if (indexRemove <= selectedIndex) selectedIndex--;
        if (indexRemove <= selectedIndexLegacy) selectedIndexLegacy--;
    }

    /**
     * Applies the section rule of updateSelectedIndex to visible positions, measured against the
     * collected list's size; returns 0 when no copy qualifies.
     */
    private synchronized int findVisibleIndex(long resourceId, boolean isCollected) {
        int index = 0;
        for (int i = 0; i < visibleFilterInfos.size(); i++) {
            try {
                FilterInfo filterInfo = visibleFilterInfos.get(i);
                if (filterInfo != null && filterInfo.getResourceId() == resourceId) {
                    //与当前是否收藏列表中的一致
                    if ((isCollected && (i == 0 || i > collectedFilterInfos.size()))
                            || (!isCollected && (i <= collectedFilterInfos.size()))) {
                        continue;
                    }
                    index = i;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * 选择item
     */
    class FilterSelectTask implements Runnable {
        FilterInfo filterInfo;
        boolean refreshList;
        boolean ignoreReport;

        FilterSelectTask(FilterInfo filterInfo, boolean refresh, boolean ignoreReport) {
            this.filterInfo = filterInfo;
            this.refreshList = refresh;
            this.ignoreReport = ignoreReport;
        }

        @Override
        public void run() {
            //用上次保存的resourceId来查找选中滤镜
            boolean isFilterSetPrimary = FilterDataManager.getInstance().isFilterSetPrimary();

            // The selection is read from the current slot when the task runs, not when it is
            // built, so a posted task reports the selection current at run time.
            int index = 0;
            long resourceId = 0;
            if (true == isFilterSetPrimary) {
                index = selectedIndex;
                resourceId = selectedResourceId;
            } else {
                index = selectedIndexLegacy;
                resourceId = selectedResourceIdLegacy;
            }

            FilterInfo selectedFilter = filterInfo;
            // The passed filter is used only if it matches the stored id; otherwise the stored
            // record is loaded, and if storage has none, no listener is called.
            if (filterInfo == null || filterInfo.getResourceId() != resourceId) {
                selectedFilter = FilterStorageV2.getInstance().getFilterById(resourceId);
                if (selectedFilter == null) return;
            }

            for (FilterPanelItemListener listener : panelListeners) {
                // Each panel listener gets the slot's index and section flag, and refreshList and
                // ignoreReport pass through unchanged.
                listener.onItemSelected(isFilterSetPrimary, index, selectedFilter, isUseCollectedFilter(), refreshList, ignoreReport);
            }
        }
    }
    public List<FilterLabelInfo> getLabelInfoList() {
        // Logs the list size at error level on every call.
        Log.e("FilterPanelDataManager", "mLabelInfoList getLabelInfoList: " + labelInfoList.size());
        return labelInfoList;
    }

    @Nullable
    public FilterLabelInfo getLabelInfo(long labelId) {
        // Linear search by label id; returns the first match, or null if none matches.
        for (FilterLabelInfo labelInfo : labelInfoList) {
            if (labelInfo.getLabelId() == labelId) {
                return labelInfo;
            }
        }
        return null;
    }
}
