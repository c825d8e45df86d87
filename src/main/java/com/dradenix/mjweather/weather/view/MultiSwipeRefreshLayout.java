/*
 * Lets the refresh gesture start when any registered child, while shown, is already at its top.
 * canChildScrollUp returns false as soon as one registered, visible child cannot scroll up. It
 * returns true when none qualify or no children were registered. Children are registered by id
 * through setSwipeableChildren.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;

/**
 * 支持多个子 View 的 Enabled 判断
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout
{

	private View[] swipeableChildren;

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private static boolean canViewScrollUp(View view)
	{
		return ViewCompat.canScrollVertically(view, -1);
	}

	@Override
	public boolean canChildScrollUp()
	{
		if (swipeableChildren != null && swipeableChildren.length > 0)
		{
			for (View view : swipeableChildren)
			{
				if (view != null && view.isShown() && !canViewScrollUp(view))
				{
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Ids are resolved once, at call time, so the children must already be inflated. An id that is
	 * not found leaves a null entry, which canChildScrollUp skips. Each call replaces the earlier
	 * set.
	 */
	public void setSwipeableChildren(int... ids)
	{
		swipeableChildren = new View[ids.length];

		for (int i = 0; i < ids.length; i++)
		{
			swipeableChildren[i] = findViewById(ids[i]);
		}
	}
}
