/*
 * Pages through a caller-supplied list of RecyclerViews: each page is added to the container when
 * instantiated and removed when destroyed, and the page itself is the key object, so
 * isViewFromObject compares by identity.
 */
package com.lemon.faceu.audiochoose;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ChooserPagerAdapter extends PagerAdapter {
    private List<RecyclerView> pages;
    int pageCount;

    public void setPages(List<RecyclerView> pages) {
        this.pages = pages;
        // The count is cached here, so it is 0 until setPages runs and does not follow later
        // changes to the list.
        pageCount = pages.size();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
