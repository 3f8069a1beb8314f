/*
 * Wraps the private preferences file "filter_category". Each category name is a key whose value is
 * that category's comma-separated resource-id order, as `FilterManager` writes it.
 */
package com.lemon.faceu.filter.data;

import android.content.Context;
import android.content.SharedPreferences;

public class FilterCategoryStorage {
    SharedPreferences mSharedPreferences;
    Context context;

    public FilterCategoryStorage(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        mSharedPreferences = this.context.getSharedPreferences("filter_category", Context.MODE_PRIVATE);
    }

    /**
     * `apply` writes to disk later, but the in-memory value is updated at once, so `getValue` sees
     * it straight away.
     */
    public void saveValue(String category, String orderList) {
        mSharedPreferences.edit().putString(category, orderList).apply();
    }

    /**
     * Null when no order has been saved for the category.
     */
    public String getValue(String category) {
        return mSharedPreferences.getString(category, null);
    }
}
