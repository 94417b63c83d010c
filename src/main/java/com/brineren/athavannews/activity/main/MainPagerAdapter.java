/*
 * Supplies the main screen's pages from a list of named items. Page count and titles come straight
 * from that list. getItem builds a home page for the first position, an obituary page for the last
 * and a category page for each position between, and findPosition maps an id back to its page
 * index.
 */
package com.brineren.athavannews.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brineren.athavannews.fragment.category.CategoryFragment;
import com.brineren.athavannews.fragment.home.HomeFragment;
import com.brineren.athavannews.fragment.obituary.ObituaryFragment;
import com.brineren.athavannews.model.NamedItem;

import java.util.ArrayList;

class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<NamedItem> items;
    /**
     * Read once in the constructor, so entries added to the list later change neither the page
     * count nor which position counts as last.
     */
    private final int count;

    MainPagerAdapter(FragmentManager fm, ArrayList<NamedItem> items) {
        super(fm);
        this.items = items;
        this.count = items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // First page is home, last page is obituary, the rest are categories
        if (position == 0) {
            return HomeFragment.newInstance();
        } else if (position == count - 1) {
            return ObituaryFragment.newInstance();
        }
        return CategoryFragment.newInstance(items.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Linear scan that returns the first index whose id matches, or -1. With a list from
     * MainViewModel, home and obituary both carry id 0, so 0 always gives position 0.
     */
    public int findPosition(long categoryId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == categoryId) return i;
        }
        return -1;
    }
}
