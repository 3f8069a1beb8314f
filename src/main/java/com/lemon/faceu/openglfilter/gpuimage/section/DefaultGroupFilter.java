package com.lemon.faceu.openglfilter.gpuimage.section;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseGroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.multisection.SectionGroupControl;

import java.util.HashSet;
import java.util.Set;

/**
 * The group filter with no effect in it: what the camera draws before an effect is chosen, and
 * what FilterFactory builds for a section config while the sticker filters of a section stay out
 * of the build.
 */
public class DefaultGroupFilter extends BaseGroupFilter implements SectionGroupControl {
    private boolean mTriggerEnabled = true;
    private final Set<Class<? extends BaseFilter>> mPreparedClasses = new HashSet<>();

    @Override
    public void setTriggerEnabled(boolean value) {
        mTriggerEnabled = value;
    }

    @Override
    public void addPreparedClass(Class<? extends BaseFilter> clsInstance) {
        mPreparedClasses.add(clsInstance);
    }
}
