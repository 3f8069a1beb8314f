/*
 * Connects CollageSelectPage to its layout: the constructor looks up the four fields by id and
 * wires the next and back buttons to onNextBtnClick and onBackClick, and unbind reverses all of
 * it, once only.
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

public class CollageSelectPage_ViewBinding implements Unbinder {
  private CollageSelectPage target;

  /**
   * The next button, kept so unbind can detach its click listener.
   */
  private View view2131755337;

  /**
   * The back button has no field on the page, so this is the only reference used to detach its
   * listener.
   */
  private View view2131755335;

  @UiThread
  public CollageSelectPage_ViewBinding(final CollageSelectPage target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted description when the id is missing or the view has
    // another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'mFastScroller'", RecyclerViewFastScroller.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'onNextBtnClick'");
    target.mNext = view;
    view2131755337 = view;
    // The debouncing listener lets one click through and ignores rapid repeats until it resets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextBtnClick();
      }
    });
    target.mSubTitleText = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'mSubTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    view2131755335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollageSelectPage target = this.target;
    // A second unbind is an error, since the fields were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mFastScroller = null;
    target.mNext = null;
    target.mSubTitleText = null;

    // Removing the listeners drops their references to the page.
    view2131755337.setOnClickListener(null);
    view2131755337 = null;
    view2131755335.setOnClickListener(null);
    view2131755335 = null;
  }
}
