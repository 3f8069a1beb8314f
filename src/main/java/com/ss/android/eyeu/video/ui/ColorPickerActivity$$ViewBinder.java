/*
 * Fills ColorPickerActivity's mImageView with the layout view whose id is imageView when
 * ButterKnife binds the activity; the bind fails if that view is absent, and unbind clears the
 * field again.
 */
package com.ss.android.eyeu.video.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.video.widget.ColorBrushView;

public class ColorPickerActivity$$ViewBinder<T extends ColorPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.imageView, "field 'mImageView'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
  }
}
