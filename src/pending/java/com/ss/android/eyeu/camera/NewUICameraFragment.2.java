package com.ss.android.eyeu.camera;
import android.animation.TypeEvaluator;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.OnClick;
import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.detect.SceneResult;
import com.ss.android.eyeu.collage.view.CollageTipView;
import com.ss.android.eyeu.common.CollageTimer;
import com.ss.android.eyeu.common.download.Downloader;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.common.ui.ViewUtils;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.event.EventReporter;
import com.ss.android.eyeu.view.FrontCollageImageView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.List;
import permissions.dispatcher.RuntimePermissions;

/**
 * Camera page fragment. Sensor callbacks from cameraListener drive the scene-based beauty state,
 * and the views bound below drive the timer, aspect ratio and collage choices.
 */
@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener {
    private static final String TAG = NewUICameraFragment.class.getSimpleName();
    EffectAdapter adapter;
    ClassifyAdapter beautyAdapter;
    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;
    FrontCollageImageView mCollageImageView = null;
    Rect[] faceRects;
    SceneResult cameraController;
    private String appChannel;
    private Handler mHandler;
    private int mCenterOffset;
    private boolean isStopped;
    private int classifyPosition;
    private CameraHelper cameraHelper;
    @BindView(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;
    @BindView(R.id.ll_count_down)
    View mCountDownRootView;
    @BindView(R.id.count_down_text)
    TextView mCountDownText;
    @BindView(R.id.iv_count_down)
    ImageView mCountDownImage;
    @BindView(R.id.recordButton)
    RecordButton mRecordButton;
    @BindView(R.id.iv_beauty)
    ImageView mBeautyImageView;
    @BindView(R.id.ll_pop_more)
    View mPopMore;
    @BindView(R.id.tv_text_tips)
    TextView mTipsTextView;
    @BindView(R.id.tv_filter)
    TextView mFilterText;
    @BindView(R.id.ll_beauty_panel)
    View mBeautySelectorPanel;
    @BindView(R.id.ll_scene)
    View mSceneLayout;
    @BindView(R.id.iv_contrast)
    ImageView mContrast;
    @BindView(R.id.iv_blur)
    ImageView mBlurImage;
    @BindView(R.id.face_tracking_view)
    FaceTrackingView mFaceTrackingView;
    @BindView(R.id.ll_mask_beauty)
    View maskBeautyContainer;
    @BindView(R.id.collageTipView)
    CollageTipView mCollageTipView;
    @BindView(R.id.collage_1_1_2)
    FrontCollageImageView mCollage_1_1_2;
    @BindView(R.id.collage_1_1_2_1)
    FrontCollageImageView mCollage_1_1_2_1;
    @BindView(R.id.collage_1_1_4)
    FrontCollageImageView mCollage_1_1_4;
    @BindView(R.id.collage_3_4_2)
    FrontCollageImageView mCollage_3_4_2;
    @BindView(R.id.collage_3_4_2_1)
    FrontCollageImageView mCollage_3_4_2_1;
    @BindView(R.id.collage_3_4_4)
    FrontCollageImageView mCollage_3_4_4;
    @BindView(R.id.collage_9_16_2)
    FrontCollageImageView mCollage_9_16_2;
    @BindView(R.id.collage_9_16_4)
    FrontCollageImageView mCollage_9_16_4;
    private List<String> mClassifyTitles = new ArrayList<>();
    private List<String> classifyNames = new ArrayList<>();
    private boolean isRenderPaused = false;
    private CameraController mCameraController = null;
    private boolean isGalleryPending = false;
    private boolean isMenuOpen = false;
    private float eyeBigLevel = 0.2F;
    private Downloader mDownloader = null;
    private int mCaptureMode = 1;
    private int cameraMode = 0;
    private Scene currentScene = Scene.NONE;
    private CountDownHelper countDownTimer = null;
    private boolean isCollageActive = false;
    private CollageTimer collageTipTimer = null;
    private int collageType = -1;
    private Scene appliedScene = Scene.NONE;
    private int beautyLevel = 0;
    private com.ss.android.eyeu.camera.detect.CameraListener cameraListener = new com.ss.android.eyeu.camera.detect.CameraListener() {

        @Override
        public void onPreviewSize(int width, int height) {
            // Preview size is ignored while the fragment is not resumed.
            if (!isResumed()) {
                return;
            }
            bindEffectCallback();
            mFaceTrackingView.setPreviewSize(width, height);
        }

        @Override
        public void onSceneChanged(final Scene scene, final SceneResult info) {
            // Callbacks may come from a non-UI thread. They are dropped unless the fragment is
            // resumed and attached, since runOnUiThread needs the activity.
            if (!isResumed() || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scene fields are written only inside this UI-thread runnable.
                    currentScene = scene;
                    if (currentScene == Scene.MAN || currentScene == Scene.WOMAN) {
                        cameraController = info;
                        // Only a positive score counts. A null result or a score of zero or less
                        // leaves beauty and scene mode as they are.
                        if (info != null && info.score > 0) {
                            // appliedScene moves forward only when the repository has effects for
                            // the scene. With no effects, beauty is enabled again on every later
                            // callback for the same scene.
                            if (appliedScene != currentScene) {
                                List<com.ss.android.eyeu.camera.effect.Effect> effects = EffectRepository.getSceneEffects(scene);
                                if (effects != null && !effects.isEmpty()) {
                                    appliedScene = currentScene;
                                }
                                // queueEvent runs the change on the GL thread, where
                                // mCameraController renders.
                                mGlSurfaceView.queueEvent(() -> mCameraController.setBeautyEnabled(true));
                            }
                            if (beautyLevel != info.level) {
                                beautyLevel = info.level;
                            }
                            if (TextUtils.isEmpty(appChannel)) {
                                appChannel = AppInfoHelper.getInstance().getChannel(getContext());
                            }
                            // Runs on every positive-score callback, even when the level has not
                            // changed.
                            setSceneMode(beautyLevel);
                        }
                    } else if (currentScene == Scene.NONE) {
                        // On return to NONE, beauty goes back to the user's own toggle state, once
                        // per transition.
                        if (appliedScene != currentScene) {
                            if (mCameraController.isBeautyOn()) {
                                mGlSurfaceView.queueEvent(() -> mCameraController.setBeautyEnabled(true));
                            } else {
                                mGlSurfaceView.queueEvent(() -> mCameraController.setBeautyEnabled(false));
                            }
                            appliedScene = currentScene;
                        }
                    } else {
                        // Any other detected scene turns beauty off once, on entering it.
                        if (appliedScene != currentScene) {
                            List<com.ss.android.eyeu.camera.effect.Effect> effects = EffectRepository.getSceneEffects(scene);
                            if (effects != null && !effects.isEmpty()) {
                                appliedScene = currentScene;
                            }
                            mGlSurfaceView.queueEvent(() -> mCameraController.setBeautyEnabled(false));
                        }
                    }

                }
            });
        }

        @Override
        public void onFaceRectsChanged(final Rect[] rects) {
            if (!isResumed() || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stores the caller's array reference itself, on the UI thread.
                    faceRects = rects;
                }
            });

        }

        @Override
        public void onFirstFrameReady() {
            Logger.d(TAG, "onFirstFrameReady");
            // The blur cover is removed through mHandler, because this callback can arrive off the
            // main thread. The 200 ms fade goes from 1 to 0.
            mHandler.post(() -> {
                mBlurImage.setVisibility(View.GONE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(200);
                mBlurImage.startAnimation(alphaAnimation);
            });
        }
    };
    private int currentClassifyIndex;
    private Runnable beautyPanelHider = new Runnable() {
        @Override
        public void run() {
            // The icon view's tag holds the scene whose icon was last shown. A missing tag counts
            // as NONE.
            Scene preScene = (Scene) mBeautyImageView.getTag();
            if (preScene == null) {
                preScene = Scene.NONE;
            }
            // Animate only if the mask is showing and the icon would really change. Otherwise just
            // hide the scene row and refresh the icon.
            if (maskBeautyContainer.getVisibility() == View.VISIBLE && getSceneIcon(preScene) != getSceneIcon(currentScene2)) {
                animateSceneToBeauty();
            } else {
                ViewUtils.setVisible(mSceneLayout, false);
                refreshSceneIcon();
            }
        }
    };
    private Scene currentScene2 = Scene.NONE;
    private GestureDetector.OnGestureListener singleTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the GestureDetector delivering the rest of the
            // gesture. With false, taps and double taps would never arrive.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // One tap closes one thing, in this order: the more menu, then the beauty panel. Only
            // when both are hidden does a tap focus. Raw screen coordinates are passed.
            if (mPopMore.getVisibility() == View.VISIBLE) {
                hidePopMore();
            } else if (mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
                hideBeautyPanel();
                Analytics.onEvent("camera_touch_screen");
            } else {
                showFocusAt(e.getRawX(), e.getRawY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            resetFilter();
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    };
    private View.OnTouchListener contrastTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While held, the original frame shows. CANCEL is handled like UP so the original is
            // not left on screen when the gesture is taken away.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mCameraController != null) {
                    mCameraController.showOriginal();
                }
                ViewCompat.animate(mContrast).scaleX(0.9F).scaleY(0.9F).setDuration(50L).start();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mCameraController != null) {
                    mCameraController.hideOriginal();
                    // The render is requested 100 ms later, on the GL thread, after hideOriginal.
                    mGlSurfaceView.postDelayed(() -> {
                        mGlSurfaceView.queueEvent(() -> mCameraController.requestRender());
                    }, 100);
                    Analytics.onEvent("camera_click_original");
                }
                ViewCompat.animate(mContrast).scaleX(1.0F).scaleY(1.0F).setDuration(50L).start();
            }
            // Consuming DOWN is required to receive the later UP or CANCEL.
            return true;
        }
    };
    private GestureDetector.OnGestureListener swipeListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Either event can be null, so the fling is ignored then.
            if (e1 == null || e2 == null) {
                return false;
            }

            // Flings move between classifications only at the list edges. At position 0, a
            // rightward swipe of over 20 px selects the previous one. At the last position, a
            // leftward swipe of over 20 px selects the next one.
            if (classifyPosition == 0 && e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 0) {
                selectClassify(currentClassifyIndex - 1);
            }

            if (classifyPosition == adapter.getItemCount() - 1 && e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0) {
                selectClassify(currentClassifyIndex + 1);
            }
            // Always reported as unconsumed.
            return false;
        }
    };
    private OrientationEventListener mOrientationListener = null;
    private Bundle mNavigateParam = null;

    private int mStickerIndex = -1;

    private int pendingClassifyIndex = -1;
    private boolean isBeautyEnabled = true;
    private boolean hasOpenedGallery = false;
    long lastFrameTime = -1L;
    RefreshTask activeEffectTask = null;
    private Runnable hideFilterTextRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtils.setVisible(mFilterText, false);
        }
    };
    long stickerStartTime = -1L;
    long beautyStartTime = -1L;
    boolean featureHidden = false;
    boolean classifyScrolling = false;
    Object mLock = new Object();
    private Runnable frameTask = () -> capturePhoto();
    private String currentFilterName = "";
    boolean isDirty = false;
    boolean isInitialized = false;
    boolean isCapturing = false;
    boolean isRecording = false;
    boolean isSceneTransitioning = false;
    boolean isFlashing = false;
    boolean isSwitching = false;
    boolean isPreviewing = false;
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mTipsTextView.setVisibility(View.GONE);
        }
    };

    /**
     * Mode 1 gives a 3 s countdown, mode 2 gives 7 s, and mode 0 gives none. One CountDownHelper
     * is reused and only its seconds change. With no timer, the row is dimmed to 0.35.
     */
    private void setCountDown(int mode) {
        if (mode == 1) {
            mCountDownImage.setImageResource(R.drawable.ic_count_down_three);
        } else if (mode == 2) {
            mCountDownImage.setImageResource(R.drawable.ic_count_down_seven);
        } else {
            mCountDownImage.setImageResource(R.drawable.ic_count_down_none);
        }
        if (mode != 0) {
            if (countDownTimer == null) {
                countDownTimer = new CountDownHelper(mode == 2 ? 7 : 3, mCountDownText);
            } else {
                countDownTimer.setSeconds(mode == 2 ? 7 : 3);
            }
            mRecordButton.setCountDownTimer(countDownTimer);
            mCountDownRootView.setAlpha(1f);
        } else {
            mCountDownRootView.setAlpha(0.35f);
            mRecordButton.setCountDownTimer(null);
        }
    }

    /**
     * Safe to call repeatedly. The timer is cancelled and dropped so that only one can run.
     */
    private void clearCollageTip() {
        if (collageTipTimer != null) {
            collageTipTimer.cancel();
            collageTipTimer = null;
        }
        if (mCollageTipView != null) {
            mCollageTipView.reset();
        }
    }

    @OnClick({R.id.preview_9_16, R.id.preview_3_4, R.id.preview_1_1})
    public void onChangePreviewClick(View view) {
        hidePopMore();
        int oldCameraMode = cameraMode;
        // cameraMode: 0 is 9:16, 1 is 3:4, 2 is 1:1.
        switch (view.getId()) {
            case R.id.preview_1_1:
                cameraMode = 2;
                break;
            case R.id.preview_3_4:
                cameraMode = 1;
                break;
            case R.id.preview_9_16:
                cameraMode = 0;
                break;
        }
        // Must come before mCollageImageView is cleared below, because resetCollage does nothing
        // when it is null.
        resetCollage();

        Logger.e(TAG, "onChangePreviewClick, cameraMode = " + mCaptureMode + ", previewModeSize = " + cameraMode);

        if (mCaptureMode == 1) {
            //因为单选的时候不需要这个View，所以赋值为空，以免影响逻辑
            mCollageImageView = null;
        }
        updateRatioHighlight(cameraMode);
        // The preview animates only on a real ratio change.
        if (oldCameraMode != cameraMode) {
            animatePreviewMode(cameraMode);
        }

        EventReporter.onEvent("camera_change_aspect_ratio",
                "aspect_ratio", com.ss.android.eyeu.edit.medialib.illustrator.ratio.RatioNames.ofPreviewMode(cameraMode)
        );
    }

    FrontCollageImageView collage;

    @OnClick({R.id.collage_3_4_4, R.id.collage_3_4_2, R.id.collage_3_4_2_1, R.id.collage_1_1_4, R.id.collage_1_1_2, R.id.collage_1_1_2_1, R.id.collage_9_16_4, R.id.collage_9_16_2})
    public void onFrontCollageClick(View view) {
        hidePopMore();
        // Keeps the previous collage so applyCollageSelection can compare photo types and skip
        // re-animating the preview.
        collage = mCollageImageView;
        switch (view.getId()) {
            case R.id.collage_9_16_2:
                mCollageImageView = mCollage_9_16_2;
                break;
            case R.id.collage_9_16_4:
                mCollageImageView = mCollage_9_16_4;
                break;
            case R.id.collage_1_1_2_1:
                mCollageImageView = mCollage_1_1_2_1;
                break;
            case R.id.collage_1_1_4:
                mCollageImageView = mCollage_1_1_4;
                break;
            case R.id.collage_1_1_2:
                mCollageImageView = mCollage_1_1_2;
                break;
            case R.id.collage_3_4_2_1:
                mCollageImageView = mCollage_3_4_2_1;
                break;
            case R.id.collage_3_4_2:
                mCollageImageView = mCollage_3_4_2;
                break;
            case R.id.collage_3_4_4:
                mCollageImageView = mCollage_3_4_4;
                break;
        }
        applyCollageSelection();
        // Reported even when the same collage is tapped again and nothing changed.
        EventReporter.onEvent("camera_change_aspect_ratio",
                "aspect_ratio", com.ss.android.eyeu.edit.medialib.illustrator.ratio.RatioNames.ofCollageType(collageType));
    }

    private void applyCollageSelection() {
        // Returns early when no collage is chosen or the type is unchanged, so tapping again does
        // not restart the tip timer.
        if (mCollageImageView == null || collageType == mCollageImageView.getCollageType()) {
            return;
        }

        ViewUtils.setVisible(mSceneLayout, false);

        collageType = mCollageImageView.getCollageType();
        updatePreviewAlpha(collageType);
        final int newPhotoCount = mCollageImageView.getPhotoCount();
        final boolean newIsSingleRow = mCollageImageView.isSingleRow();
        int newCameraMode = mCollageImageView.getPhotoType();
        // With no previous collage, the preview always animates.
        boolean changeCameraMode = collage != null ? collage.getPhotoType() != newCameraMode : true;
        cameraMode = newCameraMode;
        if (changeCameraMode) {
            animatePreviewMode(newCameraMode);
        }
        // The old timer is cancelled before the new one is made, so there is never more than one.
        clearCollageTip();
        isCollageActive = true;
        collageTipTimer = new CollageTimer(newCameraMode, newPhotoCount, newIsSingleRow, getActivity());
        int first = 1;
        int second = 2;
        // Values passed to setup: more than 2 photos gives (2, 2); 2 photos in a single row give
        // (1, 2); 2 photos not in a single row give (2, 1).
        if (newPhotoCount > 2) {
            first = 2;
        } else if (!newIsSingleRow) {
            first = 2;
            second = 1;
        }
        mCollageTipView.setup(newCameraMode, first, second);

        showCollageTip();
        showFeatureSelector();
    }

    public void showCollageTip() {
        // Fades in and scales up from the view's center over 300 ms, with overshoot on the scale.
        mCollageTipView.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300); // 设置动画持续时间
        mCollageTipView.startAnimation(alpha);

        // 添加弹性动画
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        scale.setInterpolator(new OvershootInterpolator());
        mCollageTipView.startAnimation(scale);
    }

    /**
     * Does nothing while no collage view is selected. collageType -1 leaves every option dimmed.
     * Clearing collage makes the next selection re-animate the preview.
     */
    private void resetCollage() {
        if (mCollageImageView != null) {
            {
                collageType = -1;
                updatePreviewAlpha(collageType);
                if (isCollageActive) {
                    clearCollageTip();
                }
                showFeatureSelector();
                mCollageTipView.setVisibility(View.GONE);
                isCollageActive = false;
                collage = null;
            }
        }
    }

    private void hideFrontCollageControl() {
        mFrontCollageControl.setVisibility(View.GONE);
    }

    private void showFrontCollageControl() {
        mFrontCollageControl.setVisibility(View.VISIBLE);
    }

    private void hidePhotoModeControl() {
        mPhotoModeControl.setVisibility(View.GONE);
    }

    private void showPhotoModeControl() {
        mPhotoModeControl.setVisibility(View.VISIBLE);
    }

    private void updatePreviewAlpha(int collageType) {
        // Everything is dimmed first, then at most one collage option is lit. Types 0 to 7 map to
        // the cases below. -1 or any other value leaves all of them dimmed.
        mPreview_1_1.setAlpha(0.35f);
        mPreview_3_4.setAlpha(0.35f);
        mPreview_9_16.setAlpha(0.35f);

        mCollage_3_4_4.setAlpha(0.35f);
        mCollage_3_4_2.setAlpha(0.35f);
        mCollage_3_4_2_1.setAlpha(0.35f);

        mCollage_1_1_4.setAlpha(0.35f);
        mCollage_1_1_2.setAlpha(0.35f);
        mCollage_1_1_2_1.setAlpha(0.35f);

        mCollage_9_16_4.setAlpha(0.35f);
        mCollage_9_16_2.setAlpha(0.35f);

        switch (collageType) {
            case 0:
                mCollage_3_4_4.setAlpha(1.0f);
                break;
            case 1:
                mCollage_3_4_2.setAlpha(1.0f);
                break;
            case 2:
                mCollage_3_4_2_1.setAlpha(1.0f);
                break;
            case 3:
                mCollage_1_1_4.setAlpha(1.0f);
                break;
            case 4:
                mCollage_1_1_2.setAlpha(1.0f);
                break;
            case 5:
                mCollage_1_1_2_1.setAlpha(1.0f);
                break;
            case 6:
                mCollage_9_16_4.setAlpha(1.0f);
                break;
            case 7:
                mCollage_9_16_2.setAlpha(1.0f);
                break;
        }
    }


    /**
     * Spacing for the classification list. The first item gets edgeMargin on the left and the
     * others get mClassifyTextItemMargin. The last item gets edgeMargin on the right. A single
     * item gets both.
     */
    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }
        }
    }

    /**
     * x moves linearly with fraction and y with fraction squared, which gives a curved path.
     * Example: fraction 0.5 and a delta of (100, 100) give (50, 25).
     */
    private class PointEvaluator implements TypeEvaluator {
        // 复写evaluate()
        // 在evaluate（）中写入我们对动画过渡的逻辑：从初始值startValue 到结束值endValue 的过程中，如何根据 当前动画的执行百分比fraction 计算出当前属性值
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolatePoint(fraction, (Point) startValue, (Point) endValue);
        }

        public Point interpolatePoint(float fraction, Point start, Point end) {
            //初始化动画过程中坐标的坐标x/y
            final int x = (int) ((end.x - start.x) * fraction);
            // The result is relative to start: start is not added back.
            final int y = (int) ((end.y - start.y) * fraction * fraction);
            return new Point(x, y);
        }
    }
}
