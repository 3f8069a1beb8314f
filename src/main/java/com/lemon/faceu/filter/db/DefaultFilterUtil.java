/*
 * Finds where in a filter list the system default filter recorded on an earlier run sits, so a
 * caller can restore it.
 */
package com.lemon.faceu.filter.db;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;

import java.util.List;

public class DefaultFilterUtil {
    public static int findDefaultFilterIndex(List<FilterInfo> filterList, long sysCheckedFilterId) {
        // 上次记录的系统默认滤镜 id
        long lastSysCheckedId = KVSysConfigStorage.getInstance().getLong("sys_default_filter_checked_id", 0);

        // 没有记录或与当前默认滤镜相同时不处理
        if (lastSysCheckedId <= 0 || lastSysCheckedId == sysCheckedFilterId) {
            return -1;
        }

        // Returns -1 when no id is stored, the stored id equals the current one, storage has no
        // such filter, it is invisible or its status isn't 3, or the list lacks it. Example:
        // stored 12, current 30, list ids [4,12,9] gives 1.
        int filterIndex = -1;
        FilterInfo lastSysFilterInfo = FilterStorageV2.getInstance().
                getFilterById(lastSysCheckedId);
        if (lastSysFilterInfo != null) {
            if (!lastSysFilterInfo.isVisible() || lastSysFilterInfo.getDownloadStatus() != 3) {
                return -1;
            }

            for (int i = 0; i < filterList.size(); ++i) {
                if (lastSysCheckedId == filterList.get(i).getResourceId()) {
                    filterIndex = i;
                    break;
                }
            }
        }

        return filterIndex;
    }
}
