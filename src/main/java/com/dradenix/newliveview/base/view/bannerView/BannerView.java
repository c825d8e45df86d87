/*
 * A ViewPager that moves to the next page every four seconds while auto scroll is on, wrapping to
 * the first page after the last. A single Runnable reposts itself on a main-thread Handler, and
 * stopping or detaching removes it.
 */
package com.dradenix.newliveview.base.view.bannerView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.http.snsforum.entity.IBanner;

import java.util.List;

/**
 * Pager of banners that turns to the next page every few seconds while auto scroll is on.
 */
public class BannerView extends ViewPager {

    private static final long INTERVAL = 4000;

    /**
     * Bound to the main looper, so page changes always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScroll;
    private List<? extends IBanner> banners;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // When auto scroll is off or there are fewer than two pages, the task ends without
            // reposting, so the cycle stops.
            if (!autoScroll || getAdapter() == null || getAdapter().getCount() < 2) {
                return;
            }
            int next = getCurrentItem() + 1;
            // With three pages, from page 2 the next page is 0.
            setCurrentItem(next >= getAdapter().getCount() ? 0 : next, true);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The banners shown; one banner alone hides the page turning.
     */
    public void setBannersHideIndex(List<? extends IBanner> banners) {
        this.banners = banners;
        // Only the list's size is used; a null or single-banner list does not stop a scroll
        // already running.
        if (banners != null && banners.size() > 1) {
            startAutoScroll();
        }
    }

    public void startAutoScroll() {
        // Any pending task is removed first, so repeated calls never run two cycles at double
        // speed.
        handler.removeCallbacks(scrollTask);
        autoScroll = true;
        handler.postDelayed(scrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach drops the queued task, so the Handler no longer holds a detached
        // view.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
