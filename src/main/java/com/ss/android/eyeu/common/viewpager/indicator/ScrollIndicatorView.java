package com.ss.android.eyeu.common.viewpager.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The main screen's tab bar: one cell (a RelativeLayout, so item views place themselves with
 * RelativeLayout rules) per item in a horizontally scrolling row. Taps select items; pager
 * scrolling is passed to the transition listener for every item.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements PagerIndicator {

    /** Measure mode 0: the cells share the bar's width equally. */
    public static final int MEASURE_MODE_SPLIT = 0;

    private final LinearLayout row;
    private IndicatorItemViewFactory factory;
    private OnItemSelectListener itemSelectListener;
    private OnTransitionListener transitionListener;
    private boolean itemClickable = true;
    private int measureMode = -1;
    private int selectedItem = -1;
    private int preSelectItem = -1;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnMeasureMode(int mode) {
        measureMode = mode;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setLayoutParams(cellParams());
        }
    }

    private LinearLayout.LayoutParams cellParams() {
        return measureMode == MEASURE_MODE_SPLIT
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setAdapter(IndicatorItemViewFactory factory) {
        this.factory = factory;
        row.removeAllViews();
        for (int i = 0; i < factory.getCount(); i++) {
            final int position = i;
            RelativeLayout cell = new RelativeLayout(getContext());
            cell.addView(factory.getView(i, null, cell));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickable && itemSelectListener != null) {
                        itemSelectListener.onItemSelected(getItemView(position), position, position);
                    }
                }
            });
            row.addView(cell, cellParams());
        }
        if (selectedItem >= factory.getCount()) {
            selectedItem = -1;
        }
    }

    @Override
    public void setItemClickable(boolean clickable) {
        itemClickable = clickable;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        if (factory == null || item < 0 || item >= factory.getCount()) {
            return;
        }
        if (item != selectedItem) {
            preSelectItem = selectedItem;
            selectedItem = item;
        }
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == item);
        }
        onPageScrolled(item, 0, 0);
        View cell = row.getChildAt(item);
        int x = cell.getLeft() - (getWidth() - cell.getWidth()) / 2;
        if (anim) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public View getItemView(int item) {
        if (item < 0 || item >= row.getChildCount()) {
            return null;
        }
        return ((ViewGroup) row.getChildAt(item)).getChildAt(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (transitionListener == null) {
            return;
        }
        for (int i = 0; i < row.getChildCount(); i++) {
            float selected = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0;
            transitionListener.transformPage(getItemView(i), i, 1 - selected);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
