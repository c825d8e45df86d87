/*
 * Pager adapter that creates one PictureDetailFragment for each ThumbPictureItem. Each fragment's
 * arguments carry its item and the ids of its neighbouring pictures. A position-to-fragment cache
 * is filled by getItem and instantiateItem and emptied by destroyItem, so the host can reach the
 * fragment at a position. setPrimaryItem tracks the current page and toggles sticky visibility on
 * the pages that lose and gain focus.
 */
package com.dradenix.newliveview.detail;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dradenix.http.snsforum.entity.ThumbPictureItem;

import java.util.ArrayList;

public class PictureDetailAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ThumbPictureItem> items;
    /**
     * Holds only fragments that currently exist in the pager; destroyItem removes their entries.
     */
    private ArrayMap<Integer, PictureDetailFragment> fragmentCache = new ArrayMap<Integer, PictureDetailFragment>();
    private PictureDetailFragment primaryFragment;

    public PictureDetailAdapter(FragmentManager fm, ArrayList<ThumbPictureItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is reused, so its arguments are built only once per cache entry.
        PictureDetailFragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            fragment = new PictureDetailFragment();
            // Previous and next ids are 0 at either end of the list, or when the neighbouring item
            // is null.
            Bundle args = new Bundle(5);
            args.putParcelable("extra_data_picture_item", items.get(position));
            args.putLong("extra_data_previous_picture_id", getPreviousPictureId(position));
            args.putLong("extra_data_next_picture_id", getNextPictureId(position));
            fragment.setArguments(args);
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    private long getNextPictureId(int position) {
        // Example: with 3 items, position 2 checks index 3, which is >= 3, so it returns 0; the
        // previous-id check below returns 0 for position 0 because index -1 < 0.
        if (items == null || items.isEmpty() || (position + 1) < 0 || (position + 1) >= items.size()) {
            return 0;
        }
        ThumbPictureItem pictureItem = items.get(position + 1);
        if (pictureItem == null) {
            return 0;
        }
        return pictureItem.id;
    }

    private long getPreviousPictureId(int position) {
        if (items == null || items.isEmpty() || (position - 1) < 0 || (position - 1) >= items.size()) {
            return 0;
        }
        ThumbPictureItem pictureItem = items.get(position - 1);
        if (pictureItem == null) {
            return 0;
        }
        return pictureItem.id;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // Stores whatever the superclass returned, so the cache matches the fragment actually
        // attached even when it did not come from getItem.
        fragmentCache.put(position, (PictureDetailFragment) object);
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    public PictureDetailFragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        PictureDetailFragment temp = (PictureDetailFragment) object;
        // Acts only when the page changes: the old primary is deactivated and the new one
        // activated; on the first call the old primary is null and is ignored.
        if (temp != primaryFragment) {
            setFragmentActive(false, primaryFragment);
            primaryFragment = (PictureDetailFragment) object;
            setFragmentActive(true, primaryFragment);
        }
    }

    /**
     * Lets the host switch the current page's sticky state without changing which page is primary.
     */
    public void setPrimaryActive(boolean active) {
        if (this.primaryFragment != null) {
            this.primaryFragment.updateStickyVisibility(active);
        }
    }

    private void setFragmentActive(boolean active, PictureDetailFragment fragment) {
        if (fragment != null) {
            fragment.updateStickyVisibility(active);
        }
    }

}
