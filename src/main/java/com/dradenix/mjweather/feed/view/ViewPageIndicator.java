/*
 * Keeps a horizontal row of TextView tabs in step with a RecyclerViewPager. Tabs are rebuilt by
 * notifyDataSetChanged, and the pager's page changes reach select through onPageChanged. select
 * recolours the tabs, scrolls the current one to the centre and invalidates, so that dispatchDraw
 * moves the underline. The selected field is the one piece of state shared by highlighting and
 * drawing.
 */
package com.dradenix.mjweather.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.recyclerviewpager.RecyclerViewPager;

/**
 * Row of channel tabs over a RecyclerViewPager: one tab per page titled by the adapter's
 * getPageTitle; the current page's tab is highlighted and a tap on a tab turns to its page.
 */
public class ViewPageIndicator extends HorizontalScrollView implements RecyclerViewPager.OnPageChangedListener {

    /**
     * ARGB colours: fully opaque text colours for the current tab and for the others.
     */
    private int colorSelected = 0xFF4294EA;
    private int colorNormal = 0xFF666666;
    private final Paint linePaint = new Paint();
    /**
     * Index of the current tab; dispatchDraw draws nothing when it is out of range.
     */
    private int selected;

    private final LinearLayout tabLayout;
    private RecyclerViewPager viewPager;
    private OnTabClickListener tabClickListener;

    public ViewPageIndicator(Context context) {
        this(context, null);
    }

    public ViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        linePaint.setColor(colorSelected);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width lets the row grow wider than the view, so the scroll view can scroll
        // across many tabs.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(RecyclerViewPager pager) {
        if (viewPager != null) {
            // Unhooks the previous pager, so its page changes no longer drive this row.
            viewPager.removeOnPageChangedListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangedListener(this);
        notifyDataSetChanged();
    }

    /** Text colours of the other tabs and of the current one. */
    public void setTitleColors(int normal, int selected) {
        colorNormal = normal;
        colorSelected = selected;
        // Re-applies the colours to the current tab at once instead of waiting for the next page
        // change.
        select(this.selected);
    }

    /** Background of the row and colour of the line under the current tab. */
    public void setIndicatorColors(int background, int line) {
        setBackgroundColor(background);
        linePaint.setColor(line);
        invalidate();
    }

    public void setTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // Only a FragmentStatePagerAdapter supplies titles; with any other adapter, or no pager,
        // the row is left empty.
        if (viewPager == null || !(viewPager.getAdapter() instanceof FragmentStatePagerAdapter)) {
            return;
        }
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Final copy of the loop index, so each click listener keeps its own position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is not set here; it follows when the pager reports the page
                    // change through onPageChanged.
                    viewPager.smoothScrollToPosition(position);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Highlights the pager's current page right away, since no page-change callback fires for
        // the initial state.
        select(viewPager.getCurrentPosition());
    }

    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
        select(newPosition);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == position ? colorSelected : colorNormal);
        }
        invalidate();
        View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            // Centres the tab in the row. With tab left 300, tab width 100 and view width 400,
            // this gives 300 - 200 + 50 = 150. Tabs near the start would give a negative value,
            // which is clamped to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the underline sits on top of the tab text area.
        View tab = tabLayout.getChildAt(selected);
        if (tab != null) {
            // One sixteenth of the view height, but at least 2 px; for example, a height of 48
            // gives 3.
            int lineHeight = Math.max(2, getHeight() / 16);
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
