package com.ss.android.eyeu.camera;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindDimen;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.ToastUtils2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.core.CameraHelper;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.common.MediaTypeNames;
import com.ss.android.eyeu.common.download.Downloader;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.dialog.LoadingPopup;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.edit.medialib.illustrator.ratio.AspectRatios;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.image.GlideLoader;
import com.ss.android.eyeu.lifecycle.ActivityTracker;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.FrontCollageImageView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener {

    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    @BindView(R.id.rv_mask)
    AutoHorizontalCenterRecycleView mMaskRecyclerView;

    @BindView(R.id.rv_feature_selector)
    AutoHorizontalCenterRecycleView mFeatureRecycleView;
    FrontCollageImageView collageView = null;

    FrontCollageImageView mCollageImageView;

    @BindView(R.id.recordButton)
    RecordButton mRecordButton;

    @BindView(R.id.gallery_image)
    ImageView mGalleryImage;
    @BindView(R.id.gallery_border)
    ImageView mGalleryBorder;
    @BindView(R.id.gallery_red_dot)
    TextView mGalleryNumberText;

    @BindView(R.id.ll_mask_panel)
    View mMaskSelectorPanel;

    @BindView(R.id.ll_beauty_panel)
    View mBeautySelectorPanel;
    @BindView(R.id.ll_pop_more)
    View mPopMore;

    EffectAdapter adapter;

    @BindView(R.id.iv_feature_indicator)
    ImageView mFeatureIndicatorPoint;

    private HashMap<String, List<Sticker>> mStickerMap = new HashMap<>();

    private List<String> mClassifyTitles = new ArrayList<>();

    private List<String> classifyNames = new ArrayList<>();

    private Handler mHandler;

    private AppInfoHelper cameraPresenter;
    private boolean mFlashOn;
    private CameraController mCameraController = null;
    CameraHelper cameraHelper;

    private Accelerometer mAccelerometer = null;
    SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;
    SpeedyScrollCenterLinearLayoutManager featureLayoutManager;
    private boolean isGalleryPending = false;
    private boolean isTabLocked = false;
    private boolean autoSave;
    private float filterValue = 0.5F;
    private float smoothLevel = 0.2F;
    private float toneLevel = 0.4F;
    private float faceSlimLevel = 0.4F;
    private float eyeBigLevel = 0.2F;
    private float contrastValue = 0.0F;
    private float mSaturationValue = 0.0F;

    @BindDimen(R.dimen.camera_fragment_classify_text_item_height)
    int mClassifyTextHeight;

    private int currentClassifyIndex;

    private int classifyIndex = 1;
    private Downloader mDownloader = null;
    private int cameraMode = 0;
    private boolean praiseShown = false;
    private boolean filterEnabled = true;
    private String currentFilterName2;
    private int mFilterPosition;
    private int mBeautyPosition;
    private HandlerThread filterThread = null;
    private Window mWindow = null;
    private int beautyLevelMode = 0;
    private boolean collageActive = false;
    private int collageType = -1;

    private LoadingPopup beautyConfig;
    private int beautyLevel = 0;
    private OrientationEventListener mOrientationListener = null;
    private boolean hasOpenedGallery = false;
    ClassifyAdapter classifyAdapter;

    @BindView(R.id.iv_more)
    ImageView mMore;

    @BindView(R.id.iv_reverse)
    ImageView mReverse;

    private int mScreenHeight;

    private int edgeMargin;

    private int classifyPosition;

    /**
     * -1 means no back press yet.
     */
    long lastFrameTime = -1L;

    ClassifyAdapter beautyAdapter;
    Rect[] faceRects;
    RefreshTask activeEffectTask = null;
    /**
     * -1 means the sticker panel has not been opened. The same holds for beautyStartTime and the
     * beauty panel.
     */
    long stickerStartTime = -1L;
    long beautyStartTime = -1L;
    boolean featureHidden = false;

    private long mCameraOpenTime;
    private boolean warmStartReported = false;

    Object mLock = new Object();

    private Runnable frameTask = () -> updateFrame();

    /**
     * Sets the flag even when the duration is discarded, so the report is attempted at most once
     * per fragment.
     */
    private void reportWarmStartUi() {
        if (!EyeUApplication.a().e() || warmStartReported) {
            return;
        }
        long startupInMs = SystemClock.elapsedRealtime() - mCameraOpenTime;
        // Only durations strictly between 0 and 20000 ms are reported, e.g. 1500 ms is sent as
        // 1500. Zero, negative or longer values are dropped.
        if (startupInMs > 0 && startupInMs < 20000) {
            Analytics.report("warm_start_ui_ready", "duration", (int)startupInMs);
        }

        warmStartReported = true;

    }

    // Drops the first classify when the cloud list replaced it and marks downloadable stickers for re-download
    private void resetStickerDownloads() {
        if (MediaTypeNames.cloudUpdated) {
            synchronized (mLock) {
                // When the first name equals the first cloud key, that classify and its title are
                // removed. The first sticker of the classify that then comes first is also
                // removed. Both lists must hold at least two entries, and the map must hold the
                // new first name.
                if (MediaTypeNames.classifyKeys[0].equals(classifyNames.get(0))) {
                    classifyNames.remove(0);
                    mClassifyTitles.remove(0);
                    classifyAdapter.setData(mClassifyTitles);
                    classifyAdapter.notifyDataSetChanged();
                    String classifyName = classifyNames.get(0);
                    List<Sticker> stickers = mStickerMap.get(classifyName);
                    stickers.remove(0);
                    adapter.update(stickers, 0, mClassifyTitles.size());
                    adapter.notifyDataSetChanged();
                } else {
                    String classifyName = classifyNames.get(0);
                    List<Sticker> stickers = mStickerMap.get(classifyName);
                    adapter.update(stickers, 0, mClassifyTitles.size());
                    adapter.notifyDataSetChanged();
                }
                // Every sticker with a non-empty md5 goes back to NOT_DOWNLOADED, so it is fetched
                // again under the updated cloud data.
                Iterator<List<Sticker>> iterator = mStickerMap.values().iterator();
                while (iterator.hasNext()) {
                    for (Sticker sticker : iterator.next()) {
                        if (!TextUtils.isEmpty(sticker.md5)) {
                            sticker.setStatus(Sticker.NOT_DOWNLOADED);
                        }
                    }
                }
                // Selection and scroll are reset to the first classify, because the indices may
                // have shifted after the removal.
                currentClassifyIndex = 0;
                classifyPosition = 0;
                selectClassify(currentClassifyIndex);
                scrollMaskToPosition(classifyPosition);
            }
            // Cleared after the lock is released, so the reset runs once per cloud update.
            MediaTypeNames.cloudUpdated = false;
        }
    }

    /**
     * Shows at most once per fragment instance, and increments the stored praise count each time
     * it does.
     */
    private void maybeShowPraise() {
        if (hasOpenedGallery && !praiseShown && cameraPresenter != null && cameraPresenter.shouldShowPraise()) {
            showLoading();
            praiseShown = true;
            int praiseCount = cameraPresenter.getPraiseCount();
            cameraPresenter.setPraiseCount(praiseCount + 1);
            EventLogger.log("praise", "trigger", "");
        }
    }

    /**
     * An empty cover path resets the stored count to 0 before the badge refresh, so the badge is
     * hidden. Mode 2 uses the black placeholder icon.
     */
    private void refreshGallery() {

        String path = GalleryManager.getInstance().getCoverPath();
        if (!TextUtils.isEmpty(path)) {
            GlideLoader.with(getContext()).load(path).centerCrop().dontAnimate().into(mGalleryImage);
        } else {
            cameraPresenter.setGalleryCount(0);
            if (cameraMode == 2) {
                mGalleryImage.setImageResource(R.drawable.icon_noalbum_black);
                mGalleryBorder.setVisibility(View.GONE);
            } else {
                mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
                mGalleryBorder.setVisibility(View.GONE);
            }
        }

        refreshGalleryBadge();
    }


    private void refreshGalleryBadge() {
        int galleryCount = (cameraPresenter.getGalleryCount());
        // The badge is shown only for a positive count.
        if (galleryCount > 0) {
            mGalleryNumberText.setText(String.valueOf(galleryCount));
            mGalleryNumberText.setVisibility(View.VISIBLE);
        } else {
            mGalleryNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * The same edge rule applies, and inner items are spaced by mClassifyTextItemMargin on the
     * left.
     */
    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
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
     * Back closes one layer per press, in this order: more popup, loading popup, beauty panel,
     * sticker panel. Only then does the exit check apply. It always returns true, so the activity
     * never handles back itself.
     */
    public boolean handleBackPress() {
        RecordCountDown recordCountDown = mRecordButton.getCountDownTimer();
        if(!isGalleryPending && (recordCountDown == null || recordCountDown.isFinished())) {
            if(mPopMore!= null &&  mPopMore.getVisibility() == View.VISIBLE){
                hidePopMore();
            }else if(beautyConfig != null && beautyConfig.isShowing()){
                hideLoading();
            }
            else if (mBeautySelectorPanel != null && mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
                hideBeautyPanel();
            } else if (mMaskSelectorPanel != null && mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
                hideStickerPanel();
            } else {
                // lastFrameTime holds the last back press here. Its initial -1 makes the first
                // press always show the toast. A second press within 2000 ms finishes the
                // activity.
                if (System.currentTimeMillis() - lastFrameTime > 2000L) {
                    ToastUtils2.show(getContext(), R.string.click_again_to_leave);
                    lastFrameTime = System.currentTimeMillis();
                } else {
                    getActivity().finish();
                }
            }
        } else {
            // While the gallery is pending or a countdown is running, back only cancels the
            // recording.
            mRecordButton.resetRecord();
        }
        return true;
    }


    public boolean isRecordIdle(){
        RecordCountDown recordCountDown = mRecordButton.getCountDownTimer();
        return recordCountDown == null || recordCountDown.isFinished();
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        // Stops pending frame updates before the camera is paused.
        mHandler.removeCallbacks(frameTask);
        saveBeautySettings();
        setNavigateParam((Bundle) null);

        // clear any record process
        mRecordButton.resetRecord();

        mAccelerometer.stop();
        mCameraController.pause();

        // Must pair with a matching registerReceiver. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // User settings are logged only when this fragment's activity is the tracked current
            // one.
            if (ActivityTracker.current().equals(getActivity())) {
                JSONObject json = new JSONObject();
                json.put("camera_direction", filterEnabled ? "front" : "rear");
                json.put("scanned_scene_num", cameraPresenter.getScannedScenes().size());
                json.put("flash_on", mFlashOn ? "on" : "off");
                // beautyLevelMode 2 is logged as "7s", 1 as "3s", and any other value as "off".
                json.put("camera_timer", beautyLevelMode == 2 ? "7s" : (beautyLevelMode == 1 ? "3s" : "off"));
                json.put("beauty_filter", TextUtils.isEmpty(AppInfoHelper.getInstance().getBeautyFilterName()) ? "none" : AppInfoHelper.getInstance().getBeautyFilterName());
                json.put("auto_save", autoSave ? "on" : "off");
                // The float is cast to int before dividing by 10, so the level becomes a tenths
                // bucket, e.g. 0.37 gives 37, then 3.
                int smoothLevel = (int) (cameraPresenter.getSmoothLevel()  * 100) / 10;
                int toneLevel = (int) (cameraPresenter.getToneLevel()  * 100) / 10;
                int faceSlim = (int) (cameraPresenter.getFaceSlimLevel()  * 100) / 10;
                int eyeBig = (int) (cameraPresenter.getEyeBigLevel()  * 100) / 10;
                int eyeCorner = (int) (cameraPresenter.getEyeCornerLevel()  * 100) / 10;
                int noseNarrow = (int) (cameraPresenter.getNoseNarrowLevel()  * 100) / 10;
                // The nose-long level is negated before scaling, so a stored -0.4 is logged as 4.
                int noseLong = (int) (-cameraPresenter.getNoseLongLevel()  * 100) / 10;
                String notification = cameraPresenter.isNotificationOn() ? "on" : "off";
                json.put("beauty_smooth_level", smoothLevel);
                json.put("beauty_tone_level", toneLevel);
                json.put("beauty_eye_big_level", eyeBig);
                json.put("beauty_face_slim_level", faceSlim);
                json.put("beauty_eye_corner_level", eyeCorner);
                json.put("beauty_nose_narrow_level", noseNarrow);
                json.put("beauty_nose_long_level", noseLong);
                json.put("notification", notification);
                json.put("aspect_ratio", collageActive ?
                AspectRatios.getCollageRatio(collageType) : AspectRatios.getRatio(cameraMode));
                EventLogger.log("user_setting", json);

            }

            // -1 means the panel was never opened. The duration is in whole seconds, truncated,
            // e.g. 95400 ms gives 95.
            if (beautyStartTime != -1) {
                EventLogger.log("beauty", "total_duration", (int) ((System.currentTimeMillis() - beautyStartTime) / 1000f));
            }

            if (stickerStartTime != -1) {
                EventLogger.log("sticker", "total_duration", (int) ((System.currentTimeMillis() - stickerStartTime) / 1000f));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        if (filterThread != null) {
            filterThread.quit();
        }

        if (mCameraController != null) mCameraController.release();
        if (mDownloader != null) mDownloader.destroy();
        if (cameraPresenter != null) cameraPresenter.removeListener(this);

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }

        if(activeEffectTask!= null){
            activeEffectTask.cancel(true);
        }

        // Removes every observer of the shared instance, not only this fragment's.
        CameraObservable.instance.deleteObservers();

        AppInfoHelper.getInstance().saveBeautyLevel(beautyLevel);

        EyeUApplication.a().a(true);
    }


    @Override
    public void onUpdateCloudFileEvent() {
        Logger.d(TAG, "onUpdateCloudFileEvent");
        // Each cloud update starts a new task on the shared pool, so tasks can overlap. Only the
        // latest one is kept, and only that one is cancelled in onDestroy.
        activeEffectTask = new RefreshTask(this);
        activeEffectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initMaskRecyclerView() {
        Logger.d(TAG, "initMaskRecycleView");
        classifyLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mMaskRecyclerView.setup(edgeMargin,
                classifyLayoutManager,
                new AutoHorizontalCenterRecycleView.OnScrollToCenterListener() {

                    @Override
                    public void onScrollToCenter(int position) {
                        Logger.d(TAG, "mask onScrollToCenter...");
                        NewUICameraFragment.this.classifyPosition = position;
                        NewUICameraFragment.this.onMaskSelected(NewUICameraFragment.this.classifyPosition);
                        NewUICameraFragment.this.saveStickerEvent();
                    }

                    @Override
                    public void onScrolled(int dx, int dy) {
                    }
                });
        mMaskRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The first and last items get edgeMargin on their outer side so they can reach
                // the centre. A single item gets it on both sides.
                if (position == 0) {
                    outRect.left = edgeMargin;
                } else {
                    outRect.left = 0;
                }

                outRect.bottom = 0;
                outRect.top = 0;

                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = edgeMargin;
                } else {
                    outRect.right = 0;
                }

            }
        });

        // Tapping the centred mask triggers the record action. Tapping another one scrolls it to
        // the centre. edgeMargin is subtracted to match the padding added by the decoration.
        adapter = new EffectAdapter(getContext(), (position, scrollOffset) -> {
            if(classifyPosition == position){
                mRecordButton.triggerAction();
            }else {
                mMaskRecyclerView.smoothScrollBy(scrollOffset - edgeMargin, 0);
            }
        });

        mMaskRecyclerView.setAdapter(adapter);


        GestureDetector gestureDetector = new GestureDetector(getContext(), swipeListener);

        // When the gesture detector consumes an event, the RecyclerView does not receive it.
        mMaskRecyclerView.setOnTouchListener((view, motionEvent) -> {
            return gestureDetector.onTouchEvent(motionEvent);
        });


        mMaskRecyclerView.setVisibility(View.VISIBLE);
        this.selectStickerAt(currentClassifyIndex);
        adapter.notifyDataSetChanged();
    }

    private void refreshMaskItem(int rotation, int pos) {
        adapter.update(rotation, currentClassifyIndex, classifyAdapter.getItemCount());

        // A position of -1 or less refreshes the whole list, otherwise only that item.
        if (pos > -1) {
            adapter.notifyItemChanged(pos);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateMaskRotation(int rotation) {
        int lFrom = classifyLayoutManager.findFirstVisibleItemPosition();
        int lTo = classifyLayoutManager.findLastVisibleItemPosition();

        for (int i = 0; i < adapter.getItemCount(); i++) {

            // Visible items are rotated in place with an animation. Off-screen items are rebound
            // through notifyItemChanged so they show the new rotation when they scroll in.
            if (i >= lFrom && i <= lTo) {
                View v = classifyLayoutManager.findViewByPosition(i);
                // && binds tighter than ||, so there are three cases. With a middle classify, the
                // first and last adapter items are skipped. With the first classify, only the last
                // item is skipped. With the last classify, only the first is skipped.
                if (currentClassifyIndex > 0 && currentClassifyIndex < classifyAdapter.getItemCount() - 1 &&
                        i > 0 && i < adapter.getItemCount() - 1 || currentClassifyIndex == 0 &&
                        i != adapter.getItemCount() - 1 || currentClassifyIndex == classifyAdapter.getItemCount() - 1 && i != 0) {
                    animateRotation(v, rotation);
                    adapter.update(rotation, currentClassifyIndex, classifyAdapter.getItemCount());
                }
            } else {
                refreshMaskItem(rotation, i);
            }

        }
    }

    private void rotateControls(int rotation, boolean animate) {
        if (animate) {
            animateRotation(mMore, rotation);
            animateRotation(mReverse, rotation);
        } else {
            mMore.setRotation(rotation);
            mReverse.setRotation(rotation);
        }
    }

    /**
     * Normalises the current angle to 0..359 and picks the direction that makes a 90 degree turn
     * instead of a 270 degree one. From 270 to 0 the target becomes 360, so the view turns +90.
     * From 90 to 0 it animates -270 to -360. From 0 to 270 it animates 0 to -90.
     */
    private void animateRotation(View v, int rotation) {
        int viewR = (int) v.getRotation();
        viewR = (viewR + 360) % 360;

        if (viewR == rotation) return;

        // A value that is not a multiple of 90 means an earlier animation is still running, so
        // this call leaves the view alone.
        if (viewR % 90 != 0) return;  // 90的整数倍才处理

        // 0 <-> 270
        if (((viewR - rotation + 360) % 360 == 270) && rotation == 0) {
            rotation = 360;
        }

        // 0 <-> 90
        if ((viewR - rotation + 360) % 360 == 90) {
            viewR = viewR == 0 ? viewR : viewR - 360;
            rotation = rotation >= 0 ? rotation - 360 : rotation;
        }

        if ((viewR - rotation) % 360 != 0) {
            ObjectAnimator transform = ObjectAnimator.ofFloat(v, "rotation", viewR, rotation);
            transform.setDuration(300).start();
        }

    }

    private void showFeatureSelector() {
        featureHidden = false;
        // Visibility is changed inside a runnable posted to mHandler, while the flag is set at
        // once. Only VISIBLE and INVISIBLE are toggled, and GONE is left as it is.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFeatureRecycleView.getVisibility() == View.INVISIBLE) {
                    mFeatureRecycleView.setVisibility(View.VISIBLE);
                }

                if (mFeatureIndicatorPoint.getVisibility() == View.INVISIBLE) {
                    mFeatureIndicatorPoint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideFeatureSelector() {
        featureHidden = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFeatureRecycleView.getVisibility() == View.VISIBLE) {
                    mFeatureRecycleView.setVisibility(View.INVISIBLE);
                }

                if (mFeatureIndicatorPoint.getVisibility() == View.VISIBLE) {
                    mFeatureIndicatorPoint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void initFeatureRecyclerView() {
        featureLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFeatureRecycleView.setup(edgeMargin,
                featureLayoutManager,
                new AutoHorizontalCenterRecycleView.OnScrollToCenterListener() {

                    @Override
                    public void onScrollToCenter(int position) {
                        beautyAdapter.setSelectedPosition(position);
                        // switchMediaTab runs only when the centred tab changes. classifyIndex
                        // starts at 1, the photo entry in the list below.
                        if (position != classifyIndex) {
                            switchMediaTab(position);
                            classifyIndex = position;
                        }
                    }

                    @Override
                    public void onScrolled(int dx, int dy) {
                    }
                });
        List<String> classifyList = new ArrayList<>();

        // The order of these three entries defines the tab positions 0, 1 and 2 used by
        // classifyIndex.
        classifyList.add(getString(R.string.take_recorder));
        classifyList.add(getString(R.string.take_photo));
        classifyList.add(getString(R.string.take_GIF));
        beautyAdapter = new ClassifyAdapter(getContext(), classifyList, new ClassifyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int scrollOffset) {

                mFeatureRecycleView.smoothScrollBy(scrollOffset - edgeMargin, 0);
            }
        });
        beautyAdapter.setTextSize(13);
        beautyAdapter.setDefaultSelection(-1);
        beautyAdapter.setItemHeight(mClassifyTextHeight);
        mFeatureRecycleView.setAdapter(beautyAdapter);
        mFeatureRecycleView.addItemDecoration(new ClassifyItemDecoration());
    }

    private class PointEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // 将动画初始值startValue和动画结束值endValue强制类型转换成Point对象
            return interpolatePoint(fraction, (Point) startValue, (Point) endValue);
        }


        /**
         * The result is the displacement from startPoint, since the start coordinates are not
         * added back. From (0,0) to (100,200) at fraction 0.5 it gives (50,50).
         */
        public Point interpolatePoint(float fraction, Point startPoint, Point endPoint) {
            // 根据fraction来计算当前动画的x和y的值
            int x = (int)((endPoint.x - startPoint.x) * fraction);
            int y = (int)((endPoint.y - startPoint.y) * fraction * fraction); // 这里做了抛物线
            return new Point(x, y);
        }
    }
}
