/*
 * A ViewPager subclass that adds nothing: both constructors hand straight to ViewPager, so it
 * behaves and inflates from XML exactly like the stock pager.
 */
package com.dradenix.mjweather.dailydetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the daily detail screen: one page per forecast day.
 */
public class DailyDetailViewPage extends ViewPager {

    public DailyDetailViewPage(Context context) {
        super(context);
    }

    public DailyDetailViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
