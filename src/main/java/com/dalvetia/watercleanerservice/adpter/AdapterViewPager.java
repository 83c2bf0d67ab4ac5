/*
 * Supplies the main pager's fragments straight from the caller's list, so page order and count
 * follow that list.
 */
package com.dalvetia.watercleanerservice.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvetia.watercleanerservice.fragment.FragmentBase;

import java.util.List;

/**
 * The main screen's pages, one fragment per position.
 */
public class AdapterViewPager extends FragmentPagerAdapter {
    private List<FragmentBase> fragments;

    public AdapterViewPager(FragmentManager fm, List<FragmentBase> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
        // position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
