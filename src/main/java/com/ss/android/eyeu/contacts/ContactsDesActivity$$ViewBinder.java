/*
 * Binds the views of a ContactsDesActivity layout to the activity's fields and routes clicks from
 * six views to its single onClick method. bind first lets the BackActivity binder fill the
 * inherited views. It then looks up each required view by id, casts it to the field's type and,
 * for clickable views, attaches a debouncing listener. unbind clears the same seven fields after
 * the parent clears its own.
 */
package com.ss.android.eyeu.contacts;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity$$ViewBinder;

public class ContactsDesActivity$$ViewBinder<T extends ContactsDesActivity> extends BackActivity$$ViewBinder<T> {
  /**
   * Each lookup throws if the id is missing from source, and the quoted description goes into the
   * error message, so a layout lacking one of these ids fails at bind time instead of leaving a
   * null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.avatar_icon, "field 'avatarIcon'");
    target.avatarIcon = finder.castView(view, R.id.avatar_icon, "field 'avatarIcon'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.name_des, "field 'nameDes'");
    target.nameDes = finder.castView(view, R.id.name_des, "field 'nameDes'");
    view = finder.findRequiredView(source, R.id.contact_setting_to_top, "field 'settingToTop'");
    target.settingToTop = finder.castView(view, R.id.contact_setting_to_top, "field 'settingToTop'");
    view = finder.findRequiredView(source, R.id.contact_setting_24H, "field 'settingTo24H'");
    target.settingTo24H = finder.castView(view, R.id.contact_setting_24H, "field 'settingTo24H'");
    // This view is both stored and made clickable, so its description names the field and the
    // method, and a missing-view error points at both.
    view = finder.findRequiredView(source, R.id.contact_setting_to_black_list, "field 'blackListText' and method 'onClick'");
    target.blackListText = finder.castView(view, R.id.contact_setting_to_black_list, "field 'blackListText'");
    // All six listeners forward to the same target.onClick, so onClick has to tell the views apart
    // by the View it receives. DebouncingOnClickListener drops further clicks until it re-enables
    // itself on the main thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.contact_setting_delete, "field 'deleteText' and method 'onClick'");
    target.deleteText = finder.castView(view, R.id.contact_setting_delete, "field 'deleteText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // send_text, send_video, send_share and contact_setting_clean get only a listener and no
    // field, which is why unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.send_text, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.send_video, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.send_share, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.contact_setting_clean, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the listeners set in bind stay on the views and still reference
   * the target.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.avatarIcon = null;
    target.name = null;
    target.nameDes = null;
    target.settingToTop = null;
    target.settingTo24H = null;
    target.blackListText = null;
    target.deleteText = null;
  }
}
