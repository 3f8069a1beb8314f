/*
 * Contract for the bar drawn with indicator items: where it sits, its length and offset per pager
 * position, scroll updates, and the view drawn.
 */
package com.ss.android.eyeu.common.viewpager.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
  enum Gravity{
    TOP,
    TOP_FLOAT,
    BOTTOM,
    BOTTOM_FLOAT,
    CENTENT,
    CENTENT_BACKGROUND,
  }

  Gravity getGravity();

  int getBarLength(int pagerPosition);

  int getBarOffset(int pagerPosition);

  void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

  View getView();

}
