/*
 * Keeps a PagerIndicator and a ViewPager in step in both directions. The constructor routes
 * indicator item taps to viewPager.setCurrentItem. It also registers a page listener that forwards
 * scroll events to the indicator, moves the indicator on page selection, and then tells an
 * optional IndicatorPageChangeListener. setAdapter hands the pager half and the item-view half of
 * one IndicatorAdapter to the two widgets. IndicatorFragmentAdapter builds both halves from one
 * set of abstract page methods, and can present the pages as a long looping strip.
 */
package com.ss.android.eyeu.common.viewpager.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.common.viewpager.SViewPager;

public class ViewPagerIndicatorHelper {

  private IndicatorAdapter adapter;

  protected PagerIndicator indicator;
  protected IndicatorPageChangeListener viewPagerListener;
  protected ViewPager viewPager;
  private boolean smoothScroll = true;

  public ViewPagerIndicatorHelper(PagerIndicator indicator, ViewPager viewPager,
      boolean enableItemClick) {

    this.indicator = indicator;
    this.viewPager = viewPager;

    // Clickability is set before the select listener is bound; with enableItemClick false, the
    // indicator is told not to accept item clicks.
    indicator.setItemClickable(enableItemClick);
    bindIndicatorClicks();
    bindPageListener();
  }

  public ViewPagerIndicatorHelper(PagerIndicator indicator, ViewPager viewPager) {
    this(indicator, viewPager, true);
  }

  protected void bindIndicatorClicks() {
    indicator.setOnItemSelectListener(new PagerIndicator.OnItemSelectListener() {
      @Override
      public void onItemSelected(View v, int position, int realPosition) {
        // An SViewPager supplies its own smooth-scroll setting; any other ViewPager uses this
        // helper's smoothScroll field, which starts true.
        if (viewPager instanceof SViewPager) {
          viewPager.setCurrentItem(position, ((SViewPager) viewPager).isSmoothScroll());
        } else {
          viewPager.setCurrentItem(position, smoothScroll);
        }
      }
    });
  }

  protected void bindPageListener() {
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {
        indicator.onPageScrollStateChanged(state);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageSelected(int position) {
        // The indicator is moved before the listener is called, so the listener gets the
        // indicator's previous selection from getPreSelectItem alongside the new position.
        indicator.setCurrentItem(position, true);
        if (viewPagerListener != null) {
          viewPagerListener.onPageChanged(indicator, indicator.getPreSelectItem(), position);
        }
      }
    });
  }

  /**
   * Until this is called, getAdapter returns null and neither widget has content.
   */
  public void setAdapter(IndicatorAdapter adapter) {
    this.adapter = adapter;
    viewPager.setAdapter(adapter.getPagerAdapter());
    indicator.setAdapter(adapter.getViewFactory());
  }

  public void selectPage(int position, boolean smooth) {
    // The indicator is moved directly with the caller's smooth flag, and not only through the page
    // listener, which always passes true.
    viewPager.setCurrentItem(position, smooth);
    indicator.setCurrentItem(position, smooth);
  }

  public void setPageChangeListener(IndicatorPageChangeListener listener) {
    this.viewPagerListener = listener;
  }


  public void setTransitionListener(PagerIndicator.OnTransitionListener transitionListener) {
    this.indicator.setOnTransitionListener(transitionListener);
  }

  public static interface IndicatorPageChangeListener {

    void onPageChanged(PagerIndicator pagerIndicator, int previousPosition, int currentPosition);
  }

  public IndicatorAdapter getAdapter() {
    return adapter;
  }


  /**
   * Adapter for viewpager
   */
  public static abstract class IndicatorFragmentAdapter extends BaseIndicatorAdapter {

    public abstract Fragment createFragment(int position);

    public abstract View createItemView(int position, View convertView, ViewGroup parent);

    public abstract int getPageCount();

    public int resolveItemPosition(Object object) {
      return PagerAdapter.POSITION_UNCHANGED;
    }

    /**
     * The indicator is sized by getPageCount, the real page count, even when the pager itself
     * reports a looped count.
     */
    private PagerIndicator.IndicatorItemViewFactory viewFactory = new PagerIndicator.IndicatorItemViewFactory() {

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
      }

      @Override
      public int getCount() {
        return getPageCount();
      }
    };

    public IndicatorFragmentAdapter(FragmentManager fm) {

      fragmentAdapter = new FragmentListPagerAdapter(fm) {

        @Override
        public int getCount() {

          // With no pages the pager reports 0, so it never requests items; getRealPosition would
          // otherwise take a modulo by zero.
          if (getPageCount() == 0) {
            return 0;
          }

          // In loop mode the pager reports a very large count and each position is folded back
          // onto a real page. For example, with 3 pages, pager position 7 maps to page 1.
          if (infiniteLoop) {
            return Integer.MAX_VALUE - 100;
          } else {
            return getPageCount();
          }
        }

        @Override
        public Fragment getItemFragment(int position) {
          return createFragment(getRealPosition(position));
        }

        @Override
        public float getPageWidth(int position) {
          return getPageWidth2(getRealPosition(position));
        }

        @Override
        public int getItemPosition(Object object) {
          return resolveItemPosition(object);
        }
      };
    }

    private FragmentListPagerAdapter fragmentAdapter;

    /**
     * Defaults to false, which makes the pager count equal getPageCount.
     */
    private boolean infiniteLoop;

    /**
     * The default of 1f gives each page the full pager width; an override receives the real page
     * index, not the looped position.
     */
    public float getPageWidth2(int realPosition) {
      return 1f;
    }

    @Override
    public Fragment getFragment(int position) {
      return fragmentAdapter.getCachedFragment(position);
    }

    @Override
    int getRealPosition(int pager) {
      // The pager position is folded onto a page index, for example 5 % 3 = 2 with three pages.
      // This requires getPageCount to be non-zero.
      return pager % getPageCount();
    }

    @Override
    public PagerAdapter getPagerAdapter() {
      return fragmentAdapter;
    }

    @Override
    public PagerIndicator.IndicatorItemViewFactory getViewFactory() {
      return viewFactory;
    }
  }

  static abstract class BaseIndicatorAdapter implements
      IndicatorAdapter {

    abstract int getRealPosition(int pager);

  }
  public static interface IndicatorAdapter {

    Fragment getFragment(int position);

    PagerAdapter getPagerAdapter();

    PagerIndicator.IndicatorItemViewFactory getViewFactory();

  }
}
