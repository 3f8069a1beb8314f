package com.ss.android.eyeu.effectStore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The effect store's pages, one a category, each titled with the category's shown name. */
public class EffectStorePagerAdapter extends FragmentPagerAdapter {
    private final List<EffectShowFragment> fragments;

    public EffectStorePagerAdapter(FragmentManager fm, List<EffectShowFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getCategoryDisplayName();
    }
}
