/*
 * Collects camera-screen state for analytics: which panel type is open, whether the current
 * sticker is collected, and a snapshot of face detection results. Once registerEventListeners has
 * been called, bar-show and filter-category events arriving through the EventBus update
 * curBarType. resetOpenBroadType copies curBarType into openBroadType, which getOpenBroadType
 * hands to reporting. setEffect and refreshCollectFlag keep collectFlag in step with the current
 * effect id.
 */
package com.lemon.faceu.core.camera.report;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.events.EffectOrFilterBarShowEvent;
import com.lemon.faceu.decorate.report.ReportHelper;
import com.lemon.faceu.filter.event.FilterCategoryEvent;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.camerabase.detect.FaceStyleItem;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.fucv.FuCvDetector;

public class CameraReportData {
    private long mEffectId;
    private String openBroadType = "";
    private String curBarType = "";
    private String collectFlag = "";
    private String lastFilterCategory = "";

    /**
     * Pair this with unregisterEventListeners; both listeners are added and removed together.
     */
    public void registerEventListeners() {
        EventBus.getInstance().subscribe("EffectOrFilterBarShowEvent", barShowListener);
        EventBus.getInstance().subscribe("FilterCategoryEvent", filterSelectListener);
    }

    public void unregisterEventListeners() {
        EventBus.getInstance().unsubscribe("EffectOrFilterBarShowEvent", barShowListener);
        EventBus.getInstance().unsubscribe("FilterCategoryEvent", filterSelectListener);
    }

    ///////////// 拍摄页开启美妆类型、滤镜更新 ////////////
    EventListener barShowListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            EffectOrFilterBarShowEvent filterBarShowEvent = (EffectOrFilterBarShowEvent) event;
            updateBarType(filterBarShowEvent.barVisible, filterBarShowEvent.showType);
        }
    };

    EventListener filterSelectListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            FilterCategoryEvent filterTypeSelectedEvent = (FilterCategoryEvent) event;
            onFilterTypeSelected(filterTypeSelectedEvent.category);
        }
    };

    public String getOpenBroadType() {
        Logger2.d("CameraReportData", "getCurOpenBroadType = " + openBroadType);
        return openBroadType;
    }

    public void resetOpenBroadType() {
        openBroadType = curBarType;
    }

    public void setEffect(long effectId, boolean isClick) {
        this.mEffectId = effectId;
        setCollectFlag(isClick);
    }

    /**
     * A show event whose type matches neither constant leaves curBarType unchanged; hiding clears
     * it to an empty string.
     */
    private void updateBarType(boolean show, int showType) {
        if (show) {
            if (showType == EffectOrFilterBarShowEvent.barShowCount) {
                curBarType = "sticker";
            } else if (showType == EffectOrFilterBarShowEvent.defaultShowType) {
                // Reuses the category of the last filter selection, which is empty if none has
                // been selected yet.
                curBarType = categoryToReportType(lastFilterCategory);
            }
        } else {
            curBarType = "";
            Logger2.d("CameraReportData", "hide  bar -----");
        }
    }

    private void onFilterTypeSelected(String category) {
        curBarType = categoryToReportType(category);
        lastFilterCategory = category;
    }

    /**
     * Skin and facial makeup categories both map to "beauty"; a category that matches none of the
     * checks gives an empty string.
     */
    private String categoryToReportType(String category) {
        String reportType = "";
        if (EffectUtils.isBeautifyType(category)) {
            reportType = "reshape";
        } else if (EffectUtils.isFilterType(category)) {
            reportType = "filter";
        } else if (EffectUtils.isSkinType(category)) {
            reportType = "beauty";
        } else if (EffectUtils.isFacialMakeupType(category)) {
            reportType = "beauty";
        }
        return reportType;
    }

    ///////////// 拍摄页贴纸收藏是否打开 ////////////
    public String getCollectFlag() {
        return collectFlag;
    }

    public void refreshCollectFlag() {
        // Takes the bar-type snapshot first, so openBroadType and collectFlag describe the same
        // moment.
        resetOpenBroadType();

        if (mEffectId != -413L) {
            EffectInfo effectInfo = EffectStorage.getInstance().getEffect(mEffectId);
            if (null != effectInfo) {
                // Updates the flag only when the effect is found in storage; otherwise the
                // previous flag stays.
                setCollectFlag(effectInfo.getCollectionTime() > 0);
            }
        }
    }

    private void setCollectFlag(boolean isClick) {
        // With mEffectId at -413 the flag is empty; any other id gets "1" when isClick is true and
        // "0" otherwise.
        if (mEffectId == -413L) {
            collectFlag = "";
        } else {
            collectFlag = isClick ? "1" : "0";
        }
    }

    // sdk数据快照上报
    public void reportDetectResults() {
        // Without a detection result, nothing is reported: not gender, age or count.
        FaceStyleItem styleItem = FuCvDetector.getInstance().getFaceAttributes();
        if (styleItem == null) {
            return;
        }
        int[] genderArray = styleItem.getGenders();
        String genderStr = "none";
        if (genderArray != null && genderArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < genderArray.length; i++) {
                String genderName = "other";
                if (genderArray[i] == 0) {
                    genderName = "female";
                } else if (genderArray[i] == 1) {
                    genderName = "male";
                }
                sb.append(genderName).append(",");
            }
            // Drops the trailing comma, so genders [0, 1, 2] become "female,male,other"; a null or
            // empty array reports "none".
            genderStr = sb.substring(0, sb.length() - 1);
        }
        Logger2.i("CameraReportData", "genderStr = " + genderStr);
        ReportHelper.setGender(genderStr);

        float[] ageArray = styleItem.getAges();
        String ageStr = "none";
        if (ageArray != null && ageArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ageArray.length; i++) {
                // The int cast truncates, so ages [23.7, 31.2] report "23,31".
                sb.append((int) ageArray[i]).append(",");
            }
            ageStr = sb.substring(0, sb.length() - 1);
        }
        Logger2.d("CameraReportData", "ageStr = " + ageStr);
        ReportHelper.setAge(ageStr);

        Logger2.d("CameraReportData", "takeNum = " + styleItem.getCount());
        ReportHelper.setTakeNum(styleItem.getCount());
    }
}
