/*
 * Wraps a BlurringView that fills this FrameLayout and forwards radius, overlay color and
 * downsample settings to it. setViewRef chooses what gets blurred by finding a container by id
 * from the root view and taking its first child.
 */
package com.ss.android.eyeu.stories.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fivehundredpx.android.blur.BlurringView;

/**
 * 使用 BlurringView 实现动态模糊视图
 */
public class BlurFrameLayout extends FrameLayout {

  /**
   * Created and added in the constructor, so every setter can use it without a null check.
   */
  private BlurringView blurView;

  public BlurFrameLayout(Context context) {
    super(context);

    blurView = new BlurringView(context);
    this.addView(blurView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  // 设置模糊半径
  public void setBlurRadius(int blurRadius) {
    blurView.setBlurRadius(blurRadius);
  }

  // 设置要叠加的颜色
  public void setOverlayColor(int color) {
    blurView.setOverlayColor(color);
  }

  /**
   * 根据 id 在根视图中找到容器，并把它的第一个子 View 设为要模糊的 View
   * @param viewId 容器视图的 id
   */
  public void setViewRef(int viewId){
    // 根据视图id找到顶层视图后
    ViewGroup topView = (ViewGroup) blurView.getRootView().findViewById(viewId);
    // An id missing from the hierarchy leaves the blurred view unchanged. Invalidating redraws the
    // blur from the new source.
    if(topView != null){
      // 取第一个子 View 作为待模糊的 View
      View parentView = topView.getChildAt(0);

      blurView.setBlurredView(parentView);
      blurView.invalidate();
    }
  }

  public void setDownsampleFactor(int DownsampleFactor) {
    blurView.setDownsampleFactor(DownsampleFactor);
  }

}
