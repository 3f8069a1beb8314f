package com.ss.android.eyeu.common.viewpager.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.viewpager.CircleTabView;
import com.ss.android.eyeu.common.viewpager.SViewPager;
import com.ss.android.eyeu.common.viewpager.TabPageTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: the indicator, the pager and the tab transformer kept in step, as
 * MainActivity joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewPagerIndicatorHelperTest {

    @Test
    public void tappingATabTurnsThePagerAndSelectsTheTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        SViewPager pager = new SViewPager(activity);
        pager.setId(View.generateViewId());
        ScrollIndicatorView indicator = new ScrollIndicatorView(activity);
        root.addView(pager, new LinearLayout.LayoutParams(480, 600));
        root.addView(indicator, new LinearLayout.LayoutParams(480, 100));
        activity.setContentView(root);

        ViewPagerIndicatorHelper helper = new ViewPagerIndicatorHelper(indicator, pager);
        final List<String> calls = new ArrayList<>();
        TabPageTransformer transformer = new TabPageTransformer(activity, new TabPageTransformer.TabChangeListener() {
            @Override
            public void setBarHidden(boolean hidden) {
                calls.add("barHidden " + hidden);
            }

            @Override
            public void onTabSelected(PagerIndicator indicator, int oldPageIndex, int newPageIndex) {
                calls.add(oldPageIndex + ">" + newPageIndex);
            }
        });
        helper.setTransitionListener(transformer);
        helper.setPageChangeListener(transformer);
        helper.setAdapter(new ViewPagerIndicatorHelper.IndicatorFragmentAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment createFragment(int position) {
                return new Fragment();
            }

            @Override
            public View createItemView(int position, View convertView, ViewGroup parent) {
                if (position == 1) {
                    return new CircleTabView(parent.getContext());
                }
                FrameLayout tab = new FrameLayout(parent.getContext());
                ImageView icon = new ImageView(parent.getContext());
                icon.setId(R.id.icon);
                tab.addView(icon);
                return tab;
            }

            @Override
            public int getPageCount() {
                return 3;
            }
        });
        helper.selectPage(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        ((View) indicator.getItemView(2).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getCurrentItem());
        assertNotNull(helper.getAdapter().getFragment(2));
        // at rest on the video page the centre tab and the bar hide; a tap on the stories tab
        // selects it and lights its icon
        assertTrue(calls.toString(), calls.contains("barHidden true"));
        assertEquals("1>2", calls.get(calls.size() - 1));
        ImageView storyIcon = (ImageView) indicator.getItemView(2).findViewById(R.id.icon);
        assertEquals(R.drawable.tab_story_selected, shadowOf(storyIcon.getDrawable()).getCreatedFromResId());
    }
}
