/*
 * Supplies one fragment per subscribed feed channel to a pager, keyed by channel item in a map
 * that the caller passes in and this adapter fills. Each position is matched against an item's own
 * position field rather than against map order. A fragment is built lazily on its first request,
 * with arguments taken from the item and the adapter's settings. Each request reports a
 * channel-view event and records the returned fragment as current. The dispatch methods forward
 * video-control and ad-visibility calls to that current fragment when it is a ChannelBaseFragment.
 */
package com.dradenix.mjweather.feed.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribeItem;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjweather.feed.ChannelBaseFragment;
import com.dradenix.mjweather.feed.ChannelRommendFragment;
import com.dradenix.mjweather.feed.ChannelVideoFragment;
import com.dradenix.mjweather.feed.ChannelZakerFragment;
import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ZakerActivityViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The constructor replaces this with its argument, after which the adapter reads and writes
     * the caller's map directly.
     */
    private Map<FeedManagerSubscribeItem, Fragment> fragmentMap = new Hashtable<>();
    /**
     * @see com.dradenix.mjweather.feed.ChannelBaseFragment 创建时的标志位
     */
    private boolean needPullToFresh = true;
    private int fromType;
    /**
     * Last fragment returned by getItem, and the target of the dispatch methods.
     */
    private Fragment currentFragment;
    private AdCommonInterface.AdPosition adPosition;
    private AreaInfo areaInfo;

    public ZakerActivityViewPagerAdapter(FragmentManager fragmentManager, Map<FeedManagerSubscribeItem, Fragment> fragmentMap, AreaInfo areaInfo, int fromType, AdCommonInterface.AdPosition adPosition) {
        super(fragmentManager);
        this.fragmentMap = fragmentMap;
        this.areaInfo = areaInfo;
        this.fromType = fromType;
        this.adPosition = adPosition;
    }

    @Override
    public int getItemCount() {
        // The page count is the map size; a position with no matching item yields a null fragment
        // and an empty title.
        return fragmentMap.size();
    }

    @Override
    public Fragment getItem(int position, Fragment.SavedState savedState) {
        Fragment fragment = null;
        // When no item has this position, null is returned without sending events or changing
        // currentFragment.
        FeedManagerSubscribeItem subscribeItem = findItemByPosition(position);
        if (subscribeItem == null) {
            return fragment;
        }
        fragment = fragmentMap.get(subscribeItem);
        if (fragment == null) {
            // show_type 0 gives the recommend channel, 7 gives the video channel, and 3 or any
            // other value gives the Zaker channel.
            switch (subscribeItem.show_type) {
                case 0:
                    fragment = new ChannelRommendFragment();
                    break;
                case 7:
                    fragment = new ChannelVideoFragment();
                    break;
                case 3:
                default:
                    fragment = new ChannelZakerFragment();
                    break;
            }
            Bundle bundle = new Bundle(5);
            bundle.putInt("categoryId", subscribeItem.categoryId);
            bundle.putString("cardTitle", subscribeItem.name);
            bundle.putParcelable("cityId", areaInfo);
            // needPullToFresh is copied only when the fragment is created, so setNeedPullToFresh
            // affects only fragments built later.
            bundle.putBoolean("needPullToFresh", needPullToFresh);
            bundle.putInt("fromType", fromType);
            if (adPosition != null) {
                // ad_position is stored as a string, and it is left out when no position was
                // given.
                bundle.putString("ad_position", adPosition.getNumber() + "");
            }
            fragment.setArguments(bundle);
            // Caching under the item means later calls reuse this fragment, which keeps its
            // original arguments.
            fragmentMap.put(subscribeItem, fragment);
        }
        // Channel-view events are sent on every getItem call, including cached fragments.
        // fromType 1 uses the "new" event tags.
        if (fromType == 1) {
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_NEW, subscribeItem.categoryId + "");
            if (subscribeItem.show_type == 7) {
                EventManager.getInstance().notifyEvent(EVENT_TAG.FEEDS_CATEGORYL_NEW_VIDEO);
            }
        } else {
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL, subscribeItem.categoryId + "");
            if (subscribeItem.show_type == 7) {
                EventManager.getInstance().notifyEvent(EVENT_TAG.FEEDS_CATEGORYL_VIDEO);
            }
        }

        currentFragment = fragment;
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        FeedManagerSubscribeItem subscribeItem = findItemByPosition(position);
        return subscribeItem == null ? "" : subscribeItem.name;
    }

    public void dispatchVideoControl(GDTVideoControlType type) {
        if (currentFragment != null && currentFragment instanceof ChannelBaseFragment) {
            ((ChannelBaseFragment) currentFragment).controlGdtVideo(type);
        }
    }

    public Fragment getFragment(FeedManagerSubscribeItem itemInfo) {
        if (itemInfo == null) {
            return null;
        }

        if (fragmentMap == null || !fragmentMap.containsKey(itemInfo)) {
            return null;
        }
        return fragmentMap.get(itemInfo);
    }

    public FeedManagerSubscribeItem findItemByPosition(int position) {
        // A linear scan over the keys; if two items share a position, the one the map yields first
        // wins.
        for (Iterator<FeedManagerSubscribeItem> it = fragmentMap.keySet().iterator(); it.hasNext(); ) {
            FeedManagerSubscribeItem item = it.next();
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    public void setNeedPullToFresh(boolean needPullToFresh) {
        this.needPullToFresh = needPullToFresh;
    }

    public void dispatchPullToFresh(boolean needPullToFresh) {
        // The flag goes to setAdsVisible on the current fragment only; other cached fragments are
        // not told.
        if (currentFragment != null && currentFragment instanceof ChannelBaseFragment) {
            ((ChannelBaseFragment) currentFragment).setAdsVisible(needPullToFresh);
        }
    }

    @Override
    public void onDestroyItem(int position, Fragment object) {

    }


}
