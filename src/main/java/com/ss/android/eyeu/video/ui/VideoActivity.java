/*
 * Hosts a full-screen, keep-screen-on page with a one-page view pager driven through
 * ViewPagerIndicatorHelper, plus a back button and volume-key capture. onCreate sets window flags
 * and the layout, binds the views and creates one VideoFragment. It then wires the helper to the
 * pager, the indicator, a page-change listener and TabPagerAdapter, which returns that same
 * fragment for positions 0 to 2. The volume keys and onPageChanged also call into that shared
 * fragment. Entry, onBackPressed and the back button all suppress the activity transition with
 * overridePendingTransition(0, 0).
 */
package com.ss.android.eyeu.video.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.DimenUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.chat.SessionFragment;
import com.ss.android.eyeu.common.viewpager.PageChangeHelper;
import com.ss.android.eyeu.common.viewpager.SViewPager;
import com.ss.android.eyeu.common.viewpager.CircleTabView;
import com.ss.android.eyeu.common.viewpager.indicator.PagerIndicator;
import com.ss.android.eyeu.common.viewpager.indicator.ViewPagerIndicatorHelper;
import com.ss.android.eyeu.common.viewpager.indicator.ScrollIndicatorView;
import com.ss.android.eyeu.video.VideoFragment;
import com.ss.android.eyeu.video.util.StatusBarHelper;

public class VideoActivity extends BaseActivity implements View.OnClickListener, PageChangeHelper.ViewPagerCallback{

    @Bind(R.id.activity_main_viewPager)
    SViewPager viewPager;

    @Bind(R.id.activity_main_indicator)
    ScrollIndicatorView scrollIndicatorView;

    @Bind(R.id.back)
    ImageView mBack;

    /**
     * Links scrollIndicatorView and viewPager; the adapter and listeners are installed through it
     * rather than on the pager directly.
     */
    private ViewPagerIndicatorHelper indicatorPager;

    /**
     * One instance serves pager positions 0 to 2 and receives the takePhoto and setPageVisible
     * calls, so it must exist before the adapter is set.
     */
    VideoFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing 0 for both animations suppresses the opening transition; onBackPressed and
        // onClick do the same on close.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        setFullScreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);

        // Must run after setContentView, or findRequiredView finds none of the three views and
        // throws.
        ButterKnife.bind(this);

        videoFragment = new VideoFragment();

        viewPager.setOffscreenPageLimit(1);
        indicatorPager = new ViewPagerIndicatorHelper(scrollIndicatorView, viewPager);

        // One helper serves as both the transition and the page-change listener; this activity is
        // passed for both constructor arguments.
        PageChangeHelper pageChangeHelper = new PageChangeHelper(this, this);
        indicatorPager.setTransitionListener(pageChangeHelper);
        indicatorPager.setPageChangeListener(pageChangeHelper);

        indicatorPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // 布局完成后选中第一个tab
        scrollIndicatorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                indicatorPager.selectPage(0, false);
                // Removing the listener after its first call makes the selection happen once; if
                // it stayed, every later layout pass would jump back to page 0.
                scrollIndicatorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        scrollIndicatorView.setOnMeasureMode(0);

        mBack.setOnClickListener(this);
    }

    /**
     * Builds the tab views and the pages. Because getPageCount is 1, the pager only asks for position
     * 0.
     */
    private class TabPagerAdapter extends ViewPagerIndicatorHelper.IndicatorFragmentAdapter {

        /**
         * Pixel side of the square tab at position 0, from 34 dp; at a density of 3 this is 102
         * px.
         */
        private int tabSize = 0;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            tabSize = (int) DimenUtils.dipToPx(VideoActivity.this, 34);
        }

        @Override
        public int getPageCount() {
            return 1;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup container) {
            RelativeLayout.LayoutParams layoutParams = null;
            if (convertView == null) {
                // Only positions other than 0 inflate item_main_tab and keep its layout params.
                // Position 0 gets a hidden CircleTabView with a square tabSize × tabSize box.
                if (position != 0) {
                    convertView = LayoutInflater.from(VideoActivity.this).inflate(R.layout.item_main_tab, container, false);
                    layoutParams = (RelativeLayout.LayoutParams) convertView.getLayoutParams();
                } else {
                    convertView = new CircleTabView(VideoActivity.this);
                    convertView.setVisibility(View.INVISIBLE);
                    layoutParams = new RelativeLayout.LayoutParams(tabSize, tabSize);
                }
            } else {
                layoutParams = (RelativeLayout.LayoutParams) convertView.getLayoutParams();
            }

            // Cases 1 and 2 expect the inflated layout with icon and bg children, while case 0
            // casts to CircleTabView. That cast holds as long as any recycled convertView for
            // position 0 was built by the branch above.
            switch (position) {
                case 0:
                    ((CircleTabView) convertView).setMode(1);
                    break;
                case 1:
                    ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.tab_chatlist_white);
                    convertView.findViewById(R.id.bg).setBackgroundResource(R.drawable.tab_chatlist_redbg);
                    break;
                case 2:
                    ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.tab_story_white);
                    convertView.findViewById(R.id.bg).setBackgroundResource(R.drawable.tab_story_redbg);
                    break;
                default:
                    break;
            }
            // The rules are added on every call, recycled views included, so each tab is centred
            // horizontally and pinned to the bottom of its parent.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            convertView.setLayoutParams(layoutParams);
            return convertView;
        }

        @Override
        public Fragment createFragment(int position) {
            // Positions 0, 1 and 2 all return the single videoFragment; only other positions get a
            // new SessionFragment.
            BaseFragment f = null;
            switch (position) {
                case 0:
                    f = videoFragment;
                    break;
                case 1:
                    f = videoFragment;
                    break;
                case 2:
                    f = videoFragment;
                    break;
                default:
                    f = new SessionFragment();
                    break;
            }
            return f;
        }

        @Override
        public int resolveItemPosition(Object object) {
            // In ViewPager terms POSITION_NONE marks an item as no longer present, so its page is
            // dropped and rebuilt when the data set is reported as changed.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the call after it removes the closing animation.
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The transition override comes after finish so that it applies to this close.
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key takes the same path as tapping mBack, which finishes the activity;
                // returning false leaves the event unconsumed.
                mBack.performClick();
                result = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys take a photo and return true, so the key is consumed and the system
                // volume does not change.
                videoFragment.takePhoto();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onPageStateReset() {

    }

    @Override
    public void onPageChanged(boolean isSelected) {
        // The page is marked visible whatever the value of isSelected.
        videoFragment.setPageVisible(true);
    }

    @Override
    public void onScrolled(PagerIndicator indicator, int which, int position) {

    }

    private void setFullScreen() {
        // The mask equals the flag, so only the full-screen bit is set and other window flags keep
        // their values.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyStatusBarColor();
    }

    /**
     * Transparent by default; a subclass can override this to change the colour that
     * applyStatusBarColor uses.
     */
    protected int getStatusBarColor(){
        return getResources().getColor(R.color.transparent);
    }

    protected void applyStatusBarColor() {
        // From Lollipop on, the window sets the colour itself. On KitKat, StatusBarHelper is tried
        // and any exception is ignored, and earlier versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getStatusBarColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                StatusBarHelper.setStatusBarColor(this, getStatusBarColor());
            } catch (Exception e) {
            }
        }
    }
}
