/*
 * Wires SendActivity's search, clear, empty-state, content, send and title views from the given
 * source by resource id, on top of the bindings the BackActivity binder already makes. bind fills
 * the fields and unbind nulls them again, so each bind needs a matching unbind.
 */
package com.ss.android.eyeu.contacts.sendTo;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity$$ViewBinder;

public class SendActivity$$ViewBinder<T extends SendActivity> extends BackActivity$$ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first so the inherited fields are set before this class's own fields.
    super.bind(finder, target, source);

    View view;
    // Each lookup is required: a missing id or a wrong view type makes the finder fail, and the
    // quoted field name appears in the error.
    view = (View) finder.findRequiredView(source, R.id.et_search, "field 'searchText'");
    target.searchText = (EditText) finder.castView(view, R.id.et_search, "field 'searchText'");
    view = (View) finder.findRequiredView(source, R.id.ivClearText, "field 'clearText'");
    // Fields typed as plain View need no castView check.
    target.clearText = (View) view;
    view = (View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyView'");
    target.emptyView = (View) view;
    view = (View) finder.findRequiredView(source, R.id.contacts_send_content, "field 'sendContent'");
    target.sendContent = (LinearLayout) finder.castView(view, R.id.contacts_send_content, "field 'sendContent'");
    view = (View) finder.findRequiredView(source, R.id.contacts_send, "field 'sendBtn'");
    target.sendBtn = (View) view;
    view = (View) finder.findRequiredView(source, R.id.bar_title, "field 'titile'");
    target.titile = (TextView) finder.castView(view, R.id.bar_title, "field 'titile'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing the references releases the views so the activity stops holding them.
    target.searchText = null;
    target.clearText = null;
    target.emptyView = null;
    target.sendContent = null;
    target.sendBtn = null;
    target.titile = null;
  }
}
