/*
 * Shows media items in a three-column grid and, when the source tag is "beautity_page", opens
 * EditActivity for the tapped item. In directed mode the tapped item first becomes the only entry
 * in GalleryManager's selection. The editor receives a MediaInfo built from a stored MediaEntity
 * matching the item's path, or, if none is found, one filled in from the item itself. Setup,
 * setItems, the back button and the slide animations follow the same order and rules: inflate,
 * then supply items, then react to taps.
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

import com.bytedance.common.utility.LogUtils;
import com.raizlabs.android.dbflow.sql.language.m;
import com.raizlabs.android.dbflow.sql.language.n;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.activity.EditActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DisplayUtils2;
import com.ss.android.eyeu.util.BucketIdProvider;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.view.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SingleSelectPage extends RelativeLayout {

    private final String TAG = "SingleSelectPage";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.title)
    TextView mTitle;

    private GalleryAdapter adapter;
    private PageExitListener pageExitListener;

    private List<MediaItem> items = new ArrayList<>();
    /**
     * Default tag, kept when setItems gets an empty tag, so editor launching is active by default.
     */
    private String sourcePage = "beautity_page";
    /**
     * When true, back does not hide the page, the tap replaces the shared selection, and the
     * launch label becomes "store_beautify" instead of "album".
     */
    private boolean directed = false;

    public SingleSelectPage(Context context) {
        super(context);
    }

    public SingleSelectPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSelectPage(Context context, AttributeSet attrs, int defStyle) {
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
        // Binding must come first because all later setup reads the bound views.
        ButterKnife.bind(this);

        Point size = DisplayUtils2.getScreenSize(getContext());
        int sideSpacing = getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
        // Square cells, three per row: on a 1080 px screen with 12 px spacing each is (1080 - 24)
        // / 3 = 352 px.
        int itemSize = (size.x - 2 * sideSpacing) / 3;

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new GalleryAdapter(getContext(), itemSize, itemSize);
        adapter.setSelectionEnabled(false);
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRecyclerView);
        mRecyclerView.addItemDecoration(new GalleryAdapter.ItemSpacingDecoration(3, sideSpacing, false));
        // Shows the fast scroller only while there are more items than laid-out children, e.g. 40
        // items against 15 children, and hides it otherwise.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (adapter.getItemCount() > mRecyclerView.getChildCount()) {
                mFastScroller.setVisibility(View.VISIBLE);
            } else {
                mFastScroller.setVisibility(View.GONE);
            }
        });
        // The listener field is already set by its initializer, which runs during construction.
        adapter.setListener(itemClickListener);
    }

    /**
     * Selection is off on the adapter, so only onItemClick matters; the other callbacks accept
     * everything or do nothing.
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
            // Exceptions from tag reading, the lookup, the database query or the editor launch all
            // have their stack trace printed, so a failed tap never reaches the caller.
            try {
                int pos = (int) view.getTag();
                MediaItem mediaItem = items.get(pos);
                if (directed) {
                    // only one selected item
                    List<MediaItem> selectedItems = new ArrayList<MediaItem>();
                    selectedItems.add(mediaItem);
                    // This happens before the source check, so the selection is replaced even when
                    // no editor is launched.
                    GalleryManager.getInstance().setSelectedItems(selectedItems);
                }
                if ("beautity_page".equals(sourcePage)) {
                    // Looks up a stored MediaEntity for the tapped path; a null result sends the
                    // tap to the fallback branch below.
                    MediaEntity entity = (MediaEntity) n.a().a(MediaEntity.class)
                            .a(new m[]{MediaEntityTable.path.a(mediaItem.path)}).b();
                    if (entity != null) {
                        LogUtils.log(TAG, "start editing " + mediaItem.path);
                        MediaInfo mediaInfo = entity.toMediaInfo();
                        // Passes 0 and a label chosen by directed, the same as in the fallback
                        // branch.
                        EditActivity.start(getContext(), mediaInfo, 0, directed?"store_beautify":"album");
                        LogUtils.log(TAG, "mediaInfo --> " + entity.toMediaInfo().toAppLogParams());
                    } else {
                        LogUtils.log(TAG, "db not found");
                        // Fallback: builds the info from the grid item itself, with mediaSource
                        // fixed at 1.
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.type = mediaItem.type;
                        mediaInfo.path = mediaItem.path;
                        mediaInfo.mediaSource = 1;
                        // Types 1 and 3 are filled in as images using the context, and type 2 as
                        // video; any other type launches with only type, path and mediaSource set.
                        if (mediaInfo.type == 1 || mediaInfo.type == 3) {
                            BucketIdProvider.fillImageInfo(getContext(), mediaInfo, mediaItem.path);
                        } else if (mediaInfo.type == 2) {
                            BucketIdProvider.fillVideoInfo(mediaInfo, mediaItem.path);
                        }
                        EditActivity.start(getContext(), mediaInfo, 0, directed?"store_beautify":"album");
                        LogUtils.log(TAG, "mediaInfo --> " + mediaInfo.toAppLogParams());
                    }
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
     * Must run after inflation. The title test reads the argument, not the field, so a null or
     * empty tag keeps both the old source and the layout's title.
     */
    public void setItems(List<MediaItem> items, String sourcePage) {
        if (!TextUtils.isEmpty(sourcePage)) {
            this.sourcePage = sourcePage;
        }
        if ("beautity_page".equals(sourcePage)) {
            mTitle.setText(R.string.beautify);
        }
        // The adapter and the click handler share this exact list, so positions line up.
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.back)
    void onBackClick() {
        if (!directed) {
            hideAnimated(true);
        }
        if (pageExitListener != null) {
            pageExitListener.onPageExit();
            // Cleared after one call, so repeated back taps notify at most once until a listener
            // is set again.
            pageExitListener = null;
        }
    }

    void hideAnimated(boolean animated) {
        // Hides at once, then slides the view down by one full own height over 300 ms.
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
        // Shows at once, then slides up from one full height below its place.
        setVisibility(VISIBLE);

        if (animated) {
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            a.setDuration(300);
            a.setInterpolator(new DecelerateInterpolator());
            startAnimation(a);
        }
    }

}
