/*
 * Wires BackActivity's toolbar and title fields through ButterKnife: bind finds each view by id in
 * the source and casts it into the matching field, and unbind nulls both fields so the activity no
 * longer holds them.
 */
package com.ss.android.eyeu.base;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class BackActivity$$ViewBinder<T extends BackActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, citing the quoted field, when the id is absent, so a layout
        // missing either view cannot bind.
        view = finder.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack'");
        target.toolbarBack = finder.castView(view, R.id.toolbar_back, "field 'toolbarBack'");
        view = finder.findRequiredView(source, R.id.bar_title, "field 'barTitle'");
        target.barTitle = finder.castView(view, R.id.bar_title, "field 'barTitle'");
    }

    @Override
    public void unbind(T target) {
        target.toolbarBack = null;
        target.barTitle = null;
    }

}
