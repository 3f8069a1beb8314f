package com.ss.android.eyeu.common.viewpager.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.eyeu.common.viewpager.SViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: the indicator and the pager kept in step, as MainActivity joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewPagerIndicatorHelperTest {

    @Test
    public void tappingATabTurnsThePagerAndTellsTheListener() {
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
        final List<String> changes = new ArrayList<>();
        final float[] offsets = new float[3];
        helper.setPageChangeListener(new ViewPagerIndicatorHelper.IndicatorPageChangeListener() {
            @Override
            public void onPageChanged(PagerIndicator pagerIndicator, int previousPosition, int currentPosition) {
                changes.add(previousPosition + ">" + currentPosition);
            }
        });
        helper.setTransitionListener(new PagerIndicator.OnTransitionListener() {
            @Override
            public void transformPage(View view, int position, float positionOffset) {
                offsets[position] = positionOffset;
            }
        });
        helper.setAdapter(new ViewPagerIndicatorHelper.IndicatorFragmentAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment createFragment(int position) {
                return new Fragment();
            }

            @Override
            public View createItemView(int position, View convertView, ViewGroup parent) {
                TextView tab = new TextView(parent.getContext());
                tab.setText("tab " + position);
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
        assertEquals("1>2", changes.get(changes.size() - 1));
        assertEquals("tab 2", ((TextView) indicator.getItemView(2)).getText().toString());
        assertEquals(0f, offsets[2], 0f);
        assertEquals(1f, offsets[1], 0f);
        assertNotNull(helper.getAdapter().getFragment(2));
    }
}
