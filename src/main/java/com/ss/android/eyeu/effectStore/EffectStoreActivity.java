/*
 * Shows the effect store as swipeable tabs, one EffectShowFragment per effect category, and opens
 * MainActivity with the effect the user picks. onCreate binds the views and calls loadData, which
 * uses the category list cached in MainStateHolder or else fetches it on an IO thread with a
 * ten-second timeout, then shows either the error page or the tabs through showCategories.
 * MainStateHolder is static state that outlives this activity: the selected page, that page's
 * scroll position and the app bar expansion are written here and read back whenever the tabs are
 * rebuilt. Tab clicks and swipes are logged as separate events, and a flag keeps one click from
 * also being logged as a swipe.
 */
package com.ss.android.eyeu.effectStore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.api.EyeuApi;
import com.ss.android.eyeu.api.EyeuApiProvider;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.MainStateHolder;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.gallery.GalleryActivity;
import com.ss.android.eyeu.model.EffectCategory;
import com.ss.android.eyeu.model.EffectStoreResponse;
import com.ss.android.eyeu.model.ResponseData;
import com.ss.android.eyeu.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.SsResponse;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  Effect store.
 */
public class EffectStoreActivity extends BaseActivity {
  private static final String TAG = EffectStoreActivity.class.getSimpleName();

  private EyeuApi eyeuApi;

  private EffectStorePagerAdapter pagerAdapter;

  @BindView(R.id.scroll_layout)
  AppBarLayout mScrollLayout;

  @BindView(R.id.loading)
  ProgressBar mLoadingBar;

  @BindView(R.id.error_page)
  RelativeLayout mErrorPage;

  @BindView(R.id.tl_layout_switch)
  PagerSlidingTabStrip mNavigator;

  @BindView(R.id.viewpager)
  ViewPager mViewPager;

  @BindView(R.id.bar_title)
  TextView mTitleView;

  /**
   * Bound to the main looper; onDestroy removes every callback and message still pending on it.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private AppInfoHelper appInfoHelper;

  /**
   * Holds one fragment per category in tab order, so a tab position indexes it directly; it stays
   * null until showCategories first runs with a non-empty list.
   */
  List<EffectShowFragment> fragments;

  /**
   * Set by a tab click that moves to another page; the onPageSelected call that follows clears it
   * and skips the "scroll" event.
   */
  private boolean ignoreNextPageSelect = false;

  /**
   * Kept so onDestroy can unsubscribe; it stays null when the cache is used.
   */
  private Subscription loadSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_effect_store);
    ButterKnife.bind(this);

    eyeuApi = EyeuApiProvider.getInstance();
    appInfoHelper = AppInfoHelper.getInstance();

    initViews();

    loadData();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.i(TAG, "onNewIntent .....");
  }

  private void initViews() {
    mTitleView.setText(R.string.effect_store);
    mNavigator.setAutoExpand(false);
  }

  private void loadData() {
    Logger.i(TAG, "loadData .....");
    mLoadingBar.setVisibility(View.VISIBLE);
    // A non-empty cache skips the network entirely, while an empty list counts as no cache; the
    // loading bar shown just above is hidden later by showCategories or showError.
    if (MainStateHolder.categoryCache != null && MainStateHolder.categoryCache.size() > 0) {
      Logger.i(TAG, "loadData will use cache data .....");
      showCategories(MainStateHolder.categoryCache);
      return;
    }

    Logger.i(TAG, "loadData will request data .....");
    // call my eyeu request.
    loadSubscription = Observable.fromCallable(() -> {
      // Runs on an IO thread because of subscribeOn, so the blocking execute() never touches the
      // main thread; the channel falls back to "" when the helper is null.
      SsResponse<ResponseData<EffectStoreResponse>> response =
          eyeuApi.getAllCategory(appInfoHelper != null ? appInfoHelper
              .getChannel(EffectStoreActivity.this) : "", "", 0, 15).execute();
      if (response != null && response.body() != null) {
        EffectStoreResponse storeResponse = (response.body()).data;
        if (storeResponse != null && storeResponse.store_list != null && !storeResponse
            .store_list.isEmpty()) {
          // Only a non-empty list is cached, so a missing or empty response leaves the cache as it
          // was and the next visit requests again.
          MainStateHolder.categoryCache = storeResponse.store_list;
          return MainStateHolder.categoryCache;
        }
      }

      return null;
    }).timeout(10L, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((categoryList) -> {
          // RxJava 1 delivers a null result as an ordinary value, so an empty or missing response
          // reaches this branch, while exceptions and the timeout go to the error handler.
          if (categoryList == null) {
            showError();
          } else {
            showCategories(categoryList);
          }

        }, (error) -> {
              if (error != null) {
                error.printStackTrace();
              }
              // A request that takes longer than ten seconds arrives here as a timeout error, as
              // does any exception thrown by execute().
              this.showError();
            }
        );
  }

  /**
   * Hides the loading bar and shows the error page, whose retry button calls onRetryPressed.
   */
  public void showError() {
    mLoadingBar.setVisibility(View.GONE);
    mErrorPage.setVisibility(View.VISIBLE);
  }

  private void showCategories(List<EffectCategory> categoryList) {
    // On an empty list the method returns before any view changes, so the loading bar stays
    // visible.
    if (categoryList == null || categoryList.isEmpty()) {
      return;
    }

    // Empties the previous list before a new one is assigned below.
    clearFragments();

    // first initialize navigator tabs if necessery.
    mNavigator.setVisibility(View.VISIBLE);

    fragments = new ArrayList<>(categoryList.size());
    List<String> titles = new ArrayList<>(categoryList.size());
    int i = 0;

    for (EffectCategory category : categoryList) {

      final EffectShowFragment fragment = new EffectShowFragment();
      fragment.setCategory(category);
      // When a list stops scrolling (state 0, RecyclerView's idle state) with its first item fully
      // visible, the app bar is expanded so the header comes back at the top.
      fragment.addScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          if (newState == 0 && recyclerView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager != null && manager.findFirstCompletelyVisibleItemPosition() == 0) {
              mScrollLayout.setExpanded(true);
            }
          }
        }
      });
      // Logs the click, then launches MainActivity in finally so the effect still opens when
      // logging throws. The type match ignores case: "Filter" sends navigate_action 2, "sticker"
      // sends 1, and any other type sends no navigate_action.
      fragment.setUsedListener((card) -> {
        if (card != null && card.effect != null) {
          try {
            JSONObject obj = new JSONObject();
            obj.put("id",card.id);
            obj.put("name", card.name);
            EventLogger.logEvent("store_click_effect_use", obj);
          } catch (Exception e) {
            if (e != null) {
              e.printStackTrace();
            }
          } finally {
            Intent intent = new Intent(EffectStoreActivity.this, MainActivity.class);
            intent.putExtra("effect_param", card.effect);
            intent.putExtra("from", "card");

            if (card.type != null && "filter".equals(card.type.toLowerCase())) {
              intent.putExtra("navigate_action", 2);
            } else if (card.type != null && "sticker".equals(card.type.toLowerCase())) {
              intent.putExtra("navigate_action", 1);
            }
            startActivity(intent);
          }
        }
      });
      // Only the fragment at the saved page gets the saved scroll, because onPause stores just
      // that page's position and offset.
      if (i == MainStateHolder.selectedPage) {
        // set last scroll position.
        fragment.setLastScroll(MainStateHolder.lastScrollPosition, MainStateHolder.lastScrollOffset);
      }
      i++;

      fragments.add(fragment);
      titles.add(fragment.getCategoryDisplayName());
    }

    pagerAdapter = new EffectStorePagerAdapter(getSupportFragmentManager(), fragments, titles);
    mViewPager.setAdapter(pagerAdapter);

    mNavigator.setTextSelectedColor(getResources().getColor(R.color.editor_orange));
    mNavigator.setViewPager(mViewPager);
    // Converts 15sp to pixels for the current display; with a scaled density of 2.0 that is 30,
    // and the int cast drops any fraction.
    final int sp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
        getResources().getDisplayMetrics());
    mNavigator.setTextSize(sp);
    mNavigator.setTextColor(getResources().getColor(R.color.black_333));

    mNavigator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageSelected(int position) {
        // Stored on every page change so onPause and the next rebuild use the page that is
        // currently shown.
        MainStateHolder.selectedPage = position;

        if (ignoreNextPageSelect) {
          ignoreNextPageSelect = false;
        } else {
          try {
            JSONObject obj = new JSONObject();
            obj.put("type", fragments.get(position).getCategoryName());
            obj.put("action", "scroll");
            EventLogger.logEvent("store_change_type", obj);
          } catch (Exception e) {
            if (e != null) {
              e.printStackTrace();
            }
          }
        }
      }
    });

    mNavigator.setTabClickListener((position) -> {
      try {
        JSONObject obj = new JSONObject();
        obj.put("type", fragments.get(position).getCategoryName());
        obj.put("action", "click");
        EventLogger.logEvent("store_change_type", obj);
      } catch (Exception e) {
        if (e != null) {
          e.printStackTrace();
        }
      } finally {
        // In finally so the flag is set even if logging fails; it suppresses the "scroll" log for
        // the page change this click causes, and stays clear when the click changes no page.
        ignoreNextPageSelect = position != mViewPager.getCurrentItem();
      }
    });

    // set the last position
    if (MainStateHolder.selectedPage > 0 && MainStateHolder.selectedPage < categoryList.size()) {
      mViewPager.setCurrentItem(MainStateHolder.selectedPage, false);
    } else {
      // A saved page of 0 or one past the end, for example 5 when only three categories came back,
      // resets to 0, so onPause reads a valid fragment index.
      MainStateHolder.selectedPage = 0;
      mViewPager.setCurrentItem(MainStateHolder.selectedPage, false);
    }

    // set app bar state
    mScrollLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
      @Override
      public void onStateChanged(AppBarLayout appBarLayout, State state) {
        // IDLE, a partly scrolled bar, leaves the stored expansion unchanged.
        if (state == AppBarStateChangeListener.State.EXPANDED) {
          MainStateHolder.appBarExpanded = true;
        } else if (state == AppBarStateChangeListener.State.COLLAPSED) {
          MainStateHolder.appBarExpanded = false;
        }
      }
    });

    // Restores the expansion saved on an earlier visit, because the listener above only records
    // state changes.
    if (MainStateHolder.appBarExpanded) {
      mScrollLayout.setExpanded(true);
    } else {
      mScrollLayout.setExpanded(false);
    }

    // The pager is shown and the loading bar hidden only after the adapter, tabs and start page
    // are set up.
    mViewPager.setVisibility(View.VISIBLE);
    mLoadingBar.setVisibility(View.GONE);
  }

  private void clearFragments() {
    if (fragments != null && fragments.size() > 0) {
      fragments.clear();
    }
  }

  /**
   * Also bound to the bar_back button, so the toolbar back arrow and the system back key close the
   * store in the same way.
   */
  @OnClick(value = R.id.bar_back)
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @OnClick({R.id.beauty_title, R.id.beauty_logo})
  public void onBautityPressed() {
    EventLogger.onEvent("store_click_edit");
    GalleryActivity.start(this, GalleryActivity.LANDING_BEAUTY);
  }

  @OnClick({R.id.collage_title, R.id.collage_logo})
  public void onCollagePressed() {
    EventLogger.onEvent("store_click_collage");
    GalleryActivity.start(this, GalleryActivity.LANDING_COLLAGE);
  }

  @OnClick({R.id.art_title, R.id.art_logo})
  public void onArtPressed() {
    EventLogger.onEvent("store_click_art");
    GalleryActivity.start(this, GalleryActivity.LANDING_ART);
  }

  @OnClick(R.id.retry_button)
  public void onRetryPressed() {
    Logger.e(TAG, "onRetryPressed....");
    mErrorPage.setVisibility(View.GONE);
    loadData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.e(TAG,"onDestroy....");
    // Clearing the handler and unsubscribing keep a late result from reaching the views of the
    // destroyed activity.
    mainHandler.removeCallbacksAndMessages(null);
    if (loadSubscription != null) {
      loadSubscription.unsubscribe();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Saves the selected page's scroll position and offset into MainStateHolder so showCategories
    // can restore them on the next visit.
    if (fragments != null) {
      EffectShowFragment selectFragment = fragments.get(MainStateHolder.selectedPage);
      MainStateHolder.lastScrollOffset = selectFragment.getLastOffset();
      MainStateHolder.lastScrollPosition = selectFragment.getLastPosition();
    }
  }

  /**
   * Turns the app bar's continuous offsets into three states and calls onStateChanged only when
   * the state changes. An offset of 0 is EXPANDED, an absolute offset at or past the total scroll
   * range is COLLAPSED, and anything in between is IDLE: with a range of 300, -150 gives IDLE and
   * -300 gives COLLAPSED.
   */
  public static abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
      EXPANDED,
      COLLAPSED,
      IDLE
    }

    /**
     * Starts as IDLE so the first report of offset 0 fires EXPANDED.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
      if (i == 0) {
        if (state != State.EXPANDED) {
          onStateChanged(appBarLayout, State.EXPANDED);
        }
        state = State.EXPANDED;
      } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
        if (state != State.COLLAPSED) {
          onStateChanged(appBarLayout, State.COLLAPSED);
        }
        state = State.COLLAPSED;
      } else {
        if (state != State.IDLE) {
          onStateChanged(appBarLayout, State.IDLE);
        }
        state = State.IDLE;
      }
    }

    /**
     * Called once per transition, never for repeated offsets within the same state.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
  }
}
