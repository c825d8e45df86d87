/*
 * Shows a paged list of the user's comments (request type "1") inside MyTopicListActivity, taking
 * from that host activity which account to query. onCreateView finds the views, wires the
 * listeners and reads the host's fields, in that order. onResume then starts the pull-to-refresh
 * container once, and its refresh listener calls loadComments(true). loadComments shares the
 * loading, pageCursor and noMoreData flags with the scroll listener, which asks for further pages
 * with loadComments(false) near the bottom. Tapping a row opens TopicActivity for result 184, and
 * onActivityResult copies the returned input back onto the matching comment so the next open
 * passes it again.
 */
package com.dradenix.forum.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.base.MJFragment;
import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.http.mqn.GetMyCommentRequest;
import com.dradenix.http.mqn.entity.CommentList;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.TextUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyCommentFragment extends MJFragment implements View.OnClickListener {

    private MJMultipleStatusLayout statusLayout;
    private ListView topicListView;
    private PullToFreshContainer pullToRefreshContainer;
    private LinearLayout loadingMoreLayout;
    private TextView loadingInfoText;
    private ProgressBar loadingProgressBar;
    private MyCommentListAdapter adapter;
    private String snsId;
    private String userId;
    private boolean isSelf;
    private boolean isOtherTopic;
    /**
     * Rows backing the adapter. They are cleared only by a successful refresh that returns a list,
     * and every successful page that carries a list is appended.
     */
    private List<CommentList.Topic> comments = new ArrayList<>();
    /**
     * True while a request is in flight; the scroll and retry paths skip loading while it is set,
     * loadComments sets it, and both callbacks clear it.
     */
    protected boolean loading;
    /**
     * Limits the automatic refresh in onResume to the first resume.
     */
    private boolean needsInitialRefresh = true;
    protected int pageLength = 20;
    /**
     * Cursor sent with load-more requests. It is replaced only when the server returns a non-empty
     * page_cursor; refresh requests send an empty cursor instead.
     */
    protected String pageCursor = "";
    /**
     * Set when a page comes back with an empty list, and cleared by the next successful refresh
     * that returns a list.
     */
    protected boolean noMoreData;


    private void initListeners() {
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every onScroll and read by onScrollStateChanged to tell whether a scroll
            // gesture ended at the very bottom.
            private boolean isMoveToBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs both when the list settles and when a fling starts, if the last onScroll
                // found the last row fully visible. Unlike onScroll, this path does not check
                // noMoreData, so stopping at the bottom requests another page even after an empty
                // one.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (isMoveToBottom && !loading) {
                        loadComments(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Prefetch: once the last visible position reaches totalItemCount, which counts
                // the header and the footer, the next page is loaded. comments.size() > 0 means an
                // empty list never pages from here; a refresh fills it first. Example: 20 comments
                // plus header and footer give totalItemCount 22, so firstVisibleItem 15 with 7
                // visible triggers a load.
                if (comments.size() > 0 && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !loading && !noMoreData) {
                    loadComments(false);
                }
                if (view.getLastVisiblePosition() == totalItemCount - 1 && view.getChildAt(visibleItemCount - 1) != null && view.getChildAt(visibleItemCount - 1).getBottom() <= topicListView.getHeight()) {
                    //当前用户滑动到底部,最后一个item的底部小于或者等于listview的高度
                    isMoveToBottom = true;
                } else {
                    isMoveToBottom = false;
                }
            }
        });
        // A pull gesture, or the startRefresh in onResume, reloads from the first page; this
        // listener does not check loading.
        pullToRefreshContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {

            @Override
            public void onRefresh() {
                loadComments(true);
            }

            @Override
            public void onRefreshComplete() {

            }
        });
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets loading before the call as well; loadComments sets it again, so this guard
                // only stops repeated taps while a request is pending.
                if (!loading) {
                    loading = true;
                    loadComments(true);
                }
            }
        });

    }

    /**
     * Must run after initView because it sets the adapter on topicListView. The host must be
     * MyTopicListActivity, or the casts throw ClassCastException.
     */
    private void initData() {
        snsId = ((MyTopicListActivity) getActivity()).mSnsId;
        userId = ((MyTopicListActivity) getActivity()).mUserId;
        isSelf= ((MyTopicListActivity) getActivity()).isOwnSns;
        isOtherTopic = ((MyTopicListActivity) getActivity()).mIsOtherTopic;
        adapter = new MyCommentListAdapter();
        topicListView.setAdapter(adapter);

    }

    private void initView(View rootView) {

        statusLayout = (MJMultipleStatusLayout) rootView
                .findViewById(R.id.status_layout);
        statusLayout.showLoadingView();

        topicListView = (ListView) rootView
                .findViewById(R.id.topic_listview);
        topicListView.setDivider(null);
        topicListView.setDividerHeight(0);
        topicListView.setSelector(R.color.transparent);
        View headerView = new View(getActivity());
        // Blank 10dp spacer above the first row; a density of 3.0 gives 30 px. As a header it
        // shifts ListView positions by one, which is why rows carry their comments index as a view
        // tag.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (ResUtil.getDensity() * 10)));
        topicListView.addHeaderView(headerView);


        pullToRefreshContainer = (PullToFreshContainer) rootView.findViewById(R.id.pulltofresh);

        // Footer that shows progress while more rows load and end-of-list text afterwards; it
        // stays hidden until the first successful response.
        loadingMoreLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.bottom_loading_more, null);
        loadingMoreLayout.setVisibility(View.GONE);
        loadingInfoText = (TextView) loadingMoreLayout.findViewById(R.id.tv_loading_info);
        loadingProgressBar = (ProgressBar) loadingMoreLayout.findViewById(R.id.pb_loading_info);
        topicListView.addFooterView(loadingMoreLayout);
    }


    /**
     * Builds the query with fillRequestParams, which also puts the footer into its loading state
     * for load-more, then fires GetMyCommentRequest. Both callbacks clear loading and hide the
     * progress bar. isRefresh decides whether the result replaces comments or extends them.
     */
    protected void loadComments(final boolean isRefresh) {
        loading = true;
        try {
            final HashMap<String, String> map = new HashMap<String, String>();
            fillRequestParams(isRefresh, map);
            new GetMyCommentRequest(map).execute(new MJHttpCallback<CommentList>() {
                @Override
                public void onSuccess(CommentList commentList) {
                    statusLayout.showContent();
                    loading = false;
                    if (isRefresh) {
                        pullToRefreshContainer.finishRefresh();
                    }
                    if (commentList != null) {
                        // An empty cursor keeps the previous one, so a page without a cursor
                        // leaves pageCursor unchanged.
                        if (!TextUtils.isEmpty(commentList.page_cursor)) {
                            pageCursor = (commentList.page_cursor);
                        }
                        if (commentList.list != null) {
                            // The old rows are cleared here rather than before the request, so
                            // they stay visible until new data arrives, and only when the response
                            // carries a list.
                            if (isRefresh) {
                                comments.clear();
                                if (noMoreData) {
                                    noMoreData = false;
                                }
                            }
                            comments.addAll(commentList.list);
                        }
                        loadingMoreLayout.setVisibility(View.VISIBLE);
                        // An empty page marks the end of the data; a null list leaves noMoreData
                        // as it was.
                        if (!noMoreData && commentList.list != null && commentList.list.size() == 0) {
                            noMoreData = true;
                        }
                        if (noMoreData) {
                            loadingMoreLayout.setVisibility(View.VISIBLE);
                        } else {
                            loadingMoreLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The footer text depends on whether anything has loaded at all: no_topic
                    // while comments is empty, otherwise no_more.
                    if (comments.size() == 0) {
                        loadingInfoText.setText(R.string.no_topic);
                    } else {
                        loadingInfoText.setText(R.string.no_more);
                    }
                    loadingProgressBar.setVisibility(View.GONE);
                }

                @Override
                protected void onFailed(MJException e) {
                    if (isRefresh) {
                        pullToRefreshContainer.finishRefresh();
                    }
                    if (comments.size() == 0) {
                        loadingInfoText.setText(R.string.no_topic);
                    } else {
                        loadingInfoText.setText(R.string.no_more);
                    }
                    loadingProgressBar.setVisibility(View.GONE);
                    loading = false;

                    // With nothing on screen, the whole status layout switches to an error view
                    // with a retry button. With rows already shown, only a toast appears and the
                    // list stays.
                    if (comments.size() == 0) {
                        showErrorView();

                    } else {
                        ToastTool.showToast(R.string.network_exception);
                    }
                }

            });
        } catch (Exception e) {
            MJLogger.e("MyCommentFragment", e);
        }
    }


    /**
     * Shared by refresh and load-more. For another user's list it sends that user's snsId and,
     * when present, user_id; for the user's own list it takes the snsId from ForumUtil. Refresh
     * sends an empty cursor with page_past "0". Load-more sends the stored cursor with page_past
     * "1" and switches the footer to its loading state, so it touches views.
     */
    protected void fillRequestParams(boolean isRefresh, HashMap<String, String> map) {
        try {
            if (isOtherTopic) {
                map.put("sns_id", snsId);
                if (!TextUtils.isEmpty(userId)) {
                    map.put("user_id", userId);
                }
            } else {
                map.put("sns_id", ForumUtil.getSnsId());
            }
            map.put("page_length", String.valueOf(pageLength));
            map.put("type", "1");//评论
            if (isRefresh) {
                map.put("page_cursor", "");
                map.put("page_past", "0");
            } else {
                loadingInfoText.setText(R.string.forum_loading_more);
                loadingProgressBar.setVisibility(View.VISIBLE);
                map.put("page_cursor", pageCursor);
                map.put("page_past", "1");
            }
        } catch (Exception e) {
            MJLogger.e("MyCommentFragment", e);
        }
    }


    /**
     * Parses tagColor as hexadecimal RGB and forces full alpha by OR-ing in 0xff000000. Example:
     * "ff0000" parses to 0xff0000 and becomes 0xffff0000. A string that fails to parse keeps the
     * default 0xff97aeee.
     */
    public void setTagColor(String tagColor, TextView tagNameText) {
        int tagColorInt = 0xff97aeee;
        try {
            tagColorInt = Integer.parseInt(tagColor, 16);
        } catch (Exception e) {
            MJLogger.e("MyCommentFragment", e);
        }
        tagNameText.setTextColor(0xff000000|tagColorInt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 184 is the request code onClick uses when it opens TopicActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 184) {
            String input_topic_id = data.getStringExtra("input_topic_id");
            // Every comment with the returned topic id gets the input content, at-info list and
            // image list back, so the next tap on that row hands them to TopicActivity again.
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).id.equals(input_topic_id)) {
                    comments.get(i).mInput = data.getStringExtra("input_content");
                    comments.get(i).mAtInfoList = (ArrayList) data.getSerializableExtra("input_at_info_list");
                    comments.get(i).mImageList = (ArrayList) data.getSerializableExtra("input_image_list");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Returns early when ForumUtil.isClickAllowed() rejects the click; nothing is recorded or
        // opened then.
        if (!ForumUtil.isClickAllowed()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.tag_name) {
                // The tag is the comments index set in getView, not a ListView position, so the
                // header row does not offset it.
                int position_1 = (Integer) view.getTag();
                Intent intentTag = new Intent(getActivity(), SingleTagTopicListActivity.class);
                intentTag.putExtra("tag_id", comments.get(position_1).tag_id);
                intentTag.putExtra("tag_name", comments.get(position_1).tag_name);
                intentTag.putExtra("coterie_id", comments.get(position_1).coterie_id);
                startActivity(intentTag);
        } else if (viewId == R.id.item_layout) {
                int position = (Integer) view.getTag();
                // Records the row click with the value "1" for the user's own list and "2" for
                // another user's list.
                EventManager.getInstance().recordEventWithValue(EVENT_TAG.CMTCRECORD_CLICK,isSelf?"1":"2");
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                intent.putExtra("topic_id",comments.get(position).id);
                intent.putExtra("input_content",comments.get(position).mInput);
                intent.putExtra("input_at_info_list",comments.get(position).mAtInfoList);
                intent.putExtra("input_image_list",comments.get(position).mImageList);
               // Page number, seat and size are passed only when both page_no and page_seat are
               // non-empty; page_size goes out under the key page_length.
               if (!TextUtils.isEmpty(comments.get(position).page_no)&&!TextUtils.isEmpty(comments.get(position).page_seat)){
                   intent.putExtra("page_no",comments.get(position).page_no);
                   intent.putExtra("page_seat",comments.get(position).page_seat);
                   intent.putExtra("page_length",comments.get(position).page_size);
               }
                startActivityForResult(intent, 184);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // initView, initListeners and initData run in this order because the listeners and the
        // adapter need the views found first.
        View rootView = inflater.inflate(R.layout.fragment_my_comment,  container, false);
        initView(rootView);
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The automatic refresh runs on the first resume only; later resumes, such as returning
        // from TopicActivity, keep the current rows.
        if (needsInitialRefresh) {
            pullToRefreshContainer.startRefresh();
            needsInitialRefresh = false;
        }
    }

    /**
     * Caches a row's child views on the convertView tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView replyContentText;
        public TextView ownerText;
        public TextView timeText;
        public LinearLayout itemLayout;
        public TextView tagNameText;
    }

    /**
     * Reads comments directly and getCount follows its size, so any change to the list must be
     * followed by notifyDataSetChanged.
     */
    public class MyCommentListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.my_comment_list_item, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.topic_title);
                holder.replyContentText = (TextView) convertView.findViewById(R.id.reply_content);
                holder.timeText = (TextView) convertView.findViewById(R.id.last_comment_time);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.tagNameText = (TextView) convertView.findViewById(R.id.tag_name);
                holder.ownerText = (TextView) convertView.findViewById(R.id.topic_owner);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows may still show a previous tag, so both branches set visibility; the
            // tag view also carries the row index for onClick.
            if(!TextUtils.isEmpty(comments.get(position).tag_name)){
                holder.tagNameText.setVisibility(View.VISIBLE);
                holder.tagNameText.setText(comments.get(position).tag_name);
                holder.tagNameText.setTag(position);
                holder.tagNameText.setOnClickListener(MyCommentFragment.this);
                setTagColor(comments.get(position).tag_colour, holder.tagNameText);
            }else{
                holder.tagNameText.setVisibility(View.GONE);
            }
            holder.itemLayout.setTag(position);
            holder.itemLayout.setOnClickListener(MyCommentFragment.this);
            holder.titleText.setText(TextUtil.buildEmojiSpannable(ResUtil.getString(R.string.comment_title) + " " + comments.get(position).name));
            holder.titleText.requestLayout();
            // INVISIBLE hides the owner text but keeps its space in the layout.
            holder.ownerText.setVisibility(View.INVISIBLE);
            holder.ownerText.setText(comments.get(position).nick);
            // Without reply_nick, the text reads reply + floor_owner + ": " + content.
            if (TextUtils.isEmpty(comments.get(position).reply_nick)) {
                holder.replyContentText.setText(TextUtil.buildEmojiSpannable(ResUtil.getString(R.string.reply) + ResUtil.getString(R.string.floor_owner)
                        + ": " + comments.get(position).content));
            } else {
                SpannableStringBuilder spannable =  new SpannableStringBuilder(ResUtil.getString(R.string.reply)+comments.get(position).reply_nick + ": ");
                // Only the nickname is colored: the span runs from the end of the reply prefix to
                // the prefix length plus the nickname length. For example, a 2-char prefix and the
                // nickname "abcde" color chars 2 to 7. The content is appended after ": ".
                spannable.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.name_bule)),ResUtil.getString(R.string.reply).length(), ResUtil.getString(R.string.reply).length() + comments.get(position).reply_nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyContentText.setText(spannable);
                holder.replyContentText.append(TextUtil.buildEmojiSpannable(comments.get(position).content));
            }
            // create_time goes into java.util.Date and is formatted by
            // DateFormatTool.formatPublishTimeLocalized.
            holder.timeText.setText(DateFormatTool.formatPublishTimeLocalized(new Date(comments.get(position).create_time)));
            return convertView;
        }
    }


    /**
     * Picks the message by connectivity: no_network when DeviceTool reports no connection,
     * otherwise server_error. Does nothing if called before initView has set statusLayout.
     */
    protected void showErrorView() {
        if (statusLayout != null) {
            if (!DeviceTool.isConnected()) {
                statusLayout.showErrorView(DeviceTool.getStringById(R.string.no_network));
            } else {
                statusLayout.showErrorView(DeviceTool.getStringById(R.string.server_error));
            }
        }
    }
}
