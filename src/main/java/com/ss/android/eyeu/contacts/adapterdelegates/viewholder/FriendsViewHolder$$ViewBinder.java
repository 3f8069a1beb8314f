/*
 * Assigns a friend row's name, description, icon, content area and radio button from the inflated
 * layout by id, and clears them again in unbind. Every lookup is required, so a missing id makes
 * bind fail and names the field. contentView is stored as a plain View without a cast.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class FriendsViewHolder$$ViewBinder<T extends FriendsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_name, "field 'name'");
    target.name = finder.castView(view, R.id.list_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.list_name_des, "field 'nameDes'");
    target.nameDes = finder.castView(view, R.id.list_name_des, "field 'nameDes'");
    view = finder.findRequiredView(source, R.id.list_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.list_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
    target.contentView = view;
    // castView returns the found view typed to match the radioButton field.
    view = finder.findRequiredView(source, R.id.radioButton, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.radioButton, "field 'radioButton'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.nameDes = null;
    target.icon = null;
    target.contentView = null;
    target.radioButton = null;
  }
}
