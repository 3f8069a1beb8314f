/*
 * Wires AboutActivity's view fields to views found in the given source by resource id, and clears
 * them again on unbind. Each lookup is required, so a layout missing any of the six ids fails
 * during bind rather than leaving a null field behind.
 */
package com.ss.android.eyeu.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
    target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
    view = finder.findRequiredView(source, R.id.about_version, "field 'version'");
    target.version = finder.castView(view, R.id.about_version, "field 'version'");
    view = finder.findRequiredView(source, R.id.about_update, "field 'update'");
    target.update = finder.castView(view, R.id.about_update, "field 'update'");
    view = finder.findRequiredView(source, R.id.hide_info, "field 'hideInfo'");
    target.hideInfo = finder.castView(view, R.id.hide_info, "field 'hideInfo'");
    view = finder.findRequiredView(source, R.id.hide_click, "field 'hideClick'");
    // hideClick and urlText are declared as plain View, so the found view is assigned without a
    // cast.
    target.hideClick = view;
    view = finder.findRequiredView(source, R.id.about_url_text, "field 'urlText'");
    target.urlText = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling every field drops the activity's references to the bound views.
    target.backBtn = null;
    target.version = null;
    target.update = null;
    target.hideInfo = null;
    target.hideClick = null;
    target.urlText = null;
  }
}
