/*
 * Looks up the view pager and the tab indicator by their ids in the source and assigns them to
 * MainActivity's fields. findRequiredView and castView report a missing view or one of the wrong
 * type using the quoted field name. unbind nulls both fields so the activity no longer holds the
 * views.
 */
package com.ss.android.eyeu;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.common.viewpager.SViewPager;
import com.ss.android.eyeu.common.viewpager.indicator.ScrollIndicatorView;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_main_viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.activity_main_viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.activity_main_indicator, "field 'scrollIndicatorView'");
    target.scrollIndicatorView = finder.castView(view, R.id.activity_main_indicator, "field 'scrollIndicatorView'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.scrollIndicatorView = null;
  }
}
