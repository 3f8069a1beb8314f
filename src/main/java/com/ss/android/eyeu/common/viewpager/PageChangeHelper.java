package com.ss.android.eyeu.common.viewpager;

import android.content.Context;
import android.view.View;

import com.ss.android.eyeu.common.viewpager.indicator.PagerIndicator;
import com.ss.android.eyeu.common.viewpager.indicator.ViewPagerIndicatorHelper;

/**
 * Passes an indicator pager's tab transitions and page changes on to its screen.
 */
public class PageChangeHelper implements PagerIndicator.OnTransitionListener,
        ViewPagerIndicatorHelper.IndicatorPageChangeListener {

    public interface ViewPagerCallback {
        /** The pager came to rest on a page. */
        void onPageStateReset();

        /** A page was selected: true when the selection moved to another page. */
        void onPageChanged(boolean isSelected);

        /** Tab which moved; position is its offset from the selected place, in percent. */
        void onScrolled(PagerIndicator indicator, int which, int position);
    }

    private final ViewPagerCallback callback;
    private PagerIndicator indicator;

    public PageChangeHelper(Context context, ViewPagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void transformPage(View view, int position, float positionOffset) {
        if (positionOffset == 0) {
            callback.onPageStateReset();
        }
        callback.onScrolled(indicator, position, Math.round(positionOffset * 100));
    }

    @Override
    public void onPageChanged(PagerIndicator pagerIndicator, int previousPosition, int currentPosition) {
        indicator = pagerIndicator;
        callback.onPageChanged(previousPosition != currentPosition);
    }
}
