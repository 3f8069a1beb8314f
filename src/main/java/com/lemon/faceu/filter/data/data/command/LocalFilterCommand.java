/*
 * Checks each effect slot (filter, skin, beautify, body_reshape, white and wrinkles_teeth) for
 * something to load. For each slot it looks up the selected id and fetches that record from
 * FilterStorageV2. If no record is found, or its download status is not 3, it builds a bundled
 * fallback FilterInfo and starts a LocalFilterLoader for it with that slot's listener. The source
 * must be attached through attach or setSource before run, because executeLocal reads the category
 * ids from it. Slots whose stored record has status 3 start nothing here.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDataStore;
import com.lemon.faceu.filter.data.data.LocalFilterLoader;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.HashMap;

public class LocalFilterCommand implements Command<Object>, DataConsumer<FilterDataStore> {

    private static final String TAG = "UseLocalFilterCommand";
    /**
     * Package-visible and set only through attach or setSource; executeLocal throws a
     * NullPointerException if it is still null.
     */
    FilterDataStore source;
    private final FilterDataManager.FilterLoadListener filterTarget;
    /**
     * Holds the constructor's beautyListener and serves the skin category; decorateTarget serves
     * beautify.
     */
    private final FilterDataManager.FilterLoadListener skinTarget;
    private final FilterDataManager.FilterLoadListener decorateTarget;
    private final FilterDataManager.FilterLoadListener whiteTarget;
    private final FilterDataManager.FilterLoadListener teethTarget;
    private final FilterDataManager.FilterLoadListener bodyTarget;

    @Override
    public void attach(AbstractDataHolder source) {
        // Throws ClassCastException for any holder that is not a FilterDataStore.
        setSource((FilterDataStore) source);
    }

    @Override
    public Object run() {
        return executeLocal();
    }

    public LocalFilterCommand(FilterDataManager.FilterLoadListener filterLoadListener, FilterDataManager.FilterLoadListener
                              beautyListener, FilterDataManager.FilterLoadListener decorateLoadListener,
                              FilterDataManager.FilterLoadListener whiteLoadListener, FilterDataManager.FilterLoadListener teethLoadListener,
                              FilterDataManager.FilterLoadListener bodyLoadListener) {
        filterTarget = filterLoadListener;
        skinTarget = beautyListener;
        decorateTarget = decorateLoadListener;
        whiteTarget = whiteLoadListener;
        teethTarget = teethLoadListener;
        bodyTarget = bodyLoadListener;
    }

    public void setSource(FilterDataStore source) {
        this.source = source;
    }



    /**
     * Always returns null; the work lies in the loaders it starts. Each slot is decided on its
     * own. For example, with ids {filter=42} and record 42 at status 3, the filter slot starts
     * nothing, while skin has no entry, so the -518 beauty_face.zip fallback starts for
     * skinTarget.
     */
    public Void executeLocal() {
        HashMap<String, Long> categoryIds;
        // Online mode uses the live category id map and offline mode uses the offline one;
        // whichever is picked must be non-null.
        if (source.getOnline()) {
            categoryIds = source.getCategoryIds();
        } else {
            categoryIds = source.getOfflineCategoryIds();
        }


        FilterInfo filterInfo = null;

        // The size check only skips the lookup on an empty map, where get would return null
        // anyway.
        if (categoryIds.size() != 0 && categoryIds.get("filter") != null) {
            Long id = categoryIds.get("filter");
            filterInfo = FilterStorageV2.getInstance().getFilterById(id);
        }


        // A missing record or any status other than 3 leads to the bundled fallback (-517,
        // 5001021.zip, detail type 5), loaded for filterTarget.
        if (null == filterInfo || filterInfo.getDownloadStatus() != 3) {
            filterInfo = new FilterInfo();
            filterInfo.setResourceId(-517L);
            filterInfo.setZipUrl("5001021.zip");
            filterInfo.setDetailType(5);
            LocalFilterLoader localFilterLoader = new LocalFilterLoader();
            localFilterLoader.start(filterInfo, filterTarget);
            Logger2.i(TAG, "local filter");
        }

        FilterInfo beautyfilterInfo = null;

        if (categoryIds.size() != 0 && categoryIds.get("skin") != null) {
            Long id = categoryIds.get("skin");
            beautyfilterInfo = FilterStorageV2.getInstance().getFilterById(id);
        }

        // The same rule applies to skin; its fallback also carries version 3 and goes to
        // skinTarget.
        if (null == beautyfilterInfo || beautyfilterInfo.getDownloadStatus() != 3) {
            beautyfilterInfo = new FilterInfo();
            beautyfilterInfo.setResourceId(-518L);
            beautyfilterInfo.setVersion(3L);
            beautyfilterInfo.setZipUrl("beauty_face.zip");
            beautyfilterInfo.setDetailType(3);
            LocalFilterLoader localFilterLoader = new LocalFilterLoader();
            localFilterLoader.start(beautyfilterInfo, skinTarget);
            Logger2.i(TAG, "local beauty");
        }

        FilterInfo decoratefilterInfo = null;

        if (categoryIds.size() != 0 && categoryIds.get("beautify") != null) {
            Long id = categoryIds.get("beautify");
            decoratefilterInfo = FilterStorageV2.getInstance().getFilterById(id);
        }

        // The beautify slot's fallback (-519, version 6) goes to decorateTarget.
        if (null == decoratefilterInfo || decoratefilterInfo.getDownloadStatus() != 3) {
            decoratefilterInfo = new FilterInfo();
            decoratefilterInfo.setResourceId(-519L);
            decoratefilterInfo.setVersion(6L);
            decoratefilterInfo.setZipUrl("decorate_face_normal.zip");
            decoratefilterInfo.setDetailType(4);
            LocalFilterLoader localFilterLoader = new LocalFilterLoader();
            localFilterLoader.start(decoratefilterInfo, decorateTarget);
            Logger2.i(TAG, "local decorate");
        }

        // Body reshape is checked only when canUseAdvancedFeatures is true; otherwise this command
        // never uses bodyTarget.
        if (AppSettings.getInstance().canUseAdvancedFeatures()) {
            FilterInfo reshapeInfo = null;
            if (categoryIds.size() != 0 && categoryIds.get("body_reshape") != null) {
                Long reshapeId = categoryIds.get("body_reshape");
                reshapeInfo = FilterStorageV2.getInstance().getFilterById(reshapeId);
            }
            if (null == reshapeInfo || reshapeInfo.getDownloadStatus() != 3) {
                reshapeInfo = new FilterInfo();
                reshapeInfo.setResourceId(-520L);
                reshapeInfo.setVersion(1L);
                reshapeInfo.setZipUrl("body_normal.zip");
                reshapeInfo.setDetailType(21);
                LocalFilterLoader localFilterLoader = new LocalFilterLoader();
                localFilterLoader.start(reshapeInfo, bodyTarget);
                Logger2.i(TAG, "local body");
            }
        }

        FilterInfo whiteInfo = null;
        // There is no size check here, which gives the same result, because get on an empty map
        // returns null and the fallback is used.
        if (categoryIds.get("white") != null) {
            Long reshapeId = categoryIds.get("white");
            whiteInfo = FilterStorageV2.getInstance().getFilterById(reshapeId);
        }
        if (null == whiteInfo || whiteInfo.getDownloadStatus() != 3) {
            whiteInfo = new FilterInfo();
            whiteInfo.setResourceId(-521L);
            whiteInfo.setVersion(1L);
            whiteInfo.setZipUrl("meibai.zip");
            whiteInfo.setDetailType(18);
            LocalFilterLoader localFilterLoader = new LocalFilterLoader();
            localFilterLoader.start(whiteInfo, whiteTarget);
            Logger2.i(TAG, "local white filter");
        }

        FilterInfo beautifyTeethFaceInfo = null;
        if (categoryIds.get("wrinkles_teeth") != null) {
            Long reshapeId = categoryIds.get("wrinkles_teeth");
            beautifyTeethFaceInfo = FilterStorageV2.getInstance().getFilterById(reshapeId);
        }
        // The teeth slot (-522, Beautify_2Item.zip) reports to teethTarget, the last of the six
        // listeners.
        if (null == beautifyTeethFaceInfo || beautifyTeethFaceInfo.getDownloadStatus() != 3) {
            beautifyTeethFaceInfo = new FilterInfo();
            beautifyTeethFaceInfo.setResourceId(-522L);
            beautifyTeethFaceInfo.setVersion(1L);
            beautifyTeethFaceInfo.setZipUrl("Beautify_2Item.zip");
            beautifyTeethFaceInfo.setDetailType(20);
            LocalFilterLoader localFilterLoader = new LocalFilterLoader();
            localFilterLoader.start(beautifyTeethFaceInfo, teethTarget);
            Logger2.i(TAG, "local whitening teeth and nasolabial folds");
        }

        return null;
    }

    @Override
    public boolean isAsync() {
        return false;
    }
}
