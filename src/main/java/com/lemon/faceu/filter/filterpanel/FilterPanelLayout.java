/*
 * Inflates a panel around a FilterPanelContentBar and adds two overlays. One is an extra-button
 * area holding jump-to-start and jump-to-end layouts, shown after quick repeated flings; the other
 * is a collection tip button that jumps the bar back to the start. Fling and scroll listeners on
 * the bar show and hide these overlays. The isProgrammaticScroll and isScrollingToGroup flags hold
 * back PanelListener calls until the next idle state clears them. Delayed work runs on mUiHandler,
 * and each hide task is removed before it is posted again, so at most one copy of each hide task
 * is pending. reloadFilters gives the bar its adapter.
 */
package com.lemon.faceu.filter.filterpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.anim.AnimationListenerAdapter;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lm.components.utils.DimenUtils;

public class FilterPanelLayout extends RelativeLayout {
    public interface PanelListener {
        void onPanelIdle();
    }
    FilterPanelContentBar contentBar;
    RelativeLayout extraButtonLayout;
    RelativeLayout scrollLeftLayout;
    RelativeLayout scrollRightLayout;
    ImageView scrollLeftIcon;
    ImageView scrollRightIcon;
    FrameLayout collectionTipButton;
    ImageView collectionTipIcon;

    Context mContext;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    private PanelListener panelListener;

    /**
     * Time of the previous fling. The arrow appears only when a fling faster than flingThreshold
     * follows any earlier fling within 2000ms. At density 3 the threshold is 3000 px/s, so a 3500
     * px/s fling 1.5s after the last one shows it, while the same fling 2.5s later does not.
     */
    long lastScrollTime;
    int flingThreshold = DimenUtils.dpToPx(1000);
    RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            if (Math.abs(velocityX) > flingThreshold) {
                if (System.currentTimeMillis() - lastScrollTime < 2000) {
                    // A positive velocityX passes toLeft = true, which shows the jump-to-end
                    // layout; a negative one shows jump-to-start.
                    showScrollArrow(velocityX > 0);
                }
            }
            // A fling opposite to the arrow that is shown hides the overlay, because that arrow no
            // longer matches the scroll direction.
            if (velocityX > 0 && scrollLeftLayout.getVisibility() == View.VISIBLE) {
                hideExtraButton();
            }
            if (velocityX < 0 && scrollRightLayout.getVisibility() == View.VISIBLE) {
                hideExtraButton();
            }
            lastScrollTime = System.currentTimeMillis();
            // Returning false lets RecyclerView run its own fling.
            return false;
        }
    };

    private boolean isProgrammaticScroll;
    private boolean isScrollingToGroup;

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // In the middle of the list the overlay lingers for one more second; at either end it
            // is hidden at once.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (contentBar.canScrollHorizontally(1) && contentBar.canScrollHorizontally(-1)) {
                    scheduleHideExtraButton();
                } else {
                    hideExtraButton();
                }
                isProgrammaticScroll = false;
                isScrollingToGroup = false;
            }

            // The flags are cleared before this check, so the IDLE transition always reaches the
            // listener. DRAGGING and SETTLING reach it only when no programmatic or group scroll
            // is in progress.
            if (!isProgrammaticScroll && !isScrollingToGroup && panelListener != null) {
                panelListener.onPanelIdle();
            }
        }
    };
    Handler mUiHandler;
    /**
     * clearAnimation cancels any running fade-in before the view goes GONE and the fade-out
     * starts.
     */
    Runnable hideExtraButtonTask = new Runnable() {
        @Override
        public void run() {
            extraButtonLayout.clearAnimation();
            extraButtonLayout.setVisibility(View.GONE);
            extraButtonLayout.startAnimation(fadeOutAnimation);
        }
    };

    View.OnClickListener scrollToStartClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            contentBar.scrollToPosition(0);
        }
    };
    View.OnClickListener scrollToEndClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            contentBar.scrollToPosition(contentBar.getAdapter().getItemCount() - 1);
        }
    };

    /**
     * The filter id is ignored; any collection change re-shows the tip 200ms later.
     */
    private FilterPanelContentBar.ContentBarListener contentBarListener = new FilterPanelContentBar.ContentBarListener() {
        @Override
        public void onFilterSelected(final long iFilterId) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCollectionTip();
                }
            }, 200);
        }
    };
    /**
     * Set when the tip is shown. It is cleared either when the hide fade ends or at once by
     * hideCollectionTipNow.
     */
    private boolean isCollectionTipShowing;
    Runnable hideCollectionTipTask = new Runnable() {
        @Override
        public void run() {
            hideCollectionTip();
        }
    };

    View.OnClickListener collectionTipClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contentBar.scrollToPosition(0);
            hideCollectionTipNow();
        }
    };

    public FilterPanelLayout(Context context) {
        this(context, null);
    }

    public FilterPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        // The ids below must exist in this layout with these view types, or the casts fail.
        LayoutInflater.from(context).inflate(R.layout.layout_filter_panel_layout, this);
        contentBar = (FilterPanelContentBar) findViewById(R.id.rv_filter_panel_content_bar);
        extraButtonLayout = (RelativeLayout) findViewById(R.id.rl_filter_panel_extra_button);
        scrollLeftLayout = (RelativeLayout) findViewById(R.id.rl_filter_panel_scroll_to_left);
        scrollRightLayout = (RelativeLayout) findViewById(R.id.rl_filter_panel_scroll_to_right);
        scrollLeftIcon = (ImageView) findViewById(R.id.iv_scroll_to_left);
        scrollRightIcon = (ImageView) findViewById(R.id.iv_scroll_to_right);
        fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fadeout);

        collectionTipButton = (FrameLayout) findViewById(R.id.rl_filter_panel_collection_tip_button);
        collectionTipIcon = (ImageView) findViewById(R.id.iv_collection_tip);
        collectionTipButton.setOnClickListener(collectionTipClick);

        contentBar.setOnFlingListener(flingListener);
        // setOnScrollListener keeps a single listener, replacing any listener set earlier through
        // this call.
        contentBar.setOnScrollListener(scrollListener);
        contentBar.setContentBarLsn(contentBarListener);
        scrollLeftLayout.setOnClickListener(scrollToStartClick);
        scrollRightLayout.setOnClickListener(scrollToEndClick);

        mUiHandler = new Handler(Looper.getMainLooper());
    }

    public void reloadFilters() {
        if (contentBar != null) {
            contentBar.initAdapter();
        }
    }

    /**
     * Full-screen mode uses the shadow backgrounds and the _w icons; otherwise the tip backgrounds
     * and the _b icons are used.
     */
    public void setFullScreenRatio(boolean isFullScreenRatio) {
        if (contentBar != null) {
            FilterPanelAdapter adapter = (FilterPanelAdapter) contentBar.getAdapter();
            if (adapter != null) {
                adapter.setFullScreenRatio(isFullScreenRatio);
            }
        }

        if (isFullScreenRatio) {
            scrollLeftLayout.setBackgroundResource(R.drawable.ic_left_arrow_shadow);
            scrollRightLayout.setBackgroundResource(R.drawable.ic_right_arrow_shadow);
            scrollLeftIcon.setImageResource(R.drawable.panel_ic_left_w);
            scrollRightIcon.setImageResource(R.drawable.panel_ic_right_w);

            collectionTipButton.setBackgroundResource(R.drawable.ic_left_arrow_shadow);
        } else {
            scrollLeftLayout.setBackgroundResource(R.drawable.filter_ic_collect_tip_bg);
            scrollRightLayout.setBackgroundResource(R.drawable.filter_ic_collect_tip_bg_right);
            scrollLeftIcon.setImageResource(R.drawable.panel_ic_left_b);
            scrollRightIcon.setImageResource(R.drawable.panel_ic_right_b);
            collectionTipButton.setBackgroundResource(R.drawable.filter_ic_collect_tip_bg);
        }
    }

    public void setIFilterPanelLayoutLsn(PanelListener lsn) {
        panelListener = lsn;
    }

    /**
     * Returns early while the overlay is already visible, so an arrow that is shown keeps its
     * direction. Exactly one of the two layouts is made visible, any pending hide is cancelled,
     * and the collection tip is hidden at once so the two overlays never show together.
     */
    void showScrollArrow(boolean toLeft) {
        if (extraButtonLayout.getVisibility() == View.VISIBLE) return;

        scrollRightLayout.setVisibility(toLeft ? View.VISIBLE : View.GONE);
        scrollLeftLayout.setVisibility(!toLeft ? View.VISIBLE : View.GONE);
        mUiHandler.removeCallbacks(hideExtraButtonTask);
        extraButtonLayout.clearAnimation();
        extraButtonLayout.setVisibility(View.VISIBLE);
        extraButtonLayout.startAnimation(fadeInAnimation);
        hideCollectionTipNow();
    }

    /**
     * Does nothing when the overlay is already hidden; otherwise it restarts the one-second
     * countdown.
     */
    void scheduleHideExtraButton() {
        if (extraButtonLayout.getVisibility() == View.GONE) {
            return;
        }
        mUiHandler.removeCallbacks(hideExtraButtonTask);
        mUiHandler.postDelayed(hideExtraButtonTask, 1000);
    }

    /**
     * Hides with no fade and cancels any pending delayed hide.
     */
    void hideExtraButton() {
        mUiHandler.removeCallbacks(hideExtraButtonTask);
        extraButtonLayout.clearAnimation();
        extraButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Jumps without animation. The flag stays set until the bar next reports SCROLL_STATE_IDLE.
     */
    public void scrollToFilter(long filterId, boolean isFavoriteItem, boolean isProgrammatic) {
        isProgrammaticScroll = isProgrammatic;
        contentBar.scrollToPosition(contentBar.getPositionById(filterId, isFavoriteItem));
    }

    /**
     * Goes through ensureItemVisible, so the item may only be nudged by 90dp rather than fully
     * centred.
     */
    public void scrollToFilterSmooth(long filterId, boolean isFavoriteItem, boolean isProgrammatic) {
        isProgrammaticScroll = isProgrammatic;
        contentBar.scrollToFilterId(filterId, isFavoriteItem);
    }

    public void notifyDataSetChanged() {
        if (contentBar.getAdapter() != null) {
            contentBar.getAdapter().notifyDataSetChanged();
        }
    }

    public void scrollAndShowTip() {
        if (contentBar == null || getVisibility() != View.VISIBLE) {
            return;
        }
        contentBar.scrollAndShowTip();
    }

    /**
     * Becoming visible refreshes the adapter's filterable state; the boolean result is ignored
     * here.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE && contentBar != null && contentBar.getAdapter() != null) {
            FilterPanelAdapter adapter = (FilterPanelAdapter) contentBar.getAdapter();
            adapter.refreshFilterable();
        }
    }

    /**
     * Returns false when the panel is hidden or has no adapter; otherwise returns what
     * refreshFilterable reports.
     */
    public boolean updateCollectionTip() {
        if (getVisibility() != View.VISIBLE || contentBar == null || contentBar.getAdapter() == null) {
            return false;
        }

        FilterPanelAdapter adapter = (FilterPanelAdapter) contentBar.getAdapter();
        return adapter.refreshFilterable();
    }

    /**
     * When the tip is already showing, it starts the 200ms hide fade and shows the tip again once
     * that fade would end, so the entrance animation replays.
     */
    void showCollectionTip() {
        if (isCollectionTipShowing) {
            hideCollectionTip();
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCollectionTipNow();
                }
            }, 200);
        } else {
            showCollectionTipNow();
        }
    }

    /**
     * Button alpha goes from 0 to 1 over 100ms, then the icon appears and scales from 0.8 to 1.0
     * around its centre over another 100ms. The auto-hide fires 1000ms after the start. The extra
     * button is hidden first so the two overlays do not overlap.
     */
    private void showCollectionTipNow() {
        hideExtraButton();
        collectionTipButton.clearAnimation();
        collectionTipIcon.clearAnimation();
        mUiHandler.removeCallbacks(hideCollectionTipTask);
        collectionTipButton.setVisibility(View.VISIBLE);

        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(100);
        aa.setInterpolator(Interpolators.easeInOut());
        aa.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (collectionTipIcon == null) {
                    return;
                }
                collectionTipIcon.setVisibility(VISIBLE);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(100);
                scaleAnimation.setInterpolator(Interpolators.easeOutBack());
                collectionTipIcon.startAnimation(scaleAnimation);
            }
        });
        collectionTipButton.startAnimation(aa);

        mUiHandler.postDelayed(hideCollectionTipTask, 1000);
        isCollectionTipShowing = true;
    }

    /**
     * The button is set GONE before its fade-out starts. The icon is hidden and the flag cleared
     * only when the 200ms fade ends.
     */
    private void hideCollectionTip() {
        if (collectionTipButton != null) {
            collectionTipButton.clearAnimation();
            collectionTipIcon.clearAnimation();
            collectionTipButton.setVisibility(View.GONE);
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setDuration(200);
            aa.setInterpolator(Interpolators.easeInOut());
            aa.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (collectionTipIcon == null) {
                        return;
                    }
                    collectionTipIcon.setVisibility(GONE);
                    isCollectionTipShowing = false;
                }
            });
            collectionTipButton.startAnimation(aa);
        }
    }

    /**
     * Hides with no animation and cancels the pending auto-hide; it does nothing if the button is
     * already GONE.
     */
    void hideCollectionTipNow() {
        if (collectionTipButton.getVisibility() == GONE) {
            return;
        }
        mUiHandler.removeCallbacks(hideCollectionTipTask);
        collectionTipButton.setVisibility(GONE);
        collectionTipIcon.setVisibility(GONE);
        isCollectionTipShowing = false;
    }

    /**
     * A resource id of zero or below means the label has no item to jump to. The favorite flag is
     * chosen when labelId equals FAVORITE_GROUP_ID. Offset 0 puts the item at the left edge, and
     * isScrollingToGroup holds back onPanelIdle until the next idle state.
     */
    public void scrollToGroup(long labelId) {
        FilterPanelAdapter adapter = (FilterPanelAdapter) contentBar.getAdapter();
        if (adapter == null) {
            return;
        }

        long resourceId = adapter.getResourceIdByLabel(labelId);
        if (resourceId <= 0) {
            return;
        }
        int index = adapter.findPositionByResourceId(resourceId, labelId == FilterPanelConstants.FAVORITE_GROUP_ID);
        isScrollingToGroup = true;
        contentBar.scrollToPositionWithOffset(index, 0);
    }

    /**
     * Returns -1 when no item is fully visible or the bar has no layout manager.
     */
    public long getFirstCompletelyVisibleItemGroupId() {
        long labelId = -1;
        int firstPos = contentBar.getFirstCompletelyVisibleItemPosition();
        if (firstPos >= 0) {
            labelId = ((FilterPanelAdapter) contentBar.getAdapter()).getLabelIdAt(firstPos);
        }
        return labelId;
    }
}
