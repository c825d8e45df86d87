/*
 * Supplies a pager with one fragment per video item, plus one extra last page when hasAdPage is
 * set. Each fragment is an ad or a normal watch fragment chosen by the item's video_property, and
 * it gets the item, its position and fromCompetition as arguments. getItem reuses fragments from a
 * position-keyed cache of weak references and builds a new one when the cached fragment holds an
 * item with a different video_id. setItems and setHasAdPage do not notify, so getItemCount only
 * changes once the pager asks again.
 */
package com.dradenix.tab.video.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.tab.video.ui.VideoWatchADFragment;
import com.dradenix.tab.video.ui.VideoWatchFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoWatchAdapter extends FragmentStatePagerAdapter {

    public VideoWatchAdapter(FragmentManager fm) {
        super(fm);
    }

    public VideoWatchAdapter(FragmentManager fm, boolean fromCompetition) {
        super(fm);
        // Only passed on to each fragment through its arguments.
        this.fromCompetition = fromCompetition;
    }

    /**
     * Holds the list passed to setItems as is, so later changes to that list show up here.
     */
    private ArrayList<VideoListResult.VideoItem> items;

    private boolean hasAdPage = true;

    /**
     * Weak references let unused fragments be collected; a collected entry simply causes a new
     * fragment to be built.
     */
    private Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

    private boolean fromCompetition;


    public void setItems(ArrayList<VideoListResult.VideoItem> items) {
        this.items = items;
    }

    public void setHasAdPage(boolean hasAdPage) {
        this.hasAdPage = hasAdPage;
    }

    @Override
    public Fragment getItem(int position, Fragment.SavedState savedState) {
        // Null means the pager gets no fragment for that position.
        if (items == null || items.isEmpty() || position < 0) {
            return null;
        }
        VideoListResult.VideoItem item = null;
        if (hasAdPage) {
            if (position < items.size()) {
                item = items.get(position);
            } else {
                // With hasAdPage, e.g. 10 items give pages 0 to 9 from the list, page 10 from a
                // new empty VideoItem, and null for anything higher.
                if (position == items.size()) {
                    item = new VideoListResult.VideoItem();
                } else {
                    return null;
                }
            }
        } else {
            if (position >= items.size()) {
                return null;
            } else {
                item = items.get(position);
            }
        }

        if (item == null) {
            return null;
        }

        WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
        Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        if (fragment == null) {
            fragment = createFragment(item, position);
            // The extra last page is never cached, so each call builds a new fragment for it.
            if (hasAdPage && position == items.size()) {
                return fragment;
            } else {
                fragmentCache.put(position, new WeakReference<>(fragment));
                // One cache entry is trimmed per new fragment, two behind first, else two ahead;
                // e.g. with 3 and 4 cached, creating 5 makes three entries and drops 3.
                if (fragmentCache.size() >= 3) {
                    if (fragmentCache.get(position - 2) != null) {
                        fragmentCache.remove(position - 2);
                    } else if (fragmentCache.get(position + 2) != null) {
                        fragmentCache.remove(position + 2);
                    }
                }
                return fragment;
            }
        } else {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                return fragment;
            }
            VideoListResult.VideoItem itemInArgs = bundle.getParcelable("extra_data_item");
            if (itemInArgs == null) {
                return fragment;
            }
            // A differing video_id means the list changed at this position, so the stale fragment
            // is replaced.
            if (itemInArgs.video_id == item.video_id) {
                return fragment;
            } else {
                fragment = createFragment(item, position);
                // The replacement overwrites the entry for this position without trimming the
                // cache.
                fragmentCache.put(position, new WeakReference<>(fragment));
                return fragment;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        int count = items.size();
        // The extra page adds one to the count only when at least the items list exists.
        if (hasAdPage) {
            return count + 1;
        } else {
            return count;
        }
    }

    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {
        super.setFragmentManager(fragmentManager);
    }


    private Fragment createFragment(VideoListResult.VideoItem item, int position) {
        Fragment fragment = null;
        // Only video_property 1 selects the ad fragment; both branches store the item under the
        // same key that getItem reads back.
        if (item.video_property == 1) {
            fragment = new VideoWatchADFragment();
            Bundle bundle = new Bundle(3);
            bundle.putParcelable("extra_data_item", item);
            bundle.putInt("extra_data_index", position);
            bundle.putBoolean("extra_data_from_compet", fromCompetition);
            fragment.setArguments(bundle);
        } else {
            fragment = new VideoWatchFragment();
            Bundle bundle = new Bundle(3);
            bundle.putParcelable("extra_data_item", item);
            bundle.putInt("extra_data_index", position);
            bundle.putBoolean("extra_data_from_compet", fromCompetition);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
