/*
 * Sets ChatInputActivity's single ChatInputPanel field from the view with id chat_input_panel in
 * the source, and resets it to null on unbind.
 */
package com.ss.android.eyeu.chat;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.chat.ui.widget.ChatInputPanel;
import com.ss.android.eyeu.R;

public class ChatInputActivity$$ViewBinder<T extends ChatInputActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing or mistyped view raises an error naming this field.
    view = finder.findRequiredView(source, R.id.chat_input_panel, "field 'chatInputPanel'");
    target.chatInputPanel = finder.castView(view, R.id.chat_input_panel, "field 'chatInputPanel'");
  }

  @Override public void unbind(T target) {
    target.chatInputPanel = null;
  }
}
