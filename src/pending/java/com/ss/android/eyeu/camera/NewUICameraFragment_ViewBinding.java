/*
 * Binds a camera fragment's views, click handlers and resource values with the Butter Knife
 * library, and can undo all of it. The constructor looks up every view by id in the source view
 * hierarchy and stores each one in a field of the target fragment. It attaches debouncing click
 * listeners that forward taps to handler methods on the fragment, and it keeps the clickable views
 * in its own fields. It then copies a string array and several pixel sizes from resources into the
 * fragment. unbind() reverses the binding once: it nulls the fragment's view fields, detaches
 * every listener it added, and drops its own references, so binding must come before unbinding.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.collage.view.CollageTipView;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.DoubleSeekBar;
import com.ss.android.eyeu.view.FrontCollageImageView;

/**
 * Implements Butter Knife's Unbinder so the fragment can hold this object after binding and call
 * unbind() when its view goes away. One instance serves a single bind/unbind cycle, and the target
 * field records whether unbind has already run.
 */
public class NewUICameraFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind() call. unbind() reads it to detect a second
   * call and clears it before anything else.
   */
  private NewUICameraFragment target;

  /**
   * This field and the sixteen like it below hold the views that got a click listener, so unbind()
   * can remove those listeners. The fragment's own fields are nulled first, so these are the only
   * remaining references to the clickable views.
   */
  private View viewCloseSticker;

  private View viewEffectStore;

  private View viewMask;

  private View viewBeauty;

  private View viewGallery;

  private View viewReset;

  /**
   * The three preview-ratio views share one handler, onChangePreviewClick, which receives the
   * tapped view. Keeping a separate field for each is still needed because every view got its own
   * listener object, and each must be detached one by one.
   */
  private View viewPreview9x16;

  private View viewPreview3x4;

  private View viewPreview1x1;

  /**
   * The eight collage views below all route taps to onFrontCollageClick. Each has its own field
   * here, for the same reason as the preview views.
   */
  private View viewCollage3x4x4;

  private View viewCollage3x4x2;

  private View viewCollage3x4x2x1;

  private View viewCollage1x1x4;

  private View viewCollage1x1x2;

  private View viewCollage1x1x2x1;

  private View viewCollage9x16x4;

  private View viewCollage9x16x2;

  /**
   * Must run on the UI thread because it sets listeners and reads views. Every lookup is a
   * required lookup, so a layout missing any of these ids, or holding a view of another type,
   * makes construction throw. The fragment is then left only partly bound.
   */
  @UiThread
  public NewUICameraFragment_ViewBinding(final NewUICameraFragment target, View source) {
    this.target = target;

    // Reused scratch variable for each clickable view. It carries the uncast View to both the
    // binding field and setOnClickListener, because the listener is registered on the View
    // whatever cast was applied to the fragment's field.
    View view;
    // findRequiredView throws an exception that includes the quoted field description when the id
    // is absent. Plain View fields like this one need no cast.
    target.mPreviewFrameLayout = Utils.findRequiredView(source, R.id.fl_preview, "field 'mPreviewFrameLayout'");
    // The AsType variant also casts the view, and it reports a type mismatch using the same
    // description text, so a layout change that swaps a widget class fails here rather than later.
    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.gl_surface, "field 'mGlSurfaceView'", GLSurfaceView.class);
    target.mShelterLayout = Utils.findRequiredView(source, R.id.fl_shelter, "field 'mShelterLayout'");
    target.mTopShelter = Utils.findRequiredViewAsType(source, R.id.iv_top_shelter, "field 'mTopShelter'", ImageView.class);
    target.mBottomShelter = Utils.findRequiredViewAsType(source, R.id.iv_bottom_shelter, "field 'mBottomShelter'", ImageView.class);
    target.mReverse = Utils.findRequiredViewAsType(source, R.id.iv_reverse, "field 'mReverse'", ImageView.class);
    target.mMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mMore'", ImageView.class);
    target.mPopMore = Utils.findRequiredView(source, R.id.ll_pop_more, "field 'mPopMore'");
    target.mChangePreviewSize = Utils.findRequiredViewAsType(source, R.id.iv_change_preview_size, "field 'mChangePreviewSize'", ImageView.class);
    target.mCountDownRootView = Utils.findRequiredView(source, R.id.ll_count_down, "field 'mCountDownRootView'");
    target.mCountDownImage = Utils.findRequiredViewAsType(source, R.id.iv_count_down, "field 'mCountDownImage'", ImageView.class);
    target.mFlashRootView = Utils.findRequiredView(source, R.id.ll_flash, "field 'mFlashRootView'");
    target.mSettingRootView = Utils.findRequiredView(source, R.id.ll_setting, "field 'mSettingRootView'");
    target.mScanQrCodeView = Utils.findRequiredView(source, R.id.ll_scan_qr_code, "field 'mScanQrCodeView'");
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_camera_root, "field 'mRoot'", RelativeLayout.class);
    target.mMaskRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_mask, "field 'mMaskRecyclerView'", AutoHorizontalCenterRecycleView.class);
    target.mStickerClassifyRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_classify, "field 'mStickerClassifyRecycleView'", AutoHorizontalCenterRecycleView.class);
    target.mFeatureRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_feature_selector, "field 'mFeatureRecycleView'", AutoHorizontalCenterRecycleView.class);
    target.mFilterRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'mFilterRecycleView'", RecyclerView.class);
    target.mBeautyClassifyRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_beauty_classify, "field 'mBeautyClassifyRecycleView'", RecyclerView.class);
    target.mIntensitySeekBar = Utils.findRequiredViewAsType(source, R.id.intensity_seek_bar, "field 'mIntensitySeekBar'", DoubleSeekBar.class);
    target.mTipsTextView = Utils.findRequiredViewAsType(source, R.id.tv_text_tips, "field 'mTipsTextView'", TextView.class);
    target.mBlurImage = Utils.findRequiredViewAsType(source, R.id.iv_blur, "field 'mBlurImage'", ImageView.class);
    // FaceTrackingView is referenced without an import, so it resolves within this package.
    target.mFaceTrackingView = Utils.findRequiredViewAsType(source, R.id.face_tracking_view, "field 'mFaceTrackingView'", FaceTrackingView.class);
    target.mFeatureIndicatorPoint = Utils.findRequiredViewAsType(source, R.id.iv_feature_indicator, "field 'mFeatureIndicatorPoint'", ImageView.class);
    target.mMaskClassifyIndicatorPoint = Utils.findRequiredViewAsType(source, R.id.iv_mask_classify_indicator, "field 'mMaskClassifyIndicatorPoint'", ImageView.class);
    target.mSceneLayout = Utils.findRequiredView(source, R.id.ll_scene, "field 'mSceneLayout'");
    target.mSceneImage = Utils.findRequiredViewAsType(source, R.id.iv_scene, "field 'mSceneImage'", ImageView.class);
    target.mSceneText = Utils.findRequiredViewAsType(source, R.id.tv_scene, "field 'mSceneText'", TextView.class);
    target.mFilterText = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'mFilterText'", TextView.class);
    // The field is bound to the ViewStub itself. Whatever it stands for exists only after the
    // fragment inflates it, and the inflated view replaces the stub in the layout.
    target.mFrameRateTips = Utils.findRequiredViewAsType(source, R.id.frame_rate_tips, "field 'mFrameRateTips'", ViewStub.class);
    // The description names both the field and the handler because this one lookup serves both.
    // The field keeps the raw View, so no cast follows here, unlike the ImageView-typed clickable
    // fields below.
    view = Utils.findRequiredView(source, R.id.gallery, "field 'mGalleryBtn' and method 'onGalleryBtnClick'");
    target.mGalleryBtn = view;
    viewGallery = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click from any such
    // listener is still pending on the main thread. A fast double tap, or taps on two of these
    // buttons at once, therefore reaches the fragment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The anonymous listener captures the final target parameter. That is why unbind() must
        // remove listeners: otherwise each view would keep the fragment reachable.
        target.onGalleryBtnClick();
      }
    });
    target.mGalleryImage = Utils.findRequiredViewAsType(source, R.id.gallery_image, "field 'mGalleryImage'", ImageView.class);
    target.mGalleryBorder = Utils.findRequiredViewAsType(source, R.id.gallery_border, "field 'mGalleryBorder'", ImageView.class);
    target.mGalleryNumberText = Utils.findRequiredViewAsType(source, R.id.gallery_red_dot, "field 'mGalleryNumberText'", TextView.class);
    target.shutterEffectMask = Utils.findRequiredView(source, R.id.shutter_effect_mask, "field 'shutterEffectMask'");
    target.mBigGalleryButton = Utils.findRequiredViewAsType(source, R.id.iv_big_gallery, "field 'mBigGalleryButton'", ImageView.class);
    target.maskBeautyContainer = Utils.findRequiredView(source, R.id.ll_mask_beauty, "field 'maskBeautyContainer'");
    view = Utils.findRequiredView(source, R.id.iv_mask, "field 'mMaskImageView' and method 'onMaskIconClick'");
    // castView checks the type of the view already found instead of looking it up again, then
    // stores the typed reference in the fragment. The untyped view keeps the listener.
    target.mMaskImageView = Utils.castView(view, R.id.iv_mask, "field 'mMaskImageView'", ImageView.class);
    viewMask = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMaskIconClick();
      }
    });
    target.mMaskRedPointImageView = Utils.findRequiredViewAsType(source, R.id.iv_mask_red_point, "field 'mMaskRedPointImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_beauty, "field 'mBeautyImageView' and method 'onBeautyIconClick'");
    target.mBeautyImageView = Utils.castView(view, R.id.iv_beauty, "field 'mBeautyImageView'", ImageView.class);
    viewBeauty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBeautyIconClick();
      }
    });
    target.mMaskNewBeautyImageView = Utils.findRequiredViewAsType(source, R.id.iv_beauty_mask_new, "field 'mMaskNewBeautyImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_effect_store, "field 'mEffectStore' and method 'onEffectStoreClick'");
    target.mEffectStore = Utils.castView(view, R.id.iv_effect_store, "field 'mEffectStore'", ImageView.class);
    viewEffectStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEffectStoreClick();
      }
    });
    // The close button's view is named as a sticker in its id, but its handler is
    // onCloseMaskIconClick. Binding goes only by the id and method shown.
    view = Utils.findRequiredView(source, R.id.iv_close_sticker, "field 'mCloseSticker' and method 'onCloseMaskIconClick'");
    target.mCloseSticker = Utils.castView(view, R.id.iv_close_sticker, "field 'mCloseSticker'", ImageView.class);
    viewCloseSticker = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseMaskIconClick();
      }
    });
    target.mMaskSelectorPanel = Utils.findRequiredView(source, R.id.ll_mask_panel, "field 'mMaskSelectorPanel'");
    target.mBeautySelectorPanel = Utils.findRequiredView(source, R.id.ll_beauty_panel, "field 'mBeautySelectorPanel'");
    target.mRecordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'mRecordButton'", RecordButton.class);
    target.mContrast = Utils.findRequiredViewAsType(source, R.id.iv_contrast, "field 'mContrast'", ImageView.class);
    target.mRecorderContainer = Utils.findRequiredView(source, R.id.ll_recorder_time, "field 'mRecorderContainer'");
    target.mRecorderIndicator = Utils.findRequiredViewAsType(source, R.id.iv_recorder_indicator, "field 'mRecorderIndicator'", ImageView.class);
    target.mRecorderTimeText = Utils.findRequiredViewAsType(source, R.id.tv_recorder_time, "field 'mRecorderTimeText'", TextView.class);
    target.mSceneFilterContainer = Utils.findRequiredView(source, R.id.scene_filter_container, "field 'mSceneFilterContainer'");
    target.mSceneFilterImage = Utils.findRequiredViewAsType(source, R.id.scene_filter_image, "field 'mSceneFilterImage'", ImageView.class);
    target.mSceneFilterText = Utils.findRequiredViewAsType(source, R.id.scene_filter_text, "field 'mSceneFilterText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_reset, "field 'mReset' and method 'onResetIconClick'");
    target.mReset = Utils.castView(view, R.id.iv_reset, "field 'mReset'", ImageView.class);
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onResetIconClick();
      }
    });
    target.mFilterSeekBar = Utils.findRequiredViewAsType(source, R.id.filter_seek_bar, "field 'mFilterSeekBar'", DoubleSeekBar.class);
    target.mCountDownText = Utils.findRequiredViewAsType(source, R.id.count_down_text, "field 'mCountDownText'", TextView.class);
    // Unlike the earlier handlers, the preview and collage handlers receive the clicked view. One
    // fragment method can then tell which of several buttons was tapped, for example by comparing
    // it with mPreview_9_16 or by reading its id.
    view = Utils.findRequiredView(source, R.id.preview_9_16, "field 'mPreview_9_16' and method 'onChangePreviewClick'");
    target.mPreview_9_16 = Utils.castView(view, R.id.preview_9_16, "field 'mPreview_9_16'", ImageView.class);
    viewPreview9x16 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangePreviewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_3_4, "field 'mPreview_3_4' and method 'onChangePreviewClick'");
    target.mPreview_3_4 = Utils.castView(view, R.id.preview_3_4, "field 'mPreview_3_4'", ImageView.class);
    viewPreview3x4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangePreviewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_1_1, "field 'mPreview_1_1' and method 'onChangePreviewClick'");
    target.mPreview_1_1 = Utils.castView(view, R.id.preview_1_1, "field 'mPreview_1_1'", ImageView.class);
    viewPreview1x1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangePreviewClick(clicked);
      }
    });
    // The collage views are cast to FrontCollageImageView, so the layout must use that class, or a
    // subclass, for all eight ids.
    view = Utils.findRequiredView(source, R.id.collage_3_4_4, "field 'mCollage_3_4_4' and method 'onFrontCollageClick'");
    target.mCollage_3_4_4 = Utils.castView(view, R.id.collage_3_4_4, "field 'mCollage_3_4_4'", FrontCollageImageView.class);
    viewCollage3x4x4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrontCollageClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_3_4_2, "field 'mCollage_3_4_2' and method 'onFrontCollageClick'");
    target.mCollage_3_4_2 = Utils.castView(view, R.id.collage_3_4_2, "field 'mCollage_3_4_2'", FrontCollageImageView.class);
    viewCollage3x4x2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrontCollageClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_3_4_2_1, "field 'mCollage_3_4_2_1' and method 'onFrontCollageClick'");
    target.mCollage_3_4_2_1 = Utils.castView(view, R.id.collage_3_4_2_1, "field 'mCollage_3_4_2_1'", FrontCollageImageView.class);
    viewCollage3x4x2x1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrontCollageClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_1_1_4, "field 'mCollage_1_1_4' and method 'onFrontCollageClick'");
    target.mCollage_1_1_4 = Utils.castView(view, R.id.collage_1_1_4, "field 'mCollage_1_1_4'", FrontCollageImageView.class);
    viewCollage1x1x4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrontCollageClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_1_1_2, "field 'mCollage_1_1_2' and method 'onFrontCollageClick'");
    target.mCollage_1_1_2 = Utils.castView(view, R.id.collage_1_1_2, "field 'mCollage_1_1_2'", FrontCollageImageView.class);
    viewCollage1x1x2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrontCollageClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_1_1_2_1, "field 'mCollage_1_1_2_1' and method 'onFrontCollageClick'");
    target.mCollage_1_1_2_1 = Utils.castView(view, R.id.collage_1_1_2_1, "field 'mCollage_1_1_2_1'", FrontCollageImageView.class);
    viewCollage1x1x2x1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrontCollageClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_9_16_4, "field 'mCollage_9_16_4' and method 'onFrontCollageClick'");
    target.mCollage_9_16_4 = Utils.castView(view, R.id.collage_9_16_4, "field 'mCollage_9_16_4'", FrontCollageImageView.class);
    viewCollage9x16x4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrontCollageClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_9_16_2, "field 'mCollage_9_16_2' and method 'onFrontCollageClick'");
    target.mCollage_9_16_2 = Utils.castView(view, R.id.collage_9_16_2, "field 'mCollage_9_16_2'", FrontCollageImageView.class);
    viewCollage9x16x2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrontCollageClick(clicked);
      }
    });
    // The remaining lookups bind views without listeners, and these views need no entry in
    // unbind's listener section.
    target.mCollageTipView = Utils.findRequiredViewAsType(source, R.id.collageTipView, "field 'mCollageTipView'", CollageTipView.class);
    target.mPhotoModeControl = Utils.findRequiredViewAsType(source, R.id.photo_mode_control, "field 'mPhotoModeControl'", HorizontalScrollView.class);
    target.mFrontCollageControl = Utils.findRequiredViewAsType(source, R.id.front_collage, "field 'mFrontCollageControl'", LinearLayout.class);
    target.mAutoSaveSwitch = Utils.findRequiredViewAsType(source, R.id.switch_auto_save, "field 'mAutoSaveSwitch'", SwitchCompat.class);

    // Resources come from the source view's context, so values follow that context's
    // configuration, such as density and locale, at bind time. They are copied once, and later
    // configuration changes reach the fragment only through a new binding.
    Context context = source.getContext();
    Resources res = context.getResources();
    // The array is read once here. unbind() leaves it, and the pixel values below, in place on the
    // fragment.
    target.classifyArrayDataList = res.getStringArray(R.array.classify_arrays);
    // getDimensionPixelSize converts the dimension to whole pixels for the current density and
    // rounds it. For instance, a 56dp size on a 3.0-density screen yields 168, and a nonzero size
    // never rounds down to 0.
    target.mRecordButtonInPx = res.getDimensionPixelSize(R.dimen.camera_fragment_recorder_button_size);
    target.topShelterHeight = res.getDimensionPixelSize(R.dimen.camera_fragment_top_shelter_height);
    target.mFocusWidth = res.getDimensionPixelSize(R.dimen.camera_fragment_focus_width);
    target.mFocusSize = res.getDimensionPixelSize(R.dimen.camera_fragment_focus_size);
    target.mFilterItemMargin = res.getDimensionPixelSize(R.dimen.camera_fragment_filter_item_margin);
    target.mClassifyTextItemMargin = res.getDimensionPixelSize(R.dimen.camera_fragment_classify_text_item_margin);
    target.mClassifyTextHeight = res.getDimensionPixelSize(R.dimen.camera_fragment_classify_text_item_height);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewUICameraFragment target = this.target;
    // A second call finds target already null and throws. Callers must therefore track whether
    // they have unbound, or call this exactly once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the work, so even if a later step threw, a repeat call would be
    // rejected rather than run the cleanup again.
    this.target = null;

    // Nulling the fragment's view fields lets the detached view tree be collected while the
    // fragment instance lives on. Code in the fragment that touches these fields after unbind will
    // hit null.
    target.mPreviewFrameLayout = null;
    target.mGlSurfaceView = null;
    target.mShelterLayout = null;
    target.mTopShelter = null;
    target.mBottomShelter = null;
    target.mReverse = null;
    target.mMore = null;
    target.mPopMore = null;
    target.mChangePreviewSize = null;
    target.mCountDownRootView = null;
    target.mCountDownImage = null;
    target.mFlashRootView = null;
    target.mSettingRootView = null;
    target.mScanQrCodeView = null;
    target.mRoot = null;
    target.mMaskRecyclerView = null;
    target.mStickerClassifyRecycleView = null;
    target.mFeatureRecycleView = null;
    target.mFilterRecycleView = null;
    target.mBeautyClassifyRecycleView = null;
    target.mIntensitySeekBar = null;
    target.mTipsTextView = null;
    target.mBlurImage = null;
    target.mFaceTrackingView = null;
    target.mFeatureIndicatorPoint = null;
    target.mMaskClassifyIndicatorPoint = null;
    target.mSceneLayout = null;
    target.mSceneImage = null;
    target.mSceneText = null;
    target.mFilterText = null;
    target.mFrameRateTips = null;
    target.mGalleryBtn = null;
    target.mGalleryImage = null;
    target.mGalleryBorder = null;
    target.mGalleryNumberText = null;
    target.shutterEffectMask = null;
    target.mBigGalleryButton = null;
    target.maskBeautyContainer = null;
    target.mMaskImageView = null;
    target.mMaskRedPointImageView = null;
    target.mBeautyImageView = null;
    target.mMaskNewBeautyImageView = null;
    target.mEffectStore = null;
    target.mCloseSticker = null;
    target.mMaskSelectorPanel = null;
    target.mBeautySelectorPanel = null;
    target.mRecordButton = null;
    target.mContrast = null;
    target.mRecorderContainer = null;
    target.mRecorderIndicator = null;
    target.mRecorderTimeText = null;
    target.mSceneFilterContainer = null;
    target.mSceneFilterImage = null;
    target.mSceneFilterText = null;
    target.mReset = null;
    target.mFilterSeekBar = null;
    target.mCountDownText = null;
    target.mPreview_9_16 = null;
    target.mPreview_3_4 = null;
    target.mPreview_1_1 = null;
    target.mCollage_3_4_4 = null;
    target.mCollage_3_4_2 = null;
    target.mCollage_3_4_2_1 = null;
    target.mCollage_1_1_4 = null;
    target.mCollage_1_1_2 = null;
    target.mCollage_1_1_2_1 = null;
    target.mCollage_9_16_4 = null;
    target.mCollage_9_16_2 = null;
    target.mCollageTipView = null;
    target.mPhotoModeControl = null;
    target.mFrontCollageControl = null;
    target.mAutoSaveSwitch = null;

    // Each listener is removed from the retained view and that view reference is then dropped.
    // This breaks the chain from view to listener to fragment set up by the captured target. The
    // order within each pair matters, because the field is needed to reach the view.
    viewGallery.setOnClickListener(null);
    viewGallery = null;
    viewMask.setOnClickListener(null);
    viewMask = null;
    viewBeauty.setOnClickListener(null);
    viewBeauty = null;
    viewEffectStore.setOnClickListener(null);
    viewEffectStore = null;
    viewCloseSticker.setOnClickListener(null);
    viewCloseSticker = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewPreview9x16.setOnClickListener(null);
    viewPreview9x16 = null;
    viewPreview3x4.setOnClickListener(null);
    viewPreview3x4 = null;
    viewPreview1x1.setOnClickListener(null);
    viewPreview1x1 = null;
    viewCollage3x4x4.setOnClickListener(null);
    viewCollage3x4x4 = null;
    viewCollage3x4x2.setOnClickListener(null);
    viewCollage3x4x2 = null;
    viewCollage3x4x2x1.setOnClickListener(null);
    viewCollage3x4x2x1 = null;
    viewCollage1x1x4.setOnClickListener(null);
    viewCollage1x1x4 = null;
    viewCollage1x1x2.setOnClickListener(null);
    viewCollage1x1x2 = null;
    viewCollage1x1x2x1.setOnClickListener(null);
    viewCollage1x1x2x1 = null;
    viewCollage9x16x4.setOnClickListener(null);
    viewCollage9x16x4 = null;
    // The last of the seventeen listener views; every field assigned a listener in the constructor
    // has a matching pair here.
    viewCollage9x16x2.setOnClickListener(null);
    viewCollage9x16x2 = null;
  }
}
