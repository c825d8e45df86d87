/*
 * Wraps a fixed list of views in an endless pager: every position maps to a list view by modulo,
 * so one view can serve many positions.
 */
package com.dradenix.index;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages through the index gallery's views without end: position p shows view p modulo their
 * number, so the pager can start in the middle and scroll both ways.
 */
public class GalleryAdapter extends PagerAdapter {

    private final List<View> views;

    public GalleryAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no pages, so instantiateItem never takes a modulo by zero.
        return views == null || views.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        // A view may still sit at its last position, so it is taken off that parent before being
        // added again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // With three views or fewer, neighbouring positions can share one view, so removing it
        // here could blank a page still shown.
        if (view.getParent() == container && views.size() > 3) {
            container.removeView(view);
        }
    }
}
