/*
 * Binds ContactsAddActivity's avatar image, name and account text views, and its add-action view,
 * after the base activity's bindings. unbind nulls the same four fields after the base unbind. No
 * listeners are attached here, so any click handling on the add action is set elsewhere.
 */
package com.ss.android.eyeu.contacts;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity$$ViewBinder;

public class ContactsAddActivity$$ViewBinder<T extends ContactsAddActivity> extends BackActivity$$ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.avatar_icon, "field 'avatarIcon'");
    // The avatar is cast to SimpleDraweeView, so the layout must use that view type under this id.
    target.avatarIcon = (SimpleDraweeView) finder.castView(view, R.id.avatar_icon, "field 'avatarIcon'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.account, "field 'account'");
    target.account = (TextView) finder.castView(view, R.id.account, "field 'account'");
    view = (View) finder.findRequiredView(source, R.id.add_action, "field 'addAction'");
    // addAction is kept as an uncast View, so any view type can serve as the add button.
    target.addAction = view;
  }

  @Override
  public void unbind(T target) {
    // The base fields are released first, then this activity's own four.
    super.unbind(target);


    target.avatarIcon = null;
    target.name = null;
    target.account = null;
    target.addAction = null;
  }
}
