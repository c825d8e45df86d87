/*
 * Hosts the full-screen vertical video pager: each page is supplied by VideoWatchAdapter, and more
 * items are loaded with a page cursor when the user scrolls to the end. onCreate runs initView,
 * initListeners and initData in that order, because the listeners and the data need the pager,
 * layout manager and adapter that initView creates. Items come either from a list passed in the
 * intent or from a single item built from an id and URLs. A connectivity receiver is active only
 * between onResume and onPause. EventBus subscriptions keep the comment counts in the list current
 * and show a retry view when playback reports state 3.
 */
package com.dradenix.tab.video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.videotab.VideoListRequest;
import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tab.video.R;
import com.dradenix.tab.video.VideoManager;
import com.dradenix.tab.video.adapter.VideoWatchAdapter;
import com.dradenix.tab.video.event.VideoCommentEvent;
import com.dradenix.tab.video.event.VideoStateEvent;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频详情页面，上下滑动，播放视频
 */
@Router
public class VideoWatchActivity extends MJActivity implements View.OnClickListener {
    public static final String EXTRA_DATA_VIDEO_LIST = "extra_data_video_list";
    public static final String EXTRA_DATA_POSITION = "extra_data_position";
    public static final String EXTRA_DATA_VIDEO_ID = "extra_data_video_id";
    public static final String EXTRA_DATA_VIDEO_H5_URL = "extra_data_video_h5_url";
    public static final String EXTRA_DATA_VIDEO_COVER_URL = "extra_data_video_cover_url";
    private RecyclerViewPager viewPager;
    private ImageView closeButton;
    private MJMultipleStatusLayout statusLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Cleared when a page reports has_more other than 1; after that each end-of-list scroll shows
     * a no-more toast instead of requesting.
     */
    private boolean hasMore = true;
    /**
     * Cursor returned by the last page and sent with the next request; it is null for the first
     * request.
     */
    private String pageCursor;
    /**
     * Blocks overlapping requests; it is set before the request and cleared in both the success
     * and the error callback.
     */
    private boolean loading;
    private VideoWatchAdapter adapter;
    private ArrayList<VideoListResult.VideoItem> videoList;
    private int startPosition;

    /**
     * Counts page changes to a new position; onDestroy reports one less than this count.
     */
    private int slideCount = 0;

    private NetChangeReceiver netChangeReceiver;

    /**
     * 0 means unregistered, 1 means registered with no broadcast yet, and 2 means the first
     * broadcast has been seen.
     */
    private int netReceiverState = 0;
    private void initListeners() {
        closeButton.setOnClickListener(this);
        closeButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.icon_close_title_white));
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrolledToEnd;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page when scrolling stops or settles while the last item is
                // visible; repeated triggers are absorbed by the loading and hasMore checks.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (scrolledToEnd) {
                        loadVideoList(10);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with 5 items, the flag is set once position 4 is the last visible
                // item.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    scrolledToEnd = true;
                } else {
                    scrolledToEnd = false;
                }
            }
        });
        viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            private int currentPage;

            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                // Repeated callbacks for the same page are not counted.
                if (currentPage != newPosition) {
                    currentPage = newPosition;
                    slideCount++;
                }
            }
        });
    }

    public class NetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after each registration only advances the state, so no toast
            // appears just for registering, including on every resume.
            if (netReceiverState != 2) {
                //第一次连接不弹
                netReceiverState = 2;
                return;
            }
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

    private void registerNetReceiver() {
        // Registers at most once per resume; unregisterNetReceiver resets the state to 0 so that
        // the next resume registers again.
        if (netReceiverState != 0) {
            return;
        }
        if (netChangeReceiver == null) {
            netChangeReceiver = new NetChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netReceiverState = 1;
        super.registerReceiver(netChangeReceiver, filter);
    }

    private void unregisterNetReceiver() {
        if (netChangeReceiver == null) {
            return;
        }
        if (netReceiverState == 0) {
            return;
        }
        super.unregisterReceiver(netChangeReceiver);
        netReceiverState = 0;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            videoList = intent.getParcelableArrayListExtra(EXTRA_DATA_VIDEO_LIST);
            startPosition = intent.getIntExtra(EXTRA_DATA_POSITION, 0);
            // no list passed: build a single item from the id and URLs
            if (videoList == null) {
                long videoId = intent.getLongExtra(EXTRA_DATA_VIDEO_ID, 0L);
                String videoUrl = intent.getStringExtra(EXTRA_DATA_VIDEO_H5_URL);
                String coverUrl = intent.getStringExtra(EXTRA_DATA_VIDEO_COVER_URL);
                if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                videoList = new ArrayList<>();
                VideoListResult.VideoItem videoItem = new VideoListResult.VideoItem();
                videoItem.video_id = videoId;
                videoItem.video_h5_url = videoUrl;
                videoItem.cover_url = coverUrl;
                videoList.add(videoItem);
            }
        }
        adapter.setItems(videoList);
        viewPager.setAdapter(adapter);
        // Opens the pager on the tapped item; the default position is 0.
        viewPager.scrollToPosition(startPosition);
        Rect rect = new Rect();
        rect.left = 0;
        rect.bottom = 0;
        // Guide anchor rect with left and bottom at 0; top and right keep their default of 0.
        GuideShowManager.showTabVideoWatchGuide(rect, this);
    }

    private void initView() {
        statusLayout = findViewById(R.id.status_layout);
        // The close button is added in code on top of the status layout at 28 dp square, with a 20
        // dp left and a 35 dp top margin.
        closeButton = new ImageView(statusLayout.getContext());
        int size = DeviceTool.dpToPx(28.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = DeviceTool.dpToPx(20.0F);
        params.topMargin = DeviceTool.dpToPx(35.0F);
        statusLayout.addView(closeButton, params);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setSpeedFactor(20.0F);
        viewPager.setTriggerOffset(0.03f);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        viewPager.setLayoutManager(layoutManager);

        // Uses the activity's fragment manager, so the page fragments belong to this activity.
        adapter = new VideoWatchAdapter(getSupportFragmentManager());
    }

    private void loadVideoList(int pageSize) {
        if (!hasMore) {
            ToastTool.showStringRes(R.string.no_more_video);
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        new VideoListRequest(pageSize, pageCursor).execute(new MJSimpleCallback<VideoListResult>() {
            @Override
            protected void onError(int errorCode, @NonNull String message) {
                loading = false;
            }

            @Override
            protected void onSuccess(VideoListResult videoListResult) {
                loading = false;
                pageCursor = videoListResult.page_cursor;
                // Only a has_more of 1 allows further requests; the same flag tells the adapter
                // whether to add an ad page.
                hasMore = (videoListResult.has_more == 1);
                videoList.addAll(videoListResult.video_list);
                adapter.notifyDataSetChanged();
                adapter.setHasAdPage(hasMore);
                // A show_at_button value of 1 turns on VideoManager's full-screen mode for the
                // pages.
                VideoManager.getInstance().setFullScreen(videoListResult.show_at_button == 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()) {
            return;
        }
        v.getId();
        // The close button is matched by reference because it is created in code.
        if (v == closeButton) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_QUIT, "0");
            finish();
        }
    }

    @Subscribe
    public void onCommentEvent(VideoCommentEvent event) {
        // Updates the stored item so a page rebuilt later shows the new count; only the first item
        // with that id is changed.
        if (videoList == null) {
            return;
        }
        for (VideoListResult.VideoItem item : videoList) {
            if (event.videoId == item.video_id) {
                item.comment_num = event.commentCount;
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjvideotab_activity_video_watch);
        EventBus.getDefault().register(this);
        initView();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        EventBus.getDefault().unregister(this);
        // Sends the slide count minus one as the slide event value when the activity closes.
        EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_SLIDE, String.valueOf(slideCount - 1));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNetReceiver();
    }

    @Subscribe
    public void onVideoStateEvent(VideoStateEvent event) {
        if (statusLayout == null) {
            return;
        }
        if (event.state == 3) {
            // The retry view posts state 4 only while a network is available; the fragments reload
            // their video on state 4, and the content view is then shown again.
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
