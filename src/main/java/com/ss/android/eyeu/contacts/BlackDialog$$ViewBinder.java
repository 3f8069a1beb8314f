/*
 * Fills BlackDialog's name and description text views from the dialog's content, and nulls them
 * again on unbind. It has no base binder and registers no listeners.
 */
package com.ss.android.eyeu.contacts;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class BlackDialog$$ViewBinder<T extends BlackDialog> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView fails if the id is missing, naming the field in its message.
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.name_des, "field 'nameDes'");
    target.nameDes = (TextView) finder.castView(view, R.id.name_des, "field 'nameDes'");
  }

  @Override
  public void unbind(T target) {


    target.name = null;
    target.nameDes = null;
  }
}
