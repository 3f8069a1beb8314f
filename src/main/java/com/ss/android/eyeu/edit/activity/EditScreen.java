/*
 * Drives the edit screen's top and bottom bars on top of the base edit screen, turning button
 * clicks and pager page events into emissions on subjects inherited from the base class. A
 * FilterController is given the top, bottom and edit layouts and is returned as the screen's
 * controller. mEditMode and mSuppressPageEvents are the shared state. Entering edit mode swaps the
 * buttons, locks paging and mutes page events, and exitEditMode undoes all of this.
 */
package com.ss.android.eyeu.edit.activity;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import butterknife.BindView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.dialog.AlertDialogBuilder;
import com.ss.android.eyeu.edit.EditPager;
import com.ss.android.eyeu.edit.controller.EditController;
import com.ss.android.eyeu.edit.controller.FilterController;
import com.ss.android.eyeu.gallery.MediaItem;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.util.FileUriUtils;
import com.ss.android.eyeu.util.ImageEvent;

import java.io.File;
import java.util.List;

/**
 * edit页面ui代码
 */

public class EditScreen extends BaseEditScreen {

    @BindView(R.id.tv_save)
    View mSaveView;
    private FilterController mFilterController = new FilterController();

    public EditScreen(FragmentActivity activity, MediaInfo info, String action) {
        super(activity, info, action);
        mFilterController.attachViews(mTopLayout, mBottomLayout, mEditLayout);
        // Does nothing until media is loaded. Type 1 media go to the image-save stream; all other
        // types go to the filter-save stream, paired with the chosen filter.
        mSaveView.setOnClickListener(v -> {
            if (mMediaInfo == null) {
                return;
            }
            if (mMediaInfo.type == 1) {
                mSaveImageSubject.onNext(mMediaInfo);
            } else {
                // A filter counts only if it has a non-empty name; otherwise the pair carries
                // null.
                if (mSelectedFilter != null && !TextUtils.isEmpty(mSelectedFilter.name)) {
                    mSaveWithFilterSubject.onNext(new Pair<>(mMediaInfo, mSelectedFilter));
                } else {
                    mSaveWithFilterSubject.onNext(new Pair<>(mMediaInfo, null));
                }
            }
        });

        // Prepares the share first, then emits the media type with a Uri that FileUriUtils builds
        // from the file path.
        mShareView.setOnClickListener(v -> {
            if (mMediaInfo != null) {
                prepareShare();
                mShareSubject.onNext(new Pair<>(mMediaInfo.type, FileUriUtils.getUri(mContext,
                        new File(mMediaInfo.path))));
            }
        });

        // Enter and exit events become show and hide requests unless edit mode has suppressed
        // them. Enter carries GONE and exit carries VISIBLE as the cover visibility.
        subscribeEvent(mLayerManager.pageEnterEvents, page -> {
            if (!mSuppressPageEvents) {
                mShowPageSubject.onNext(new ImageEvent<>(page, true, View.GONE));
            }
        });

        subscribeEvent(mLayerManager.pageExitEvents, page -> {
            if (!mSuppressPageEvents) {
                mHidePageSubject.onNext(new ImageEvent<>(page, true, View.VISIBLE));
            }
        });
    }

    @Override
    public EditController getController() {
        return mFilterController;
    }

    @Override
    protected void showPage(EditPager.Page page, boolean resume, int visibility) {
        // A page is shown only once its surface is valid; until then only pendingShow is set and
        // no view is touched.
        if (page.surface != null && page.surface.isValid()) {
            page.pendingShow = false;
            // Resuming hides both bars, and mBarsVisible records that.
            if (resume) {
                mTopLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                mBarsVisible = false;
            }
            page.coverView.setVisibility(visibility);
            onPageShown(page);
        } else {
            page.pendingShow = true;
        }
    }

    @Override
    protected void hidePage(EditPager.Page page, boolean backKey, int visibility) {
        // Only a back-key hide restores the bars. Alpha is reset because a bar left at alpha 0
        // stays invisible even when VISIBLE. The top bar always returns; the bottom bar returns
        // only for mediaSource 2.
        if (backKey) {
            if (mTopLayout.getAlpha() == 0) {
                mTopLayout.setAlpha(1);
            }
            if (mMediaInfo != null && mMediaInfo.mediaSource == 2) {
                if (mBottomLayout.getAlpha() == 0) {
                    mBottomLayout.setAlpha(1);
                }
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            mTopLayout.setVisibility(View.VISIBLE);
            mBarsVisible = true;
        }
        page.coverView.setVisibility(visibility);
        onPageHidden(page);
    }

    @Override
    protected void onBackPressed() {
        // In edit mode, back asks before discarding, and keeping does nothing. Discarding clears
        // edits, finishes the edit and, for type 1 media, restores the original. Outside edit
        // mode, back is forwarded as a null event.
        if (mEditMode) {
            AlertDialogBuilder.create(mContext).setMessage(R.string.discard_edit)
                    .setNegativeButton(R.string
                            .keep_shot, (dialog, which) -> {
                    }).setPositiveButton(R.string.discard_shot, (dialogInterface, i) -> {
                        clearEdits();
                        finishEdit(true);
                        if (mMediaInfo != null && mMediaInfo.type == 1) {
                            restoreOriginal();
                        }
                    }).show();
        } else {
            mBackSubject.onNext(null);
        }
    }

    @Override
    public void enterEditMode() {
        // The guard makes repeated calls no-ops. Save replaces share and delete, and back becomes
        // a close icon. The layer manager and pager are disabled, and page events are muted while
        // editing. Only type 2 media emit their path.
        if (!mEditMode) {
            mEditMode = true;
            mSaveView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.INVISIBLE);
            mDeleteView.setVisibility(View.INVISIBLE);
            mBackView.setImageResource(R.mipmap.ic_close_black);
            mLayerManager.setEnabled(false);
            mPager.setEnabled(false);
            mSuppressPageEvents = true;
            if (mMediaInfo != null && mMediaInfo.type == 2) {
                mEditSubject.onNext(mMediaInfo.path);
            }
        }
    }

    @Override
    public void exitEditMode() {
        // Reverses enterEditMode, then sets the cover visible (0 is View.VISIBLE) and reloads the
        // media.
        if (mEditMode) {
            mEditMode = false;
            mSaveView.setVisibility(View.INVISIBLE);
            mShareView.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);
            mSuppressPageEvents = false;
            setCoverVisibility(0);
            mBackView.setImageResource(R.mipmap.ic_back_black);
            mLayerManager.setEnabled(true);
            mPager.setEnabled(true);
            reloadMedia();
        }
    }

    @Override
    protected void onBackKey() {
        // Outside edit mode, the current page's cover is made visible: through setCoverVisibility
        // for animated pages, directly otherwise. In edit mode the edit cover is hidden instead.
        if (!mEditMode) {
            EditPager.Page page = getCurrentPage();
            if (page != null) {
                if (page.useAnimation) {
                    setCoverVisibility(0);
                } else {
                    page.coverView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setEditCoverVisibility(View.GONE);
        }
    }

    @Override
    protected void onMediaChanged(List<MediaItem> mediaList, int position) {
        // The list and position are ignored; the bars are laid out from mPendingMedia.
        mMediaInfo = null;
        updateMediaLayout(mPendingMedia);
    }

    @Override
    public void updateMediaLayout(MediaInfo mediaInfo) {
        // Null media leave the bars unchanged. Example: type 2 with mediaSource 1 hides the bottom
        // bar; type 2 with mediaSource 2 keeps it and shows only the music button.
        if (mediaInfo != null) {
            if (mediaInfo.type == 3 || (mediaInfo.type == 2 && mediaInfo.mediaSource != 2)) {
                mBottomLayout.setVisibility(View.GONE);
            } else {
                // A bar faded to alpha 0 is not made visible here.
                if (mBottomLayout.getAlpha() != 0) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                if (mediaInfo.type == 1) {
                    mMusicView.setVisibility(View.GONE);
                    mCropView.setVisibility(View.VISIBLE);
                    mArtFilterView.setVisibility(View.VISIBLE);
                } else if (mediaInfo.type == 2) {
                    mMusicView.setVisibility(View.VISIBLE);
                    mCropView.setVisibility(View.GONE);
                    mArtFilterView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the base teardown, so getController returns null afterwards.
        mFilterController = null;
    }
}
