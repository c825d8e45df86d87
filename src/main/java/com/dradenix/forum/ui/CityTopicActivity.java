/*
 * Shows a forum's topic list. It reads the forum id, title and coterie list from the launching
 * intent, lists normal and hot topics through CityTopicListAdapter, and lets the user open a
 * topic, browse its tag or start a new one. The first onResume starts the pull-to-refresh, whose
 * listener calls loadTopics(true). Scrolling to the bottom calls loadTopics(false) for the next
 * page. loadTopics fills topics and hotTopics, then calls notifyDataSetChanged; the flags loading,
 * noMoreData and destroyed gate those requests, and onActivityResult copies edits from
 * TopicActivity back into the matching topic objects.
 */
package com.dradenix.forum.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.TopicListRequest;
import com.dradenix.http.mqn.entity.Coterie;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.http.mqn.entity.TopicList.Topic;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 同城页活动详情
 */
public class CityTopicActivity extends ForumBaseActivity implements View.OnClickListener,
		CommonLongClickDialog.OnLongClickResultListener {

	private TextView newTopicButton;
	private ListView topicListView;
	private LinearLayout loadMoreView;
	private TextView loadInfoText;
	private ProgressBar loadProgress;
	/**
	 * Set when a page comes back with an empty or null topic_list. Only a successful refresh
	 * clears it, and while it is true scrolling stops requesting pages.
	 */
	private boolean noMoreData; // true:没有更多数据

	private PullToFreshContainer pullContainer;

	/**
	 * true:activity已销毁
	 */
	private boolean destroyed;
	/**
	 * Guards against overlapping requests: it is set at the start of loadTopics and cleared in
	 * both callbacks unless the activity is already destroyed.
	 */
	private boolean loading; // true:数据正在加载中
	/**
	 * Makes onResume start the refresh only the first time the activity resumes.
	 */
	private boolean needRefresh = true; // true:初始化后需要下拉刷新
	
	/**
	 * 加载热门抢评话题
	 */
	private List<Topic> hotTopics = new ArrayList<Topic>();
	/**
	 * 加载Topic列表
	 */
	private List<Topic> topics = new ArrayList<Topic>();
	
	private CityTopicListAdapter cityTopicAdapter;

	/**
	 * Next page to request. It is reset to 1 on refresh and advanced only after a page that
	 * returned at least one topic.
	 */
	private int page = 1;
	/**
	 * 话题截止时间（时间戳）
	 */
	protected long cutoffTime;

	/**
	 * 论坛id
	 */
	private String forumId;

	/**
	 * 用于发布话题所需要的圈子列表
	 */
	public ArrayList<Coterie> list = new ArrayList<Coterie>();

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_city_topic);
	}

	@Override
	protected void initData() {
		// Uses newTopicButton and titleView, so initView must already have set them.
		try {
			String title = getIntent().getStringExtra("city_topic_title");
			// When the screen was opened with city_topic_from_location, the post button is hidden
			// but keeps its space in the title bar.
			if (getIntent().getBooleanExtra("city_topic_from_location", false)) {
				newTopicButton.setVisibility(View.INVISIBLE);
			}
			// An empty or missing title keeps the default text set in initView.
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
			forumId = getIntent().getStringExtra("forum_id");
			list = getIntent().<Coterie>getParcelableArrayListExtra("coterie_list");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// Every other extra is read before this parse, so a parse failure skips only the
			// cutoffTime assignment.
			cutoffTime = formatter.parse("2015/04/23 11:00").getTime();
		} catch (ParseException e) {
		}
	}

	@Override
	protected void initListeners() {
		cityTopicAdapter.setOnTopicListener(new TopicListAdapter.OnTopicListener() {

			/**
			 * 点击标签
			 */
			@Override
			public void onTagClick(Topic topic) {
				Intent intent = new Intent(CityTopicActivity.this,
						SingleTagTopicListActivity.class);
				intent.putExtra("tag_id", topic.tag_id);
				intent.putExtra("tag_name", topic.tag_name);
				intent.putExtra("coterie_id", topic.coterie_id);
				startActivity(intent);

			}

			/**
			 * 话题是否早于截止时间发布
			 * 
			 * @param topic
			 * @return
			 */
			@Override
			public boolean onTopicIntercept(Topic topic) {
				// True only for topics strictly older than cutoffTime. With cutoffTime at 0, no
				// topic with a non-negative time qualifies.
				return topic.create_time < cutoffTime;
			}

			/**
			 * 头像点击
			 * 
			 * @param topic
			 */
			@Override
			public void onFaceClick(Topic topic) {
				ForumUtil.login(CityTopicActivity.this, topic.sns_id);
			}

			/**
			 * 点击item
			 * 
			 * @param topic
			 */
			@Override
			public void onItemClick(Topic topic, int position) {
				Intent intent = new Intent(CityTopicActivity.this, TopicActivity.class);
				intent.putExtra("topic_id", topic.id);
				intent.putExtra("input_content", topic.mInput);
				intent.putExtra("input_at_info_list", topic.mAtInfoList);
				intent.putExtra("input_image_list", topic.mImageList);
				// onActivityResult matches this same request code 184 to copy the edited input
				// back.
				startActivityForResult(intent, 184);
			}

			@Override
			public void onItemLongClick(Topic topic) {
				CommonLongClickDialog.showTopicListMenu(CityTopicActivity.this, topic, false,
						CityTopicActivity.this);
			}

		});

		pullContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {

			@Override
			public void onRefreshComplete() {

			}

			@Override
			public void onRefresh() {
				// Each pull reloads from page 1 and replaces both lists.
				loadTopics(true);
			}
		});

		topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Fires when the last visible row reaches the total count, which includes the
				// footer. For example, first 5 plus 6 visible is at least 11 total, so the next
				// page loads. At least one topic must already be loaded, so an empty list never
				// pages from scrolling alone.
				if (topics.size() > 0 && totalItemCount != 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (loading || noMoreData) {
						return;
					}
					loadTopics(false);
				}
			}
		});
	}

	@Override
	protected void initView() {
		findTitleViews();
		titleView.setText(R.string.city_topic);
		View newTopicMenuItem = LayoutInflater.from(this).inflate(R.layout.menu_new_topic, null);
		newTopicButton = (TextView) newTopicMenuItem.findViewById(R.id.tv_new_topic);
		newTopicButton.setOnClickListener(this);
		addTitleBarView(newTopicMenuItem);
		topicListView = (ListView) findViewById(R.id.hot_topic_listview);
		topicListView.setDivider(null);
		topicListView.setDividerHeight(0);
		topicListView.setSelector(R.color.transparent);// 去掉点击item时的背景
		pullContainer = (PullToFreshContainer) findViewById(R.id.pulltofresh);
		// 底部“更多”
		loadMoreView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.bottom_loading_more, null);
		loadInfoText = (TextView) loadMoreView.findViewById(R.id.tv_loading_info);
		loadProgress = (ProgressBar) loadMoreView.findViewById(R.id.pb_loading_info);
		// The footer starts hidden with its spinner off. loadTopics shows it after a page with
		// topics and hides it when paging ends.
		loadProgress.setVisibility(View.GONE);
		loadInfoText.setText(R.string.return_to_root_forum_for_more_content);
		loadMoreView.setVisibility(View.GONE);
		topicListView.addFooterView(loadMoreView);
		// loadTopics never reassigns these two lists. It clears and appends to them, then asks
		// this adapter to redraw.
		cityTopicAdapter = new CityTopicListAdapter(topics, hotTopics, this);
		topicListView.setAdapter(cityTopicAdapter);
	}

	/**
	 * 加载Topic
	 * 
	 * @param refresh
	 */
	private void loadTopics(final boolean refresh) {
		// A second call while a request is in flight is dropped. A refresh still finishes the pull
		// indicator so it does not keep spinning.
		if (loading) {
			if (refresh) {
				pullContainer.finishRefresh();
			}
			return;
		}
		loading = true;
		if (refresh) {
			page = 1;
		}
		TopicListRequest topicListRequest = new TopicListRequest(page, 4,
				forumId, 2);
		topicListRequest.execute(new MJHttpCallback<TopicList>() {
			@Override
			public void onSuccess(TopicList content) {
				// Responses that arrive after onDestroy are ignored, and views and lists are left
				// untouched.
				if (destroyed) {
					return;
				}
				if (content != null) {
					if (content.topic_list != null) {
						// A refresh clears both lists and the end flag only once a usable response
						// has arrived, so a failed refresh keeps the old content.
						if (refresh) {
							noMoreData = false;
							topics.clear();
							hotTopics.clear();
						}
						List<Topic> tempTopicList = new ArrayList<Topic>();
						// Drops any incoming topic whose id is already in topics. For example,
						// existing A,B and incoming A,C appends only C. Topics within one response
						// are not compared with each other.
						for (int i = 0; i < content.topic_list.size(); i++) {
							boolean intercept = false;// true:拦截此条
							// 说说
							for (int j = 0; j < topics.size(); j++) {
								if (content.topic_list.get(i).id.equals(topics.get(j).id)) {
									intercept = true;
									break;
								}
							}
							if (!intercept) {
								tempTopicList.add(content.topic_list.get(i));
							}

						}

						topics.addAll(tempTopicList);
						tempTopicList.clear();
						// 热门抢评
						for (int i = 0; i < content.hot_list.size(); i++) {
							boolean intercept = false;// true:拦截此条

							for (int j = 0; j < hotTopics.size(); j++) {
								if (content.hot_list.get(i).id.equals(hotTopics.get(j).id)) {
									intercept = true;
									break;
								}
							}
							if (!intercept) {
								tempTopicList.add(content.hot_list.get(i));
							}
						}
						hotTopics.addAll(tempTopicList);

						// An empty page ends paging. A non-empty page advances page even if all of
						// its topics were duplicates.
						if (content.topic_list.size() == 0) {
							loadMoreView.setVisibility(View.INVISIBLE);
							noMoreData = true;
						} else {
							loadMoreView.setVisibility(View.VISIBLE);
							page = page + 1;
						}

					} else {
						loadMoreView.setVisibility(View.INVISIBLE);
						noMoreData = true;
					}
				}
				// Also runs for a null response, so after any success on a live activity the
				// refresh indicator and loading flag are released.
				if (refresh) {
					pullContainer.finishRefresh();
				}
				loading = false;
				cityTopicAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onFailed(MJException e) {
				if (destroyed) {
					return;
				}
				// A failure keeps the existing lists and page number, so the next scroll or pull
				// asks for the same page again.
				if (refresh) {
					pullContainer.finishRefresh();
				}
				loading = false;
				// 网络失败
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 列表更新编辑内容
		if (resultCode == Activity.RESULT_OK && requestCode == 184) {
			String topicId = data.getStringExtra("input_topic_id");
			for (int i = 0; i < topics.size(); i++) {
				if (topics.get(i).id.equals(topicId)) {
					topics.get(i).mInput = data.getStringExtra("input_content");
					topics.get(i).mAtInfoList = (ArrayList) data
							.getSerializableExtra("input_at_info_list");
					topics.get(i).mImageList = (ArrayList) data
							.getSerializableExtra("input_image_list");
					break;
				}
			}
			for (int i = 0; i < hotTopics.size(); i++) {
				if (hotTopics.get(i).id.equals(topicId)) {
					hotTopics.get(i).mInput = data.getStringExtra("input_content");
					hotTopics.get(i).mAtInfoList = (ArrayList) data
							.getSerializableExtra("input_at_info_list");
					hotTopics.get(i).mImageList = (ArrayList) data
							.getSerializableExtra("input_image_list");
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_new_topic) {
			// If isSnsLogin is false, ForumUtil.logout is called. If it is true but the coterie
			// list is null or empty, the tap does nothing.
			if (ForumUtil.isSnsLogin()) {
				if (list != null && list.size() > 0) {
					Intent intent = new Intent(this, NewTopicSelectCoterieActivity.class);
					intent.putExtra("coterie_list", list);
					startActivity(intent);
				}

			} else {
				ForumUtil.logout(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The request callbacks check this flag, because they may still arrive after the activity
		// is gone.
		destroyed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume starts a refresh. Later resumes, such as returning from
		// TopicActivity, keep the loaded list and page.
		if(needRefresh){
			pullContainer.startRefresh();
			needRefresh = false;
		}
	}
	
	@Override
	public void onDeleteSuccessListener(String topicid) {
	}

	@Override
	public void onReply() {
		
	}
}
