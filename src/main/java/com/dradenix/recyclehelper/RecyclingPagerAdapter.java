/*
 * Reuses pager page views across positions: destroyItem moves a view into a scrap list, and
 * instantiateItem hands the newest scrap view back to the subclass. getView must therefore reset
 * every part of a non-null convertView, because it still shows an earlier page.
 */
package com.dradenix.recyclehelper;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that builds its pages like a list adapter: a page removed from the pager is kept
 * and handed back to getView as the convertView of a later page.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> scrapViews = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Last in, first out; with no scrap, getView gets null and must build a fresh view.
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so identity is enough.
        return view == object;
    }
}
