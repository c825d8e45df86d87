/*
 * Shows a vertically paged list of videos fetched page by page with a server cursor, backed by a
 * five-minute cache of the first page. onCreateView builds the view once, wires the scroll and
 * retry listeners, and tries the cached JSON in TabVideoPrefer before asking the server.
 * requestVideos blocks overlapping calls through loading and caches fresh first pages.
 * applyVideoResult then replaces or appends items and updates the cursor and hasMore. While its
 * parent is not hidden, the fragment listens for connectivity changes to toast the network type,
 * logs viewing time, and reacts to EventBus comment and video-state events.
 */
package com.dradenix.tab.video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dradenix.base.MJFragment;
import com.dradenix.http.videotab.CompetVideoListRequest;
import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tab.video.R;
import com.dradenix.tab.video.VideoManager;
import com.dradenix.tab.video.adapter.VideoWatchAdapter;
import com.dradenix.tab.video.event.TabVideoPrefer;
import com.dradenix.tab.video.event.VideoCommentEvent;
import com.dradenix.tab.video.event.VideoStateEvent;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RootCompetFragment extends MJFragment {

    private MJMultipleStatusLayout statusLayout;
    private RecyclerViewPager recyclerPager;
    private LinearLayoutManager layoutManager;
    private VideoWatchAdapter adapter;
    private Context context;
    private Fragment parentFragment;
    private View rootView;
    /**
     * Starts true so the first scroll to the end may request; afterwards it follows has_more from
     * each result.
     */
    private boolean hasMore = true;
    /**
     * Set while a request is in flight and cleared by both onError and onSuccess; requestVideos
     * returns early while it is set.
     */
    private boolean loading;
    /**
     * Cursor for the next page; null asks for the first page.
     */
    private String pageCursor;
    /**
     * Stays 0 until the first qualifying onResume, so onPause logs no duration before that.
     */
    private long resumeTime;
    private ArrayList<VideoListResult.VideoItem> videoItems;
    // 0 未注册， 1 已经注册, 2跳过第一次回调
    private int netReceiverState = 0;

    @Override
    public void onAttach(Context context) {
        // rootView and adapter survive a detach, so on re-attach the existing adapter is pointed
        // at the new child fragment manager.
        if (adapter != null) {
            adapter.setFragmentManager(getChildFragmentManager());
        }
        this.context = context;
        super.onAttach(context);
        // Paired with unregister in onDetach, so events still arrive while the retained view is
        // off screen.
        EventBus.getDefault().register(this);
        EventManager.getInstance().logEvent(EVENT_TAG.SMALL_VIDEO_TOP_SELECTED_SHOW);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and loads only once; later calls return the same rootView, keeping the list and
        // its position.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mjvideotab_fragment_root_compet, container, false);
            initView(rootView);
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onCommentEvent(VideoCommentEvent event) {
        if (videoItems == null) {
            return;
        }
        for (VideoListResult.VideoItem item : videoItems) {
            // Updates the stored count in place, and only for the first item with that id.
            if (event.videoId == item.video_id) {
                item.comment_num = event.commentCount;
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (parentFragment == null) {
            return;
        }
        // Same visibility checks as onResume, so pause work only runs in the case resume handled.
        if (parentFragment.isHidden()) {
            return;
        }
        unregisterNetReceiver();
        if (resumeTime != 0) {
            // Example: resumed at 1,000,000 ms and paused at 1,045,000 ms logs 45,000 ms.
            long startTime = System.currentTimeMillis() - resumeTime;
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_SELECTED_DURATION, "", startTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (parentFragment == null) {
            return;
        }
        if (parentFragment.isHidden()) {
            return;
        }
        registerNetReceiver();
        resumeTime = System.currentTimeMillis();
    }

    public void refresh() {
        // Type 0 clears the cursor and replaces the whole list.
        requestVideos(0, 10);
        EventManager.getInstance().logEventWithParams(EVENT_TAG.SMALL_VIDEO_SELECTED_HOMEPAGE_LOAD, "2");
    }

    /**
     * 绑定滚动加载和重试监听
     */
    private void bindListeners() {
        recyclerPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrolledToEnd;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading starts only once scrolling settles, not mid-fling; requestVideos ignores
                // it while a request is already running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrolledToEnd) {
                        //到达底部
                        if (hasMore) {
                            requestVideos(1, 10);
                            // 1-上拉加载
                            EventManager.getInstance().logEventWithParams(EVENT_TAG.SMALL_VIDEO_SELECTED_HOMEPAGE_LOAD, "1");
                        } else {
                            ToastTool.showStringRes(R.string.no_more_video);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //判断当前是否到达最后一项
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 && dy > 0) {
                    scrolledToEnd = true;
                } else {
                    scrolledToEnd = false;
                }
            }
        });

        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingView();
                requestVideos(0, 10);
                // 3 - 点击加载
                EventManager.getInstance().logEventWithParams(EVENT_TAG.SMALL_VIDEO_SELECTED_HOMEPAGE_LOAD, "3");
            }
        });
    }

    // 请求接口
    private void requestVideos(final int refreshType, int pageSize) {
        // When offline with items on screen, the list is left as it is; only an empty screen
        // switches to the no-network view.
        if (!DeviceTool.isNetworkAvailable()) {
            if (videoItems == null || videoItems.isEmpty()) {
                statusLayout.showNoNetwork();
            }
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // A refresh restarts from the first page; loading more passes the cursor saved from the
        // previous result.
        if (refreshType == 0) {
            pageCursor = null;
        }
        CompetVideoListRequest request = new CompetVideoListRequest(pageSize, pageCursor);
        request.execute(new MJSimpleCallback<VideoListResult>() {
            @Override
            protected void onError(int code, @NonNull String error) {
                loading = false;
                // The error view appears only when nothing is shown; otherwise the list stays and
                // the error text is shown in a toast.
                if (videoItems == null || videoItems.isEmpty()) {
                    if(DeviceTool.isNetworkAvailable()){
                        statusLayout.showError();
                    }else{
                        statusLayout.showNoNetwork();
                    }
                } else {
                    statusLayout.showContentView();
                    ToastTool.showMessage(error);
                }
            }



            @Override
            protected void onConvertNotUI(VideoListResult result) {
                super.onConvertNotUI(result);
                // Invalid results are not cached, and only first-page results replace the cache,
                // so the cache always holds a first page.
                if (result == null || !result.OK() || result.video_list == null) {
                    return;
                }
                TabVideoPrefer tabVideoPrefer = TabVideoPrefer.getInstance();
                if (refreshType == 0) {
                    String data = new GsonBuilder().create().toJson(result);
                    tabVideoPrefer.setCompetResponseData(data);
                    tabVideoPrefer.setCompetResponseTime(System.currentTimeMillis());
                }

                int tab_flag = result.tab_flag;
                tabVideoPrefer.setRootTagType(tab_flag);
            }

            @Override
            protected void onSuccess(final VideoListResult result) {
                loading = false;
                // An empty page leaves the items, cursor and hasMore unchanged.
                ArrayList<VideoListResult.VideoItem> list = result.video_list;
                if (list != null && !list.isEmpty()) {
                    statusLayout.showContentView();
                    applyVideoResult(refreshType, result);
                } else {
                    if (videoItems != null && !videoItems.isEmpty()) {
                        statusLayout.showContentView();
                    } else {
                        statusLayout.showError();
                    }
                }
            }
        });
    }

    // refreshType: 0 首次加载, 1 加载下一页
    private void applyVideoResult(int refreshType, VideoListResult result) {
        switch (refreshType) {
            case 0:
                // 如果videoItems为空，则创建一个列表，避免NPE
                if (videoItems == null) {
                    videoItems = new ArrayList<>();
                }
                // The same list instance is kept and handed to the adapter.
                videoItems.clear();
                videoItems.addAll(result.video_list);
                adapter.setItems(videoItems);
                adapter.notifyDataSetChanged();
                // Jumps back to the first video after a replace.
                recyclerPager.scrollToPosition(0);
                break;

            case 1:
                // Appends to the list built by an earlier first-page load.
                videoItems.addAll(result.video_list);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        // Both load types take the new cursor and has_more. hasMore also toggles the adapter's ad
        // page, and show_at_button == 1 turns on full screen in VideoManager.
        pageCursor = result.page_cursor;
        hasMore = result.has_more == 1;
        adapter.setHasAdPage(hasMore);
        VideoManager.getInstance().setFullScreen(result.show_at_button == 1);
    }


    // 注册网络监听
    private void registerNetReceiver() {
        // Registers only from state 0, so repeated onResume calls do not register twice. The state
        // is set to 1 before registering because the first callback reads it.
        if (netReceiverState != 0) {
            return;
        }
        if (netReceiver == null) {
            netReceiver = new NetChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netReceiverState = 1;
        // Uses the context saved in onAttach.
        context.registerReceiver(netReceiver, filter);
    }

    // 解除网络监听
    private void unregisterNetReceiver() {
        if (netReceiver == null) {
            return;
        }
        // Resetting to 0 makes the next registration skip its first callback again.
        if (netReceiverState == 0) {
            return;
        }
        context.unregisterReceiver(netReceiver);
        netReceiverState = 0;
    }

    public class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 注册时会主动回调一次
            if (netReceiverState != 2) {
                netReceiverState = 2;
                return;
            }
            if (parentFragment == null) {
                return;
            }
            if (parentFragment.isHidden()) {
                return;
            }
            // Losing the network shows nothing; a Wi-Fi or mobile connection gets its matching
            // toast.
            if (!DeviceTool.isNetworkAvailable()) {
                return;
            }
            if (DeviceTool.isWifiNetwork()) {
                ToastTool.showStringRes(R.string.wifi_dialog_wifi);
            } else {
                ToastTool.showStringRes(R.string.wifi_dialog_4g);
            }
        }
    }

    private NetChangeReceiver netReceiver;

    // 根据缓存信息先刷新
    private boolean loadCachedVideos() {
        TabVideoPrefer tabVideoPrefer = TabVideoPrefer.getInstance();
        long lastRecTime = tabVideoPrefer.getCompetResponseTime();
        long time = System.currentTimeMillis() - lastRecTime;
        // The cache expires after 300000 ms (five minutes), and a negative age from a clock set
        // back also rejects it. Example: a page saved 120 s ago gives 120000 and is used.
        if (time < 0 || time > 300000L) {
            return false;
        }
        String data = tabVideoPrefer.getCompetResponseData();
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        Gson gson = new GsonBuilder().create();
        VideoListResult result = null;
        try {
            // Malformed JSON leaves result null, so initData falls through to a network request.
            result = gson.fromJson(data, VideoListResult.class);
        } catch (JsonSyntaxException e) {
        }
        if (result != null && result.OK()) {
            if (result.video_list == null) {
                return false;
            }
            // Forced to 1 so that scrolling to the end can still load the next page from the
            // cached cursor.
            result.has_more = 1;
            statusLayout.showContentView();
            applyVideoResult(0, result);
            return true;
        }
        return false;
    }

    private void initData() {
        statusLayout.showLoadingView();
        // The network request and its load event happen only when the cache cannot be used.
        if (!loadCachedVideos()) {
            requestVideos(0, 10);
            // 0-第一次直接加载
            EventManager.getInstance().logEventWithParams(EVENT_TAG.SMALL_VIDEO_SELECTED_HOMEPAGE_LOAD, "0");
        }
    }

    private void initView(View rootView) {
        statusLayout = rootView.findViewById(R.id.status_layout);
        recyclerPager = rootView.findViewById(R.id.viewpager);
        recyclerPager.setSpeedFactor(20);
        recyclerPager.setTriggerOffset(0.03f);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerPager.setLayoutManager(layoutManager);
        adapter = new VideoWatchAdapter(getChildFragmentManager(), true);
        recyclerPager.setAdapter(adapter);

        // parentFragment is set only here, so the checks in onPause, onResume and the receiver do
        // nothing until the view has been created.
        parentFragment = getParentFragment();
    }

    @Subscribe
    public void onVideoStateEvent(VideoStateEvent event) {
        if (statusLayout == null) {
            return;
        }
        // State 3 shows a no-network view. Clicking it when back online posts state 4 and restores
        // the list; still offline only shows a toast.
        if (event.state == 3) {
            statusLayout.showNetworkUnavailableListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceTool.isNetworkAvailable()) {
                        EventBus.getDefault().post(new VideoStateEvent(4));
                        statusLayout.showContentView();
                    } else {
                        ToastTool.showMessage("网络似乎出现了问题");
                    }
                }
            });
        }
    }
}
