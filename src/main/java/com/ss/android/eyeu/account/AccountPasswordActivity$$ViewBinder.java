/*
 * Connects the views of an account password screen to fields of an AccountPasswordActivity and
 * sends clicks on five of them to its single onClick method. bind lets the parent binder attach
 * its own views first. It then finds each view by id in the source, casts it into the matching
 * field, and for all but num adds a debouncing click listener. unbind clears the same six fields
 * after the parent clears its own.
 */
package com.ss.android.eyeu.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity$$ViewBinder;

public class AccountPasswordActivity$$ViewBinder<T extends AccountPasswordActivity> extends BackActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Calling the parent first means views shared with the back-button screen are bound before
        // this screen's views.
        super.bind(finder, target, source);
        View view;
        // The quoted description is used in the failure message if the layout lacks this id; num
        // only gets a field, never a listener.
        view = finder.findRequiredView(source, R.id.num, "field 'num'");
        target.num = finder.castView(view, R.id.num, "field 'num'");
        view = finder.findRequiredView(source, R.id.edt_code, "field 'edtCode' and method 'onClick'");
        target.edtCode = finder.castView(view, R.id.edt_code, "field 'edtCode'");
        // A debouncing listener ignores further clicks until its posted re-enable runs, so a quick
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // All five listeners share this one method, so onClick must tell the views apart
                // by clickedView's id.
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.edt_password, "field 'edtPassword' and method 'onClick'");
        target.edtPassword = finder.castView(view, R.id.edt_password, "field 'edtPassword'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.show_password, "field 'mShowPassword' and method 'onClick'");
        target.mShowPassword = finder.castView(view, R.id.show_password, "field 'mShowPassword'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.re_send_text, "field 'reSend' and method 'onClick'");
        target.reSend = finder.castView(view, R.id.re_send_text, "field 'reSend'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
        target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Each field assigned in bind is set back to null here, so the target keeps no view
        // references after unbind.
        target.num = null;
        target.edtCode = null;
        target.edtPassword = null;
        target.mShowPassword = null;
        target.reSend = null;
        target.btnConfirm = null;
    }
}
