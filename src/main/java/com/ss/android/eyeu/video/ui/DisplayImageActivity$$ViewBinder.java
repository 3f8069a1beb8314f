/*
 * Fills DisplayImageActivity's two view fields from its layout and routes clicks on the imageView
 * view to changeColor. Either view being absent makes bind fail. Unbind nulls both fields but
 * leaves the click listener attached to the view.
 */
package com.ss.android.eyeu.video.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.video.widget.ColorBrushView;

public class DisplayImageActivity$$ViewBinder<T extends DisplayImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sd_image, "field 'mSimpleDraweeView'");
    target.mSimpleDraweeView = finder.castView(view, R.id.sd_image, "field 'mSimpleDraweeView'");
    view = finder.findRequiredView(source, R.id.imageView, "field 'mColorBrushView' and method 'changeColor'");
    target.mColorBrushView = finder.castView(view, R.id.imageView, "field 'mColorBrushView'");
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // reset has run on the main thread, so a burst of taps triggers changeColor once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeColor();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mSimpleDraweeView = null;
    target.mColorBrushView = null;
  }
}
