/*
 * Fills a CameraFragment's view fields from its inflated layout and clears them again, through
 * ButterKnife's Finder. bind looks up each view by resource id as a required view and, where the
 * field type is narrower than View, passes it through castView. unbind sets the same fields back
 * to null. bind therefore needs the layout to be inflated first, and after unbind the fragment
 * must not touch these fields until bind runs again.
 */
package com.ss.android.eyeu.camera;

import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

/**
 * The type parameter lets one binder serve CameraFragment or any subclass of it, writing straight
 * into fields the fragment exposes to this package.
 */
public class CameraFragment$$ViewBinder<T extends CameraFragment> implements ButterKnife.ViewBinder<T> {
   public CameraFragment$$ViewBinder() {
   }

   /**
    * Every lookup is a required one, so a layout that lacks any of these ids, or holds a view of
    * another type, fails here rather than leaving a null field behind. The quoted string on each
    * line names the field for that error message.
    */
   @Override
   public void bind(ButterKnife.Finder finder, T target, Object source) {
      // Fields typed as plain View take the found view directly, so they skip castView.
      target.mPreviewFrameLayout = (View)finder.findRequiredView(source, R.id.fl_preview, "field 'mPreviewFrameLayout'");
      // Narrower fields go through castView with the same id and description, so a wrong view type
      // in the layout is reported against this field.
      target.mGlSurfaceView = (GLSurfaceView)finder.castView((View)finder.findRequiredView(source, R.id.gl_surface, "field 'mGlSurfaceView'"), R.id.gl_surface, "field 'mGlSurfaceView'");
      target.mShelterLayout = (View)finder.findRequiredView(source, R.id.fl_shelter, "field 'mShelterLayout'");
      target.mTopShelter = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_top_shelter, "field 'mTopShelter'"), R.id.iv_top_shelter, "field 'mTopShelter'");
      target.mBottomShelter = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_bottom_shelter, "field 'mBottomShelter'"), R.id.iv_bottom_shelter, "field 'mBottomShelter'");
      target.mReverse = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_reverse, "field 'mReverse'"), R.id.iv_reverse, "field 'mReverse'");
      target.mChangePreviewSize = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_change_preview_size, "field 'mChangePreviewSize'"), R.id.iv_change_preview_size, "field 'mChangePreviewSize'");
      target.mMore = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_more, "field 'mMore'"), R.id.iv_more, "field 'mMore'");
      target.mPopMore = (View)finder.findRequiredView(source, R.id.ll_pop_more, "field 'mPopMore'");
      target.mTouchShotRootView = (View)finder.findRequiredView(source, R.id.ll_touch, "field 'mTouchShotRootView'");
      target.mTouchShot = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_touch, "field 'mTouchShot'"), R.id.iv_touch, "field 'mTouchShot'");
      target.mFlashRootView = (View)finder.findRequiredView(source, R.id.ll_flash, "field 'mFlashRootView'");
      target.mFlash = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_flash, "field 'mFlash'"), R.id.iv_flash, "field 'mFlash'");
      target.mSettingRootView = (View)finder.findRequiredView(source, R.id.ll_setting, "field 'mSettingRootView'");
      target.mSetting = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_setting, "field 'mSetting'"), R.id.iv_setting, "field 'mSetting'");
      // CustomProgressButton and CustomRecyclerView come from this package, so the layout must
      // declare these exact classes for the casts to succeed.
      target.mCustomProgressButton = (CustomProgressButton)finder.castView((View)finder.findRequiredView(source, R.id.customProgressButton, "field 'mCustomProgressButton'"), R.id.customProgressButton, "field 'mCustomProgressButton'");
      target.mMaskRecyclerView = (CustomRecyclerView)finder.castView((View)finder.findRequiredView(source, R.id.rv_mask, "field 'mMaskRecyclerView'"), R.id.rv_mask, "field 'mMaskRecyclerView'");
      target.mRoot = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.fragment_camera_root, "field 'mRoot'"), R.id.fragment_camera_root, "field 'mRoot'");
      target.mSwitchButton = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_switch, "field 'mSwitchButton'"), R.id.iv_switch, "field 'mSwitchButton'");
      // The classify list is a plain RecyclerView, unlike the mask list above, which needs the
      // CustomRecyclerView subclass.
      target.mClassifyRecycleView = (RecyclerView)finder.castView((View)finder.findRequiredView(source, R.id.rv_classify, "field 'mClassifyRecycleView'"), R.id.rv_classify, "field 'mClassifyRecycleView'");
      target.mIndexMarkImageView = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_index_mark, "field 'mIndexMarkImageView'"), R.id.iv_index_mark, "field 'mIndexMarkImageView'");
      target.mTipsLayout = (View)finder.findRequiredView(source, R.id.tv_layout_tips, "field 'mTipsLayout'");
      target.mTipsImageView = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_image_tips, "field 'mTipsImageView'"), R.id.iv_image_tips, "field 'mTipsImageView'");
      target.mTipsTextView = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_text_tips, "field 'mTipsTextView'"), R.id.tv_text_tips, "field 'mTipsTextView'");
      target.mLongPressHint = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_long_press_hint, "field 'mLongPressHint'"), R.id.tv_long_press_hint, "field 'mLongPressHint'");
      target.mBottomBar = (View)finder.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
      target.mBlurImage = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_blur, "field 'mBlurImage'"), R.id.iv_blur, "field 'mBlurImage'");
   }

   /**
    * Nulls exactly the fields set in bind, so the fragment holds no views after its view hierarchy
    * is gone; a field added to bind needs a matching line here.
    */
   @Override
   public void unbind(T target) {
      target.mPreviewFrameLayout = null;
      target.mGlSurfaceView = null;
      target.mShelterLayout = null;
      target.mTopShelter = null;
      target.mBottomShelter = null;
      target.mReverse = null;
      target.mChangePreviewSize = null;
      target.mMore = null;
      target.mPopMore = null;
      target.mTouchShotRootView = null;
      target.mTouchShot = null;
      target.mFlashRootView = null;
      target.mFlash = null;
      target.mSettingRootView = null;
      target.mSetting = null;
      target.mCustomProgressButton = null;
      target.mMaskRecyclerView = null;
      target.mRoot = null;
      target.mSwitchButton = null;
      target.mClassifyRecycleView = null;
      target.mIndexMarkImageView = null;
      target.mTipsLayout = null;
      target.mTipsImageView = null;
      target.mTipsTextView = null;
      target.mLongPressHint = null;
      target.mBottomBar = null;
      target.mBlurImage = null;
   }
}
