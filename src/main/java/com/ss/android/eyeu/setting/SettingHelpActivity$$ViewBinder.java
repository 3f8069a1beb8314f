/*
 * Connects the six view fields of SettingHelpActivity to views looked up by id, and clears them
 * again. `bind` looks up each id as required and casts the view to the field's declared type,
 * except `addView`, which stays a plain View. `unbind` nulls the same six fields, so the activity
 * stops holding those views.
 */
package com.ss.android.eyeu.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class SettingHelpActivity$$ViewBinder<T extends SettingHelpActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * `findRequiredView` fails with the quoted field description when the source has no view with
   * that id, so the layout must contain all six ids.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
    target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
    view = finder.findRequiredView(source, R.id.setting_help_email, "field 'emailEdt'");
    target.emailEdt = finder.castView(view, R.id.setting_help_email, "field 'emailEdt'");
    view = finder.findRequiredView(source, R.id.setting_help_feedback, "field 'feedBackEdt'");
    target.feedBackEdt = finder.castView(view, R.id.setting_help_feedback, "field 'feedBackEdt'");
    view = finder.findRequiredView(source, R.id.setting_help_add, "field 'addView'");
    target.addView = view;
    view = finder.findRequiredView(source, R.id.setting_help_group, "field 'addGroupView'");
    target.addGroupView = finder.castView(view, R.id.setting_help_group, "field 'addGroupView'");
    view = finder.findRequiredView(source, R.id.setting_help_submit, "field 'submitView'");
    target.submitView = finder.castView(view, R.id.setting_help_submit, "field 'submitView'");
  }

  @Override
  public void unbind(T target) {
    target.backBtn = null;
    target.emailEdt = null;
    target.feedBackEdt = null;
    target.addView = null;
    target.addGroupView = null;
    target.submitView = null;
  }
}
