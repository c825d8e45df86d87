/*
 * Hosts the friend feed. It loads pages of posts from the server, filters and enriches them, and
 * passes them to BaseRecyclerAdapter. requestDynamics fetches a page; filterAndLoad drops unwanted
 * entries and, when topic entries are present, mergeTopicList swaps them for fully loaded topics
 * before the page reaches adapter.updateData and the page counter moves on. The scroll, retry and
 * refresh listeners share page, loading and noMore to decide whether to fetch and which page.
 * Results from detail screens come back through onActivityResult and update the adapter in place.
 */
package com.dradenix.user.frienddynamic.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragment;
import com.dradenix.http.mqn.GetBatchTopicListRequest;
import com.dradenix.http.ugc.DynamicListResquest;
import com.dradenix.http.ugc.bean.DynamicBean;
import com.dradenix.http.ugc.bean.DynamicListResp;
import com.dradenix.http.ugc.bean.TopicListResp;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.holderView.DynamicAction;
import com.dradenix.user.frienddynamic.forum.holderView.FooterHolder;
import com.dradenix.user.frienddynamic.forum.holderView.ItemDivider;

import org.greenrobot.eventbus.EventBus;

public class ForumDynamicFragment extends MJFragment {
    private SwipeRefreshLayout refreshLayout;

    private MJMultipleStatusLayout statusLayout;
    private BaseRecyclerAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Next feed page to request; it advances only after a page is handed to the adapter or skipped
     * for being fully filtered.
     */
    private int page = 1;
    /**
     * Set before a load is started from scrolling or retry, so a second request is not fired while
     * one is pending.
     */
    private boolean loading;
    private Context context;

    /**
     * Set when the server returns an empty page; after that, scrolling no longer loads more until
     * a pull-to-refresh.
     */
    private boolean noMore = false;
    /**
     * Set when the friend count is between 0 and 5; nothing resets it.
     */
    private boolean lowCount = false;

    /**
     * First visible position at the previous scroll callback, used to detect the moment the list
     * reaches the top.
     */
    private int lastFirstPosition = -1;

    private void showLoadError() {
        // An error on the first page replaces the whole list with a status view, while later pages
        // only show a toast.
        if (page == 1) {
            if (statusLayout != null) {
                if (!DeviceTool.isNetworkAvailable()) {
                    statusLayout.showNoNetwork();
                } else {
                    statusLayout.showErrorView();
                }
            }
        } else {
            ToastTool.showStringRes(R.string.dynamic_network_exception);
        }
    }

    /**
     * Mutates the response in place before it reaches the adapter.
     */
    private void filterAndLoad(DynamicListResp dynamicResp) {
        StringBuilder betopicids = new StringBuilder();
        boolean filtered = false;
        if (dynamicResp.dynamicBeanList != null) {
            // keep only dynamic types 81, 82 and 83; collect the topic ids of 82 / 83
            for (int i = 0; i < dynamicResp.dynamicBeanList.size(); i++) {
                DynamicBean dynamicBean = dynamicResp.dynamicBeanList.get(i);
                // Only entries of type 1 are filtered, and entries of other types pass through
                // untouched.
                if (dynamicBean.type == 1) {
                    if (dynamicBean.dynamicType != 81 && dynamicBean.dynamicType != 82 && dynamicBean.dynamicType != 83) {
                        // After removing, the index steps back so the entry that moved into slot i
                        // is checked next.
                        dynamicResp.dynamicBeanList.remove(i);
                        filtered = true;
                        i--;
                    } else {
                        if (dynamicBean.dynamicType == 82 || dynamicBean.dynamicType == 83) {
                            // For example, entries A of type 82 and B of type 83 produce
                            // "A_82,B_83,".
                            betopicids.append(dynamicBean.dynamicId).append("_").append(dynamicBean.dynamicType).append(",");
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(betopicids.toString())) {
            // Drops the trailing comma, so "A_82,B_83," becomes "A_82,B_83".
            mergeTopicList(new StringBuilder(betopicids.substring(0, betopicids.length() - 1)).toString(), dynamicResp);
        } else {
            // Applies only when both lists are present and empty; a null list falls through to
            // updateData.
            if (dynamicResp.dynamicBeanList != null && dynamicResp.dynamicBeanList.size() == 0
                    && dynamicResp.userBeanList != null && dynamicResp.userBeanList.size() == 0) {
                if (filtered) {
                    // Every entry of this page was of a type left out: go on with the next page.
                    page++;
                    requestDynamics(false);
                    return;
                }
                // Nothing arrived and nothing was filtered, so the load is shown as failed.
                showLoadError();
            } else {
                adapter.updateData(dynamicResp, page);
                page++;
            }
            // This branch finishes synchronously; the mergeTopicList path clears these in its
            // callback instead.
            loading = false;
            refreshLayout.onComplete();
        }
    }

    private void mergeTopicList(String ids, DynamicListResp dynamicResp) {
        if (dynamicResp == null) return;
        GetBatchTopicListRequest request = new GetBatchTopicListRequest(ids);
        request.execute(new MJHttpCallback<TopicListResp>() {
            @Override
            public void onSuccess(TopicListResp result) {
                loading = false;
                refreshLayout.onComplete();
                // The response is still edited in place, and page is read when the callback runs.
                for (int i = 0; i < dynamicResp.dynamicBeanList.size(); i++) {
                    DynamicBean dynamicBean = dynamicResp.dynamicBeanList.get(i);
                    // replace topic entries with the loaded topic, drop those not returned
                    if (dynamicBean.dynamicType == 82 || dynamicBean.dynamicType == 83) {
                        boolean find = false;
                        if (result != null && result.list != null) {
                            for (int j = 0; j < result.list.size(); j++) {
                                // Matches the feed entry's dynamicId against the topic's id.
                                if (dynamicBean.dynamicId.equals(result.list.get(j).id)) {
                                    dynamicResp.dynamicBeanList.remove(i);
                                    find = true;
                                    DynamicBean topicBeanNew = result.list.get(j);
                                    // The topic bean keeps the feed entry's type and dynamicType,
                                    // so getItemViewType still picks the post layout. Its count
                                    // and praise fields are copied into the fields that the post
                                    // rows and the praise lookups use.
                                    topicBeanNew.type = dynamicBean.type;
                                    topicBeanNew.dynamicType = dynamicBean.dynamicType;
                                    topicBeanNew.replyNum = topicBeanNew.comment_count;
                                    topicBeanNew.praiseNum = topicBeanNew.praise_count;
                                    topicBeanNew.hasPraised = topicBeanNew.is_praise;
                                    dynamicResp.dynamicBeanList.add(i, topicBeanNew);
                                    break;
                                }
                            }
                        }
                        // Topic entries the batch call did not return are dropped, and the index
                        // steps back to revisit the shifted slot.
                        if (!find) {
                            dynamicResp.dynamicBeanList.remove(i);
                            i--;
                        }
                    }
                }
                // Mirrors filterAndLoad: nothing left becomes an error, otherwise the page goes to
                // the adapter and the counter advances.
                if (dynamicResp.dynamicBeanList.size() == 0 && (dynamicResp.userBeanList != null && dynamicResp.userBeanList.size() == 0)) {
                    showLoadError();
                } else {
                    adapter.updateData(dynamicResp, page);
                    page++;
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                refreshLayout.onComplete();
                showLoadError();
                adapter.setFooterState(FooterHolder.STATE_ERROR);
            }
        });
    }


    private void requestDynamics(final boolean isRefresh) {
        if (isRefresh) {
            // Logs the load with "0" for a refresh and "1" for loading more.
            EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_CIRCLECITY_LOAD, "0");
        } else {
            EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_CIRCLECITY_LOAD, "1");
        }
        adapter.setFooterState(FooterHolder.STATE_LOADING);
        // Requests 20 entries of the current page with the third argument false.
        DynamicListResquest request = new DynamicListResquest(page, 20, false);
        request.execute(new MJHttpCallback<DynamicListResp>() {
            @Override
            protected void onFailed(MJException e) {
                loading = false;
                refreshLayout.onComplete();
                showLoadError();
                adapter.setFooterState(FooterHolder.STATE_ERROR);
            }

            @Override
            public void onSuccess(DynamicListResp result) {
                statusLayout.showContent();
                if (result != null && result.OK()) {
                    if (result.fcount >= 0 && result.fcount <= 5) {
                        lowCount = true;
                    }
                    // Measured before filterAndLoad removes entries, so a page emptied only by
                    // filtering does not end the feed.
                    boolean emptyPage = result.dynamicBeanList == null || result.dynamicBeanList.size() == 0;
                    filterAndLoad(result);
                    if (emptyPage) {
                        noMore = true;
                    }
                } else {
                    // A response that is present but not OK is handled like a network failure.
                    loading = false;
                    refreshLayout.onComplete();
                    showLoadError();
                    adapter.setFooterState(FooterHolder.STATE_ERROR);
                }
            }
        });
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_exception);
                    refreshLayout.onComplete();
                    showLoadError();
                } else {
                    // A refresh starts from page 1 and allows loading more again.
                    noMore = false;
                    page = 1;
                    requestDynamics(true);
                }
            }
        });
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading flag stops a retry while a request is still pending.
                if (!loading) {
                    loading = true;
                    requestDynamics(true);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The last visible row is the footer, so the next page is requested unless a load
                // is running or the feed has ended.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    if (!loading && !noMore) {
                        loading = true;
                        requestDynamics(false);
                    }
                }
                // Once the feed has ended, the footer switches to its no-more state on the next
                // scroll.
                if (noMore) {
                    adapter.setFooterState(FooterHolder.STATE_NO_MORE);
                }
                // Fires only when the list reaches the top, not on every scroll callback there,
                // and only after a page has loaded and while the friend count is low.
                if (firstVisibleItemPosition == 0 && firstVisibleItemPosition != lastFirstPosition && page != 1 && lowCount) {
                    // back at the top with few friends: ask the adapter to refresh the recommended users
                    EventBus.getDefault().post(new DynamicAction(null, 4));
                }
                lastFirstPosition = firstVisibleItemPosition;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.pulltofresh);

        statusLayout = view.findViewById(R.id.status_layout);
        statusLayout.showLoadingView();

        recyclerView = view.findViewById(R.id.rv);
        LinearLayoutManager llayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llayoutManager);
        // The adapter needs context, which onCreateView sets before calling initView.
        adapter = new BaseRecyclerAdapter(context, this);
        recyclerView.setAdapter(adapter);
        // The divider uses the application context rather than the activity.
        recyclerView.addItemDecoration(new ItemDivider(AppDelegate.getAppContext(), R.drawable.recyler_divider));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        // 2000 returns a user whose follow state flips; 3000 returns a post's praise and comment
        // count; 3001 returns a topic's praise flag.
        if (requestCode == 2000) {
            String snsId = data.getStringExtra("sns_id");
            adapter.toggleFollow(snsId);
        } else if (requestCode == 3000) {
            String postID = data.getStringExtra("picID");
            String newCommentCount = data.getStringExtra("comment_count");
            adapter.updatePraiseAndComment(postID, newCommentCount);
        } else if (requestCode == 3001) {
            String topicID = data.getStringExtra("input_topic_id");
            boolean topicIsPraise = data.getBooleanExtra("input_topic_ispraise", false);
            // Only a praised result is applied, so an unpraised topic is left as shown.
            if (topicIsPraise) {
                adapter.markPraised(topicID);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_dynamic, container, false);
        // Must be set before initView, which hands it to the adapter and the layout manager.
        context = getActivity();
        initView(view);
        setListeners();
        // Loads only when the fragment is already visible; otherwise setUserVisibleHint starts the
        // load when it becomes visible.
        if (getUserVisibleHint() && page == 1) {
            requestDynamics(true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Logs the final post count text before the adapter stops listening for events.
            EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_NUMPOSTS, adapter.getDynamicCountText());
            adapter.unregister();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            // The adapter is null until onCreateView, so a visibility change before the view
            // exists waits for onCreateView. A later visibility change while page is still 1
            // requests the first page again.
            if (page == 1 && adapter != null) {
                requestDynamics(true);
            }
        }
    }
}
