package com.lemon.faceu.filter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.filter.data.data.FilterDataManager;

/**
 * The beauty settings of one filter set: the chosen face type (the "beautify" category's id) and
 * skin, their levels, the skin filter id and whether beauty is on. The persistent set is kept as JSON in the
 * system KV store under KEY. The skin id, selected type and skin level are the ones of
 * BeautyTypeItemData, which DecorateHelper reads.
 */
public class FilterConfig extends BeautyTypeItemData {
    static final String KEY = "sys_filter_beauty_config";

    public long typeId;
    public int level;
    public int beautyEnabled = 1;
    public int beautyLevel;
    public long filterId;
    public long skinFilterId;
    public long currentDecorateId;

    private transient boolean persistent = true;

    public FilterConfig() {
    }

    public FilterConfig(boolean persistent) {
        this.persistent = persistent;
    }

    /** The settings of the filter set in use. */
    public static FilterConfig getInstance() {
        return FilterDataManager.getInstance().getCurrentFilterParams();
    }

    /** The saved settings, or defaults when none were saved. */
    public static FilterConfig load() {
        String json = KVSysConfigStorage.getInstance().getString(KEY, null);
        FilterConfig config = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                config = JSON.parseObject(json, FilterConfig.class);
            } catch (Exception e) {
                config = null;
            }
        }
        return config != null ? config : new FilterConfig();
    }

    public void save() {
        if (persistent) {
            KVSysConfigStorage.getInstance().setString(KEY, JSON.toJSONString(this));
        }
    }

    public void reset() {
        super.reset();
        typeId = 0;
        skinId = 0;
        level = 0;
        beautyEnabled = 1;
        beautyLevel = 0;
        filterId = 0;
        skinFilterId = 0;
        currentDecorateId = 0;
        save();
    }
}
