/*
 * Makes a ListView act as a nested-scrolling parent, handing the scroll and fling distances of a
 * nested child to the HomePageFrameLayout it sits in. Pre-scroll and leftover scroll distances are
 * trimmed by computeNestedDelta before the frame moves its content. Drags mark the frame's scroll
 * state as 1 and flings mark it as 2. When nested scrolling stops, the state 0 is dispatched. The
 * view also reports its height to WeatherSizeHelper and records its scroll offset each time
 * scrolling goes idle.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.dradenix.mjweather.weather.WeatherSizeHelper;

public class IndexListView extends ListView implements NestedScrollingParent
{
	private NestedScrollingParentHelper nestedScrollingHelper;
	private int minFlingVelocity;
	private HomePageFrameLayout frameLayout;
	private int lastScrollY;

	public IndexListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * For list views this returns true when the first visible row is past position 0, or when its
	 * top sits above the top padding; an empty list returns false. Other views are asked directly.
	 */
	private static boolean canScrollUp(View view)
	{
		if (view instanceof AbsListView)
		{
			AbsListView abs = (AbsListView) view;
			int count = abs.getChildCount();
			if (count > 0)
			{
				return abs.getFirstVisiblePosition() > 0 || abs.getChildAt(0).getTop() < abs.getPaddingTop();
			}
			return false;
		} else
		{
			return ViewCompat.canScrollVertically(view, -1);
		}
	}

	/**
	 * Needs an adapter to be set. For a positive dy, the delta is non-zero only when the last item
	 * is on screen with its top below 0, and it is capped at that top: with top 30 and dy 50 it
	 * returns 30. For a non-positive dy with the first item showing, it returns max(dy, top minus
	 * padding), so dy -50 and offset -20 give -20. When the first item is off screen, dy is
	 * returned whole. Zero input returns zero.
	 */
	private int computeNestedDelta(int dyUnconsumed)
	{
		if (dyUnconsumed > 0)
		{
			// Despite its name, this holds the last visible position.
			final int firstVisiblePosition = getLastVisiblePosition();
			if (firstVisiblePosition == getAdapter().getCount() - 1)
			{
				final View firstChildView = getChildAt(getChildCount() - 1);
				if (firstChildView != null)
				{
					int top = firstChildView.getTop();
					if (top > 0)
					{
						return Math.min(top, dyUnconsumed);
					}
				}
			}
		} else
		{
			if (getAdapter().getCount() > 0)
			{
				int firstVisiblePosition = getFirstVisiblePosition();
				if (firstVisiblePosition == 0)
				{
					final View firstChildView = getChildAt(0);
					if (firstChildView != null)
					{
						int top = firstChildView.getTop() - getPaddingTop();
						if (top < 0)
						{
							return Math.max(dyUnconsumed, top);
						}
					}
				} else
				{
					return dyUnconsumed;
				}
			}
		}

		return 0;
	}

	private void init()
	{
		nestedScrollingHelper = new NestedScrollingParentHelper(this);
		minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
		setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == SCROLL_STATE_IDLE)
				{
					lastScrollY = getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	/**
	 * Cached after the first call; the parent must be a HomePageFrameLayout or the cast throws.
	 */
	private HomePageFrameLayout getFrameLayout()
	{
		if (frameLayout != null)
		{
			return frameLayout;
		}
		frameLayout = (HomePageFrameLayout) getParent();
		return frameLayout;
	}

	/**
	 * Returns false only when the last adapter item is on screen with its top at or above 0. Every
	 * other case returns true, including a list with no children.
	 */
	public boolean isAtBottom()
	{
		int lastVisiblePosition = getChildCount();
		if (lastVisiblePosition > 0)
		{
			int totalItemCount = getLastVisiblePosition();
			if (totalItemCount == getAdapter().getCount() - 1)
			{
				View lastVisibleChild = getChildAt(getChildCount() - 1);
				if (lastVisibleChild != null && lastVisibleChild.getTop() <= 0)
				{
					return false;
				}
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean canScrollList(int direction)
	{
		return super.canScrollList(direction);
	}

	/**
	 * True only when item 0 is visible and its top is exactly 0; padding is not taken into
	 * account.
	 */
	public boolean isAtTop()
	{
		int firstVisibleItem = getChildCount();
		if (firstVisibleItem > 0)
		{
			int firstVisiblePosition = getFirstVisiblePosition();
			if (firstVisiblePosition == 0)
			{
				View firstVisibleChild = getChildAt(0);
				if (firstVisibleChild != null && firstVisibleChild.getTop() == 0)
				{
					return true;
				}
				return false;
			}
		}
		return false;
	}

	public int getLastScrollY()
	{
		return lastScrollY;
	}

	@Override
	public int getNestedScrollAxes()
	{
		return nestedScrollingHelper.getNestedScrollAxes();
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed)
	{
		if (canScrollUp(this))
		{
			// The frame flings only when this list can scroll up, the child did not consume the
			// fling, and the speed exceeds the platform minimum.
			if (!(consumed || Math.abs(velocityY) <= minFlingVelocity))
			{
				getFrameLayout().setScrollState(2);
				getFrameLayout().fling((int) velocityY);
				return true;
			}
			return false;
		} else
		{
			return false;
		}
	}

	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY)
	{
		// An upward fling that the child can still absorb is left to the child, unless this list
		// reports being at the bottom.
		if (velocityY < 0 && canScrollUp(target) && !isAtBottom())
		{
			return false;
		} else
		{
			boolean force = false;
			// Downward flings go to the frame only at the bottom. Upward flings go to the frame
			// only when this list can scroll up. A zero velocity is never taken.
			if (velocityY > 0)
			{
				if (isAtBottom())
				{
					force = true;
				} else
				{
					return false;
				}
			} else if (velocityY < 0)
			{
				if (!canScrollUp(this))
				{
					return false;
				}
			} else
			{
				return false;
			}
			if (force)
			{
				getFrameLayout().setScrollState(2);
				getFrameLayout().fling((int) velocityY);
				return true;
			}
			if (canScrollUp(this))
			{
				getFrameLayout().setScrollState(2);
				getFrameLayout().fling((int) velocityY);
				return true;
			} else
			{
				return false;
			}
		}
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed)
	{
		// Upward movement the child can still scroll is left entirely to the child.
		if (dy < 0 && canScrollUp(target))
		{
			return;
		} else
		{
			int delta;
			if (dy > 0)
			{
				delta = computeNestedDelta(dy);
				if (delta != 0)
				{
					getFrameLayout().setScrollState(1);
				}
				// The frame is scrolled even when the delta is 0, but the state changes only for a
				// non-zero delta. The amount written to consumed[1] is the share the child will
				// not receive.
				getFrameLayout().scrollContentBy(delta);
				consumed[1] = delta;
			} else if (dy < 0)
			{

				delta = computeNestedDelta(dy);
				if (delta != 0)
				{
					getFrameLayout().setScrollState(1);
				}
				getFrameLayout().scrollContentBy(delta);
				consumed[1] = delta;
			}
			return;
		}
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
	{
		// Unconsumed child scroll moves the frame only while this list is scrolled away from its
		// top.
		if (canScrollUp(this))
		{
			int delta = computeNestedDelta(dyUnconsumed);
			getFrameLayout().scrollContentBy(delta);
		} else
		{
			return;
		}
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int axes)
	{
		nestedScrollingHelper.onNestedScrollAccepted(child, target, axes);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (h != oldh)
		{
			// The page height is published only when the height actually changes.
			WeatherSizeHelper.setPageHeight(h);
		}
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int axes)
	{
		// Only vertical nested scrolls are accepted, and only while the view is enabled.
		return isEnabled() && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public void onStopNestedScroll(View target)
	{
		nestedScrollingHelper.onStopNestedScroll(target);
		getFrameLayout().dispatchScrollState(0, true);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		// Also forwards the request to the frame's own interception, so the frame stops
		// intercepting together with this list.
		getFrameLayout().requestDisallowInterceptSuper(disallowIntercept);
	}

	public IndexListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
}
