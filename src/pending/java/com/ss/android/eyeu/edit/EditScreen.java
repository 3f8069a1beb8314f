/*
 * Runs a full-screen media editor: a pager of gallery items with top and bottom bars, and edit
 * panels (art filter, crop, text, sticker, music, painter) hosted as support fragments in one
 * shared container. Button taps and fragment results leave through package-visible
 * PublishSubjects, while tap, play and pause events from the pager adapter come back in through
 * subscriptions and are forwarded to the EditScreenListener. Most open methods refuse to run while
 * another panel's flag is set, and each close path clears that flag. Any edit flag can push the
 * screen into save mode, which locks paging until edits are saved or discarded. Media details for
 * the current page load off the main thread and are applied only if that page is still current.
 */
package com.ss.android.eyeu.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.LogUtil;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.ToastUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.screen.BaseScreen;
import com.ss.android.eyeu.common.dialog.DialogBuilder;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.edit.anim.EditPanelAnimator;
import com.ss.android.eyeu.edit.anim.PanelAnimListener;
import com.ss.android.eyeu.edit.artfilter.ArtFilterFragment;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.edit.crop.CropFragment;
import com.ss.android.eyeu.edit.medialib.illustrator.util.BitmapUtils;
import com.bytedance.article.common.utility.DensityUtils;
import com.bytedance.article.common.utility.ScreenUtils;
import com.ss.android.eyeu.edit.music.MusicFragment;
import com.ss.android.eyeu.edit.music.MusicItem;
import com.ss.android.eyeu.edit.painter.PainterFragment;
import com.ss.android.eyeu.edit.sticker.StickerFragment;
import com.ss.android.eyeu.edit.text.TextFragment;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.gallery.GalleryItem;
import com.ss.android.eyeu.gallery.MediaInfoLoader;
import com.ss.android.eyeu.image.DrawableUtils;
import com.ss.android.eyeu.image.ImageLoader;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.reactive.SubscriptionHolder;
import com.ss.android.eyeu.share.SharePopupView;
import com.ss.android.eyeu.util.Triple;
import com.ss.android.eyeu.util.UriUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Owns the views bound from the activity's decor view, the edit fragments it creates, and the
 * layout and edit state they share; it needs a non-null MediaInfo at construction and is released
 * by onDestroy.
 */
public class EditScreen extends BaseScreen {
    // region 引用
    private FragmentActivity activity;
    //endregion

    // region 跟订阅有关
    private SubscriptionHolder subscriptions;
    /**
     * These subjects are outputs only. Click handlers here call onNext on them, and the
     * Bitmap/Done pairs are handed to fragment init calls so those fragments can publish into
     * them. No method in this class subscribes to any of them.
     */
    PublishSubject<Void> backRequests = PublishSubject.create();
    /**
     * Pairs the media type with a Uri built from the media file path.
     */
    PublishSubject<Pair<Integer, Uri>> shareRequests = PublishSubject.create();
    // media, position
    PublishSubject<Pair<MediaInfo, Integer>> deleteRequests = PublishSubject.create();
    PublishSubject<Void> filterClicks = PublishSubject.create();
    PublishSubject<Void> stickerClicks = PublishSubject.create();
    PublishSubject<Void> textClicks = PublishSubject.create();
    PublishSubject<Void> musicClicks = PublishSubject.create();
    PublishSubject<Void> graffitiClicks = PublishSubject.create();
    PublishSubject<Void> cropClicks = PublishSubject.create();
    /**
     * Handed to each new CropFragment in openCrop.
     */
    PublishSubject<Bitmap> cropBitmaps = PublishSubject.create();
    PublishSubject<Void> cropDone = PublishSubject.create();
    PublishSubject<Bitmap> paintBitmaps = PublishSubject.create();
    PublishSubject<Void> paintDone = PublishSubject.create();
    PublishSubject<Bitmap> textBitmaps = PublishSubject.create();
    PublishSubject<Void> textDone = PublishSubject.create();
    /**
     * Emitted by the save button for type 1 media only; all other types go to videoSaveRequests.
     */
    PublishSubject<MediaInfo> imageSaveRequests = PublishSubject.create();
    // video saving needs music info along with video mediaInfo
    PublishSubject<Pair<MediaInfo, MusicItem>> videoSaveRequests = PublishSubject.create();
    /**
     * artFilterDone and artFilterBitmaps are handed to ArtFilterFragment.init; artClicks fires
     * from the art filter button after its log event.
     */
    PublishSubject<Void> artFilterDone = PublishSubject.create();
    PublishSubject<Bitmap> artFilterBitmaps = PublishSubject.create();
    PublishSubject<Void> artClicks = PublishSubject.create();
    PublishSubject<Void> stickerDone = PublishSubject.create();
    PublishSubject<Bitmap> stickerBitmaps = PublishSubject.create();
    // endregion

    // region 视图
    private SharePopupView sharePopup;
    /**
     * Each view is bound by ButterKnife.bind in the constructor against the activity's decor view,
     * so these ids must exist in the activity layout before the screen is built.
     */
    @BindView(R.id.layout_content) FrameLayout mContentLayout;
    @BindView(R.id.layout_top) View mTopLayout;
    @BindView(R.id.layout_edit) FrameLayout mEditLayout;
    @BindView(R.id.layout_bottom_bar) View mBottomLayout;
    @BindView(R.id.iv_back) ImageView mBackView;
    @BindView(R.id.item_art_filter) View mArtFilterView;
    @BindView(R.id.item_crop) View mCropView;
    @BindView(R.id.pager) EditViewPager mPager;
    @BindView(R.id.edit_layer) ImageView mEditLayer;
    @BindView(R.id.tv_save) View mSaveView;
    @BindView(R.id.iv_delete) View mDeleteView;
    @BindView(R.id.iv_share) View mShareView;
    @BindView(R.id.item_text) View mTextView;
    @BindView(R.id.item_music) View mMusicView;
    @BindView(R.id.item_graffiti) View mPainterView;
    @BindView(R.id.item_filter) View mFilterView;
    @BindView(R.id.item_sticker) View mStickerView;
    @BindView(R.id.share_popup_stub) ViewStub mSharePopupStub;
    /**
     * Used without null checks by the adapter play and pause subscriptions, by restoreLayout,
     * showVideoPage and hideVideoPage, and by enterSaveMode for videos. It must be set before any
     * of these run.
     */
    private EditScreenListener pageListener;
    private EditPagerAdapter pagerAdapter;
    // endregion

    // region 子模块
    private ArtFilterFragment artFilterFragment;
    private CropFragment cropFragment;
    private TextFragment textFragment;
    private PainterFragment painterFragment;
    private MusicFragment musicFragment;
    private StickerFragment stickerFragment;
    // endregion

    // 决定视频何时开始播放
    private boolean pagerLocked = false;

    // region 布局状态
    private int popupHeight;
    /**
     * barsVisible becomes the animated target only when a fade ends. barsAnimating blocks a second
     * fade from starting while one is still running.
     */
    private boolean barsVisible = true;
    private boolean barsAnimating = false;
    /**
     * Width divided by height. The 9:16 value is only the start value, because the constructor
     * replaces it with the media's own ratio.
     */
    private float aspectRatio = 9.0f / 16;
    // endregion

    // region 保存状态
    private boolean saveMode = false;
    /**
     * Public flags set from outside this class. toggleSaveMode enters save mode if any of them is
     * true, buildLogParams reports each one, and resetEdits clears all six.
     */
    public boolean artFilterApplied;
    public boolean rotated;
    public boolean stickerApplied;
    public boolean textEdited;
    public boolean graffitiEdited;
    public boolean musicApplied;
    // endregion

    private boolean skipPageSelect = false;

    /**
     * Replaced wholesale by setMediaList. loadMediaAt keeps the reference it started with so that
     * a result for a replaced list is dropped.
     */
    private List<GalleryItem> mediaItems = new ArrayList<>();
    /**
     * Index into mediaItems of the page on screen. onPageSelected and setMediaList update it.
     */
    private int currentIndex = 0;
    // type: 1 image, 2 video, 3 gif
    private MediaInfo mediaInfo;
    /**
     * Screen size, captured once at construction and used as the full-screen bound for every
     * fit-size calculation.
     */
    private int maxWidth, maxHeight;

    /**
     * Each flag is set in its panel's beforeShow and cleared in its onHide, or in closeCrop for
     * crop. The open methods check them so that panels do not overlap.
     */
    private boolean textOpen = false;
    private boolean musicOpen = false;
    private boolean stickerOpen = false;
    private boolean painterOpen = false;
    private boolean cropOpen = false;
    private boolean artFilterOpen = false;

    // region 音乐编辑
    private int musicPosition;
    /**
     * The last factor setVolume2 applied successfully. showPageWithOptions applies it again each
     * time playback starts.
     */
    private float volume = 1.0f;
    private MusicItem selectedMusic;
    /**
     * Both are handed to MusicFragment.init when that fragment is first created.
     */
    PublishSubject<Void> musicDone = PublishSubject.create();
    PublishSubject<Pair<MusicItem, Integer>> musicSelections = PublishSubject.create();
    // endregion

    // region fitSize
    private int fitWidth;
    /**
     * Written by setContentSize. Either value can be MATCH_PARENT when the fit fills that
     * dimension. They are passed to the text, sticker and painter fragments and applied to the
     * content layout by resetContentSize.
     */
    private int fitHeight;
    //endregion

    // region 输出
    private Pair<Integer, Integer> outputSize;
    //endregion

    private int editBackgroundColor;

    /**
     * The order matters: mediaInfo is read by updateAspectRatio right away, so it must not be
     * null. ButterKnife.bind has to run before bindListeners, which uses the bound views.
     */
    public EditScreen(final FragmentActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
        subscriptions = new SubscriptionHolder();

        // These are the full-screen bounds that computeFitSize shrinks the media into; lockLayout
        // subtracts the panel height from the height.
        maxWidth = ScreenUtils.screenWidth;
        maxHeight = ScreenUtils.screenHeight;

        // mediaInfo您一定不会为空吧？
        updateAspectRatio(mediaInfo.width, mediaInfo.height);

        editBackgroundColor = activity.getResources().getColor(R.color.editor_crop_bg);

        // Binds the @BindView fields from the activity window's decor view, not from a layout
        // inflated here.
        ButterKnife.bind(this, activity.getWindow().getDecorView());
        bindListeners();
    }

    /**
     * Has to be called before any video playback or panel closing happens, because those paths
     * call the listener directly.
     */
    public void setPageListener(EditScreenListener listener) {
        pageListener = listener;
    }

    /**
     * Sends every subscription through the holder so that onDestroy's unsubscribeAll ends it.
     */
    private <T> void subscribe(Observable<T> observable, Action1<? super T> onNext) {
        subscriptions.subscribe(observable, onNext);
    }

    /**
     * Builds the pager adapter on the current list and wires the pager, the adapter's event
     * subjects and every button. It also attaches the shared panel animator to the top, bottom and
     * edit layouts, which onDestroy releases.
     */
    private void bindListeners() {
        pagerAdapter = new EditPagerAdapter(mediaItems);
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setMediaList sets currentIndex before it calls setCurrentItem, so the callback
                // that follows sees an equal index and does not start a second load.
                if (currentIndex != position) {
                    currentIndex = position;
                    loadMediaAt(currentIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Taps on the pager content fade the bars in or out through toggleBars.
        subscribe(pagerAdapter.tapEvents, v -> toggleBars());

        // The adapter's requests pass true as the second argument. The internal callers
        // showVideoPage, hideVideoPage and restoreLayout pass false.
        subscribe(pagerAdapter.playRequests, holder -> {
            if (pagerLocked) return;
            pageListener.onPlayVideo(holder, true);
        });
        subscribe(pagerAdapter.pauseRequests, holder -> {
            if (pagerLocked) return;
            pageListener.onPauseVideo(holder, true);
        });

        // The back arrow goes through the same discard confirmation as a hardware back press with
        // no panel open.
        mBackView.setOnClickListener(view -> confirmDiscard());

        // Does nothing while mediaInfo is still null, that is, before the background load or
        // ensureMediaInfo has filled it.
        mShareView.setOnClickListener(view -> {
            if (mediaInfo != null) {
                EventLogger.onEventWithParams("editing_click_share_button", mediaInfo.toAppLogParams());
                shareRequests.onNext(new Pair<>(mediaInfo.type, UriUtils.fromFile(activity, new File(mediaInfo.path))));
            }
        });

        // ensureMediaInfo runs first so the media type is known. Type 2 picks the video message,
        // type 3 the GIF message, and any other type the photo message.
        mDeleteView.setOnClickListener(view -> {
            ensureMediaInfo();
            int msgId;
            if (mediaInfo.type == 2) {
                msgId = R.string.gallery_confirm_to_delete_this_video;
            } else if (mediaInfo.type == 3) {
                msgId = R.string.gallery_confirm_to_delete_this_gif;
            } else {
                msgId = R.string.gallery_confirm_to_delete_this_photo;
            }

            DialogBuilder.create(activity)
                .setMessage(msgId)
                .setTitle("")
                .setNegativeButton(R.string.cancel, (di, which) -> {
                    // canceled
                })
                .setPositiveButton(R.string.delete, (di, which) -> {
                    // The media and index sent on confirm are read from the fields when the dialog
                    // button is pressed, not when the dialog opened.
                    EventLogger.onEvent("editing_click_delete_button");
                    // deleted
                    deleteRequests.onNext(new Pair<>(mediaInfo, currentIndex));
                })
                .show();
        });

        mFilterView.setOnClickListener(view ->
                filterClicks.onNext(null)
        );

        mStickerView.setOnClickListener(view -> {
            EventLogger.onEvent("editing_click_emoji_button");
            stickerClicks.onNext(null);
        });

        mTextView.setOnClickListener(view -> {
            EventLogger.onEvent("editing_click_text_button");
            textClicks.onNext(null);
        });

        mMusicView.setOnClickListener(view -> {
            EventLogger.onEvent("editing_click_music_button");
            musicClicks.onNext(null);
        });

        mPainterView.setOnClickListener(view -> {
            EventLogger.onEvent("editing_click_graffiti_button");
            graffitiClicks.onNext(null);
        });

        mCropView.setOnClickListener(view -> {
            EventLogger.onEvent("editing_click_rotate_button");
            cropClicks.onNext(null);
        });

        // The comic_mode value is the string "true" only when the media is a person and has no
        // sticker name, or has the sticker name "none"; otherwise it is "false".
        mArtFilterView.setOnClickListener(v -> {
            if (mediaInfo != null) {
                EventLogger.onEventWithString("editing_click_art_button", "comic_mode", "" + (mediaInfo.isPerson &&
                    (TextUtils.isEmpty(mediaInfo.stickerName) || mediaInfo.stickerName.equals("none"))));
            }
            artClicks.onNext(null);
        });

        // 保存
        mSaveView.setOnClickListener(v -> {
            // Assumes mediaInfo is not null. For video, music selected without a path is sent as
            // null, the same as having no music.
            if (mediaInfo.type == 1) {
                imageSaveRequests.onNext(mediaInfo);
            } else {
                if (selectedMusic != null && !TextUtils.isEmpty(selectedMusic.path)) {
                    videoSaveRequests.onNext(new Pair<>(mediaInfo, selectedMusic));
                } else {
                    videoSaveRequests.onNext(new Pair<>(mediaInfo, null));
                }
            }
        });

        // Hands the three layouts to the shared animator singleton that the panel open and close
        // calls use.
        EditPanelAnimator.getInstance().attach(mTopLayout, mBottomLayout, mEditLayout);
    }

    /**
     * Builds the shared parameters with the save time, then sends per-tool events: one per
     * distinct text color, one per graffiti color, one per sticker, and the last applied art
     * filter name. The save-button event goes last because the text branch adds text_number to the
     * shared values first.
     */
    public void logSave(long consumedTime) {
        JSONObject values = buildLogParams(consumedTime);
        if (textFragment != null && textEdited) {
            Pair<Integer, Set<Integer>> pair = textFragment.getTextStats();
            try {
                values.put("text_number", pair.first);
            } catch (JSONException e) {
            }

            // The colors come from a Set, so each distinct color is logged once however many texts
            // use it.
            Set<Integer> colors = pair.second;
            for (Integer color : colors) {
                EventLogger.onEventWithInt("editing_save_text", "text_color", color);
            }
        }

        // getUsedColors can return null, and in that case no graffiti events are sent.
        if (painterFragment != null && graffitiEdited) {
            Set<Integer> colors = painterFragment.getUsedColors();
            if (colors != null) {
                for (Integer color : colors) {
                    EventLogger.onEventWithInt("editing_save_graffiti", "graffiti_color", color);
                }
            }
        }

        if (stickerFragment != null && stickerApplied) {
            List<JSONObject> emojiJson = buildStickerJson();
            if (emojiJson != null) {
                for (JSONObject json : emojiJson) {
                    EventLogger.onEventWithParams("editing_save_emoji", json);
                }
            }
        }

        // A filter is only logged when its name is not empty, even if artFilterApplied is true.
        if (artFilterFragment != null && artFilterApplied) {
            String lastApliedFilterName = artFilterFragment.getLastAppliedFilterName();
            if (!TextUtils.isEmpty(lastApliedFilterName)) {
                EventLogger.onEventWithString("editing_save_art", "art_filter_name", lastApliedFilterName);
            }
        }

        EventLogger.onEventWithParams("editing_click_save_button", values);
    }

    /**
     * Same steps as logSave with cancel event names. It passes -1 so buildLogParams leaves out
     * save_time.
     */
    public void logCancel() {
        JSONObject values = buildLogParams(-1);
        if (textFragment != null && textEdited) {
            Pair<Integer, Set<Integer>> pair = textFragment.getTextStats();
            try {
                values.put("text_number", pair.first);
            } catch (JSONException e) {
            }

            Set<Integer> colors = pair.second;
            for (Integer color : colors) {
                EventLogger.onEventWithInt("editing_cancel_text", "text_color", color);
            }
        }

        if (painterFragment != null && graffitiEdited) {
            Set<Integer> colors = painterFragment.getUsedColors();
            if (colors != null) {
                for (Integer color : colors) {
                    EventLogger.onEventWithInt("editing_cancel_graffiti", "graffiti_color", color);
                }
            }
        }

        if (stickerFragment != null && stickerApplied) {
            List<JSONObject> emojiJson = buildStickerJson();
            if (emojiJson != null) {
                for (JSONObject json : emojiJson) {
                    EventLogger.onEventWithParams("editing_cancel_emoji", json);
                }
            }
        }

        if (artFilterFragment != null && artFilterApplied) {
            String lastApliedFilterName = artFilterFragment.getLastAppliedFilterName();
            if (!TextUtils.isEmpty(lastApliedFilterName)) {
                EventLogger.onEventWithString("editing_cancel_art", "art_filter_name", lastApliedFilterName);
            }
        }

        EventLogger.onEventWithParams("editing_click_cancel_button", values);
    }

    /**
     * Starts from the media's own log parameters. music_position is logged 1-based, so a stored
     * position of 0 is sent as 1. The edit flags go in as the strings "true" or "false".
     * emoji_number is 0 unless stickers were applied and the fragment exists.
     */
    private JSONObject buildLogParams(long consumedTime) {
        JSONObject values = mediaInfo.toAppLogParams();
        try {
            values.put("music_name", selectedMusic == null || TextUtils.isEmpty(selectedMusic.path) ? "none" : selectedMusic.name);
            values.put("music_position", musicPosition + 1);

            if (consumedTime != -1) {
                values.put("save_time", consumedTime);
            }

            values.put("graffiti", "" + graffitiEdited);
            values.put("text", "" + textEdited);
            values.put("music", "" + musicApplied);
            values.put("emoji", "" + stickerApplied);
            values.put("emoji_number", stickerApplied && stickerFragment != null ? stickerFragment.getStickers().size() : 0);
            values.put("art", "" + artFilterApplied);
            values.put("rotate", "" + rotated);
        } catch (JSONException e) {
            // If one put fails, the keys added before it are kept and the partly filled object is
            // still returned.
            Logger.e("EditScreen", Log.getStackTraceString(e));
        }
        return values;
    }

    /**
     * Makes one JSON object per sticker triple, holding its name, tag and position, in fragment
     * order. The caller must make sure stickerFragment is not null. An empty sticker list gives an
     * empty list.
     */
    private List<JSONObject> buildStickerJson() {
        List<Triple<String, String, Integer>> emojiList = stickerFragment.getStickers();
        int len = emojiList.size();
        List<JSONObject> stickerItems = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            JSONObject json = new JSONObject();
            Triple<String, String, Integer> tuple = emojiList.get(i);
            try {
                json.put("emoji_name", tuple.first);
                json.put("emoji_tag", tuple.second);
                json.put("emoji_position", tuple.third);
            } catch (JSONException e) {
                LogUtil.e("EditScreen", Log.getStackTraceString(e));
            }
            stickerItems.add(json);
        }
        return stickerItems;
    }

    /**
     * Opens a 160dp panel unless another panel flag is set. Unlike the text, sticker, music and
     * painter panels it never calls lockLayout, so fitWidth and fitHeight and pagerLocked stay as
     * they are.
     */
    public void openArtFilter() {
        if (painterOpen || textOpen || musicOpen || cropOpen || stickerOpen) {
            return;
        }

        popupHeight = ScreenUtils.dp2px(activity, 160.0f);

        // A fragment that already exists is given the current edited bitmap. The third argument is
        // 0 when a filter was applied before and 1 otherwise.
        if (artFilterFragment != null) {
            artFilterFragment.updateSource(getEditBitmap(), mediaInfo, artFilterApplied ? 0 : 1);
        }

        EditPanelAnimator.getInstance().showPanel(popupHeight, new PanelAnimListener() {
            @Override
            public void beforeShow() {
                artFilterOpen = true;
                mPager.setEnabled(false);
                pagerAdapter.setPagingEnabled(false);
            }

            @Override
            public void onShow() {
                try {
                    if (artFilterFragment == null) {
                        // The list always starts with an entry for the original image built from
                        // the media path.
                        List<ArtFilter> artFilterList = new ArrayList<>();
                        artFilterList.add(new ArtFilter(mediaInfo.path, activity.getString(R.string.original_image), ""));

                        // Filters from settings take priority over the presets. The entry at index
                        // 1, the first filter after the original, is then marked selected.
                        if (AppSettings.getInstance().hasArtFilters()) {
                            artFilterList.addAll(AppSettings.getInstance().getArtFilters());
                        } else {
                            artFilterList.addAll(ArtFilter.getPreset());
                        }

                        // 选中第一个滤镜
                        artFilterList.get(0 + 1).selected = true;

                        FragmentManager fm = activity.getSupportFragmentManager();
                        artFilterFragment = new ArtFilterFragment();
                        artFilterFragment.init(artFilterDone, artFilterBitmaps, artFilterList, getEditBitmap(), mediaInfo);

                        // The first open adds and shows the fragment. Later opens only show it,
                        // because closeArtFilter hides the fragment instead of removing it.
                        fm.beginTransaction().add(R.id.fragment_container, artFilterFragment).show(artFilterFragment).commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction().show(artFilterFragment).commit();
                    }
                } catch (Throwable e) {
                    LogUtil.e("EditScreen", Log.getStackTraceString(e));
                }
                // The edit area gets the editor background color while a panel is open. Each close
                // sets it back to 0, which is transparent.
                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void afterShow() {

            }
        });
    }

    /**
     * Lets the fragment run its own hide animation. onHide hides the fragment, clears the flag and
     * passes the fragment a null source and null media. afterHide turns zoom and paging back on
     * only outside save mode.
     */
    public void closeArtFilter() {
        if (artFilterFragment != null) {
            artFilterFragment.close(new PanelAnimListener() {
                @Override
                public void beforeHide() {
                }

                @Override
                public void onHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction().hide(artFilterFragment).commit();
                    } catch (Throwable e) {
                        LogUtil.e("EditScreen", Log.getStackTraceString(e));
                    }
                    artFilterOpen = false;
                    mEditLayout.setBackgroundColor(0);
                    if (artFilterFragment != null) {
                        artFilterFragment.updateSource(null, null, artFilterApplied ? 0 : 1);
                    }
                }

                @Override
                public void afterHide() {
                    if (!saveMode) {
                        enableZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setPagingEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * In save mode a discard is confirmed first. Outside save mode there is nothing to lose, so a
     * back request goes out immediately.
     */
    private void confirmDiscard() {
        if (saveMode) {
            DialogBuilder.create(activity)
                .setMessage(R.string.discard_edit)
                .setNegativeButton(R.string.keep_shot, (di, which) -> {
                    // keep
                })
                .setPositiveButton(R.string.discard_shot, (di, which) -> {
                    // Has to run before resetEdits, because logCancel reads the edit flags and
                    // fragment stats that the reset clears.
                    logCancel();

                    resetEdits();
                    if (mediaInfo != null && mediaInfo.type == 1) {
                        reloadImage();
                    }
                })
                .show();
        } else {
            // no more modification, cancel directly
            backRequests.onNext(null);
        }
    }

    /**
     * Decodes the current gallery item again at screen size, then rebuilds the aspect ratio, the
     * edit layer and the mediaInfo dimensions from the decoded bitmap. This undoes crop and
     * rotation changes on the displayed image.
     */
    private void reloadImage() {
        try {
            ImageLoader.with(activity).asBitmap().d().override(maxWidth, maxHeight).load(mediaItems.get(currentIndex).path).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The holder is looked up when the image is ready. If the page no longer has
                    // an image holder, the result is dropped.
                    EditPagerAdapter.ImageHolder holder = pagerAdapter.getImageHolder(currentIndex);
                    if (holder != null) {
                        updateAspectRatio(resource.getWidth(), resource.getHeight());
                        layoutEditLayer();
                        mediaInfo.width = resource.getWidth();
                        mediaInfo.height = resource.getHeight();
                        // The zoom is reset to 1 so the new image lines up with the newly laid out
                        // edit layer.
                        holder.photoView.setScale(1.0f);
                        holder.photoView.setImageBitmap(resource);
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil.e("EditScreen", Log.getStackTraceString(e));
        }
    }

    /**
     * A null list is ignored. An empty list only clears the adapter and keeps mediaItems,
     * currentIndex and mediaInfo. A non-empty list replaces everything and starts an asynchronous
     * load for the given index.
     */
    public void setMediaList(List<GalleryItem> mediaList, int index) {
        if (mediaList == null) return;

        if (mediaList.isEmpty()) {
            pagerAdapter.setItems(mediaList);
        } else {
            mediaItems = mediaList;
            pagerAdapter.setItems(mediaList);

            // clear cached media info
            mediaInfo = null;

            // currentIndex is set before setCurrentItem, so onPageSelected sees the same index and
            // does not load a second time.
            currentIndex = index;
            mPager.setCurrentItem(currentIndex, false);
            loadMediaAt(currentIndex);
        }
    }

    /**
     * Always hides the play icon.
     */
    public void showPage(EditPagerAdapter.VideoHolder holder, boolean toggleBars) {
        showPageWithOptions(holder, toggleBars, true);
    }
    
    /**
     * When toggleBars is true, the bars are hidden at once without a fade. Playback starts, the
     * stored volume is applied again, and the pager is disabled while the video plays. The music
     * fragment, if it exists, is told that the video started.
     */
    public void showPageWithOptions(EditPagerAdapter.VideoHolder holder, boolean toggleBars, boolean hideSymbol) {
        if (toggleBars) {
            mTopLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            barsVisible = false;
        }

        if (hideSymbol)
            holder.playIcon.setVisibility(View.INVISIBLE);

        holder.videoView.setVisibility(View.VISIBLE);
        holder.videoView.start();
        // Applied after start, because setVolume2 reaches the video view's media player through
        // reflection.
        setVolume2(volume);
        holder.playing = true;
        mPager.setEnabled(false);

        if (musicFragment != null) {
            musicFragment.onVideoStart();
        }
    }

    public void hidePage(EditPagerAdapter.VideoHolder holder, boolean toggleBars) {
        hidePageWithOptions(holder, toggleBars, true);
    }
    
    /**
     * Brings back bars that a fade may have left at alpha 0, pauses the video and shows the cover
     * image in its place. It then enables the pager and tells the music fragment, if it exists,
     * that playback paused.
     */
    public void hidePageWithOptions(EditPagerAdapter.VideoHolder holder, boolean toggleBars, boolean showSymbol) {
        if (toggleBars) {
            if (mTopLayout.getAlpha() == 0) {
                mTopLayout.setAlpha(1.0f);
            }

            // Matches updateBottomBar, which keeps the bottom bar hidden for any video whose
            // mediaSource is not 2.
            if (mediaInfo != null && mediaInfo.mediaSource == 2) {
                if (mBottomLayout.getAlpha() == 0) {
                    mBottomLayout.setAlpha(1.0f);
                }
                mBottomLayout.setVisibility(View.VISIBLE);
            }

            mTopLayout.setVisibility(View.VISIBLE);
            barsVisible = true;
        }

        if (showSymbol)
            holder.playIcon.setVisibility(View.VISIBLE);

        holder.videoView.pause();
        holder.coverView.setVisibility(View.VISIBLE);
        holder.videoView.setVisibility(View.INVISIBLE);
        holder.playing = false;
        mPager.setEnabled(true);

        if (musicFragment != null) {
            musicFragment.onVideoPause();
        }
    }

    /**
     * GIFs, and videos whose mediaSource is not 2, get no bottom bar. Otherwise the bar is shown
     * unless a fade left it at alpha 0. Images get crop and art filter; videos get only music. For
     * example, a type 2 video from source 2 shows the bar with only the music item.
     */
    private void updateBottomBar(MediaInfo mediaInfo) {
        if (mediaInfo == null) return;
        if (mediaInfo.type == 3 || (mediaInfo.type == 2 && mediaInfo.mediaSource != 2)) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            if (mBottomLayout.getAlpha() != 0.0f) {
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

    /**
     * Ignores taps while the pager is locked or a fade is running, so state changes from two
     * overlapping fades cannot mix.
     */
    private void toggleBars() {
        if (skipPageSelect) {
            skipPageSelect = false;
            return;
        }

        if (pagerLocked || barsAnimating) {
            return;
        }

        animateBars(!barsVisible);
    }

    /**
     * 在后台线程中加载媒体文件内容，这样不影响UI响应
     */
    private void loadMediaAt(int index) {
        // The map step runs on a background scheduler and only loads the info. The mediaInfo
        // field, aspectRatio, layout and bottom bar are updated later on the main thread.
        // An out-of-range index or a loader failure reaches the error handler and is only logged.
        final List<GalleryItem> items = mediaItems;
        Observable.just(index)
            .map(new Func1<Integer, MediaInfo>() {
                @Override
                public MediaInfo call(Integer value) {
                    GalleryItem item = items.get(value);
                    MediaInfo info = MediaInfoLoader.getInstance().loadMediaInfo(activity, item.path, item.type);
                    // A null result is passed on as null. The subscriber below ignores it, so the
                    // field keeps its previous value, which may be null.
                    if (info != null) {
                        LogUtil.d("EditScreen", "mediaInfo --> " + info.toAppLogParams());
                        return info;
                    } else {
                        return null;
                    }
                }
            })
            .subscribeOn(rx.d.a_2.a())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mediaInfo -> {
                // The lambda parameter shadows the field. A result for a page that is no longer
                // current is dropped.
                if (mediaInfo != null && items == mediaItems && index == currentIndex) {
                    // The aspect ratio has to change before layoutEditLayer, which reads it to
                    // size the edit layer.
                    EditScreen.this.mediaInfo = mediaInfo;
                    updateAspectRatio(mediaInfo.width, mediaInfo.height);
                    layoutEditLayer();
                    updateBottomBar(mediaInfo);
                }
            }, throwable -> {
                LogUtil.e("EditScreen", Log.getStackTraceString(throwable));
            });
    }

    /**
     * Stores width divided by height as a float. For example, 1080 by 1920 gives 0.5625 and 1000
     * by 1000 gives 1.0.
     */
    private void updateAspectRatio(int width, int height) {
        float ar = (float) width / height;
        try {
            this.aspectRatio = ar;
        } catch (Throwable t) {
            this.aspectRatio = 9.0f / 16;
        }
    }

    /**
     * Fades the bars over 200 ms. At the start of a show it makes them VISIBLE, and at the end of
     * a hide it makes them GONE. ensureMediaInfo runs first because the listeners read
     * mediaInfo.type.
     */
    private void animateBars(final boolean show) {
        ensureMediaInfo();

        ValueAnimator va = ValueAnimator.ofFloat(show ? 0 : 1, show ? 1 : 0).setDuration(200);
        va.addUpdateListener(animation -> {
            float alpha = (Float)animation.getAnimatedValue();
            mTopLayout.setAlpha(alpha);
            // The bottom bar is left alone for GIFs (type 3), because updateBottomBar keeps it
            // hidden for them.
            if (mediaInfo.type != 3) {
                mBottomLayout.setAlpha(alpha);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                barsAnimating = true;
                if (show) {
                    mTopLayout.setVisibility(View.VISIBLE);
                    if (mediaInfo.type != 3) {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                barsAnimating = false;
                if (!show) {
                    mTopLayout.setVisibility(View.GONE);
                    if (mediaInfo.type != 3) {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                }
                barsVisible = show;
            }
        });
        va.start();
    }

    /**
     * 恢复布局
     */
    private void restoreLayout() {
        // Recomputes fitWidth and fitHeight for the whole screen. Callers then apply them with
        // resetContentSize.
        setContentSize(maxWidth, maxHeight);
        mTopLayout.setVisibility(View.VISIBLE);

        // pagerLocked is cleared even in save mode, where enterSaveMode had set it.
        pagerLocked = false;
        if (!saveMode && mediaInfo != null && mediaInfo.type == 2) {
            EditPagerAdapter.VideoHolder holder = pagerAdapter.getVideoHolder(currentIndex);
            if (holder != null && !holder.playing) {
                // Only for a video page outside save mode whose holder is not playing.
                pageListener.onPauseVideo(holder, false);
            }
        }
    }

    /**
     * 锁定布局
     */
    private void lockLayout() {
        // Fits the media into the screen above the panel, so popupHeight must already be set. For
        // example, on a 1080x1920 screen at density 3, a 160dp panel is 480px. A 0.5625 video then
        // fits to 810x1440, which gives fitWidth 810 and fitHeight MATCH_PARENT.
        ensureMediaInfo();
        setContentSize(maxWidth, maxHeight - popupHeight);
        // 禁用图片缩放
        disableZoom();
        pagerLocked = true;
    }

    /**
     * 禁用图片缩放
     */
    private void disableZoom() {
        // Only image pages zoom, so this does nothing for other media or while mediaInfo is null.
        if (mediaInfo == null || mediaInfo.type != 1) return;

        EditPagerAdapter.ImageHolder holder = pagerAdapter.getImageHolder(currentIndex);
        if (holder != null) {
            // The scale goes back to 1 so the edit overlay lines up with the unzoomed image.
            holder.photoView.setScale(1);
            holder.photoView.setZoomable(false);
        }
    }

    /**
     * 允许图片缩放
     */
    private void enableZoom() {
        // Zoom is allowed again without changing the current scale.
        if (mediaInfo == null || mediaInfo.type != 1) return;

        EditPagerAdapter.ImageHolder holder = pagerAdapter.getImageHolder(currentIndex);
        if (holder != null) {
            holder.photoView.setZoomable(true);
        }
    }

    /**
     * Starts playback only for a prepared video page that is not already playing.
     */
    private void showVideoPage() {
        // 如果是视频，尝试播放
        if (mediaInfo != null && mediaInfo.type == 2) {
            EditPagerAdapter.VideoHolder holder = pagerAdapter.getVideoHolder(currentIndex);
            if (holder != null && !holder.playing && holder.prepared && holder.videoView != null) {
                pageListener.onPlayVideo(holder, false);
            }
        }
    }

    /**
     * Pauses only a video page that is currently playing.
     */
    private void hideVideoPage() {
        // 视频则需要尝试停止播放
        if (mediaInfo != null && mediaInfo.type == 2) {
            EditPagerAdapter.VideoHolder holder = pagerAdapter.getVideoHolder(currentIndex);
            if (holder != null && holder.playing && holder.videoView != null) {
                pageListener.onPauseVideo(holder, false);
            }
        }
    }

    /**
     * Fits the width first, using targetHeight = maxWidth / aspectRatio, rounded. If that is more
     * than 2px too tall, the width is taken from the max height instead. A 1-2px overflow only
     * clamps the height, so small rounding errors do not narrow the width. For example, 1080x1918
     * at 0.5625 gives 1920, which is 2px over, so the result is 1080x1918.
     */
    private Pair<Integer, Integer> computeFitSize(int maxWidth, int maxHeight) {

        LogUtil.d("EditScreen", "maxWidth:\t" + maxWidth);
        LogUtil.d("EditScreen", "maxHeight:\t" + maxHeight);

        int targetHeight = (int) ((float) maxWidth / aspectRatio + 0.5f);
        int targetWidth = maxWidth;

        LogUtil.d("EditScreen", "calculate\t" + targetHeight);
        
        // For example, a 4:3 landscape image on 1080x1920 gives 810, which is not over the limit,
        // so the result is 1080x810.
        if (targetHeight - maxHeight > 0) {
            if (targetHeight - maxHeight > 2) {
                targetWidth = (int) ((float) maxHeight * aspectRatio + 0.5f);
            }
            targetHeight = maxHeight;
        }

        LogUtil.d("EditScreen", "targetWidth\t" + targetWidth);
        LogUtil.d("EditScreen", "targetHeight\t" + targetHeight);

        return new Pair<>(targetWidth, targetHeight);
    }

    /**
     * 调整编辑图层大小
     */
    private void layoutEditLayer() {
        // Keeps outputSize for drawEditLayer. A dimension equal to the screen size becomes
        // MATCH_PARENT, and the layer is centered.
        outputSize = computeFitSize(maxWidth, maxHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mEditLayer.getLayoutParams();
        layoutParams.width = outputSize.first;
        layoutParams.height = outputSize.second;
        layoutParams.gravity = Gravity.CENTER;
        if (layoutParams.width == maxWidth) layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (layoutParams.height == maxHeight) layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mEditLayer.setLayoutParams(layoutParams);
    }

    /**
     * 计算内容面板大小
     */
    private void setContentSize(int maxWidth, int maxHeight) {
        // The same fit as layoutEditLayer, but the result goes into fitWidth and fitHeight, not
        // into a view.
        Pair<Integer, Integer> size = computeFitSize(maxWidth, maxHeight);
        fitWidth = size.first;
        fitHeight = size.second;
        if (fitWidth == maxWidth) fitWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        if (fitHeight == maxHeight) fitHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * 在编辑图层上绘制编辑后的图像
     */
    public void drawEditLayer(Bitmap modified) {
        // The first edit becomes the layer directly. Later edits are drawn over the existing layer
        // bitmap at 0,0 after both are scaled to outputSize, which layoutEditLayer must have set.
        if (modified == null) return;
        Drawable drawable = mEditLayer.getDrawable();
        if (drawable == null) {
            // 直接设置输出图像
            mEditLayer.setImageBitmap(modified);
            return;
        }

        Bitmap target = DrawableUtils.toBitmap(drawable);
        if (target == null) {
            mEditLayer.setImageBitmap(modified);
            return;
        }

        // Scaling both bitmaps to outputSize makes the new edit land at the same pixel positions
        // as the earlier ones.
        if (target.getWidth() != outputSize.first || target.getHeight() != outputSize.second) {
            target = BitmapUtils.scale(target, outputSize);
        }

        if (modified.getWidth() != outputSize.first || modified.getHeight() != outputSize.second) {
            modified = BitmapUtils.scale(modified, outputSize);
        }

        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(modified, 0, 0, null);
        mEditLayer.setImageBitmap(target);
    }

    /**
     * Shows a finished bitmap on the current image page with zoom turned off and clears the
     * overlay layer. It does nothing when the page has no image holder.
     */
    public void showBitmap(Bitmap modified) {
        EditPagerAdapter.ImageHolder holder = pagerAdapter.getImageHolder(currentIndex);
        if (holder != null) {
            holder.photoView.setScale(1);
            holder.photoView.setZoomable(false);
            holder.photoView.setImageBitmap(modified);
            mEditLayer.setImageDrawable(null);
        }
    }

    /**
     * Checks no open-panel flags and uses a full-height panel. Each open builds a new CropFragment
     * from the media path and the current edited bitmap. ensureMediaInfo runs first because onShow
     * reads mediaInfo.path.
     */
    public void openCrop() {
        ensureMediaInfo();

        EditPanelAnimator.getInstance().showFullPanel(new PanelAnimListener() {
            @Override
            public void beforeShow() {
                cropOpen = true;
                mPager.setEnabled(false);
                pagerAdapter.setPagingEnabled(false);
            }

            @Override
            public void onShow() {
                try {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    cropFragment = new CropFragment();
                    cropFragment.init(mediaInfo.path, getEditBitmap(), cropBitmaps, cropDone);
                    fm.beginTransaction().add(R.id.fragment_container, cropFragment).show(cropFragment).commit();
                } catch (Throwable e) {
                    LogUtil.e("EditScreen", Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * A synchronous fallback for when the background load has not finished. It needs currentIndex
     * to be a valid index into mediaItems.
     */
    private void ensureMediaInfo() {
        if (mediaInfo == null) {
            GalleryItem item = mediaItems.get(currentIndex);
            mediaInfo = MediaInfoLoader.getInstance().createMediaInfo(activity, item.path, item.type);
        }
    }

    /**
     * Removes the fragment instead of hiding it, so the next openCrop starts fresh. It restores
     * the animator directly, with no fragment close animation.
     */
    public void closeCrop() {
        if (cropFragment != null) {
            try {
                activity.getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            } catch (Throwable e) {
                LogUtil.e("EditScreen", Log.getStackTraceString(e));
            }
            cropFragment = null;
            cropOpen = false;
            if (!saveMode) {
                mPager.setEnabled(true);
                pagerAdapter.setPagingEnabled(true);
            }
            EditPanelAnimator.getInstance().restore();
        }
    }

    /**
     * Resets each existing fragment and clears the music choice, volume and all edit flags. It
     * then clears the overlay, leaves save mode and sets the content layout back to full screen.
     */
    public void resetEdits() {
        if (textFragment != null) textFragment.reset();
        if (stickerFragment != null) stickerFragment.reset();
        if (painterFragment != null) painterFragment.reset();
        if (musicFragment != null) musicFragment.reset();
        if (artFilterFragment != null) artFilterFragment.reset();

        // reset music
        selectedMusic = null;
        musicPosition = 0;
        volume = 1.0f;

        stickerApplied = false;
        musicApplied = false;
        textEdited = false;
        graffitiEdited = false;
        rotated = false;
        artFilterApplied = false;

        mEditLayer.setImageDrawable(null);

        exitSaveMode();
        applyContentSize();
    }

    /**
     * Relayouts the edit layer for the cropped shape, then clones mediaInfo before changing its
     * size so the earlier instance keeps its dimensions. For example, a 1000x1000 crop on a
     * 1080x1920 screen gives an edit layer of MATCH_PARENT by 1080.
     */
    public void applyCrop(Bitmap outputBitmap) {
        updateAspectRatio(outputBitmap.getWidth(), outputBitmap.getHeight());
        layoutEditLayer();
        enterSaveMode();
        mediaInfo = mediaInfo.clone();
        mediaInfo.width = outputBitmap.getWidth();
        mediaInfo.height = outputBitmap.getHeight();
        applyContentSize();
    }

    /**
     * Opens a 120dp panel unless another panel is open. lockLayout runs in beforeShow, so fitWidth
     * and fitHeight are ready when onShow passes them to the fragment.
     */
    public void openText() {
        if (stickerOpen || musicOpen || painterOpen || cropOpen || artFilterOpen) {
            return;
        }

        popupHeight = DensityUtils.dp2px(activity, 120.0f);

        EditPanelAnimator.getInstance().showPanel(popupHeight, new PanelAnimListener() {
            @Override
            public void beforeShow() {
                lockLayout();
                textOpen = true;
                mPager.setEnabled(false);
                pagerAdapter.setPagingEnabled(false);
            }

            @Override
            public void onShow() {
                try {
                    if (textFragment == null) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        textFragment = new TextFragment();
                        textFragment.init(fitWidth, fitHeight, textBitmaps, textDone);

                        fm.beginTransaction().add(R.id.fragment_container, textFragment).show(textFragment).commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction().show(textFragment).commit();
                        textFragment.updateSize(fitWidth, fitHeight);
                    }
                } catch (Throwable e) {
                    LogUtil.e("EditScreen", Log.getStackTraceString(e));
                }
                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void afterShow() {
                // For videos the content layout shrinks to the area above the panel before
                // playback is tried.
                if (mediaInfo != null && mediaInfo.type == 2) {
                    // fit the video content into the area above the panel
                    resetContentSize();
                }
                showVideoPage();
            }
        });
    }

    /**
     * A missing or empty scene is sent to the fragment as "NONE". Unlike the text and painter
     * panels, beforeShow does not disable paging here.
     */
    public void openSticker() {
        if (textOpen || musicOpen || painterOpen || cropOpen || artFilterOpen) {
            return;
        }

        popupHeight = ScreenUtils.dp2px(activity, 160.0f);

        String scene = mediaInfo != null ? mediaInfo.scene : null;
        if (TextUtils.isEmpty(scene)) scene = "NONE";
        final String finalScene = scene;

        EditPanelAnimator.getInstance().showPanel(popupHeight, new PanelAnimListener() {
            @Override
            public void beforeShow() {
                lockLayout();
                stickerOpen = true;
            }

            @Override
            public void onShow() {
                try {
                    if (stickerFragment == null) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        stickerFragment = new StickerFragment();
                        stickerFragment.init(fitWidth, fitHeight, finalScene, stickerDone, stickerBitmaps);

                        fm.beginTransaction().add(R.id.fragment_container, stickerFragment).show(stickerFragment).commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction().show(stickerFragment).commit();
                        stickerFragment.update(fitWidth, fitHeight, finalScene);
                    }
                } catch (Throwable e) {
                    LogUtil.e("EditScreen", Log.getStackTraceString(e));
                }
                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void afterShow() {
                if (mediaInfo != null && mediaInfo.type == 2) {
                    // fit the video content into the area above the panel
                    resetContentSize();
                }
                showVideoPage();
            }
        });
    }

    /**
     * Lets the fragment animate out. For videos, onHide recomputes the full-screen fit in
     * restoreLayout before resetContentSize applies it, and that order matters. afterHide turns
     * zoom and paging back on and stops the video only outside save mode.
     */
    public void closeSticker() {
        if (stickerFragment != null) {
            stickerFragment.close(new PanelAnimListener() {
                @Override
                public void beforeHide() {
                }

                @Override
                public void onHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction().hide(stickerFragment).commit();
                    } catch (Throwable e) {
                        LogUtil.e("EditScreen", Log.getStackTraceString(e));
                    }
                    if (mediaInfo != null && mediaInfo.type == 2) {
                        // reset the video content state
                        restoreLayout();
                        resetContentSize();
                    }
                    stickerOpen = false;
                    mEditLayout.setBackgroundColor(0);
                }

                @Override
                public void afterHide() {
                    if (!saveMode) {
                        enableZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setPagingEnabled(true);
                        hideVideoPage();
                    }
                }
            });
        }
    }

    /**
     * Opens a 160dp panel unless another panel is open. The volume listener is attached only when
     * the fragment is first created, and it sends slider changes to setVolume2.
     */
    public void openMusic() {
        if (textOpen || painterOpen || stickerOpen || cropOpen || artFilterOpen) {
            return;
        }

        popupHeight = ScreenUtils.dp2px(activity, 160.0f);

        EditPanelAnimator.getInstance().showPanel(popupHeight, new PanelAnimListener() {
            @Override
            public void beforeShow() {
                lockLayout();
                musicOpen = true;
            }

            @Override
            public void onShow() {
                try {
                    if (musicFragment == null) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        musicFragment = new MusicFragment();
                        musicFragment.init(musicDone, musicSelections);
                        musicFragment.setVolumeListener(factor -> {
                            setVolume2(factor);
                        });
                        fm.beginTransaction().add(R.id.fragment_container, musicFragment).show(musicFragment).commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction().show(musicFragment).commit();
                    }
                } catch (Throwable e) {
                    LogUtil.e("EditScreen", Log.getStackTraceString(e));
                }
                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void afterShow() {
                if (mediaInfo != null && mediaInfo.type == 2) {
                    // fit the video content into the area above the panel
                    resetContentSize();
                }
                showVideoPage();
            }
        });
    }

    /**
     * Stores a 0-based position, which buildLogParams logs plus one. It does not set musicApplied.
     */
    public void setMusic(MusicItem music, int position) {
        selectedMusic = music;
        this.musicPosition = position;
    }

    /**
     * The same close sequence as closeSticker, applied to the music fragment.
     */
    public void closeMusic() {
        if (musicFragment != null) {
            musicFragment.close(new PanelAnimListener() {
                @Override
                public void beforeHide() {
                }

                @Override
                public void onHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction().hide(musicFragment).commit();
                    } catch (Throwable e) {
                        LogUtil.e("EditScreen", Log.getStackTraceString(e));
                    }
                    if (mediaInfo != null && mediaInfo.type == 2) {
                        // reset the video content state
                        restoreLayout();
                        resetContentSize();
                    }
                    musicOpen = false;
                    mEditLayout.setBackgroundColor(0);
                }

                @Override
                public void afterHide() {
                    if (!saveMode) {
                        enableZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setPagingEnabled(true);
                        hideVideoPage();
                    }
                }
            });
        }
    }

    /**
     * Runs once per entry. It swaps share and delete for the save button, shows the close icon,
     * locks paging, and sends the video path to the listener for type 2 media.
     */
    public void enterSaveMode() {
        if (!saveMode) {
            saveMode = true;
            mSaveView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.INVISIBLE);
            mDeleteView.setVisibility(View.INVISIBLE);
            mBackView.setImageResource(R.mipmap.ic_close_black);
            pagerAdapter.setPagingEnabled(false);
            mPager.setEnabled(false);
            pagerLocked = true;
            if (mediaInfo != null && mediaInfo.type == 2) {
                pageListener.onEditVideo(mediaInfo.path);
            }
        }
    }

    /**
     * Ignores rotated and artFilterApplied. Only music, sticker, graffiti and text are checked.
     */
    public boolean hasOnlyMusic() {
        return musicApplied && !stickerApplied && !graffitiEdited && !textEdited;
    }

    /**
     * The reverse of enterSaveMode. It also stops a playing video and allows image zoom again.
     */
    public void exitSaveMode() {
        if (saveMode) {
            saveMode = false;
            mSaveView.setVisibility(View.INVISIBLE);
            mShareView.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);
            pagerLocked = false;
            hideVideoPage();
            mBackView.setImageResource(R.mipmap.ic_back_black);
            pagerAdapter.setPagingEnabled(true);
            mPager.setEnabled(true);
            enableZoom();
        }
    }

    /**
     * Moves save mode to match the six edit flags: any one of them set enters it, none set leaves
     * it.
     */
    public void toggleSaveMode() {
        if (rotated || graffitiEdited || textEdited || musicApplied
                || stickerApplied || artFilterApplied) {
            enterSaveMode();
        } else {
            exitSaveMode();
        }
    }

    /**
     * Reads the private mMediaPlayer field of the video view through reflection. getDeclaredField
     * searches only the view's runtime class. Any failure, including a missing field or player, is
     * caught and logged, and the stored volume changes only when setVolume succeeds.
     */
    public void setVolume2(float factor) {
        try {
            EditPagerAdapter.VideoHolder holder = pagerAdapter.getVideoHolder(currentIndex);
            if (holder != null) {
                Field field = holder.videoView.getClass().getDeclaredField("mMediaPlayer");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                MediaPlayer mediaPlayer = (MediaPlayer) field.get(holder.videoView);
                mediaPlayer.setVolume(factor, factor);
                volume = factor;
            }
        } catch (Throwable t) {
            Logger.e("EditScreen", Log.getStackTraceString(t));
        }

    }

    /**
     * The same close sequence as closeSticker, applied to the text fragment.
     */
    public void closeText() {
        if (textFragment != null) {
            textFragment.close(new PanelAnimListener() {
                @Override
                public void beforeHide() {
                }

                @Override
                public void onHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction().hide(textFragment).commit();
                    } catch (Throwable e) {
                        LogUtil.e("EditScreen", Log.getStackTraceString(e));
                    }
                    if (mediaInfo != null && mediaInfo.type == 2) {
                        // reset the video content state
                        restoreLayout();
                        resetContentSize();
                    }

                    textOpen = false;
                    mEditLayout.setBackgroundColor(0);
                }

                @Override
                public void afterHide() {
                    if (!saveMode) {
                        enableZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setPagingEnabled(true);
                        hideVideoPage();
                    }
                }
            });
        }
    }

    /**
     * Opens a 120dp panel unless another panel is open. Like openText, it locks the layout and
     * disables paging before the fragment is shown.
     */
    public void openPainter() {
        if (musicOpen || stickerOpen || textOpen || cropOpen || artFilterOpen) {
            return;
        }

        popupHeight = ScreenUtils.dp2px(activity, 120.0f);

        EditPanelAnimator.getInstance().showPanel(popupHeight, new PanelAnimListener() {
            @Override
            public void beforeShow() {
                lockLayout();
                painterOpen = true;
                mPager.setEnabled(false);
                pagerAdapter.setPagingEnabled(false);
            }

            @Override
            public void onShow() {
                try {
                    if (painterFragment == null) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        painterFragment = new PainterFragment();
                        painterFragment.init(fitWidth, fitHeight, paintBitmaps, paintDone);

                        fm.beginTransaction().add(R.id.fragment_container, painterFragment).show(painterFragment).commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction().show(painterFragment).commit();
                        painterFragment.updateSize(fitWidth, fitHeight);
                    }
                } catch (Throwable e) {
                    LogUtil.e("EditScreen", Log.getStackTraceString(e));
                }
                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void afterShow() {
                if (mediaInfo != null && mediaInfo.type == 2) {
                    resetContentSize();
                }
                showVideoPage();
            }
        });
    }

    /**
     * Applies fitWidth and fitHeight to the content layout, centered. A MATCH_PARENT value fills
     * that dimension.
     */
    private void resetContentSize() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        layoutParams.width = fitWidth;
        layoutParams.height = fitHeight;
        layoutParams.gravity = Gravity.CENTER;
        mContentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sets the content layout back to full screen and leaves its gravity as it was.
     */
    private void applyContentSize() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mContentLayout.setLayoutParams(layoutParams);
    }

    /**
     * The same close sequence as closeSticker, applied to the painter fragment.
     */
    public void closePainter() {
        if (painterFragment != null) {
            painterFragment.close(new PanelAnimListener() {
                @Override
                public void beforeHide() {

                }

                @Override
                public void onHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction().hide(painterFragment).commit();
                    } catch (Throwable e) {
                        LogUtil.e("EditScreen", Log.getStackTraceString(e));
                    }
                    if (mediaInfo != null && mediaInfo.type == 2) {
                        // reset the video content to normal size
                        restoreLayout();
                        resetContentSize();
                    }
                    painterOpen = false;
                    mEditLayout.setBackgroundColor(0);
                }

                @Override
                public void afterHide() {
                    if (!saveMode) {
                        enableZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setPagingEnabled(true);
                        hideVideoPage();
                    }
                }
            });
        }
    }

    /**
     * For images it draws the photo, scaled to the edit layer's size, and then the edit layer on
     * top. The result is rotated by 360 minus the media rotation, so a rotation of 90 turns it by
     * 270. It needs mediaInfo set and the edit layer measured, because the layer's width and
     * height size the output.
     */
    public Bitmap getEditBitmap() {
        boolean isImage = mediaInfo.type == 1;
        if (isImage) {
            EditPagerAdapter.ImageHolder holder = pagerAdapter.getImageHolder(currentIndex);
            if (holder != null) {
                Drawable drawable = holder.photoView.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    // 手动绘制，确保图层完全重合
                    Bitmap output = Bitmap.createBitmap(mEditLayer.getWidth(), mEditLayer.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    Bitmap bitmap = DrawableUtils.toBitmap((BitmapDrawable) drawable);
                    if (bitmap == null) return null;
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    if (w != mEditLayer.getWidth() || h != mEditLayer.getHeight()) {
                        bitmap = BitmapUtils.scale(bitmap, new Pair<Integer, Integer>(mEditLayer.getWidth(), mEditLayer.getHeight()));
                    }
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    // Draws the edit layer view itself, which holds the overlay edits, over the
                    // base photo.
                    mEditLayer.draw(canvas);

                    // 根据上一步选择平正图片
                    return BitmapUtils.rotate(output, 360 - mediaInfo.rotation);
                }
                return null;
            }
        } else {
            // For videos only the overlay is returned, scaled to the media's dimensions when its
            // size differs.
            Drawable drawable = mEditLayer.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                if (mediaInfo.width != bitmap.getWidth() || mediaInfo.height != bitmap.getHeight()) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, mediaInfo.width, mediaInfo.height, true);
                }

                return bitmap;
            }
        }
        return null;
    }

    /**
     * Hides the video views on the current page and its direct neighbours, where holders can still
     * exist. For example, index 0 of three items checks pages 0 and 1.
     */
    public void hideNeighbors() {
        List<Integer> indices = new ArrayList<>();
        indices.add(currentIndex);
        if (currentIndex > 0) indices.add(currentIndex - 1);
        if (currentIndex + 1 < mediaItems.size()) indices.add(currentIndex + 1);
        for (int index : indices) {
            EditPagerAdapter.VideoHolder holder = pagerAdapter.getVideoHolder(index);
            if (holder != null && holder.videoView != null && holder.videoView.getVisibility() == View.VISIBLE) {
                holder.videoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With no network it only shows a toast. Otherwise the popup is inflated from its stub on
     * first use and reused after that.
     */
    public void shareMedia(Activity activity, int mediaType, Uri mediaUri) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (sharePopup == null) {
                sharePopup = (SharePopupView) mSharePopupStub.inflate();
            }
            sharePopup.show();
            sharePopup.setShareContent(activity, new int[]{mediaType}, new Uri[]{mediaUri});
        } else {
            ToastUtils.showToast(this.activity, R.string.please_check_network);
        }
    }

    /**
     * Closes the topmost layer first: the share popup, then one open panel in fixed order, and
     * finally the discard confirmation.
     */
    public void handleBackPress() {
        if (sharePopup != null && sharePopup.getVisibility() == View.VISIBLE) {
            sharePopup.dismiss();
        } else if (stickerOpen) {
            closeSticker();
        } else if (musicOpen) {
            closeMusic();
        } else if (textOpen) {
            closeText();
        } else if (painterOpen) {
            closePainter();
        } else if (cropOpen) {
            closeCrop();
        } else if (artFilterOpen) {
            closeArtFilter();
        } else {
            confirmDiscard();
        }
    }

    /**
     * Releases the shared animator, drops the activity and listener references, and ends all
     * subscriptions. Methods that use these fields must not be called afterwards.
     */
    @Override
    public void onDestroy() {
        EditPanelAnimator.getInstance().release();

        activity = null;
        pageListener = null;

        subscriptions.unsubscribeAll();
        subscriptions = null;
    }
}
