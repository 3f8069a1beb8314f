/*
 * Looks up the six annotated views of a suggestion row by id under source and assigns them to the
 * holder; every lookup is required, so a missing id fails the bind, and unbind nulls each field
 * again.
 */
package com.ss.android.eyeu.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class SuggestFriendsLayout$SuggestViewHolder$$ViewBinder<T extends SuggestFriendsLayout.SuggestViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.avatarView = finder.castView((View) finder.findRequiredView(source, R.id.avatar, "field 'avatarView'"), R.id.avatar, "field 'avatarView'");
    target.userTitle = finder.castView((View) finder.findRequiredView(source, R.id.user_title, "field 'userTitle'"), R.id.user_title, "field 'userTitle'");
    target.brief = finder.castView((View) finder.findRequiredView(source, R.id.brief, "field 'brief'"), R.id.brief, "field 'brief'");
    // The two button fields are typed as plain View, so they are assigned by direct cast rather
    // than through castView.
    target.ignoreBtn = (View) finder.findRequiredView(source, R.id.ignore, "field 'ignoreBtn'");
    target.addBtn = (View) finder.findRequiredView(source, R.id.add, "field 'addBtn'");
    target.actionHintText = finder.castView((View) finder.findRequiredView(source, R.id.action_hint, "field 'actionHintText'"), R.id.action_hint, "field 'actionHintText'");
  }

  @Override
  public void unbind(T target) {
    target.avatarView = null;
    target.userTitle = null;
    target.brief = null;
    target.ignoreBtn = null;
    target.addBtn = null;
    target.actionHintText = null;
  }
}
