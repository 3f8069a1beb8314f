package com.ss.android.eyeu.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindDimen;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.ToastUtils2;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.common.service.ServiceLocator;
import com.ss.android.eyeu.common.service.api.CloudFileService;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.model.CloudFile;
import com.ss.android.eyeu.util.ScreenHelper;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.DoubleSeekBar;
import com.ss.android.eyeu.view.FrontCollageImageView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment
        extends BaseFragment
        implements MainPageListener {

    @BindView(R.id.recordButton)
    RecordButton mRecordButton;
    @BindView(R.id.gallery_image)
    ImageView mGalleryImage;
    @BindView(R.id.gallery)
    View mGalleryBtn;
    @BindView(R.id.gallery_red_dot)
    TextView mGalleryNumberText;
    @BindView(R.id.rv_feature_selector)
    AutoHorizontalCenterRecycleView mFeatureRecycleView;
    @BindView(R.id.iv_big_gallery)
    ImageView mBigGalleryButton;

    @BindView(R.id.intensity_seek_bar)
    DoubleSeekBar mIntensitySeekBar;
    @BindView(R.id.filter_seek_bar)
    DoubleSeekBar mFilterSeekBar;
    @BindView(R.id.iv_effect_store)
    ImageView mEffectStore;
    @BindView(R.id.iv_close_sticker)
    ImageView mCloseSticker;
    @BindView(R.id.iv_reset)
    ImageView mReset;

    @BindView(R.id.iv_more)
    ImageView mMore;
    @BindView(R.id.iv_reverse)
    ImageView mReverse;
    @BindView(R.id.iv_contrast)
    ImageView mContrast;
    @BindView(R.id.iv_change_preview_size)
    ImageView mChangePreviewSize;

    @BindView(R.id.iv_top_shelter)
    ImageView mTopShelter;
    @BindView(R.id.iv_bottom_shelter)
    ImageView mBottomShelter;

    private List<String> classifyNames = new ArrayList<>();

    @BindView(R.id.iv_mask_classify_indicator)
    ImageView mMaskClassifyIndicatorPoint;

    @BindView(R.id.iv_feature_indicator)
    ImageView mFeatureIndicatorPoint;

    @BindView(R.id.fl_preview)
    View mPreviewFrameLayout;

    @BindView(R.id.iv_blur)
    ImageView mBlurImage;


    @BindDimen(R.dimen.camera_fragment_top_shelter_height)
    int topShelterHeight;

    @BindView(R.id.scene_filter_text)
    TextView mSceneFilterText;

    @BindView(R.id.scene_filter_image)
    ImageView mSceneFilterImage;

    @BindView(R.id.ll_mask_panel)
    View mMaskSelectorPanel;

    @BindView(R.id.ll_beauty_panel)
    View mBeautySelectorPanel;

    @BindView(R.id.iv_mask)
    ImageView mMaskImageView;

    @BindView(R.id.iv_beauty)
    ImageView mBeautyImageView;

    ClassifyAdapter beautyAdapter;

    BeautyClassifyAdapter beautyClassifyAdapter;

    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;

    FrontCollageImageView mCollageImageView;

    /**
     * 以下mask为面具 filter为滤镜
     */
    private Handler mHandler;
    private static final String TAG = NewUICameraFragment.class.getSimpleName();
    private int mCenterOffset;
    ClassifyAdapter classifyAdapter;
    private int mScreenWidth;
    private int mScreenHeight;

    private int cameraOrientation;
    private boolean isRenderPaused = false;
    private CameraController mCameraController = null;
    private Accelerometer mAccelerometer = null;
    private boolean isGalleryPending = false;
    EffectAdapter adapter;
    private boolean isMaskPanelShown = false;
    private boolean isBeautyPanelShown = false;
    private AppInfoHelper cameraPresenter;
    // 0: video, 1: photo, 2: gif
    private int mCaptureMode = 1;
    private int cameraMode = 0;
    boolean stateFlag = false;

    /**
     * Gives the first item edgeMargin on the left and the last item edgeMargin on the right. Items
     * between them are spaced by mClassifyTextItemMargin on the left only. A lone item gets
     * edgeMargin on both sides.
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


    private class PointEvaluator implements TypeEvaluator {

        // 重写evaluate方法
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // 将动画初始值startValue和动画结束值endValue强制类型转换为Point
            Point startPoint = (Point) startValue;
            Point endPoint = (Point) endValue;
            // 按照公式 ：y = ax²
            return interpolatePoint(fraction, startPoint, endPoint);
            // 根据fraction来计算当前动画的x和y的值
        }

        /**
         * The start point is subtracted but not added back, so the result is a displacement from
         * the start, not an absolute position. x grows linearly and y with fraction squared: from
         * (0,0) to (100,200) at fraction 0.5 this gives (50,50). The int casts truncate toward
         * zero.
         */
        public Point interpolatePoint(float fraction, Point startValue,
                                      Point endValue) {
            int init_x = (int) ((endValue.x - startValue.x) * fraction);
            int init_y = (int) ((endValue.y - startValue.y) * fraction * fraction);

            // 将计算后的坐标封装到一个新的Point对象中并返回
            return new Point(init_x, init_y);
        }

    }

    /**
     * mCaptureMode is set before animatePreviewMode because the animation listener and
     * updateModeViews both read it. Index 0 is video with a 10 s limit, 1 is photo and 2 is gif
     * with a 5 s limit. Any other index is ignored. Photo leaves the previous record limit as it
     * was.
     */
    private void switchMediaTab(int newIndex) {
        if (newIndex == 0) {
            mCaptureMode = 0;
            if (mCollageImageView != null) {
                resetCollage();
            }

            updateRatioHighlight(cameraMode);
            animatePreviewMode(cameraMode);

            showPhotoModeControl();
            hideFrontCollageControl();

            mRecordButton.setMaxRecordMilliSecond(10 * 1000);

            EventLogger.onEvent("camera_switch_media_tab", "type", "video");
        } else if (newIndex == 1) {
            mCaptureMode = 1;

            showPhotoModeControl();
            showFrontCollageControl();

            Logger.e(TAG, "mCurrentCollageImageView = " + mCollageImageView + ", previewModeSize = " + cameraMode);
            // When a collage is selected, the collage sets the preview instead of cameraMode.
            if (mCollageImageView != null) {
                applyCollageSelection();
            } else {
                updateRatioHighlight(cameraMode);
                animatePreviewMode(cameraMode);
            }

            EventLogger.onEvent("camera_switch_media_tab", "type", "photo");
        } else if (newIndex == 2) {
            mCaptureMode = 2;

            if (mCollageImageView != null) {
                resetCollage();
            }

            // Gif always uses the square preview mode 2, whatever cameraMode holds.
            animatePreviewMode(2);

            mRecordButton.setMaxRecordMilliSecond(5 * 1000);

            hidePhotoModeControl();

            EventLogger.onEvent("camera_switch_media_tab", "type", "gif");
        }
    }

    // Returns the translations of the top shelter [0] and the bottom shelter [1] for the preview size mode
    private float[] computeShelterOffsets(int previewSizeMode) {
        float topTranslation = 0f;
        float bottomTranslation = 0f;
        float[] ret = new float[2];

        int screenWidth = ToastUtils2.getScreenWidth(getContext());
        int navigationBarHeight = ToastUtils2.getNavigationBarHeight(getContext());
        Point point = ScreenHelper.getScreenSize(getContext());
        // The height includes the navigation bar, so the offsets are measured against the full
        // physical screen.
        int screenRealHeight = point.y + navigationBarHeight;

        // This method has side effects. Every recognised mode refreshes the mask item and rotates
        // the controls, and mode 2 uses orientation 0 instead of cameraOrientation. An unknown
        // mode returns {0, 0} with neither side effect.
        switch (previewSizeMode) {
            case 0:
                refreshMaskItem(cameraOrientation, -1);
                rotateControls(cameraOrientation, false);
                topTranslation = 0f;
                break;
            case 1:
                refreshMaskItem(cameraOrientation, -1);
                rotateControls(cameraOrientation, false);
                // The bottom shelter is raised to leave a 3:4 area below the top edge. Integer
                // division runs first: width 1080 gives 1080 / 3 * 4 = 1440, so on a 1920 px
                // screen the offset is -480.
                bottomTranslation = -(screenRealHeight - screenWidth / 3 * 4);
                topTranslation = 0f;
                break;
            case 2:
                refreshMaskItem(0, -1);
                rotateControls(0, false);
                // Mode 2 lowers the top shelter by topShelterHeight and raises the bottom one so a
                // square of screen width stays open. Width 1080, height 1920 and shelter 200 give
                // a bottom offset of -(1920 - 1080 - 200) = -640.
                topTranslation = topShelterHeight;
                bottomTranslation = -(screenRealHeight - screenWidth - topShelterHeight);
                break;
        }

        ret[0] = topTranslation;
        ret[1] = bottomTranslation;

        return ret;
    }


    private void applyShelterOffsets(int previewSizeMode) {
        float[] offsets = computeShelterOffsets(previewSizeMode);

        mTopShelter.setTranslationY(offsets[0]);
        mBottomShelter.setTranslationY(offsets[1]);

        // The preview moves by the mean of the two offsets so it stays centred between the
        // shelters. With 200 and -640 it moves by -220.
        mPreviewFrameLayout
                .setTranslationY((offsets[0] + offsets[1]) / 2);

        mBigGalleryButton.setTranslationY((offsets[0] + offsets[1]) / 2);

        updateModeViews(previewSizeMode, true, true);
    }


    private void animatePreviewMode(final int previewSizeMode) {
        AnimatorSet animatorSet;
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            boolean keepBlur = false;

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d(TAG, "onAnimationStart");
                // While the shelters move, the controls are hidden without restyling.
                // onAnimationEnd restores them with the new colour scheme.
                updateModeViews(previewSizeMode, false, false);

                mBlurImage.setVisibility(View.VISIBLE);
                if (mCameraController != null) {
                    // The result of changeCaptureMode decides whether the blur stays visible after
                    // the animation ends. True is passed only when mCaptureMode is 1.
                    keepBlur = mCameraController.changeCaptureMode(mCaptureMode == 1);
                }


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.d(TAG, "onAnimationEnd");

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                updateModeViews(previewSizeMode, true, true);

                if (!keepBlur) {
                    mBlurImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        // 动画效果
        animatorSet = new AnimatorSet();
        animatorSet.addListener(listener);


        float[] offsets = computeShelterOffsets(previewSizeMode);

        ObjectAnimator topShelterAnimator =
                ObjectAnimator.ofFloat(mTopShelter, "translationY",
                        mTopShelter.getTranslationY(), offsets[0]);

        ObjectAnimator bottomShelterAnimator =
                ObjectAnimator.ofFloat(mBottomShelter, "translationY",
                        mBottomShelter.getTranslationY(), offsets[1]);

        ObjectAnimator previewLayoutAnimator =
                ObjectAnimator.ofFloat(mPreviewFrameLayout, "translationY",
                        mPreviewFrameLayout.getTranslationY(), (offsets[0] + offsets[1]) / 2);

        animatorSet.setDuration(300);
        animatorSet.playTogether(topShelterAnimator, bottomShelterAnimator, previewLayoutAnimator);

        // The big gallery button jumps straight to the centre offset instead of animating with the
        // preview.
        mBigGalleryButton.setTranslationY((offsets[0] + offsets[1]) / 2);

        // The transition waits for a preview frame. The frame is blurred into mBlurImage first,
        // and the animator set is started only inside this callback, so the blur is in place
        // before the shelters move. A frame with zero width or height never starts the animation,
        // so neither listener method runs and the controls keep their current state.
        mCameraController.requestPreviewFrame(new CameraController.FrameCallback() {
            @Override
            public void onFrame(final ByteBuffer frameFromCamera, final int width, final int height) {
                // The frame is posted to mHandler so the bitmap, the blur and the animator all run
                // on the handler's thread. The activity check below drops frames that arrive once
                // the activity is finishing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (width > 0 && height > 0) {
                            Bitmap bitmap =
                                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            // copyPixelsFromBuffer reads from the buffer's current position, so
                            // the buffer is rewound first. It must hold at least width * height *
                            // 4 bytes for ARGB_8888.
                            frameFromCamera.position(0);
                            bitmap.copyPixelsFromBuffer(frameFromCamera);

                            jp.wasabeef.blurry.Blurry.with(getContext()).radius(8).from(bitmap)
                                    .into(mBlurImage);

                            animatorSet.start();
                        }
                    }
                });
            }
        }, 1.0f);
    }

    /**
     * With colorChange true, icons, text and panels are restyled for the preview mode; with false
     * only visibility changes. showController false hides the controls, except the record button
     * while a gallery action is pending.
     */
    private void updateModeViews(int previewSizeMode, boolean showController, boolean colorChange) {
        if (colorChange) {
            switch (previewSizeMode) {
                // Mode 3 shares the white-on-dark styling of mode 0.
                case 0:
                case 3: {
                    mChangePreviewSize.setImageResource(R.mipmap.size_9_16);
                    mMore.setImageResource(R.drawable.ic_more_white);
                    mReverse.setImageResource(R.drawable.ic_flip_white);

                    if (TextUtils.isEmpty(GalleryManager.getInstance().getLastImagePath())) {
                        mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
                    }

                    adapter.setMoreIcons(R.drawable.mask_more_white_left,
                            R.drawable.mask_more_white_right);
                    classifyAdapter.setTextColor(Color.WHITE);
                    beautyAdapter.setTextColor(Color.WHITE);

                    mSceneFilterText.setTextColor(Color.WHITE);
                    mIntensitySeekBar.setTextColor(Color.parseColor("#e6e6e6"));
                    mFilterSeekBar.setTextColor(Color.parseColor("#e6e6e6"));

                    mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_white);

                    mFeatureIndicatorPoint.setImageResource(R.drawable.shape_white_indicator);
                    mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_white_indicator);

                    updateRecordButtonColor(previewSizeMode);

                    mContrast.setImageResource(R.drawable.ic_contrast_white);
                    mEffectStore.setImageResource(R.drawable.ic_store_white);
                    mCloseSticker.setImageResource(R.drawable.ic_close_sticker_white);
                    mReset.setImageResource(R.drawable.ic_reset_white);

                    mMaskSelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_black_bg));
                    mBeautySelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_black_bg));

                    beautyClassifyAdapter.setLightBackground(false);
                }
                break;
                case 2: {
                    mChangePreviewSize.setImageResource(R.mipmap.size_1_1);
                    mMore.setImageResource(R.drawable.ic_more_black);
                    mReverse.setImageResource(R.drawable.ic_flip_black);

                    if (TextUtils.isEmpty(GalleryManager.getInstance().getLastImagePath())) {
                        mGalleryImage.setImageResource(R.drawable.icon_noalbum_black);
                    }

                    adapter.setMoreIcons(R.drawable.mask_more_gray_left,
                            R.drawable.mask_more_gray_right);
                    classifyAdapter.setTextColor(Color.parseColor("#333333"));
                    beautyAdapter.setTextColor(Color.parseColor("#333333"));

                    mSceneFilterText.setTextColor(Color.BLACK);
                    mIntensitySeekBar.setTextColor(Color.parseColor("#333333"));
                    mFilterSeekBar.setTextColor(Color.parseColor("#333333"));

                    mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_black);

                    mFeatureIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
                    mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);

                    updateRecordButtonColor(previewSizeMode);

                    mEffectStore.setImageResource(R.drawable.ic_store_black);
                    mContrast.setImageResource(R.drawable.ic_contrast_black);
                    mCloseSticker.setImageResource(R.drawable.ic_close_sticker_gray);
                    mReset.setImageResource(R.drawable.ic_reset_black);

                    mMaskSelectorPanel.setBackgroundColor(0);
                    mBeautySelectorPanel.setBackgroundColor(0);

                    beautyClassifyAdapter.setLightBackground(true);
                }
                break;
                // Mode 1 keeps the top icons white but turns the lower text and indicators dark.
                // The filter seek bar text stays light.
                case 1: {
                    mChangePreviewSize.setImageResource(R.mipmap.size_3_4);
                    mMore.setImageResource(R.drawable.ic_more_white);
                    mReverse.setImageResource(R.drawable.ic_flip_white);

                    if (TextUtils.isEmpty(GalleryManager.getInstance().getLastImagePath())) {
                        mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
                    }

                    adapter.setMoreIcons(R.drawable.mask_more_gray_left,
                            R.drawable.mask_more_gray_right);
                    classifyAdapter.setTextColor(Color.parseColor("#333333"));

                    beautyAdapter.setTextColor(Color.parseColor("#333333"));

                    mSceneFilterText.setTextColor(Color.BLACK);
                    mIntensitySeekBar.setTextColor(Color.parseColor("#333333"));
                    mFilterSeekBar.setTextColor(Color.parseColor("#e6e6e6"));

                    mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_black);

                    mFeatureIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
                    mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);

                    updateRecordButtonColor(previewSizeMode);

                    mContrast.setImageResource(R.drawable.ic_contrast_white);
                    mEffectStore.setImageResource(R.drawable.ic_store_white);
                    mCloseSticker.setImageResource(R.drawable.ic_close_sticker_white);
                    mReset.setImageResource(R.drawable.ic_reset_white);

                    mMaskSelectorPanel.setBackgroundColor(0);
                    mBeautySelectorPanel.setBackgroundColor(0);

                    beautyClassifyAdapter.setLightBackground(true);
                }
                break;
            }

            mBeautyImageView.setImageResource(getSceneIcon((Scene) mBeautyImageView.getTag()));
            mSceneFilterImage.setImageResource(getSceneIcon((Scene) mSceneFilterImage.getTag()));

            applyPreviewTranslation(previewSizeMode);

            if (mCaptureMode == 2) {
                mRecordButton.setButtonType(2);
            } else if (mCaptureMode == 0) {
                mRecordButton.setButtonType(0);
            } else {
                mRecordButton.setButtonType(1);
            }
        }

        mMore.setVisibility(showController ? View.VISIBLE : View.GONE);
        mReverse.setVisibility(showController ? View.VISIBLE : View.GONE);
        mGalleryBtn.setVisibility(showController ? View.VISIBLE : View.GONE);
        // The unread badge shows only when the count is positive.
        mGalleryNumberText.setVisibility(showController && cameraPresenter.getUnreadGalleryCount() > 0 ? View.VISIBLE : View.GONE);
        mContrast.setVisibility(showController ? View.VISIBLE : View.INVISIBLE);
        mEffectStore.setVisibility(showController && !isBeautyPanelShown ? View.VISIBLE : View.GONE);
        mRecordButton.setVisibility(showController || isGalleryPending ? View.VISIBLE : View.INVISIBLE);
        mFeatureIndicatorPoint.setVisibility(showController && !isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        // The mask panel and the feature list are exclusive. When isMaskPanelShown is true, the
        // list, its indicator and its container are hidden and the panel and close button are
        // shown.
        maskBeautyContainer.setVisibility(showController && !isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        mFeatureRecycleView.setVisibility(showController && !isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        mMaskSelectorPanel.setVisibility(showController && isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        mCloseSticker.setVisibility(showController && isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        mBeautySelectorPanel.setVisibility(showController && isBeautyPanelShown ? View.VISIBLE : View.INVISIBLE);
    }

    private void applyPreviewTranslation(int previewSizeMode) {
        float translation = 0f;

        if (previewSizeMode == 1) {
            // Only mode 1 shifts these controls, by 148 dp minus the strip below the 3:4 area. At
            // density 3 on a 1080 x 1920 screen this is 444 - (1920 - 1440) = -36. This uses
            // mScreenHeight, not the height plus navigation bar that computeShelterOffsets uses.
            translation = (int) ToastUtils2.dip2Px(getContext(), 148.0F) - (mScreenHeight - mScreenWidth / 3 * 4);
        }

        mEffectStore.setTranslationY(translation);
        mContrast.setTranslationY(translation);
        mReset.setTranslationY(translation);
        mCloseSticker.setTranslationY(translation);
        mFilterSeekBar.setTranslationY(translation);
    }

    private void selectStickerAt(int position) {
        // The names and the sticker map are read together under mLock so both come from the same
        // state. Positions outside classifyNames are ignored.
        synchronized (mLock) {
            if (position <= classifyNames.size() - 1 && position >= 0) {
                String key = classifyNames.get(position);
                List<Sticker> stickers = mStickerMap.get(key);
                adapter.setStickers(stickers, position, mClassifyTitles.size());
            }
        }
    }

    private boolean hasCloudFiles() {
        List<CloudFile> files =
                ((CloudFileService) ServiceLocator
                        .getInstance()
                        .getService(CloudFileService.class)).getCloudFiles();
        // A null list and an empty list both count as having no cloud files.
        return files != null && !files.isEmpty();
    }
}
