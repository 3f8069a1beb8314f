/*
 * Binds seven view fields of an AccountCodesCheckActivity to views found by resource id, and later
 * clears them. bind looks up each id in the given source through the finder, then casts the view
 * to its field's type; unbind sets the same fields back to null. bind must run before the fields
 * are read.
 */
package com.ss.android.eyeu.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class AccountCodesCheckActivity$$ViewBinder<T extends AccountCodesCheckActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent; the quoted field name identifies which binding
    // failed.
    view = finder.findRequiredView(source, R.id.num, "field 'numShow'");
    target.numShow = finder.castView(view, R.id.num, "field 'numShow'");
    view = finder.findRequiredView(source, R.id.re_send, "field 'reSend'");
    target.reSend = finder.castView(view, R.id.re_send, "field 'reSend'");
    view = finder.findRequiredView(source, R.id.ed_code_1, "field 'edCode1'");
    target.edCode1 = finder.castView(view, R.id.ed_code_1, "field 'edCode1'");
    view = finder.findRequiredView(source, R.id.ed_code_2, "field 'edCode2'");
    target.edCode2 = finder.castView(view, R.id.ed_code_2, "field 'edCode2'");
    view = finder.findRequiredView(source, R.id.ed_code_3, "field 'edCode3'");
    target.edCode3 = finder.castView(view, R.id.ed_code_3, "field 'edCode3'");
    view = finder.findRequiredView(source, R.id.ed_code_4, "field 'edCode4'");
    target.edCode4 = finder.castView(view, R.id.ed_code_4, "field 'edCode4'");
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
    target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is cleared here; a field added there needs a matching line here.
    target.numShow = null;
    target.reSend = null;
    target.edCode1 = null;
    target.edCode2 = null;
    target.edCode3 = null;
    target.edCode4 = null;
    target.backBtn = null;
  }
}
