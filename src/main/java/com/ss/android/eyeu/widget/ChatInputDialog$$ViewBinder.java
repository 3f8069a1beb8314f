/*
 * Copies two views from an inflated layout into a ChatInputDialog's fields by id, and nulls both
 * again on unbind so the dialog keeps no views afterwards.
 */
package com.ss.android.eyeu.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class ChatInputDialog$$ViewBinder<T extends ChatInputDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.chat_input_panel, "field 'chatInputPanel'");
        target.chatInputPanel = finder.castView(view, R.id.chat_input_panel, "field 'chatInputPanel'");
        view = finder.findRequiredView(source, R.id.keyboard_layout, "field 'paddingLayout'");
        // The padding view needs no cast because its field is a plain View.
        target.paddingLayout = view;
    }

    @Override
    public void unbind(T target) {
        target.chatInputPanel = null;
        target.paddingLayout = null;
    }
}
