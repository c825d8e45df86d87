/*
 * Shows a two-column grid of short videos that fills itself from a one-minute local cache or from
 * a paged network request, then appends a page when scrolling stops at the bottom and prepends new
 * videos on refresh. Every network load goes through loadVideoList, whose callback caches
 * qualifying responses and passes successful ones to applyVideoResult, which updates the cursor,
 * the footer and the videoItems list the adapter shares. The view is built once in onCreateView,
 * with arguments read before listeners and data loading because fromTab affects the tip offset and
 * analytics. While attached, the fragment listens on EventBus and patches comment and praise
 * counts in place.
 */
package com.dradenix.tab.video.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dradenix.base.MJFragment;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.http.videotab.VideoListRequest;
import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tab.video.R;
import com.dradenix.tab.video.VideoManager;
import com.dradenix.tab.video.adapter.RootListAdapter;
import com.dradenix.tab.video.event.TabVideoPrefer;
import com.dradenix.tab.video.event.VideoCommentEvent;
import com.dradenix.tab.video.event.VideoPraiseEvent;
import com.dradenix.tab.video.view.TipView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RootListFragment extends MJFragment {

    /**
     * Used both as the page size asked of the server and as the number of neighbours taken on each
     * side of a clicked video.
     */
    private static final int COUNT = 50;
    private MJMultipleStatusLayout statusLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private RootListAdapter adapter;

    /**
     * Set before a request starts and cleared in both onError and onSuccess, so overlapping loads
     * are dropped rather than queued.
     */
    private boolean loading;
    /**
     * Starts true so the first bottom scroll can ask for more before any result has set it from
     * has_more.
     */
    private boolean hasMore = true;
    /**
     * Cursor from the latest applied result, sent with the next request; a first load resets it to
     * null so the server starts from the beginning.
     */
    private String pageCursor;
    private int scrollOffset;
    /**
     * Zero until a resume while the parent is visible; onPause reports no duration while it is
     * still zero.
     */
    private long resumeTime;
    private Fragment parentFragment;
    private boolean fromTab;
    /**
     * First load hands this same instance to the adapter, so later in-place changes plus notify
     * calls keep the adapter in step; null until a result is applied.
     */
    private ArrayList<VideoListResult.VideoItem> videoItems;
    private Context hostContext;
    private TipView tipView;
    /**
     * Kept so a repeated onCreateView returns the same view without inflating or loading again.
     */
    private View rootView;

    /**
     * 加载视频列表
     *
     * @param updateType 0:首次加载 1:加载更多 2:加载更新视频
     * @param count      需要加载的数量
     */
    private void loadVideoList(final int updateType, int count) {
        // Offline, the no-network page replaces only an empty list; videos already shown stay
        // visible.
        if (!DeviceTool.isNetworkAvailable()) {
            if (videoItems == null || videoItems.isEmpty()) {
                statusLayout.showNoNetwork();
            }
            return;
        }
        // A load-more triggered while a refresh is pending, for example, is ignored here.
        if (loading) {
            return;
        }
        loading = true;
        // Only the first load resets the cursor; load-more and refresh both send the current one.
        if (updateType == 0) {
            pageCursor = null;
        }
        VideoListRequest request = new VideoListRequest(count, pageCursor);
        request.execute(new MJSimpleCallback<VideoListResult>() {
            @Override
            protected void onError(int errorCode, @NonNull String errorMsg) {
                loading = false;
                // With nothing on screen, connectivity is checked again to choose between the
                // error page and the no-network page; otherwise the list stays and the message is
                // toasted.
                if (videoItems == null || videoItems.isEmpty()) {
                    if (DeviceTool.isNetworkAvailable()) {
                        statusLayout.showError();
                    } else {
                        statusLayout.showNoNetwork();
                    }
                } else {
                    statusLayout.showContentView();
                    ToastTool.showMessage(errorMsg);
                }
            }

            @Override
            protected void onConvertNotUI(VideoListResult result) {
                super.onConvertNotUI(result);
                if (result != null && result.OK() && result.video_list != null) {
                    TabVideoPrefer prefer = TabVideoPrefer.getInstance();
                    if (updateType != 1 && !result.video_list.isEmpty()) {
                        Gson gson = new GsonBuilder().create();
                        String data = gson.toJson(result);
                        prefer.setListResponseData(data);
                        prefer.setListResponseTime(System.currentTimeMillis());
                    }
                    prefer.setRootTagType(result.tab_flag);
                }
            }

            @Override
            protected void onSuccess(VideoListResult result) {
                loading = false;
                ArrayList<VideoListResult.VideoItem> videos = result.video_list;
                // An empty response shows the error page only when nothing is listed yet;
                // otherwise the list stays and a tip says it is already up to date.
                if (videos == null || videos.isEmpty()) {
                    if (videoItems == null || videoItems.isEmpty()) {
                        statusLayout.showError();
                    } else {
                        statusLayout.showContentView();
                        showTip(DeviceTool.getString(R.string.video_is_latest));
                    }
                } else {
                    statusLayout.showContentView();
                    applyVideoResult(updateType, result);
                    // The tip counts only this response's videos, so a refresh returning 8 items
                    // reports 8, not the new total.
                    if (updateType == 2 || updateType == 0) {
                        int count = result.video_list.size();
                        String tip = DeviceTool.getStringFormatted(R.string.updata_n_videos, count);
                        showTip(tip);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the cached response is at most 60000 ms old, parses, reports OK and
     * has a list. A negative age, as after the clock moves back, is rejected; saved 45 s ago it is
     * used, 61 s ago the network is asked instead.
     */
    private boolean restoreFromCache() {
        long cacheTime = TabVideoPrefer.getInstance().getListResponseTime();
        long cacheSpan = System.currentTimeMillis() - cacheTime;
        // 本地缓存数据的有效期为 1分钟
        if (cacheSpan >= 0 && cacheSpan <= 60000) {
            String data = TabVideoPrefer.getInstance().getListResponseData();
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            Gson gson = new GsonBuilder().create();
            VideoListResult result = null;
            try {
                result = gson.fromJson(data, VideoListResult.class);
            } catch (JsonSyntaxException e) {
                result = null;
            }
            if (result != null && result.OK() && result.video_list != null) {
                // Forced so load-more stays possible; the next page is requested with the cached
                // cursor.
                result.has_more = 1; // 从缓存读取数据该字段始终当成true
                statusLayout.showContentView();
                applyVideoResult(0, result);
                return true;
            }
        }
        return false;
    }

    /**
     * Cursor and hasMore always come from the latest result, even for a refresh that prepends.
     * Type 1 appends, so 50 items plus 50 new gives notifyItemRangeInserted(50, 50); type 2
     * prepends and redraws everything because all positions shift; type 0 replaces the contents.
     * Other values change only the cursor, flag and footer.
     */
    private void applyVideoResult(int updateType, VideoListResult result) {
        pageCursor = result.page_cursor;
        hasMore = result.has_more == 1;
        // The result's show_at_button flag is passed to the shared VideoManager.
        VideoManager.getInstance().setFullScreen(result.show_at_button == 1);

        if (hasMore) {
            adapter.setFooterText(R.string.loading_more);
        } else {
            adapter.setFooterText(R.string.no_more_video);
        }
        if (videoItems == null) {
            videoItems = new ArrayList<>();
        }
        switch (updateType) {
            case 1: // 加载更多
                int startPos = videoItems.size();
                videoItems.addAll(result.video_list);
                adapter.notifyItemRangeInserted(startPos, result.video_list.size());
                break;
            case 2: // 更新视频
                videoItems.addAll(0, result.video_list);
                adapter.notifyDataSetChanged();
                break;
            case 0: // 首次加载
                // The existing list is cleared instead of replaced so the adapter and the event
                // handlers keep referring to one instance.
                videoItems.clear();
                videoItems.addAll(result.video_list);
                adapter.setVideos(videoItems);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            fromTab = args.getBoolean("extra_data_from_tab");
        }
    }

    private void setupListeners() {
        // The left column gets a 1 dp right gap and the right column a 1 dp left gap, giving 2 dp
        // between columns; each item gets 2 dp below and none above.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int smallOffset = DeviceTool.dpToPx(1.0F);
            private int largeOffset = DeviceTool.dpToPx(2.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                if (params != null) {
                    if (params.getSpanIndex() == 0) {
                        outRect.right = smallOffset;
                    } else {
                        outRect.left = smallOffset;
                    }
                    outRect.top = 0;
                    outRect.bottom = largeOffset;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Recomputed on every scroll step and read only when scrolling stops or settles.
            private boolean atBottom;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Load-more fires when scrolling goes idle or settling at the bottom with more
                // data; the loading flag keeps repeated triggers from stacking. The analytics
                // property marks the trigger: 0 first load, 1 load-more, 2 refresh, 3 retry.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (atBottom) {// 滑动停止, 并在列表底部
                        if (hasMore) { // 后面还有数据, 需要加载更多
                            loadVideoList(1, COUNT);
                            if (fromTab) {
                                EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_LIST_HOMEPAGE_LOAD, "1");
                            } else {
                                EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_HOMEPAGE_LOAD, "1");
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                // At the bottom means the last visible position is the last item the layout
                // manager counts.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        });

        // Opens VideoWatchActivity with a window of at most 2 * COUNT + 1 videos around the
        // clicked one, and that video's index inside the window.
        adapter.setOnItemClickListener(new RootListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, VideoListResult.VideoItem item, ArrayList<VideoListResult.VideoItem> items) {
                Intent intent = new Intent(hostContext, VideoWatchActivity.class);
                int index = items.indexOf(item);
                ArrayList<VideoListResult.VideoItem> videos = collectNeighborItems(items, index);
                intent.putParcelableArrayListExtra("extra_data_video_list", videos);
                // The index must be recomputed for the window: clicked at 120 of 200, the window
                // starts at 70, so the position sent is 50; clicked at 10, it starts at 0 and
                // stays 10.
                intent.putExtra("extra_data_position", videos.indexOf(item));
                hostContext.startActivity(intent);
                if (fromTab) {
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_TOP_LIST_CLICK, item.video_id + "");
                } else {
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_HOMEPAGE_CLICK, "", item.video_id);
                }
            }
        });

        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingView();
                loadVideoList(0, COUNT);
                if (fromTab) {
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_LIST_HOMEPAGE_LOAD, "3");
                } else {
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_HOMEPAGE_LOAD, "3");
                }
            }
        });
    }

    /**
     * Collects up to COUNT items before index in list order, then the item itself and up to COUNT
     * after, skipping out-of-range positions. Returns null for a null or empty list. With 60 items
     * and index 5, it returns items 0 to 55, 56 in all.
     */
    private ArrayList<VideoListResult.VideoItem> collectNeighborItems(ArrayList<VideoListResult.VideoItem> videos, int index) {
        if (videos == null || videos.isEmpty()) {
            return null;
        }
        ArrayList<VideoListResult.VideoItem> videoItems = new ArrayList<>();
        int count = videos.size();
        // 取点击位置前后各 COUNT 个视频
        for (int i = COUNT; i > 0; i--) {
            int old = index - i;
            if (old < 0 || old >= count) {
                continue;
            }
            videoItems.add(videos.get(old));
        }
        for (int i = 0; i <= COUNT; i++) {
            int old = index + i;
            if (old < 0 || old >= count) {
                continue;
            }
            videoItems.add(videos.get(old));
        }
        return videoItems;
    }

    private void showTip(String text) {
        // The tip view is built and configured only once. Later calls reuse it, set the new text
        // and call show again.
        if (tipView == null) {
            tipView = new TipView(hostContext);
            tipView.setBackgroundResource(R.drawable.bg_filled_ellipse_blue);
            // The tip is shifted down by the status bar height; from API 23, where root window
            // insets exist, by the status bar or cutout height, plus 40 dp more when fromTab.
            int topOffset = DeviceTool.getStatusBarHeight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                topOffset = DeviceTool.getStatusBarOrCutoutHeight(statusLayout.getRootWindowInsets());
            }
            if (fromTab) {
                topOffset += DeviceTool.dpToPx(40.0F);
            }
            tipView.setTranslationDis(topOffset);
            tipView.setCustomHeight(DeviceTool.dpToPx(32.0F));
            tipView.setAnimDuration(700);
            tipView.setShowTime(3500);
        }
        tipView.setText(text);
        tipView.show(statusLayout);

    }

    /**
     * The loading view is shown first; a cache hit switches to content and sends neither a request
     * nor a load event.
     */
    private void initData() {
        statusLayout.showLoadingView();
        if (!restoreFromCache()) {
            loadVideoList(0, COUNT);
            if (fromTab) {
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_LIST_HOMEPAGE_LOAD, "0");
            } else {
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_HOMEPAGE_LOAD, "0");
            }
        }
    }

    /**
     * The parent fragment is captured here for the visibility checks in onResume and onPause; when
     * it is null, neither records timing.
     */
    private void initView(View view) {
        statusLayout = view.findViewById(R.id.status_layout);
        recyclerView = view.findViewById(R.id.id_recyclerview);
        layoutManager = new GridLayoutManager(hostContext, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RootListAdapter(hostContext);
        recyclerView.setAdapter(adapter);
        parentFragment = getParentFragment();
    }

    /**
     * Prepends new videos through load type 2, and is dropped while another load is pending or the
     * device is offline.
     */
    public void refreshVideoList() {
        loadVideoList(2, COUNT);
        if (fromTab) {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_LIST_HOMEPAGE_LOAD, "2");
        } else {
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.SMALL_VIDEO_HOMEPAGE_LOAD, "2");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        // Registration here is paired with unregistration in onDetach; the context is kept for
        // building the tip view, the adapter and the watch intent.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onCommentEvent(VideoCommentEvent event) {
        if (videoItems == null) {
            return;
        }
        int position = -1;
        VideoListResult.VideoItem item;
        for (int i = 0; i < videoItems.size(); i++) {
            item = videoItems.get(i);
            if (event.videoId == item.video_id) {
                position = i;
                item.comment_num = event.commentCount;
                break;
            }
        }
        if (position != -1) {
            adapter.notifyItemChanged(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mjvideotab_fragment_root_list, container, false);
            readArguments();
            initView(rootView);
            setupListeners();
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
    public void onLoginSuccess(BusEventCommon.LoginSuccessEvent event) {
        loadVideoList(0, COUNT);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (parentFragment == null) {
            return;
        }
        if (parentFragment.isHidden()) {
            return;
        }
        if (resumeTime != 0 && fromTab) {
            long span = System.currentTimeMillis() - resumeTime;
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.SMALL_VIDEO_LIST_HOMEPAGE_DURATION, "", span);
        }
    }

    @Subscribe
    public void onPraiseEvent(VideoPraiseEvent event) {
        if (videoItems == null) {
            return;
        }
        int position = -1;
        VideoListResult.VideoItem item;
        for (int i = 0; i < videoItems.size(); i++) {
            item = videoItems.get(i);
            if (event.videoId == item.video_id) {
                position = i;
                item.is_praise = true;
                item.praise_num = event.praiseCount;
                break;
            }
        }
        if (position != -1) {
            adapter.notifyItemChanged(position);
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
        if (fromTab) {
            EventManager.getInstance().onEvent(EVENT_TAG.SMALL_VIDEO_TOP_LIST_SHOW);
        }
        this.resumeTime = System.currentTimeMillis();
    }
}
