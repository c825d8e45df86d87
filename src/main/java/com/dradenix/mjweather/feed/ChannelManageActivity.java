/*
 * Lets the user manage feed channels in a 4-column grid and submits the result on leaving.
 * initData reads the current category and origin from the intent, then requests the subscription
 * list. On success, a logged-in user gets the server lists as they are, while an anonymous user's
 * locally saved channels are merged with the server ones. Both paths refill subscribedItems and
 * unsubscribedItems, the same list objects handed to ChannelAdapter in initView, and then notify
 * the adapter, so the callback depends on initView having created channelAdapter. The back key,
 * the title-bar back and item taps all funnel into onExitRequested, which posts events, sends the
 * id arrays and finishes; onPause stores an anonymous user's channels locally.
 */
package com.dradenix.mjweather.feed;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.fdsapi.GetSubscribeRequest;
import com.dradenix.http.fdsapi.SaveSubscribeRequest;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribe;
import com.dradenix.http.fdsapi.entity.FeedManagerSubscribeItem;
import com.dradenix.mjweather.feed.adapter.ChannelAdapter;
import com.dradenix.mjweather.feed.adapter.ChannelItemDragHelperCallback;
import com.dradenix.mjweather.feed.event.EventBusChannelBack;
import com.dradenix.mjweather.feed.utils.ChannelController;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.EncryptTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

/**
 * 频道管理的Activity
 */
public class ChannelManageActivity extends FeedBaseFragmentActivity {
    /**
     * 从主页打开时，频道管理完成后通过EventBus发送此事件
     */

    public static final String CHANNEL_CHANGE_FINISHED = "channel_change_finished";

    /**
     * 当前栏目id
     */
    public static final String CURRENT_ITEM_CATEGORY_ID = "current_item_categoryid";
    /**
     * 是否从主页打开
     */
    public static final String OPEN_FROM_MAIN_ACTIVITY = "open_from_main_activity";

    /**
     * Starts from the intent extra (default 0) and is overwritten by a tapped channel's id before
     * exit, so the EventBusChannelBack posted on leaving carries the last choice.
     */
    private int currentCategoryId;

    /**
     * When true, leaving posts CHANNEL_CHANGE_FINISHED, and tapping a channel also starts
     * ZakerRootActivity with the chosen id.
     */
    private boolean openFromMainActivity;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private ChannelAdapter channelAdapter;
    //    已订阅栏目列表
    private List<FeedManagerSubscribeItem> subscribedItems = new ArrayList<>();
    //    未订阅栏目列表
    private List<FeedManagerSubscribeItem> unsubscribedItems = new ArrayList<>();


    /**
     * Only sets the layout here; the intent extras are read later in initData.
     */
    @Override
    protected void readIntentParams() {
        setContentView(R.layout.activity_zaker_channel_manage_root);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        currentCategoryId = intent.getIntExtra(CURRENT_ITEM_CATEGORY_ID, 0);
        openFromMainActivity = intent.getBooleanExtra(OPEN_FROM_MAIN_ACTIVITY, false);
        EventManager.getInstance().logEvent(EVENT_TAG.FEEDS_CATEGORYL_MANAGER);
        // 请求订阅列表
        requestSubscribeList();
    }

    private void requestSubscribeList() {
        // Login state is checked when the response arrives, not when the request is sent.
        new GetSubscribeRequest(1, 0, 0).execute(new MJHttpCallback<FeedManagerSubscribe>() {

            @Override
            protected void onSuccess(FeedManagerSubscribe response) {
                if (AccountProvider.getInstance().isLoggedIn()) {
                    // 用户登录了就使用服务器端数据
                    applyServerChannels(response);
                } else {
                    // 用户未登录则与本地栏目合并
                    mergeWithLocalChannels(response);
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }

            @Override
            protected void onResultFailure(IResult response) {

            }
        });
    }

    /**
     * 构造需要订阅的栏目id列表
     */
    private JSONArray buildSubscribeIdArray() {
        // Deduplicates by categoryId and keeps first-seen order, e.g. subscribed ids [3, 5, 3]
        // give [3, 5]; temp.contains is a linear scan, so the cost grows with the square of the
        // list size.
        JSONArray array = new JSONArray();

        List<Integer> temp = new ArrayList<>();
        for (FeedManagerSubscribeItem item : subscribedItems) {
            if (temp.contains(item.categoryId)) {
                continue;
            }
            temp.add(item.categoryId);
            array.put(item.categoryId);
        }
        return array;
    }

    /**
     * 构造需要退订的栏目id列表
     */
    private JSONArray buildUnsubscribeIdArray() {
        // First strips from the unsubscribedItems field itself every item whose categoryId is also
        // subscribed; i-- re-checks the slot the next element shifted into. E.g. subscribed [2]
        // and unsubscribed [1, 2, 2, 4]: index 1 removes a 2, steps back, removes the second 2,
        // leaving [1, 4].
        for (FeedManagerSubscribeItem item : subscribedItems) {
            for (int i = 0; i < unsubscribedItems.size(); i++) {
                FeedManagerSubscribeItem temp = unsubscribedItems.get(i);
                if (temp.categoryId == item.categoryId) {
                    unsubscribedItems.remove(temp);
                    i--;
                }
            }
        }

        JSONArray array = new JSONArray();

        // Same first-seen deduplication as buildSubscribeIdArray, applied to what is left after
        // the removal above.
        List<Integer> temp = new ArrayList<>();
        for (FeedManagerSubscribeItem item : unsubscribedItems) {
            if (temp.contains(item.categoryId)) {
                continue;
            }
            temp.add(item.categoryId);
            array.put(item.categoryId);
        }
        return array;
    }

    /**
     * Used only for anonymous users: the locally saved channels and their order become the
     * subscribed list, and the server channels not among them (by equals) become the unsubscribed
     * list.
     */
    private void mergeWithLocalChannels(FeedManagerSubscribe response) {
        ChannelController channelController = ChannelController.getInstance();
        // 未登录时优先使用本地保存的栏目
        List<FeedManagerSubscribeItem> localChannels = channelController.getChannels();
        // A missing or empty local list falls back to the server lists unchanged.
        if (localChannels == null || localChannels.size() <= 0) {
            // 本地没有栏目，则使用服务器的栏目
            applyServerChannels(response);
            return;
        }

        // 构造服务器返回的所有栏目
        List<FeedManagerSubscribeItem> allChannels = new ArrayList<>();
        if (response.add_card_list != null) {
            allChannels.addAll(response.add_card_list);
        }
        if (response.delete_card_list != null) {
            allChannels.addAll(response.delete_card_list);
        }

        channelController.subtractChannels(localChannels, allChannels);

        // 从所有栏目中去掉本地已订阅的栏目，剩下的为未订阅栏目
        allChannels.removeAll(localChannels);

        // 用服务器的栏目信息更新本地栏目
        for (FeedManagerSubscribeItem subscribeItem : localChannels) {
            // A null add_card_list leaves every local channel's stored fields as they were.
            if (response.add_card_list == null) {
                break;
            }

            // Copies id, hot/new flags, icon and type from each matching server entry (matched by
            // equals) while keeping the local order; local channels matched only in
            // delete_card_list are not refreshed.
            for (FeedManagerSubscribeItem item : response.add_card_list) {
                if (subscribeItem.equals(item)) {
                    subscribeItem.categoryId = item.categoryId;
                    subscribeItem.isHot = item.isHot;
                    subscribeItem.isNew = item.isNew;
                    subscribeItem.iconPath = item.iconPath;
                    subscribeItem.type = item.type;
                }
            }
        }

        // 分别赋值
        subscribedItems.clear();
        unsubscribedItems.clear();

        // clear plus addAll keeps the list objects the adapter holds, so notifyDataSetChanged
        // below shows the new contents.
        subscribedItems.addAll(localChannels);
        unsubscribedItems.addAll(allChannels);

        String code = subscribedItems.toString();

        code += unsubscribedItems.toString();
        EncryptTool.encrypt(code);

        channelAdapter.onPositionChanged(currentCategoryId);
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * A null server list leaves the matching current list untouched rather than clearing it, e.g.
     * a response with only add_card_list keeps whatever unsubscribed items were already there.
     */
    private void applyServerChannels(FeedManagerSubscribe response) {
        // 分别赋值
        if (response.add_card_list != null) {
            subscribedItems.clear();
            subscribedItems.addAll(response.add_card_list);
        }

        if (response.delete_card_list != null) {
            unsubscribedItems.clear();
            unsubscribedItems.addAll(response.delete_card_list);
        }

        String code = subscribedItems.toString();

        code += unsubscribedItems.toString();

        EncryptTool.encrypt(code);

        channelAdapter.onPositionChanged(currentCategoryId);
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Shared exit path for the back key, the title-bar back and an item tap; the finished event is
     * posted before saving, and saveChannelChanges is what finishes the activity.
     */
    private void onExitRequested() {
        if (openFromMainActivity) {
            EventBus.getDefault().post(CHANNEL_CHANGE_FINISHED);
        }
        saveChannelChanges();
    }

    /**
     * 渠道编辑点击返回时提交渠道编辑结果
     */
    private void saveChannelChanges() {
        JSONArray subscribeIds = buildSubscribeIdArray();
        JSONArray unsubscribeIds = buildUnsubscribeIdArray();
        // No request goes out when nothing is subscribed, even if there are ids to unsubscribe;
        // the request has no callback, and the back event and finish happen either way.
        if (subscribeIds.length() != 0) {
            new SaveSubscribeRequest(subscribeIds, unsubscribeIds).execute(null);
        }

        EventBus.getDefault().post(new EventBusChannelBack(currentCategoryId));
        this.finish();
    }

    @Override
    protected void initListeners() {
        // With 4 spans, view types 1, 3 and 4 take one cell so four fit per row, while every other
        // type takes a whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = channelAdapter.getItemViewType(position);
                if (type == 1 || type == 3 || type == 4) {
                    return 1;
                } else {
                    // 其余类型占满一行4个格子
                    return 4;
                }
            }
        });

        channelAdapter.setOnItemClickListener(new ChannelAdapter.OnMyChannelItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position is used directly as an index into subscribedItems, so taps
                // beyond that range are ignored.
                if (position < 0 || position >= subscribedItems.size()) {
                    return;
                }
                currentCategoryId = subscribedItems.get(position).categoryId;
                if (openFromMainActivity) {
                    // The target activity gets the chosen category before this screen runs its
                    // normal exit path.
                    Intent intent = new Intent(ChannelManageActivity.this, ZakerRootActivity.class);
                    intent.putExtra("target_channel_categoryid", currentCategoryId);
                    startActivity(intent);
                }
                onExitRequested();
            }
        });

        channelAdapter.setOnChannelMoveListener(new ChannelAdapter.OnChannelMoveListener() {
            @Override
            public void onMove(int from, int to) {
                // A move is only logged; nothing in this listener changes either list.
                EventManager.getInstance().logEvent(EVENT_TAG.FEEDS_CATEGORYL_MANAGER_CLICK);
            }
        });
    }

    @Override
    protected void initView() {
        initTitleBar();
        setTitleText("频道管理");
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        // The span count of 4 must match the full-row size returned by the span lookup.
        gridLayoutManager = new GridLayoutManager(ChannelManageActivity.this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        ChannelItemDragHelperCallback itemDragHelperCallback = new ChannelItemDragHelperCallback();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter receives the two list fields themselves, which is why the loaders refill
        // them instead of reassigning them.
        channelAdapter = new ChannelAdapter(this, itemTouchHelper,
                subscribedItems, unsubscribedItems);
        recyclerView.setAdapter(channelAdapter);
    }

    @Override
    protected void onBackClicked() {
        onExitRequested();
    }

    @Override
    public void onConfigurationChanged(@Nullable Configuration newConfig) {
        // Forces a decor-view re-layout only when the orientation really changes to a defined
        // value (0 is ORIENTATION_UNDEFINED), then passes the change to super.
        int currentOrientation = getOrientation();
        int newOrientation = newConfig.orientation;
        if (currentOrientation != newOrientation) {
            if (newOrientation != 0) {
                if (recyclerView == null) {
                    return;
                }
                if (getWindow() == null || getWindow().getDecorView() == null) {
                    return;
                }
                getWindow().getDecorView().forceLayout();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press, so repeat events from a held key fall through to super;
        // returning true keeps the default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onExitRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the adapter's current channel list on every pause for anonymous users, but skips
        // the save when nothing is subscribed.
        if (!AccountProvider.getInstance().isLoggedIn() && channelAdapter != null
                && !subscribedItems.isEmpty()) {
            //未登录用户，暂停时保存当前的我的频道
            ChannelController.getInstance().saveChannels(channelAdapter.getMyChannels());
        }
    }
}
