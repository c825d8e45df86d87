/*
 * Keeps tabs in an ordered list and their custom views in a horizontal LinearLayout strip inside
 * the scroll view. Clicks on a custom view and Tab.select both go through selectTab, which updates
 * the selected field and then notifies listeners. setScrollPosition only scrolls and marks views
 * selected; it never touches the selected field. A Tab must come from newTab to have a parent;
 * otherwise its select does nothing.
 */
package com.dradenix.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs with custom views in a horizontal scroll view. Tapping a tab selects it: the
 * listeners hear onTabUnselected for the old tab, then onTabSelected for the new one, or
 * onTabReselected when it was already selected. The first tab added is selected.
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private View customView;
        /**
         * -1 until addTab assigns the index.
         */
        private int position = -1;
        /**
         * Set only by newTab.
         */
        private TabLayout parent;

        public Tab setCustomView(View view) {
            customView = view;
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            if (parent != null) {
                parent.selectTab(this);
            }
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        // The strip wraps its content in width, so it can be wider than the view and scroll.
        addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        return tab;
    }

    public void addTab(final Tab tab) {
        // The position is the list size before adding; example: the third tab gets 2.
        tab.position = tabs.size();
        tabs.add(tab);
        // A tab without a custom view is counted, but it has nothing in the strip and cannot be
        // clicked.
        if (tab.customView != null) {
            strip.addView(tab.customView);
            tab.customView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        if (selected == null) {
            // The first tab becomes selected silently, and no listener is called.
            selected = tab;
        }
    }

    public Tab getTabAt(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // The same listener instance is registered only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void selectTab(Tab tab) {
        Tab old = selected;
        if (old == tab) {
            // Iterates a copy, so a callback that adds listeners does not cause a
            // ConcurrentModificationException.
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabReselected(tab);
            }
            return;
        }
        // selected is updated before any callback, so listeners already see the new tab as
        // current.
        selected = tab;
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            // Each listener in turn hears unselected and then selected. old is null only if no tab
            // was ever added before this call.
            if (old != null) {
                l.onTabUnselected(old);
            }
            l.onTabSelected(tab);
        }
    }

    /**
     * Scrolls the strip to follow a pager: position plus the offset towards the next tab. With
     * updateSelected, the nearest tab's view is marked selected; no listener is called.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelected) {
        Tab tab = getTabAt(position);
        if (tab == null || tab.customView == null) {
            return;
        }
        // The tab's left edge, moved across its width by the offset. Example: left 300, width 100
        // and offset 0.4 give x 340.
        int x = tab.customView.getLeft() + Math.round(tab.customView.getWidth() * positionOffset);
        // Centres the tab and never scrolls below 0. Example: x 340, view width 500 and tab width
        // 100 scroll to 340 - 200 = 140.
        scrollTo(Math.max(0, x - (getWidth() - tab.customView.getWidth()) / 2), 0);
        if (updateSelected) {
            // Rounds to the nearer tab; example: position 2 with offset 0.6 marks tab 3.
            int nearest = Math.round(position + positionOffset);
            for (Tab t : tabs) {
                if (t.customView != null) {
                    t.customView.setSelected(t.position == nearest);
                }
            }
        }
    }
}
