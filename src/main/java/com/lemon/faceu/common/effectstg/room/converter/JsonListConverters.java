/*
 * Room type converters that store Long and Integer lists in a column as fastjson JSON text and
 * parse them back; EffectGroupDaoImpl uses the Long pair for the group_items column.
 */
package com.lemon.faceu.common.effectstg.room.converter;

import android.arch.persistence.room.TypeConverter;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonListConverters {
    @TypeConverter
    public static List<Long> fromJsonLongList(String val) {
        return JSON.parseArray(val, Long.class);
    }

    @TypeConverter
    public static String toJsonLongList(List<Long> values) {
        return JSON.toJSONString(values);
    }

    @TypeConverter
    public static List<Integer> fromJsonIntList(String val) {
        return JSON.parseArray(val, Integer.class);
    }

    @TypeConverter
    public static String toJsonIntList(List<Integer> values) {
        return JSON.toJSONString(values);
    }
}
