/*
 * Message center screen that shows like messages and follow messages as two pages of a ViewPager,
 * switched through a sliding tab strip. initFragments must run before initViews, because the pager
 * adapter reads the fragment list and each fragment's category, which also serves as its tab
 * title.
 */
package com.ss.android.eyeu.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.effectStore.EffectStorePagerAdapter;
import com.ss.android.eyeu.view.CustomPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {

    @BindView(R.id.tl_layout_switch)
    CustomPagerSlidingTabStrip mNavigator;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.bar_title)
    TextView mTitle;

    private EffectStorePagerAdapter pagerAdapter;
    private List<Fragment> fragments;

    private LikeMessageFragment likeFragment;
    private FollowMessageFragment followFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ButterKnife.bind(this);

        initFragments();

        initViews();
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        followFragment = new FollowMessageFragment();
        followFragment.setCategory(getResources().getString(R.string.follow));
        likeFragment = new LikeMessageFragment();
        likeFragment.setCategory(getResources().getString(R.string.like));
        fragments.add(likeFragment);
        // The order in this list, like then follow, sets the page order and must match the title
        // list in initViews.
        fragments.add(followFragment);
    }

    private void initViews() {
        mNavigator.setAutoExpand(true);
        mTitle.setText(R.string.msg_center_title);

        pagerAdapter = new EffectStorePagerAdapter(getSupportFragmentManager(), fragments,
                Arrays.asList(likeFragment.getCategory(), followFragment.getCategory()));
        mViewPager.setAdapter(pagerAdapter);
        mNavigator.setTextSelectedColor(getResources().getColor(R.color.edit_bar_text_color));
        mNavigator.setUnderLineTopMargin(4);
        // The strip is connected to the pager in a posted runnable, after the adapter has been
        // set, rather than synchronously here.
        mNavigator.post(() -> mNavigator.setViewPager(mViewPager));

        // Converts 15sp to whole pixels using the display's scaled density; at a scaled density of
        // 3.0 this is 45 px, and the cast drops any fraction.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mNavigator.setTextSize(textSize);
        // The page-change and tab-click listeners are no-ops, so switching tabs triggers nothing
        // beyond the pager's own page change.
        mNavigator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        mNavigator.setTabClickListener(index -> {

        });
    }

    @OnClick(R.id.bar_back)
    void onBackClick() {
        finish();
    }
}
