/*
 * A horizontally scrolling tab strip bound to a RecyclerViewPager, with a ScrollerControl bar
 * under the tabs. setViewPager registers for page changes and scrolls, then calls setSelection(0),
 * which has updateTabs build one TabView per adapter item through addTab. A tab click scrolls the
 * pager. A page change calls setCurrentItem, which marks the selected tab, may enlarge its text,
 * and posts a runnable that centers the tab and puts the bar under it. While the pager scrolls,
 * the bar is shifted by the fraction of a page the current page has moved. Text size, colors,
 * margin, padding and average width are read only in addTab, so they reach only tabs built by a
 * later updateTabs.
 */
package com.dradenix.newliveview.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.recyclerviewpager.ViewUtils;
import com.dradenix.scrollview.ScrollerControl;
import com.dradenix.tool.DeviceTool;

public class RecyclerPagerIndicator extends HorizontalScrollView implements RecyclerViewPager.OnPageChangedListener {
    /**
     * Used in place of a null page title, so addTab always has a string to set and measure.
     */
    private static final CharSequence EMPTY_TITLE = "";
    //页码改变时滚动到指定位置使用
    private Runnable pendingScroll;
    //指示条
    ScrollerControl indicator;
    //标签
    final IcsLinearLayout tabContainer;
    //文字大小
    private int textSize;
    //未选中时的颜色
    private int normalTextColor;
    //选中时的颜色
    private int selectedTextColor;
    /**
     * setCurrentItem throws IllegalStateException while this is null.
     */
    private RecyclerViewPager viewPager;
    //文字padding 单位是dp
    private int textPadding = 10;
    //标签的padding
    private int tabMargin;
    //各标签间是否平均
    private boolean itemWidthAverage;
    //总item数量
    private int itemCount;
    //每个view的最大宽度
    private int maxTabWidth;
    //文字大小是否变化
    private boolean textSizeChange = true;
    //被选中的页面
    private int currentPosition;
    //标签监听
    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TabView view = (TabView) v;
            final int position = view.getPosition();
            // The pager scroll listener offsets the bar from the tab at selectedPosition, so a
            // scroll started by a click moves the bar relative to the clicked tab.
            selectedPosition = position;
            viewPager.scrollToPosition(position);
            // Until a page change has stored a page view, the scroll listener returns early, so
            // the bar is placed under the clicked tab directly.
            if (currentPageView == null && indicator != null) {
                indicator.setBarBounds(view.getLeft(), view.getWidth());
            }
        }
    };
    /**
     * Index of the tab the bar follows during pager scrolls; set by clicks, page changes, reset
     * and setSelection.
     */
    int selectedPosition;
    /**
     * Page view stored on each page change for the scroll listener; while it is null, scrolls do
     * not move the bar.
     */
    View currentPageView;

    public RecyclerPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // A HorizontalScrollView holds a single direct child, so the 40 dp tab row and the 2 dp
        // bar share this vertical wrapper.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        tabContainer = new IcsLinearLayout(context);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(tabContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceTool.dpToPx(40)));

        indicator = new ScrollerControl(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(2));
        layout.addView(indicator, params);
        addView(layout, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 添加view
     *
     * @param position 标签位置
     * @param title    标签文字
     */
    private void addTab(int position, CharSequence title) {
        TabView tabView = new TabView(getContext());
        tabView.position = position;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(title);
        // A zero field counts as unset here, giving 16 dp text, Color.WHITE when selected and the
        // fixed normal color otherwise.
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize == 0 ? 16 : textSize);
        int selectedColor = this.selectedTextColor == 0 ? Color.WHITE : selectedTextColor;
        int normalColor = this.normalTextColor == 0 ? 0xaaffffff : normalTextColor;
        tabView.setTextColor(createTabTextColor(selectedColor, normalColor));
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine();
        // tabMargin is in dp and becomes the left and right padding; textPadding, also in dp, is
        // the top padding only.
        int margin = DeviceTool.dpToPx(tabMargin == 0 ? 10 : tabMargin);
        tabView.setPadding(margin, DeviceTool.dpToPx(textPadding), margin, 0);
        // With itemWidthAverage the portrait width is split evenly: 1080 px over 3 items gives 360
        // px each. Otherwise the width is the text width plus both paddings: 96 px of text with a
        // 30 px margin gives 156 px. The text is measured at the size set above, so the later 17
        // dp size in setCurrentItem does not change this fixed width.
        int width = itemWidthAverage ? DeviceTool.getPortraitWidth() / itemCount : (margin * 2 + (int) tabView.getPaint().measureText(title.toString()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.addView(tabView, params);
    }

    /**
     * 将标签移动到指定位置
     *
     * @param index 标签位置
     */
    private void scrollToTab(int index) {
        // The target is looked up now, but its left and width are read only when the runnable runs
        // after layout.
        final View target = tabContainer.getChildAt(index);
        // A scroll that is still waiting is cancelled, so only the latest request is applied.
        if (pendingScroll != null)
            removeCallbacks(pendingScroll);

        // Posting lets the pending layout pass give the tabs their positions first. The field
        // keeps the runnable so the attach and detach callbacks can post it again or cancel it.
        post(pendingScroll = new Runnable() {
            @Override
            public void run() {
                if (tabContainer == null) {
                    return;
                }
                int scrollPos = 0;
                if (target != null) {
                    // Centers the target in the strip: a tab at left 500 with width 200 in a 1000
                    // px strip gives 500 - 800 / 2 = 100.
                    scrollPos = target.getLeft() - (getWidth() - target.getWidth()) / 2;
                }
                smoothScrollTo(scrollPos, 0);
                pendingScroll = null;
                // The bar uses currentPosition at run time, so it follows the latest
                // setCurrentItem rather than the captured index.
                View view = tabContainer.getChildAt(currentPosition);
                if (view != null) {
                    int width = view.getWidth();
                    int left = view.getLeft();
                    indicator.setBarBounds(left, width);
                }
            }
        });
    }

    /**
     * 创建tab标签的颜色
     *
     * @param selectedTextColor 选中时的颜色
     * @param normalTextColor   未选中时的颜色
     * @return 标签文字的颜色列表
     */
    private ColorStateList createTabTextColor(int selectedTextColor, int normalTextColor) {
        // ColorStateList takes the first matching state set, so the selected state must come
        // before enabled; enabled tabs that are not selected get the normal color.
        int[] colors = new int[]{selectedTextColor, normalTextColor};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_enabled};
        return new ColorStateList(states, colors);
    }

    /**
     * 更新标签
     */
    private void updateTabs() {
        tabContainer.removeAllViews();
        // The adapter must be a FragmentStatePagerAdapter, or this cast throws.
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            addTab(i, title);
        }
        // Marks the selection and posts the scroll; the tabs have no positions yet because layout
        // has not run.
        setCurrentItem(currentPosition);
        requestLayout();
        View currentView = tabContainer.getChildAt(currentPosition);
        if (currentView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentView.getLayoutParams();
            int width = params.width;
            // Temporary bar bounds from the explicit tab width and a third of the portrait width
            // per position: 1080 px at position 2 gives 720. The runnable posted by setCurrentItem
            // replaces them with the measured bounds once layout has run.
            int left = DeviceTool.getPortraitWidth() / 3 * currentPosition;
            indicator.setBarBounds(left, width);
        }
    }

    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
        // selectedPosition and currentPageView are updated before setCurrentItem, so the scroll
        // listener offsets the bar from the new page.
        selectedPosition = newPosition;
        currentPageView = ViewUtils.getPageView(viewPager, newPosition);
        setCurrentItem(newPosition);
    }

    /**
     * Returns to the first tab and rebuilds all tabs from the adapter.
     */
    public void reset() {
        currentPosition = 0;
        selectedPosition = 0;
        updateTabs();
    }

    /**
     * Rebuilds all tabs with the given tab selected, and has the bar follow it.
     */
    public void setSelection(int position) {
        currentPosition = position;
        selectedPosition = position;
        updateTabs();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posts again a scroll that was cancelled on detach, so it runs once the view is back in a
        // window.
        if (pendingScroll != null)
            post(pendingScroll);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the waiting scroll; the field keeps it for onAttachedToWindow.
        if (pendingScroll != null)
            removeCallbacks(pendingScroll);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width the tab row is stretched to fill the viewport when it is narrower.
        setFillViewport(widthMode == MeasureSpec.EXACTLY);

        final int childCount = tabContainer.getChildCount();

        // Sets the cap that TabView.onMeasure applies: 40% of the width with three or more tabs
        // and half with two, so 1000 px gives 400 or 500. -1 turns the cap off.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }

        } else {
            maxTabWidth = -1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIndicatorHeight(float height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        // Converts dp to px and writes into the bar's current layout params, which apply at the
        // next layout.
        params.height = DeviceTool.dpToPx(height);
    }

    public void setIndicatorColor(int color, int color1) {
        indicator.setColors(color, color1);
    }

    /**
     * Only stored; the colors reach the tabs at the next updateTabs.
     */
    public void setTabTextColors(int normalColor, int selectedColor) {
        normalTextColor = normalColor;
        selectedTextColor = selectedColor;
    }

    public void setCurrentItem(int position) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        currentPosition = position;
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // Every child is cast to TextView, which holds because addTab adds only TabViews.
            TextView child = (TextView) tabContainer.getChildAt(i);
            final boolean isSelected = (i == position);
            child.setSelected(isSelected);
            // When enabled, the selected tab gets 17 dp and the others 16 dp, overriding
            // setTextSize. In the other branch scrollToTab is called once per tab, but each call
            // cancels the one before it, so a single scroll runs.
            if (textSizeChange) {
                if (isSelected) {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    scrollToTab(position);
                } else {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
            } else {
                scrollToTab(position);
            }
        }
    }

    public void setItemWidthAverage(boolean itemWidthAverage) {
        this.itemWidthAverage = itemWidthAverage;
    }

    /**
     * Moves the bar under a tab without changing the selection; an index with no child is ignored.
     */
    public void setPosition(int position) {
        View view = tabContainer.getChildAt(position);
        if (view == null) {
            return;
        }
        indicator.setBarBounds(view.getLeft(), view.getWidth());
    }

    public void setTabMargin(int tabMargin) {
        this.tabMargin = tabMargin;
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextSizeChange(boolean textSizeChange) {
        this.textSizeChange = textSizeChange;
    }

    public void setViewPager(RecyclerViewPager viewPager) {
        // Binding the same pager again does nothing; the old pager's page listener is removed
        // before switching.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            //remove listener
            this.viewPager.removeOnPageChangedListener(this);
        }
        // The pager must already have an adapter, because setSelection below builds the tabs from
        // it.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangedListener(this);
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (tabContainer == null || currentPageView == null) {
                    return;
                }
                // 当前页面的偏移量占页面宽度的比例，用于移动指示条
                final float recyclerViewWidth = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
                // The page's distance past the left edge as a share of the inner width: a page at
                // left -540 in a 1080 px pager gives 0.5, so a tab at left 200 with width 160 puts
                // the bar at 280.
                final int offset = -currentPageView.getLeft();
                final float scrolledAmountRatio = offset / recyclerViewWidth;
                View view = tabContainer.getChildAt(selectedPosition);
                if (view == null) {
                    return;
                }
                int width = view.getWidth();
                int left = view.getLeft();

                indicator.setBarBounds(left + (int) (width * scrolledAmountRatio), width);
            }
        });
        // Binding always rebuilds the tabs and selects position 0.
        setSelection(0);
    }

    /**
     * LinearLayout that paints its own dividers between visible children and makes room for them
     * by setting child margins before each measure; nothing is drawn until a divider drawable is
     * set.
     */
    class IcsLinearLayout extends LinearLayout {
        private Drawable divider;
        private int dividerHeight;
        private int showDividers;
        private int dividerPadding;
        private int dividerWidth;

        public IcsLinearLayout(Context context) {
            super(context);
        }

        /**
         * For each visible child that needs a divider before it, draws one at the child's left
         * edge minus its left margin.
         */
        private void drawDividersHorizontal(Canvas canvas) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    if (hasDividerBeforeChildAt(i)) {
                        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        final int position = child.getLeft() - lp.leftMargin;
                        drawVerticalDivider(canvas, position);
                    }
                }
            }

            if (hasDividerBeforeChildAt(count)) {
                final View child = getChildAt(count - 1);
                int position;
                if (child == null) {
                    position = getWidth() - getPaddingRight() - dividerWidth;
                } else {
                    position = child.getRight();
                }
                drawVerticalDivider(canvas, position);
            }
        }

        private void drawDividersVertical(Canvas canvas) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    if (hasDividerBeforeChildAt(i)) {
                        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        final int position = child.getTop() - lp.topMargin;
                        drawHorizontalDivider(canvas, position);
                    }
                }
            }

            if (hasDividerBeforeChildAt(count)) {
                final View child = getChildAt(count - 1);
                int position;
                if (child == null) {
                    position = getHeight() - getPaddingBottom() - dividerHeight;
                } else {
                    position = child.getBottom();
                }
                drawHorizontalDivider(canvas, position);
            }
        }

        private void drawHorizontalDivider(Canvas canvas, int top) {
            divider.setBounds(getPaddingLeft() + dividerPadding, top,
                    getWidth() - getPaddingRight()
                            - dividerPadding, top + dividerHeight);
            divider.draw(canvas);
        }

        private void drawVerticalDivider(Canvas canvas, int left) {
            divider.setBounds(left, getPaddingTop() + dividerPadding, left
                    + dividerWidth, getHeight() - getPaddingBottom()
                    - dividerPadding);
            divider.draw(canvas);
        }

        /**
         * No divider before the first child or past the end, and none unless SHOW_DIVIDER_MIDDLE
         * is set. Otherwise there is one only if some earlier child is not GONE, so children after
         * a run of GONE children get none.
         */
        protected boolean hasDividerBeforeChildAt(int childIndex) {
            final int count = getChildCount();
            if (childIndex == 0 || childIndex == count || (showDividers & SHOW_DIVIDER_MIDDLE) == 0) {
                return false;
            }
            for (int i = childIndex - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            int i = this.indexOfChild(child);
            final int orientation = getOrientation();
            final LayoutParams params = (LayoutParams) child.getLayoutParams();
            // The margin equals the divider size, so measuring leaves exactly the gap that onDraw
            // paints into.
            if (hasDividerBeforeChildAt(i)) {
                if (orientation == VERTICAL) {
                    params.topMargin = dividerHeight;
                } else {
                    params.leftMargin = dividerWidth;
                }
            }

            final int count = getChildCount();
            if (i == count - 1) {
                if (hasDividerBeforeChildAt(count)) {
                    if (orientation == VERTICAL) {
                        params.bottomMargin = dividerHeight;
                    } else {
                        params.rightMargin = dividerWidth;
                    }
                }
            }


            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (divider != null) {
                if (getOrientation() == VERTICAL) {
                    drawDividersVertical(canvas);
                } else {
                    drawDividersHorizontal(canvas);
                }
            }
            // Dividers are drawn before super.onDraw.
            super.onDraw(canvas);
        }

        @Override
        public void setDividerDrawable(Drawable drawable) {
            if (drawable == divider) {
                return;
            }
            divider = drawable;
            if (drawable != null) {
                dividerWidth = drawable.getIntrinsicWidth();
                dividerHeight = drawable.getIntrinsicHeight();
            } else {
                dividerWidth = 0;
                dividerHeight = 0;
            }
            // A ViewGroup skips onDraw unless setWillNotDraw(false), so drawing is turned on only
            // while a divider exists.
            setWillNotDraw(drawable == null);
            requestLayout();
        }
    }

    /**
     * A tab label that keeps the index addTab gave it; the click listener reads it to choose the
     * page.
     */
    private class TabView extends TextView {
        private int position;

        public TabView(Context context) {
            super(context);
        }

        public int getPosition() {
            return position;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // A tab wider than the cap is measured again at exactly the cap: 500 px with a cap of
            // 400 becomes 400.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                // We've been given a size more than the max width. Re-measure
                // at exactly the max width.
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
