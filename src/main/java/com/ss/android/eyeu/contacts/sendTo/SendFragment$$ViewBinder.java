/*
 * Sets SendFragment's recyclerView from the lv_contacts view in the given source and clears it
 * again on unbind.
 */
package com.ss.android.eyeu.contacts.sendTo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class SendFragment$$ViewBinder<T extends SendFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.lv_contacts, "field 'recyclerView'");
    // A missing id or a view that is not a RecyclerView makes the finder fail.
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.lv_contacts, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    // Nulling the field releases the view.
    target.recyclerView = null;
  }
}
