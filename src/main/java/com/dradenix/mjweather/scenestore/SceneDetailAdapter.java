/*
 * Builds the scene detail pages from a SceneDetail via BgDetailModels and creates one fragment per
 * page by its type, caching each by position. The cache makes repeated getItem calls, including
 * those from the page change listener, return the same fragment.
 */
package com.dradenix.mjweather.scenestore;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dradenix.http.scenestore.SceneDetail;
import com.dradenix.mjweather.scenestore.model.BgDetailModels;

public class SceneDetailAdapter extends FragmentStatePagerAdapter {

    private BgDetailModels bgDetailModels;

    public SparseArray<DetailPageFragment> fragmentCache = new SparseArray<>();

    public SceneDetailAdapter(FragmentManager fm, SceneDetail sceneDetail, boolean needVip) {
        super(fm);
        bgDetailModels = BgDetailModels.buildFromDetail(sceneDetail, needVip);
    }

    @Override
    public int getCount() {
        return bgDetailModels.pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        DetailPageFragment fragment = fragmentCache.get(position);
        if (fragment != null) {
            return fragment;
        }
        BgDetailModels.DetailPage page = bgDetailModels.pages.get(position);
        int pageType = page.pageType;
        // Types 5, 3, 6 and 7 give image, video, GIF and VIP fragments; any other type yields
        // null.
        if (5 == pageType) {
            fragment = SceneImageFragment.newInstance(page.contentUrl);
        } else if (3 == pageType) {
            fragment = SceneVideoFragment.newInstance(page.contentUrl, page.extraUrl);
        } else if (6 == pageType) {
            fragment = SceneGifFragment.newInstance(page.contentUrl);
        } else if (7 == pageType) {
            fragment = SceneVipFragment.newInstance(page.contentUrl);
        }
        // Every page but the first is recorded at 0.85 scale, the size scaleDown animates to,
        // since the pager starts on the first page.
        if (position != 0 && fragment != null) {
            fragment.setScale(0.85f, 0.85f);
        }
        fragmentCache.put(position, fragment);
        return fragment;
    }
}
