/*
 * Sets the two fields of a list-break holder from the row by id and nulls both in unbind. Each
 * view must exist in the layout, and conten is kept as a plain View without a cast.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class ListBreakViewHolder$$ViewBinder<T extends ListBreakViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_text, "field 'contenText'");
    target.contenText = finder.castView(view, R.id.content_text, "field 'contenText'");
    view = finder.findRequiredView(source, R.id.content, "field 'conten'");
    target.conten = view;
  }

  @Override public void unbind(T target) {
    target.contenText = null;
    target.conten = null;
  }
}
