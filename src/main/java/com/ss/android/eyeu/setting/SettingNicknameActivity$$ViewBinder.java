/*
 * Connects the six view fields of SettingNicknameActivity to views looked up by id, and clears
 * them on `unbind`. Each lookup is required, and each view is cast to the field's declared type
 * except `cleanText`, which is kept as a plain View. `unbind` nulls those same six fields.
 */
package com.ss.android.eyeu.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class SettingNicknameActivity$$ViewBinder<T extends SettingNicknameActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id fails here with the quoted field description, so the layout must hold all six.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
    target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
    view = finder.findRequiredView(source, R.id.setting_edit, "field 'settingEdit'");
    target.settingEdit = finder.castView(view, R.id.setting_edit, "field 'settingEdit'");
    view = finder.findRequiredView(source, R.id.clean_setting_edit, "field 'cleanText'");
    target.cleanText = view;
    view = finder.findRequiredView(source, R.id.setting_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.setting_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.setting_save, "field 'titleSave'");
    target.titleSave = finder.castView(view, R.id.setting_save, "field 'titleSave'");
    view = finder.findRequiredView(source, R.id.setting_max_num, "field 'maxNum'");
    target.maxNum = finder.castView(view, R.id.setting_max_num, "field 'maxNum'");
  }

  @Override
  public void unbind(T target) {
    target.backBtn = null;
    target.settingEdit = null;
    target.cleanText = null;
    target.titleView = null;
    target.titleSave = null;
    target.maxNum = null;
  }
}
