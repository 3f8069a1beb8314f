/*
 * Builds a map once, in a static initializer, from each category name returned by
 * `BeautifyCategories.getAllBeautifyTypes` to its display-name string id.
 */
package com.lemon.faceu.filter.data;

import com.lemon.faceu.common.R;
import com.lemon.faceu.common.effectstg.BeautifyCategories;

import java.util.HashMap;

public class FilterCategoryNameMap {
    /**
     * Matched by position: the i-th category name gets the i-th id. The order must follow
     * `getAllBeautifyTypes`.
     */
    private final static int categoryNameIds[] = new int[]{
            R.string.str_beautify,
            R.string.str_body,
            R.string.str_normal_filter,
            R.string.str_skin,
            R.string.str_lipstick,
            R.string.str_blush,
            R.string.str_eyebrow,
            R.string.str_feature,
            R.string.str_contacts,
            R.string.str_hair,
            R.string.str_eyeshadow,
            R.string.str_eyeLine,
            R.string.str_makeup,
            R.string.str_white_filter,
            R.string.str_wrinkles_teeth,
    };

    private static HashMap<String, Integer> categoryNameMap = new HashMap<>();

    static {

        String[] categories = BeautifyCategories.Categories.getAllBeautifyTypes();

        for(int i=0;i<categories.length;++i){
            categoryNameMap.put(categories[i], categoryNameIds[i]);
        }
    }

    /**
     * Looks up by the exact category string and unboxes the stored Integer.
     */
    public static int getCategoryNameId(String category){
        return categoryNameMap.get(category);
    }
}
