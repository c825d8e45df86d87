/*
 * Keeps a map of channel items to lazily created fragments, where each item's position field sets
 * the tab order shown by a horizontal RecyclerViewPager and its indicator. onViewCreated registers
 * on EventBus, finds the views and builds the adapter over fragmentMap, attaches listeners, and
 * finally calls the subclass's initData. load or loadWithType fetches the subscription list, and
 * bindSubscribeItems rebuilds the map from it. Later EventBus move events reorder, insert or
 * remove entries and renumber the positions. onDestroy must be called to undo the registration.
 */
package com.dradenix.mjweather.feed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.http.fdsapi.GetSubscribeRequest;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribe;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribeItem;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjweather.feed.adapter.ZakerActivityViewPagerAdapter;
import com.dradenix.mjweather.feed.event.EventBusChannelBack;
import com.dradenix.mjweather.feed.event.EventBusChannelMove;
import com.dradenix.mjweather.feed.utils.ChannelController;
import com.dradenix.mjweather.feed.view.ViewPageIndicator;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses provide initSubViews, which runs once the adapter and indicator are wired, and
 * initData, which runs after the listeners are attached. The class also handles clicks on the
 * indicator layout.
 */
public abstract class ZakerRootBaseProxy implements View.OnClickListener {

    /**
     * 本地缓存
     */
    private Map<FeedManagerSubscribeItem, Fragment> fragmentMap = new HashMap<>();

    private FragmentManager fragmentManager;
    /**
     * lastStartPosition and lastEndPosition hold the last old/new page pair, so a repeated
     * page-change callback with the same pair is skipped.
     */
    private int lastStartPosition;
    private int lastEndPosition;
    /**
     * Set by load or loadWithType. It is reused by retry clicks and by bindSubscribeItems when it
     * appends a tab that the server list lacks.
     */
    private int categoryId;
    private String channelName;
    /**
     * 展示类型
     */
    protected int pageType = 0;
    /**
     * 订阅类型
     */
    private int subscribeType = 0;
    /**
     * Used to build the layout manager and to start the channel management activity.
     */
    protected Context context;
    /**
     * RecyclerViewPager
     */
    protected RecyclerViewPager viewPager;

    /**
     * 指示器管理
     */
    protected ViewPageIndicator indicator;
    /**
     * 指示器图标
     */
    private View indicatorLayout;
    /**
     * 全局状态
     */
    private MJMultipleStatusLayout statusLayout;
    /**
     * 适配器
     */
    private ZakerActivityViewPagerAdapter pagerAdapter;
    /**
     * 广告位类型
     */
    private AdCommonInterface.AdPosition adPosition;

    /**
     * Only stores its arguments; no view or adapter exists until onViewCreated runs.
     */
    public ZakerRootBaseProxy(Context context, FragmentManager fm, AdCommonInterface.AdPosition adPosition) {
        this.context = context;
        this.fragmentManager = fm;
        this.adPosition = adPosition;
    }

    protected abstract void initData();

    protected abstract void initSubViews(final View mainView);

    /**
     * initViews must run before bindListeners, because the listeners are attached to the views and
     * adapter that initViews creates.
     */
    public void onViewCreated(View view) {
        EventBus.getDefault().register(this);
        initViews(view);
        bindListeners();
    }

    /**
     * Pairs with the register call in onViewCreated; without it EventBus keeps delivering events
     * to this object.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Scans the keys for the item whose position matches. If its fragment already exists, it is
     * refreshed with argument 4 before the item's categoryId is returned. Returns -1 when no item
     * has that position.
     */
    protected int getCategoryIdAtPosition(int currentPosition) {
        for (FeedManagerSubscribeItem item : fragmentMap.keySet()) {
            if (item.position == currentPosition) {
                ChannelBaseFragment fragment = (ChannelBaseFragment) fragmentMap.get(item);
                if (fragment == null) {
                    return item.categoryId;
                }
                fragment.refresh(4);
                return item.categoryId;
            }
        }

        return -1;
    }


    /**
     * There is no null check here, so this must not be called before onViewCreated has created the
     * adapter.
     */
    public void setAdapterEnabled(final boolean isEnabled) {
        pagerAdapter.setNeedPullToFresh(isEnabled);
    }

    /**
     * @param isVisible 是否可见
     */
    public void setAdapterVisible(boolean isVisible) {
        if (pagerAdapter != null) {
            pagerAdapter.dispatchPullToFresh(isVisible);
        }
    }

    /**
     * Appends at the end: with three items at positions 0–2, the new item gets position 3 and
     * index 3 is reported as inserted. Its fragment stays null until the adapter supplies one.
     */
    protected void addItem(int categoryId, String categoryName, int showType) {
        //初始化
        FeedManagerSubscribeItem item = new FeedManagerSubscribeItem(categoryName, categoryId);
        int size = fragmentMap.size();
        item.show_type = showType;
        item.position = size;
        fragmentMap.put(item, null);
        pagerAdapter.notifyItemInserted(size);
        indicator.notifyDataSetChanged();
    }

    /**
     * subscribeType keeps whatever value an earlier loadWithType set, so the request parameters
     * may still reflect that call.
     */
    public void load(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.channelName = categoryName;
        requestSubscribe(this.categoryId);
    }

    /**
     * 指定 type 运营位加载
     *
     * @param categoryId   资讯类别
     * @param categoryName 资讯名称
     * @param type         资讯类型
     */
    public void loadWithType(int categoryId, String categoryName, int type) {
        this.categoryId = categoryId;
        this.channelName = categoryName;
        // 100 and 200 are the only values that change the request flags in requestSubscribe. The
        // value persists for retries and for the login-triggered reload.
        this.subscribeType = type;
        requestSubscribe(this.categoryId);
    }

    /**
     * 是否包含某个类别
     */
    protected boolean hasCategory(int categoryId) {
        for (FeedManagerSubscribeItem item : fragmentMap.keySet()) {
            if (item.categoryId == categoryId) {
                return true;
            }
        }
        return false;
    }


    /**
     * 移动的时候交换fragment
     */
    private void moveItem(int fromPosition, int toPosition) {
        // Builds a new map of reproduced items carrying their new positions. It then clears and
        // refills fragmentMap itself instead of assigning a new map to the field, which keeps the
        // map object the adapter was given.
        final Map<FeedManagerSubscribeItem, Fragment> map = new HashMap<>();
        for (FeedManagerSubscribeItem item : fragmentMap.keySet()) {
            int position = item.position;
            //首先处理选中的item
            if (position == fromPosition) {
                FeedManagerSubscribeItem newItem = item.reproduce();
                newItem.position = toPosition;
                map.put(newItem, fragmentMap.get(item));
            } else if (position == toPosition) {
                //然后处理移动目标位置的item
                FeedManagerSubscribeItem newItem = item.reproduce();
                // Moving from 1 to 4: the target item at 4 becomes 3, the items at 2 and 3 become
                // 1 and 2, and the dragged item takes 4. Moving from 4 to 1: the item at 1 becomes
                // 2, and the items at 2 and 3 become 3 and 4.
                newItem.position = fromPosition < toPosition ? toPosition - 1 : toPosition + 1;
                map.put(newItem, fragmentMap.get(item));
            } else {
                //其他的需要根据拖拽的方向调整
                if (fromPosition < toPosition) {
                    //从小往大排，中间的都要往前挪一个位置
                    if (fromPosition < position && position < toPosition) {
                        FeedManagerSubscribeItem newItem = item.reproduce();
                        newItem.position = item.position - 1;
                        map.put(newItem, fragmentMap.get(item));
                        continue;
                    }
                } else {
                    if (toPosition < position && position < fromPosition) {
                        FeedManagerSubscribeItem newItem = item.reproduce();
                        newItem.position = item.position + 1;
                        map.put(newItem, fragmentMap.get(item));
                        continue;
                    }
                }
                // Items outside the dragged range keep their original key and fragment.
                map.put(item, fragmentMap.get(item));
            }

        }

        fragmentMap.clear();
        fragmentMap.putAll(map);
        pagerAdapter.notifyItemMoved(fromPosition, toPosition);
        indicator.notifyDataSetChanged();
    }

    //=================================网络访问============================================//
    private void handleError(MJException e) {
        if (statusLayout != null) {
            switch (e.getCode()) {
                case 197:
                case 198:
                    statusLayout.showStatusAction(
                            R.drawable.view_icon_no_network,
                            statusLayout.getContext().getString(R.string.weather_update_time_out),
                            "",
                            statusLayout.getContext().getString(R.string.click_retry)
                            , null);
                    break;
                case 199:
                    statusLayout.showErrorView();
                    break;
                case 1001:
                    statusLayout.showNoNetwork();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 当前活动页设置显示
     */
    private void setFragmentVisible(int lastPosition, boolean isVisibility) {
        // Ignores calls made before initViews and positions out of range; with 5 items, position 5
        // is ignored. Only ChannelBaseFragment instances are told about the ad visibility change.
        if (pagerAdapter == null) {
            return;
        }
        if (lastPosition < 0 || (pagerAdapter.getItemCount() <= lastPosition)) {
            return;
        }
        FeedManagerSubscribeItem item = pagerAdapter.findItemByPosition(lastPosition);
        Fragment fragment = pagerAdapter.getFragment(item);
        if (fragment != null && fragment instanceof ChannelBaseFragment) {
            ChannelBaseFragment channelFragment = (ChannelBaseFragment) fragment;
            channelFragment.refreshAdVisibility(isVisibility);
        }
    }

    /**
     * 获取订阅列表
     */
    private void requestSubscribe(final int categoryId) {
        // subscribeType 100 gives type 1 and exclusiveType 0, 200 gives type 1 and exclusiveType
        // 1, and any other value gives 0 and 0. The first request argument is always 1.
        boolean isSocial = subscribeType == 100;
        boolean isExclusive = subscribeType == 200;
        int type = isSocial || isExclusive ? 1 : 0;
        int exclusiveType = isExclusive ? 1 : 0;

        //获取订阅列表
        MJToEntityRequest<FeedManagerSubscribe> request = new GetSubscribeRequest(1, exclusiveType, type);
        // The login state is read when the request starts, and it decides which success handling
        // is used.
        if (AccountProvider.getInstance().isLoggedIn()) {
            request.execute(new MJHttpCallback<FeedManagerSubscribe>() {
                @Override
                protected void onResultFailure(IResult result) {
                    if (statusLayout != null) {
                        statusLayout.showErrorView();
                    }
                }

                @Override
                protected void onSuccess(FeedManagerSubscribe entity) {
                    // The logged-in path binds the server's add_card_list as is and then clears
                    // the controller's stored channels.
                    statusLayout.showContent();
                    bindSubscribeItems(entity.add_card_list, categoryId);
                    ChannelController.getInstance().clearChannels();
                }

                @Override
                protected void onFailed(MJException e) {
                    handleError(e);
                }
            });
        } else {
            request.execute(new MJHttpCallback<FeedManagerSubscribe>() {
                @Override
                protected void onSuccess(FeedManagerSubscribe entity) {
                    statusLayout.showContent();
                    //如果是未登录状态，需要把默认显示的列表中去掉已经订阅了的列表，防止tab显示异常
                    ChannelController controller = ChannelController.getInstance();
                    List<FeedManagerSubscribeItem> defaultChannels = controller.getChannels();
                    // When logged out and all three lists are present, the added and deleted cards
                    // are passed to subtractChannels along with the default channels, and
                    // defaultChannels is then bound. If any list is null, it falls back to
                    // add_card_list.
                    if (defaultChannels != null && entity.add_card_list != null && entity.delete_card_list != null) {
                        List<FeedManagerSubscribeItem> subscribedChannels = new ArrayList<>();
                        subscribedChannels.addAll(entity.add_card_list);
                        subscribedChannels.addAll(entity.delete_card_list);
                        controller.subtractChannels(defaultChannels, subscribedChannels);
                        bindSubscribeItems(defaultChannels, categoryId);
                    } else {
                        bindSubscribeItems(entity.add_card_list, categoryId);
                    }
                }

                @Override
                protected void onResultFailure(IResult result) {
                    if (statusLayout != null) {
                        statusLayout.showErrorView();
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    handleError(e);
                }
            });
        }
    }

    /**
     * A null list leaves the map and views unchanged. Otherwise positions are reassigned from the
     * list index, so the server order becomes the tab order.
     */
    private void bindSubscribeItems(List<FeedManagerSubscribeItem> items, int categoryId) {
        if (items != null) {
            fragmentMap.clear();
            boolean find = false; //是否找到单独添加的 tab
            for (int i = 0; i < items.size(); i++) {
                FeedManagerSubscribeItem item = items.get(i);
                item.position = i;
                fragmentMap.put(item, null);
                find = item.categoryId == categoryId ? true : find;
            }

            // The match test uses the categoryId argument, but the appended tab uses the stored
            // field and channelName. Example: items with ids 5 and 7, argument 9, and a non-empty
            // name add a tab for the stored id at position 2.
            if (!find && !TextUtils.isEmpty(channelName)) {
                FeedManagerSubscribeItem item = new FeedManagerSubscribeItem(channelName, this.categoryId);
                item.position = fragmentMap.size();
                fragmentMap.put(item, null);
            }
            pagerAdapter.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
            // Scrolls to an item whose categoryId equals the argument. If none matches, the pager
            // stays where it is.
            for (FeedManagerSubscribeItem feedItem : fragmentMap.keySet()) {
                if (feedItem.categoryId == categoryId) {
                    viewPager.scrollToPosition(feedItem.position);
                    break;
                }
            }
        }
    }

    /**
     * Wires retry, page change and tab click handling, then runs the subclass's initData last,
     * once everything above is attached.
     */
    private void bindListeners() {
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reuses the stored categoryId, not the value passed to the most recent
                // requestSubscribe call.
                requestSubscribe(categoryId);
            }
        });

        viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                if (lastStartPosition == oldPosition && lastEndPosition == newPosition) {
                    return;
                }
                lastStartPosition = oldPosition;
                lastEndPosition = newPosition;
                // The old page's ads are hidden before the new page's ads are shown.
                setFragmentVisible(oldPosition, false);
                setFragmentVisible(newPosition, true);
            }
        });

        indicator.setTabClickListener(new ViewPageIndicator.OnTabClickListener() {

            @Override
            public void onTabClick(int position) {
                int categoryId = getCategoryIdAtPosition(position);
                // When no item sits at the clicked position, -1 is sent as the event value.
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_TOP_CLICK, categoryId + "");
            }

        });

        indicatorLayout.setOnClickListener(this);
        //初始化数据
        initData();
    }

    private void initViews(View mainView) {
        statusLayout = mainView.findViewById(R.id.status_layout);
        // The loading view stays on screen until a request callback switches to content or an
        // error view.
        statusLayout.showLoadingView();

        indicatorLayout = mainView.findViewById(R.id.ll_indicator_manager);
        indicator = mainView.findViewById(R.id.indicator);
        viewPager = mainView.findViewById(R.id.viewpager);
        //水平滑动的列表
        LinearLayoutManager linearHorizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(linearHorizontalLayoutManager);

        // pageType is read here, so a subclass must set it before onViewCreated for it to take
        // effect.
        pagerAdapter = new ZakerActivityViewPagerAdapter(fragmentManager, fragmentMap, MJAreaManager.getCurrentArea(), pageType, adPosition);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // Subclass view setup runs last, when the pager, adapter and indicator are already linked.
        initSubViews(mainView);
    }

    /**
     * 插入 fragment
     */
    private void insertItem(int toPosition, FeedManagerSubscribeItem item) {
        //防止插入重复的item
        if (fragmentMap.containsKey(item)) {
            // Stops when fragmentMap already contains the item as a key, so nothing is inserted
            // twice.
            return;
        }

        // Shifts every item at or after toPosition up by one, in place. With 4 items, inserting at
        // 1 moves positions 1–3 to 2–4. If toPosition is at or beyond the size, nothing shifts and
        // the item is appended.
        if (fragmentMap.size() > toPosition) {
            for (FeedManagerSubscribeItem temp : fragmentMap.keySet()) {
                if (temp.position >= toPosition) {
                    temp.position = temp.position + 1;
                }
            }

        }
        item.position = toPosition;
        fragmentMap.put(item, null);
        pagerAdapter.notifyItemInserted(toPosition);
        indicator.notifyDataSetChanged();
    }

    /**
     * 移除 fragment
     */
    private void removeItem(int position) {
        // If no item has the position, key stays null; the removal then finds nothing, and later
        // items are still renumbered.
        FeedManagerSubscribeItem key = null;
        for (FeedManagerSubscribeItem item : fragmentMap.keySet()) {
            if (item.position == position) {
                key = item;
                break;
            }
        }
        fragmentMap.remove(key);


        // Closes the gap: removing position 2 from 0–4 turns positions 3 and 4 into 2 and 3.
        for (FeedManagerSubscribeItem item : fragmentMap.keySet()) {
            if (item.position > position) {
                item.position = item.position - 1;
            }
        }

        pagerAdapter.notifyItemRemoved(position);
        indicator.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The click goes on only when Utils.isFastClick() returns true.
        if (!Utils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.ll_indicator_manager) {
            Intent intent = new Intent(context, ChannelManageActivity.class);
            // Passes the categoryId of the current page to the activity, or 0 when no item has the
            // current position.
            int currentCategory = 0;
            for (FeedManagerSubscribeItem feedManagerSubscribeItem : fragmentMap.keySet()) {
                if (feedManagerSubscribeItem.position == viewPager.getCurrentPosition()) {
                    currentCategory = feedManagerSubscribeItem.categoryId;
                    break;
                }
            }
            intent.putExtra("current_item_categoryid", currentCategory);
            context.startActivity(intent);
        }

    }

    //=================================EventBus事件============================================//

    /**
     * 频道返回事件
     */
    @Subscribe
    public void onEventMainThread(EventBusChannelBack eventChannel) {
        // The event's position field is compared with each item's categoryId. On a match the
        // adapter is refreshed and the pager scrolls to that item; otherwise it scrolls to 0 and
        // then refreshes.
        for (FeedManagerSubscribeItem item : fragmentMap.keySet()) {
            if (item.categoryId == eventChannel.position) {
                int position = item.position;
                pagerAdapter.notifyDataSetChanged();
                viewPager.scrollToPosition(position);
                return;
            }
        }
        viewPager.scrollToPosition(0);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 登陆成功后请求订阅列表
     */
    @Subscribe
    public void onLoginSuccess(BusEventCommon.LoginSuccessEvent event) {
        // Passes 0 as the category, so bindSubscribeItems scrolls only if some tab has categoryId
        // 0.
        requestSubscribe(0);
    }

    /**
     * 是否正在展示该 Tab
     */
    protected boolean isCurrentCategory(int categoryId) {
        // Returns false when no item has the pager's current position.
        for (FeedManagerSubscribeItem item : fragmentMap.keySet()) {
            if (item.position == viewPager.getCurrentPosition()) {
                return item.categoryId == categoryId;
            }
        }

        return false;
    }

    /**
     * 设置广点通视频控制策略
     */
    public void setVideoControlType(GDTVideoControlType videoControlType) {
        // Does nothing before the adapter exists.
        if (pagerAdapter != null) {
            pagerAdapter.dispatchVideoControl(videoControlType);
        }
    }

    /**
     * 滚动到指定的 categoryId
     */
    protected void scrollToCategory(int categoryId) {
        // Scrolls to the first match found while iterating the keys; does nothing if no item
        // matches.
        for (FeedManagerSubscribeItem item : fragmentMap.keySet()) {
            if (item.categoryId == categoryId) {
                viewPager.scrollToPosition(item.position);
                break;
            }
        }
    }

    /**
     * 通道移动
     */
    @Subscribe
    public void onEventMainThread(EventBusChannelMove eventChannel) {
        // For types 1 and 2, fromPosition is the insert target or the removed index. Any other
        // moveType is ignored.
        switch (eventChannel.moveType) {
            case 0://item 拖拽
                moveItem(eventChannel.fromPosition, eventChannel.toPosition);
                break;
            case 1://item 长按添加
                insertItem(eventChannel.fromPosition, eventChannel.item);
                break;
            case 2://item 删除
                removeItem(eventChannel.fromPosition);
                break;
            default:
                break;
        }
    }
}
