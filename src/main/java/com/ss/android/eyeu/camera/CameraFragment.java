/*
 * Runs the camera screen, where the user picks a face mask from a two-level carousel (categories
 * above, masks below) and takes a photo, a video or a GIF from one shutter button. Mask lists are
 * built from the cloud file service, or from built-in names when it has none, and are grouped by
 * tag into maskMap; each category's list starts with an empty "none" item. A press on the shutter,
 * or on the preview when touch shot is on, moves through pressState: released before the 500 ms
 * scale animation ends it takes a photo, dragged it scrolls the masks, and held past the animation
 * it records until release or the time limit. Frames come back from CameraController as RGBA
 * buffers, are cropped to the chosen aspect ratio using the preview's vertical translation, and
 * the saved file is handed to EditActivity with request code 2. Selection, snapping, the shelter
 * animation and recording all share the position and mode fields below, so they must stay in step.
 */
package com.ss.android.eyeu.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.DensityUtils;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.event.MaskEvent;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.CommonConstants;
import com.ss.android.eyeu.common.service.ServiceLocator;
import com.ss.android.eyeu.common.service.api.CloudFileApi;
import com.ss.android.eyeu.common.download.MediaDownloader;
import com.ss.android.eyeu.common.stats.ClickTracker;
import com.ss.android.eyeu.common.app.BaseAppSettings;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.edit.EditActivity;
import com.ss.android.eyeu.screen.ScreenSizeHelper;
import com.ss.android.eyeu.setting.SettingActivity;
import com.ss.android.chat.upload.api.NetworkError;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.retrofitMode.mode.CloudFile;
import image.blur.loader.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机界面
 */
public class CameraFragment extends BaseFragment {
    private static final String TAG = "CameraFragment";
    /**
     * Built-in mask names, used only when the cloud file list is null or empty; loadMaskData files
     * them all under the "recommend" key after a placeholder item.
     */
    private static final String[] defaultMaskNames = new String[]{"jinqianbao", "cat", "changge", "color", "deer"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, null);
        // Binds the @Bind fields to this inflated view, so every view field below is usable from
        // onViewCreated onward.
        ButterKnife.bind(this, view);
        return view;
    }

    @Bind(R.id.fragment_camera_root)
    RelativeLayout mRoot;


    @Bind(R.id.fl_preview)
    View mPreviewFrameLayout;
    @Bind(R.id.ll_flash)
    View mFlashRootView;
    @Bind(R.id.iv_flash)
    ImageView mFlash;
    //轮播图
    @Bind(R.id.rv_mask)
    CustomRecyclerView mMaskRecyclerView;
    //索引
    @Bind(R.id.iv_index_mark)
    ImageView mIndexMarkImageView;
    //左右翻转
    @Bind(R.id.iv_reverse)
    ImageView mReverse;
    //录制按钮
    @Bind(R.id.customProgressButton)
    CustomProgressButton mCustomProgressButton;
    //动态贴纸/GIF选择
    @Bind(R.id.iv_switch)
    ImageView mSwitchButton;
    //更多
    @Bind(R.id.iv_more)
    ImageView mMore;
    //窗帘动画上下
    @Bind(R.id.iv_top_shelter)
    ImageView mTopShelter;
    @Bind(R.id.iv_bottom_shelter)
    ImageView mBottomShelter;
    //用于预览切换动画时的模糊效果
    @Bind(R.id.iv_blur)
    ImageView mBlurImage;
    @Bind(R.id.fl_shelter)
    View mShelterLayout;
    //容器,用于显示更多的选项
    @Bind(R.id.ll_pop_more)
    View mPopMore;

    @Bind(R.id.iv_change_preview_size)
    ImageView mChangePreviewSize;

    //平移拍照容器
    @Bind(R.id.ll_touch)
    View mTouchShotRootView;
    @Bind(R.id.iv_touch)
    ImageView mTouchShot;

    //设置按钮容器
    @Bind(R.id.ll_setting)
    View mSettingRootView;
    @Bind(R.id.iv_setting)
    ImageView mSetting;
    //控制底部控件摆放位置
    @Bind(R.id.bottom_bar)
    View mBottomBar;

    //分类列表容器
    @Bind(R.id.rv_classify)
    RecyclerView mClassifyRecycleView;

    //长按提示
    @Bind(R.id.tv_long_press_hint)
    TextView mLongPressHint;

    //相机3D界面
    @Bind(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;

    @Bind(R.id.tv_layout_tips)
    View mTipsLayout;
    @Bind(R.id.iv_image_tips)
    ImageView mTipsImageView;
    @Bind(R.id.tv_text_tips)
    TextView mTipsTextView;

    //用于分类列表的位置居中显示
    private int classifyCenterOffset;
    LinearLayoutManager classifyLayoutManager;
    ClassifyAdapter classifyAdapter;

    //用于列表居中显示
    private int itemSpacing, maskCenterOffset;
    private CameraController cameraController;

    /**
     * Press and capture flags shared by the touch, animation and recording code. pressing is true
     * from ACTION_DOWN until the press is reset; takingPhoto blocks a second capture until
     * PhotoSaver runs; touchShotActive is set only while the current press started on the preview.
     */
    private boolean resumed, pressing, maskWasVisible, touchShotOn, takingPhoto, flashOn, touchShotActive;
    private long pressStartTime;
    /**
     * Raw screen coordinates of the press start; lastX follows the finger so each move scrolls the
     * mask list only by the change since the last event.
     */
    private float pressDownY, pressDownX, lastX;
    //标记上次选中
    private int selectedClassifyPos, selectedMaskPos;
    //记录选择的媒体类型(照片,视频,GIF)
    private int mediaType;
    //标记上长按状态(移动,放大)
    private int pressState;

    MaskAdapter maskAdapter;
    SpeedyLinearLayoutManager maskLayoutManager;

    /**
     * Created in onViewCreated on the main thread, so the record timer and PhotoSaver posted to it
     * run on that thread.
     */
    private Handler handler;
    private MediaDownloader downloader;

    private boolean hasNavBar;
    private int navBarHeight;

    /**
     * Minimum horizontal fling distance, in pixels, before a fling at either end of the mask list
     * moves to the neighbouring category.
     */
    final int flingThreshold = 20;
    //最大录像时间
    final int maxVideoDuration = 10 * 1000;
    //最大Gif时间
    final int maxGifDuration = 5 * 1000;
    //按钮大小(dp)
    private final int buttonSizeDp = 76;

    private Accelerometer accelerometer = null;
    private boolean recording = false;

    private VideoRecorder videoRecorder;
    private int recordWidth, recordHeight;

    private GifEncoder gifRecorder;

    /**
     * 0 records video (sticker mode), 1 records a GIF; toggleGifMode flips between them.
     */
    private int recordMode = 0;
    /**
     * Aspect ratio of the preview: 0 is 9:16, 1 is 3:4, 2 is 1:1, matching the tracker values in
     * restoreSettings and the icons in updateControls. Saved and restored in onPause and onResume.
     */
    private int previewSizeMode = 0;

    private BaseAppSettings appSettings;
    private boolean longPressRecordHint;
    private boolean longPressGifHint;

    /**
     * On a connectivity change, re-snaps the mask list (which can re-apply or download the current
     * mask) and redraws it so download states are refreshed. It does nothing while the list is
     * hidden.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (maskAdapter != null && mMaskRecyclerView.getVisibility() == View.VISIBLE) {
                snapToMask();
                maskAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroy, so onMaskEvent is delivered for the whole
        // life of the view.
        MessageBus.register(this);

        downloader = new MediaDownloader();

        handler = new Handler();
        appSettings = BaseAppSettings.getInstance();
        accelerometer = new Accelerometer(getContext().getApplicationContext());
        // Created before loadMaskData and the list setup because cameraCallback may call
        // snapToMask once the camera is ready.
        cameraController = new CameraController(getContext().getApplicationContext(), cameraCallback, mGlSurfaceView);

        mReverse.setOnClickListener(clickListener);
        mSwitchButton.setOnClickListener(clickListener);
        mMore.setOnClickListener(clickListener);
        mChangePreviewSize.setOnClickListener(clickListener);
        mTouchShotRootView.setOnClickListener(clickListener);
        mFlashRootView.setOnClickListener(clickListener);
        mSettingRootView.setOnClickListener(clickListener);
        mTopShelter.setOnClickListener(clickListener);
        mBottomShelter.setOnClickListener(clickListener);

        mCustomProgressButton.setOnTouchListener(touchListener);

        final GestureDetector detector = new GestureDetector(getContext(), surfaceGestureListener);

        // When touch shot is on, touches on the preview go through the same touchListener as the
        // shutter button, so a tap takes a photo and a hold records; otherwise the gesture
        // detector handles tap-to-focus and double tap.
        mGlSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d(TAG, "GlSurfaceView onTouch event=" + event);
                boolean res = false;
                if (touchShotOn) {
                    touchShotActive = true;
                    res = touchListener.onTouch(v, event);
                } else {
                    res = detector.onTouchEvent(event);
                }
                return res;
            }
        });

        // Consumes every touch on the hint so it does not fall through to the preview or the lists
        // underneath.
        mLongPressHint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Must run before initClassifyList, because the classify adapter is given the
        // classifyNames list that this call fills.
        loadMaskData();

        Point navBarSize = ScreenSizeHelper.getNavigationBarSize(getContext());
        navBarHeight = navBarSize.y;
        // A positive bottom inset means an on-screen navigation bar; hasNavBar then changes the
        // bottom bar margin, the classify list offsets and the switch button position.
        hasNavBar = navBarSize.y > 0;

        initClassifyList();

        selectedClassifyPos = 0;
        itemSpacing = (int) DensityUtils.dipToPx(getContext(), 10.f);
        // Left edge a mask button must reach to be centred: half the screen width minus half the
        // 76 dp button. For a 1080 px wide screen at density 3 this is 540 - 228 / 2 = 426 px.
        maskCenterOffset = DensityUtils.getScreenWidth(getContext()) / 2 - (int) DensityUtils.dipToPx(getContext(), buttonSizeDp) / 2;
        initMaskList();

        // Index 0 of every list is the empty placeholder, so the first real mask is selected by
        // default.
        selectedMaskPos = 1;

        RelativeLayout.LayoutParams bottomBarLayoutParam = (RelativeLayout.LayoutParams) mBottomBar.getLayoutParams();
        // Lifts the bottom controls above the navigation bar when there is one, or gives them a 10
        // dp margin otherwise.
        bottomBarLayoutParam.bottomMargin = hasNavBar ? navBarHeight : (int) DensityUtils.dipToPx(getContext(), 10);
        mBottomBar.setLayoutParams(bottomBarLayoutParam);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d(TAG, "onResume");

        accelerometer.start();

        // The flash row is hidden here for the front camera; it is shown again only by toggleFlash
        // when switching to the back camera.
        cameraController.onResume();
        if (cameraController.isFrontCamera()) {
            mFlashRootView.setVisibility(View.GONE);
        }

        // In video mode the saved settings are reloaded first so animateShelters uses the stored
        // preview size; GIF mode always uses the 1:1 layout (position 2).
        if (recordMode == 0) {
            restoreSettings();
            mTouchShotRootView.setAlpha(touchShotOn ? 1 : 0.5f);
            animateShelters(previewSizeMode, false);
            if (longPressRecordHint) {
                showLongPressHint(getString(R.string.long_press_record_hint));
            }
        } else if (recordMode == 1) {
            animateShelters(2, false);
        }

        // The offset is taken minus itemSpacing because the decoration adds itemSpacing to the
        // left of each item, so the button itself starts at maskCenterOffset. With 426 and 30 px
        // the item is placed at 396 and its content at 426.
        maskLayoutManager.scrollToPositionWithOffset(selectedMaskPos, maskCenterOffset - itemSpacing);

        resumed = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onPause, so the receiver is live only while the
        // fragment is resumed.
        getActivity().registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.d(TAG, "onPause");

        resumed = false;

        // Persists the preview size, touch shot and hint flags so restoreSettings can bring them
        // back in the next onResume.
        saveSettings();

        Animation animation = mCustomProgressButton.getAnimation();
        if (animation != null) {
            animation.cancel();
        }

        // Ends any recording in progress for the current mode; stopRecordingVideo acts only when
        // recording is set, and stopRecordingGif only stops the encoder in that case.
        if (recordMode == 0) {
            stopRecordingVideo();
        } else if (recordMode == 1) {
            stopRecordingGif();
        }

        accelerometer.stop();

        cameraController.onPause();

        getActivity().unregisterReceiver(networkReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        MessageBus.unregister(this);
        // Releases the camera and cancels pending mask downloads; callbacks from a download that
        // still finishes check getActivity before touching views.
        cameraController.release();
        downloader.cancelAll();
    }

    @Subscriber
    public void onMaskEvent(MaskEvent event) {
        Logger.d(TAG, "onMaskEvent");
        // Rebuilds the categories and masks when the mask data changes, then re-snaps the visible
        // lists, which re-selects the centred category and mask.
        if (null != event) {
            loadMaskData();
            loadClassifyMasks(selectedClassifyPos);
            classifyAdapter.setNames(classifyNames);
            if (mClassifyRecycleView.getVisibility() == View.VISIBLE) {
                snapClassifyList();
                classifyAdapter.notifyDataSetChanged();
            }
            if (mMaskRecyclerView.getVisibility() == View.VISIBLE) {
                snapToMask();
                maskAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult request=" + requestCode + ", result=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one launchEditor uses; when the editor returns OK, its result is
        // passed on and the hosting activity finishes.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * Tag to mask list. Each list starts with an empty MaskItem placeholder, and one cloud mask
     * can sit in several lists when it has several tags.
     */
    private HashMap<String, List<MaskItem>> maskMap = new HashMap<>();

    /**
     * Parallel lists: classifyKeys[i] is the maskMap key and classifyNames[i] the label shown for
     * the same category, so they must always be cleared and filled together.
     */
    private List<String> classifyNames = new ArrayList<>();
    private List<String> classifyKeys = new ArrayList<>();

    private void initMaskList() {
        maskLayoutManager = new SpeedyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mMaskRecyclerView.setLayoutManager(maskLayoutManager);
        mMaskRecyclerView.addItemDecoration(new MaskItemDecoration(getContext()));
        // A tapped mask reports its scroll position; scrolling by that minus maskCenterOffset
        // brings it to the centre, after which the idle scroll state snaps and applies it.
        maskAdapter = new MaskAdapter(getContext(), (int) DensityUtils.dipToPx(getContext(), buttonSizeDp), new MaskAdapter.MaskSelectListener() {
            @Override
            public void onMaskSelected(int pos, int scroll) {
                selectedMaskPos = pos;
                mMaskRecyclerView.smoothScrollBy(scroll - maskCenterOffset, 0);
            }
        });
        mMaskRecyclerView.setAdapter(maskAdapter);
        mMaskRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.i(TAG, "onScrollStateChanged " + newState);

                hideMoreMenu();

                // Snapping waits for the list to stop and is skipped while a shutter press drags
                // the list, since onPressUp then calls snapMaskListLater.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !pressing) {
                    snapToMask();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.i(TAG, "onScrolled");
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(getContext(), maskGestureListener);

        // The detector only reacts to flings at the list ends; its listener returns false, so the
        // RecyclerView still scrolls normally.
        mMaskRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        mMaskRecyclerView.setVisibility(View.VISIBLE);

        // Fills the adapter with the masks of the first category, which requires
        // selectedClassifyPos and classifyKeys to be set already.
        loadClassifyMasks(selectedClassifyPos);
        maskAdapter.notifyDataSetChanged();
    }

    private void initClassifyList() {
        // Left edge a category item must reach to be centred: half the screen width minus half of
        // its 48 dp width. At 1080 px and density 3 this is 540 - 72 = 468 px.
        classifyCenterOffset = DensityUtils.getScreenWidth(getContext()) / 2 - (int) DensityUtils.dipToPx(getContext(), 24);
        classifyLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mClassifyRecycleView.setLayoutManager(classifyLayoutManager);
        classifyAdapter = new ClassifyAdapter(getContext(), classifyNames, new ClassifyAdapter.ClassifySelectListener() {
            @Override
            public void onClassifySelected(int pos, int scroll) {
                mClassifyRecycleView.smoothScrollBy(scroll - classifyCenterOffset, 0);
            }
        });

        classifyAdapter.setTextSize(12);
        classifyAdapter.setScale(0.9f);
        classifyAdapter.setItemWidth((int) DensityUtils.dipToPx(getContext(), 48));
        classifyAdapter.setItemHeight((int) DensityUtils.dipToPx(getContext(), 23));

        mClassifyRecycleView.setAdapter(classifyAdapter);
        mClassifyRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideMoreMenu();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapClassifyList();
                }
            }
        });
        mClassifyRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = (int) DensityUtils.dipToPx(getContext(), 2);
            // The top and bottom gaps are smaller when a navigation bar is present, to fit the
            // reduced space above the bottom bar.
            int bottomOffset = hasNavBar ? (int) DensityUtils.dipToPx(getContext(), 1) : (int) DensityUtils.dipToPx(getContext(), 4);
            int topOffset = hasNavBar ?  (int) DensityUtils.dipToPx(getContext(), 5) : (int) DensityUtils.dipToPx(getContext(), 5 + 8);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // The first and last items get classifyCenterOffset of outer padding so even the
                // end items can scroll to the centre; the others are 2 dp apart.
                if (pos == 0)
                    outRect.left = classifyCenterOffset;
                else
                    outRect.left = spacing;
                if (pos == parent.getAdapter().getItemCount() - 1)
                    outRect.right = classifyCenterOffset;
                else
                    outRect.right = 0;
                outRect.bottom = bottomOffset;
                outRect.top = topOffset;
            }
        });
    }

    /**
     * First tries to accept the item already under the centre; if none is close enough, schedules
     * a scroll that brings the nearest item there, and the next idle state then lands in
     * alignClassifyItem again.
     */
    private void snapClassifyList() {
        if (!alignClassifyItem()) {
            snapClassifyLater();
        }
    }

    /**
     * Returns true when a visible category's left edge is within 2 px of classifyCenterOffset, and
     * if it is a new category, makes it current and reloads the mask list. Returns false when no
     * item is that close.
     */
    private boolean alignClassifyItem() {
        boolean result = true;
        int minOffset = 10000;
        int snapPos = -1;
        Rect parentPos = new Rect();
        int first = classifyLayoutManager.findFirstVisibleItemPosition();
        int last = classifyLayoutManager.findLastVisibleItemPosition();
        Rect itemPos;
        View parent = (View) mClassifyRecycleView.getParent();
        parent.getGlobalVisibleRect(parentPos);

        for (int currPos = first; currPos < last + 1; ++currPos) {
            ClassifyAdapter.ClassifyViewHolder viewHolder = (ClassifyAdapter.ClassifyViewHolder) mClassifyRecycleView.findViewHolderForLayoutPosition(currPos);
            if (null != viewHolder) {
                itemPos = new Rect();
                viewHolder.itemContent.getGlobalVisibleRect(itemPos);
                // Keeps the visible item whose left edge is nearest the centre mark; minOffset
                // holds the signed distance from that edge to the mark.
                if (Math.abs(itemPos.left - classifyCenterOffset) < Math.abs(minOffset)) {
                    minOffset = classifyCenterOffset - itemPos.left;
                    snapPos = currPos;
                }
            }
        }

        // A 2 px tolerance counts as centred; a value of 10000 (no visible holder) also fails here
        // and leads to a deferred scroll.
        if (Math.abs(minOffset) <= 2) {
            if (snapPos != selectedClassifyPos) {
                selectedClassifyPos = snapPos;
                classifyAdapter.setSelectedPosition(selectedClassifyPos);
                loadClassifyMasks(selectedClassifyPos);
                maskAdapter.notifyDataSetChanged();

                if (mMaskRecyclerView.getVisibility() == View.VISIBLE) {
                    // A category whose list holds only the placeholder selects position 0,
                    // otherwise the first real mask at 1; the mask list is then placed centred and
                    // that mask is applied.
                    selectedMaskPos = maskAdapter.getMasks().size() > 1 ? 1 : 0;
                    maskLayoutManager.scrollToPositionWithOffset(selectedMaskPos, maskCenterOffset - itemSpacing);
                    switchMask(selectedMaskPos);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Posted so the measurement happens after the current layout pass; scrolling by -minOffset
     * moves the nearest item's left edge onto classifyCenterOffset.
     */
    private void snapClassifyLater() {
        if (mClassifyRecycleView != null) {
            mClassifyRecycleView.post(new Runnable() {
                @Override
                public void run() {
                    int minOffset = 10000;
                    Rect parentPos = new Rect();
                    int first = classifyLayoutManager.findFirstVisibleItemPosition();
                    int last = classifyLayoutManager.findLastVisibleItemPosition();
                    Rect itemPos;
                    View parent = (View) mClassifyRecycleView.getParent();
                    parent.getGlobalVisibleRect(parentPos);
                    for (int currPos = first; currPos < last + 1; ++currPos) {
                        ClassifyAdapter.ClassifyViewHolder viewHolder = (ClassifyAdapter.ClassifyViewHolder) mClassifyRecycleView.findViewHolderForLayoutPosition(currPos);
                        if (null != viewHolder) {
                            itemPos = new Rect();
                            viewHolder.itemContent.getGlobalVisibleRect(itemPos);
                            if (Math.abs(itemPos.left - classifyCenterOffset) < Math.abs(minOffset)) {
                                minOffset = classifyCenterOffset - itemPos.left;
                            }
                        }
                    }
                    // 10000 is left only when no visible view holder was found, in which case
                    // nothing is scrolled.
                    if (minOffset != 10000) {
                        mClassifyRecycleView.smoothScrollBy(-minOffset, 0);
                    }
                }
            });
        }
    }

    /**
     * LinearLayoutManager whose layout pass logs and discards any exception instead of throwing;
     * used for the mask list, whose contents are replaced by setMasks during scrolling.
     */
    public class SpeedyLinearLayoutManager extends LinearLayoutManager {

        public SpeedyLinearLayoutManager(Context context) {
            super(context);
        }

        public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void restoreSettings() {
        longPressGifHint = appSettings.isLongPressGifHint();
        longPressRecordHint = appSettings.isLongPressRecordHint();
        touchShotOn = appSettings.isTouchShotEnabled();
        previewSizeMode = appSettings.getPreviewSizeMode();
        // Reports the restored preview size: mode 0 as 9:16, 1 as 3:4 and anything else as 1:1.
        ClickTracker.trackPreviewSize(previewSizeMode == 0 ? ClickTracker.PREVIEW_SIZE_9_16 : (previewSizeMode == 1 ? ClickTracker.PREVIEW_SIZE_3_4 : ClickTracker.PREVIEW_SIZE_1_1));
    }

    private void saveSettings() {
        appSettings.setPreviewSizeMode(previewSizeMode);
        appSettings.setTouchShotEnabled(touchShotOn);
        appSettings.setLongPressGifHint(longPressGifHint);
        appSettings.setLongPressRecordHint(longPressRecordHint);
    }

    private void showMoreMenu() {
        mPopMore.setVisibility(View.VISIBLE);
    }

    private void hideMoreMenu() {
        mPopMore.setVisibility(View.GONE);
    }

    /**
     * GIF mode always animates to the 1:1 layout; leaving it returns to the stored
     * previewSizeMode.
     */
    private void toggleGifMode() {
        if (recordMode == 0) {
            recordMode = 1;
            animateShelters(2, true);
            EventLogger.onEvent("gif", "step", "click_gif");
        } else if (recordMode == 1) {
            recordMode = 0;
            animateShelters(previewSizeMode, true);
            EventLogger.onEvent("gif", "step", "click_sticker");
        }
    }

    /**
     * Moves the top and bottom shelters over 300 ms to frame the chosen aspect ratio and shifts
     * the preview to the middle of the open area. Position 0 is 9:16, 1 is 3:4, 2 is 1:1; any
     * other value leaves the bottom shelter at 0.
     */
    private void animateShelters(final int position, final boolean showTip) {
        int screenSize = DensityUtils.getScreenWidth(getContext());
        int heightPixels = DensityUtils.getScreenHeight(getContext());
        float outTranslationY = DensityUtils.dipToPx(getContext(), 58);
        float inTranslationY = 0;

        // Example for a 1080 x 1920 screen at density 3 with no navigation bar: case 1 gives in =
        // -(1920 - 1440) = -480 and out = 0; case 2 gives out = 174 and in = -(1920 - 1080 - 174)
        // = -666.
        switch (position) {
            case 0: {
                inTranslationY = 0;
                outTranslationY = 0;
            }
            break;
            case 1: {
                outTranslationY = 0;
                inTranslationY = -(heightPixels - (screenSize / 3 * 4) + navBarHeight);
            }
            break;
            case 2: {
                inTranslationY = -(heightPixels - screenSize - outTranslationY + navBarHeight);
            }
            break;
            default:
                outTranslationY = 0;
                break;
        }

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // While the shelters move, the controls are hidden and a blurred snapshot of the
                // preview covers it; a failure to get or blur the bitmap is logged and only the
                // blur is skipped.
                if (resumed) {
                    updateControls(position, false, false);
                    try {
                        ImageLoader.with(getContext()).radius(8).from(cameraController.getPreviewBitmap()).into(mBlurImage);
                        mBlurImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (resumed) {
                    updateControls(position, true, true);
                    mBlurImage.setVisibility(View.GONE);
                }

                // After a mode change, shows the long-press hint for the new mode if it has not
                // been cleared yet, otherwise a toast naming the mode.
                if (showTip) {
                    if (longPressGifHint && recordMode == 1) {
                        showLongPressHint(getString(R.string.long_press_gif_hint));
                    } else if (longPressRecordHint && recordMode == 0) {
                        showLongPressHint(getString(R.string.long_press_record_hint));
                    } else {
                        String text;
                        if (recordMode == 1) {
                            text = getResources().getString(R.string.gif_mode);
                        } else {
                            text = getResources().getString(R.string.gif_mode_off);
                        }
                        ToastUtils.show(getContext(), text, 70);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(listener);

        ObjectAnimator top = ObjectAnimator.ofFloat(mTopShelter, "translationY", mTopShelter.getTranslationY(), outTranslationY).setDuration(300);
        ObjectAnimator bottom = ObjectAnimator.ofFloat(mBottomShelter, "translationY", mBottomShelter.getTranslationY(), inTranslationY).setDuration(300);

        // Centres the preview between the shelters: with the values above, 3:4 shifts it by -240
        // px and 1:1 by (-666 + 174) / 2 = -246 px. The capture code reads this translation back
        // to crop frames.
        mGlSurfaceView.setTranslationY((inTranslationY + outTranslationY) / 2);

        animatorSet.playTogether(top, bottom);
        animatorSet.start();
    }

    /**
     * Sets the icon style for a light or dark background when isUpdateStyle is true and the
     * controls' visibility from visible. The touch handlers pass -1 with isUpdateStyle false to
     * change only visibility.
     */
    private void updateControls(int position, boolean visible, boolean isUpdateStyle) {
        if (isUpdateStyle) {
            switch (position) {
                case 0:
                    mChangePreviewSize.setImageResource(R.mipmap.size_9_16);
                    mMore.setImageResource(R.mipmap.more_white);
                    mReverse.setImageResource(R.mipmap.flip_white);
                    mSwitchButton.setImageResource(recordMode == 1 ? R.mipmap.mask : R.mipmap.gif_white);
                    mCustomProgressButton.setLineColor(getResources().getColor(R.color.xian4));
                    maskAdapter.setNoneDrawable(R.drawable.none_white);
                    mSwitchButton.setTranslationY(0);
                    classifyAdapter.setTextColor(Color.WHITE);
                    mIndexMarkImageView.setImageResource(R.drawable.shape_white_point);
                    break;
                case 1:
                    mChangePreviewSize.setImageResource(R.mipmap.size_3_4);
                    mMore.setImageResource(R.mipmap.more_white);
                    mReverse.setImageResource(R.mipmap.flip_white);
                    mSwitchButton.setImageResource(recordMode == 1 ? R.mipmap.mask : R.mipmap.gif_white);
                    mCustomProgressButton.setLineColor(getResources().getColor(R.color.xian1));
                    maskAdapter.setNoneDrawable(R.drawable.none_black);
                    mSwitchButton.setTranslationY(hasNavBar ? 0 : -DensityUtils.dipToPx(getContext(), 44));
                    classifyAdapter.setTextColor(Color.BLACK);
                    mIndexMarkImageView.setImageResource(R.drawable.shape_black_point);
                    break;
                case 2:
                    mChangePreviewSize.setImageResource(R.mipmap.size_1_1);
                    mMore.setImageResource(R.mipmap.more_black);
                    mReverse.setImageResource(R.mipmap.flip_black);
                    mSwitchButton.setImageResource(recordMode == 1 ? R.mipmap.mask : R.mipmap.gif_black);
                    mCustomProgressButton.setLineColor(getResources().getColor(R.color.xian1));
                    maskAdapter.setNoneDrawable(R.drawable.none_black);
                    mSwitchButton.setTranslationY(0);
                    classifyAdapter.setTextColor(Color.BLACK);
                    mIndexMarkImageView.setImageResource(R.drawable.shape_black_point);
                    break;
            }
        }

        // The preview size button is never shown in GIF mode, whose size is fixed.
        if (recordMode == 1) {
            mChangePreviewSize.setVisibility(View.GONE);
        } else {
            mChangePreviewSize.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        mMore.setVisibility(visible ? View.VISIBLE : View.GONE);
        mReverse.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSwitchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The shutter stays visible while a press is in progress even when the other controls are
        // hidden for recording.
        if (pressing) {
            mCustomProgressButton.setVisibility(View.VISIBLE);
        } else {
            mCustomProgressButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        mMaskRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The category list is made INVISIBLE instead of GONE so it keeps its space in the layout
        // while hidden.
        mClassifyRecycleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mIndexMarkImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The hint is hidden with a fade after 3 seconds; the check on getActivity skips this once the
     * fragment is detached.
     */
    private void showLongPressHint(String hint) {
        mLongPressHint.setVisibility(View.VISIBLE);
        mLongPressHint.setText(hint);
        mLongPressHint.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != getActivity()) {
                    mLongPressHint.setVisibility(View.GONE);
                    mLongPressHint.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
                }
            }
        }, 3000);
    }

    /**
     * Maps a category index to its tag through classifyKeys and hands that tag's list to the
     * adapter, so the index must lie within classifyKeys.
     */
    private void loadClassifyMasks(int position) {
        String key = classifyKeys.get(position);
        List<MaskItem> maskItems = maskMap.get(key);
        maskAdapter.setMasks(maskItems);
    }

    /**
     * Rebuilds maskMap from the cloud file service, then keeps from CommonConstants.CLASSIFY_TAGS
     * only tags whose list has at least one real mask; the order of CLASSIFY_TAGS sets the
     * category order.
     */
    private void loadMaskData() {
        maskMap.clear();

        CloudFileApi cloudFileService = (CloudFileApi) ServiceLocator.getInstance().getService(CloudFileApi.class);
        List<CloudFile> cloudFileList = cloudFileService.getCloudFiles();

        //无云控数据的时候使用本地默认贴纸
        if (cloudFileList == null || cloudFileList.isEmpty()) {
            for (String name : defaultMaskNames) {
                List<MaskItem> maskItems = maskMap.get("recommend");
                // Each new list starts with an empty MaskItem, the "none" choice shown at index 0.
                if (maskItems == null) {
                    maskItems = new ArrayList<>();
                    maskItems.add(new MaskItem());
                    maskMap.put("recommend", maskItems);
                }
                maskItems.add(new MaskItem(getContext(), name));
            }
        } else {
            for (CloudFile file : cloudFileList) {
                MaskItem maskItem = new MaskItem(getContext(), file);
                // A file with tag "a,b" is added to both lists as the same MaskItem instance.
                String[] tags = file.tag.split(",");
                for (String tag : tags) {
                    List<MaskItem> maskItems = maskMap.get(tag);
                    if (maskItems == null) {
                        maskItems = new ArrayList<>();
                        maskItems.add(new MaskItem());
                        maskMap.put(tag, maskItems);
                    }
                    maskItems.add(maskItem);
                }
            }
        }

        classifyKeys.clear();
        classifyNames.clear();
        String[] keyTags = CommonConstants.CLASSIFY_TAGS;
        String[] names = getResources().getStringArray(R.array.classify_arrays);
        // names is read by the same index as CLASSIFY_TAGS, so the string array must list the
        // labels in the same order. A list of size 1 holds only the placeholder and is skipped.
        for (int i = 0; i < keyTags.length; i++) {
            List<MaskItem> maskItems = maskMap.get(keyTags[i]);
            if (maskItems != null && maskItems.size() > 1) {
                classifyKeys.add(keyTags[i]);
                classifyNames.add(names[i]);
            }
        }
    }

    /**
     * Downloads a mask archive and marks its adapter item as downloading, downloaded or failed.
     * When it finishes, the mask is applied only if it is still the selected one. retryCount is
     * the number of extra attempts after a failure.
     */
    private void downloadMask(final CloudFile file, final String path, final int position, final int retryCount) {
        if (file == null || position < 0)
            return;

        Logger.d(TAG, "download zip: " + file.path + "position: " + position);
        maskAdapter.setDownloading(position);

        downloader.download(getContext(), path, file.url, file.md5, new MediaDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                Logger.d(TAG, "download zip file success: " + filePath);
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }

                // The download callback may run off the main thread, so adapter and camera updates
                // are posted to the list view.
                mMaskRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        maskAdapter.setDownloaded(position);
                        if (selectedMaskPos == position) {
                            MaskItem maskItem = new MaskItem(getContext(), file);
                            applyMask(maskItem);
                        }
                    }
                });
            }

            @Override
            public void onProgress(float fraction) {
            }

            @Override
            public void onFailure(Exception e) {
                Logger.e(TAG, "download zip file failed: " + e);

                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }

                if (e instanceof NetworkError) {
                    ToastUtils.show(getContext(), "当前无网络，请检查网络连接");
                }

                // With the retryCount of 1 used by switchMask, a first failure retries with 0 and
                // a second failure gives -1 and marks the item failed, so there are at most two
                // attempts.
                int remaining = retryCount - 1;
                if (remaining >= 0) {
                    Logger.e(TAG, "onFail: retry to download");
                    downloadMask(file, path, position, remaining);
                } else {
                    mMaskRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            maskAdapter.setDownloadFailed(position);
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches between front and back camera and shows the flash row only for the back camera.
     */
    private void toggleFlash() {
        cameraController.switchCamera();
        if (cameraController.isFrontCamera()) {
            mFlashRootView.setVisibility(View.GONE);
        } else {
            mFlashRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener for all control buttons, telling them apart by identity; most actions also
     * close the more menu first.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mMore) {
                if (mPopMore.getVisibility() == View.VISIBLE) {
                    hideMoreMenu();
                } else {
                    showMoreMenu();
                }
                ClickTracker.trackClick("click_more");
            } else if (v == mTouchShotRootView) {
                touchShotOn = !touchShotOn;
                mTouchShotRootView.setAlpha(touchShotOn ? 1 : 0.5f);
                ClickTracker.trackTouchShot(touchShotOn ? "有=yes" : "没有=no");
            } else if (v == mFlashRootView) {
                flashOn = !flashOn;
                mFlash.setImageResource(flashOn ? R.mipmap.flash_on : R.mipmap.flash_off);
                if (flashOn) {
                    ClickTracker.trackClick("flash_lamp_opened");
                }
            } else if (v == mSettingRootView) {
                hideMoreMenu();
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
            } else if (v == mChangePreviewSize) {
                hideMoreMenu();

                // Cycles 0 → 1 → 2 → 0, that is 9:16, 3:4, 1:1, and animates the shelters to
                // match.
                previewSizeMode = (previewSizeMode + 1) % 3;
                animateShelters(previewSizeMode, false);
            } else if (v == mReverse) {
                hideMoreMenu();
                toggleFlash();
            } else if (v == mSwitchButton) {
                hideMoreMenu();
                toggleGifMode();
                snapToMask();
            } else if (v == mTopShelter || v == mBottomShelter) {
                hideMoreMenu();
            }
        }
    };

    private Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            // The 500 ms press animation runs before recording starts, so it is subtracted to
            // measure recording time; a press 3500 ms ago shows 3000 ms.
            long duration = System.currentTimeMillis() - pressStartTime - 500;
            if (duration < 0) {
                duration = 0;
            }
            mCustomProgressButton.setRecordingTime(duration);
            if (duration >= maxVideoDuration && recordMode == 0) {
                stopRecordingVideo();
            } else if (duration >= maxGifDuration && recordMode == 1) {
                stopRecordingGif();
            } else {
                // Reposts itself every 20 ms until the limit for the current mode is reached or
                // recording stops. The stop calls end the loop.
                handler.postDelayed(this, 20);
            }
        }
    };

    /**
     * Drives the press state machine for the shutter button and, with touch shot on, the preview.
     * A down while a press is already active, or while the more menu is open (which it closes), is
     * not consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!pressing) {
                        if (mPopMore.getVisibility() == View.VISIBLE) {
                            hideMoreMenu();
                            return false;
                        } else {
                            return onPressDown(event);
                        }
                    } else {
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    return onPressMove(event);
                case MotionEvent.ACTION_UP:
                    return onPressUp(event);
                // Any other action, such as a cancel, ends the press without a capture, re-snaps
                // the masks and shows the top controls again.
                default:
                    pressing = false;
                    snapMaskListLater();
                    Logger.w(TAG, "其他操作!!!!");
                    mReverse.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.VISIBLE);
                    mChangePreviewSize.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };

    /**
     * Starts a new press in state 0 and records where and when it began. Whether masks were
     * visible is stored now, since recording hides them during the press.
     */
    private boolean onPressDown(MotionEvent event) {
        Logger.d(TAG, "按下按钮");
        pressState = 0;
        pressing = true;
        maskWasVisible = mMaskRecyclerView.getVisibility() == View.VISIBLE;
        pressStartTime = System.currentTimeMillis();
        pressDownY = event.getRawY();
        pressDownX = event.getRawX();
        lastX = pressDownX;
        startPressAnimation();
        return true;
    }

    /**
     * State 0 means the press ended before turning into a drag or recording, so a photo is taken.
     * State 1 re-snaps the dragged list. State 2 ends the recording.
     */
    private boolean onPressUp(MotionEvent event) {
        if (pressState == 0) {
            Logger.d(TAG, "松手拍照");
            takePhoto();
            resetPressState();
        } else if (pressState == 1) {
            Logger.d(TAG, "松手移动");
            snapMaskListLater();
            resetPressState();
        } else {
            Logger.d(TAG, "松手录制");
            if (recordMode == 0) {
                stopRecordingVideo();
                resetPressState();
            } else if (recordMode == 1) {
                stopRecordingGif();
            }
        }
        return true;
    }

    /**
     * Returns the shutter to its idle size and shows the controls again with their current style.
     */
    private void resetPressState() {
        clearRecordAnimation();
        shrinkRecordButton();

        updateControls(-1, true, false);

        pressing = false;
        touchShotActive = false;
    }

    /**
     * State 0 turns into a mask drag once the finger moves far enough; state 1 scrolls the mask
     * list with the finger; state 2 (recording) zooms the back camera by how far the finger is
     * above where it went down.
     */
    private boolean onPressMove(MotionEvent event) {
        float moveX = event.getRawX();
        float moveY = event.getRawY();

        if (pressState == 0) {
            // Squared distance 300 px² is a movement of about 17.3 px. The drag starts only if
            // masks were visible at press time; otherwise the press stays in state 0.
            if ((Math.pow((moveX - pressDownX), 2)) + Math.pow((moveY - pressDownY), 2) >= 300) {
                if (maskWasVisible) {
                    pressState = 1;
                    Logger.i(TAG, "移动录制按钮， 现在是换面具 " + (Math.pow((moveX - pressDownX), 2) + Math.pow((moveY - pressDownY), 2)));
                }
            }
        } else if (pressState == 1) {
            // At mask 0 with the finger moving right, or at the last mask with the finger moving
            // left, the category list scrolls to the neighbour; the next idle state selects that
            // category.
            if (maskWasVisible) {
                //如果是平移拍照，不允许滚动面具列表
                if (!touchShotActive) {
                    //向左走
                    if (-moveX + lastX < 0 && selectedMaskPos == 0) {
                        Rect pos = new Rect();
                        RecyclerView.ViewHolder viewHolder = mClassifyRecycleView.findViewHolderForLayoutPosition(selectedClassifyPos - 1);
                        if (null != viewHolder) {
                            viewHolder.itemView.getGlobalVisibleRect(pos);
                            mClassifyRecycleView.smoothScrollBy(pos.left - classifyCenterOffset, 0);
                        }
                    }
                    //向右走
                    if (-moveX + lastX > 0 && selectedMaskPos == maskAdapter.getItemCount() - 1) {
                        Rect pos = new Rect();
                        RecyclerView.ViewHolder viewHolder = mClassifyRecycleView.findViewHolderForLayoutPosition(selectedClassifyPos + 1);
                        if (null != viewHolder) {
                            viewHolder.itemView.getGlobalVisibleRect(pos);
                            mClassifyRecycleView.smoothScrollBy(pos.left - classifyCenterOffset, 0);
                        }
                    }
                    // Scrolls the list by the finger's horizontal change with zero duration, so it
                    // follows the finger directly.
                    mMaskRecyclerView.smoothScrollByWithDuration((int) (-moveX + lastX), 0, 0);
                    lastX = moveX;
                }
            }
        } else if (pressState == 2) {
            // Zoom is changed only on the back camera, and only for upward movement; a drag below
            // the start point counts as 0.
            Camera camera = cameraController.getCamera();
            if (null != camera) {
                Camera.Parameters parameters = camera.getParameters();
                if (null != parameters) {
                    if (!cameraController.isFrontCamera()) {
                        float horizontalTranslateY = pressDownY - event.getRawY();
                        if (horizontalTranslateY < 0) {
                            horizontalTranslateY = 0;
                        }
                        int maxZoom = parameters.getMaxZoom();
                        // The full zoom range spans half the screen height. With maxZoom 60 on a
                        // 1920 px screen, a 480 px drag gives 60 * 480 * 2 / 1920 = 30, and drags
                        // past 960 px are capped at 60.
                        int i = (int) (maxZoom * horizontalTranslateY * 2 / DensityUtils.getScreenHeight(getContext()));
                        parameters.setZoom(i > maxZoom ? maxZoom : i);
                        camera.setParameters(parameters);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Turns a cropped RGBA frame into a JPEG and opens the editor with it; posted to the handler
     * once capturePhoto returns a frame.
     */
    class PhotoSaver implements Runnable {
        final ByteBuffer pixels;
        final int width, height;

        PhotoSaver(ByteBuffer pixels, int width, int height) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            // The flash and takingPhoto are cleared before the size check, so a zero-sized frame
            // still lets the next capture run.
            cameraController.setFlashEnabled(false);
            takingPhoto = false;
            if (width <= 0 || height <= 0)
                return;

            // copyPixelsFromBuffer reads width * height * 4 bytes from position 0, which the crop
            // in takePhoto has left at the start of the buffer.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pixels.position(0);
            result.copyPixelsFromBuffer(pixels);

            String fileName = CameraFileUtils.getImagePath(getContext());

            BufferedOutputStream bos = null;
            try {
                // Saved at JPEG quality 90 to the path from CameraFileUtils; if the file cannot be
                // opened, the bitmap is recycled and the editor is not opened.
                bos = new BufferedOutputStream(new FileOutputStream(fileName));
                result.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result.recycle();
                return;
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            result.recycle();
            // A successful capture turns off the record hint, which saveSettings then persists.
            longPressRecordHint = false;
            Logger.i(TAG, "拍照成功: " + width + "x" + height + ", imagePath=" + fileName);

            Intent intent = new Intent(getContext(), EditActivity.class);
            intent.putExtra("meida_type_key", mediaType);
            intent.putExtra("IMAGE_WIDTH", width);
            intent.putExtra("IMAGE_HEIGHT", height);
            intent.putExtra("IMAGE_PATH", fileName);
            launchEditor(intent);
            reportCapture("pic");
        }
    }

    /**
     * In GIF mode a tap only shows the long-press hint. Otherwise one capture runs at a time and
     * the flash follows the flash toggle during it.
     */
    private void takePhoto() {
        Logger.i(TAG, "takePhoto");
        if (recordMode == 1) {
            showLongPressHint(getString(R.string.long_press_gif_hint));
        } else {
            if (!takingPhoto) {
                takingPhoto = true;
                mediaType = 1;
                cameraController.setFlashEnabled(flashOn);
                cameraController.capturePhoto(new CameraController.FrameListener() {
                    @Override
                    public void onFrame(ByteBuffer frame, int previewWidth, int previewHeight) {
                        int width = previewWidth, height = previewHeight;
                        // Height follows the ratio of the preview width: a 720 px wide preview
                        // gives 1280 rows for 9:16, 960 for 3:4 and 720 for 1:1.
                        if (previewSizeMode == 0) {
                            height = previewWidth * 16 / 9;
                        } else if (previewSizeMode == 1) {
                            height = previewWidth * 4 / 3;
                            int windowHeight = DensityUtils.getScreenWidth(getContext());
                            // Rows to drop from the top match how far the preview is shifted up,
                            // scaled from screen width to preview width. With translation -240,
                            // screen width 1080 and preview width 720, 160 rows are dropped;
                            // compact moves the remaining bytes to the start.
                            int offset = (int) (-mGlSurfaceView.getTranslationY() / windowHeight * previewWidth);
                            frame.position(offset * previewWidth * 4);
                            frame.compact();
                        } else if (previewSizeMode == 2) {
                            int offset = (int) ((DensityUtils.dipToPx(getContext(), 58) - mGlSurfaceView.getTranslationY()) / DensityUtils.getScreenWidth(getContext()) * previewWidth);
                            frame.position(offset * previewWidth * 4);
                            frame.compact();
                            height = previewWidth;
                        }
                        // The frame callback's thread is not assumed; saving and opening the
                        // editor run on the handler's thread.
                        handler.post(new PhotoSaver(frame, width, height));
                    }
                });
            }
        }
    }

    private void clearRecordAnimation() {
        Animation animation = mCustomProgressButton.getAnimation();
        if (animation != null) {
            animation.cancel();
            mCustomProgressButton.clearAnimation();
        }
    }

    /**
     * Scales the shutter for 500 ms. If the press is still held and has not become a drag, its end
     * switches to state 2, starts the timer and begins recording in the current mode; a still-held
     * press also enlarges the button.
     */
    private void startPressAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, CommonConstants.PRESS_SCALE, 1f, CommonConstants.PRESS_SCALE, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new ScaleInterpolator());

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pressing) {
                    if (pressState == 0) {
                        pressState = 2;
                        mCustomProgressButton.setButtonStatus(CustomProgressButton.BUTTON_STATUS.RECORDING);
                        mCustomProgressButton.setRecordingTime(recordMode == 0 ? maxVideoDuration : maxGifDuration);
                        handler.removeCallbacks(recordTimer);
                        handler.post(recordTimer);
                        updateControls(-1, false, false);

                        if (recordMode == 0) {
                            startRecordingVideo();
                        } else if (recordMode == 1) {
                            startRecordingGif();
                        }
                    }
                    enlargeRecordButton();
                }
                mCustomProgressButton.clearAnimation();
            }
        });
        mCustomProgressButton.startAnimation(scaleAnimation);
    }

    /**
     * Sets up a video recorder sized to the current aspect ratio and feeds it cropped frames from
     * the camera. A second call while a recorder exists only logs.
     */
    void startRecordingVideo() {
        if (videoRecorder == null) {
            mediaType = 2;
            recording = true;

            int CAMERA_WIDTH = cameraController.getPreviewWidth();
            int CAMERA_HEIGHT = cameraController.getPreviewHeight();
            float imageTop = 0;
            recordWidth = CAMERA_WIDTH;
            recordHeight = CAMERA_HEIGHT;
            if (previewSizeMode == 0) {
                recordHeight = recordWidth * 16 / 9;
            } else if (previewSizeMode == 1) {
                recordHeight = recordWidth * 4 / 3;
                imageTop = -mGlSurfaceView.getTranslationY();
            } else if (previewSizeMode == 2) {
                imageTop = DensityUtils.dipToPx(getContext(), 58) - mGlSurfaceView.getTranslationY();
                recordHeight = recordWidth;
            }

            // Same row offset as the photo crop, taken from the preview shift scaled to preview
            // width; in 9:16 imageTop stays 0, so no rows are dropped.
            final int offsetPx = (int) (imageTop / DensityUtils.getScreenWidth(getContext()) * CAMERA_WIDTH);
            videoRecorder = new VideoRecorder(recordWidth, recordHeight, new File(CameraFileUtils.getVideoPath(getContext())));
            cameraController.setFlashEnabled(flashOn);
            cameraController.setBufferListener(new CameraController.BufferListener() {
                @Override
                public void onBuffer(ByteBuffer buffer) {
                    if (videoRecorder != null) {
                        // Copies recordHeight rows of recordWidth RGBA pixels starting at row
                        // offsetPx, for example rows 160 to 1119 of a 720 px wide 3:4 frame.
                        videoRecorder.addFrame(Arrays.copyOfRange(buffer.array(), offsetPx * recordWidth * 4, (offsetPx + recordHeight) * recordWidth * 4));
                    }
                }
            });
        } else {
            Logger.e(TAG, "recording video already started!");
        }
    }

    /**
     * Always removes the timer; the rest runs only if a recording is active, so calling this from
     * onPause or the timer when idle does nothing else.
     */
    private void stopRecordingVideo() {
        handler.removeCallbacks(recordTimer);
        if (recording) {
            recording = false;
            shrinkRecordButton();
            mCustomProgressButton.setButtonStatus(CustomProgressButton.BUTTON_STATUS.EMPTY);
            mCustomProgressButton.setRecordingTime(0);
            cameraController.setFlashEnabled(false);
            cameraController.stopCapture();

            // The recorder is finished on a pool thread and set to null, which lets the next press
            // create a new one. On success the editor opens with the video path and size; on
            // failure a photo is taken instead.
            new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    showLoading();
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    Boolean summary = false;
                    if (null != videoRecorder) {
                        summary = videoRecorder.finish();
                        videoRecorder = null;
                    }
                    return summary;
                }

                @Override
                protected void onPostExecute(Object o) {
                    onFinished((Boolean) o);
                }

                void onFinished(Boolean summary) {
                    hideLoading();
                    if (summary) {
                        longPressRecordHint = false;
                        Intent intent = new Intent(getContext(), EditActivity.class);
                        intent.putExtra("meida_type_key", mediaType);
                        intent.putExtra("VIDEO_PATH", CameraFileUtils.getVideoPath(getContext()));
                        intent.putExtra("AUDIO_PATH", "");
                        intent.putExtra("CAMERA_POSITION", 0);
                        intent.putExtra("CAMERA_ROTATION", 0);//rotation
                        intent.putExtra("VIDEO_WIDTH", recordWidth);
                        intent.putExtra("VIDEO_HEIGHT", recordHeight);
                        launchEditor(intent);
                        reportCapture("video");
                    } else {
                        takePhoto();
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Creates a GIF encoder for the full preview size and feeds it frames with a row offset
     * matching the 1:1 crop. A second call while an encoder exists only logs.
     */
    private void startRecordingGif() {
        if (gifRecorder == null) {
            EventLogger.onEvent("gif", "step", "shot");
            mediaType = 3;
            recording = true;

            gifRecorder = new GifEncoder(getActivity(), cameraController.getPreviewWidth(), cameraController.getPreviewHeight(),
                    CameraFileUtils.getNormalGifPath(getContext()), CameraFileUtils.getFastGifPath(getContext()));
            setGifFinishCallback();

            cameraController.setFlashEnabled(flashOn);
            // Uses the 1:1 offset formula regardless of previewSizeMode, since GIF mode always
            // shows the 1:1 layout.
            final int offset = (int) ((DensityUtils.dipToPx(getContext(), 58) - mGlSurfaceView.getTranslationY()) / DensityUtils.getScreenWidth(getContext()) * cameraController.getPreviewWidth());
            cameraController.setBufferListener(new CameraController.BufferListener() {
                long startTime = -1;
                int sampleInterval = -1;

                @Override
                public void onBuffer(ByteBuffer buffer) {
                    // The first buffer only stamps the time and is not encoded; the gap to the
                    // second buffer gives the frame rate used for sampling.
                    if (startTime == -1) {
                        startTime = System.currentTimeMillis();
                    } else {
                        if (sampleInterval == -1 && startTime != -1) {
                            long interval = (System.currentTimeMillis() - startTime);
                            float fps = 1.f * 1000 / interval;
                            Logger.d(TAG, "startRecordingGif: frame rate per second is " + fps);
                            // Aims at about 5 frames per second: a 33 ms gap gives about 30.3 fps
                            // and an interval of round(6.06) = 6. Rates under 2.5 fps fall back to
                            // 1, keeping every frame.
                            sampleInterval = Math.round(fps / 5);
                            if (sampleInterval < 1) {
                                sampleInterval = 1;
                            }
                            Logger.d(TAG, "startRecordingGif: frame sample internal is " + sampleInterval);
                        }
                        if (gifRecorder != null) {
                            gifRecorder.addFrame(buffer, offset, sampleInterval);
                        }
                    }
                }
            });
        } else {
            Logger.e(TAG, "recording gif already started!");
        }
    }

    /**
     * Runs when the encoder reports it has stopped: resets the shutter and camera, saves the GIF
     * off the main thread, opens the editor on success and resets the press in every case.
     */
    private void setGifFinishCallback() {
        gifRecorder.setFinishListener(new GifEncoder.GifFinishListener() {
            @Override
            public void onFinish() {
                recording = false;
                shrinkRecordButton();
                mCustomProgressButton.setButtonStatus(CustomProgressButton.BUTTON_STATUS.EMPTY);
                mCustomProgressButton.setRecordingTime(0);
                cameraController.setFlashEnabled(false);
                cameraController.stopCapture();
                new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        showLoading();
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        Boolean summary = false;
                        if (gifRecorder != null) {
                            summary = gifRecorder.save();
                            gifRecorder = null;
                        }
                        return summary;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        onFinished((Boolean) o);
                    }

                    void onFinished(Boolean summary) {
                        hideLoading();
                        if (summary) {
                            longPressGifHint = false;
                            Intent intent = new Intent(getContext(), EditActivity.class);
                            intent.putExtra("meida_type_key", mediaType);
                            intent.putExtra("NORMAL_GIF_PATH", CameraFileUtils.getNormalGifPath(getContext()));
                            intent.putExtra("FAST_GIF_PATH", CameraFileUtils.getFastGifPath(getContext()));
                            launchEditor(intent);
                            reportCapture("gif");
                        }
                        resetPressState();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Removes the timer and asks the encoder to stop; the rest of the cleanup happens in its
     * finish listener.
     */
    private void stopRecordingGif() {
        handler.removeCallbacks(recordTimer);
        if (recording) {
            gifRecorder.stop();
        }
    }

    /**
     * Uses request code 2, which onActivityResult checks, and disables the activity transition.
     */
    private void launchEditor(Intent intent) {
        startActivityForResult(intent, 2);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Logs the current mask name, category tag, mask position and capture type; any failure,
     * including an index outside the lists, is logged and ignored.
     */
    private void reportCapture(String faceType) {
        try {
            JSONObject ext_value = new JSONObject();
            ext_value.put("mask_id", maskAdapter.getMasks().get(selectedMaskPos).getMaskInfo().name);
            ext_value.put("classification", classifyKeys.get(selectedClassifyPos));
            ext_value.put("position", selectedMaskPos);
            ext_value.put("face_type", faceType);
            EventLogger.onEvent("mask", ext_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows the shutter to 86 dp with a -5 dp bottom margin while a press is held;
     * shrinkRecordButton restores 76 dp and no margin.
     */
    private void enlargeRecordButton() {
        Logger.d(TAG, "enlargeRecordVideo");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCustomProgressButton.getLayoutParams();
        layoutParams.bottomMargin = -(int) DensityUtils.dipToPx(getContext(), 5);
        layoutParams.width = (int) DensityUtils.dipToPx(getContext(), 76 + 10);
        layoutParams.height = layoutParams.width;
        mCustomProgressButton.setLayoutParams(layoutParams);
    }

    private void shrinkRecordButton() {
        Logger.d(TAG, "enSmallRecordVideo");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCustomProgressButton.getLayoutParams();
        layoutParams.bottomMargin = 0;
        layoutParams.width = (int) DensityUtils.dipToPx(getContext(), 76);
        layoutParams.height = layoutParams.width;
        mCustomProgressButton.setLayoutParams(layoutParams);
    }

    /**
     * Public entry for a capture from outside the touch handlers; it follows takePhoto's rules, so
     * in GIF mode it only shows the hint.
     */
    public void onShutter() {
        takePhoto();
    }

    /**
     * Spaces mask items by itemSpacing and pads the first and last by maskCenterOffset so the end
     * items can also reach the centre.
     */
    public class MaskItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        public MaskItemDecoration(Context context) {
            divider = context.getResources().getDrawable(R.drawable.line_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int dp2px = itemSpacing;
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.left = maskCenterOffset;
                Logger.i(TAG, "左间距: " + outRect.left);
            } else {
                outRect.left = dp2px;
            }
            outRect.bottom = 0;
            outRect.top = 0;
            if (pos == parent.getAdapter().getItemCount() - 1) {
                outRect.right = maskCenterOffset;
                Logger.i(TAG, "右间距: " + outRect.right);
            } else {
                outRect.right = 0;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }

    /**
     * Applies the mask already centred, or schedules a scroll to the nearest one whose idle state
     * comes back here.
     */
    private void snapToMask() {
        if (!alignMaskToCenter()) {
            snapMaskListLater();
        }
    }

    /**
     * Hides any trigger tip, applies the mask at position or starts its download, pre-downloads
     * the other visible masks on Wi-Fi and logs a preview event.
     */
    private void switchMask(int position) {
        Logger.i(TAG, "switchFaceId " + position);
        showTips(-1);

        MaskItem maskItem = maskAdapter.getMasks().get(position);
        // A mask that is not ready is replaced by the empty mask until its download finishes;
        // downloadMask then applies it if it is still selected.
        if (maskItem.isReady()) {
            applyMask(maskItem);
        } else {
            applyMask(new MaskItem());
            downloadMask(maskItem.getCloudFile(), CameraFileUtils.getMaskPath(getContext(), maskItem.getCloudFile()), position, 1);
        }

        // When the selected position is outside the visible range, or a null item is found in it,
        // the method returns early and the preview event below is not logged.
        if (NetworkUtils.isWifi(getContext())) {
            Logger.d(TAG, "network is wifi");

            int lastVisibleItem = maskLayoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = maskLayoutManager.findFirstVisibleItemPosition();
            int count = maskAdapter.getMasks().size();

            if (position < firstVisibleItem || position > lastVisibleItem)
                return;

            // 预下载可见范围内尚未下载的面具
            for (int i = firstVisibleItem; i <= lastVisibleItem && i < count; ++i) {
                MaskItem visibleItem = maskAdapter.getMasks().get(i);
                if (visibleItem == null)
                    return;
                if (visibleItem.isReady()) {
                    continue;
                }
                try {
                    downloadMask(visibleItem.getCloudFile(), CameraFileUtils.getMaskPath(getContext(), visibleItem.getCloudFile()), i, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A JSON error is printed and the event is still sent with whatever fields were set.
        JSONObject object = new JSONObject();
        try {
            object.put("mask_id", maskItem.getMaskInfo().name);
            object.put("classification", classifyKeys.get(selectedClassifyPos));
            object.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.onEvent("preview", object);
    }

    /**
     * The listener's thread is not assumed, so the tip update is moved to the UI thread; nothing
     * happens once the fragment has no activity.
     */
    private void applyMask(MaskItem mask) {
        cameraController.setMask(mask, new CameraController.MaskListener() {
            @Override
            public void onMaskLoaded() {
                if (getActivity() != null) {
                    final int conditions = cameraController.getTriggerConditions();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTips(conditions);
                        }
                    });
                }
            }
        });
    }

    /**
     * -1 or 0 hides the tip. Otherwise the first set flag, in the order checked below, picks the
     * icon and text, and an unmatched value hides the layout.
     */
    private void showTips(int conditions) {
        if (conditions == -1 || conditions == 0) {
            mTipsLayout.setVisibility(View.GONE);
        } else {
            mTipsLayout.setVisibility(View.VISIBLE);
        }

        // Flags are tested in a fixed priority, so a value with both 2 and 4 set shows only the
        // first tip.
        if ((conditions & 2) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_blink);
            mTipsTextView.setText("请眨眨眼~");
        } else if ((conditions & 4) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_mouth);
            mTipsTextView.setText("张嘴有惊喜~");
        } else if ((conditions & 8) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_shake);
            mTipsTextView.setText("请摇摇头~");
        } else if ((conditions & 16) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_thumb);
            mTipsTextView.setText("请点点头~");
        } else if ((conditions & 32) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_frown);
            mTipsTextView.setText("挑眉有惊喜~");
        } else if ((conditions & 4096) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_palm);
            mTipsTextView.setText("请伸出手掌~");
        } else if ((conditions & 16384) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_heart_hand);
            mTipsTextView.setText("双手比个爱心吧~");
        } else if ((conditions & 32768) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_palm_up);
            mTipsTextView.setText("请托手~");
        } else if ((conditions & 131072) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_congratulate);
            mTipsTextView.setText("抱个拳吧~");
        } else if ((conditions & 262144) > 0) {
            mTipsImageView.setImageResource(R.drawable.ic_trigger_heart_hand);
            mTipsTextView.setText("单手比个爱心吧~");
        } else {
            mTipsLayout.setVisibility(View.GONE);
        }

        // A shown tip hides itself after 2 seconds.
        if (mTipsLayout.getVisibility() == View.VISIBLE) {
            mTipsLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTipsLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    /**
     * Like alignClassifyItem, but positions are measured relative to the root view's left edge.
     * Within 2 px the centred mask becomes selected and is applied; otherwise it returns false.
     */
    private boolean alignMaskToCenter() {
        boolean result = true;
        int minOffset = 100000;
        int snapPos = -1;
        Rect parentPos = new Rect();
        mRoot.getGlobalVisibleRect(parentPos);
        int last = maskLayoutManager.findLastVisibleItemPosition();
        Rect itemPos;
        for (int i = maskLayoutManager.findFirstVisibleItemPosition(); i <= last; i++) {
            MaskAdapter.MaskViewHolder viewHolder = (MaskAdapter.MaskViewHolder) mMaskRecyclerView.findViewHolderForAdapterPosition(i);
            itemPos = new Rect();
            if (null != viewHolder) {
                viewHolder.maskView.getGlobalVisibleRect(itemPos);
                // Converting to root coordinates makes the comparison with maskCenterOffset, which
                // is measured from the screen's left edge, work when the root does not start at x
                // = 0.
                itemPos.left -= parentPos.left;
                itemPos.right -= parentPos.left;
                if (Math.abs(itemPos.left - maskCenterOffset) < Math.abs(minOffset)) {
                    minOffset = (maskCenterOffset - itemPos.left);
                    snapPos = i;
                }
            }
        }
        // With no visible holder minOffset stays 100000, which fails this check.
        if (Math.abs(minOffset) <= 2) {
            selectedMaskPos = snapPos;
            switchMask(snapPos);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Posted so it measures after layout; scrolling by -minOffset puts the nearest mask's left
     * edge on maskCenterOffset, and the idle state that follows applies it.
     */
    private void snapMaskListLater() {
        if (mMaskRecyclerView != null) {
            mMaskRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int minOffset = 100000;
                    Rect parentPos = new Rect();
                    mRoot.getGlobalVisibleRect(parentPos);
                    int last = maskLayoutManager.findLastVisibleItemPosition();
                    Rect itemPos;
                    for (int i = maskLayoutManager.findFirstVisibleItemPosition(); i <= last; i++) {
                        MaskAdapter.MaskViewHolder viewHolder = (MaskAdapter.MaskViewHolder) mMaskRecyclerView.findViewHolderForAdapterPosition(i);
                        itemPos = new Rect();
                        if (null != viewHolder) {
                            viewHolder.maskView.getGlobalVisibleRect(itemPos);
                            itemPos.left -= parentPos.left;
                            itemPos.right -= parentPos.left;
                            if (Math.abs(itemPos.left - maskCenterOffset) < Math.abs(minOffset)) {
                                minOffset = (maskCenterOffset - itemPos.left);
                            }
                        }
                    }
                    if (minOffset != 100000) {
                        Logger.v(TAG, "smoothScrollBy " + -minOffset);
                        mMaskRecyclerView.smoothScrollBy(-minOffset, 0);
                    }
                }
            });
        }
    }

    /**
     * Asks the camera to focus at the tap and, if it accepts, shows a 65 dp marker there for 800
     * ms. A new marker is not added while one is still animating.
     */
    private void showFocusAt(float x, float y) {
        Logger.d(TAG, "setFocus [" + x + "," + y + "]");
        if (null == getActivity()) {
            return;
        }

        // The root's tag is used as a busy flag: 1 while a marker is shown, set back to 0 when its
        // animation ends.
        Object tag = mRoot.getTag();
        int on = tag == null ? 0 : (int) tag;
        if (on != 1 && cameraController.focusAt(x, y)) {
            final ImageView focusIndex = new ImageView(getActivity());
            focusIndex.setImageResource(R.mipmap.photo_focus);
            focusIndex.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int focusIndexSize = (int) DensityUtils.dipToPx(getActivity(), 65);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(focusIndexSize, focusIndexSize);
            // Offsets the marker by half of 60 dp from the tap, then clamps it so the 65 dp marker
            // stays on screen.
            params.leftMargin = (int) ((int) x - DensityUtils.dipToPx(getActivity(), 60) / 2f);
            params.topMargin = (int) y - (int) DensityUtils.dipToPx(getActivity(), 60) / 2;
            if (params.leftMargin > DensityUtils.getScreenWidth(getActivity()) - focusIndexSize) {
                params.leftMargin = DensityUtils.getScreenWidth(getActivity()) - focusIndexSize;
            }
            if (params.leftMargin < 0) {
                params.leftMargin = 0;
            }
            if (params.topMargin > DensityUtils.getScreenHeight(getActivity()) - focusIndexSize) {
                params.topMargin = DensityUtils.getScreenHeight(getActivity()) - focusIndexSize;
            }
            if (params.topMargin < 0) {
                params.topMargin = 0;
            }

            focusIndex.setLayoutParams(params);

            mRoot.addView(focusIndex);
            mRoot.setTag(1);

            // Both axes scale 1.0 → 1.1 → 0.95; only the X animator removes the marker, which is
            // enough since both share the set's 800 ms duration.
            ObjectAnimator expand = ObjectAnimator.ofFloat(focusIndex, "scaleX", 1.0f, 1.1f, 0.95f);
            ObjectAnimator shrink = ObjectAnimator.ofFloat(focusIndex, "scaleY", 1.0f, 1.1f, 0.95f);

            expand.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    focusIndex.setVisibility(View.GONE);
                    mRoot.removeView(focusIndex);
                    mRoot.setTag(0);
                }
            });

            expand.setInterpolator(new ScaleInterpolator());
            shrink.setInterpolator(new ScaleInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(expand, shrink);
            animatorSet.setDuration(800).start();
        }
    }

    /**
     * Once the camera is ready, snapping applies the centred mask, but only while the fragment is
     * resumed.
     */
    private CameraController.ReadyListener cameraCallback = new CameraController.ReadyListener() {
        @Override
        public void onReady() {
            if (isResumed()) {
                snapToMask();
            }
        }
    };

    /**
     * Handles the preview when touch shot is off. onDown returns true so the detector keeps
     * receiving the rest of the gesture.
     */
    private GestureDetector.OnGestureListener surfaceGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            hideMoreMenu();
            showFocusAt(e.getX(), e.getY());
            return true;
        }

        // Double tap switches between front and back camera.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            toggleFlash();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Detects flings on the mask list only to cross into the neighbouring category at either end.
     */
    private GestureDetector.OnGestureListener maskGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v1, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            // At the first mask a rightward fling over flingThreshold scrolls to the previous
            // category; at the last mask a leftward one scrolls to the next. A missing view
            // holder, such as an off-screen neighbour, skips the scroll.
            int pos;
            //左切换到右
            if (selectedMaskPos == 0 && e2.getX() - e1.getX() > flingThreshold && Math.abs(velocityX) > 0) {
                Rect pos_rect = new Rect();
                pos = selectedClassifyPos - 1;
                RecyclerView.ViewHolder viewHolder = mClassifyRecycleView.findViewHolderForLayoutPosition(pos);
                if (null != viewHolder) {
                    viewHolder.itemView.getGlobalVisibleRect(pos_rect);
                    mClassifyRecycleView.smoothScrollBy(pos_rect.left - classifyCenterOffset, 0);
                }
            }

            //右切换到左
            if (selectedMaskPos == maskAdapter.getItemCount() - 1 && e1.getX() - e2.getX() > flingThreshold && Math.abs(velocityX) > 0) {
                Rect pos_rect = new Rect();
                pos = selectedClassifyPos + 1;
                RecyclerView.ViewHolder viewHolder = mClassifyRecycleView.findViewHolderForLayoutPosition(pos);
                if (null != viewHolder) {
                    viewHolder.itemView.getGlobalVisibleRect(pos_rect);
                    mClassifyRecycleView.smoothScrollBy(pos_rect.left - classifyCenterOffset, 0);
                }
            }

            // Returns false so the RecyclerView still receives and handles the fling itself.
            return false;
        }
    };

}
