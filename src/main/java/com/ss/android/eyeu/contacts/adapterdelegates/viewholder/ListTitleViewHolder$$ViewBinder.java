/*
 * Finds the title text view of a header row by id, assigns it to titleView, and clears that field
 * in unbind. The id must exist in the layout.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class ListTitleViewHolder$$ViewBinder<T extends ListTitleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.list_title, "field 'titleView'");
  }

  @Override public void unbind(T target) {
    target.titleView = null;
  }
}
