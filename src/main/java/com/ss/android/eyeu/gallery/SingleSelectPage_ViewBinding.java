/*
 * Connects SingleSelectPage's three view fields and its back button to views found in the source
 * hierarchy, and releases them in unbind. Each lookup is required, so a missing id or a wrong type
 * stops binding with an exception. Back clicks pass through a debouncing listener before reaching
 * onBackClick.
 */
package com.ss.android.eyeu.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.view.RecyclerViewFastScroller;

public class SingleSelectPage_ViewBinding implements Unbinder {
  private SingleSelectPage target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View backView;

  @UiThread
  public SingleSelectPage_ViewBinding(final SingleSelectPage target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'mFastScroller'", RecyclerViewFastScroller.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleSelectPage target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mFastScroller = null;
    target.mTitle = null;

    // Removing the listener stops later back clicks from reaching a page whose view fields are now
    // null.
    backView.setOnClickListener(null);
    backView = null;
  }
}
