/*
 * Fills a friend-request holder's fields from its row by id and nulls them again in unbind. Each
 * lookup is required, so a layout lacking one of these ids fails at bind time. The content field
 * is kept as a plain View without a cast, while the others are cast to their field types.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class FriendsRequestViewHolder$$ViewBinder<T extends FriendsRequestViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_ignore, "field 'ignore'");
    target.ignore = finder.castView(view, R.id.list_ignore, "field 'ignore'");
    view = finder.findRequiredView(source, R.id.list_accept, "field 'accept'");
    target.accept = finder.castView(view, R.id.list_accept, "field 'accept'");
    view = finder.findRequiredView(source, R.id.list_name, "field 'name'");
    target.name = finder.castView(view, R.id.list_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.list_name_des, "field 'nameDes'");
    target.nameDes = finder.castView(view, R.id.list_name_des, "field 'nameDes'");
    view = finder.findRequiredView(source, R.id.list_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.list_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
  }

  /**
   * Clears every field that bind set.
   */
  @Override public void unbind(T target) {
    target.ignore = null;
    target.accept = null;
    target.name = null;
    target.nameDes = null;
    target.icon = null;
    target.content = null;
  }
}
