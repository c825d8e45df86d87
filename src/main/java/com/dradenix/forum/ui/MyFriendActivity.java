/*
 * Lets the logged-in user pick an entry from the list returned by GetAttentionListRequest, 20 per
 * page, and hands the pick back through setResult as nickName and snsId extras. The scroll
 * listener calls loadFriends whenever the end of the list is visible; loadFriends and its callback
 * share pageCursor, isLoading and noMoreData. The from extra only chooses the value recorded when
 * the back button is tapped.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.entity.FansList;
import com.dradenix.http.ugc.GetAttentionListRequest;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

public class MyFriendActivity extends ForumBaseActivity implements AdapterView.OnItemClickListener {

    private TextView emptyText;
    private ListView listView;
    private ArrayList<FansList.Item> friends = new ArrayList<FansList.Item>();
    private FriendsAdapter friendsAdapter;
    private LinearLayout footerLayout;
    /**
     * Set in onDestroy so that a late onSuccess returns without touching views.
     */
    private boolean destroyed;
    private boolean isLoading;
    /**
     * Starts null; each successful page replaces it with the server's page_cursor.
     */
    private String pageCursor;
    private boolean noMoreData;
    /**
     * Caller tag from the FROM extra; -1 when the extra is absent.
     */
    private int from;
    private String selectedNickName;
    private String selectedSnsId;
    public static final String FROM = "from";

    private void loadFriends() {
        isLoading = true;
        // The last argument is true only while friends is empty, which marks the first-page
        // request.
        new GetAttentionListRequest(pageCursor, 20, ForumUtil.getSnsId(), friends.isEmpty()).execute(new MJHttpCallback<FansList>() {

            @Override
            public void onSuccess(FansList info) {
                if (destroyed) {
                    return;
                }
                if (info != null && info.list != null) {
                    pageCursor = info.page_cursor;
                    friendsAdapter.refreshItems(info.list,false);
                    footerLayout.setVisibility(View.VISIBLE);
                }
                friendsAdapter.notifyDataSetChanged();

                // If friends is still empty after the update, the list is hidden and emptyText is
                // shown in its place.
                if (friends.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                // Fewer than 20 items, or no list at all, means the last page: the footer is
                // removed and noMoreData stops the scroll listener. For example, a page of 13 ends
                // paging, while exactly 20 lets one more request go out.
                if (info == null || info.list == null || info.list.size() < 20) {
                    listView.removeFooterView(footerLayout);
                    noMoreData = true;
                }
                isLoading = false;
            }

            @Override
            protected void onFailed(MJException e) {
                // Only the flag is cleared, so the next scroll to the end retries with the same
                // cursor.
                isLoading = false;
                MJLogger.debug("jdoe", "failed:");
            }
        });
    }

    /**
     * Starts the picker with startActivity; the caller tag decides the value recorded on a back
     * click.
     */
    public static void startMe(Context context, int from) {
        Intent intent = new Intent(context, MyFriendActivity.class);
        intent.putExtra(MyFriendActivity.FROM, from);
        context.startActivity(intent);
    }

    /**
     * Sets RESULT_OK with the pick only when both values are non-null; otherwise the activity
     * finishes with the default result, RESULT_CANCELED.
     */
    protected void returnResult() {
        if (selectedNickName != null && selectedSnsId != null) {
            Intent intent = new Intent();
            intent.putExtra("nickName", selectedNickName);
            intent.putExtra("snsId", selectedSnsId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The footer counts in totalItemCount, so this condition also holds while friends
                // is empty, which lets this listener request the first page as well.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !noMoreData && !isLoading) {
                    loadFriends();
                }
            }
        });
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_myfriend);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra(FROM, -1);
        }
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.my_friends);
        // Without an SNS login, the activity logs out and finishes right away.
        if (!ForumUtil.isSnsLogin()) {
            ForumUtil.logout(this);
            finish();
        }
    }

    @Override
    protected void initView() {
        findTitleViews();
        emptyText = (TextView) findViewById(R.id.tv_words);
        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        // The footer stays hidden until a page arrives and is removed for good once the last page
        // is seen.
        footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_myfriend, listView, false);
        footerLayout.setVisibility(View.GONE);
        listView.addFooterView(footerLayout);
        friendsAdapter = new FriendsAdapter(this, friends);
        listView.setAdapter(friendsAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back) {
            // Values 1 to 3 record C_AT_FRIENDS_BACK_CLICK with that value, and any other from
            // value records nothing. The back button then finishes without a result.
            switch (from) {
                case 1:
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.C_AT_FRIENDS_BACK_CLICK,"1");
                    break;
                case 2:
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.C_AT_FRIENDS_BACK_CLICK,"2");
                    break;
                case 3:
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.C_AT_FRIENDS_BACK_CLICK,"3");
                    break;
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventManager.getInstance().recordEvent(EVENT_TAG.C_AT_HOMEPAGE_CLICK);
        // The event is recorded first. Positions at or past friends.size(), such as the footer
        // row, stop here without a result.
        if (position >= friends.size()) {
            return;
        }
        selectedNickName = friends.get(position).nickName;
        selectedSnsId = friends.get(position).snsId;
        returnResult();
    }
}
