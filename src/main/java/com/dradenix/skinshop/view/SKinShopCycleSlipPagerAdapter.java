/*
 * Drives an endlessly looping banner in a CycleSlipViewPager. With more than one header item the
 * adapter reports Integer.MAX_VALUE pages and maps each position to an item modulo the list size,
 * reusing the same View objects. A weakly held Handler advances one page per delay and reschedules
 * itself. Touches stop it on down or move and restart it on up or cancel. Page selection updates
 * the CityIndexControlView, and FixedSpeedScroller replaces the pager's scroller by reflection so
 * that automatic steps animate more slowly.
 */
package com.dradenix.skinshop.view;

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
import com.dradenix.skinshop.entiy.SkinShopHeaderData;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.viewpager.CycleSlipViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public class SKinShopCycleSlipPagerAdapter extends PagerAdapter {

    private final CycleSlipViewPager viewPager;
    private final CityIndexControlView cityIndexView;
    private final List<SkinShopHeaderData> headerDataList;
    private final MyHandler handler;
    /**
     * Set just before an automatic page change and consumed by the next five-argument startScroll,
     * which makes that one scroll last 1200 ms.
     */
    private boolean pendingFastScroll = false;
    /**
     * Delay in milliseconds reused when a touch ends; startAutoScroll overwrites it with the
     * latest value.
     */
    private int autoScrollDelay = 5000;
    private int realCount = 0;// 真正的有效item个数
    private boolean autoScrolling = false;//是否自动滚动

    /**
     * Holding the adapter weakly keeps queued messages from keeping it reachable; once the adapter
     * is collected, a message does nothing and the chain ends.
     */
    private static class MyHandler extends Handler {
        //WeakReference to the outer class's instance.
        private WeakReference<SKinShopCycleSlipPagerAdapter> adapterRef;

        public MyHandler(WeakReference<SKinShopCycleSlipPagerAdapter> adapterRef) {
            this.adapterRef = adapterRef;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case 10011:
                    if (adapterRef != null) {
                        SKinShopCycleSlipPagerAdapter adapter = adapterRef.get();
                        if (adapter != null) {
                            adapter.viewPager.setInitialVelocity(0);
                            adapter.pendingFastScroll = true;
                            adapter.autoScrolling = true;
                            // Each message moves one page forward and queues the next one with the
                            // same delay carried in arg1. One startAutoScroll call therefore
                            // starts a loop that runs until stopAutoScroll removes the pending
                            // message; with arg1 5000 the pager advances every five seconds.
                            adapter.viewPager.setCurrentItem(adapter.viewPager.getCurrentItem() + 1, true);
                            Message nextMsg = obtainMessage(10011);
                            nextMsg.arg1 = message.arg1;
                            sendMessageDelayed(nextMsg, message.arg1);
                        }
                    }
                    break;
            }
        }

    }

    public SKinShopCycleSlipPagerAdapter(List<SkinShopHeaderData> headerDataList, CycleSlipViewPager viewPager, CityIndexControlView cityIndexView) {
        this.headerDataList = headerDataList;
        this.viewPager = viewPager;
        this.cityIndexView = cityIndexView;
        this.handler = new MyHandler(new WeakReference<SKinShopCycleSlipPagerAdapter>(this));
        if (this.viewPager != null) {
            setupViewPager();
        }
    }

    private void setupViewPager() {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (null != cityIndexView) {
                    // realCount takes precedence over the list size when set, so copies map back
                    // to real items. With two banners stored as four and realCount 2, position 7
                    // gives index 7 % 2 = 1.
                    int size = 0;
                    if (realCount == 0) {
                        size = headerDataList.size();
                    } else {
                        size = realCount;
                    }
                    if (headerDataList.size() > 1) {
                        cityIndexView.setIndex(size, position % size);
                    } else {
                        cityIndexView.setIndex(size, size);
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

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the pager, so swiping still works; stopping
                // on move as well as on down keeps the loop paused for the whole drag.
                if (MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction()) {
                    stopAutoScroll();
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    startAutoScroll(autoScrollDelay);
                }
                return false;
            }
        });
        try {
            Field mScroller = null;
            // The field named j is set to a FixedSpeedScroller. If the lookup or the assignment
            // fails, the error is logged and the pager keeps its own scroller and durations.
            mScroller = ViewPager.class.getDeclaredField("j");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new DecelerateInterpolator(2f));
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            MJLogger.e("CycleSlipPagerAdapter", e);
        } catch (IllegalArgumentException e) {
            MJLogger.e("CycleSlipPagerAdapter", e);
        } catch (IllegalAccessException e) {
            MJLogger.e("CycleSlipPagerAdapter", e);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are detached here only when the list is empty; otherwise views stay attached, and
        // instantiateItem moves them before reuse.
        if (headerDataList.size() == 0) {
            container.removeAllViews();
        }
    }

    @Override
    public int getCount() {
        return headerDataList.size() > 1 ? Integer.MAX_VALUE : headerDataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (!(headerDataList.size() > 1)) {
            if (headerDataList.size() > 0 && (position >= 0 && position < headerDataList.size())) {
                View v = (View) headerDataList.get(position).data;
                if (null != v && null != v.getParent()) {
                    ((ViewPager) v.getParent()).removeView(v);
                }
            }
            container.addView((View) headerDataList.get(position).data, 0);
            return headerDataList.get(position).data;
        }

        // Position 5 with three items uses item 2. A View can have only one parent, so the shared
        // view is detached from its current pager before it is added again.
        int pos = position % headerDataList.size();
        View v = (View) headerDataList.get(pos).data;
        if (null != v.getParent()) {
            ((ViewPager) v.getParent()).removeView(v);
        }
        container.addView((View) headerDataList.get(pos).data, 0);
        return headerDataList.get(position % headerDataList.size()).data;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because instantiateItem returns the item's data object, which is the View it
        // added.
        return view == o;
    }

    /**
     * Each call queues a new message without clearing pending ones, which is why the touch handler
     * stops the loop before it starts it again.
     */
    public void startAutoScroll(int delayMillis) {
        this.autoScrollDelay = delayMillis;
        Message message = handler.obtainMessage(10011);
        message.arg1 = delayMillis;
        handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * The number of real items when the list holds copies (two banners are shown as four).
     */
    public void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public void stopAutoScroll() {
        handler.removeMessages(10011);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so changes to
        // the list are picked up.
        return POSITION_NONE;
    }

    /**
     * An inner, non-static class, so it can read and clear the adapter's pendingFastScroll flag.
     */
    public class FixedSpeedScroller extends Scroller {
        private int mDuration = 600;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Only the scroll right after an automatic advance takes 1200 ms; every other caller
            // keeps the duration it passes.
            if (pendingFastScroll) {
                pendingFastScroll = false;
                duration = 1200;
            }
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration); // 600ms by default
        }
    }
}
