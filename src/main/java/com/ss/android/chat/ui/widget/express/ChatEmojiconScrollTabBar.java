/*
 * A horizontally scrolling strip of icon tabs. Each addTab call inflates one tab, stores its pair
 * of icons and wires a click that reports the tab's index to the listener. selectTab shows the
 * first icon of the chosen tab and the second icon of every other tab, then scrolls the strip so
 * the chosen tab is fully visible.
 */
package com.ss.android.chat.ui.widget.express;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.android.chat.R;
import com.bytedance.article.common.utility.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiconScrollTabBar extends RelativeLayout {
    private Context ctx;
    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private OnTabClickListener clickListener;
    /**
     * iconViews and tabIcons grow together in addTab, so the same index in both lists refers to
     * the same tab, and selectTab depends on that.
     */
    private List<ImageView> iconViews = new ArrayList<>();
    private List<Pair<Integer, Integer>> tabIcons = new ArrayList<>();

    public ChatEmojiconScrollTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChatEmojiconScrollTabBar(Context context) {
        this(context, null);
    }

    /**
     * defStyleAttr is not passed on; this only delegates to the two-argument constructor.
     */
    public ChatEmojiconScrollTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.ctx = context;

        // The layout is inflated into this view first, so the two lookups that follow find the
        // scroll view and the tab container inside it.
        LayoutInflater.from(context).inflate(R.layout.express_widget_emojicon_tab_bar, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
    }

    public void addTab(int defaultRes, int unselectRes) {
        // selectTab uses first as the icon for the selected tab and second as the icon for tabs
        // that are not selected.
        tabIcons.add(new Pair<>(defaultRes, unselectRes));

        View tab = View.inflate(ctx, R.layout.express_scroll_tab_item, null);
        ImageView iv = (ImageView) tab.findViewById(R.id.iv_icon);
        // A new tab shows its first icon until selectTab runs.
        iv.setImageResource(defaultRes);
        // Each tab is fixed at 60 dp wide and fills the container's height.
        iv.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dip2px(ctx, 60), LayoutParams.MATCH_PARENT));
        tabContainer.addView(tab);

        iconViews.add(iv);
        // The index is fixed when the tab is added, so the third added tab always reports 2.
        final int index = iconViews.size() - 1;
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after tabs are added
                // still receives their clicks; with no listener, a click does nothing.
                if (ChatEmojiconScrollTabBar.this.clickListener != null) {
                    clickListener.onTabSelected(index);
                }
            }
        });
    }

    /**
     * If pager matches no tab index, every tab shows its second icon and no scroll happens.
     */
    public void selectTab(int pager) {
        scrollToTab(pager);

        for (int index = 0;index < iconViews.size();index++) {
            if (pager == index) {
                iconViews.get(index).setImageResource(tabIcons.get(index).first);
            } else {
                iconViews.get(index).setImageResource(tabIcons.get(index).second);
            }
        }
    }

    private void scrollToTab(final int position) {
        // A position at or beyond the number of tabs is skipped.
        if (position < tabContainer.getChildCount()) {
            // The scroll is posted to run later, after layout has given the children their
            // positions and widths.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int scrollX = scrollView.getScrollX();
                    int x = (int) ViewCompat.getX(tabContainer.getChildAt(position));

                    // If the tab starts left of the visible area, the strip scrolls so the tab's
                    // left edge aligns with the left edge of the view; for example, scrollX 200
                    // and x 120 give scrollTo(120).
                    if (x < scrollX) {
                        scrollView.scrollTo(x, 0);
                    } else {
                        int itemWidth = tabContainer.getChildAt(position).getWidth();
                        //滚动视图的可见宽度
                        int scrollArea = scrollView.getWidth();
                        int eX = x + itemWidth;

                        // If the tab ends past the visible right edge, the strip scrolls to align
                        // the tab's right edge; for example, x 300, width 180, view width 360 and
                        // scrollX 0 give eX 480 > 360, so scrollTo(120). A tab that is already
                        // fully visible causes no scroll.
                        if (eX > scrollX + scrollArea) {
                            scrollView.scrollTo(eX - scrollArea, 0);
                        }
                    }
                }
            });
        }
    }

    public interface OnTabClickListener {
        void onTabSelected(int position);
    }

    public void setTabBarItemClickListener(OnTabClickListener tabBarItemClickListener) {
        clickListener = tabBarItemClickListener;
    }
}
