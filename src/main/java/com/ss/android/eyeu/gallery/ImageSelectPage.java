/*
 * Shows media items in a three-column grid and, when an item is tapped while the source tag is
 * "art_page", opens ArtFilterActivity on that item's path. Views are bound and the grid, adapter,
 * spacing and fast-scroller rule are set up once inflation finishes. After that, setItems supplies
 * both the list and the source tag, and the adapter and the click handler share them. The back
 * button hides the page unless it is directed, then notifies the exit listener. showAnimated and
 * hideAnimated slide the page up into place or down out of it over 300 ms.
 */
package com.ss.android.eyeu.gallery;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.artfilter.ArtFilterActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DisplayUtils2;
import com.ss.android.eyeu.view.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImageSelectPage extends RelativeLayout {

    private final String TAG = "ImageSelectPage";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.title)
    TextView mTitle;

    private GalleryAdapter adapter;
    private PageExitListener pageExitListener;

    /**
     * Holds the same list object the adapter shows, so the int tag on a clicked view can index it
     * directly. It starts empty, so a click before setItems throws inside the caught block.
     */
    private List<MediaItem> items = new ArrayList<>();
    /**
     * Stays the default unless setItems receives a non-empty tag, so art launching is active out
     * of the box.
     */
    private String sourcePage = "art_page";
    /**
     * When true, back does not hide the page itself, and the launch passes "store_art" instead of
     * "album_feature_button".
     */
    private boolean directed = false;

    public ImageSelectPage(Context context) {
        super(context);
    }

    public ImageSelectPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSelectPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPageExitListener(PageExitListener pageExitListener) {
        this.pageExitListener = pageExitListener;
    }

    public void setIsDirected(boolean directed) {
        this.directed = directed;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first because every later step uses the bound views.
        ButterKnife.bind(this);
        Point size = DisplayUtils2.getScreenSize(getContext());
        int sideSpacing = getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
        // Cells are square, with three per row: on a 1080 px wide screen with 12 px spacing, (1080
        // - 24) / 3 = 352 px. Integer division drops any remainder.
        int itemSize = (size.x - 2 * sideSpacing) / 3;

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new GalleryAdapter(getContext(), itemSize, itemSize);
        adapter.setSelectionEnabled(false);
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRecyclerView);
        mRecyclerView.addItemDecoration(new GalleryAdapter.ItemSpacingDecoration(3, sideSpacing, false));
        // Runs after every layout pass. With 30 items and 12 laid-out children the fast scroller
        // shows; with 9 items all laid out it is hidden.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (adapter.getItemCount() > mRecyclerView.getChildCount()) {
                mFastScroller.setVisibility(View.VISIBLE);
            } else {
                mFastScroller.setVisibility(View.GONE);
            }
        });
        // The listener field is initialised during construction, before onFinishInflate, so it is
        // non-null here.
        adapter.setListener(itemClickListener);
    }

    /**
     * Selection is turned off on the adapter, so only onItemClick does real work; the other
     * callbacks accept everything or do nothing.
     */
    private GalleryAdapter.AdapterListener itemClickListener = new GalleryAdapter.AdapterListener() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean onSelect(Set<MediaItem> selectedItems, MediaItem mediaItem, boolean isSelected) {
            return true;
        }

        @Override
        public void onItemClick(View view) {
            // Any exception here has its stack trace printed instead of propagating out of the click. This
            // covers a missing or non-int tag, an out-of-range position, or a context that is not
            // a GalleryActivity.
            try {
                int pos = (int) view.getTag();
                MediaItem mediaItem = items.get(pos);
                if ("art_page".equals(sourcePage)) {
                    ArtFilterActivity.start((GalleryActivity) getContext(), mediaItem.path, directed?"store_art":
                            "album_feature_button", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStateChanged(boolean invalidate) {

        }
    };

    /**
     * Must run after inflation because it uses mTitle and the adapter. The title changes only when
     * src is "art_page"; otherwise the layout's text stays.
     */
    public void setItems(List<MediaItem> items, String src) {
        if (!TextUtils.isEmpty(src)) {
            this.sourcePage = src;
        }
        if ("art_page".equals(src)) {
            mTitle.setText(R.string.art_filter);
        }
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the current list without replacing it.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.back)
    void onBackClick() {
        if (!directed) {
            hideAnimated(true);
        }
        if (pageExitListener != null) {
            pageExitListener.onPageExit();
            // Cleared after firing, so repeated back taps notify only once until a listener is set
            // again.
            pageExitListener = null;
        }
    }

    void hideAnimated(boolean animated) {
        // Visibility changes at once; the animation then moves the view from its place down by one
        // full own height.
        setVisibility(GONE);

        if (animated) {
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            a.setDuration(300);
            a.setInterpolator(new DecelerateInterpolator());
            startAnimation(a);
        }
    }

    void showAnimated(boolean animated) {
        setVisibility(VISIBLE);

        if (animated) {
            // Starts one full own height below its place and decelerates up to rest.
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            a.setDuration(300);
            a.setInterpolator(new DecelerateInterpolator());
            startAnimation(a);
        }
    }

    /**
     * Hides immediately, with no slide.
     */
    void hide() {
        hideAnimated(false);
    }

}
