/*
 * Decides on each finger move whether this scroll view takes the gesture or leaves it to the post
 * list of the current pager tab. setHeader and bindViewPager supply the state the checks read.
 * Until they are called, the header counts as shown and the list counts as at its top, so the view
 * acts as a plain ScrollView. lastY is taken on each touch down, and later moves are compared with
 * it to get their direction.
 */
package com.dradenix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.forum.ui.PostListFragment;

import java.util.Map;

/**
 * Forum home scroll view: it scrolls its header (banner, coteries, tabloid) away first; once the
 * header is gone, vertical moves go to the post list of the current tab, until that list is back
 * at its top and the finger moves down again.
 */
public class ForumScrollView extends ScrollView {

    /**
     * Its height marks where the header ends: a scrollY below that height means part of the header
     * is still on screen.
     */
    private View header;
    private ViewPager viewPager;
    private Map<Integer, PostListFragment> fragments;
    /**
     * Set only on ACTION_DOWN and never on a move, so dy is the whole travel since the touch began
     * rather than the last step.
     */
    private float lastY;

    public ForumScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(View header) {
        this.header = header;
    }

    public void bindViewPager(ViewPager viewPager, Map<Integer, PostListFragment> fragments) {
        this.viewPager = viewPager;
        this.fragments = fragments;
    }

    /**
     * For example, with a header 600 px high, scrollY 599 gives true and scrollY 600 gives false.
     */
    private boolean isHeaderShown() {
        return header == null || getScrollY() < header.getHeight();
    }

    /**
     * Returns true when no pager or map is bound or the current page has no fragment, which lets
     * the scroll view take downward moves.
     */
    private boolean isCurrentListAtTop() {
        if (viewPager == null || fragments == null) {
            return true;
        }
        // The map is keyed by pager position, so it must hold the fragment for each page index.
        PostListFragment fragment = fragments.get(viewPager.getCurrentItem());
        return fragment == null || fragment.isListAtTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // The header is scrolled while it shows, or pulled back when the list is at its top.
                if (isHeaderShown() || (dy > 0 && isCurrentListAtTop())) {
                    return super.onInterceptTouchEvent(ev);
                }
                // Returning false leaves this move to the child list.
                return false;
            default:
                break;
        }
        // Down and other actions still pass through super, so ScrollView's own drag tracking
        // starts from the same event.
        return super.onInterceptTouchEvent(ev);
    }
}
