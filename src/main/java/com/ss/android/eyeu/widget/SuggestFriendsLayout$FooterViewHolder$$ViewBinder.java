/*
 * Fills the footer holder's two annotated text fields from the view tree passed as source, failing
 * if either id is absent, and clears both on unbind.
 */
package com.ss.android.eyeu.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class SuggestFriendsLayout$FooterViewHolder$$ViewBinder<T extends SuggestFriendsLayout.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.addMoreView = finder.castView((View) finder.findRequiredView(source, R.id.add_more, "field 'addMoreView'"), R.id.add_more, "field 'addMoreView'");
    target.hintText = finder.castView((View) finder.findRequiredView(source, R.id.hint_text, "field 'hintText'"), R.id.hint_text, "field 'hintText'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the holder drop its references to the inflated views.
    target.addMoreView = null;
    target.hintText = null;
  }
}
