/*
 * Copies four views from a layout source into MagicExpressActivity's bound fields and clears them
 * again. bind finds each view by resource id through the finder and casts it to the field's type,
 * naming the field in case the view is missing. unbind nulls the same four fields so the activity
 * no longer holds its views.
 */
package com.ss.android.eyeu.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.chat.magic.MagicChatView;
import com.ss.android.eyeu.widget.MagicExpressView;

public class MagicExpressActivity$$ViewBinder<T extends MagicExpressActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        // The close button is stored as a plain View, so it needs no cast through the finder.
        target.close = (View) finder.findRequiredView(source, R.id.close, "field 'close'");
        target.myExpress = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.my_express, "field 'myExpress'"), R.id.my_express, "field 'myExpress'");
        target.magicExpressView = (MagicExpressView) finder.castView((View) finder.findRequiredView(source, R.id.magic_express, "field 'magicExpressView'"), R.id.magic_express, "field 'magicExpressView'");
        target.magicChatView = (MagicChatView) finder.castView((View) finder.findRequiredView(source, R.id.chat_view, "field 'magicChatView'"), R.id.chat_view, "field 'magicChatView'");
    }

    @Override
    public void unbind(T target) {
        target.close = null;
        target.myExpress = null;
        target.magicExpressView = null;
        target.magicChatView = null;
    }
}
