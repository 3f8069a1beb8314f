/*
 * Plain holder for the tip settings that TipsModel parses with Gson from a stored JSON string, one
 * field per named key.
 */
package com.lemon.faceu.business.tips;

import com.google.gson.annotations.SerializedName;

public class TipsConfig {
    @SerializedName("project_name")
    String projectName;
    @SerializedName("daily_count")
    int dailyCount;
    @SerializedName("arrow_offset")
    int arrowOffset;
    @SerializedName("effect_tips_type")
    int effectTipsType;
    @SerializedName("icon_url")
    String iconUrl;
}
