/*
 * Binds a FriendToChatDialog's name, description and avatar views to its fields and sends clicks
 * from seven views to its single onClick method. bind looks up each required view by id in source,
 * casts the three stored views to their field types and attaches a debouncing listener to every
 * clickable view, and unbind clears the three fields. It implements ButterKnife.ViewBinder
 * directly, so there is no parent binder and no inherited views are bound.
 */
package com.ss.android.eyeu.contacts;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ss.android.eyeu.R;

public class FriendToChatDialog$$ViewBinder<T extends com.ss.android.eyeu.contacts.FriendToChatDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView throw, so the dialog's layout must contain all nine ids
   * looked up here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.name_des, "field 'nameDes'");
    target.nameDes = finder.castView(view, R.id.name_des, "field 'nameDes'");
    // avatar_icon is the only stored view that is also clickable, so its description names both
    // the field and onClick.
    view = finder.findRequiredView(source, R.id.avatar_icon, "field 'avatarIcon' and method 'onClick'");
    target.avatarIcon = finder.castView(view, R.id.avatar_icon, "field 'avatarIcon'");
    // Every listener here calls the same method, and the debouncing listener ignores further
    // clicks until it re-enables itself on the main thread, so rapid taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
    view = finder.findRequiredView(source, R.id.contact_setting, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // dialog_content and dialog_root have no fields and are bound only so that clicks reach onClick.
    // There, a content click is ignored and a root click dismisses the dialog.
    view = finder.findRequiredView(source, R.id.dialog_content, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_root, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the three fields are cleared; the listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.nameDes = null;
    target.avatarIcon = null;
  }
}
