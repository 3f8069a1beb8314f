/*
 * A download task entry holding a filter id, its info, a priority and a download mode. Instances
 * sort by priority, then by the time the priority was set, while equality and hashing use the id
 * alone.
 */
package com.lemon.faceu.filter.data;

import android.support.annotation.NonNull;

import com.lemon.faceu.common.effectstg.FilterInfo;

/**
 * 投入到下载中
 */

public class PriorityFilter implements Comparable {
    private long filterId;
    /**
     * Stamped with System.nanoTime in setPriority and used only to break ties between equal
     * priorities.
     */
    private long createTime;
    private long priority;
    private int mode = 1;
    private FilterInfo filterInfo;

    @Override
    public int compareTo(@NonNull Object obj) {
        // Comparable is raw, so comparing with anything but a PriorityFilter throws
        // ClassCastException.
        PriorityFilter another = (PriorityFilter)obj;
        return comparePriority(another);
    }

    public long getFilterId() {
        return filterId;
    }

    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    public void setPriority(long priority) {
        this.priority = priority;
        // Calling this again restamps the entry, moving it behind others of the same priority.
        this.createTime = System.nanoTime();
    }

    @Override
    public String toString() {
        return "PriorityFilter{" +
                "filterId=" + filterId +
                ", createTime=" + createTime +
                ", priority=" + priority +
                '}';
    }

    /**
     * Compares priority first, then createTime. For example, priority 1 stamped at 100 against
     * priority 1 stamped at 200 gives -1, while priority 2 against priority 1 gives 1 whatever the
     * stamps.
     */
    public int comparePriority(@NonNull PriorityFilter another) {
        if (priority < another.priority) {
            return -1;
        } else if (priority > another.priority) {
            return 1;
        } else {
            if (createTime < another.createTime) {
                return -1;
            } else if (createTime > another.createTime) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof PriorityFilter) {
            PriorityFilter another = (PriorityFilter) obj;
            // Priority and mode are ignored, so two entries can be equal yet still compare as
            // nonzero.
            return filterId == another.filterId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id to an int the same way Long.hashCode does, consistent with id-only
        // equals.
        return (int) (filterId ^ (filterId >>> 32));
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }
}
