/*
 * Shows a grid that merges two requests into one shared coteries list: city coteries are prepended
 * and paged group results appended. The adapter reads that same list. The groupLoaded and
 * coterieLoaded flags hold back adapter refresh and the end of the pull-to-refresh until both
 * responses, success or failure, have arrived. Pull-to-refresh and the retry button both go
 * through reloadData, and scrolling to the end pages through loadGroups(false). A click opens one
 * of three activities depending on which id fields the tapped coterie carries.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dradenix.base.MJFragment;
import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.CoterieListRequest;
import com.dradenix.http.mqn.GroupListRequest;
import com.dradenix.http.mqn.entity.Coterie;
import com.dradenix.http.mqn.entity.CoterieList;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

public class GroupFragment extends MJFragment implements AdapterView.OnItemClickListener {
	private PullToFreshContainer refreshContainer;
	private GridView gridView;
	private GroupAdapter adapter;
	private LinearLayout loadMoreView;
	/**
	 * Same instance the adapter was built with, so changes here show after notifyDataSetChanged;
	 * the click handler also passes it whole to CityTopicActivity.
	 */
	public ArrayList<Coterie> coteries = new ArrayList<>();
	/**
	 * Set when a page returns fewer than 20 items; it stops scroll-triggered loads until
	 * reloadData clears it.
	 */
	private boolean noMoreData;
	/**
	 * Prevents overlapping page requests while one is in flight.
	 */
	private boolean isLoading;
	private boolean groupLoaded, coterieLoaded;
	/**
	 * 0 on refresh and 1 on every later page; the server cursor in pageCursor advances the paging.
	 */
	private int page;
	private String pageCursor;
	private MJMultipleStatusLayout statusLayout;

	private void loadCoteries(){
		CoterieListRequest request = new CoterieListRequest(ForumUtil.getCurrentCityId());
		request.execute(new MJHttpCallback<CoterieList>() {
			@Override
			public void onSuccess(CoterieList value) {
				statusLayout.showContentView();
				coterieLoaded = true;
				if (value != null && value.list != null) {
					// Inserted at index 0 so city coteries lead the grid whichever response
					// arrives first: groups [g1,g2] plus coteries [c1] gives [c1,g1,g2].
					coteries.addAll(0, value.list);
				}
				if (coteries != null) {
					// Drops entries with neither id nor forum_id, since the click handler cannot
					// route them. i-- rechecks the index the next element shifted into: for
					// [a,bad,bad,b], both bad entries go and b is still checked.
					for (int i = 0; i < coteries.size(); i++) {
						if (TextUtils.isEmpty(coteries.get(i).id) && TextUtils.isEmpty(coteries.get(i).forum_id)) {
							coteries.remove(i);
							i--;
						}
					}

					if (coterieLoaded && groupLoaded) {
						adapter.notifyDataSetChanged();
					}
				}
				if (coterieLoaded && groupLoaded) {
					refreshContainer.finishRefresh();
				}
			}

			@Override
			protected void onFailed(MJException e) {
				// Failure still counts as loaded, so the group response can complete the refresh
				// alone.
				coterieLoaded = true;
				if (coterieLoaded && groupLoaded) {
					adapter.notifyDataSetChanged();
					refreshContainer.finishRefresh();
				}
			}
		});
	}

	private void reloadData() {
		// Offline with content already shown, only a toast appears and the refresh spinner stops;
		// offline with nothing shown, the no-network view replaces the grid.
		if ( !DeviceTool.isConnected()) {
			if (adapter.getCount() > 0) {
				ToastTool.showToast(R.string.no_network);
				refreshContainer.finishRefresh();
				MJLogger.info("lijf", "mLoadInfoSuccess:  don't reload");
			} else {
				statusLayout.showNoNetworkView();
			}

		} else {
			groupLoaded = false;
			coterieLoaded = false;
			noMoreData = false;
			// Cleared before both requests start, so new results never mix with the previous set.
			coteries.clear();
			loadCoteries();
			loadGroups(true);
		}
	}
		
	private void loadGroups(final boolean refresh){
		isLoading = true;
		if (refresh) {
			// A refresh restarts from page 0 with an empty cursor.
			page = 0;
			pageCursor = "";
		}else {
			page = 1;
		}
		GroupListRequest request = new GroupListRequest(page, 20, pageCursor);
		request.execute(new MJHttpCallback<CoterieList>() {
			@Override
			public void onSuccess(CoterieList value) {
				statusLayout.showContentView();
				groupLoaded = true;
				isLoading = false;
				// On refresh the adapter is notified here only if coteries already arrived;
				// otherwise loadCoteries' handler does it when it finishes.
				if (refresh){
					if( groupLoaded && coterieLoaded){
						adapter.notifyDataSetChanged();
						refreshContainer.finishRefresh();
						noMoreData = false;
						loadMoreView.setVisibility(View.VISIBLE);
					}
				}
				if (value != null) {
					// The cursor is kept even when the list is empty, for the next request.
					pageCursor = value.page_cursor;
					if (value.list != null && value.list.size() != 0) {
						coteries.addAll(value.list);
						if (groupLoaded && coterieLoaded) {
							adapter.notifyDataSetChanged();
						}
					}
					// A full page of 20 means more may exist; a shorter or missing list sets
					// noMoreData and hides the footer.
					if (value.list != null && value.list.size() >= 20) {
						loadMoreView.setVisibility(View.VISIBLE);
                    }else{
                    	noMoreData = true;
                    	loadMoreView.setVisibility(View.GONE);
                    }
				}
			}

			@Override
			protected void onFailed(MJException e) {
	        	groupLoaded = true;
				isLoading = false;
				if (refresh) {
					if( groupLoaded && coterieLoaded){
						adapter.notifyDataSetChanged();
						refreshContainer.finishRefresh();
					}
				}
			}
		});
	}

	protected void setListeners() {
		gridView.setOnItemClickListener(this);
		refreshContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {
			@Override
			public void onRefresh() {
				reloadData();
			}

			@Override
			public void onRefreshComplete() {

			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Nothing to page before the first data arrives.
				if (coteries.size() <= 0 || totalItemCount == 0) {
					return;
				}
				// The end is reached when the visible window covers the last item: first 10,
				// visible 10, total 20 gives 20 >= 20.
				boolean end = firstVisibleItem + visibleItemCount >= totalItemCount;
				if(end && !isLoading && !noMoreData){
					loadGroups(false);
				}
			}
		});
		
		/**
		 * statusLayout重试点击事件
		 */
		statusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
	}

	/**
	 * Listeners are set before this runs, so any refresh callback it triggers reaches reloadData.
	 */
	protected void initData() {
		statusLayout.showLoadingView();
		refreshContainer.startRefresh();
	}

	protected void initView(View rootView) {
    	refreshContainer = (PullToFreshContainer) rootView.findViewById(R.id.pulltofresh);
    	gridView = (GridView) rootView.findViewById(R.id.list);
        
    	adapter = new GroupAdapter(getActivity(), coteries);
    	
    	loadMoreView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loading_view, null);
    	loadMoreView.setVisibility(View.GONE);
    	gridView.setAdapter(adapter);

    	statusLayout = (MJMultipleStatusLayout) rootView.findViewById(R.id.status_layout);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_group, null);
		// Order matters: setListeners needs the views from initView, and initData needs the
		// listeners.
		initView(v);
		setListeners();
		initData();
		return v;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map directly to coteries because the adapter shows that list unchanged.
		Coterie coterie = coteries.get(position);
        // path takes precedence over id, and id over forum_id; the square entry passes id parsed
        // as a long.
        if (!TextUtils.isEmpty(coterie.path)) {
        	EventManager.getInstance().onEventWithValue(EVENT_TAG.C_MORE_RECOMMENDED_THEME_CLICK, String.valueOf(coterie.id));
			Intent intent = new Intent(getActivity(), TopicSquareActivity.class);
            intent.putExtra("square_id", Long.parseLong(coterie.id));
            EventManager.getInstance().onEvent(EVENT_TAG.THEME_ENTER);
            getActivity().startActivity(intent);
        } else if (!TextUtils.isEmpty(coterie.id)) {
        	EventManager.getInstance().onEventWithValue(EVENT_TAG.C_MORE_PLATE_CLICK, coterie.id);
            Intent intent = new Intent(getActivity(), TopicListActivity.class);
            intent.putExtra("coterie_id", coterie.id);
            intent.putExtra("coterie_name", coterie.name);
            intent.putExtra("coterie_color", coterie.colour);
            intent.putExtra("coterie_desc", coterie.desc);
            intent.putExtra("coterie_icon", coterie.icon);
            getActivity().startActivity(intent);
        } else if(!TextUtils.isEmpty(coterie.forum_id)){
			EventManager.getInstance().onEventWithValue(EVENT_TAG.C_MORE_PLATE_CLICK, "C");
			Intent intent = new Intent(getActivity(), CityTopicActivity.class);
			intent.putExtra("forum_id", String.valueOf(ForumUtil.getCurrentCityId()));
			intent.putExtra("coterie_list", coteries);
			getActivity().startActivity(intent);
        }
	}
}
