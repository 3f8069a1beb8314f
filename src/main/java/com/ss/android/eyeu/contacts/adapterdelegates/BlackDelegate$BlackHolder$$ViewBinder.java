/*
 * Fills BlackHolder's four view fields from a row by id, and clears them again on unbind.
 * findRequiredView fails when an id is missing from the layout, and castView converts each view to
 * its field's type. contentView is kept as a plain View, so it needs no cast.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

public class BlackDelegate$BlackHolder$$ViewBinder<T extends BlackDelegate.BlackHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_icon, "field 'listIcon'");
    target.listIcon = finder.castView(view, R.id.list_icon, "field 'listIcon'");
    view = finder.findRequiredView(source, R.id.list_name, "field 'listName'");
    target.listName = finder.castView(view, R.id.list_name, "field 'listName'");
    view = finder.findRequiredView(source, R.id.list_name_des, "field 'listNameDes'");
    target.listNameDes = finder.castView(view, R.id.list_name_des, "field 'listNameDes'");
    view = finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
    target.contentView = view;
  }

  @Override public void unbind(T target) {
    target.listIcon = null;
    target.listName = null;
    target.listNameDes = null;
    target.contentView = null;
  }
}
