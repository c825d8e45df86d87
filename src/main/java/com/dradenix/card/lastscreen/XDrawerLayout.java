/*
 * Both touch entry points use the same gate: while the start drawer is closed and canOpenBySwipe
 * says no, the layout ignores the gesture and leaves it to the children. Once the drawer is open,
 * gestures always reach DrawerLayout, so it can still be closed. The weather-tab flag and the
 * IIsFirstCity callback are set from outside and read on every event. setCustomLeftEdgeSize
 * reaches DrawerLayout's private left ViewDragHelper through reflection.
 */
package com.dradenix.card.lastscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dradenix.tool.log.MJLogger;

import java.lang.reflect.Field;

/**
 * The home screen's drawer with the last screen (LastScreenFragment). It is swiped open only on
 * the weather tab, from the first city when that is the location city and its list is at rest.
 */
public class XDrawerLayout extends DrawerLayout {

    private boolean mIsWeatherTab = true;
    private IIsFirstCity mIsFirstCity;

    public XDrawerLayout(Context context) {
        super(context);
    }

    public XDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsWeatherTab(boolean isWeatherTab) {
        mIsWeatherTab = isWeatherTab;
    }

    public void setIsFirstCity(IIsFirstCity isFirstCity) {
        mIsFirstCity = isFirstCity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here gives the whole gesture to the children, so the drawer cannot start
        // opening.
        if (!isDrawerOpen(Gravity.START) && !canOpenBySwipe()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDrawerOpen(Gravity.START) && !canOpenBySwipe()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canOpenBySwipe() {
        if (!mIsWeatherTab) {
            return false;
        }
        // With no callback set, any swipe on the weather tab may open the drawer; with one, the
        // current city must be the first location city and its list must not be scrolling.
        return mIsFirstCity == null
                || (mIsFirstCity.isCurrentFirstLocationCity() && !mIsFirstCity.isRecyclerViewInScrollState());
    }

    /**
     * Widens the left edge from which a swipe opens the drawer to the given share of the screen
     * width (1 = the whole width).
     */
    public static void setCustomLeftEdgeSize(DrawerLayout drawerLayout, float displayWidthPercentage) {
        if (drawerLayout == null) {
            return;
        }
        try {
            // If the private field is missing or is of another type, the exception is logged and
            // the edge size stays as it was.
            Field leftDraggerField = DrawerLayout.class.getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);
            int width = drawerLayout.getResources().getDisplayMetrics().widthPixels;
            // The edge only ever widens: on a 1080 px wide screen with 0.5 it becomes max(current,
            // 540) px, so a small share never shrinks the default edge.
            leftDragger.setEdgeSize(Math.max(leftDragger.getEdgeSize(), (int) (width * displayWidthPercentage)));
        } catch (Exception e) {
            MJLogger.e("XDrawerLayout", e);
        }
    }

    public interface IIsFirstCity {
        boolean isCurrentFirstLocationCity();

        boolean isRecyclerViewInScrollState();
    }
}
