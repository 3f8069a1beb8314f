package com.ss.android.eyeu.camera;

import android.animation.TypeEvaluator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindDimen;
import butterknife.BindView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.EffectManager;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.qrScanner.QrCodeScannerActivity;
import com.ss.android.eyeu.camera.render.RenderHelper;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.collage.view.CollageTipView;
import com.ss.android.eyeu.common.TipTimer;
import com.ss.android.eyeu.common.download.Downloader;
import com.ss.android.eyeu.common.main.CameraPresenter;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.common.util.ViewUtils;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.setting.SimpleSettingsActivity;
import com.ss.android.eyeu.camera.VideoRecorder;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.DoubleSeekBar;
import com.ss.android.eyeu.view.FrontCollageImageView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates a companion dispatcher class for the permission-guarded methods
 * of this fragment.
 */
@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener {
    @BindView(R.id.fragment_camera_root)
    RelativeLayout mRoot;

    @BindView(R.id.gallery_image)
    ImageView mGalleryImage;

    @BindView(R.id.gallery_red_dot)
    TextView mGalleryNumberText;

    @BindView(R.id.ll_setting)
    View mSettingRootView;

    @BindView(R.id.ll_count_down)
    View mCountDownRootView;

    @BindView(R.id.iv_count_down)
    ImageView mCountDownImage;

    @BindView(R.id.count_down_text)
    TextView mCountDownText;

    @BindView(R.id.ll_flash)
    View mFlashRootView;

    @BindView(R.id.ll_scan_qr_code)
    View mScanQrCodeView;

    @BindView(R.id.iv_effect_store)
    ImageView mEffectStore;

    @BindView(R.id.iv_big_gallery)
    ImageView mBigGalleryButton;

    @BindView(R.id.iv_top_shelter)
    ImageView mTopShelter;

    @BindView(R.id.iv_bottom_shelter)
    ImageView mBottomShelter;

    @BindView(R.id.iv_change_preview_size)
    ImageView mChangePreviewSize;

    @BindView(R.id.iv_reverse)
    ImageView mReverse;

    @BindView(R.id.photo_mode_control)
    HorizontalScrollView mPhotoModeControl;

    @BindView(R.id.ll_pop_more)
    View mPopMore;

    @BindView(R.id.iv_more)
    ImageView mMore;

    @BindView(R.id.front_collage)
    LinearLayout mFrontCollageControl;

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

    @BindView(R.id.iv_mask)
    ImageView mMaskImageView;

    @BindView(R.id.iv_mask_red_point)
    ImageView mMaskRedPointImageView;

    @BindView(R.id.iv_beauty_mask_new)
    ImageView mMaskNewBeautyImageView;

    @BindView(R.id.recordButton)
    RecordButton mRecordButton;

    @BindView(R.id.ll_mask_beauty)
    View maskBeautyContainer;

    @BindView(R.id.iv_beauty)
    ImageView mBeautyImageView;

    @BindView(R.id.ll_beauty_panel)
    View mBeautySelectorPanel;

    @BindView(R.id.rv_beauty_classify)
    RecyclerView mBeautyClassifyRecycleView;

    @BindView(R.id.iv_mask_classify_indicator)
    ImageView mMaskClassifyIndicatorPoint;

    @BindView(R.id.iv_feature_indicator)
    ImageView mFeatureIndicatorPoint;

    @BindView(R.id.rv_feature_selector)
    AutoHorizontalCenterRecycleView mFeatureRecycleView;

    @BindView(R.id.iv_scene)
    ImageView mSceneImage;

    @BindView(R.id.tv_scene)
    TextView mSceneText;

    @BindView(R.id.ll_scene)
    View mSceneLayout;

    @BindView(R.id.scene_filter_container)
    View mSceneFilterContainer;

    @BindView(R.id.scene_filter_image)
    ImageView mSceneFilterImage;

    @BindView(R.id.scene_filter_text)
    TextView mSceneFilterText;

    @BindView(R.id.rv_mask)
    AutoHorizontalCenterRecycleView mMaskRecyclerView;

    @BindView(R.id.iv_close_sticker)
    ImageView mCloseSticker;

    @BindView(R.id.gallery)
    View mGalleryBtn;

    @BindView(R.id.gallery_border)
    ImageView mGalleryBorder;

    @BindView(R.id.rv_classify)
    AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;

    @BindDimen(R.dimen.camera_fragment_classify_text_item_height)
    int mClassifyTextHeight;

    @BindDimen(R.dimen.camera_fragment_classify_text_item_margin)
    int mClassifyTextItemMargin;

    @BindArray(value = R.array.classify_arrays)
    String[] classifyArrayDataList;
    MaskAdapter adapter;
    SpeedyScrollCenterLinearLayoutManager stickerLayoutManager;
    ClassifyAdapter beautyAdapter;
    SpeedyScrollCenterLinearLayoutManager featureLayoutManager;
    ClassifyAdapter beautyAdapter2;
    SpeedyScrollCenterLinearLayoutManager filterLayoutManager;
    BeautyClassifyAdapter beautyClassifyAdapter;
    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;
    EffectAdapter effectAdapter;
    SpeedyScrollCenterLinearLayoutManager effectLayoutManager;
    FrontCollageImageView selectedCollageView;
    FrontCollageImageView collageView = null;
    RenderHelper renderHelper;
    Rect[] collageRects;

    @BindView(R.id.ll_recorder_time)
    View mRecorderContainer;

    @BindView(R.id.iv_recorder_indicator)
    ImageView mRecorderIndicator;

    @BindView(R.id.tv_recorder_time)
    TextView mRecorderTimeText;

    @BindDimen(R.dimen.camera_fragment_recorder_button_size)
    int mRecordButtonInPx;

    @BindView(R.id.ll_mask_panel)
    View mMaskSelectorPanel;


    @BindView(R.id.rv_filter)
    RecyclerView mFilterRecycleView;

    @BindDimen(R.dimen.camera_fragment_filter_item_margin)
    int mFilterItemMargin;

    @BindView(R.id.tv_filter)
    TextView mFilterText;

    @BindView(R.id.filter_seek_bar)
    DoubleSeekBar mFilterSeekBar;

    @BindView(R.id.intensity_seek_bar)
    DoubleSeekBar mIntensitySeekBar;

    @BindView(R.id.face_tracking_view)
    FaceTrackingView mFaceTrackingView;

    @BindView(R.id.iv_blur)
    ImageView mBlurImage;

    @BindView(R.id.tv_text_tips)
    TextView mTipsTextView;

    @BindView(R.id.shutter_effect_mask)
    View shutterEffectMask;

    private HashMap<String, List<Sticker>> mStickerMap = new HashMap<>();
    private List<String> mClassifyTitles = new ArrayList<>();

    private static final String TAG = NewUICameraFragment.class.getSimpleName();
    private static final String[] DEFAULT_STICKER_NAMES = {"chipmunk", "xiangsushuiguo", "xiha", "tuzierduoxin", "zuanshihudiejie"};

    private List<String> classifyNames = new ArrayList<>();
    private boolean isRenderPaused = false;
    private CameraController mCameraController = null;
    private Accelerometer mAccelerometer = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mContentHeight;
    private int edgeMargin;

    private boolean isGalleryPending = false;

    private boolean isMaskPanelShown = false;

    private boolean isStickerEnabled = false;

    private boolean isCapturing;
    private boolean isCameraSwitching;
    private int mDisplayOrientation;
    private String lastFilterName;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private float filterValue = 0.5f;
    private float smoothLevel = 0.2f;
    private float toneLevel = 0.4f;
    private float faceSlimLevel = 0.4f;
    private float eyeBigLevel = 0.2f;
    private float contrastValue = 0f;
    private float mSaturationValue = 0;
    private float highlightValue = 0;

    private float chinLevel = 0f;
    private int mFilterIndex;
    private int classifyIndex = 1;
    private int mStickerIndex;

    private CameraHelper cameraHelper;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private PreviewManager previewManager;

    private Downloader mDownloader = null;

    private int mCaptureMode = 1;

    private boolean mFlashOn;

    private int cameraMode = 0;


    private boolean praiseShown = false;

    private boolean filterEnabled = true;


    private HandlerThread filterThread = null;
    private Handler mCameraHandler = null;

    private VideoRecorder videoRecorder;
    private EffectManager effectManager;

    private Handler mHandler;

    private Scene currentScene = Scene.NONE;
    private boolean warmStartReported;
    private boolean isPanelLocked;
    private long mCameraOpenTime;
    private CameraPresenter cameraPresenter;
    @BindView(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;

    @BindView(R.id.fl_preview)
    View mPreviewFrameLayout;
    private String currentFilterName2;
    private String mSelectedStickerKey = "";
    private String mFromSource;
    private String mFromExtra;
    private Window mWindow = null;
    private int beautyLevelMode = 0;
    private CountDownHelper countDownTimer = null;
    @BindDimen(R.dimen.camera_fragment_top_shelter_height)
    int topShelterHeight;

    @BindView(R.id.fl_shelter)
    View mShelterLayout;

    @BindView(R.id.preview_1_1)
    ImageView mPreview_1_1;
    @BindView(R.id.preview_3_4)
    ImageView mPreview_3_4;
    @BindView(R.id.preview_9_16)
    ImageView mPreview_9_16;

    @BindView(R.id.switch_auto_save)
    SwitchCompat mAutoSaveSwitch;

    @BindDimen(R.dimen.camera_fragment_focus_size)
    int mFocusSize;

    @BindDimen(R.dimen.camera_fragment_focus_width)
    int mFocusWidth;

    @BindView(R.id.frame_rate_tips)
    ViewStub mFrameRateTips;

    @BindView(R.id.collageTipView)
    CollageTipView mCollageTipView;

    boolean isSceneTransitioning = false;

    @BindView(R.id.iv_contrast)
    ImageView mContrast;

    @BindView(R.id.iv_reset)
    ImageView mReset;
    private boolean collageActive = false;
    private TipTimer collageTipTimer = null;
    private int collageType = -1;
    boolean isFocusLocked = false;
    private boolean isFirstShow = true;
    private Scene lastScene = Scene.NONE;
    private int sceneChangeCount = 0;

    /**
     * Kept as a single instance so that a pending post of it can be matched when it is removed.
     */
    private Runnable hideFilterTextRunnable = () -> ViewUtils.setVisible(mFilterText, false);

    private BroadcastReceiver maskRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is acted on only while the adapter exists and the mask panel is
            // visible. Otherwise it is dropped, and this receiver will not refresh the list later.
            if (adapter != null && mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
                // The recycler is reset before notifyDataSetChanged so the rebind happens against
                // the reset state.
                resetMaskRecycler();
                adapter.notifyDataSetChanged();
                // The presenter is refreshed only when it is currently showing.
                if (cameraPresenter != null && cameraPresenter.isShowing) {
                    cameraPresenter.refresh();
                }
            }
        }
    };

    private Runnable recordTimeUpdater = new Runnable() {
        @Override
        public void run() {
            // Example: 75,500 ms gives minute 1 and second 15, shown as "01:15". Minutes are not
            // wrapped at 60.
            int recorderMillis = mRecordButton.getRecordedMilliSeconds();
            int recorderMinute = recorderMillis / 60000;
            int recorderSecond = recorderMillis % 60000 / 1000;
            mRecorderTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", recorderMinute, recorderSecond));
            // Reposts itself every second while recording is under the button's maximum. Once the
            // recorded time reaches the maximum, the text is updated one last time and the loop
            // stops.
            if (recorderMillis < mRecordButton.getMaxRecordMilliSecond()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * One shared listener for the top-bar controls. It matches the clicked view by identity, and
     * each branch returns, so a click runs at most one action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mMore) {
                if (mPopMore.getVisibility() == View.VISIBLE) {
                    hidePopMore();
                    EventLogger.onEvent("camera_click_setting", "mode", "hide");
                } else {
                    // The beauty panel is hidden before the pop-more menu opens, so the two are
                    // never shown together.
                    hideBeautyPanel();
                    showPopMore();
                    EventLogger.onEvent("camera_click_setting", "mode", "show");
                }
                return;
            }
            if (v == mCountDownRootView) {
                // The mode cycles 0 → 1 → 2 → 0. The event logs 1 as "3s", 2 as "7s" and 0 as
                // "off", so the two must stay in step.
                beautyLevelMode = (beautyLevelMode + 1) % 3;
                setCountDown(beautyLevelMode);
                Analytics.onEvent("camera_click_timer", "mode",
                        beautyLevelMode == 1 ? "3s" : beautyLevelMode == 2 ? "7s" : "off");
                return;
            }
            if (v == mFlashRootView) {
                mFlashOn = !mFlashOn;
                // Full opacity marks flash on and 0.35 alpha marks it off. This alpha is the only
                // visible sign of the state here.
                mFlashRootView.setAlpha(mFlashOn ? 1f : 0.35f);
                Analytics.onEvent("camera_click_flash", "mode", mFlashOn ? "on" : "off");
                return;
            }

            if (v == mSettingRootView) {
                // The menu is closed before the settings screen starts, and the collage state is
                // reset after startActivity.
                hidePopMore();
                Intent settingIntent = new Intent(getContext(), SimpleSettingsActivity.class);
                startActivity(settingIntent);
                resetCollage();
                return;
            }

            if (v == mReverse) {
                hideBeautyPanel();
                hidePopMore();
                // The camera direction logged next is read from mCameraController at click time,
                // so the controller must already exist when this button is clicked.
                resetFilter();
                Analytics.onEvent("camera_flip_camera", "camera_direction", mCameraController.isFrontCamera() ? "front" : "rear");
                return;
            }

            // Tapping either shelter area closes both the menu and the beauty panel.
            if (v == mTopShelter || v == mBottomShelter) {
                hidePopMore();
                hideBeautyPanel();
                return;
            }

            if (v == mScanQrCodeView) {
                hidePopMore();
                Intent qrScannerIntent = new Intent(getContext(), QrCodeScannerActivity.class);
                // The scanner is launched with the extra "from" set to "main".
                qrScannerIntent.putExtra("from", "main");
                startActivity(qrScannerIntent);
            }
        }
    };

    /**
     * Spaces the classify items so that the first and last items sit edgeMargin from the list
     * edges.
     */
    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // RecyclerView can return NO_POSITION (-1) for a view being removed. Such a view gets
            // the normal item margin and no right edge margin.
            int position = parent.getChildAdapterPosition(view);
            // The first item gets the edge margin on its left, and every other item gets the item
            // spacing. A list with one item gets edgeMargin on both sides.
            if (position == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }

            // Only the last item gets a right margin, so the spacing between items comes from the
            // left margins alone.
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }
        }
    }

    /**
     * Animates a Point along a parabolic path between two points.
     */
    private class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Because TypeEvaluator is used raw here, both values must be Point instances or the
            // casts throw ClassCastException. The value returned is an offset from startValue, not
            // a position on the path.
            return interpolatePoint(fraction, (Point) startValue, (Point) endValue);
        }

        /**
         * 抛物线插值：x 随比例线性变化，y 随比例的平方变化
         *
         * @param scale      移动百分比
         * @param startPoint 起始点
         * @param endPoint   终点
         * @return 相对起始点的偏移
         */
        public Point interpolatePoint(float scale, Point startPoint, Point endPoint) {
            // Offsets are relative to the start point, not absolute positions. Example: start (10,
            // 20), end (110, 220), scale 0.5 gives x = 100 * 0.5 = 50 and y = 200 * 0.25 = 50. So
            // y lags behind x until the end, and at scale 1 the result is the full (100, 200)
            // delta.
            int newX = (int) ((endPoint.x - startPoint.x) * scale);
            // The int casts truncate toward zero, so small fractions of a short move can come out
            // as 0 on either axis.
            int newY = (int) ((endPoint.y - startPoint.y) * scale * scale);
            return new Point(newX, newY);
        }
    }

}
