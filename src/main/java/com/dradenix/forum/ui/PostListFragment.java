/*
 * Shows one paged list of forum topics for a topic type given in its arguments, loaded from
 * TopicListRequest for the current city. onCreateView builds the list with a loading footer and
 * starts the first load, and the scroll listener asks for the next page when the end comes into
 * view. isLoading, noMoreData and page are shared state: isLoading blocks a second request while
 * one is running, noMoreData stops paging after an empty page, and page moves on only after a
 * non-empty page. A refresh starts again at page 1 and reports back through OnRefreshListener.
 */
package com.dradenix.forum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.GridViewWithHeaderAndFooter;
import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseFragment;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.view.InListListView;
import com.dradenix.http.mqn.TopicListRequest;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostListFragment extends ForumBaseFragment implements CommonLongClickDialog.OnLongClickResultListener, TopicAdapter.OnTopicListener {
	private static final String TAG = PostListFragment.class.getSimpleName();
	protected GridViewWithHeaderAndFooter gridView;
	protected InListListView listView;
	private TextView footerText;
	private ProgressBar footerProgress;
	public OnRefreshListener refreshListener;
	private LinearLayout footerView;
	/**
	 * The type code passed to newInstance; onCreateView reads it with 3 as the default.
	 */
	private int topicType;
	protected FragmentActivity activity;
	protected TopicAdapter adapter;
	protected ArrayList<TopicList.Topic> topics = new ArrayList<>();
	private boolean isLoading = false;
	private boolean noMoreData;
	/**
	 * The next page to request, starting at 1.
	 */
	private int page = 1;

	/**
	 * Called after each refresh attempt ends, on success or failure, with this fragment's topic
	 * type.
	 */
	interface OnRefreshListener {
		void onRefreshed(int type);
	}

	/**
	 * @param isRefresh true:第一页刷新, false:是否是下拉获取过多数据
	 */
	private void loadTopics(final boolean isRefresh) {
		// Set before the request goes out so scrolling cannot start another load in the meantime.
		isLoading = true;
		if (isRefresh) {
			page = 1;
		}
		showLoading();
		JSONObject property1 = null;
		try {
			int dataPage = page;
			// Analytics caps the reported page at 3, so pages 3, 4 and 7 are all logged as 3.
			if (dataPage >= 3) {
				dataPage = 3;
			}
			property1 = new JSONObject();
			property1.put("property1", dataPage);
		} catch (JSONException e) {
			MJLogger.e(TAG, e);
		}
		String eventKey = "0";
		// Types 3, 4 and 5 are logged under their own key; any other type uses "0".
		switch (topicType) {
			case 5:
				eventKey = "5";
				break;
			case 4:
				eventKey = "4";
				break;
			case 3:
				eventKey = "3";
				break;
		}
		// property1 is null only if building the JSON threw; the refresh event is then skipped,
		// but the request still goes out.
		if (property1 != null) {
			EventManager.getInstance().logEventWithJson(EVENT_TAG.REFRESH_SLIDE, eventKey, property1);
		}
		TopicListRequest request = new TopicListRequest(page, 4, String.valueOf(ForumUtil.getCurrentCityId()), topicType);
		request.execute(new MJHttpCallback<TopicList>() {
			@Override
			public void onSuccess(TopicList result) {
				if (destroyed) {
					return;
				}
				if (result != null) {
					if (result.topic_list != null) {//是数据列表
						// Clearing noMoreData before the items are applied lets a refresh resume
						// paging after the end was reached.
						if (isRefresh) {//刷新的
							noMoreData = false;
						}
						adapter.refreshItems(result.topic_list, isRefresh);
						// An empty page marks the end and leaves page unchanged; a non-empty page
						// moves it on, so page 2 with 20 items becomes 3.
						if (result.topic_list.size() == 0) {
							showFooterMessage(R.string.forum_more_content);
							noMoreData = true;
						} else {
							page++;
						}
					} else {//没有更多数据
						showFooterMessage(R.string.forum_more_content);
						noMoreData = true;
					}
					// The listener hears only about refreshes, not about load-more pages.
					if (isRefresh) {
						if (refreshListener != null) {
							refreshListener.onRefreshed(topicType);
						}
					}
					isLoading = false;
				}

			}

			@Override
			protected void onFailed(MJException e) {
				// On failure page is not changed, so the next scroll to the end asks for the same
				// page again.
				if (isRefresh) {
					if (refreshListener != null) {
						refreshListener.onRefreshed(topicType);
					}
				}
				isLoading = false;
			}
		});
	}

	public static PostListFragment newInstance(int fragtype, OnRefreshListener listener) {
		PostListFragment fragment = new PostListFragment();
		fragment.setRefreshListener(listener);
		Bundle bundle = new Bundle();
		// The type goes into the arguments bundle, while the listener is set directly on the
		// instance.
		bundle.putInt("topic_type", fragtype);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void showFooterMessage(@StringRes int message) {
		// The footer fields exist only after onCreateView, so this method and showLoading do
		// nothing before then.
		if (footerView != null && footerText != null && footerProgress != null) {
			footerView.setVisibility(View.VISIBLE);
			footerText.setText(message);
			footerProgress.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		if (footerView != null && footerText != null && footerProgress != null) {
			footerView.setVisibility(View.VISIBLE);
			footerText.setText(R.string.forum_loading_more);
			footerProgress.setVisibility(View.VISIBLE);
		}
	}

	public AbsListView getListByType(int type) {
		// Type 3 maps to the grid and every other type maps to the list.
		return type == 3 ? gridView : listView;
	}

	public boolean isListAtTop() {
		if (listView == null) {
			return false;
		}
		View v = listView.getChildAt(0);
		// True only when the first adapter row is the first one visible and its top edge is not
		// above the list, which means the list is scrolled fully to the top.
		return listView.getFirstVisiblePosition() == 0 && v != null && v.getTop() >= 0;
	}

	protected void refresh(OnRefreshListener listener) {
		loadTopics(true);
	}

	protected void setRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	public void onTagClick(TopicList.Topic topic) {
		MJLogger.info(TAG, "onTagClickListener:" + topic.tag_name);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = getActivity();
		Bundle bundle = getArguments();
		topicType = bundle.getInt("topic_type", 3);

		View view = inflater.inflate(R.layout.fragment_item_list, container, false);

		// topics is passed to the adapter, and onDeleteSuccessListener later edits this same list
		// before notifying it.
		adapter = new TopicAdapter(activity, topics);
		listView = (InListListView) view.findViewById(R.id.list);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		footerView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.bottom_loading_more, null);
		footerText = (TextView) footerView.findViewById(R.id.tv_loading_info);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pb_loading_info);
		// The footer is added before setAdapter and counts in totalItemCount, so the end of the
		// list is reached when the footer comes into view.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves scrolling and item taps to the list; performClick on
				// ACTION_UP keeps the view's click handling consistent.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				return false;
			}
		});
		MJLogger.debug("lijff","onCreateView:" + topicType);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount == 0) {
					return;
				}
				// Loads the next page once the last row is on screen, for example first 10 plus
				// visible 6 reaching a total of 16; the two flags stop repeated or pointless
				// requests.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (!isLoading && !noMoreData) {
						MJLogger.debug("ljf", "onScroll: ");
						loadTopics(false);
					}
				}
			}
		});
		adapter.setOnTopicListener(this);
		// The first load runs as a refresh, so it asks for page 1.
		loadTopics(true);
		return view;
	}

	@Override
	public void onDeleteSuccessListener(String topicID) {
		if (topics == null) {
			return;
		}
		for (int i = 0; i < topics.size(); i++) {
			// Only the first topic with a matching id is removed.
			if (topics.get(i).id.equals(topicID)) {
				topics.remove(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(TopicList.Topic topic, int pos) {
		TopicActivity.startMe(activity, topic, true);
	}

	@Override
	public void onItemLongClick(TopicList.Topic topic) {
		CommonLongClickDialog.showTopicListMenu(activity, topic, false, this);
	}

	@Override
	public boolean onInterceptTopic(TopicList.Topic topic) {
		return false;
	}

	@Override
	public void onReply() {
	}

	@Override
	public void onFaceClick(TopicList.Topic topic) {

	}
}
