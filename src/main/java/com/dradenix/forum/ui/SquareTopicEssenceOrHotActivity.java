/*
 * Shows a paged list of topics for a square. The list kind is chosen by name: if the square name
 * passed in equals the essence_topic_list string the request asks for list type 2, otherwise type
 * 1. initData reads the square name and id and starts the first load. Pull-to-refresh clears the
 * list and reloads from the start, and scrolling to the bottom fetches the next page with the
 * cursor saved from the last response. The loading flag gates paging, and the destroyed flag makes
 * late responses after onDestroy do nothing. onActivityResult writes content returned under
 * request code 184 back onto the matching topic.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.http.mqn.SquareListRequest;
import com.dradenix.http.mqn.entity.TopicSquareList;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;

import java.util.ArrayList;

public class SquareTopicEssenceOrHotActivity extends ForumBaseActivity
{
	/**
	 * The same list object is given to the adapter, so edits here followed by notifyDataSetChanged
	 * are what the list view shows.
	 */
	private ArrayList<TopicSquareList.SquareTopic> topics   = new ArrayList<TopicSquareList.SquareTopic>();

	private PullToFreshContainer       refreshContainer;
	private TextView                   emptyInfoView;
	private ListView                   listView;
	private TextView                   loadingInfoView;
	private TextView                   loadingTextView;
	private EssenceTopicAdapter        adapter;
	private FrameLayout                loadingView;

	/**
	 * Null before the first response; it is still sent on a refresh, where requestType 0 marks the
	 * request as a refresh.
	 */
	private String pageCursor;
	/**
	 * Starts true so onScroll cannot request a second page before the first response arrives.
	 */
	private boolean loading = true;
	private int listType;
	private int requestType;
	private boolean destroyed;
	private String       squareName = "";
	private long         squareId;

	@Override protected void setContentLayout()
	{
		setContentView(R.layout.activity_essence_or_hot_topic);
	}

	@Override
	protected void initListeners()
	{
		refreshContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener()
		{
			@Override public void onRefreshComplete()
			{
			}

			@Override public void onRefresh()
			{
				// Clearing here as well as in appendTopics keeps topics.size() at 0 until the
				// response lands, so onScroll will not page meanwhile.
				topics.clear();
				loadTopics(true);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any scroll state change shows the footer: "no comment" text when empty, "no
				// more" text otherwise, and the info text is hidden when fewer than 20 topics are
				// listed.
				if (topics.size() == 0)
				{
					loadingInfoView.setText(R.string.no_comment);
				}
				else
				{
					loadingInfoView.setText(R.string.no_more);
					loadingInfoView.setCompoundDrawables(null, null, null, null);
				}
				loadingTextView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				if (topics.size() < 20)
				{
					loadingInfoView.setVisibility(View.GONE);
				}
			}

			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (topics.size() > 0)
				{
					// totalItemCount includes the footer. Example: 20 topics plus footer gives 21;
					// with first visible 14 and 7 visible, 14 + 7 >= 21, so the next page loads if
					// loading is false.
					if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount) && !loading)
					{
						loadTopics(false);
					}
				}
			}
		});
	}

	@Override protected void initData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			squareName = intent.getStringExtra("square_name");
			squareId = intent.getLongExtra("square_id", 0);
		}
		adapter = new EssenceTopicAdapter(this, squareId, topics);
		listView.setAdapter(adapter);
		titleView.setText(squareName);
		loadTopics(true);
		if (!getResources().getString(R.string.essence_topic_list).equals(squareName))
		{
			getResources().getString(R.string.hot_topic_list).equals(squareName);
		}
	}

	/**
	 * A null response returns early and leaves both the cursor and the list untouched.
	 */
	protected void appendTopics(TopicSquareList topicList, boolean refresh)
	{
		if (topicList == null)
		{
			return;
		}
		pageCursor = topicList.page_cursor;
		if (refresh)
		{
			// On refresh the old topics go only once the new page has arrived.
			topics.clear();
		}
		// Topics are de-duplicated by id against what is already listed. Example: listed ids 1, 2
		// and a page of 2, 3 adds only 3.
		for (TopicSquareList.SquareTopic item : topicList.topic_list)
		{
			boolean flag = false;
			for (TopicSquareList.SquareTopic t : topics)
			{
				if (item.id == t.id)
				{
					flag = true;
					break;
				}
			}
			if (!flag)
			{
				topics.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	protected void loadTopics(final boolean refresh)
	{
		loadingInfoView.setText(R.string.forum_loading_more);
		loading = true;
		// The choice is made on every call, so the square name must be set by initData before the
		// first load.
		if (getResources().getString(R.string.essence_topic_list).equals(squareName))
		{
			listType = 2;
		}
		else
		{
			listType = 1;
		}
		// requestType 0 asks for a refresh, 1 for the page after pageCursor.
		if (refresh)
		{
			requestType = 0;
		}
		else
		{
			requestType = 1;
		}
		SquareListRequest postRequest = new SquareListRequest(squareId, pageCursor, String.valueOf(listType), String.valueOf(requestType));
		postRequest.execute(new MJHttpCallback<TopicSquareList>()
		{
			@Override
			protected void onResultFailure(IResult result)
			{
				// Each callback returns early once the activity is destroyed so it never touches
				// views of a finished screen.
				if (destroyed)
				{
					return;
				}
				// The empty text replaces the list only when nothing is listed; the hot-list
				// wording is set only for the hot square, other squares keep the layout's text.
				if (topics.size() == 0)
				{
					emptyInfoView.setVisibility(View.VISIBLE);
					if (getResources().getString(R.string.hot_topic_list).equals(squareName))
					{
						emptyInfoView.setText(getResources().getString(R.string.square_topic_hot_empty_info));
					}
					refreshContainer.setVisibility(View.GONE);
				}
				loading = false;
				refreshContainer.finishRefresh();
			}

			@Override public void onSuccess(TopicSquareList entity)
			{
				if (destroyed)
				{
					return;
				}
				appendTopics(entity, refresh);
				// A page shorter than 20 leaves loading true, which stops further paging. Example:
				// a page of 12 topics ends paging until a refresh returns 20 or more.
				if (entity.topic_list.size() >= 20)
				{
					loading = false;
				}
				// The list is hidden and the empty text shown only when no topics are listed.
				if (topics.size() == 0)
				{
					emptyInfoView.setVisibility(View.VISIBLE);
					if (getResources().getString(R.string.hot_topic_list).equals(squareName))
					{
						emptyInfoView.setText(getResources().getString(R.string.square_topic_hot_empty_info));
					}
					refreshContainer.setVisibility(View.GONE);
				}
				refreshContainer.finishRefresh();
			}

			@Override protected void onFailed(MJException e)
			{
				if (destroyed)
				{
					return;
				}
				// Clearing loading lets the next scroll to the bottom retry the same cursor.
				loading = false;
				refreshContainer.finishRefresh();
			}
		});
	}

	@Override protected void initView()
	{
		findTitleViews();
		refreshContainer = (PullToFreshContainer) findViewById(R.id.pull_to_fresh_container);
		emptyInfoView = (TextView) findViewById(R.id.tv_empty_info);
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		// Inflated without a parent and hidden until the first scroll state change.
		loadingView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.topic_detail_loading_view, null);
		loadingView.setVisibility(View.GONE);
		loadingInfoView = (TextView) loadingView.findViewById(R.id.tv_loading_info);
		loadingTextView = (TextView) loadingView.findViewById(R.id.tv_loadingTv);
		listView.addFooterView(loadingView);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Topics are matched by converting their id to a string and comparing with input_topic_id;
		// only the first match is updated, and a null intent is ignored.
		if (requestCode == 184)
		{
			if (data == null)
			{
				return;
			}
			String inputTopicId = data.getStringExtra("input_topic_id");
			for (int i = 0; i < topics.size(); ++i)
			{
				if (("" + topics.get(i).id).equals(inputTopicId))
				{
					topics.get(i).mInput = data.getStringExtra("input_content");
					topics.get(i).mAtInfoList = (ArrayList) data.getSerializableExtra("input_at_info_list");
					topics.get(i).mImageList = (ArrayList) data.getSerializableExtra("input_image_list");
					break;
				}
			}
		}
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		// Callbacks still pending check this flag.
		destroyed = true;
	}
}
