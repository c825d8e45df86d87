/*
 * Shows a paged, pull-to-refresh list of forum topics, with pinned topics drawn as header rows
 * above it and, for four list kinds, a city-topic header. onCreateView runs initView,
 * bindListeners and initData in that order, and the first onResume starts a refresh whose listener
 * calls loadTopics(true). loadTopics fills parameters in fillRequestParams, sends them through
 * requestTopicList, and its callback merges the response into the topic lists, updating the page
 * cursor, the no-more flag and the footer. Scrolling to the end calls loadTopics(false), gated by
 * the shared isLoading and isNoMore flags. onActivityResult uses results from opened topics to
 * drop a deleted topic or keep its unsent reply.
 */
package com.dradenix.forum.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeUtil;
import com.dradenix.badge.BadgeView;
import com.dradenix.base.MJFragment;
import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.http.mqn.GetTopicListRequest;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTopicListFragment extends MJFragment implements View.OnClickListener, CommonLongClickDialog.OnLongClickResultListener
{
	/**
	 * Normal topics shown by the adapter; cleared on refresh and appended to on each page, and
	 * also used by showErrorView to decide between an error view and a toast.
	 */
	protected List<TopicList.Topic> topicList = new ArrayList<TopicList.Topic>();
	/**
	 * Collects the response's hot_list next to topicList and is cleared with it on refresh;
	 * nothing in this class reads it back.
	 */
	protected List<TopicList.Topic> hotTopicList = new ArrayList<TopicList.Topic>();
	// 置顶帖子
	private List<TopicList.Topic> topTopicList = new ArrayList<TopicList.Topic>();

	private LinearLayout topHeaderLayout;
	private LinearLayout cityTopicHeader;
	private LinearLayout cityTopicLayout;
	private TextView cityTopicText;
	private TextView topicNumText;
	private RelativeLayout forumMsgLayout;
	private ImageView forumMsgIcon;
	/**
	 * Sent as tab_id on every request; subclasses can change it to pick another tab.
	 */
	protected long tabId = 1;
	protected int pageLength = 20;
	/**
	 * Cursor returned by the server and sent back on load-more requests; a refresh sends an empty
	 * cursor instead.
	 */
	protected String pageCursor = "";
	private LinearLayout loadMoreLayout;
	protected ListView topicListView;
	protected PullToFreshContainer refreshContainer;
	protected TextView loadingInfoText;
	private MJMultipleStatusLayout statusLayout;
	protected TopicListAdapter adapter;
	protected boolean isLoading;
	protected boolean isNoMore;
	/**
	 * Lets onResume start the automatic first refresh only once per fragment instance.
	 */
	protected boolean isFirstResume = true;
	private ImageView returnTopIcon;
	protected String tagId;
	protected boolean isOtherTopic;
	/**
	 * Timestamp parsed in initData; topics older than it are treated as expired and pinned topics
	 * older than it show no images. Stays 0 if parsing fails.
	 */
	protected long cutoffTime;
	protected String snsId = "";
    private boolean isOwnerView;
	protected String coterieId = "";
	protected String sourceFragmentName;
	/**
	 * Set in onDestroy so that network callbacks arriving afterwards skip most of their UI work.
	 */
	private boolean isDestroyed;
	/**
	 * Counts load-more requests; incremented in fillRequestParams and not read here.
	 */
	protected int loadMoreCount;
	protected ProgressBar loadingProgress;
	/**
	 * Page number reported with the refresh/slide statistics event: reset to 1 on refresh and
	 * increased after each successful page that is not the last.
	 */
	private int pageIndex;

	@Override
	public void onReply() {

	}

	/**
	 * Rebuilds the pinned-topic header from topTopicList on every call, so it must run after
	 * topTopicList is replaced. Each row is inflated, sized, filled with title and images, and
	 * tagged with its topic so onClick can open it.
	 */
	private void refreshTopHeader()
	{
		topHeaderLayout.removeAllViews();
		// The top divider image is added only when at least one pinned topic exists, so an empty
		// list leaves the header with no height.
		if (topTopicList.size() != 0)
		{
			ImageView tv = new ImageView(getActivity());
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setImageResource(R.drawable.common_white_divider_line);
			tv.setScaleType(ImageView.ScaleType.FIT_XY);
			topHeaderLayout.addView(tv);
		}
		// Each image is a third of the screen width less 32dp and 10dp of spacing. Example: 1080
		// px wide at density 3 gives (1080 - 96 - 30) / 3 = 318 px square.
		int imageSpace = (int)((DeviceTool.getScreenWidth() - 32 * ResUtil.getDensity() - 10 * ResUtil
				.getDensity()) / 3.0f);

		for (int p = 0; p < topTopicList.size(); p++)
		{
			// Topics without a name are skipped entirely, so they get no row and no click target.
			if (TextUtils.isEmpty(topTopicList.get(p).name))
			{
				continue;
			}
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			LinearLayout topicLayout = (LinearLayout) inflater.inflate(R.layout.topic_list_header_item, null);
			LinearLayout headerLayout = (LinearLayout) topicLayout.findViewById(R.id.topic_list_header_item);
			TextView topTopicTitle = (TextView) topicLayout.findViewById(R.id.top_topic_title);
			ImageView ivImage1 = (ImageView) topicLayout.findViewById(R.id.iv_pic_1);
			ImageView ivImage2 = (ImageView) topicLayout.findViewById(R.id.iv_pic_2);
			ImageView ivImage3 = (ImageView) topicLayout.findViewById(R.id.iv_pic_3);
			setImageSize(ivImage1, imageSpace, imageSpace);
			setImageSize(ivImage2, imageSpace, imageSpace);
			setImageSize(ivImage3, imageSpace, imageSpace);
			LinearLayout imageLayout = (LinearLayout) topicLayout.findViewById(R.id.ll_image);
			ImageView divider = (ImageView) topicLayout.findViewById(R.id.bottom_divider);
			// Every row except the last gets an indented divider; the check uses the list's last
			// index, so if that last topic was skipped no row gets the invisible divider.
			if (p != topTopicList.size() - 1)
			{
				divider.setVisibility(View.VISIBLE);
				divider.setPadding((int)(16 * ResUtil.getDensity()), 0, 0, 0);
			}else{
				divider.setVisibility(View.INVISIBLE);
			}
			topTopicTitle.setText(topTopicList.get(p).name);
			// Images are hidden when there are none or when the topic was created before
			// cutoffTime.
			if (topTopicList.get(p).img_list == null || topTopicList.get(p).img_list.size() == 0 || topTopicList.get(p).create_time < cutoffTime)
			{
				imageLayout.setVisibility(View.GONE);
				ivImage1.setVisibility(View.GONE);
				ivImage2.setVisibility(View.GONE);
				ivImage3.setVisibility(View.GONE);
			} else
			{
				int imageCount = topTopicList.get(p).img_list.size();
				switch (imageCount)
				{
					case 1:
						imageLayout.setVisibility(View.VISIBLE);
						ivImage1.setVisibility(View.VISIBLE);
						ivImage2.setVisibility(View.GONE);
						ivImage3.setVisibility(View.GONE);
						break;
					case 2:
						imageLayout.setVisibility(View.VISIBLE);
						ivImage1.setVisibility(View.VISIBLE);
						ivImage2.setVisibility(View.VISIBLE);
						ivImage3.setVisibility(View.GONE);
						break;
					case 3:
					default:
						imageLayout.setVisibility(View.VISIBLE);
						ivImage1.setVisibility(View.VISIBLE);
						ivImage2.setVisibility(View.VISIBLE);
						ivImage3.setVisibility(View.VISIBLE);
						break;

				}
				// At most the first three images are shown; more than three shows all three.
				for (int q = 0; q < topTopicList.get(p).img_list.size(); q++)
				{
					if (q == 0)
					{
						loadImage(ivImage1, topTopicList.get(p).img_list.get(q).path);
					} else if (q == 1)
					{
						loadImage(ivImage2, topTopicList.get(p).img_list.get(q).path);
					} else if (q == 2)
					{
						loadImage(ivImage3, topTopicList.get(p).img_list.get(q).path);
					}
				}
			}
			headerLayout.setOnClickListener(this);
			// The tag carries the topic to onClick, which reads its id and reply draft from it.
			headerLayout.setTag(topTopicList.get(p));
			topHeaderLayout.addView(topicLayout);
		}
	}

	private void loadImage(ImageView imageView, String path)
	{
		ForumUtil.loadImage(imageView, path);
	}

	/**
	 * Reuses the view's existing params when present (they must be LinearLayout params for the
	 * cast) and only creates new ones when none are set.
	 */
	private void setImageSize(ImageView imageView, int lwidth, int lheight)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		if (lp == null)
		{
			lp = new LinearLayout.LayoutParams(lwidth, lheight);
		}
		lp.width = lwidth;
		lp.height = lheight;
		imageView.setLayoutParams(lp);

	}

	/**
	 * Hook that sends the request; subclasses may override it to use another endpoint with the
	 * same parameters and callback.
	 */
	protected void requestTopicList(HashMap<String, String> param, MJHttpCallback callback)
	{
		new GetTopicListRequest(param).execute(callback);
	}

	/**
	 * Hook for subclasses; the adapter must be built over topicList because loadTopics fills that
	 * list and then calls notifyDataSetChanged.
	 */
	protected TopicListAdapter createAdapter()
	{
		return new TopicListAdapter(topicList, this.getActivity());
	}

	/**
	 * Needs initView to have run first: it uses returnTopIcon, forumMsgLayout, topicListView,
	 * refreshContainer, adapter and statusLayout. cityTopicLayout is null unless the fragment is
	 * one of the four kinds that get a city header.
	 */
	protected void bindListeners()
	{
		if (cityTopicLayout!=null){
			cityTopicLayout.setOnClickListener(this);
		}
		returnTopIcon.setOnClickListener(this);
		forumMsgLayout.setOnClickListener(this);
		topicListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private boolean atBottom;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount)
			{
				// Triggers load-more once the last item is visible, but only when some content
				// exists and no request is running or all pages have loaded.
				if ((topicList.size() > 0 || topTopicList.size() > 0) && totalItemCount != 0)
				{
					if (firstVisibleItem + visibleItemCount >= totalItemCount)
					{
						if (!isLoading && !isNoMore)
						{
							//加载更多
							loadTopics(false);
						}
					}
				}
				// The back-to-top icon appears after item 20 and fades in on item 21. Example:
				// first child top -60 px, height 120 px gives ratio 0.5 and alpha 127.
				if (firstVisibleItem > 20)
				{
					returnTopIcon.setVisibility(View.VISIBLE);
					if (firstVisibleItem == 21)
					{
						View firstItem = view.getChildAt(0);
						float ratio = (float) Math.abs(firstItem.getTop()) / (float) firstItem.getHeight();
						int viewAlpha = (int) (Math.min(ratio, 1f) * 255);
						returnTopIcon.getDrawable().setAlpha(viewAlpha);
					} else
					{
						returnTopIcon.getDrawable().setAlpha(255);
					}

				} else
				{
					returnTopIcon.setVisibility(View.INVISIBLE);
				}
				// Marks that the last item is fully on screen, for the scroll-state check below.
				if (view.getLastVisiblePosition() == totalItemCount - 1 && view.getChildAt
						(visibleItemCount - 1) != null && view.getChildAt(visibleItemCount - 1).getBottom() <= topicListView.getHeight())
				{
					atBottom = true;
				} else
				{
					atBottom = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Second load-more path for when the list stops at the bottom; unlike onScroll it
				// checks only isLoading.
				if ((AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
						|| AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) && atBottom && !isLoading)
				{
					loadTopics(false);
				}

			}
		});
		refreshContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadTopics(true);
			}

			@Override
			public void onRefreshComplete()
			{
			}
		});
		adapter.setOnTopicListener(new TopicListAdapter.OnTopicListener()
		{
			@Override
			public void onTagClick(TopicList.Topic topic)
			{
				Intent intent = new Intent(getActivity(), SingleTagTopicListActivity.class);
				intent.putExtra("tag_id", topic.tag_id);
				intent.putExtra("tag_name", topic.tag_name);
				// Lists of a user's own topics or comments span several groups, so they pass the
				// topic's own group id; other lists pass the current one and log a tag click.
				if (BaseTopicListFragment.this instanceof MyCommentListFragment||BaseTopicListFragment
						.this instanceof MyTopicListFragment){
					intent.putExtra("coterie_id", topic.coterie_id);
				}else{
					EventManager.getInstance().onEvent(EVENT_TAG.TAG_CLICK, "1");
					intent.putExtra("coterie_id", coterieId);
				}
				startActivity(intent);
			}

			@Override
			public boolean onTopicIntercept(TopicList.Topic topic)
			{
				return isTopicExpired(topic);
			}

			@Override
			public void onFaceClick(TopicList.Topic topic)
			{
				ForumUtil.login(BaseTopicListFragment.this.getActivity(), topic.sns_id);
			}

			@Override
			public void onItemClick(TopicList.Topic topic, int position)
			{
				Intent intent = new Intent(BaseTopicListFragment.this.getActivity(), TopicActivity.class);
				intent.putExtra("topic_id", topic.id);
				// 来自于我的收藏
				if (sourceFragmentName != null && sourceFragmentName.equals("MyFavListFragment"))
				{
					intent.putExtra("come_from_fav", "MyFavListFragment");
					if (topic.is_renew)
					{
						topic.is_renew = false;
						adapter.notifyDataSetChanged();
					}
				}
				if (BaseTopicListFragment.this instanceof MyTopicListFragment)
				{
					EventManager.getInstance().onEvent(EVENT_TAG.TOPICRECORD_CLICK, isOwnerView ? "1" : "2");
				}
				// Hands any unsent reply draft to the topic screen; request code 100 makes
				// onActivityResult check for a deletion.
				intent.putExtra("input_content", topic.mInput);
				intent.putExtra("input_at_info_list", topic.mAtInfoList);
				intent.putExtra("input_image_list", topic.mImageList);
				startActivityForResult(intent, 100);
			}

			@Override
			public void onItemLongClick(TopicList.Topic topic)
			{
				CommonLongClickDialog.showTopicListMenu(BaseTopicListFragment.this.getActivity(), topic, false, BaseTopicListFragment.this);
			}

		});

		statusLayout.setOnRetryClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sets isLoading first so repeated taps do nothing until a request callback clears
				// it.
				if (!isLoading)
				{
					isLoading = true;
					refreshContainer.startRefresh();
				}
			}
		});

	}


	/**
	 * refresh true starts from the first page and replaces the lists; false appends the next page
	 * using pageCursor. isLoading stays true until onSuccess or onFailed.
	 */
	protected void loadTopics(final boolean refresh)
	{
		isLoading = true;
		HashMap<String, String> param = new HashMap<String, String>();
		fillRequestParams(refresh, param);
		requestTopicList(param, new MJHttpCallback<TopicList>()
		{
			@Override
			public void onSuccess(TopicList topicList)
			{
				statusLayout.showContent();
				// Stops work once the fragment is destroyed; the views may no longer be on screen.
				if(isDestroyed)
				{
					return;
				}
				isLoading = false;
				if (refresh)
				{
					refreshContainer.finishRefresh();
				}
				if (topicList != null)
				{
					// The cursor is only overwritten by a non-empty value, so a missing cursor
					// keeps the previous one for the next load-more.
					if (!TextUtils.isEmpty(topicList.page_cursor))
					{
						pageCursor = topicList.page_cursor;
					}
					// 顶部header城市话题、所有置顶帖子
					if (cityTopicHeader != null)
					{
						// The city header row stays hidden until the response names a city and
						// forum id.
						if (!TextUtils.isEmpty(topicList.name) && !TextUtils.isEmpty(topicList.forum_id))
						{
							cityTopicLayout.setVisibility(View.VISIBLE);
							cityTopicText.setText(ResUtil.getString(R.string.see_city_topic) + "(" + topicList.name + ")");
							String topicCount = ResUtil.getString(R.string.nearby) + topicList.topic_count + ResUtil.getString(R.string.nearby_1);
							SpannableString spannableString = new SpannableString(topicCount);
							// Colours everything after the nearby prefix except the final
							// character; with a one-character suffix only the count is coloured.
							spannableString.setSpan(new ForegroundColorSpan(0xff4aa5fc), ResUtil.getString(R.string.nearby).length(), topicCount.length() - 1, Spanned
									.SPAN_EXCLUSIVE_EXCLUSIVE);
							topicNumText.setText(spannableString);
						}
					}
					// Pinned topics are replaced only on refresh, so load-more pages never change
					// the header.
					if (topicList.top_list != null && refresh)
					{
						topTopicList.clear();
						topTopicList.addAll(topicList.top_list);
						refreshTopHeader();
					}
					if (topicList.topic_list != null)
					{
						if (refresh)
						{
							// The callback parameter shadows the field, so the outer instance is
							// named explicitly.
							BaseTopicListFragment.this.topicList.clear();
							hotTopicList.clear();
							// A refresh restarts paging, so a previous end-of-list state is
							// cleared and the activity menu shown again.
							if(isNoMore)
							{
								isNoMore = false;
								if (getActivity() instanceof TopicListActivity)
								{
									((TopicListActivity) getActivity()).setMenuVisiable(true);
								}
							}
						}
						BaseTopicListFragment.this.topicList.addAll(topicList.topic_list);
						hotTopicList.addAll(topicList.hot_list);
					}
					loadMoreLayout.setVisibility(View.VISIBLE);
					// An empty but present topic_list marks the end of paging; a null list does
					// not.
					if (!isNoMore && topicList.topic_list != null && topicList.topic_list
							.size() == 0)
					{
						isNoMore = true;
						if (BaseTopicListFragment.this instanceof AllTopicListFragment)
						{
							// On the all-topics list the activity menu is hidden at the end unless
							// at least five pinned topics exist.
							if (topicList.top_list == null || topicList.top_list.size() < 5)
							{
								((TopicListActivity) getActivity()).setMenuVisiable(false);
							}
						}
					}
					// The footer is hidden at the end; otherwise pageIndex moves on. Example:
					// refresh sets pageIndex to 1, success makes it 2, and the next load-more
					// reports page 2.
					if (isNoMore)
					{
						loadMoreLayout.setVisibility(View.INVISIBLE);
					} else
					{
						loadMoreLayout.setVisibility(View.VISIBLE);
						pageIndex ++;
					}
					adapter.notifyDataSetChanged();
				}
				// Reset here because fillRequestParams switched the footer to its loading text and
				// spinner for load-more.
				loadingInfoText.setText(R.string.no_more);
				loadingProgress.setVisibility(View.GONE);

			}

			@Override
			protected void onFailed(MJException e)
			{
				if(isDestroyed)
				{
					return;
				}
				if (refresh)
				{
					refreshContainer.finishRefresh();
				}
				loadingInfoText.setText(R.string.no_more);
				loadingProgress.setVisibility(View.GONE);
				isLoading = false;
				// Clears isLoading before showing errors so scrolling or retry can try again.
				showErrorView();
			}
		});
	}

	/**
	 * Fills the request map and updates paging state; refresh resets pageIndex before it is
	 * reported. For load-more it also switches the footer to its loading state.
	 */
	protected void fillRequestParams(boolean refresh, HashMap<String, String> param)
	{
		if(refresh)
		{
			pageIndex = 1;
		}
		// Statistics are reported only inside a group, with the group id as a JSON property.
		if (!TextUtils.isEmpty(coterieId)){
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("property1", coterieId);
			} catch (JSONException e) {
				MJLogger.e("BaseTopicListFragment", e);
			}
			if(jsonObject != null)
			{
				EventManager.getInstance().onEvent(EVENT_TAG.C_SECTION_TOPIC_REFRESH_SLIDE, pageIndex +"" , jsonObject);
			}
		}
		try
		{
			// Asks for WebP images only when the device supports them.
			param.put("is_webp", DeviceTool.isWebpSupported() ? "1" : "0");
			param.put("forum_id", String.valueOf(ForumUtil.getCurrentCityId()));
			if (!TextUtils.isEmpty(coterieId)){
				param.put("coterie_id", coterieId);
			}
			param.put("tab_id", String.valueOf(tabId));
			param.put("page_length", String.valueOf(pageLength));
			// Inside the topic list activity, type 2 requests city topics and type 1 the normal
			// list.
			if (getActivity() instanceof TopicListActivity)
			{
				if (((TopicListActivity) getActivity()).mIsCityTopic)
				{
					param.put("type", "2");
				} else
				{
					param.put("type", "1");
				}
			}
			if (!TextUtils.isEmpty(tagId))
			{
				MJLogger.d("forumdev", "setParams: " + tagId);
				param.put("tag_id", tagId);
			}
			//refresh=true表示下拉刷新，false表示上拉加载更多
			if (refresh)
			{
				// page_past 0 with an empty cursor asks for the first page; page_past 1 with the
				// saved cursor asks for the next one.
				param.put("page_cursor", "");
				param.put("page_past", "0");
			} else
			{
				loadingInfoText.setText(R.string.forum_loading_more);
				loadingProgress.setVisibility(View.VISIBLE);
				param.put("page_cursor", pageCursor);
				param.put("page_past", "1");
				loadMoreCount++;
			}
		} catch (Exception e)
		{
			MJLogger.e("BaseTopicListFragment", e);
		}
	}

	/**
	 * Reads context from the host activity and adds the header views; runs after initView because
	 * it needs topicListView, topHeaderLayout and cityTopicHeader.
	 */
	protected void initData()
	{
		try{
			// Fixed cutoff used by isTopicExpired and refreshTopHeader; on a parse failure
			// cutoffTime stays 0.
			cutoffTime = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2015/04/23 11:00").getTime();
		}catch (ParseException e){

		}
		try{
			if (getActivity() != null){
				if (getActivity() instanceof TopicListActivity)
				{
					coterieId = ((TopicListActivity)getActivity()).mCoterieId;
				}else if (getActivity() instanceof SingleTagTopicListActivity){
					coterieId = ((SingleTagTopicListActivity)getActivity()).mCoterieId;
				}else if (getActivity() instanceof MyTopicListActivity){
					snsId = ((MyTopicListActivity)getActivity()).mSnsId;
					isOwnerView = ((MyTopicListActivity)getActivity()).isOwnSns;
					isOtherTopic = ((MyTopicListActivity)getActivity()).mIsOtherTopic;
				}
			}
		}catch (Exception e){

		}
		// The pinned-topic header goes first so the city header, when present, sits below it.
		topicListView.addHeaderView(topHeaderLayout);
		// 只有“全部”“新帖”“精华”“热帖”需要头部有个城市话题标签，“我的”不用
		if (this instanceof AllTopicListFragment || this instanceof NewTopicListFragment || this
				instanceof HotTopicListFragment || this instanceof EssenceTopicListFragment)
		{
			topicListView.addHeaderView(cityTopicHeader);
		}

	}

	/**
	 * Finds and configures all views and creates the adapter; must run before bindListeners and
	 * initData.
	 */
	protected void initView(View contentView)
	{
		statusLayout = (MJMultipleStatusLayout) contentView.findViewById(R.id.status_layout);
		statusLayout.showLoadingView();
		returnTopIcon = (ImageView) contentView.findViewById(R.id.iv_return_top);
		topicListView = (ListView) contentView.findViewById(R.id.topic_listview);
		// 去掉分割线
		topicListView.setDivider(null);
		topicListView.setDividerHeight(0);
		topicListView.setSelector(R.color.transparent);
		refreshContainer = (PullToFreshContainer) contentView.findViewById(R.id.pulltofresh);
		// The footer starts hidden and is shown by the first successful load.
		loadMoreLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.bottom_loading_more, null);
		loadingInfoText = (TextView) loadMoreLayout.findViewById(R.id.tv_loading_info);
		loadingProgress = (ProgressBar) loadMoreLayout.findViewById(R.id.pb_loading_info);
		loadMoreLayout.setVisibility(View.GONE);
		topicListView.addFooterView(loadMoreLayout);
		// 需要一个空的layout板，用于显示置顶帖子
		topHeaderLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.header_empty_linearlayout, null);
		adapter = createAdapter();
		topicListView.setAdapter(adapter);
		// “全部”“新帖”“热帖”“精华”
		if (this instanceof AllTopicListFragment || this instanceof NewTopicListFragment || this
				instanceof HotTopicListFragment || this instanceof EssenceTopicListFragment)
		{
			cityTopicHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.header_city_topic, null);
			cityTopicLayout = (LinearLayout) cityTopicHeader.findViewById(R.id.ll_city_topic);
			// 收到城市话题数据后再显示
			cityTopicLayout.setVisibility(View.GONE);
			cityTopicText = (TextView) cityTopicHeader.findViewById(R.id.tv_city_topic);
			topicNumText = (TextView) cityTopicHeader.findViewById(R.id.tv_topic_num);
		}
		forumMsgLayout = (RelativeLayout) contentView.findViewById(R.id.rl_forum_msg);
		forumMsgIcon = (ImageView) contentView.findViewById(R.id.iv_forum_msg);
		BadgeView badge = new BadgeView(getActivity());
		badge.setBadgeStyle(1);
		badge.setTargetView(forumMsgIcon);
		badge.setBadgeType(BadgeEvent.TYPE.MESSAGE_NUM_FORUM);
		// The message entry is shown only when the forum message badge count is above zero.
		int area = BadgeUtil.getBadgeNum(getContext(), BadgeEvent.TYPE.MESSAGE_NUM_FORUM);
		if (area > 0)
		{
			forumMsgLayout.setVisibility(View.VISIBLE);
		} else
		{
			forumMsgLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 创建时间小于设定的初始时间
	 */
	protected boolean isTopicExpired(TopicList.Topic topic)
	{
		// Compares tmp_time, not create_time, against cutoffTime; with cutoffTime 0 no topic with
		// a non-negative time is expired.
		return topic.tmp_time < cutoffTime;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			// Code 100 comes from a normal topic opened via the adapter, code 184 from a pinned
			// topic opened via onClick.
			switch (requestCode)
			{
				case 100:
					Boolean mCallBack = data.getBooleanExtra("topic_delete", false);
					if (mCallBack)
					{
						String deleteTopicId = data.getStringExtra("input_topic_id");
						onDeleteSuccessListener(deleteTopicId);
					}
					break;
				case 184:
					// Stores the unsent reply returned from the topic screen on the first matching
					// topic in each list, so reopening it restores the draft.
					String repliedTopicId = data.getStringExtra("input_topic_id");
					for (int i = 0; i < topicList.size(); i++)
					{
						if (topicList.get(i).id.equals(repliedTopicId))
						{
							topicList.get(i).mInput = data.getStringExtra("input_content");
							topicList.get(i).mAtInfoList = (ArrayList)data.getSerializableExtra("input_at_info_list");
							topicList.get(i).mImageList = (ArrayList)data.getSerializableExtra("input_image_list");
							break;
						}
					}
					for (int j = 0; j < topTopicList.size(); j++){
						if (topTopicList.get(j).id.equals(repliedTopicId))
						{
							topTopicList.get(j).mInput = data.getStringExtra("input_content");
							topTopicList.get(j).mAtInfoList = (ArrayList)data.getSerializableExtra("input_at_info_list");
							topTopicList.get(j).mImageList = (ArrayList)data.getSerializableExtra("input_image_list");
							break;
						}

					}
					break;
			}
		}
	}


	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// A pinned-topic row: the topic comes from the view tag set in refreshTopHeader, and the
		// topic screen is told the post cannot be deleted.
		if (id == R.id.topic_list_header_item)
		{
			Intent intent = new Intent(getActivity(), TopicActivity.class);
			// 统计时带上置顶帖子的id
			EventManager.getInstance().onEvent(EVENT_TAG.PLATE_TOP_POST_CLICK,((TopicList.Topic) v.getTag()).id);
			try
			{
				intent.putExtra("topic_id", ((TopicList.Topic) v.getTag()).id);
				intent.putExtra("input_at_info_list",((TopicList.Topic) v.getTag()).mAtInfoList);
				intent.putExtra("input_content", ((TopicList.Topic) v.getTag()).mInput);
				intent.putExtra("input_image_list", ((TopicList.Topic) v.getTag()).mImageList);
				intent.putExtra("can_not_delete",true);
			} catch (Exception e)
			{
				MJLogger.e("BaseTopicListFragment", e);
			}
			startActivityForResult(intent, 184);
		} else if (id == R.id.iv_return_top){
			//返回头部
			if (topicListView != null){
				topicListView.setSelectionFromTop(0 , 0);
			}

		} else if (id == R.id.ll_city_topic){
			// Casts the activity to TopicListActivity; the city row exists only in the four list
			// kinds that add the city header.
			Intent intent = new Intent(getActivity(), TopicListActivity.class);
			intent.putExtra("city_topic", true);
			intent.putExtra("coterie_id", ((TopicListActivity) getActivity()).mCoterieId);
			intent.putExtra("coterie_name", ((TopicListActivity) getActivity()).mCoterieName);
			intent.putExtra("coterie_color", ((TopicListActivity) getActivity()).mCoterieColor);
			startActivity(intent);
		} else if (id == R.id.rl_forum_msg){//消息
			// Hides the entry and clears its red point before opening the message screen by class
			// name.
			forumMsgLayout.setVisibility(View.GONE);
			EventManager.getInstance().onEvent(EVENT_TAG.FORUM_CIRCLE_CLICK_ENVELOPE);
			RedPointManager.getInstance().clearRedPoint(11);
			Intent intent = new Intent();
			intent.putExtra("OwnerMessageTypes", 11);
			intent.setComponent(new ComponentName(getActivity(), "com.dradenix.user.message.MsgDetailActivity"));
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The order matters: initView creates the views and adapter, bindListeners wires them, and
		// initData adds headers.
		View contentView = inflater.inflate(R.layout.fragment_topic_list, container, false);
		initView(contentView);
		bindListeners();
		initData();
		return contentView;
	}

	/**
	 * 删除帖子后的回调
	 */
	@Override
	public void onDeleteSuccessListener(String deleteId)
	{
		for (int i = 0; i < topicList.size(); i++)
		{
			if (topicList.get(i).id.equals(deleteId))
			{
				topicList.remove(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isDestroyed = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The first resume starts the pull-to-refresh, whose listener runs loadTopics(true) for
		// the initial data.
		if (isFirstResume)
		{
			refreshContainer.startRefresh();
			isFirstResume = false;
		}
	}

	/**
	 * Shows a full-page error, no network or server error, only when there is nothing to show;
	 * otherwise it shows a toast and keeps the loaded topics visible.
	 */
	protected void showErrorView()
	{
		if (topicList.size() == 0 && statusLayout != null)
		{
			if (!DeviceTool.isConnected())
			{
				statusLayout.showErrorView(DeviceTool.getStringById(R.string.no_network));
			} else
			{
				statusLayout.showErrorView(DeviceTool.getStringById(R.string.server_error));
			}
		} else
		{
			ToastTool.showStringRes(R.string.network_exception);
		}
	}

}
