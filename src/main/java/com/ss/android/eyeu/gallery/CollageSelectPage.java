/*
 * Photo picker for building a collage: a three-column grid backed by a multi-select
 * GalleryAdapter, a subtitle that tracks how many photos are picked, and a next button that sends
 * 2 to 9 picked paths to CollageActivity. The hosting activity inflates it, passes a list through
 * setData, calls refresh after refilling that list, and shows or hides it with slide animations.
 * The selection size is checked twice, once per tap in the adapter listener and again on next.
 * Back notifies the exit listener once and then drops it, so the host sets it again before each
 * showing.
 */
package com.ss.android.eyeu.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.common.utility.ToastUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.collage.CollageActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DisplayUtils2;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.view.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CollageSelectPage extends RelativeLayout {

    /**
     * Fires at most once per registration, because onBackClick nulls it after calling it.
     */
    private PageExitListener pageExitListener;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.next)
    View mNext;

    @BindView(R.id.sub_title)
    TextView mSubTitleText;

    private GalleryAdapter adapter;

    private List<MediaItem> items = new ArrayList<>();

    /**
     * True when the activity opened this page directly; back then leaves the page visible, and the
     * last argument to CollageActivity.start becomes 1 instead of 0.
     */
    private boolean isDirected = false;

    private final String tag = "CollageSelectPage";

    public CollageSelectPage(Context context) {
        super(context);
    }

    public CollageSelectPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageSelectPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPageExitListener(PageExitListener listener) {
        pageExitListener = listener;
    }

    public void setIsDirected(boolean isDirected) {
        this.isDirected = isDirected;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, since every step below uses the bound views.
        ButterKnife.bind(this);

        Point size = DisplayUtils2.getScreenSize(getContext());
        int spacing = getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
        // Three columns with two gaps between them, so each cell is square with side (screen width
        // - 2 * spacing) / 3; for example 1080 px and 6 px spacing give (1080 - 12) / 3 = 356 px.
        int imageSize = (size.x - spacing * 2) / 3;

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new GalleryAdapter(getContext(), imageSize, imageSize);
        adapter.setMultiSelect(true);
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRecyclerView);

        mRecyclerView.addItemDecoration(new GalleryAdapter.ItemSpacingDecoration(3, spacing, false));

        // only show fastScroller when recyclerview is scrollable
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // More adapter items than attached child views means some rows lie off screen.
                if (adapter.getItemCount() > mRecyclerView.getChildCount()) {
                    mFastScroller.setVisibility(VISIBLE);
                } else {
                    mFastScroller.setVisibility(GONE);
                }
            }
        });
        adapter.setSelectMode(true);
        adapter.setAdapterListener(selectionListener);

    }

    /**
     * GalleryActivity passes its plainImages list here; the adapter gets the list and is told to
     * redraw everything.
     */
    public void setData(List<MediaItem> items) {
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws without replacing the list; GalleryActivity calls this after it has refilled, in
     * place, the same list it handed to setData.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        // Guarded so it can be called before onFinishInflate has created the adapter.
        if (adapter != null) {
            adapter.clearSelection();
        }
    }


    /**
     * Keeps the subtitle in step with the selection and caps the selection at nine.
     */
    private GalleryAdapter.AdapterListener selectionListener = new GalleryAdapter.AdapterListener() {
        // a collage takes at most 9 photos
        @Override
        public boolean onSelectionChanged(Set<MediaItem> selection, MediaItem media, boolean isSelected) {
            // The count as it will be after this tap, so the arithmetic treats selection as the
            // set before the change: 9 selected plus a new pick gives 10, which shows a toast and
            // returns false, while deselecting one of 3 gives 2.
            int selected = selection.size() + (isSelected ? 1 : -1);
            if (selected > 9) {
                ToastUtils.show(getContext(), R.string.alert_collage_select_photoga);
                return false;
            } else {
                // Zero or one pick shows the plain prompt; two or more show the count, e.g. 4
                // fills collage_n_photo_selected with 4.
                if (selected == 0 || selected == 1)
                    mSubTitleText.setText(R.string.choose_n_photo);
                else
                    mSubTitleText.setText(getContext().getString(R.string.collage_n_photo_selected, selected));
            }

            return true;
        }

        @Override
        public boolean onSelectionCleared() {
            // Clearing resets the subtitle to the prompt shown at zero picks.
            mSubTitleText.setText(R.string.choose_n_photo);
            return true;
        }

        @Override
        public void onViewClick(View view) {
        }

        @Override
        public void onPopStateChanged(boolean canPop) {
        }
    };

    @OnClick(R.id.next)
    void onNextBtnClick() {
        launchCollage();
        Analytics.onEvent("album_collage_click_next");
    }

    private void launchCollage() {
        Set<MediaItem> selection = adapter.getSelection();
        // Fewer than two or more than nine picks both show the same toast and launch nothing.
        if (selection.size() < 2 || selection.size() > 9) {
            ToastUtils.show(getContext(), R.string.alert_collage_select_photoga);
            return;
        }

        String[] paths = new String[selection.size()];
        int i = 0;
        // Paths follow the set's iteration order, which is the order the collage receives them.
        for (MediaItem item : selection) {
            paths[i] = item.path;
            i++;
        }
        // Both calls pass 2, the requestCode GalleryActivity.onActivityResult treats as coming
        // from the collage; only the last argument changes with isDirected.
        if (isDirected) {
            CollageActivity.start((Activity) getContext(), paths, 2, 1);
        } else {
            CollageActivity.start((Activity) getContext(), paths, 2, 0);
        }

    }

    @OnClick(R.id.back)
    void onBackClick() {
        // In directed mode the page stays up, and the exit listener's back press falls through to
        // the activity's default back handling instead.
        if (!isDirected) {
            hidePage(true);
        }
        if (pageExitListener != null) {
            // Nulling after the call stops a second tap from notifying again; the host registers
            // the listener again each time it shows the page.
            pageExitListener.onPageExit();
            pageExitListener = null;
        }
    }

    void hidePage(boolean animated) {
        setVisibility(GONE);
        // Hiding also drops every pick by clearing the set returned by getSelection.
        adapter.getSelection().clear();

        if (animated) {
            // Moves from the current position down by one full page height over 300 ms, slowing
            // near the end.
            Animation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1);
            anim.setDuration(300);
            anim.setInterpolator(new DecelerateInterpolator());
            startAnimation(anim);
        }
    }

    void showPage(boolean animated) {
        setVisibility(VISIBLE);
        if (animated) {
            // Mirror of the hide animation: starts one page height below and slides up into place.
            Animation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            anim.setDuration(300);
            anim.setInterpolator(new DecelerateInterpolator());
            startAnimation(anim);
        }
    }

    void dismissPage() {
        // Used after the collage returns RESULT_OK: the page hides with no animation.
        hidePage(false);
    }
}
