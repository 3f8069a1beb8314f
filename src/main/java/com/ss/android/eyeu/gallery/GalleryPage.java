/*
 * Shows a three-column grid of media items with an empty-state label, and lets the user open one
 * item for editing or enter a select mode to share or delete several items. setData hands the list
 * to a GalleryAdapter, whose callbacks in itemListener switch the toolbar between normal and
 * select mode and enable the delete and share buttons according to the selection count. Deleting
 * asks for confirmation and then runs DeleteTask off the main thread. Sharing inflates a
 * SharePopupView from its stub on first use. The page casts its Context to GalleryActivity for
 * back presses and option visibility.
 */
package com.ss.android.eyeu.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.common.utility.LogUtils;
import com.raizlabs.android.dbflow.sql.language.n;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.MediaTypeNames;
import com.ss.android.eyeu.common.dialog.AlertDialogBuilder;
import com.ss.android.eyeu.edit.activity.EditActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DisplayUtils2;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.util.BucketIdProvider;
import com.ss.android.eyeu.util.DialogUtils;
import com.ss.android.eyeu.util.FileUriUtils;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.share.SharePopupView;
import com.ss.android.eyeu.view.RecyclerViewFastScroller;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryPage extends RelativeLayout {

    private final String TAG = "GalleryPage";

    @BindView(R.id.title) TextView mTitleText;
    @BindView(R.id.sub_title) TextView mSubTitleText;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.select) View mSelect;
    @BindView(R.id.fast_scroller) RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.tv_no_photo) View mNoPhotoText;
    @BindView(R.id.edit_actions) View mEditActions;
    @BindView(R.id.delete) View mDeleteBtn;
    @BindView(R.id.share) View mShareBtn;
    @BindView(R.id.back) ImageView mBack;
    @BindView(R.id.share_popup_stub) ViewStub mSharePopupStub;

    /**
     * Inflated from mSharePopupStub on the first share and reused after that; null until then.
     */
    private SharePopupView sharePopup;
    /**
     * The same list the adapter shows; editItem indexes it by the adapter position stored in each
     * tapped view's tag.
     */
    private List<MediaItem> items = new ArrayList<>();
    private GalleryAdapter adapter;

    public GalleryPage(Context context) {
        super(context);
    }

    public GalleryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private GalleryAdapter.AdapterListener itemListener = new GalleryAdapter.AdapterListener() {
        @Override
        public void onItemClick(View view) {
            try {
                // The tag is cast to int. A missing or non-integer tag throws, the catch below
                // prints the exception, and the tap is ignored.
                int position = (int) view.getTag();
                editItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectAction) {
            ((GalleryActivity) getContext()).setOptionsVisible(!selectAction);
            // The activity's options are hidden while selecting. In select mode the back button
            // becomes a close icon and the delete and share actions replace the select button and
            // title.
            if (selectAction) {
                mBack.setImageResource(R.mipmap.ic_close_black);
                mSelect.setVisibility(GONE);
                mTitleText.setVisibility(GONE);
                mEditActions.setVisibility(VISIBLE);
            } else {

                mBack.setImageResource(R.mipmap.ic_back_black);
                mSelect.setVisibility(VISIBLE);
                mTitleText.setVisibility(VISIBLE);
                mEditActions.setVisibility(GONE);
                // Partial refresh with a payload so the selection markers are redrawn
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
            }
        }

        @Override
        public boolean onSelectionChanged(Set<MediaItem> selectedItems, MediaItem item, boolean selected) {
            // The set does not yet contain the change being made
            int count = selectedItems.size() + (selected ? 1 : -1);
            // Example: with one item selected and that item being deselected, count is 1 + (-1) =
            // 0, so delete and share are disabled.
            setActionsEnable(count > 0);
            return true;
        }

        @Override
        public boolean isSelectEnabled() {
            return true;
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        Point screenSize = DisplayUtils2.getScreenSize(getContext());
        int gridSpacing = this.getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
        // Three equal columns with the two inner gaps taken off the screen width. For example,
        // 1080 px wide with 6 px spacing gives (1080 - 12) / 3 = 356 px per cell.
        int mItemSquareSize = (screenSize.x - gridSpacing * 2) / 3;

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new GalleryAdapter(getContext(), mItemSquareSize, mItemSquareSize);
        adapter.setSelectionSupported(true);
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRecyclerView);
        LogUtils.debug(TAG, "grid spacing = " + gridSpacing + ", mItemSquareSize=" + mItemSquareSize);
        mRecyclerView.addItemDecoration(new GalleryAdapter.ItemSpacingDecoration(3, gridSpacing, false));
        // After each layout pass the fast scroller is shown only when the adapter holds more items
        // than there are laid-out child views, roughly when the list does not fit on screen.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if(adapter.getItemCount() > mRecyclerView.getChildCount()){
                mFastScroller.setVisibility(VISIBLE);
            }else{
                mFastScroller.setVisibility(GONE);
            }
        });
        adapter.setListener(itemListener);
    }

    public void setData(List<MediaItem> items) {
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // An empty list hides the select button and shows the no-photo label in its place.
        if (this.items.size() < 1) {
            mSelect.setVisibility(GONE);
            mNoPhotoText.setVisibility(VISIBLE);
        } else {
            mSelect.setVisibility(VISIBLE);
            mNoPhotoText.setVisibility(GONE);
        }
    }

    /**
     * Returns true only when select mode was active and has now been left, so callers can treat a
     * back press as handled.
     */
    public boolean dismissSelection() {
        if (adapter.isSelectMode()) {
            adapter.setSelectMode(false);
            return true;
        } else {
            return false;
        }
    }

    private void setActionsEnable(boolean enable) {
        // Disabled buttons are drawn at half opacity as well as refusing clicks.
        mDeleteBtn.setAlpha(enable ? 1f : 0.5f);
        mDeleteBtn.setEnabled(enable);
        mShareBtn.setAlpha(enable ? 1f : 0.5f);
        mShareBtn.setEnabled(enable);
    }

    @OnClick(R.id.back)
    public void onBackBtnClick() {
        if (!dismissSelection()) {
            ((GalleryActivity) getContext()).onBackPressed();
        }
    }

    @OnClick(R.id.select)
    void onSelectBtnClick() {
        adapter.setSelectMode(true);
        // Nothing is selected yet, so delete and share start out disabled.
        setActionsEnable(false);
        Analytics.onEvent("album_select_photo", "action", "click_select");

    }

    @OnClick(R.id.delete)
    void onDeleteBtnClick() {
        // With an empty selection the click does nothing: no analytics event and no dialog.
        int size = adapter.getSelectedItems().size();
        if (size == 0) {
            return;
        }
        Analytics.onEvent("album_click_delete_button", "number", size);
        confirmDelete();
    }

    @OnClick(R.id.share)
    public void onShareBtnClick() {
        int size = adapter.getSelectedItems().size();
        if (size == 0) {
            return;
        }
        Analytics.onEvent("album_click_share_button", "number", size);

        // Both arrays are filled in the selection set's iteration order, so types[i] describes
        // uris[i].
        int[] types = new int[size];
        Uri[] uris = new Uri[size];
        int i = 0;
        for (MediaItem item : adapter.getSelectedItems()) {
            types[i] = item.type;
            // Each path is passed through FileUriUtils to get the Uri handed to the share popup.
            uris[i] = FileUriUtils.getUriForFile(getContext(), new File(item.path));
            i++;
        }

        if (sharePopup == null) {
            sharePopup = (SharePopupView) mSharePopupStub.inflate();
        }
        sharePopup.shareForResult((Activity) getContext(), types, uris, 3);
        sharePopup.slideIn();
    }

    private void confirmDelete() {
        Set<MediaItem> selected = adapter.getSelectedItems();
        // -1 means no message was chosen. It stays -1 only for an empty selection, and in that
        // case no dialog appears.
        int message_id = -1;
        if (selected.size() > 1) {
            message_id = R.string.gallery_confirm_to_delete_these;
        } else {
            // With exactly one item the loop runs once: type 2 picks the video message, type 3 the
            // gif message, and any other type the photo message.
            for (MediaItem item : selected) {
                if (item.type == 2) {
                    message_id = R.string.gallery_confirm_to_delete_this_video;
                } else if (item.type == 3) {

                    message_id = R.string.gallery_confirm_to_delete_this_gif;
                } else {
                    message_id = R.string.gallery_confirm_to_delete_this_photo;

                }
                break;
            }
        }

        if (message_id != -1) {
            // Only the positive button starts the deletion; cancel closes the dialog and leaves
            // the selection unchanged. The task receives the adapter's selection set, which its
            // constructor copies.
            AlertDialogBuilder.with(getContext())
                    .setMessage(message_id)
                    .setTitle("")
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {

                    })
                    .setPositiveButton(R.string.delete, (dialog, which) ->
                            AsyncTaskUtils.executeAsyncTask(new DeleteTask(this, selected), new Void[0]))
                    .show();
        }
    }

    /**
     * Deletes the chosen media on a background thread while a progress dialog is shown, then
     * leaves select mode. It holds the page only through a weak reference, so a running task does
     * not keep the page alive, and each step checks whether the page still exists.
     */
    static class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<GalleryPage> pageRef;
        Set<MediaItem> selectedItems = new HashSet<>();
        private Dialog progressDialog;

        DeleteTask(GalleryPage editActionsView, Set<MediaItem> selectedItems) {
            pageRef = new WeakReference<>(editActionsView);
            this.selectedItems.clear();
            // Copying into its own set means later changes to the adapter's selection cannot
            // change what gets deleted.
            this.selectedItems.addAll(selectedItems);
        }

        @Override
        protected void onPreExecute() {

            GalleryPage page = pageRef.get();
            if (page != null) {
                progressDialog = DialogUtils.showProgressDialog(page.getContext());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            GalleryPage page = pageRef.get();
            if (page == null) {
                // If the page is gone, nothing is deleted and false is returned.
                cancel(true);
                return false;
            }

            for (MediaItem item : selectedItems) {
                // Items are deleted one at a time through the GalleryManager singleton, by path
                // and type.
                GalleryManager.getInstance().deleteMedia(item.path, item.type);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GalleryPage page = pageRef.get();
            // The dialog is dismissed and select mode ended only when the page still exists and
            // the task returned true.
            if (page != null && result) {
                DialogUtils.dismissDialog(progressDialog);
                page.adapter.setSelectMode(false);
            }
        }
    }

    private void editItem(int position) {
        MediaItem item = items.get(position);
        MediaInfo mediaInfo = null;
        // The chain is filtered on the item's path and yields a MediaEntity, or null.
        MediaEntity entity = n.a()
                .a(MediaEntity.class)
                .a(MediaConditions.PathCondition.a(item.path))
                .b();
        if (entity != null) {
            LogUtils.debug(TAG, "start editing " + item.path);
            mediaInfo = entity.toMediaInfo();
            EditActivity.start(getContext(), mediaInfo, position, "album");
            LogUtils.debug(TAG, "mediaInfo --> " + entity.toMediaInfo().toAppLogParams());
        } else {
            LogUtils.debug(TAG, "db not found");
            mediaInfo = new MediaInfo();
            mediaInfo.type = item.type;
            mediaInfo.path = item.path;
            // An info built here gets mediaSource 1, which the analytics below reports as
            // system_video for videos.
            mediaInfo.mediaSource = 1;

            // Types 1 and 3 share the image filler and type 2 uses the video one. Any other type
            // is passed on with only type, path and source set.
            switch (mediaInfo.type) {
                case 1:
                case 3:
                    BucketIdProvider.fillImageInfo(getContext(), mediaInfo, item.path);
                    break;

                case 2:
                    BucketIdProvider.fillVideoInfo(mediaInfo, item.path);
                    break;
            }

            EditActivity.start(getContext(), mediaInfo, position, "album");
            LogUtils.debug(TAG, "mediaInfo --> " + mediaInfo.toAppLogParams());
        }

        String mtype = MediaTypeNames.getName(mediaInfo.type);
        // Videos are reported by source; every other type uses its name from MediaTypeNames.
        if (mediaInfo.type == 2) {
            mtype = (mediaInfo.mediaSource == 1 ? "system_video" : "app_video");
        }
        Analytics.onEvent("album_click_photo", "file_type", mtype);
    }

    public void dismissSharePopup() {
        if (sharePopup != null) {
            // Slides out only while the popup is visible, so calling this when no share popup is
            // open does nothing.
            if (sharePopup.getVisibility() == VISIBLE) {
                sharePopup.slideOut();
            }
        }
    }
}
