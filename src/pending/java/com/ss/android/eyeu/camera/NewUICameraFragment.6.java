package com.ss.android.eyeu.camera;
import android.animation.TypeEvaluator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindDimen;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.i;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.collage.CollageManager;
import com.ss.android.eyeu.camera.effect.EffectInfo;
import com.ss.android.eyeu.camera.effect.EffectManager;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.common.main.MainPresenter;
import com.ss.android.eyeu.common.utils.ViewUtils;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.DoubleSeekBar;
import com.ss.android.eyeu.view.FrontCollageImageView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener{

    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    private int edgeMargin;
    private CameraController mCameraController = null;

    private boolean autoSave;
    private boolean mFlashOn;


    Adapter adapter;
    SpeedyScrollCenterLinearLayoutManager maskLayoutManager;
    ClassifyAdapter classifyAdapter;
    SpeedyScrollCenterLinearLayoutManager stickerLayoutManager;
    FilterAdapter beautyAdapter2;
    SpeedyScrollCenterLinearLayoutManager filterLayoutManager;
    FrontCollageImageView frontCollageView;
    CollageManager collageManager;
    private EffectManager effectManager;
    private MainPresenter cameraPresenter;

    private float filterValue = 0.5f;
    private float smoothLevel = 0.2f;
    private float toneLevel = 0.4f;
    private float faceSlimLevel = 0.4f;
    private float eyeBigLevel = 0.2f;

    private float contrastValue = 0;
    private float mSaturationValue = 0;
    private float highlightValue = 0;
    private float extraBeautyLevel = 0;

    private int mState = 1;
    private int mCaptureMode = 1;
    private int cameraMode = 0;

    private List<String> mClassifyTitles = new ArrayList<>();
    private int currentClassifyIndex;
    private int cameraOrientation;
    private Handler mHandler;
    private HandlerThread mHandlerThread = null;
    private int classifyPosition;
    private boolean mFirstLoad = true;
    private int beautyLevelMode = 0;
    private boolean collageActive = false;
    private int collageType = -1;

    @BindView(R.id.ll_scene)
    View mSceneLayout;


    // for filter list
    @BindDimen(R.dimen.camera_fragment_filter_item_margin)
    int mFilterItemMargin;
    @BindView(R.id.rv_filter)
    RecyclerView mFilterRecycleView;
    private boolean isFilterPendingApply = false;
    private Scene currentScene = Scene.NONE;
    private String beautyFilterName;



    // New UI
    @BindView(R.id.tv_text_tips)
    TextView mTipsTextView;
    @BindDimen(R.dimen.camera_fragment_classify_text_item_height)
    int mClassifyTextHeight;

    @BindView(R.id.intensity_seek_bar)
    DoubleSeekBar mIntensitySeekBar;

    @BindView(R.id.rv_mask)
    AutoHorizontalCenterRecycleView mMaskRecyclerView;
    @BindView(R.id.rv_classify)
    AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;
    @BindView(R.id.scene_filter_image)
    ImageView mSceneFilterImage;
    @BindView(R.id.scene_filter_text)
    TextView mSceneFilterText;
    @BindView(R.id.ll_beauty_panel)
    View mBeautySelectorPanel;
    @BindView(R.id.rv_beauty_classify)
    RecyclerView mBeautyClassifyRecycleView;

    @BindView(R.id.filter_seek_bar)
    DoubleSeekBar mFilterSeekBar;
    @BindView(R.id.tv_filter)
    TextView mFilterText;

    BeautyClassifyAdapter beautyClassifyAdapter;
    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;

    private int mFilterPosition;
    private int mBeautyPosition;

    FrontCollageImageView collageView = null;


    private boolean isMaskPanelShown = false;

    /**
     * -1 means no sticker is waiting to be applied on the next classify centring.
     */
    private int mStickerIndex = -1;
    private int pendingClassifyIndex = -1;
    long lastFrameTime = -1;
    BackgroundTask mBackgroundTask = null;
    boolean classifyScrolling = false;
    private String mLastName = "";
    boolean isRecording = false;

    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            final int position = parent.getChildAdapterPosition(view);

            // The first item gets edgeMargin on its left and the last gets it on its right, so the
            // ends can reach the centring position.
            if (position == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }

        }

    }

    /**
     * Interpolates Points for property animations.
     */
    private class PointEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolatePoint(fraction, (Point) startValue, (Point) endValue);
        }

        // 返回当前的插值点
        public Point interpolatePoint(float fraction, Point begin, Point end){
            int x = (int) ((end.x- begin.x) * fraction);
            // Only x moves linearly; y grows with the square of fraction. Both are scaled
            // differences, not added to begin: begin (10,10), end (110,210), fraction 0.5 gives
            // (50, 50).
            int y = (int) ((end.y - begin.y) * fraction * fraction);
            return new Point(x, y);
        }
    }


    private void setupStickerClassify() {
        stickerLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        mStickerClassifyRecycleView.setupCenterLayout(edgeMargin, stickerLayoutManager, new AutoHorizontalCenterRecycleView.OnCenterChangeListener() {
            @Override
            public void onScrollChanged(int currentPosition, int lastPosition) {

            }

            @Override
            public void onScrollToCenter(int position) {
                classifyAdapter.setSelected(position);

                // While classifyScrolling is set, only the highlight follows the centre; sticker
                // selection, mask scrolling and face switching are skipped.
                if (!classifyScrolling) {
                    Logger.d(TAG, "stickerClassify onScrollToCenter position: " + position + " mLastClassifyIndex: " + currentClassifyIndex);

                    // A pending sticker index takes priority over the remembered classifyPosition.
                    if (mStickerIndex != -1) {
                        classifyPosition = mStickerIndex;
                    }

                    if (currentClassifyIndex != position) {
                        currentClassifyIndex = position;
                        selectStickerAt(currentClassifyIndex);
                        // Orientation is passed as 0 whenever cameraMode or mCaptureMode is 2.
                        if (cameraMode != 2 && mCaptureMode != 2) {
                            adapter.updateSelection(cameraOrientation, currentClassifyIndex, classifyAdapter.getItemCount());
                        } else {
                            adapter.updateSelection(0, currentClassifyIndex, classifyAdapter.getItemCount());
                        }
                        adapter.notifyDataSetChanged();
                        if (isMaskPanelShown) {
                            // With no pending sticker, this picks the first item whose name fails
                            // the i.a check, or 0 if every item passes it.
                            if (mStickerIndex == -1) {
                                classifyPosition = 0;
                                for (int index = 0; index < adapter.getItems().size(); index++) {
                                    if (!i.a(((Sticker) adapter.getItems().get(index)).name)) {
                                        classifyPosition = index;
                                        break;
                                    }
                                }
                            }
                            scrollClassifyToCenter(classifyPosition);

                            // A one-pixel scroll that makes the mask list raise its scroll
                            // callbacks after centring.
                            mMaskRecyclerView.smoothScrollBy(1, 0);

                            switchFace(classifyPosition);
                        }
                    } else {
                        scrollClassifyToCenter(classifyPosition);

                        mMaskRecyclerView.smoothScrollBy(1, 0);

                        switchFace(classifyPosition);
                    }
                    // Both pending indexes are cleared after handling, so a pending sticker
                    // applies to one centring only.
                    pendingClassifyIndex = -1;
                    mStickerIndex = -1;
                }
            }
        });
        classifyAdapter = new ClassifyAdapter(getContext(), mClassifyTitles, new ClassifyAdapter.OnItemPositionedListener() {
            @Override
            public void onItemPositioned(int position, int left) {
                // Scrolling by left minus edgeMargin puts the tapped item's left edge at
                // edgeMargin: left 200 with edgeMargin 40 scrolls 160.
                int scrollDis = left - edgeMargin;
                mStickerClassifyRecycleView.smoothScrollBy(scrollDis, 0);
            }
        });
        classifyAdapter.setItemPadding(13);
        // -1 leaves no tab highlighted until the first centring.
        classifyAdapter.setSelectedIndex(-1);
        classifyAdapter.setItemHeight(mClassifyTextHeight);
        mStickerClassifyRecycleView.setAdapter(classifyAdapter);
        mStickerClassifyRecycleView.addItemDecoration(new ClassifyItemDecoration());
    }

    private void setupFilterList() {
        filterLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFilterRecycleView.setLayoutManager(filterLayoutManager);
        mFilterRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolledForward = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the last onScrolled delta counts, so direction reflects the final movement
                // before idle; an idle with no movement keeps the previous value.
                scrolledForward = dx > 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int start = filterLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int end = filterLayoutManager.findLastCompletelyVisibleItemPosition();
                    int selectedIndex = beautyAdapter2.getSelectedIndex();

                    Scene scene = null;

                    try {
                        // An out-of-range selectedIndex, or selectedIndex + 1 past the end, is
                        // caught here and leaves scene at its last value (null on the first
                        // lookup).
                        scene = ((FilterAdapter.Item) beautyAdapter2.getItems().get(selectedIndex)).scene;
                        // if original is selected,we compare the sceneInfo of next select item
                        if (scene == Scene.NONE) {
                            scene = ((FilterAdapter.Item) beautyAdapter2.getItems().get(selectedIndex + 1)).scene;
                        }
                    } catch (Exception e) {
                        com.google.a.a.a.a.a.a_2.a(e);
                    }

                    // When the selected item is not fully on screen, the scene comes from the edge
                    // item on the side the list last moved toward, falling back to the other edge
                    // if that one is NONE.
                    if (selectedIndex > end || selectedIndex < start) {
                        Scene startScene = ((FilterAdapter.Item) beautyAdapter2.getItems().get(start)).scene;
                        Scene endScene = ((FilterAdapter.Item) beautyAdapter2.getItems().get(end)).scene;

                        if (scrolledForward) { // direction right
                            scene =  endScene == Scene.NONE ? startScene : endScene;
                        }else { // direction left
                            scene = startScene == Scene.NONE ? endScene : startScene;
                        }

                    }

                    if (scene != null) {
                        // set scene filter item
                        boolean useWhite = cameraMode != 2 && cameraMode != 1 && mCaptureMode != 2;

                        mSceneFilterImage.setImageResource(scene.getSmallIcon(useWhite));
                        mSceneFilterText.setTextColor(useWhite ? Color.WHITE : Color.BLACK);
                        mSceneFilterText.setText(scene.toFilterDisplayString(getContext()));
                        // The chosen scene is kept as the image's tag.
                        mSceneFilterImage.setTag(scene);
                    }
                }
            }
        });
        List<FilterAdapter.Item> sampleList = new ArrayList<>();
        sampleList.add(new FilterAdapter.Item("Original", R.drawable.bg_no_filter_white, Scene.NONE));
        // FILTER_NAMES is read at each FILTER_ICONS index, so it must be at least as long as
        // FILTER_ICONS.
        for (int index = 0; index < FilterRepository.FILTER_ICONS.length; index++)
            sampleList.add(new FilterAdapter.Item(FilterRepository.FILTER_NAMES[index], FilterRepository.FILTER_ICONS[index], Scene.PERSON));

        beautyAdapter2 = new FilterAdapter(getContext(), currentScene, sampleList, (position, left) -> {

            mFilterRecycleView.smoothScrollBy(left, 0);
            beautyAdapter2.setSelected(position);

            mFilterPosition = position;
            // The strength bar shows only with the beauty panel open and a real filter chosen;
            // position 0 is "Original".
            if (mBeautySelectorPanel.getVisibility() == View.VISIBLE && mFilterPosition != 0) {
                mFilterSeekBar.setVisibility(View.VISIBLE);
            } else {
                mFilterSeekBar.setVisibility(View.GONE);
            }
            selectFilter(position);
            reportBeautyTabChange();
            if (!i.a(effectManager.currentFilter.name)) {
                if (mSceneLayout.getVisibility() == View.VISIBLE && mSceneLayout.getAlpha() > 0) {
                    // Removing before posting keeps at most one queued hide; posting runs it after
                    // this tap is handled.
                    mSceneLayout.removeCallbacks(beautyPanelHider);
                    mSceneLayout.post(beautyPanelHider);
                }


                if (mTipsTextView.getVisibility() == View.VISIBLE) {
                    mTipsTextView.removeCallbacks(hideTipsRunnable);
                    mTipsTextView.post(hideTipsRunnable);
                }

                mFilterText.setText(effectManager.currentFilter.name);
                ViewUtils.showView(mFilterText);
                // Clearing the pending hide restarts the 1000 ms window, so repeated taps keep the
                // name on screen.
                mFilterText.removeCallbacks(hideFilterTextRunnable);
                mFilterText.postDelayed(hideFilterTextRunnable, 1000);
            }
            saveStickerEvent();
        });
        mFilterRecycleView.setAdapter(beautyAdapter2);
        mFilterRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


                final int position = parent.getChildAdapterPosition(view);
                // Edges get twice the margin; neighbours each give half, so the gap between items
                // equals one margin. A margin of 8 gives 16 at the ends and top/bottom, 8 between
                // items.
                outRect.top = mFilterItemMargin * 2;
                outRect.bottom = mFilterItemMargin * 2;

                if (position == 0) {
                    outRect.left = mFilterItemMargin * 2;
                } else {
                    outRect.left = mFilterItemMargin / 2;
                }
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = mFilterItemMargin * 2;
                } else {
                    outRect.right = mFilterItemMargin / 2;
                }
            }
        });

        refreshWomanFilters();
    }

    private void refreshWomanFilters() {
        if (FilterRepository.dataSource.isReady()) {
            List<EffectInfo> wonames = FilterRepository.getFilters(Scene.WOMAN);
            List<FilterAdapter.Item> womans = new ArrayList<>();
            // "Original" stays first, matching the item-0 handling in the scroll listener.
            womans.add(new FilterAdapter.Item("Original", R.drawable.bg_no_filter_white, Scene.NONE));
            for (EffectInfo info : wonames) {
                womans.add(new FilterAdapter.Item(info.name, info.icon, info.scene));
            }

            beautyAdapter2.replaceItems(Scene.WOMAN, womans);
            beautyAdapter2.notifyDataSetChanged();
        } else {
            // When data isn't ready, an observer retries once the source notifies; it does nothing
            // after the activity is gone or finishing.
            FilterRepository.dataSource.addObserver(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (getActivity() != null &&
                            !getActivity().isFinishing() &&
                            FilterRepository.dataSource.isReady()) {
                        refreshWomanFilters();
                    }
                }
            });
        }
    }

    private Runnable hideFilterTextRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtils.setViewVisible(mFilterText, false);
        }
    };

    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mTipsTextView.setVisibility(View.GONE);
        }
    };

    private void setupBeautyClassify() {
        // setup beauty list
        beautyLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mBeautyClassifyRecycleView.setLayoutManager(beautyLayoutManager);

        List<BeautyClassifyAdapter.Item> beautyClassifyItems = new ArrayList<>();
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_filter), R.drawable.icon_photofilter_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_smooth), R.drawable.icon_dermabrasion_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_white), R.drawable.icon_whitening_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_slim), R.drawable.icon_thinface_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_big), R.drawable.icon_bigeyes_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_corner), R.drawable.icon_cornereyes_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_narrow), R.drawable.icon_thinnose_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_length), R.drawable.icon_longnose_white));


        beautyClassifyAdapter = new BeautyClassifyAdapter(getContext(), beautyClassifyItems, (position, pos) -> {
            int seekValue = 0;
            mBeautyClassifyRecycleView.smoothScrollBy(pos, 0);
            beautyClassifyAdapter.setSelected(position);
            mBeautyPosition = position;

            // set filter seekbar visible or invisible
            if (mBeautySelectorPanel.getVisibility() == View.VISIBLE && position == 0 && mFilterPosition != 0) {
                mFilterSeekBar.setVisibility(View.VISIBLE);
            } else {
                mFilterSeekBar.setVisibility(View.GONE);
            }
            // Position 0 shows the filter list instead of the intensity bar and returns before the
            // bar's range or progress is touched.
            mFilterRecycleView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            mIntensitySeekBar.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            if (position == 0) {
                EventLogger.logEvent("camera_click_beauty_filter");
                return;
            } else if (position == 1) {
                // Levels are stored as fractions and shown as whole percents, truncated:
                // smoothLevel 0.2 shows 20.
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (smoothLevel * 100);
                EventLogger.logEvent("camera_click_beauty_smooth");
            } else if (position == 2) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (toneLevel * 100);
                EventLogger.logEvent("camera_click_beauty_tone");
            } else if (position == 3) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (faceSlimLevel * 100);
                EventLogger.logEvent("camera_click_beauty_face_slim");
            } else if (position == 4) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (eyeBigLevel * 100);
                EventLogger.logEvent("camera_click_beauty_eye_big");
            } else if (position == 5) {
                // Positions 5 and 7 use a two-sided -100..100 range.
                mIntensitySeekBar.setRange(-100, 100);
                seekValue = (int) (contrastValue * 100);
                EventLogger.logEvent("camera_click_beauty_eye_corner");
            } else if (position == 6) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (highlightValue * 100);
                EventLogger.logEvent("camera_click_beauty_nose_narrow");
            } else if (position == 7) {
                mIntensitySeekBar.setRange(-100, 100);
                // This position shows saturation with its sign flipped: a stored -0.3 shows as 30.
                seekValue = (int) (-mSaturationValue * 100);
                EventLogger.logEvent("camera_click_beauty_nose_long");
            }
            mIntensitySeekBar.setProgress(seekValue).invalidate();
        });


        // Both icon sets carry the same eight labels in the same order; the position checks in the
        // listener depend on that order. The adapter ends up holding the black-icon items through
        // setItems.
        beautyClassifyItems.clear();
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_filter), R.drawable.icon_photofilter_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_smooth), R.drawable.icon_dermabrasion_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_white), R.drawable.icon_whitening_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_slim), R.drawable.icon_thinface_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_big), R.drawable.icon_bigeyes_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_corner), R.drawable.icon_cornereyes_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_narrow), R.drawable.icon_thinnose_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_length), R.drawable.icon_longnose_black));

        beautyClassifyAdapter.setItems(beautyClassifyItems);
        mBeautyClassifyRecycleView.setAdapter(beautyClassifyAdapter);
    }

    private void loadBeautySettings() {
        mFlashOn = cameraPresenter.isFlashOn();
        autoSave = cameraPresenter.isAutoSave();
        // The controller may not exist yet; autoSave is still loaded.
        if (mCameraController != null) mCameraController.setAutoSave(autoSave);
        beautyLevelMode = cameraPresenter.getBeautyLevelMode();
        cameraMode = cameraPresenter.getCameraMode();

        filterValue = cameraPresenter.getFilterValue();
        smoothLevel = cameraPresenter.getSmoothLevel();
        toneLevel = cameraPresenter.getToneLevel();
        faceSlimLevel = cameraPresenter.getFaceSlimLevel();
        eyeBigLevel = cameraPresenter.getEyeBigLevel();

        contrastValue = cameraPresenter.getContrastValue();
        mSaturationValue = cameraPresenter.getSaturationValue();
        highlightValue = cameraPresenter.getHighlightValue();


        collageType = cameraPresenter.getCollageType();
        // A collageType of -1 means no collage.
        collageActive = collageType != -1;

    }

    /**
     * Writes back what loadBeautySettings reads, plus beautyFilterName; collageActive isn't stored
     * because it is derived from collageType on load.
     */
    private void saveBeautySettings() {
        cameraPresenter.setCameraMode(cameraMode);
        cameraPresenter.setFlashOn(mFlashOn);
        cameraPresenter.setAutoSave(autoSave);
        cameraPresenter.setBeautyLevelMode(beautyLevelMode);
        cameraPresenter.setBeautyFilterName(beautyFilterName);
        cameraPresenter.setFilterValue(filterValue);
        cameraPresenter.setSmoothLevel(smoothLevel);
        cameraPresenter.setToneLevel(toneLevel);
        cameraPresenter.setFaceSlimLevel(faceSlimLevel);
        cameraPresenter.setEyeBigLevel(eyeBigLevel);

        cameraPresenter.setContrastValue(contrastValue);
        cameraPresenter.setSaturationValue(mSaturationValue);
        cameraPresenter.setHighlightValue(highlightValue);

        cameraPresenter.setCollageType(collageType);
    }
}
