/*
 * Binds BlackActivity's search field, clear-text icon, contact list and empty-state view from its
 * layout, after the base activity's own bindings. unbind clears the same fields. A click on the
 * clear icon, routed through DebouncingOnClickListener, calls the activity's no-argument onClick.
 */
package com.ss.android.eyeu.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity$$ViewBinder;

public class BlackActivity$$ViewBinder<T extends BlackActivity> extends BackActivity$$ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so inherited fields are filled before this class's fields.
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = (EditText) finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = (View) finder.findRequiredView(source, R.id.ivClearText, "field 'ivClearText' and method 'onClick'");
    target.ivClearText = (ImageView) finder.castView(view, R.id.ivClearText, "field 'ivClearText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.lv_contacts, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.lv_contacts, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    // emptyText is stored as a plain View with no cast, so any view type under that id is
    // accepted.
    target.emptyText = view;
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);


    // These fields are nulled after the base unbind, so the activity keeps no references to its
    // views.
    target.etSearch = null;
    target.ivClearText = null;
    target.recyclerView = null;
    target.emptyText = null;
  }
}
