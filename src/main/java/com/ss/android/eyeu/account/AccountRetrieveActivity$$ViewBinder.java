/*
 * Binds the password-retrieval screen's views into the activity's fields once the parent binder
 * has bound its own. It wires the clear icon and the confirm button to the activity's one onClick
 * through debounced listeners. Unbind calls the parent first, then nulls the same three fields.
 */
package com.ss.android.eyeu.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity$$ViewBinder;

public class AccountRetrieveActivity$$ViewBinder<T extends AccountRetrieveActivity> extends BackActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Calling the parent first binds the base screen's views before this screen's views are
        // looked up.
        super.bind(finder, target, source);

        View view;
        // findRequiredView throws if the id is absent, and the quoted text names the field in that
        // error.
        view = finder.findRequiredView(source, R.id.edt_mobile_num, "field 'edtMobileNum'");
        target.edtMobileNum = finder.castView(view, R.id.edt_mobile_num, "field 'edtMobileNum'");
        view = finder.findRequiredView(source, R.id.clean_mobile_num, "field 'cleanMobileNum' and method 'onClick'");
        target.cleanMobileNum = finder.castView(view, R.id.clean_mobile_num, "field 'cleanMobileNum'");
        // The debouncing listener drops extra taps that arrive in quick succession, so a double
        // tap cannot fire onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
        target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Nulling these fields lets the activity stop holding its views after unbind.
        target.edtMobileNum = null;
        target.cleanMobileNum = null;
        target.btnConfirm = null;
    }
}
