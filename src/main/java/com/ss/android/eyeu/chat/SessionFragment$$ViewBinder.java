/*
 * Binds SessionFragment's recyclerView, setUpImageBtn and contactBtn fields to views found by id
 * in the source, and clears them on unbind. Each lookup is required, so a layout lacking one of
 * these ids fails at bind time. castView converts each found view to its field's type.
 */
package com.ss.android.eyeu.chat;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class SessionFragment$$ViewBinder<T extends com.ss.android.eyeu.chat.SessionFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.seesion_setup, "field 'setUpImageBtn'");
        target.setUpImageBtn = finder.castView(view, R.id.seesion_setup, "field 'setUpImageBtn'");
        view = finder.findRequiredView(source, R.id.seesion_contact, "field 'contactBtn'");
        target.contactBtn = finder.castView(view, R.id.seesion_contact, "field 'contactBtn'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.setUpImageBtn = null;
        target.contactBtn = null;
    }
}
