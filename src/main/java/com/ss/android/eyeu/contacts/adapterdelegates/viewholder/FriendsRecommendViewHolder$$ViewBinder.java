/*
 * Looks up each view of a recommend row by id, assigns it to the matching field of the holder, and
 * clears those fields in unbind. findRequiredView fails when an id is missing from the inflated
 * layout, naming the field in its message. castView converts the found view to the field's type.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class FriendsRecommendViewHolder$$ViewBinder<T extends FriendsRecommendViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_action, "field 'actionText'");
    target.actionText = finder.castView(view, R.id.list_action, "field 'actionText'");
    view = finder.findRequiredView(source, R.id.list_name, "field 'name'");
    target.name = finder.castView(view, R.id.list_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.list_name_des, "field 'nameDes'");
    target.nameDes = finder.castView(view, R.id.list_name_des, "field 'nameDes'");
    view = finder.findRequiredView(source, R.id.list_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.list_icon, "field 'icon'");
  }

  /**
   * Setting the fields to null drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.actionText = null;
    target.name = null;
    target.nameDes = null;
    target.icon = null;
  }
}
