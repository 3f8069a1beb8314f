/*
 * Holds an effect image together with the operation fields that drive the banner, such as ids,
 * share text and action type.
 */
package com.lemon.faceu.business.operation.item;

import com.lemon.faceu.effect.image.EffectImage;

import org.json.JSONArray;

public class OperationItem extends EffectImage {

    public long[] ids;
    public int priority;
    public int displayType;
    public int weight;
    public String shareText;
    public int actionType;
    public int sortOrder;

    public OperationItem(String url, String schema) {
        super(url, schema);
    }

    /**
     * Fills ids with one long per array index. A null array leaves ids unchanged, and an entry
     * that is not a number becomes 0 through optLong.
     */
    public void parseIds(JSONArray intIds) {
        if (intIds == null) {
            return;
        }

        int size = intIds.length();
        ids = new long[size];
        for (int i = 0; i < size; ++i) {
            ids[i] = intIds.optLong(i);
        }
    }
}
