/*
 * Shows a paged grid of forum topics and opens a topic's square when a cell is tapped.
 * onCreateView must call initView, bindListeners and initData in that order, because the listeners
 * attach to the grid and footer that initView creates. In loadTopicList, a refresh starts again
 * from page one with an empty cursor, while later loads reuse the cursor returned by the previous
 * response. The loading and noMoreData2 flags keep scroll events from starting overlapping or
 * pointless requests.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dradenix.GridViewWithHeaderAndFooter;
import com.dradenix.forum.R;
import com.dradenix.http.mqn.GetIslandListRequest;
import com.dradenix.http.mqn.entity.AllTopic;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IslandFragment extends PostListFragment implements AdapterView.OnItemClickListener {
    private IslandAdapter islandAdapter;
    private ArrayList<AllTopic.SingleTopic> topics2 = new ArrayList<>();
    private boolean loading;
    private boolean noMoreData2;

    private LinearLayout loadMoreView;

    private int pageNumber;
    private String pageCursor;


    protected void bindListeners() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0) {
                    return;
                }
                // Loads the next page once the last item is visible, e.g. first 10 + visible 6 >=
                // total 16. The flags stop repeated scroll callbacks while a request is pending or
                // after the final page.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && !loading && !noMoreData2) {
                    loadTopicList(false);
                }
            }
        });

        // Tapping the footer reloads from page one rather than fetching the next page.
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTopicList(true);

            }
        });

        gridView.setOnItemClickListener(this);
    }

    protected void initData() {
        loadTopicList(true);
    }


    protected void initView(View rootView) {
        loadMoreView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.bottom_loading_more, null);
        loadMoreView.setVisibility(View.VISIBLE);
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gv_topic_square_list);
        gridView.getLayoutParams().width = DeviceTool.getPortraitWidth();
        gridView.addFooterView(loadMoreView);

        islandAdapter = new IslandAdapter(getActivity(), topics2);

        gridView.setAdapter(islandAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_island, null);

        initView(v);
        bindListeners();
        initData();

        return v;
    }

    /**
     * Reason 1 with the stored cursor continues paging; reason 0 with page 1 and an empty cursor
     * starts over.
     */
    private void loadTopicList(boolean refresh) {
        MJLogger.logDebug("ljf", "loadTopicList: ");
        loading = true;
        int refreshReason = 1;
        if (refresh) {
            refreshReason = 0;
            pageNumber = 1;
            pageCursor = "";
        }
        JSONObject jsonObject = null;
        try {
            // page depth reported to statistics is capped at 3
            int status = pageNumber >= 3 ? 3 : pageNumber;
            jsonObject = new JSONObject();
            jsonObject.put("property1", status);
        } catch (JSONException e) {
            MJLogger.logException(IslandFragment.class.getSimpleName(), e);
        }
        if (jsonObject != null) {
            EventManager.getInstance().logEventWithJson(EVENT_TAG.REFRESH_SLIDE, "6", jsonObject);
        }


        new GetIslandListRequest(refreshReason, pageCursor).execute(new MJHttpCallback<AllTopic>() {
            @Override
            public void onSuccess(AllTopic result) {
                // Ignores responses that arrive after the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                loading = false;
                if (refresh) {
                    noMoreData2 = false;
                    loadMoreView.setVisibility(View.VISIBLE);
                }

                if (result != null) {
                    pageCursor = result.page_cursor;
                    if (result.list != null && 0 != result.list.size()) {
                        islandAdapter.refreshItems(result.list, refresh);
                    }
                    // A page with fewer than 20 items, or none, is treated as the last. The footer
                    // hides and scrolling stops loading until a successful refresh clears the
                    // flag. A full page advances pageNumber for the statistics value.
                    if (result.list == null || result.list.size() < 20) {
                        noMoreData2 = true;
                        loadMoreView.setVisibility(View.GONE);
                    } else {
                        loadMoreView.setVisibility(View.VISIBLE);
                        pageNumber++;
                    }
                }

                if (refresh && refreshListener != null) {
                    refreshListener.onRefreshed(7);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // Notified before the detach check, so the caller learns the refresh ended even if
                // the fragment is gone. The cursor and page stay unchanged, so a later scroll
                // retries the same page.
                if (refresh && refreshListener != null) {
                    refreshListener.onRefreshed(7);
                }

                if (getActivity() == null) {
                    return;
                }
                loading = false;

            }
        });
    }


    @Override
    protected void refresh(OnRefreshListener listener) {
        // The listener is kept and receives onRefreshed(7) from loadTopicList when the reload
        // finishes.
        this.refreshListener = listener;
        loadTopicList(true);
    }


    @Override
    public boolean isListAtTop() {
        if (gridView == null) {
            return false;
        }
        View firstItem = gridView.getChildAt(0);
        // True only when the first adapter position is showing and its view's top is not cut off
        // above the grid; a grid with no child view returns false.
        return gridView.getFirstVisiblePosition() == 0 && (firstItem != null && firstItem.getTop() >= 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps beyond the loaded topics, such as on the footer, are ignored: with 8 topics,
        // position 8 gives 8 > 7 and returns.
        if (position > topics2.size() - 1) {
            return;
        }
        long square_id = topics2.get(position).id;

        EventManager.getInstance().logEventWithParams(EVENT_TAG.C_THEMELIST_CLICK, String.valueOf(square_id));

        Intent intent = new Intent(getActivity(), TopicSquareActivity.class);
        intent.putExtra("square_id", square_id);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
