/*
 * Shows one topic and its comments and lets the user comment, reply, delete and praise. startMe
 * packs the topic id, any unsent input and the caller's lists into the intent. initData restores
 * the input and starts the topic and comment requests side by side. Every network callback that
 * touches views first checks destroyed, which onDestroy sets, because responses can arrive after
 * the screen is gone. finish hands the current input back as the result so the opening list can
 * keep it.
 */
package com.dradenix.forum.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.http.mqn.CommentPraiseRequest;
import com.dradenix.http.mqn.CommentRequest;
import com.dradenix.http.mqn.DeleteCommentRequest;
import com.dradenix.http.mqn.NewCommentRequest;
import com.dradenix.http.mqn.TopicRequest;
import com.dradenix.http.mqn.entity.Topic;
import com.dradenix.http.mqn.entity.TopicComment;
import com.dradenix.http.mqn.entity.TopicCommentList;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.http.mqn.entity.TopicNewComment;
import com.dradenix.http.mqn.entity.TopicPraise;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.annotation.Router;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One topic with its comments (router forum/topic). A comment is sent to the topic, or as a reply
 * to a comment that was tapped. The unsent comment goes back to the list that opened this screen
 * (request 184), so it is kept when the topic is opened again.
 */
@Router
public class TopicActivity extends ForumBaseActivity implements CommentAdapter.CommentAdapterListener {

    private String topicId;
    private Topic topic;
    private ListView commentList;
    private TextView topicName;
    private TextView topicNick;
    private TextView topicContent;
    private EditText commentEdit;
    private Button sendButton;
    /**
     * The list handed to CommentAdapter; loadComments and onDeleteClick change it and then notify
     * the adapter.
     */
    private final ArrayList<TopicComment> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * The comment being answered; onReplyClick sets it and only a successful send clears it, so it
     * survives a failed send.
     */
    private TopicComment replyTo;
    private boolean destroyed;

    public static void startMe(Activity activity, TopicList.Topic topic, boolean canNotDelete) {
        Intent intent = new Intent(activity, TopicActivity.class);
        intent.putExtra("topic_id", topic.id);
        intent.putExtra("input_content", topic.mInput);
        intent.putExtra("input_at_info_list", topic.mAtInfoList);
        intent.putExtra("input_image_list", topic.mImageList);
        intent.putExtra("can_not_delete", canNotDelete);
        // Request code 184 lets the opener match the result that finish sets.
        activity.startActivityForResult(intent, 184);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_topic);
    }

    @Override
    protected void initView() {
        findTitleViews();
        titleView.setText(R.string.topic_detail);
        commentList = (ListView) findViewById(R.id.lv_topic_comment);
        View header = LayoutInflater.from(this).inflate(R.layout.header_topic, commentList, false);
        topicName = (TextView) header.findViewById(R.id.tv_topic_name);
        topicNick = (TextView) header.findViewById(R.id.tv_topic_nick);
        topicContent = (TextView) header.findViewById(R.id.tv_topic_content);
        commentList.addHeaderView(header);
        commentAdapter = new CommentAdapter(comments, this);
        commentAdapter.setListener(this);
        commentList.setAdapter(commentAdapter);
        commentEdit = (EditText) findViewById(R.id.et_topic_comment);
        sendButton = (Button) findViewById(R.id.btn_topic_send);
    }

    @Override
    protected void initListeners() {
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        topicId = intent.getStringExtra("topic_id");
        String input = intent.getStringExtra("input_content");
        // An empty or missing draft leaves the field showing its hint.
        if (!TextUtils.isEmpty(input)) {
            commentEdit.setText(input);
        }
        // Both requests run at once; either may finish first, and the header and the list fill in
        // independently.
        loadTopic();
        loadComments();
    }

    /**
     * A new map on every call, so sendComment can add its own keys without touching other
     * requests.
     */
    private HashMap<String, String> topicParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("topic_id", topicId);
        return params;
    }

    private void loadTopic() {
        new TopicRequest(topicParams()).execute(new MJHttpCallback<Topic>() {
            @Override
            public void onSuccess(Topic result) {
                if (destroyed) {
                    return;
                }
                topic = result;
                topicName.setText(result.name);
                topicNick.setText(result.nick);
                topicContent.setText(ForumUtil.createLinkSpannable(TopicActivity.this, result.content,
                        result.sid_list, result.tid_list));
                ForumUtil.setupSpanClickListener(topicContent);
            }

            @Override
            protected void onFailed(MJException e) {
                // A failure leaves the header empty and shows a toast; the request is not retried.
                ToastUtil.showToast(getApplicationContext(), R.string.network_exception);
            }
        });
    }

    private void loadComments() {
        new CommentRequest(topicParams()).execute(new MJHttpCallback<TopicCommentList>() {
            @Override
            public void onSuccess(TopicCommentList result) {
                if (destroyed) {
                    return;
                }
                comments.clear();
                commentAdapter.refreshItems(result.comment_list, true);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    private void sendComment() {
        // The trimmed text is checked and sent; input of only whitespace counts as empty.
        final String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(getApplicationContext(), R.string.content_is_empty);
            return;
        }
        // Without a login the user goes to ForumUtil.logout and nothing is sent; the typed text
        // stays.
        if (!ForumUtil.isSnsLogin()) {
            ForumUtil.logout(this);
            return;
        }
        HashMap<String, String> params = topicParams();
        params.put("comment", content);
        if (replyTo != null) {
            // Only replies carry to_comment_id; without it the comment goes to the topic itself.
            params.put("to_comment_id", String.valueOf(replyTo.id));
        }
        // Disabled until the request answers, so one tap sends one comment; both callbacks enable
        // it again.
        sendButton.setEnabled(false);
        new NewCommentRequest(params).execute(new MJHttpCallback<TopicNewComment>() {
            @Override
            public void onSuccess(TopicNewComment result) {
                if (destroyed) {
                    return;
                }
                sendButton.setEnabled(true);
                commentEdit.setText("");
                // The reply target and hint are reset, so the next comment goes to the topic
                // again.
                replyTo = null;
                commentEdit.setHint(R.string.topic_comment_hint);
                ForumUtil.hideSoftInput(TopicActivity.this);
                // The list is reloaded from the server rather than adding the new comment locally.
                loadComments();
            }

            @Override
            protected void onFailed(MJException e) {
                sendButton.setEnabled(true);
                ToastUtil.showToast(getApplicationContext(), R.string.network_exception);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base activity sees every click first; only the send button is handled here.
        super.onClick(view);
        if (view.getId() == R.id.btn_topic_send) {
            sendComment();
        }
    }

    @Override
    public void onReplyClick(TopicComment comment) {
        replyTo = comment;
        // The hint names the comment's author, so the user sees whom the next send answers.
        commentEdit.setHint(getString(R.string.reply) + " " + comment.nick);
        ForumUtil.showSoftInput(commentEdit);
    }

    @Override
    public void onFaceClick(TopicComment comment) {
        // A tap on a face goes to ForumUtil.login with the author's sns_id.
        ForumUtil.login(this, comment.sns_id);
    }

    @Override
    public void onImageClick(TopicComment.CommentImage image) {
        openPicture(image.path);
    }

    @Override
    public void onCommentImageClick(TopicComment comment) {
        // A comment's own picture uses comment.path and a picture inside it uses image.path; both
        // open ForumPictureActivity through the picUrl extra.
        openPicture(comment.path);
    }

    private void openPicture(String path) {
        Intent intent = new Intent(this, ForumPictureActivity.class);
        intent.putExtra("picUrl", path);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(final TopicComment comment) {
        // On success the same comment object is removed from the list; on failure the list is left
        // as it was and a toast is shown.
        new DeleteCommentRequest(topicId, comment.id, 0).execute(new MJHttpCallback<MJBaseRespRc>() {
            @Override
            public void onSuccess(MJBaseRespRc result) {
                if (!destroyed) {
                    comments.remove(comment);
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                ToastUtil.showToast(getApplicationContext(), R.string.network_exception);
            }
        });
    }

    @Override
    public void onPraiseClick(final TopicComment comment) {
        new CommentPraiseRequest(comment.id).execute(new MJHttpCallback<TopicPraise>() {
            @Override
            public void onSuccess(TopicPraise result) {
                if (!destroyed) {
                    // Only the flag on the shown comment changes; a failed praise is silent.
                    comment.is_praise = true;
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    @Override
    public void finish() {
        // The unsent comment goes back to the list, which keeps it on the topic's row.
        Intent data = new Intent();
        data.putExtra("input_topic_id", topicId);
        // The text goes back untrimmed, and the at and image lists pass through unchanged from the
        // opening intent, since this screen only reads them here.
        data.putExtra("input_content", commentEdit.getText().toString());
        data.putExtra("input_at_info_list", getIntent().getSerializableExtra("input_at_info_list"));
        data.putExtra("input_image_list", getIntent().getSerializableExtra("input_image_list"));
        // Every close that goes through finish, the back press included, reports RESULT_OK with
        // the draft.
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
