/*
 * Steps through the panel's filter list one entry at a time for prev/next switching, skipping
 * entries whose resource id is not in usedIds. collectedIds is rebuilt from filterInfos, so its
 * positions line up with filterInfos. The chosen position goes to applyIndex, which hands the
 * FilterInfo to the Callback2 and sends a slide-switch report. The current position is kept in the
 * static sharedIndex when the collected-mode flag read at construction is on, so every controller
 * in that mode shares it; otherwise it is kept in the per-instance currentIndex. A panel listener
 * registered in the constructor moves the position when panel data changes, and unregisterListener
 * detaches it.
 */
package com.lemon.faceu.filter;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.filterpanel.FilterPanelDataListener;
import com.lemon.faceu.filter.report.FilterPageReport;

import java.util.ArrayList;
import java.util.List;

/** 滤镜控制器，处理滤镜列表中上一个、下一个的切换 */
public class FilterController {
    /** 是否为精选模式 */
    private boolean isCollectedMode;
    /** 滤镜分类 */
    private FilterCategory category;
    /** 已下载的滤镜id */
    private List<Long> usedIds;
    /** 滤镜列表的id */
    private List<Long> collectedIds = new ArrayList<>();
    /** 实际滤镜列表 */
    private List<FilterInfo> filterInfos;
    /**
     * Its size n sets a boundary: positions 1..n count as locked in isLockedIndex and form the
     * beauty range in findIndexOf.
     */
    private List<FilterInfo> unlockedInfos;
    /** 下标*/
    private static int sharedIndex;
    /**
     * Used only when isCollectedMode is false; see getCurrentIndex.
     */
    private int currentIndex = 0;

    /**
     * Receives selections from applyIndex; when it is null, applyIndex still sends the report.
     */
    private Callback2 callback;

    private FilterPanelDataListener panelListener = new FilterPanelDataListener() {
        @Override
        public void onDataChanged() {
            // The stored position can point past the list after entries are removed, so rebuild
            // first, then clamp to the last position, or to 0 when the list is empty.
            if (getCurrentIndex() >= collectedIds.size()) {
                refreshCollectedIds();
                int index = collectedIds.size() == 0 ? 0 : collectedIds.size() - 1;
                setCurrentIndex(index);
            } else {
                // The id is read before refreshCollectedIds so it comes from the old list;
                // findIndexOf then finds where that id sits in filterInfos now, falling back to 0.
                // Ids of 0 or below leave the position unchanged.
                long currentSelected = collectedIds.get(getCurrentIndex());
                if (currentSelected > 0) {
                    int index = FilterController.this.findIndexOf(currentSelected, FilterDataManager.getInstance().isPanelInitialized());
                    setCurrentIndex(index);
                }
                refreshCollectedIds();
            }
        }

        @Override
        public void onFilterUpdated(FilterInfo info, long id, boolean isCollected) {

        }
    };

    public FilterController(FilterCategory category) {
        this.category = category;
        filterInfos = FilterDataManager.getInstance().getPanelFilterList();
        unlockedInfos = FilterDataManager.getInstance().getPanelBeautyList();
        isCollectedMode = FilterDataManager.getInstance().isFilterSetPrimary();
        usedIds = FilterDataManager.getInstance().getFilterIds();
        // Pair with unregisterListener, which is the only method here that removes this listener.
        FilterDataManager.getInstance().addPanelChangeListener(panelListener);
        // refreshCollectedIds must run before loadUsedIds, which looks up filters by collectedIds.
        refreshCollectedIds();
        loadUsedIds();
    }

    private void loadUsedIds() {
        List<FilterInfo> infos = FilterStorageV2.getInstance().getFiltersByIds(collectedIds);
        for (FilterInfo info : infos) {
            // 下载状态为3的滤镜加入可切换列表
            if (info.getDownloadStatus() == 3 && !usedIds.contains(info.getResourceId())) {
                // The contains check keeps this loop from adding duplicate ids.
                usedIds.add(info.getResourceId());
            }
        }
    }

    /** 通过Id选择*/
    public void selectById(long resourceId) {
        int index = indexOfId(resourceId);
        setCurrentIndex(index);
    }

    /** 选择某个 */
    public void setCurrentIndex(int index) {
        if (isCollectedMode) {
            // Static field: in collected mode every FilterController instance reads and writes
            // this same value.
            sharedIndex = index;
        } else {
            currentIndex = index;
        }
    }

    /** 刷新collectedIds*/
    private void refreshCollectedIds() {
        // Rebuilt in filterInfos order, so position i names filterInfos.get(i) as of this rebuild.
        collectedIds.clear();
        int size = filterInfos.size();
        if (size > 0) {
            for(int i = 0; i < size; i++) {
                FilterInfo info = filterInfos.get(i);
                collectedIds.add(info.getResourceId());
            }
        }
    }
    /** 上一个, ids 不包含当前item */
    private int findPrevUsedIndex() {
        int index = getCurrentIndex();
        if (collectedIds.size() == 0) {
            return index;
        }
        int count = 0;
        long id;
        while(true) {
            count++;
            // Zero or out-of-range positions wrap to the last entry. Example with 4 ids starting
            // at 0: the steps visit 3, 2, 1, 0; if none is used, the loop ends after 4 steps, back
            // on the start position.
            if (index > 0 && index < collectedIds.size()) {
                index --;
            } else {
                index = collectedIds.size() - 1;
            }
            id = collectedIds.get(index);
            if (usedIds.contains(id)) {
                break;
            }
            // Limits the search to one full lap, so an empty usedIds cannot loop forever.
            if (count >= collectedIds.size()) {
                break;
            }
        }
        return index;
    }

    /** 下一个, ids 不包含当前item  */
    private int findNextUsedIndex() {
        int index = getCurrentIndex();
        if (collectedIds.size() == 0) {
            return index;
        }
        int count = 0;
        long id;
        while(true) {
            count++;
            index++;
            // Wraps past the end; with 4 ids, position 3 steps to 0.
            index = index % collectedIds.size();
            id = collectedIds.get(index);
            if (usedIds.contains(id)) {
                break;
            }
            if (count >= collectedIds.size()) {
                break;
            }
        }
        return index;
    }

    public void selectPrev() {
        int index = findPrevUsedIndex();
        if (index != -1) {
            applyIndex(index);
        }
    }

    public void selectNext() {
        int index = findNextUsedIndex();
        if (index != -1) {
            applyIndex(index);
        }
    }

    public int getCurrentIndex() {
        if (isCollectedMode) {
            return sharedIndex;
        } else {
            return currentIndex;
        }
    }

    /** 找到id 在列表中的下标 -- 找不到返回0 */
    private int indexOfId(long id) {
        int index = 0;
        int size = collectedIds.size();
        if (size > 0) {
            // Config value 1 picks the first occurrence of a repeated id, and any other value
            // picks the last. Example: ids [5, 7, 5] and id 5 give 0 or 2.
            int strategy = KVSysConfigStorage.getInstance().getInt("sys_use_collected_filter", 0);
            if (strategy == 1) {
                index = collectedIds.indexOf(id);
            } else {
                index = collectedIds.lastIndexOf(id);
            }
        }
        // A missing id yields 0, the same as the first entry.
        return index < 0 ? 0 : index;
    }

    public int getCount() {
        return collectedIds.size();
    }

    /** 应用下标对应的滤镜 */
    private void applyIndex(int index) {
        int size = filterInfos.size();
        if (size <= 0) {
            return;
        }
        // Out-of-range positions fall back to the first filter.
        if (index >= size) {
            index = 0;
        }
        FilterInfo info = filterInfos.get(index);
        if (info != null) {
            if (callback != null) {
                boolean isLock = isLockedIndex(index);
                // isFromUser is always true from here; the lock flag goes in the isPreviewMode
                // slot.
                callback.onSelected(index, info,true, isLock);
            }

            // Sends 1 as the collection flag when the filter has a positive collection time, else
            // 0.
            FilterPageReport.reportSwitchFilterWithSlide(info.getResourceId(), info.getName(), info.getCollectionTime() > 0 ? 1 : 0);
        }
    }

    protected boolean isLockedIndex(int index) {
        // With 2 unlocked entries, positions 1 and 2 return true; 0 and 3 onward return false.
        return index > 0 && index <= unlockedInfos.size();
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }
    /** 找到id 在实际列表中的下标 */
    private int findIndexOf(long id, boolean isBeauty) {
        int size = filterInfos.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            FilterInfo info = filterInfos.get(i);
            // The flag splits the search: true checks only positions 1..n and false checks only
            // positions above n, where n is the unlockedInfos size. A matching id outside that
            // range is ignored, and the result stays 0.
            boolean isUsed = isBeauty ? (i > 0 && i <= unlockedInfos.size()) : (i > unlockedInfos.size());
            if (info.getResourceId() == id && isUsed) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void unregisterListener() {
        FilterDataManager.getInstance().removePanelChangeListener(panelListener);
    }

    public interface Callback2 {
        void onSelected(int originalIndex, FilterInfo info, boolean isFromUser, boolean isPreviewMode);
    }
}
