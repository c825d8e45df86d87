/*
 * Shows the user's postcard orders in five horizontally paged OrderListFragment tabs numbered 0 to
 * 4, with page 1 holding pending-payment orders. onCreate builds the pager and indicator, picks
 * the starting tab from the KEY_POSITION extra and then installs the fragments. Order changes from
 * OrderDetailActivity arrive either as an activity result after a delete or as EventBus events,
 * and each is passed on to OrderPagerAdapter. A CloseOrderListEvent finishes the screen. The time
 * between onResume and onPause is logged as a duration event.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dradenix.base.MJActivity;
import com.dradenix.http.postcard.entity.Order;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.RecyclerPagerIndicator;
import com.dradenix.postcard.R;
import com.dradenix.postcard.adapter.OrderPagerAdapter;
import com.dradenix.postcard.domian.CloseOrderListEvent;
import com.dradenix.postcard.domian.OrderDisabledEvent;
import com.dradenix.postcard.domian.OrderQuestionEvent;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router
public class OrderListActivity extends MJActivity {
    private MJTitleBar titleBar;
    private RecyclerViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    /**
     * Tab requested by the caller; stays 0 when the extras are missing.
     */
    private int initialPosition = 0;
    private RecyclerPagerIndicator pagerIndicator;
    /**
     * Starts at -1, so the first reported page is never skipped as a repeat.
     */
    private int selectedPage = -1;
    /**
     * Set in onResume; while it is 0, onPause skips logging.
     */
    private long resumeTimeMillis;
    /**
     * Value of KEY_POSITION that opens the pending-payment tab.
     */
    public static final int WAIT_PAY  = 1;//待支付
    public static final int ORDER_DETAIL_REQUESTCODE = 100;
    public static final String KEY_POSITION = "key_position";

    public static final String EXTRA_DATA_INDEXACTIVITY_CLASS = "extra_data_indexactivity_class";

    private void initViewPager() {
        titleBar.setTitleText(R.string.mj_postercard_my_order);
        // Logs each page switch once; repeated callbacks for the page already selected are
        // ignored.
        viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                if (newPosition == selectedPage)
                    return;
                selectedPage = newPosition;

                // The tag is the page index as text for pages 1 to 4, and "0" for page 0 or any
                // other value; for example, page 3 gives "3".
                String tag = "0";
                if (newPosition == 1) {
                    tag = "1";
                } else if (newPosition == 2) {
                    tag = "2";
                } else if (newPosition == 3) {
                    tag = "3";
                } else if (newPosition == 4) {
                    tag = "4";
                }
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_MANAGE_SWITCH, tag);
            }
        });
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            initialPosition = extras.getInt(KEY_POSITION);
        }
        // Only the pending-payment value scrolls the pager here. Other values still set the
        // indicator selection in initData but do not scroll the pager.
        if (initialPosition == WAIT_PAY) {
            viewPager.scrollToPosition(1);
            pagerIndicator.setSelection(1);
        }
    }

    /**
     * The index passed to newInstance matches the page position, so tab 1 is the pending-payment
     * list.
     */
    private void initData() {
        ArrayList<OrderListFragment> fragments = new ArrayList<OrderListFragment>();
        fragments.add(OrderListFragment.newInstance(0));
        fragments.add(OrderListFragment.newInstance(1));//待支付
        fragments.add(OrderListFragment.newInstance(2));
        fragments.add(OrderListFragment.newInstance(3));
        fragments.add(OrderListFragment.newInstance(4));
        pagerAdapter.setFragments(fragments);
        // Runs after initViewPager, so initialPosition has already been read from the extras.
        pagerIndicator.setSelection(initialPosition);
    }

    /**
     * Must run before initViewPager and initData, which use viewPager, pagerIndicator and
     * pagerAdapter.
     */
    private void initView() {
        titleBar = (MJTitleBar) this.findViewById(R.id.title_layout);
        pagerIndicator = (RecyclerPagerIndicator) this.findViewById(com.dradenix.newliveview.R.id.indicator);
        viewPager = (RecyclerViewPager) this.findViewById(com.dradenix.newliveview.R.id.viewpager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewPager.setLayoutManager(layoutManager);
        pagerAdapter = new OrderPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerIndicator.setTextSizeChange(false);
        pagerIndicator.setItemWidthAverage(true);
        pagerIndicator.setTextSize(12);
        pagerIndicator.setIndicatorColor(0, 0xFF323232);
        pagerIndicator.setTabTextColors(0xFF999999, 0xFF323232);
        // Low-end devices get a tab margin of 5.
        if (DeviceTool.isLowEndDevice()) {
            pagerIndicator.setTabMargin(5);
        }
        pagerIndicator.setIndicatorHeight(0.5f);
        pagerIndicator.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
        pagerIndicator.reset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeOrder(OrderDisabledEvent event){
        if(pagerAdapter != null){
            pagerAdapter.onOrderDisabled(event);
        }
    }

    /**
     * Passes the given order to the adapter's updateOrder; does nothing before initView creates
     * the adapter.
     */
    public void deleteOrder(Order order){
        if(pagerAdapter != null){
            pagerAdapter.updateOrder(order);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishByOrderDetail(CloseOrderListEvent event){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. Code 101 is set by OrderDetailActivity after a delete,
        // with the order number under ORDER_NO_KEY.
        if(resultCode == OrderDetailActivity.ORDER_DETAIL_RESULTCODE){
            // 删除订单
            deleteOrder(data.getStringExtra(OrderDetailActivity.ORDER_NO_KEY));
        }
    }

    /**
     * Forwards the order number from a delete result to the adapter's disablePayByOrderNo.
     */
    public void deleteOrder(String orderNO){
        if(pagerAdapter != null){
            pagerAdapter.disablePayByOrderNo(orderNO);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_order_list);
        EventBus.getDefault().register(this);
        initView();
        initViewPager();
        initData();
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_MANAGE_SHOW);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Milliseconds since the last onResume, logged with property "6" only when onResume has
        // run and the elapsed time is non-zero.
        long currentTimeMillis = System.currentTimeMillis() - resumeTimeMillis;
        if (resumeTimeMillis != 0 && currentTimeMillis != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_POSTCARD_DURATION, "6", currentTimeMillis);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOrderQuestionView(OrderQuestionEvent event){
        final String question = event.question;
        if(!TextUtils.isEmpty(question)){
            titleBar.clearActions();
            titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.activity_choice_certificate_help) {
                @Override
                public void onClick(View v) {
                    GlobalUtils.openLink(OrderListActivity.this,"",question);
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_QUESTION_CLICK);
                }
            });
        }
    }

}
