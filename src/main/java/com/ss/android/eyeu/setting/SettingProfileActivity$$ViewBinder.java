/*
 * Looks up each view of the profile settings screen by id in the given source and stores it in the
 * matching field of the target activity, casting it where the field has a narrower type than View.
 * unbind clears the same eleven fields. bind must run after the layout is inflated, because every
 * lookup is required.
 */
package com.ss.android.eyeu.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

public class SettingProfileActivity$$ViewBinder<T extends com.ss.android.eyeu.setting.SettingProfileActivity> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
        // castView converts the found view to the field's declared type. The quoted text names the
        // field in the error raised if the lookup or the cast fails.
        target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
        view = finder.findRequiredView(source, R.id.profile_icon, "field 'profileIcon'");
        target.profileIcon = finder.castView(view, R.id.profile_icon, "field 'profileIcon'");
        view = finder.findRequiredView(source, R.id.content_profile_icon, "field 'contentProfileIcon'");
        // The content_ rows are held as plain View fields, so they are assigned without a cast.
        target.contentProfileIcon = view;
        view = finder.findRequiredView(source, R.id.profile_name, "field 'profileName'");
        target.profileName = finder.castView(view, R.id.profile_name, "field 'profileName'");
        view = finder.findRequiredView(source, R.id.content_profile_name, "field 'contentProfileName'");
        target.contentProfileName = view;
        // The gender field is bound from the profile_name_gender id.
        view = finder.findRequiredView(source, R.id.profile_name_gender, "field 'profileGender'");
        target.profileGender = finder.castView(view, R.id.profile_name_gender, "field 'profileGender'");
        view = finder.findRequiredView(source, R.id.content_profile_gender, "field 'contentProfileGender'");
        target.contentProfileGender = view;
        view = finder.findRequiredView(source, R.id.profile_birthday, "field 'profileBirthday'");
        target.profileBirthday = finder.castView(view, R.id.profile_birthday, "field 'profileBirthday'");
        view = finder.findRequiredView(source, R.id.content_profile_birthday, "field 'contentProfileBirthday'");
        target.contentProfileBirthday = view;
        view = finder.findRequiredView(source, R.id.content_login_out, "field 'contentLoginout'");
        target.contentLoginout = view;
        view = finder.findRequiredView(source, R.id.profile_account, "field 'account'");
        target.account = finder.castView(view, R.id.profile_account, "field 'account'");
    }

    /**
     * Nulls every field set in bind so the activity no longer holds its views. The fields must not
     * be used again until bind runs.
     */
    @Override public void unbind(T target) {
        target.backBtn = null;
        target.profileIcon = null;
        target.contentProfileIcon = null;
        target.profileName = null;
        target.contentProfileName = null;
        target.profileGender = null;
        target.contentProfileGender = null;
        target.profileBirthday = null;
        target.contentProfileBirthday = null;
        target.contentLoginout = null;
        target.account = null;
    }
}
