/*
 * Shows a row of equal-width text tabs with an underline that follows a ViewPager. setData builds
 * one TextView per title and sizes the underline from the first title. setViewPager then hooks
 * page callbacks that slide the underline and recolour the tabs, and clicking a tab switches the
 * pager page. setTabTextSize must be called before setData to take effect, and setViewPager must
 * be called before any tab is clicked, because the click handler uses the pager.
 */
package com.dradenix.mjweather.ipc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.tool.DeviceTool;

public class IndicatorView extends FrameLayout {

    private Context mContext;
    private LinearLayout tabContainer;
    private int tabCount;
    private int selectedIndex;
    private ViewPager viewPager;
    private View indicatorLine;
    /**
     * itemWidth is one tab's share of the screen width, and lineOffset is the gap that centres the
     * underline inside one such slot.
     */
    private int screenWidth, itemWidth, lineOffset;
    private int normalColor = 0xFF999999, selectedColor = 0xFF000000;
    private float tabTextSize;
    private boolean supportedRedPoint;

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Views are inflated and looked up first; the XML colours read afterwards are only used
        // once setData builds the tabs.
        initView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        normalColor = typedArray.getColor(R.styleable.IndicatorView_normal_color, 0xFF999999);
        selectedColor = typedArray.getColor(R.styleable.IndicatorView_selected_color, Color.BLACK);
        typedArray.recycle();
    }

    private void initView(Context context) {
        mContext = context;
        inflate(context, R.layout.view_indicator, this);

        tabContainer = findViewById(R.id.v_content);
        indicatorLine = findViewById(R.id.v_line);
        screenWidth = DeviceTool.getScreenWidth();
    }

    public void setData(String[] tabs) {
        tabCount = tabs.length;
        // Expects at least one title, since the width is divided by the count. Example: 1080 px
        // and 3 tabs give 360 px per slot.
        itemWidth = screenWidth / tabCount;
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(mContext);
            tab.setText(tabs[i]);
            // Page 0 starts selected; later colour changes come from onPageSelected.
            tab.setTextColor(i == 0 ? selectedColor : normalColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize > 0 ? tabTextSize : 16);
            tab.setGravity(Gravity.CENTER);
            // The click listener reads this index tag back to pick the page.
            tab.setTag(i);
            tab.setOnClickListener(tabClickListener);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            tabContainer.addView(tab, params);
            // Only the first title's text width sizes the underline, so every tab shares that line
            // length. Example: text 60 px wide in a 360 px slot gives an offset of (360 - 60) / 2
            // = 150.
            if (i == 0) {
                int lineWidth = (int) tab.getPaint().measureText(tabs[i]);
                lineOffset = (itemWidth - lineWidth) / 2;
                FrameLayout.LayoutParams layoutParams = new LayoutParams(lineWidth, DeviceTool.dpToPx(1));
                layoutParams.gravity = Gravity.BOTTOM;
                indicatorLine.setLayoutParams(layoutParams);
            }
        }
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedIndex = (int) v.getTag();
            // Switches the page without smooth scrolling; the pager's listener then moves the line
            // and recolours the tabs.
            viewPager.setCurrentItem(selectedIndex, false);
        }
    };

    /** Lets the tabs carry red points; off by default. */
    public void setSurportedRedPoint(boolean supportedRedPoint) {
        this.supportedRedPoint = supportedRedPoint;
    }

    public void setTabTextSize(float tabTextSize) {
        this.tabTextSize = tabTextSize;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the line by whole slots plus the fractional drag. Example: position 1,
                // offset 0.5, slot 360 and lineOffset 150 give 150 + 360 + 180 = 690 px.
                indicatorLine.setTranslationX(lineOffset + position * itemWidth + positionOffset * itemWidth);
            }

            @Override
            public void onPageSelected(int position) {
                int childCount = tabContainer.getChildCount();
                // Out-of-range positions leave the colours untouched; every child is cast to
                // TextView, so the container must hold only tabs.
                if (position >= 0 && position < childCount) {
                    for (int j = 0; j < childCount; j++) {
                        View child = tabContainer.getChildAt(j);
                        if(j == position){
                            ((TextView)child).setTextColor(selectedColor);
                        }else{
                            ((TextView)child).setTextColor(normalColor);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
