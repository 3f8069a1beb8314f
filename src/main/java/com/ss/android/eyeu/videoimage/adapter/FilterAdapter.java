package com.ss.android.eyeu.videoimage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.medialib.utils.ResourceExtractor;

/**
 * The editor's filter pager: one clear page per filter name (ResourceExtractor.filterNames), which
 * the user swipes over the picture or video to pick a filter.
 */
public class FilterAdapter extends PagerAdapter {

    private final Context context;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ResourceExtractor.filterNames.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
