/*
 * Copies three views, found by id in the source, into the target activity's viewPager,
 * scrollIndicatorView and mBack fields, casting each to its field's type. findRequiredView fails
 * with an error naming the field if an id is absent, and unbind sets the same three fields back to
 * null.
 */
package com.ss.android.eyeu.video.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class VideoActivity$$ViewBinder<T extends VideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.viewPager = finder.castView((View) finder.findRequiredView(source, R.id.activity_main_viewPager, "field 'viewPager'"), R.id.activity_main_viewPager, "field 'viewPager'");
    target.scrollIndicatorView = finder.castView((View) finder.findRequiredView(source, R.id.activity_main_indicator, "field 'scrollIndicatorView'"), R.id.activity_main_indicator, "field 'scrollIndicatorView'");
    target.mBack = finder.castView((View) finder.findRequiredView(source, R.id.back, "field 'mBack'"), R.id.back, "field 'mBack'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.scrollIndicatorView = null;
    target.mBack = null;
  }
}
