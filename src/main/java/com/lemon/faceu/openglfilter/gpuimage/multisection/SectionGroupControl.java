/*
 * Declares switches a section group exposes: whole-group enabling, trigger-item enabling, and
 * registering filter classes to prepare.
 */
package com.lemon.faceu.openglfilter.gpuimage.multisection;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;

public interface SectionGroupControl {
    void setEnable(boolean enable);
    void setTriggerEnabled(boolean value);
    void addPreparedClass(Class<? extends BaseFilter> clsInstance);
}
