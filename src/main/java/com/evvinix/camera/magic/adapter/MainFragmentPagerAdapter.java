/*
 * Adds no behaviour: the scamera adapter it extends does all the paging over the given
 * FragmentManager and fragment list.
 */
package com.evvinix.camera.magic.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The app's name for the scamera pager adapter: pages over the caller's own fragment list.
 */
public class MainFragmentPagerAdapter extends com.evvinix.scamera.magicui.adapter.MainFragmentPagerAdapter {

    public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
