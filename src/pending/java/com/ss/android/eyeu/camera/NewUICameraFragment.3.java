package com.ss.android.eyeu.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.bytedance.article.common.utility.ToastUtils2;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.effect.EffectManager;
import com.ss.android.eyeu.common.MediaTypeNames;
import com.ss.android.eyeu.common.util.ViewUtils;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.effectStore.EffectStoreActivity;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.gallery.GalleryActivity;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.DoubleSeekBar;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.List;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener {

  /**
   * Reset restores these defaults for both the fields and the effect params.
   */
  private static final float DEFAULT_SMOOTH = 0.2f;
  private static final float DEFAULT_TONE = 0.4f;
  private static final float DEFAULT_FACE_SLIM = 0.4f;
  private static final float DEFAULT_EYE_BIG = 0.2f;
  private static final float DEFAULT_CONTRAST = 0.0f;
  private static final float DEFAULT_SATURATION = 0.0f;
  private static final float DEFAULT_HIGHLIGHT = 0.0f;

  private AppInfoHelper cameraPresenter;

  private int cameraMode = 0;

  @BindView(R.id.recordButton)
  RecordButton mRecordButton;

  @BindView(R.id.iv_effect_store)
  ImageView mEffectStore;

  @BindView(R.id.iv_mask_red_point)
  ImageView mMaskRedPointImageView;

  @BindView(R.id.iv_beauty_mask_new)
  ImageView mMaskNewBeautyImageView;

  @BindView(R.id.iv_beauty)
  ImageView mBeautyImageView;

  @BindView(R.id.iv_close_sticker)
  ImageView mCloseSticker;

  @BindView(R.id.ll_beauty_panel)
  View mBeautySelectorPanel;

  @BindView(R.id.ll_mask_panel)
  View mMaskSelectorPanel;

  @BindView(R.id.ll_mask_beauty)
  View maskBeautyContainer;

  @BindView(R.id.ll_pop_more)
  View mPopMore;

  @BindView(R.id.ll_scene)
  View mSceneLayout;

  @BindView(R.id.tv_scene)
  TextView mSceneText;

  @BindView(R.id.iv_reset)
  ImageView mReset;

  @BindView(R.id.filter_seek_bar)
  DoubleSeekBar mFilterSeekBar;

  @BindView(R.id.intensity_seek_bar)
  DoubleSeekBar mIntensitySeekBar;

  @BindView(R.id.iv_feature_indicator)
  ImageView mFeatureIndicatorPoint;

  @BindView(R.id.rv_feature_selector)
  AutoHorizontalCenterRecycleView mFeatureRecycleView;

  SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;

  @BindView(R.id.rv_classify)
  AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;

  @BindView(R.id.rv_filter)
  RecyclerView mFilterRecycleView;

  @BindView(R.id.preview_1_1)
  ImageView mPreview_1_1;

  @BindView(R.id.preview_3_4)
  ImageView mPreview_3_4;

  @BindView(R.id.preview_9_16)
  ImageView mPreview_9_16;

  @BindView(R.id.gl_surface)
  GLSurfaceView mGlSurfaceView;

  ClassifyAdapter beautyAdapter;
  private List<String> classifyNames = new ArrayList<>();

  private boolean isRenderPaused = false;

  // Interpolates the offset from start to end; y follows a quadratic curve.
  private class PointEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
      return interpolatePoint(fraction, (Point) startValue, (Point) endValue);
    }

    /**
     * Returns an offset from start, not an absolute point, so callers apply it as a translation.
     * With start (100, 400), end (300, 200) and fraction 0.5, the result is (100, -50).
     */
    public Point interpolatePoint(float fraction, Point start, Point end) {
      // x moves linearly while y uses fraction squared, so the path bends. At fraction 1 both
      // reach the full delta.
      int x = (int) (fraction * (end.x - start.x));
      int y = (int) ((end.y - start.y) * fraction * fraction);
      return new Point(x, y);
    }
  }

  private int mScreenHeight;

  private CameraController mCameraController = null;
  private boolean isGalleryPending = false;

  private boolean isMaskPanelShown = false;
  private boolean isBeautyPanelShown = false;
  private boolean isPanelLocked;

  EffectAdapter adapter;
  private int classifyPosition;
  private int currentClassifyIndex;

  private EffectManager effectManager;

  private int mBeautyPosition;
  private int mFilterPosition;
  /**
   * This is both the initial filter strength and the value reset returns to.
   */
  private float filterValue = 0.5f;
  private float smoothLevel = DEFAULT_SMOOTH;
  private float toneLevel = DEFAULT_TONE;

  private float faceSlimLevel = DEFAULT_FACE_SLIM;
  private float eyeBigLevel = DEFAULT_EYE_BIG;

  private int edgeMargin;

  private float contrastValue = DEFAULT_CONTRAST;
  private float mSaturationValue = DEFAULT_SATURATION;
  private float highlightValue = DEFAULT_HIGHLIGHT;

  private int mCaptureMode = 1;

  private boolean isFirstClassifyTap = true;

  private Scene currentScene2 = Scene.NONE;

  /**
   * Holds -1 until a classify is pending.
   */
  private int pendingClassifyIndex = -1;

  private boolean hasOpenedGallery = false;
  long lastFrameTime = -1;
  boolean featureHidden = false;
  boolean captureRequested = false;
  boolean recordRequested = false;

  @OnClick(R.id.iv_mask)
  void onMaskIconClick() {
    showStickerPanel(false);
    // The red point is hidden once and the flag is persisted, so it never reappears.
    if (!cameraPresenter.isStickerRedPointShown()) {
      cameraPresenter.setStickerRedPointShown(true);
      mMaskRedPointImageView.setVisibility(View.GONE);
    }
    EventLogger.onEvent("camera_click_sticker_button");
  }

  @OnClick(R.id.iv_close_sticker)
  void onCloseMaskIconClick() {
    hideStickerPanel();
  }

  @OnClick(R.id.iv_beauty)
  void onBeautyIconClick() {
    hidePopMore();
    showBeautyPanel();
    if (!cameraPresenter.isBeautyNewShown()) {
      cameraPresenter.setBeautyNewShown(true);
      mMaskNewBeautyImageView.setVisibility(View.GONE);
    }
    EventLogger.onEvent("camera_click_beauty_button");
  }

  @OnClick(R.id.iv_effect_store)
  void onEffectStoreClick() {
    hidePopMore();
    startActivity(new Intent(getContext(), EffectStoreActivity.class));
    EventLogger.onEvent("camera_click_store_button");
  }

  @OnClick(R.id.iv_reset)
  void onResetIconClick() {
    // Which group gets reset depends on whether the filter list is visible, not on the selected
    // tab.
    if (mFilterRecycleView.getVisibility() == View.VISIBLE) {
      filterValue = 0.5f;
      // Seek bars work in hundredths, so 0.5 becomes 50.
      int progress = (int) (filterValue * 100);
      mFilterSeekBar.setProgress(progress).invalidate();
    } else {
      // Each value is written to both the field and effectManager, so the slider and the renderer
      // agree after a reset.
      effectManager.beautyParams.smoothLevel = smoothLevel = DEFAULT_SMOOTH;
      effectManager.beautyParams.toneLevel = toneLevel = DEFAULT_TONE;

      effectManager.adjustParams.setFaceSlimLevel(faceSlimLevel = DEFAULT_FACE_SLIM);
      effectManager.adjustParams.setEyeBigLevel(eyeBigLevel = DEFAULT_EYE_BIG);

      effectManager.adjustParams.setContrast(contrastValue = DEFAULT_CONTRAST);
      effectManager.adjustParams.setHighlight(highlightValue = DEFAULT_HIGHLIGHT);
      effectManager.adjustParams.setSaturation(mSaturationValue = DEFAULT_SATURATION);

      // The apply calls are queued onto the GL thread through queueEvent. Beauty params are queued
      // before adjust params.
      mGlSurfaceView.queueEvent(() -> mCameraController.applyBeautyParams());
      mGlSurfaceView.queueEvent(() -> mCameraController.applyAdjustParams());

      // Tabs 1 to 7 map to one value each. Any other position leaves the bar at 0.
      int progress = 0;
      if (mBeautyPosition == 1) {
        progress = (int) (smoothLevel * 100);
      } else if (mBeautyPosition == 2) {
        progress = (int) (toneLevel * 100);
      } else if (mBeautyPosition == 3) {
        progress = (int) (faceSlimLevel * 100);
      } else if (mBeautyPosition == 4) {
        progress = (int) (eyeBigLevel * 100);
      } else if (mBeautyPosition == 5) {
        progress = (int) (contrastValue * 100);
      } else if (mBeautyPosition == 6) {
        progress = (int) (highlightValue * 100);
      } else if (mBeautyPosition == 7) {
        // The bar shows saturation negated, so a saturation of 0.3 reads as -30. With the default
        // of 0 it reads 0.
        progress = (int) (-mSaturationValue * 100);
      }
      mIntensitySeekBar.setProgress(progress).invalidate();
    }
    ToastUtils2.showToast(getContext(), R.string.has_reset_default);
    EventLogger.onEvent("camera_click_reset");
  }

  private void showStickerPanel(final boolean isModeSwitched) {
    // The sticker panel opens only while the beauty panel is not visible.
    if (mBeautySelectorPanel.getVisibility() != View.VISIBLE) {
      isMaskPanelShown = true;
      // The slide-in runs only from INVISIBLE, so a repeated call does not replay it.
      if (mMaskSelectorPanel.getVisibility() == View.INVISIBLE) {
        ViewUtils.showView(maskBeautyContainer, true);
        ViewUtils.showView(mFeatureRecycleView, true);
        ViewUtils.showView(mFeatureIndicatorPoint, true);
        mMaskSelectorPanel.setVisibility(View.VISIBLE);
        mMaskSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
        // A capture mode of 2 overrides cameraMode for the button colour.
        updateRecordButtonColor(mCaptureMode != 2 ? cameraMode : 2);
        mCloseSticker.setVisibility(View.VISIBLE);
        mCloseSticker.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
      }
      mRecordButton.setActive(false);

      // The scroll runs 400 ms later and reads the classify indices at that time, not at call
      // time.
      mStickerClassifyRecycleView.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (isModeSwitched) {
            // After a mode switch it moves to the pending classify only when it differs from the
            // current one.
            if (pendingClassifyIndex != currentClassifyIndex){
              mStickerClassifyRecycleView.scrollToCenter(pendingClassifyIndex);
            } else {
              mStickerClassifyRecycleView.scrollToSelected();
            }
            return;
          }
          // This happens only on the first open, and only when the first classify is
          // MediaTypeNames.NAMES[0]. It then centres index 1 and clears the flag. An empty list
          // falls through to scrollToSelected.
          if (isFirstClassifyTap && classifyNames.size() > 0
                && MediaTypeNames.NAMES[0].equals(classifyNames.get(0))) {
            mStickerClassifyRecycleView.scrollToCenter(1);
            selectClassify(classifyPosition);
            isFirstClassifyTap = false;
          } else {
            mStickerClassifyRecycleView.scrollToSelected();
          }
        }
      }, 400);

    }
  }

  private void hideStickerPanel() {
    mCloseSticker.setVisibility(View.GONE);
    isMaskPanelShown = false;
    if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
      ViewUtils.hideView(maskBeautyContainer);
      ViewUtils.hideView(mFeatureRecycleView);
      ViewUtils.hideView(mFeatureIndicatorPoint);
      mMaskSelectorPanel.setVisibility(View.INVISIBLE);
      mMaskSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down));

      updateRecordButtonColor(mCaptureMode != 2 ? cameraMode : 2);
      // The empty sticker is applied only when the panel was actually visible.
      applySticker(new Sticker());
    }

    // The record button is reactivated even if the panel was already hidden.
    mRecordButton.setActive(true);
    if (featureHidden) {
      showFeatureSelector();
    }
  }

  private void showBeautyPanel() {
    // The beauty and sticker panels are kept mutually exclusive.
    if (isMaskPanelShown) {
      hideStickerPanel();
    }
    isBeautyPanelShown = true;
    ViewUtils.showView(maskBeautyContainer, true);
    ViewUtils.showView(mFeatureRecycleView, true);
    ViewUtils.showView(mFeatureIndicatorPoint, true);
    ViewUtils.showView(mEffectStore, true);
    ViewUtils.showView(mRecordButton, true);
    mBeautySelectorPanel.setVisibility(View.VISIBLE);
    mBeautySelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));

    // The filter bar appears only on tab 0 and only when a filter other than position 0 is chosen.
    if (mBeautyPosition==0 && mFilterPosition != 0) {
      mFilterSeekBar.setVisibility(View.VISIBLE);
      mFilterSeekBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
    }
    mReset.setVisibility(View.VISIBLE);
    mReset.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
    EventLogger.onEvent("camera_reset_show");
  }

  private void hideBeautyPanel() {
    isBeautyPanelShown = false;
    if (mBeautySelectorPanel.getVisibility() == View.VISIBLE){
      ViewUtils.hideView(maskBeautyContainer);
      ViewUtils.hideView(mFeatureRecycleView);
      ViewUtils.hideView(mFeatureIndicatorPoint);
      ViewUtils.hideView(mEffectStore);
      ViewUtils.hideView(mRecordButton);
      mBeautySelectorPanel.setVisibility(View.INVISIBLE);
      mBeautySelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down));
      // Each view slides out only if it is still visible, so hidden views do not animate.
      if (mReset.getVisibility() == View.VISIBLE) {
        mReset.setVisibility(View.INVISIBLE);
        mReset.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down));
      }
      if (mFilterSeekBar.getVisibility() == View.VISIBLE){
        mFilterSeekBar.setVisibility(View.INVISIBLE);
        mFilterSeekBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down));
      }
    }
    if (featureHidden) {
      showFeatureSelector();
    }
  }

  private void showPopMore() {
    mPopMore.setVisibility(View.VISIBLE);
    mPopMore.invalidate();
  }

  private void hidePopMore() {
    mPopMore.setVisibility(View.GONE);
  }

  private void updateRecordButtonColor(int mode) {
    // Modes 0 and 3 get a white button. Other modes get light grey when the sticker panel is open
    // in capture mode 1, and dark grey otherwise.
    if (mode == 0 || mode == 3) {
      mRecordButton.setButtonColor(Color.WHITE, true);
    } else {
      mRecordButton.setButtonColor(isMaskPanelShown && mCaptureMode == 1 ? Color.parseColor("#e6e6e6") : Color.parseColor("#4c4c4c"), false);
    }
  }

  @OnClick(R.id.iv_gallery)
  void onGalleryBtnClick() {
    hidePopMore();
    hideBeautyPanel();

    Analytics.onEvent("camera_click_album_button", "red_point_number", cameraPresenter.getRedPointNumber());
    startActivity(new Intent(getContext(), GalleryActivity.class));
    hasOpenedGallery = true;
    resetCollage();
  }

  private void setSceneMode(int mode) {
    adapter.setMode(mode);
  }

  public void animateSceneToBeauty() {
    int[] outLocationOnScreen = new int[2];
    mSceneLayout.getLocationInWindow(outLocationOnScreen);
    int[] beautyOutLocationOnScreen = new int[2];
    mBeautyImageView.getLocationInWindow(beautyOutLocationOnScreen);
    // Both centres are in window coordinates, so their difference is the translation that puts the
    // scene layout's centre on the beauty icon's centre.
    Point original = new Point(outLocationOnScreen[0] + mSceneLayout.getWidth() / 2,
          outLocationOnScreen[1] + mSceneLayout.getHeight() / 2);
    Point target = new Point(beautyOutLocationOnScreen[0] + mBeautyImageView.getWidth() / 2 ,
          beautyOutLocationOnScreen[1] + mBeautyImageView.getHeight() / 2);
    ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), original, target);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Point p = (Point)animation.getAnimatedValue();
        mSceneLayout.setTranslationX(p.x);
        mSceneLayout.setTranslationY(p.y);
      }
    });
    valueAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          mSceneText.setVisibility(View.VISIBLE);

          // restore to original states
          mSceneLayout.setTranslationX(0);
          mSceneLayout.setTranslationY(0);

          // The icon is swapped while shrunk to 0.1 and then grows back to full size.
          mBeautyImageView.setScaleX(0.1f);
          mBeautyImageView.setScaleY(0.1f);
          refreshSceneIcon();

          ViewCompat.animate(mBeautyImageView).scaleX(1).scaleY(1).start();
        }
    });
    // The label stays hidden during the flight and comes back in onAnimationEnd.
    mSceneText.setVisibility(View.GONE);
    // This matches the 500 ms fade and shrink below, so both animations end together.
    valueAnimator.setDuration(500);
    ViewCompat.animate(mSceneLayout).alpha(0.3f).scaleX(0.3f).scaleY(0.3f).setDuration(500).setListener(new ViewPropertyAnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(View view) {
        super.onAnimationEnd(view);
        // Scale goes back to 1 but alpha stays at 0, so the layout stays invisible in its original
        // place.
        mSceneLayout.setAlpha(0);
        mSceneLayout.setScaleX(1);
        mSceneLayout.setScaleY(1);
      }
    }).start();
    valueAnimator.start();
  }

  private void refreshSceneIcon() {
    // The scene comes from the beauty icon's tag. A missing tag shows the NONE icon.
    currentScene2 = (Scene) mBeautyImageView.getTag();
    mBeautyImageView.setImageResource(getSceneIcon(currentScene2));
  }

  private int getSceneIcon(Scene scene) {
    // The zoom variant of the icon is used only when cameraMode is neither 1 nor 2 and capture
    // mode is not 2.
    boolean hasZoomButton = cameraMode != 2
                            && cameraMode != 1
                            && mCaptureMode != 2;
    return scene == null ? Scene.NONE.getSmallIcon(hasZoomButton) : scene.getSmallIcon(hasZoomButton);
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_camera_new_ui, null);
    // Binding must finish before any @BindView field is touched.
    ButterKnife.bind(this, view);
    return view;
  }

  public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // The first item gets edgeMargin on the left and the others get mClassifyTextItemMargin.
      // Only the last item gets a right margin, so a single item gets edgeMargin on both sides.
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
   * Types 0, 1 and 2 highlight 9:16, 3:4 and 1:1. Any other type leaves all three dimmed at 0.35.
   */
  private void updateRatioHighlight(int type) {
    mPreview_1_1.setAlpha(0.35f);
    mPreview_3_4.setAlpha(0.35f);
    mPreview_9_16.setAlpha(0.35f);
    if (type == 0) {
      mPreview_9_16.setAlpha(1);
    } else if (type == 1) {
      mPreview_3_4.setAlpha(1);
    } else if (type == 2) {
      mPreview_1_1.setAlpha(1);
    }
  }

}
