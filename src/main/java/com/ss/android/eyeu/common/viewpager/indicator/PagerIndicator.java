package com.ss.android.eyeu.common.viewpager.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tab item views kept in step with a pager by ViewPagerIndicatorHelper.
 */
public interface PagerIndicator {

    void setAdapter(IndicatorItemViewFactory factory);

    void setItemClickable(boolean clickable);

    void setOnItemSelectListener(OnItemSelectListener listener);

    void setOnTransitionListener(OnTransitionListener listener);

    void setCurrentItem(int item, boolean anim);

    int getPreSelectItem();

    View getItemView(int item);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);

    /** Makes the item views. */
    interface IndicatorItemViewFactory {
        View getView(int position, View convertView, ViewGroup parent);

        int getCount();
    }

    /** Told when the user taps an item. */
    interface OnItemSelectListener {
        void onItemSelected(View selectItemView, int position, int realPosition);
    }

    /**
     * Told for each item as the pager moves; positionOffset is 0 while the item's page fills the
     * pager and 1 once it is a whole page away.
     */
    interface OnTransitionListener {
        void transformPage(View view, int position, float positionOffset);
    }
}
