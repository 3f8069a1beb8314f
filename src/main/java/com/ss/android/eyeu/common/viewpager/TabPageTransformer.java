/*
 * Animates a three-tab pager indicator as the pager scrolls, and swaps tab icons when the page
 * changes. transformPage slides tab 0 left and tab 2 right, while the centre tab shrinks from 76dp
 * to 34dp and drops into line. onPageChanged records the selected page, passes the change to the
 * listener, and restyles the icons and the centre CircleTabView. Both methods share selectedPage,
 * which decides whether the centre tab and the bar are hidden.
 */
package com.ss.android.eyeu.common.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.article.common.utility.ViewUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.viewpager.indicator.PagerIndicator;
import com.ss.android.eyeu.common.viewpager.indicator.ViewPagerIndicatorHelper;

public class TabPageTransformer implements PagerIndicator.OnTransitionListener,
        ViewPagerIndicatorHelper.IndicatorPageChangeListener {
    private int rightTranslation = 0;
    private int leftTranslation = 0;
    private float verticalOffset = 0;
    private float baseSize;
    private float sizeRange;
    /**
     * Stays -1 until the first onPageChanged, so the hide logic below stays off until then.
     */
    private int selectedPage = -1;
    private TabPageTransformer.TabChangeListener listener;

    public TabPageTransformer(Context context, TabPageTransformer.TabChangeListener listener) {
        this.verticalOffset = ViewUtils.dip2Px(context, 40);
        this.baseSize = ViewUtils.dip2Px(context, 34);
        this.sizeRange = ViewUtils.dip2Px(context, 76) - this.baseSize;
        this.listener = listener;
    }

    @Override
    public void transformPage(View view, int position, float positionOffset) {

        // Snap offsets close to the ends to exactly 0 or 1
        if (positionOffset < 0.01F) {
            positionOffset = 0;
        }
        if (positionOffset > 0.99F) {
            positionOffset = 1;
        }


        // When page 1 is selected and fully settled (offset 0), the centre tab is hidden and the
        // listener hides the bar. Any scroll away shows both again.
        if (selectedPage == 1 && position == 1) {

            if (positionOffset == 0) {
                view.setVisibility(View.GONE);
                listener.setBarHidden(true);
            } else {
                view.setVisibility(View.VISIBLE);
                listener.setBarHidden(false);
            }
        } else {
            view.setVisibility(View.VISIBLE );
        }

        //Pivot to the page center
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        view.setPivotX(pageWidth / 2);
        view.setPivotY(pageHeight / 2);

        // Fades out and partly back in: offset 0 gives 1, 0.5 gives 0.2, 0.625 gives 0, and 1
        // gives 0.6.
        float alpha = Math.abs(1 - 1.6f * positionOffset);

        //Animation done here
        switch (position) {
            case 0:
                // The slide distance is taken from layout on the first call and then cached. A
                // zero result means the view was not laid out yet, so it is read again on the next
                // call.
                if (rightTranslation == 0){
                    rightTranslation = view.getRight() - view.getWidth();
                }
                view.setTranslationX(-(int) (positionOffset * rightTranslation));
                break;

            case 2:
                if (leftTranslation == 0){
                    leftTranslation = view.getLeft();
                }
                view.setTranslationX((int) (positionOffset * leftTranslation));
                break;
            case 1:
                float centerOffset = 1 - positionOffset;
                // centerOffset runs from 1 to 0. At offset 0 the tab is 76dp and raised 40dp. At
                // 0.5 it is 55dp and raised 20dp. At 1 it is 34dp and not raised.
                int newWidthHeight = (int) (baseSize + sizeRange * centerOffset);
                view.setTranslationY((int) (-((centerOffset)) * verticalOffset));
                if (newWidthHeight != 0) {
                    ViewUtils.updateLayout(view, newWidthHeight, newWidthHeight);
                }
                break;
        }

        view.setAlpha(alpha);

    }

    @Override
    public void onPageChanged(PagerIndicator indicator, int oldPageIndex, int newPageIndex) {
        if (listener != null) {
            listener.onTabSelected(indicator, oldPageIndex, newPageIndex);
        }
        // Set after the listener call, so during onTabSelected the field still holds the old page.
        selectedPage = newPageIndex;
        updateTabIcons(indicator, newPageIndex);
    }

    private void updateTabIcons(PagerIndicator indicator, int pageIndex){

        // This expects item 1 to be a CircleTabView and items 0 and 2 to contain an R.id.icon
        // ImageView. Otherwise the casts throw.
        CircleTabView circle2 = (CircleTabView) indicator.getItemView(1);
        ImageView tab1 = (ImageView) indicator.getItemView(0).findViewById(R.id.icon);
        ImageView tab3 = (ImageView) indicator.getItemView(2).findViewById(R.id.icon);

        // Mode 1: white ring with shadow, mode 2: grey ring
        switch (pageIndex){
            case 0:
                circle2.setMode(2);
                tab1.setImageResource(R.drawable.tab_chatlist_selected);
                tab3.setImageResource(R.drawable.tab_story);

                break;
            case 1:
                circle2.setMode(1);
                tab1.setImageResource(R.drawable.tab_chatlist_white);
                tab3.setImageResource(R.drawable.tab_story_white);
                break;
            case 2:
                circle2.setMode(2);
                tab1.setImageResource(R.drawable.tab_chatlist);
                tab3.setImageResource(R.drawable.tab_story_selected);
                break;
        }

        // setMode does not redraw, so this invalidate makes the new ring style appear.
        circle2.invalidate();

    }

    public interface TabChangeListener{

        void setBarHidden(boolean hidden);

        void onTabSelected(PagerIndicator indicator, int oldPageIndex, int newPageIndex);
    }
}
