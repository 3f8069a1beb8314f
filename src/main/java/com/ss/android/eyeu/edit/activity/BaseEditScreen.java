package com.ss.android.eyeu.edit.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.screen.BaseScreen;
import com.ss.android.eyeu.edit.EditPager;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.edit.controller.EditController;
import com.ss.android.eyeu.gallery.MediaItem;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.util.ImageEvent;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The edit page's screen: its bars and buttons, the page of media, and the subjects that its host
 * (EditActivity) follows for back, save, share and edit. Subclasses say how pages show and hide
 * and how the bars follow edit mode.
 */
public abstract class BaseEditScreen extends BaseScreen {

    /** Tells when the current page comes into view (the screen resumes) and leaves it (pauses). */
    protected static class LayerManager {
        public final PublishSubject<EditPager.Page> pageEnterEvents = PublishSubject.create();
        public final PublishSubject<EditPager.Page> pageExitEvents = PublishSubject.create();
        private boolean mEnabled = true;

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }
    }

    @BindView(R.id.layout_top)
    View mTopLayout;
    @BindView(R.id.layout_bottom)
    View mBottomLayout;
    @BindView(R.id.layout_edit)
    View mEditLayout;
    @BindView(R.id.iv_back)
    ImageView mBackView;
    @BindView(R.id.tv_share)
    View mShareView;
    @BindView(R.id.tv_delete)
    View mDeleteView;
    @BindView(R.id.tv_music)
    View mMusicView;
    @BindView(R.id.tv_crop)
    View mCropView;
    @BindView(R.id.tv_art_filter)
    View mArtFilterView;
    @BindView(R.id.edit_pager)
    EditPager mPager;

    protected final FragmentActivity mContext;
    protected final LayerManager mLayerManager = new LayerManager();
    protected MediaInfo mMediaInfo;
    /** the media being loaded: it becomes mMediaInfo once the page has it */
    protected MediaInfo mPendingMedia;
    protected ArtFilter mSelectedFilter;
    protected boolean mEditMode;
    protected boolean mBarsVisible = true;
    protected boolean mSuppressPageEvents;

    protected final PublishSubject<Void> mBackSubject = PublishSubject.create();
    protected final PublishSubject<MediaInfo> mSaveImageSubject = PublishSubject.create();
    protected final PublishSubject<Pair<MediaInfo, ArtFilter>> mSaveWithFilterSubject = PublishSubject.create();
    protected final PublishSubject<Pair<Integer, Uri>> mShareSubject = PublishSubject.create();
    protected final PublishSubject<String> mEditSubject = PublishSubject.create();
    protected final PublishSubject<ImageEvent<EditPager.Page>> mShowPageSubject = PublishSubject.create();
    protected final PublishSubject<ImageEvent<EditPager.Page>> mHidePageSubject = PublishSubject.create();

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public BaseEditScreen(FragmentActivity activity, MediaInfo info, String action) {
        mContext = activity;
        mMediaInfo = info;
        mPendingMedia = info;
        activity.setContentView(R.layout.eyeu_edit_screen);
        ButterKnife.bind(this, activity);
        subscribeEvent(mShowPageSubject, event -> showPage(event.item, event.flag, event.visibility));
        subscribeEvent(mHidePageSubject, event -> hidePage(event.item, event.flag, event.visibility));
        mBackView.setOnClickListener(v -> onBackPressed());
        View.OnClickListener edit = v -> enterEditMode();
        mCropView.setOnClickListener(edit);
        mArtFilterView.setOnClickListener(edit);
        mMusicView.setOnClickListener(edit);
        loadPage();
        updateMediaLayout(info);
    }

    public abstract EditController getController();

    protected abstract void showPage(EditPager.Page page, boolean resume, int visibility);

    protected abstract void hidePage(EditPager.Page page, boolean backKey, int visibility);

    protected abstract void onBackPressed();

    public abstract void enterEditMode();

    public abstract void exitEditMode();

    /** The back key, before onBackPressed. */
    protected abstract void onBackKey();

    protected abstract void onMediaChanged(List<MediaItem> mediaList, int position);

    public abstract void updateMediaLayout(MediaInfo mediaInfo);

    protected <T> void subscribeEvent(Observable<T> events, Action1<T> action) {
        mSubscriptions.add(events.subscribe(action));
    }

    private void loadPage() {
        ImageView cover = new ImageView(mContext);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (mPendingMedia != null && mPendingMedia.type != 2) {
            cover.setImageBitmap(BitmapFactory.decodeFile(mPendingMedia.path));
        }
        mPager.setPage(cover, null);
    }

    protected EditPager.Page getCurrentPage() {
        return mPager.getCurrentPage();
    }

    public void onResume() {
        if (mLayerManager.mEnabled && getCurrentPage() != null) {
            mLayerManager.pageEnterEvents.onNext(getCurrentPage());
        }
    }

    public void onPause() {
        if (mLayerManager.mEnabled && getCurrentPage() != null) {
            mLayerManager.pageExitEvents.onNext(getCurrentPage());
        }
    }

    protected void onPageShown(EditPager.Page page) {
        mPager.setVisibility(View.VISIBLE);
    }

    protected void onPageHidden(EditPager.Page page) {
        page.pendingShow = false;
    }

    /** Sharing leaves the bars up. */
    protected void prepareShare() {
        mTopLayout.setVisibility(View.VISIBLE);
        mBarsVisible = true;
    }

    protected void setCoverVisibility(int visibility) {
        EditPager.Page page = getCurrentPage();
        if (page != null) {
            page.coverView.setVisibility(visibility);
        }
    }

    protected void setEditCoverVisibility(int visibility) {
        mEditLayout.setVisibility(visibility);
    }

    protected void clearEdits() {
        mSelectedFilter = null;
    }

    /** Leaves edit mode; discard drops the edits first. */
    protected void finishEdit(boolean discard) {
        if (discard) {
            clearEdits();
        }
        exitEditMode();
    }

    /** Points the media back at the picture it was made from. */
    protected void restoreOriginal() {
        if (mMediaInfo != null && mMediaInfo.originalPath != null) {
            mMediaInfo.path = mMediaInfo.originalPath;
        }
    }

    /** Loads the media again: the page shows it, then it becomes the current info. */
    protected void reloadMedia() {
        if (mMediaInfo != null) {
            mPendingMedia = mMediaInfo;
        }
        onMediaChanged(Collections.<MediaItem>emptyList(), 0);
        loadPage();
        mMediaInfo = mPendingMedia;
    }

    public void onDestroy() {
        mSubscriptions.clear();
    }

    @Override
    public void release() {
        onDestroy();
    }

    @Override
    public void setPreviewHidden(boolean hidden) {
        mPager.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }
}
