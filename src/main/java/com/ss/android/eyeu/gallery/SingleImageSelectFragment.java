/*
 * Shows media items in a three-column grid from which the user picks exactly one, then hands that
 * item back to the hosting activity. onCreateView builds the grid, adapter, spacing and fast
 * scroller. onViewCreated reads the title, subtitle and filter from the arguments and calls
 * loadImages. onImagesLoaded then chooses one of the inherited lists by filter. That same list
 * backs both the adapter and the click handler, which finds the tapped item by the view's tag and
 * finishes the activity with RESULT_OK and the item's path and type.
 */
package com.ss.android.eyeu.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.view.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SingleImageSelectFragment extends BaseGalleryFragment {
    private static final String TAG = SingleImageSelectFragment.class.getSimpleName();
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.sub_title)
    TextView mSubTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.tv_no_photo)
    View mNoPhotoText;

    private ImageGridAdapter adapter;
    private Unbinder binder;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Replaced in onViewCreated by the "filter" argument; it only matters once onImagesLoaded
     * runs.
     */
    private int filter = SingleImageSelectActivity.FILTER_ALL;
    /**
     * The click handler indexes this list by adapter position, so it must be the exact list passed
     * to the adapter; onImagesLoaded swaps it by reference.
     */
    private List<ImageItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_art_gallery, container, false);
        binder = ButterKnife.bind(this, view);

        // The column count 3 here must match the 3 given to ItemSpacingDecoration below, or the
        // spacing will not line up with the columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter = new ImageGridAdapter(getContext(), itemSize, itemSize);
        adapter.setMultiSelectEnabled(false);//单选

        mRecyclerView.setAdapter(adapter);

        mFastScroller.setRecyclerView(mRecyclerView);

        mRecyclerView.addItemDecoration(new ImageGridAdapter.ItemSpacingDecoration(3, itemSpacing, false));
        // After every layout pass, the fast scroller is shown only when not every item has a child
        // view attached. For example, 40 items with 18 attached children shows it, while 6 items
        // with 6 children hides it.
        layoutListener = () -> {
            if (adapter.getItemCount() > mRecyclerView.getChildCount()) {
                mFastScroller.setVisibility(View.VISIBLE);
            } else {
                mFastScroller.setVisibility(View.GONE);
            }
        };
        // Removed again in onDestroyView, since the lambda holds the bound views.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        adapter.setItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Relies on non-null arguments and on views bound in onCreateView.
        setTitle(getArguments().getString("title"));
        setSubtitle(getArguments().getString("subtitle"));
        filter = getArguments().getInt("filter");
        loadImages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach the listener before unbinding so no layout pass runs it against unbound views.
        mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        binder.unbind();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubtitle(String subtitle) {
        mSubTitle.setText(subtitle);
        // A null or empty subtitle collapses the view instead of leaving a blank line.
        mSubTitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * Only onItemClick acts in single-select mode; canSelect always allows, and the other
     * callbacks do nothing.
     */
    private ImageGridAdapter.ItemClickListener itemClickListener = new ImageGridAdapter.ItemClickListener() {

        @Override
        public void onSelectionChanged(Set<ImageItem> items) {

        }

        @Override
        public boolean canSelect(Set<ImageItem> ImageItems, ImageItem ImageItem, boolean isAdd) {
            return true;
        }

        @Override
        public void onCameraItemClick(boolean isCameraItem) {

        }

        @Override
        public void onItemClick(View view) {
            try {
                // The tag must be an Integer position into items. A missing tag, wrong type or
                // out-of-range index is caught below, and the tap does nothing.
                int index = (int) view.getTag();
                ImageItem item = items.get(index);
                // getActivity() is null once the fragment is detached, so a late tap cannot set a
                // result.
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("path", item.path);
                    intent.putExtra("type", item.type);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @OnClick(R.id.back)
    void onBackClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void onImagesLoaded() {
        // A filter value matching none of these branches leaves items unchanged, which is the
        // initial empty list before the first load.
        if (filter == SingleImageSelectActivity.FILTER_ALL) {
            items = allItems;
        } else if (filter == SingleImageSelectActivity.FILTER_IMAGE) {
            items = imageItems;
        } else if (filter == SingleImageSelectActivity.FILTER_VIDEO) {
            items = videoItems;
        } else if (filter == SingleImageSelectActivity.FILTER_GIF) {
            items = gifItems;
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // The inherited list may be null, so null and empty both show the no-photo text.
        if (items == null || items.size() == 0) {
            mNoPhotoText.setVisibility(View.VISIBLE);
        } else {
            mNoPhotoText.setVisibility(View.GONE);
        }
    }
}
