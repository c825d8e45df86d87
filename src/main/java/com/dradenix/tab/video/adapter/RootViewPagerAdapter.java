/*
 * Serves the two pages of a pager: a RootCompetFragment at position 0 and a RootListFragment,
 * flagged as opened from the tab, at position 1. Fragments are cached by position through weak
 * references, so a page is reused while its fragment is still reachable and rebuilt after it is
 * collected. The cache also lets callers check whether the first fragment is attached and refresh
 * every fragment that is attached.
 */
package com.dradenix.tab.video.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenix.base.MJFragment;
import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.tab.video.ui.RootCompetFragment;
import com.dradenix.tab.video.ui.RootListFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RootViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Weak references keep the cache from holding fragments the fragment manager has released.
     */
    private Map<Integer, WeakReference<MJFragment>> fragmentRefs = new HashMap<>();

    public RootViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position, Fragment.SavedState savedState) {
        WeakReference<MJFragment> ref = fragmentRefs.get(position);
        MJFragment fragment = null;
        if (ref != null) {
            fragment = ref.get();
        }
        // Builds a new fragment when none was cached or the cached one was collected, and stores
        // it for its position.
        if (fragment == null) {
            if (position == 0) {
                fragment = new RootCompetFragment();
            } else {
                fragment = new RootListFragment();
                Bundle args = new Bundle(3);
                // The list fragment gets this flag set to true when built by this adapter.
                args.putBoolean("extra_data_from_tab", true);
                fragment.setArguments(args);
            }
            fragmentRefs.put(position, new WeakReference<>(fragment));
        }
        return fragment;
    }

    public boolean hasAddedCompetFragment() {
        for (WeakReference<MJFragment> ref : fragmentRefs.values()) {
            if (ref != null) {
                MJFragment fragment = ref.get();
                // Checks only cached fragments that are still reachable; an added fragment that
                // was never cached or was collected is not seen.
                if (fragment != null && fragment instanceof RootCompetFragment &&
                        fragment.isAdded()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshFragments() {
        for (WeakReference<MJFragment> ref : fragmentRefs.values()) {
            if (ref != null) {
                MJFragment fragment = ref.get();
                // Fragments not currently added are skipped; each type gets its own refresh
                // method.
                if (fragment != null && fragment.isAdded()) {
                    if (fragment instanceof RootCompetFragment) {
                        ((RootCompetFragment) fragment).refresh();
                    } else if (fragment instanceof RootListFragment) {
                        ((RootListFragment) fragment).refreshVideoList();
                    }
                }
            }
        }
    }
}
