/*
 * Builds maps from tag names to applied filter names, and id or version strings, for each filter
 * detail type. It reads a ';'-separated id list stored under KVSysConfigStorage key 28, and a
 * second list under key 20158. When key 28 is empty, the methods fall back to the 默认 placeholder
 * or to the first matching id in key 20158. Filter records come either from FilterDataManager's
 * filter array or from FilterStorageV2 by id. getTagName and getTagsByType map the same detail
 * types to the same tag names, except that only getTagName maps type 21.
 */
package com.lemon.faceu.filter.report;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lm.components.utils.StringUtils2;

import java.util.HashMap;

/**
 * 滤镜标签 util
 */

public class FilterTags {


    /**
     * When customData is given it is filled in place and returned, otherwise a new map is
     * returned; only the tags set here overwrite existing keys.
     */
    public static HashMap<String, String> addFilterTags(HashMap<String, String> customData) {
        HashMap<String, String> tags = customData != null ? customData : new HashMap<>();

        // An empty key-28 value gives seven fixed tags the 默认 placeholder, and the filter array is
        // not read.
        if (TextUtils.isEmpty(KVSysConfigStorage.getInstance().getString(28))) {
            tags.put("滤镜", "默认");
            tags.put("美颜", "默认");
            tags.put("美型", "默认");
            tags.put("口红", "默认");
            tags.put("腮红", "默认");
            tags.put("眉毛", "默认");
            tags.put("美瞳", "默认");
        } else {
            // Otherwise every non-null array entry whose detail type has a tag name contributes.
            // When two entries share a tag, the one at the higher index wins.
            LongSparseArray<FilterInfo> filterInfoArray = FilterDataManager.getInstance().getFilterInfoArray();
            for (int i = 0; i < filterInfoArray.size(); i++) {
                FilterInfo info = filterInfoArray.valueAt(i);
                if (info != null) {
                    String tagName = getTagName(info);
                    if (!TextUtils.isEmpty(tagName)) {
                        // Falls back to the resource id as text when the name is empty; for
                        // example, an empty name with resource id 42 gives "42".
                        tags.put(tagName, TextUtils.isEmpty(info.getName())
                                ? String.valueOf(info.getResourceId()) : info.getName());
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Unmapped types such as 1 or 20 yield an empty string, which addFilterTags then skips.
     */
    private static String getTagName(FilterInfo info) {
        String key = "";
        switch (info.getDetailType()) {
            case 3:
                key = "美颜";
                break;
            case 4:
                key = "美型";
                break;
            case 5:
                key = "滤镜";
                break;
            case 6:
                key = "口红";
                break;
            case 7:
                key = "腮红";
                break;
            case 8:
                key = "眉毛";
                break;
            case 9:
                key = "修容";
                break;
            case 10:
                key = "眼影";
                break;
            case 11:
                key = "眼线";
                break;
            case 12:
                key = "染发";
                break;
            case 19:
                key = "美瞳";
                break;
            case 21:
                key = "美体";
                break;

            default:
                break;
        }
        return key;
    }

    /**
     * Type 21 yields no key here, so a type-21 query always returns an empty map.
     */
    public static HashMap<String, String> getTagsByType(int filterType) {
        HashMap<String, String> customData = new HashMap<>();
        String key = "";
        switch (filterType) {
            case 3:
                key = "美颜";
                break;
            case 4:
                key = "美型";
                break;
            case 5:
                key = "滤镜";
                break;
            case 6:
                key = "口红";
                break;
            case 7:
                key = "腮红";
                break;
            case 8:
                key = "眉毛";
                break;
            case 9:
                key = "修容";
                break;
            case 10:
                key = "眼影";
                break;
            case 11:
                key = "眼线";
                break;
            case 12:
                key = "染发";
                break;
            case 19:
                key = "美瞳";
                break;

            default:
                break;
        }

        String checkedIds = KVSysConfigStorage.getInstance().getString(28);
        if(TextUtils.isEmpty(checkedIds)){
            if (!TextUtils.isEmpty(key)) {
                customData.put(key, "默认");
            }

        } else {
            // Each id is looked up in FilterStorageV2, and each match of filterType overwrites the
            // previous one, so the last matching id wins. For example, in "5;9;7" where 9 and 7
            // both match, 7's name is kept.
            String arr[] = checkedIds.split(";");
            for (String aArr : arr) {

                long filterId = StringUtils2.parseLong(aArr);
                FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(filterId);
                if (filterInfo != null && filterInfo.getDetailType() == filterType && !TextUtils.isEmpty(key)) {
                    customData.put(key, TextUtils.isEmpty(filterInfo.getName()) ? String.valueOf(filterInfo.getResourceId()) : filterInfo.getName());

                }
            }
        }

        return customData;
    }

    /**
     * CaptureSettings.isUseNewPipeline() picks the source: the new pipeline reads the stored id
     * list, while the other path indexes the manager's array by type.
     */
    public static String getFilterIdByType(int type) {
        if(CaptureSettings.isUseNewPipeline()){
            String checkedIds = KVSysConfigStorage.getInstance().getString(28);
            if(TextUtils.isEmpty(checkedIds)){
                // 没有缓存时，取选中列表中该type下的第一个filterinfo来用
                FilterInfo filterInfo = findFilterInfoByType(type);
                // With no stored list, this returns a resource id rather than a storage id.
                return filterInfo != null ? String.valueOf(filterInfo.getResourceId()) : "";

            }else{
                String[] strings = checkedIds.split(";");
                for(String str : strings){
                    long filterId = StringUtils2.parseLong(str);
                    FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(filterId);
                    if(filterInfo != null && filterInfo.getDetailType() == type){
                        // Returns the first matching token exactly as stored in the list, whereas
                        // the other branches return a resource id.
                        return str;
                    }
                }
            }
        } else{
            LongSparseArray<FilterInfo> filterInfoArray = FilterDataManager.getInstance().getFilterInfoArray();
            // The manager's array is indexed by detail type here, and get(type) returns the entry
            // mounted for that type.
            return filterInfoArray.get(type) == null ? "" : String.valueOf(filterInfoArray.get(type).getResourceId());
        }
        // Reached only when the stored list holds no id of this type.
        return "";
    }

    /**
     * 获取挂载到某一类型上的滤镜版本
     * <p>
     *
     * @param filterType 需要查询版本号的滤镜类型
     */
    public static String getFilterVersionByType(int filterType) {
        // Unlike getFilterIdByType, this ignores the pipeline flag, and a non-empty list only
        // chooses the manager's array; it is never parsed.
        String checkedIds = KVSysConfigStorage.getInstance().getString(28);
        if (TextUtils.isEmpty(checkedIds)) {
            FilterInfo filterInfo = findFilterInfoByType(filterType);
            return filterInfo != null ? String.valueOf(filterInfo.getVersion()) : "";

        } else {
            FilterInfo info = FilterDataManager.getInstance().getFilterInfoArray().get(filterType);
            return info != null ? String.valueOf(info.getVersion()) : "";
        }
    }

    private static FilterInfo findFilterInfoByType(int filterType) {
        // The empty default splits into one empty token, which the isEmpty check skips. The method
        // returns the first stored filter whose detail type matches, or null.
        String result = KVSysConfigStorage.getInstance().getString(20158, "");
        String[] strings = result.split(";");
        for(String str : strings){
            if(!TextUtils.isEmpty(str)) {
                long filterId = StringUtils2.parseLong(str);
                FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(filterId);
                if (filterInfo != null && filterInfo.getDetailType() == filterType) {
                    return filterInfo;
                }
            }
        }
        return null;
    }

    public static FilterInfo getFilterInfo(long id) {
        // Looks the filter up by id in FilterStorageV2, the same lookup the stored-list branches
        // use.
        return FilterStorageV2.getInstance().getFilterById(id);
    }

}
