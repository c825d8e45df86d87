/*
 * Shows one square's details in a list header, with its members as a paged list below. initView
 * builds the list, header and adapter. initData reads square_id and starts a pull refresh, so it
 * needs pullContainer from initView first. Each refresh clears the members and calls
 * loadTopicInfo, whose success stores the response, keeps its page cursor, appends members and
 * fills the header; success and failure both end the refresh. Tapping a member row passes that
 * member's sns_id to ForumUtil.login.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.GetTopicInfoRequest;
import com.dradenix.http.mqn.entity.TopicInfo;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

public class TopicDetailActivity extends ForumBaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = TopicDetailActivity.class.getSimpleName();

    /**
     * Taken from the square_id extra; it is 0 when the extra is missing.
     */
    private long squareId;

    private ListView listView;
    private LinearLayout headerLayout;
    private ImageView topicImage;
    private TextView topicName;
    private TextView timeText;
    private TextView peopleNum;
    private TextView description;
    private TextView postNum;

    private TopicInfo topicInfo;
    private ArrayList<TopicInfo.Member> members = new ArrayList<>();
    private PullToFreshContainer pullContainer;

    /**
     * null asks for the first page; after each success it holds the cursor the response returned.
     */
    private String pageCursor;
    private TopicMemberAdapter memberAdapter;

    private boolean loading;
    /**
     * onDestroy sets this flag, and a response arriving afterwards only resets loading and touches
     * no views.
     */
    private boolean destroyed;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_topic_detail);
    }

    public long getSnsId() {
        // Returns -1 until a response has been stored.
        return null != topicInfo ? topicInfo.sns_id : -1;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            squareId = intent.getLongExtra("square_id", 0);
            MJLogger.debug(TAG, "initData: " + squareId);
        }

        titleView.setText(R.string.topic_detail);
        Color.parseColor("#ff8200");

        pullContainer.startRefresh();
    }

    @Override
    protected void initView() {
        findTitleViews();
        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.transparent);
        pullContainer = (PullToFreshContainer) findViewById(R.id.pulltofresh);

        headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_topic_detail, null);
        topicImage = (ImageView) headerLayout.findViewById(R.id.topic_img);
        topicName = (TextView) headerLayout.findViewById(R.id.topic_name);
        timeText = (TextView) headerLayout.findViewById(R.id.time);
        timeText = (TextView) headerLayout.findViewById(R.id.time);
        postNum = (TextView) headerLayout.findViewById(R.id.post_num);
        peopleNum = (TextView) headerLayout.findViewById(R.id.people_num);
        description = (TextView) headerLayout.findViewById(R.id.description);

        // As a header it takes list position 0, which shifts every member position up by one in
        // onItemClick.
        listView.addHeaderView(headerLayout);

        memberAdapter = new TopicMemberAdapter(this, members);
        listView.setAdapter(memberAdapter);
    }

    @Override
    protected void initListeners() {
        pullContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {
            @Override
            public void onRefresh() {
                // Skips a refresh while a load is running. The list and pageCursor are reset, so a
                // refresh requests the first page again.
                if(!loading){
                    members.clear();
                    memberAdapter.notifyDataSetChanged();
                    pageCursor = null;
                    loadTopicInfo();
                }
            }

            @Override
            public void onRefreshComplete() {

            }
        });
        listView.setOnItemClickListener(this);
    }

    protected void loadTopicInfo() {
        new GetTopicInfoRequest(squareId, pageCursor).execute(new MJHttpCallback<TopicInfo>() {
            @Override
            public void onSuccess(TopicInfo topic) {
                if(destroyed){
                    loading = false;
                    return;
                }
                topicInfo = topic;
                pageCursor = topicInfo.page_cursor;
                // Members are appended, so the list grows page by page until a refresh clears it.
                members.addAll(topicInfo.list);
                bindTopicInfo();
                if(!members.isEmpty()){
                    memberAdapter.notifyDataSetChanged();

                }
                loading = false;
                pullContainer.finishRefresh();
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                pullContainer.finishRefresh();
            }
        });
    }

    private void bindTopicInfo() {
        if (!TextUtils.isEmpty(topicInfo.path)) {
            loadImage(topicImage, topicInfo.path);
        }
        // create_time is formatted as year-month-day hour:minute.
        timeText.setText(DateFormatTool.formatTime(topicInfo.create_time, "yyyy-MM-dd HH:mm"));
        topicName.setText(topicInfo.name);
        String comment_count = String.valueOf(topicInfo.comment_count);
        // The counts fill the post_num and people_num format strings.
        postNum.setText(getString(R.string.post_num, TextUtils.isEmpty(comment_count) ? "0" : comment_count));
        String browse_count = String.valueOf(topicInfo.browse_count);
        peopleNum.setText(getString(R.string.people_num, TextUtils.isEmpty(browse_count) ? "0" : browse_count));
        description.setText(topicInfo.content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back) {
            EventManager.getInstance().onEvent(EVENT_TAG.THEME_DETAIL_BACK_CLICK);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventManager.getInstance().onEvent(EVENT_TAG.THEME_DETAIL_AVATAR_CLICK);
        MJLogger.debug(TAG, "onItemClick: " + position);
        //只有position>=1才可点击，这样可排除列表第一行（也就是HeaderView）
        if (position > 0 && null != members) {
            TopicInfo.Member topic = members.get(position - 1);
            if (topic == null) {
                return;
            }
            // A null member entry is skipped above; otherwise its sns_id goes to ForumUtil.login
            // as a string.
            ForumUtil.login(this,String.valueOf(topic.sns_id));
        }
    }

}
