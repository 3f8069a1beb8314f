/*
 * Static helpers that turn filter-panel actions into analytics events sent through ReportManager.
 * Many build a string-keyed map and add two shared fields. enter_from is "camera" when
 * CaptureSettings uses the new pipeline and "edit_page" otherwise. type is "unknown" on the new
 * pipeline; otherwise it is "pic" when the default id is 1001 and "video" for any other id.
 * Several methods return without sending anything when a required argument is empty or invalid.
 */
package com.lemon.faceu.filter.report;

import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class FilterPageReport {
    private static final String TAG = "FilterPageReport";

    public static void reportOpenPanel(String enterFrom) {
        // The argument itself is the event name, and no parameters are attached.
        ReportManager.getInstance().reportEvent(enterFrom, StatsPltf.TOUTIAO);
    }

    public static void reportEnterSubFilter(String id, String name) {
        // If either value is empty, a warning is logged and nothing is sent.
        if (TextUtils.isEmpty(String.valueOf(id)) || TextUtils.isEmpty(name)) {
            Logger2.w(TAG, "reportEnterSubFilter: groupId=" + id + " groupName=" + name);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("beauty_id", String.valueOf(id));
        params.put("beauty_name", name);
        params.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            params.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            params.put("type", "unknown");
        }
        // Sent to two StatsPltf targets; every other method here sends to one.
        ReportManager.getInstance().reportEvent("enter_special_effect_beauty_detail",
                params,
                new StatsPltf[] { StatsPltf.TOUTIAO, StatsPltf.UM });
    }

    public static void reportFilterClick(FilterCategory parentGroup, String viewScene, boolean hasTips) {
        if (parentGroup != null && !TextUtils.isEmpty(viewScene)) {
            // Uses the group's category string as the group type; a null group or an empty scene
            // sends nothing.
            reportGroupClick(parentGroup.getCategory(), viewScene, hasTips);
        }
    }

    public static void reportGroupClick(String groupType, String viewScene, boolean hasTips) {
        if (StringUtils2.isEmpty(groupType) || TextUtils.isEmpty(viewScene)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Here enter_from is the caller's scene, not the value derived from the pipeline.
        params.put("enter_from", viewScene);
        params.put("tips", hasTips ? "yes" : "no");
        if (!CaptureSettings.isUseNewPipeline()) {
            params.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            params.put("type", "unknown");
        }

        String eventName = "";
        // The first matching type check wins, and skin and complexion types share one event name.
        // A type that matches none leaves the name empty, so only the debug log runs.
        if (EffectUtils.isFilterType(groupType)) {
            eventName = "click_special_effect_filter_option";
        } else if (EffectUtils.isSkinType(groupType)) {
            eventName = "click_special_effect_beauty_option";
        } else if (EffectUtils.isBeautifyType(groupType)) {
            eventName = "click_special_effect_shape_option";
        } else if (EffectUtils.isComplexionType(groupType)) {
            eventName = "click_special_effect_beauty_option";
        } else if (EffectUtils.isBodyReshapeType(groupType)) {
            eventName = "click_special_effect_body_option";
        }
        Logger2.d(TAG, "group.type = " + groupType + ",event Name = " + eventName);
        if (!TextUtils.isEmpty(eventName)) {
            ReportManager.getInstance().reportEvent(eventName,
                    params,
                    new StatsPltf[] { StatsPltf.TOUTIAO });
        }
    }

    /**
     * @param viewPagerIndex 入口页面
     * @param hasTips 是否有提示
     */
    public static void reportOpenOption(String viewPagerIndex, boolean hasTips) {
        if (TextUtils.isEmpty(viewPagerIndex)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enter_from", viewPagerIndex);
        params.put("tips", hasTips ? "yes" : "no");
        ReportManager.getInstance().reportEvent("open_special_effect_option",
            params,
            new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    /**
     * @param viewPagerIndex 入口页面
     * @param hasTips 是否有提示
     */
    public static void reportClickFilterOption(String viewPagerIndex, boolean hasTips) {
        if (TextUtils.isEmpty(viewPagerIndex)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enter_from", viewPagerIndex);
        params.put("tips", hasTips ? "yes" : "no");
        // Same event name that reportGroupClick uses for filter types, but without the type field.
        ReportManager.getInstance().reportEvent("click_special_effect_filter_option",
                params,
                new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportShapeCategory(String faceStyle) {
        // reportShapeCategoryById also lands here, so a null or empty style name sends nothing.
        if (TextUtils.isEmpty(faceStyle)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("reshape_type", faceStyle);
        params.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            params.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            params.put("type", "unknown");
        }
        ReportManager.getInstance().reportEvent("click_special_effect_shape_category",
           params,
           new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportShapeRestorePopup(boolean isContinue) {
        HashMap<String, String> params = new HashMap<>();
        // "continue" when true and "cancel" when false; the body and beauty popup reports below
        // use the same mapping.
        params.put("click", isContinue ? "continue" : "cancel");
        ReportManager.getInstance().reportEvent("click_special_effect_shape_restore_popup",
                params,
                new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportBodyRestorePopup(boolean isContinue) {
        HashMap<String, String> params = new HashMap<>();
        params.put("click", isContinue ? "continue" : "cancel");
        ReportManager.getInstance().reportEvent("click_special_effect_body_restore_popup",
                params,
                new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportBeautyRestorePopup(boolean isContinue) {
        HashMap<String, String> params = new HashMap<>();
        params.put("click", isContinue ? "continue" : "cancel");
        ReportManager.getInstance().reportEvent("click_special_effect_beauty_restore_popup",
                params,
                new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportBeautyRestore() {
        ReportManager.getInstance().reportEvent("click_special_effect_beauty_restore",
                StatsPltf.TOUTIAO);
    }

    public static void reportShapeCategoryById(int style) {
        // Converts the style number to a name through EffectUtils; the empty check happens in
        // reportShapeCategory.
        reportShapeCategory(EffectUtils.getFaceStyleName(style));
    }

    public static void reportFilterItemClick(FilterInfo info) {
        if (info == null) {
            return;
        }

        ReportManager reportManager = ReportManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        // An empty category or a resource id below 1 sends nothing.
        boolean invalidate =
            TextUtils.isEmpty(info.getCategory()) || info.getResourceId() < 1;
        if (invalidate) {
            return;
        }
        String category = info.getCategory();
        // The category is non-empty here, so the string switch never sees null. Categories other
        // than the four cases send nothing.
        switch (category) {
          case "beautify":
              map.put("shape", info.getResourceId());
              reportManager.reportEvent("click_special_effect_shape", map,
                  new StatsPltf[] { StatsPltf.TOUTIAO });
              break;
          case "skin":
              map.put("beauty", info.getResourceId());
              reportManager.reportEvent("click_special_effect_beauty", map,
                  new StatsPltf[] { StatsPltf.TOUTIAO });
              break;
          case "filter":
              // Here "filter" holds the id, while reportFilterClickWithSource sends the same event
              // with the name under "filter" and the id under "filter_id".
              map.put("filter", info.getResourceId());
              map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
              if (!CaptureSettings.isUseNewPipeline()) {
                  map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
              } else {
                  map.put("type", "unknown");
              }
              reportManager.reportEvent("click_special_effect_filter", map,
                  new StatsPltf[] { StatsPltf.TOUTIAO });
              break;
          case "body_reshape":
              // A display name that matches no body part is sent as an empty body_name.
              map.put("body_name", bodyPartName(info.getDisplayName()));
              map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
              if (!CaptureSettings.isUseNewPipeline()) {
                  map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
              } else {
                  map.put("type", "unknown");
              }
              reportManager.reportEvent("enter_special_effect_body_detail", map,
                  new StatsPltf[] { StatsPltf.TOUTIAO });
              break;
          default:
              break;
      }
    }

    private static String bodyPartName(String displayName) {
        // Compares against the app's resource strings, so the display name must equal the text for
        // the current locale. Example: the small_head string gives "head". The first match wins.
        if (AppSettings.getInstance().getContext().getString(R.string.thin_body).equals(displayName)) {
            return "whole";
        } else if (AppSettings.getInstance().getContext().getString(R.string.small_head).equals(displayName)) {
            return "head";
        } else if (AppSettings.getInstance().getContext().getString(R.string.long_leg).equals(displayName)) {
            return "leg";
        } else if (AppSettings.getInstance().getContext().getString(R.string.thin_leg).equals(displayName)) {
            return "thinleg";
        } else if (AppSettings.getInstance().getContext().getString(R.string.thin_waist).equals(displayName)) {
            return "waist";
        } else if (AppSettings.getInstance().getContext().getString(R.string.big_breast).equals(displayName)) {
            return "chest";
        } else if (AppSettings.getInstance().getContext().getString(R.string.big_hip).equals(displayName)) {
            return "hip";
        } else if (AppSettings.getInstance().getContext().getString(R.string.thin_arm).equals(displayName)) {
            return "arm";
        } else if (AppSettings.getInstance().getContext().getString(R.string.swan_neck).equals(displayName)) {
            return "shoulder";
        }
        return "";
    }

    /**
     * 点击滤镜，上报滤镜id，滤镜名称，是否被收藏，来源
     */
    public static void reportFilterClickWithSource(FilterInfo info, String source) {
        HashMap<String, Object> map = new HashMap<>();
        // info is dereferenced without a null check, so callers must pass a filter.
        map.put("filter_id", info.getResourceId());
        map.put("filter", info.getName());
        map.put("filter_collection", info.getCollectionTime() > 0 ? 1 : 0);
        // A null source is sent as an empty string.
        map.put("source", source == null ? "" : source);
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        ReportManager.getInstance().reportEvent("click_special_effect_filter",
            map,
            new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportCollectFilter(long id, String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("filter_id", id);
        map.put("filter", name);
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        // Same fields as reportCollectFilterCancel; only the event name differs.
        ReportManager.getInstance().reportEvent("collect_filter",
            map,
            new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportCollectFilterCancel(long id, String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("filter_id", id);
        map.put("filter", name);
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        ReportManager.getInstance().reportEvent("collect_filter_cancel",
            map,
            new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportSwitchFilterWithSlide(long id, String name, int collected) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("filter_id", id);
        map.put("filter", name);
        // Passed through as given; FilterController sends 1 for a filter with a positive
        // collection time and 0 otherwise.
        map.put("filter_collection", collected);
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        ReportManager.getInstance().reportEvent("switch_filter_with_slide",
            map,
            new StatsPltf[] { StatsPltf.TOUTIAO });
    }

    public static void reportFilterHidden(long id, String name, boolean hidden) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("filter_id", id);
        map.put("filter", name);
        // true maps to "0" and false maps to "1".
        map.put("hidden_type", hidden ? "0" : "1");
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        ReportManager.getInstance().reportEvent("click_filter_hidden",
            map,
            new StatsPltf[] { StatsPltf.TOUTIAO });
    }
}
