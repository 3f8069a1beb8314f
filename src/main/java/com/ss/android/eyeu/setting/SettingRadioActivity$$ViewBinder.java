/*
 * Binds the back button, title text and radio group of the radio settings screen into the target
 * activity's fields by id. unbind nulls those three fields again.
 */
package com.ss.android.eyeu.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class SettingRadioActivity$$ViewBinder<T extends com.ss.android.eyeu.setting.SettingRadioActivity> implements butterknife.ButterKnife.ViewBinder<T> {

    /**
     * Each lookup is required and is cast to the field's type. A missing or mismatched view is
     * reported with the quoted field name.
     */
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
        target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
        view = finder.findRequiredView(source, R.id.setting_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.setting_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
        target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    }

    /**
     * Clears the three references set by bind.
     */
    @Override public void unbind(T target) {
        target.backBtn = null;
        target.titleView = null;
        target.radioGroup = null;
    }
}
