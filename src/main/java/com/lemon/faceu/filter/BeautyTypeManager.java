/*
 * Keeps the beauty settings: four face-decorate type slots plus one FilterConfig holding the
 * selected type id, skin id, level, type and an enabled flag. The constructor builds the slots
 * from the first category's filter list, reading or creating stored records when persistent, or
 * in-memory ones otherwise. The first time it runs, while typeId is still 0, it picks defaults and
 * saves them. Each setter changes skinInfo and writes it back only in persistent mode, and
 * setTypeId also moves currentType to the slot with the matching id.
 */
package com.lemon.faceu.filter;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.facedecorate.AdjustRecordConfig;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.filter.facedecorate.FaceDecorateStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

public class BeautyTypeManager {
    /**
     * When false, nothing is read from or written to storage, and every change lives only in
     * memory.
     */
    boolean persistent;

    List<FaceDecorateInfo> beautyTypes;

    List<FilterInfo> filterInfos;

    FaceDecorateInfo currentType;
    /**
     * Set in the constructor before the empty-list check, so the setters can use it even when no
     * slots were built.
     */
    FilterConfig skinInfo;

    public BeautyTypeManager(boolean persistent, FilterCategory category, FilterCategory secondCategory) {
        this.persistent = persistent;
        this.filterInfos = category.getFilterInfoList();
        AdjustRecordConfig.getInstance().loadRecords(filterInfos);
        List<FilterInfo> decorateInfos = secondCategory.getFilterInfoList();
        beautyTypes = new ArrayList<>();
        if (persistent) {
            skinInfo = FilterConfig.load();
        } else {
            skinInfo = new FilterConfig(false);
        }
        // With no filter infos this returns early and leaves currentType null. getCurrentType
        // substitutes a default for that case.
        if (filterInfos == null || filterInfos.isEmpty()) {
            Logger2.e("BeautyTypeManager", "decorate info or skin info is null");
            return;
        }

        // Always builds exactly four slots. Missing entries use the loop index as the id, so with
        // two filter infos the ids are [id0, id1, 2, 3].
        for (int i = 0; i < 4; i++) {
            long resourceId;
            if (i < filterInfos.size())
                resourceId = filterInfos.get(i).getResourceId();
            else
                resourceId = i;
            if (persistent) {
                FaceDecorateInfo info = FaceDecorateStorage.getInstance().getInfoById(resourceId);
                // A slot not found in storage is created and saved at once, so later runs load the
                // same object.
                if (info == null) {
                    info = new FaceDecorateInfo(resourceId, true);
                    FaceDecorateStorage.getInstance().save(info);
                }
                beautyTypes.add(info);
            } else {
                beautyTypes.add(new FaceDecorateInfo(resourceId, false));
            }

        }
        // A typeId of 0 counts as not yet chosen; the first filter and the first second-category
        // entry become the defaults, and they are saved once.
        if (skinInfo.typeId == 0) {
            skinInfo.typeId = filterInfos.get(0).getResourceId();

            if (decorateInfos != null && !decorateInfos.isEmpty()) {
                skinInfo.skinId = decorateInfos.get(0).getResourceId();
            }

            if ("vn".equalsIgnoreCase(AppSettings.getInstance().getLocation()) && CaptureSettings.isUseNewPipeline())
                skinInfo.level = 50;

            saveSkinInfo(skinInfo);
        }

        currentType = getTypeById(skinInfo.typeId);
    }

    public FilterConfig getSkinInfo() {
        if (skinInfo == null) {
            skinInfo = new FilterConfig();
        }
        return skinInfo;
    }

    public FaceDecorateInfo getCurrentType() {
        if (currentType == null) {
            return new FaceDecorateInfo(0L, false);
        }
        return currentType;
    }

    /**
     * Linear search over the four slots. An unmatched id gets a new non-persistent info that is
     * not added to beautyTypes, so later lookups of that id build another new one.
     */
    public FaceDecorateInfo getTypeById(long id) {
        for (FaceDecorateInfo info : beautyTypes) {
            if (info.getId() == id)
                return info;
        }
        Logger2.e("BeautyTypeManager", "without info");
        return new FaceDecorateInfo(id, false);
    }

    public void setType(int type) {
        skinInfo.type = type;
        if (persistent) {
            skinInfo.save();
        }
    }

    public void setBeautyEnabled(boolean value) {
        skinInfo.beautyEnabled = value ? 1 : 0;
        if (persistent) {
            skinInfo.save();
        }
    }

    public boolean isBeautyEnabled() {
        return skinInfo.beautyEnabled == 1;
    }

    public void saveSkinInfo(FilterConfig config) {
        if (persistent) {
            config.save();
        }
    }

    /**
     * The id is stored even if it matches no slot; currentType then becomes a detached default
     * from getTypeById.
     */
    public void setTypeId(long id) {
        skinInfo.typeId = id;
        if (persistent) {
            skinInfo.save();
        }
        currentType = getTypeById(id);
    }
}
