/*
 * Fills ChatFragment's three view fields with views found by id in a source object through
 * ButterKnife, and clears them on unbind. The fields set here must be reachable from this package,
 * and bind must run before the fragment uses them.
 */
package com.ss.android.eyeu.chat;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.chat.ui.widget.ChatInputPanel;
import com.ss.android.chat.ui.widget.iexpress.IExpressView;
import com.ss.android.eyeu.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so the layout must contain all three views;
    // castView then converts each view to its field's type, and the quoted text only labels the
    // error.
    view = finder.findRequiredView(source, R.id.chat_message_list, "field 'chatMessageListView'");
    target.chatMessageListView = finder.castView(view, R.id.chat_message_list, "field 'chatMessageListView'");
    view = finder.findRequiredView(source, R.id.chat_input_panel, "field 'chatInputPanel'");
    target.chatInputPanel = finder.castView(view, R.id.chat_input_panel, "field 'chatInputPanel'");
    view = finder.findRequiredView(source, R.id.i_express, "field 'iExpressView'");
    target.iExpressView = finder.castView(view, R.id.i_express, "field 'iExpressView'");
  }

  /**
   * Nulls the same three fields that bind set, so the fragment keeps no references to views once
   * unbound.
   */
  @Override public void unbind(T target) {
    target.chatMessageListView = null;
    target.chatInputPanel = null;
    target.iExpressView = null;
  }
}
