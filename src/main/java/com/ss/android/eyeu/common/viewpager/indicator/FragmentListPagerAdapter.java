package com.ss.android.eyeu.common.viewpager.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A fragment pager adapter that remembers the fragment shown at each pager position.
 */
public abstract class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getItemFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return getItemFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
