/*
 * Serves fragments by position straight from a list owned by the caller, with the count taken from
 * that same list.
 */
package com.evvinix.scamera.magicui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the caller's own fragment list, so pages added later show after a notify.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // With this behaviour, only the visible page's fragment is resumed; the other pages stop
        // at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Reads the caller's list as it is now; positions outside it throw
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
