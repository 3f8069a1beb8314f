package com.lemon.faceu.openglfilter.gpuimage.section;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseGroupFilter;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A group whose filters stand in numbered slots and are drawn in slot order.
 */
public class SectionGroup extends BaseGroupFilter {
    private final TreeMap<Integer, BaseFilter> mSlots = new TreeMap<>();

    public void addFilter(int slot, BaseFilter filter) {
        mSlots.put(slot, filter);
        mFilters = new ArrayList<>(mSlots.values());
    }

    public BaseFilter getFilter(int slot) {
        return mSlots.get(slot);
    }

    public int getFilterCount() {
        return mSlots.size();
    }

    /** The listener goes to the group filter in the slot (none: nothing is told). */
    public void setSectionChangeListener(int slot, SectionChangeListener listener) {
        BaseFilter filter = mSlots.get(slot);
        if (filter instanceof BaseGroupFilter) {
            ((BaseGroupFilter) filter).setSectionChangeListener(listener);
        }
    }
}
