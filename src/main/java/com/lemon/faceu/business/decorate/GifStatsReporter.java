/*
 * Sends analytics events for the GIF recording flow through the shared ReportManager singleton.
 * Each public method builds a string-to-string parameter map and reports it under a fixed event
 * name. The record, save and share events start from buildParams, which adds the current filter
 * tags and an effect name, and then add their own speed and platform fields.
 */
package com.lemon.faceu.business.decorate;

import android.text.TextUtils;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.report.FilterTags;

import java.util.HashMap;
import java.util.Map;

public class GifStatsReporter {

    /**
     * Starts from the map that FilterTags fills in, then adds the effect entry. A null or empty
     * name is sent as the literal text "null", so the effect key is present in every record, save
     * and share event.
     */
    private static HashMap<String, String> buildParams(String filterName) {
        HashMap<String, String> paramsMap = FilterTags.addFilterTags(new HashMap<>());
        paramsMap.put("特效", TextUtils.isEmpty(filterName) ? "null" : filterName);
        return paramsMap;
    }

    public static void reportClickEntry(boolean isOnClick) {
        Map<String, String> paramsMap = new HashMap<>();
        // The status value is one of two fixed labels, chosen by isOnClick.
        paramsMap.put("状态", isOnClick ? "打开" : "关闭");
        ReportManager.getInstance().reportEvent("gif_click_entry", paramsMap, new StatsPltf[0]);
    }

    public static void reportStartRecord(String filterName) {
        HashMap<String, String> paramsMap = buildParams(filterName);
        ReportManager.getInstance().reportEvent("gif_start_record_paramsV2", paramsMap, new StatsPltf[0]);
    }

    public static void reportSave(String filterName, String durationLabel) {
        HashMap<String, String> paramsMap = buildParams(filterName);
        paramsMap.put("速度", durationLabel);
        ReportManager.getInstance().reportEvent("gif_save_paramsV2", paramsMap, new StatsPltf[0]);
    }

    public static void reportShare(String filterName, String type, String durationLabel) {
        HashMap<String, String> paramsMap = buildParams(filterName);
        paramsMap.put("平台", type);
        paramsMap.put("速度", durationLabel);
        ReportManager.getInstance().reportEvent("gif_share_paramsV2", paramsMap, new StatsPltf[0]);
    }

    public static void reportEmojiEditOption(String click) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("click", click);
        // Unlike the other events, this one passes a one-element platform array instead of an
        // empty one.
        ReportManager.getInstance().reportEvent("click_gif_emoji_edit_page_option", paramsMap, new StatsPltf[]{StatsPltf.TOUTIAO});
    }
}
