/*
 * Pager adapter for a looping header banner. With more than one item it reports Integer.MAX_VALUE
 * pages and maps each position to an item by modulo, so swiping never reaches an end. A Timer
 * sends message 10011 to a Handler at a fixed period, and the handler moves the pager forward one
 * page; any touch cancels that timer, and startAutoCycle must be called again to resume. The
 * handler and a FixedSpeedScroller installed by reflection share the skipNextDelay flag, so a
 * timer-driven scroll takes 1200 ms. Page selections update an optional index view.
 */
package com.dradenix.mjappstore.adapter;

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

import com.dradenix.emotion.CityIndexControlView;
import com.dradenix.mjappstore.data.AppStoreHeaderData;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewpager.CycleSlipViewPager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppStoreCycleSlipPagerAdapter extends PagerAdapter {

    private final CycleSlipViewPager viewPager;
    private final CityIndexControlView indexControl;
    private Timer timer;
    /**
     * Set by the handler just before an automatic page move and cleared by the next five-argument
     * startScroll, which then uses 1200 ms.
     */
    private boolean skipNextDelay = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter; this moves timer ticks off the Timer thread before the pager is
     * touched.
     */
    private final class MyHandler extends Handler {
        MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10011) {
                viewPager.setInitialVelocity(0);
                // Set before setCurrentItem, because the smooth scroll that call starts is what
                // reads the flag in FixedSpeedScroller.
                skipNextDelay = true;
                autoScrolling = true;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    }

    private final List<AppStoreHeaderData> headerDataList;
    private final MyHandler handler;

    /**
     * Only read in onPageSelected; while it stays 0, the header list size is used as the page
     * count.
     */
    private int pageCount = 0;
    /**
     * Set on each automatic advance and cleared on the next page selection.
     */
    private boolean autoScrolling = false;

    public AppStoreCycleSlipPagerAdapter(
            List<AppStoreHeaderData> headerDataViewList,
            CycleSlipViewPager pager,
            CityIndexControlView indexControl) {
        this.headerDataList = headerDataViewList;
        this.viewPager = pager;
        this.indexControl = indexControl;
        handler = new MyHandler();
        // A null pager skips all listener and scroller setup.
        if (pager != null) {
            setupPager();
        }
    }

    private void setupPager() {
        viewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // 设置指示控件位置
                        if (indexControl != null) {
                            // Maps the virtual position back to a real index; for example, with 4
                            // headers, position 10 gives index 2. A single header reports an index
                            // equal to the count.
                            int count =
                                    AppStoreCycleSlipPagerAdapter.this.pageCount == 0 ? headerDataList.size() : pageCount;
                            if (headerDataList.size() > 1) {
                                indexControl.setIndex(count, position % count);
                            } else {
                                indexControl.setIndex(count, count);
                            }
                        }
                        if (autoScrolling) {
                            autoScrolling = false;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        // Any touch stops the timer. Returning false lets the pager still handle the drag itself.
        viewPager.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                stopAutoCycle();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                stopAutoCycle();
                                break;
                            case MotionEvent.ACTION_UP:
                                v.performClick();
                                stopAutoCycle();
                                break;
                            default:
                                break;
                        }

                        return false;
                    }
                });
        // Writes a FixedSpeedScroller into the ViewPager field found by name. If that field is
        // missing or cannot be written, the error is only logged and the pager keeps its default
        // scroll timing.
        try {
            Field field;

            field = ViewPager.class.getDeclaredField("j");

            field.setAccessible(true);

            FixedSpeedScroller mScroller =
                    new FixedSpeedScroller(viewPager.getContext(), new DecelerateInterpolator(2.0f));

            field.set(viewPager, mScroller);
        } catch (NoSuchFieldException e) {
            MJLogger.e("CycleSlipPagerAdapter", e);
        } catch (IllegalArgumentException e) {
            MJLogger.e("CycleSlipPagerAdapter", e);
        } catch (IllegalAccessException e) {
            MJLogger.e("CycleSlipPagerAdapter", e);
        }
    }

    /**
     * Views are removed only when the list is empty; otherwise pages stay attached, and
     * instantiateItem detaches a view from its old parent before adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (headerDataList.size() == 0) {
            container.removeAllViews();
        }
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets positions keep growing without reaching an end; one header or
        // none gives a normal finite count.
        return (headerDataList.size() > 1) ? Integer.MAX_VALUE : headerDataList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * With several headers the same few views serve endless positions; for example, position 7
     * over 3 headers uses header 1. A view can have only one parent, so it is detached from its
     * current one before being inserted at child index 0.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (headerDataList.size() > 1) {
            int current = position % headerDataList.size();
            View child = (View) (headerDataList.get(current).headerObject);
            if (child.getParent() != null) {
                ((ViewPager) (child.getParent())).removeView(child);
            }
            container.addView((View) (headerDataList.get(current).headerObject), 0);
            return headerDataList.get(position % headerDataList.size()).headerObject;
        } else {
            if (headerDataList.size() > 0 && position >= 0 && position < headerDataList.size()) {
                View view = (View) (headerDataList.get(position).headerObject);
                if (view != null && view.getParent() != null) {
                    ((ViewPager) (view.getParent())).removeView(view);
                }
            }
            container.addView((View) (headerDataList.get(position).headerObject), 0);
        }
        return headerDataList.get(position).headerObject;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    /**
     * Does nothing if a timer is already running or there is at most one header. The first tick
     * comes after timerDuration ms and then repeats every timerDuration ms.
     */
    public void startAutoCycle(int timerDuration) {
        if (timer != null) {
            return;
        }

        if (headerDataList.size() > 1) {
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(10011);
                        }
                    },
                    timerDuration,
                    timerDuration);
        }
    }

    /**
     * Nulling the timer lets a later startAutoCycle create a new one.
     */
    public void stopAutoCycle() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public class FixedSpeedScroller extends Scroller {
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Only the first call after a timer tick is stretched to 1200 ms; later calls keep the
         * duration passed in.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // 自动轮播时使用较慢的滚动时长
            if (skipNextDelay) {
                skipNextDelay = false;
                duration = 1200;
            }

            super.startScroll(startX, startY, dx, dy, duration);
        }

        /**
         * Four-argument calls always use 600 ms instead of Scroller's default duration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            int duration = 600;
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
