/*
 * Records a chosen filter as the current one and announces it. The store's online flag decides
 * whether the info goes into the online or the offline pair of maps. Both maps are keyed by detail
 * type and by category, so the info replaces any earlier one with the same key. It then posts a
 * FilterChangeEvent on the EventBus and updates the deformation state.
 */
package com.lemon.faceu.filter.data.data.command;

import android.text.TextUtils;

import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterDataStore;
import com.lemon.faceu.filter.event.FilterChangeEvent;
import com.lm.components.thread.event.EventBus;

public class SaveFilterInfoCommand
        implements Command<Object>, DataConsumer<FilterDataStore> {
    private FilterInfo filterInfo;
    private FilterDataStore filterData;

    public SaveFilterInfoCommand(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setFilterData((FilterDataStore) holder);
    }

    public void setFilterData(FilterDataStore filterData) {
        this.filterData = filterData;
    }

    @Override
    public Object run() {
        return saveFilterInfo();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    public Void saveFilterInfo() {
        // The same flag picks the maps and sets playSound, so only online saves ask for sound.
        boolean isOnline = filterData.getOnline();
        if (isOnline) {
            filterData.getDetailInfoMap().put(filterInfo.getDetailType(), filterInfo);
            filterData.getActiveCategoryInfoMap().put(filterInfo.getCategory(), filterInfo);
        } else {
            filterData.getOfflineDetailInfoMap().put(filterInfo.getDetailType(), filterInfo);
            filterData.getOfflineCategoryInfoMap().put(filterInfo.getCategory(), filterInfo);
        }

        FilterChangeEvent filterChangeEvent = new FilterChangeEvent();
        filterChangeEvent.category = filterInfo.getCategory();
        filterChangeEvent.resourceId = filterInfo.getResourceId();
        filterChangeEvent.playSound = isOnline;
        filterChangeEvent.version = filterInfo.getVersion();
        filterChangeEvent.path = filterInfo.getUnzipPath();
        filterChangeEvent.type = filterInfo.getDetailType();

        String config = filterInfo.getSliderConfig();
        // type 5 keeps 5, or 101 when its first slider config entry is a makeup one; everything else is 0
        int sliderType = 0;
        // Examples: type 5 with "makeup_x,y" gives 101, and with "beauty,y" gives 5. With "," it
        // gives 0, because split drops trailing empty strings and returns an empty array. Type 3
        // gives 0.
        if (filterChangeEvent.type == 5 && !TextUtils.isEmpty(config)) {
            String[] configArray = config.split(",");
            if (configArray.length > 0) {
                sliderType = configArray[0] != null && configArray[0].contains("makeup") ? 101 : 5;
            }
        }
        filterChangeEvent.sliderType = sliderType;
        EventBus.getInstance().post(filterChangeEvent);

        // Uses the same category and unzip path that the event carries.
        EffectUtils.updateDeformationState(this.filterInfo.getCategory(), this.filterInfo.getUnzipPath());
        return null;
    }
}
