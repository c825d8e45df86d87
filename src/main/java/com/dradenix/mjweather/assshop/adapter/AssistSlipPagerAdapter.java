/*
 * Drives an auto-rotating header banner: the adapter puts the views held in AssistHeaderData items
 * onto a ViewPager and fakes an endless loop by reporting Integer.MAX_VALUE pages when there is
 * more than one item, then mapping each position back with modulo. A Timer sends a message every
 * scrollDelay ms to a Handler bound to the thread that built the adapter, and the handler advances
 * the pager by one page with a slowed scroll. Touching the pager stops the timer, and lifting the
 * finger restarts it with the last delay. The page-change listener updates an index indicator,
 * using realCount instead of the list size when it is set.
 */
package com.dradenix.mjweather.assshop.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.mjweather.assshop.data.AssistHeaderData;
import com.dradenix.mjweather.assshop.view.AssistIndexControlView;
import com.dradenix.mjweather.assshop.view.AssistSlipViewPager;
import com.dradenix.tool.log.MJLogger;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 装扮商店头部的滑动viewmpager的Adapterd
 */
public class AssistSlipPagerAdapter extends PagerAdapter {
	private final List<AssistHeaderData> headers;
	private final MyHandler handler;
	private final AssistSlipViewPager viewPager;
	private final AssistIndexControlView indexView;
	/**
	 * The last delay passed to startAutoScroll, reused when a touch ends.
	 */
	private int scrollDelay;// 翻页的延时
	private Timer autoScrollTimer;
	/**
	 * The handler sets this just before an automatic advance, and the scroller's next
	 * five-argument startScroll clears it, so only that one scroll gets the longer duration.
	 */
	private boolean useSlowScroll = false;// 是否为自动翻页
	/**
	 * 0 means the indicator uses headers.size().
	 */
	private int realCount = 0;
	private boolean autoScrolling = false;

	public AssistSlipPagerAdapter(List<AssistHeaderData> headers, AssistSlipViewPager viewPager, AssistIndexControlView indexView) {
		this.headers = headers;
		this.viewPager = viewPager;
		this.indexView = indexView;
		this.handler = new MyHandler();
		// With a null pager, no listeners are set and the scroller is not replaced.
		if (viewPager != null) {
			setupPager();
		}
	}

	private void setupPager() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (indexView != null) {
					// Example: realCount 0 and 3 headers at position 7 give length 3 and indicator
					// page 7 % 3 = 1; with a single header, the index passed equals length.
					int length = (realCount == 0) ? headers.size() : realCount;
					if (headers.size() > 1) {
						indexView.setPages(length, position % length);
					} else {
						indexView.setPages(length, length);
					}
				}
				if(autoScrolling)	{
					autoScrolling=false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Down and move pause auto-scrolling while the user drags; up and cancel resume it
				// with the saved delay.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					stopAutoScroll();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					startAutoScroll(scrollDelay);
				}

				// Returning false lets the ViewPager still handle the touch and swipe.
				return false;
			}
		});
		try {
			Field mScroller;
			// Uses reflection to replace the pager's field named j with a FixedSpeedScroller; on
			// any failure the error is logged and the field keeps its old value.
			mScroller = ViewPager.class.getDeclaredField("j");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new DecelerateInterpolator(2f);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
			MJLogger.e("AssistSlipPagerAdapter", e);
		} catch (IllegalArgumentException e) {
			MJLogger.e("AssistSlipPagerAdapter", e);
		} catch (IllegalAccessException e) {
			MJLogger.e("AssistSlipPagerAdapter", e);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are removed only when the list is empty; otherwise pages stay in the container,
		// and instantiateItem detaches a view from its old parent before adding it again.
		if (headers.size() == 0) {
			container.removeAllViews();
		}
	}

	@Override
	public int getCount() {
		// With 0 or 1 headers the real size is returned and nothing loops.
		return headers.size() > 1 ? Integer.MAX_VALUE : headers.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (headers == null) {
			return null;
		}
		if (headers.size() > 1) {
			// Example: 3 headers at position 5 give header 2. Each header view is one instance
			// shared by every position that maps to it, so it is detached before being added
			// again.
			position = position % headers.size();
			View view = (View) headers.get(position).data;
			if (view.getParent() != null) {
				((ViewPager) view.getParent()).removeView(view);
			}
			container.addView((View) headers.get(position).data, 0);
			return headers.get(position % headers.size()).data;
		}
		if (headers != null && headers.size() > 0 && position >= 0 && position < headers.size()) {
			View view = (View) headers.get(position).data;
			if (view != null && view.getParent() != null) {
				((ViewPager) view.getParent()).removeView(view);
			}
		}
		container.addView((View) headers.get(position).data, 0);
		return headers.get(position).data;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Gives scrolls fixed durations: 1200 ms for one automatic advance, otherwise the duration
	 * ViewPager passes, and 600 ms for the four-argument form.
	 */
	public class FixedSpeedScroller extends Scroller {


		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// A one-shot override: the flag is reset here, so later user-driven scrolls use the
			// passed duration.
			if (useSlowScroll) {
				useSlowScroll = false;
				duration = 1200;
			}
			super.startScroll(startX, startY, dx, dy, duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, 600);
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 10011 is the message code sent by the timer task in startAutoScroll.
			if (msg.what == 10011) {
				viewPager.setInitialVelocity(0);
				useSlowScroll = true;
				autoScrolling = true;
				// Moving to current + 1 works because the count is huge, so the pager keeps going
				// forward and modulo maps the position back onto the headers.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		}
	}

	/**
	 * 设置指示器使用的页数，为0时使用数据的数量
	 */
	public void setRealCount(int realCount) {
		this.realCount = realCount;
	}

	/**
	 * 通过开启定时器来实现viewpager自动翻页
	 * @param delay 翻页所需时间
	 */
	public void startAutoScroll(int delay) {
		scrollDelay = delay;
		// Only one timer runs at a time: a call while it runs only updates scrollDelay.
		if (autoScrollTimer == null) {
			// With fewer than two headers, no timer is started, so a single banner never moves on
			// its own.
			if (headers.size() > 1) {
				autoScrollTimer = new Timer();
				autoScrollTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(10011);
					}
				}, delay, delay);
			}
		}
	}

	/**
	 * 停止自动滑动viewpager
	 */
	public void stopAutoScroll() {
		if (autoScrollTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the reference is cleared and the
			// next start creates a new one.
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}
}
