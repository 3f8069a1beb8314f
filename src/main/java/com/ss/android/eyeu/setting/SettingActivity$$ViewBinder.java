/*
 * Fills the view fields of a SettingActivity from its layout and clears them again. bind first
 * lets BackActivity's binder fill the inherited fields, then looks up each field's view id in
 * source. findRequiredView fails with an error naming the field when that id is absent. castView
 * converts the found View to the field's declared type, reusing the same description in its error
 * message. unbind calls the parent first, then nulls exactly the fields that bind set, so the
 * activity holds no view references once unbound. A field added to SettingActivity with @Bind
 * needs a matching line in both methods.
 */
package com.ss.android.eyeu.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity$$ViewBinder;

public class SettingActivity$$ViewBinder<T extends SettingActivity> extends BackActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        // contentRetrievePassword, contentProfile and contentEmoji are plain View fields, so they
        // skip castView. Every other field needs the cast to its TextView, ImageView or
        // SimpleDraweeView type.
        target.contentRetrievePassword = finder.findRequiredView(source, R.id.content_retrieve_password, "field 'contentRetrievePassword'");
        target.passwordNone = finder.castView(finder.findRequiredView(source, R.id.setting_password_none, "field 'passwordNone'"), R.id.setting_password_none, "field 'passwordNone'");
        target.contentProfile = finder.findRequiredView(source, R.id.content_profile, "field 'contentProfile'");
        target.profileName = finder.castView(finder.findRequiredView(source, R.id.setting_profile_name, "field 'profileName'"), R.id.setting_profile_name, "field 'profileName'");
        target.profileAccount = finder.castView(finder.findRequiredView(source, R.id.setting_profile_account, "field 'profileAccount'"), R.id.setting_profile_account, "field 'profileAccount'");
        target.profileIcon = finder.castView(finder.findRequiredView(source, R.id.setting_profile_icon, "field 'profileIcon'"), R.id.setting_profile_icon, "field 'profileIcon'");
        target.contentEmoji = finder.findRequiredView(source, R.id.content_emoji, "field 'contentEmoji'");
        target.emojiIcon = finder.castView(finder.findRequiredView(source, R.id.content_emoji_icon, "field 'emojiIcon'"), R.id.content_emoji_icon, "field 'emojiIcon'");
        target.settingShare = finder.castView(finder.findRequiredView(source, R.id.setting_share, "field 'settingShare'"), R.id.setting_share, "field 'settingShare'");
        target.settingHelp = finder.castView(finder.findRequiredView(source, R.id.setting_help, "field 'settingHelp'"), R.id.setting_help, "field 'settingHelp'");
        target.settingAbout = finder.castView(finder.findRequiredView(source, R.id.setting_about, "field 'settingAbout'"), R.id.setting_about, "field 'settingAbout'");
        target.settingPush = finder.castView(finder.findRequiredView(source, R.id.setting_push, "field 'settingPush'"), R.id.setting_push, "field 'settingPush'");
        target.settingBlack = finder.castView(finder.findRequiredView(source, R.id.setting_black, "field 'settingBlack'"), R.id.setting_black, "field 'settingBlack'");
        target.debugTest = finder.castView(finder.findRequiredView(source, R.id.setting_debug_test, "field 'debugTest'"), R.id.setting_debug_test, "field 'debugTest'");
        target.settingPhone = finder.castView(finder.findRequiredView(source, R.id.setting_phone, "field 'settingPhone'"), R.id.setting_phone, "field 'settingPhone'");
        target.magicAutoPlay = finder.castView(finder.findRequiredView(source, R.id.magic_auto_play, "field 'magicAutoPlay'"), R.id.magic_auto_play, "field 'magicAutoPlay'");
        target.magicDesktopPlay = finder.castView(finder.findRequiredView(source, R.id.magic_desktop_play, "field 'magicDesktopPlay'"), R.id.magic_desktop_play, "field 'magicDesktopPlay'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Nulls the same seventeen fields that bind assigned. Keep this list in step with bind
        // whenever a field is added or removed.
        target.contentRetrievePassword = null;
        target.passwordNone = null;
        target.contentProfile = null;
        target.profileName = null;
        target.profileAccount = null;
        target.profileIcon = null;
        target.contentEmoji = null;
        target.emojiIcon = null;
        target.settingShare = null;
        target.settingHelp = null;
        target.settingAbout = null;
        target.settingPush = null;
        target.settingBlack = null;
        target.debugTest = null;
        target.settingPhone = null;
        target.magicAutoPlay = null;
        target.magicDesktopPlay = null;
    }
}
