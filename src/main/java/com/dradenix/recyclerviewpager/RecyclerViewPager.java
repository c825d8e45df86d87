/*
 * A PagerSnapHelper makes drags settle on one item, and when scrolling stops, the child under the
 * pager's center becomes the current page. changePage is the only place that moves currentPosition
 * and tells listeners the old and new positions, and it stays silent when the page has not
 * changed. A fragment adapter also gets its visible pages attached and detached together with the
 * pager.
 */
package com.dradenix.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that pages like a ViewPager: each fling or drag settles on one item, and the
 * listeners hear of each change of the current page.
 */
public class RecyclerViewPager extends RecyclerView {

    private final List<OnPageChangedListener> listeners = new ArrayList<OnPageChangedListener>();
    /**
     * Starts at 0, so scrolling to 0 on a fresh pager tells no listener.
     */
    private int currentPosition;
    private float triggerOffset = 0.25f;
    private float speedFactor = 1f;

    public RecyclerViewPager(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangedListener(OnPageChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // The page is reported when the call is made, before any scrolling has happened.
        changePage(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        // Reported at once, while the scroll is still to come; when it stops on that page, the
        // idle check finds nothing new to report.
        changePage(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            // Probes the center: a 1080 × 1920 pager probes (540, 960). If that point falls
            // between two children, nothing is found and the page stays.
            View center = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
            if (center != null) {
                int position = getChildAdapterPosition(center);
                if (position != NO_POSITION) {
                    changePage(position);
                }
            }
        }
    }

    /**
     * A pager leaves the window with its host's view (its tab detached, its row scrolled away)
     * without its pages being detached one by one: a fragment adapter's pages leave and come back
     * with it, so none waits in its fragment manager for a container that is gone.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the adapter's attach hook add each visible page's fragment again; other adapters
        // are skipped.
        for (int i = 0; getAdapter() instanceof FragmentStatePagerAdapter && i < getChildCount(); i++) {
            getAdapter().onViewAttachedToWindow(getChildViewHolder(getChildAt(i)));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super while the children are still present, so each page's fragment state is
        // saved and the fragment removed.
        for (int i = 0; getAdapter() instanceof FragmentStatePagerAdapter && i < getChildCount(); i++) {
            getAdapter().onViewDetachedFromWindow(getChildViewHolder(getChildAt(i)));
        }
        super.onDetachedFromWindow();
    }

    private void changePage(int position) {
        if (position == currentPosition) {
            return;
        }
        int old = currentPosition;
        currentPosition = position;
        // Loops over a copy, so a listener may add or remove listeners during its callback.
        for (OnPageChangedListener listener : new ArrayList<OnPageChangedListener>(listeners)) {
            listener.onPageChanged(old, position);
        }
    }

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }
}
