/*
 * Renders one live-view comment row: avatar, name, time, text with emoji, optional location,
 * replies, host badge and an optional like control. bind sets the host badge and fills the row
 * through setComment, which also stores the comment as the tag of every clickable child. onClick
 * reads that tag back, so a recycled row always reports the comment it currently shows. Avatar and
 * name clicks open the sender's user centre and log an event. Row clicks go to the reply listener,
 * and like clicks go to the praise listener.
 */
package com.dradenix.mjweather.ipc.view.liveviewcomment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.ipc.R;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.mjweather.ipc.utils.EmojiUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;

public class CommentView<T extends ILiveViewComment> extends LinearLayout implements View.OnClickListener{

    private CertificateRoundImageView faceImage;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private TextView addressText;
    private LiveViewReplyCommentView replyCommentView;
    private LiveViewReplyCommentView.OnReplyCommentListener replyCommentListener;
    private RelativeLayout commentLayout;
    private ImageView hostIcon;
    private RelativeLayout commentAdLayout;

    private Context context;
    /**
     * Receives like clicks; stays null until setPraiseViewClickListener is called, and clicks are
     * then ignored.
     */
    private CommentPraiseView.CommentPraiseClickListener praiseClickListener; // 点赞监听
    private CommentPraiseView praiseView;
    /**
     * Read inside setComment, so it must be set before bind for the like control to appear.
     */
    private boolean showPraise = false;

    public CommentView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Each clickable child routes to this view's onClick, which tells them apart by id.
     */
    private void initView(Context context) {

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(DeviceTool.getColorById(R.color.white));
        this.context = context;
        View.inflate(context, R.layout.view_comment_layout, this);
        faceImage = findViewById(R.id.riv_item_face);
        nameText = findViewById(R.id.tv_item_name);
        timeText = findViewById(R.id.tv_item_time);
        contentText = findViewById(R.id.tv_item_content);
        addressText = findViewById(R.id.tv_item_address);
        replyCommentView = findViewById(R.id.view_reply_comment);
        commentLayout = findViewById(R.id.rl_comment_layout);
        praiseView = findViewById(R.id.comment_praise);
        hostIcon = findViewById(R.id.iv_host);
        commentAdLayout = findViewById(R.id.rl_live_commnet_ad);

        praiseView.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    /**
     * The badge marks comments whose sender id equals the host's uid.
     */
    private void updateHostIcon(long senderId, long hostId) {
        if (senderId == hostId) {
            hostIcon.setVisibility(View.VISIBLE);
        } else {
            hostIcon.setVisibility(View.GONE);
        }
    }

    public void bind(T comment, long hostUid) {
        updateHostIcon(comment.getSnsId(), hostUid);
        setComment(comment);
    }

    public void setShowPraise(boolean isShow) {
        this.showPraise = isShow;
    }

    public LiveViewReplyCommentView getReplyCommentView() {
        return replyCommentView;
    }

    public RelativeLayout getRlCommentAd() {
        return commentAdLayout;
    }

    public RelativeLayout getmCommentLayout() {
        return commentLayout;
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when Utils.isFastClick returns true; otherwise the click is
        // ignored.
        if (Utils.isFastClick()) {
        int i = v.getId();
        if (i == R.id.riv_item_face || i == R.id.tv_item_name) {
            // A null tag means setComment has not run yet, and the click does nothing.
            ILiveViewComment comment = (ILiveViewComment) v.getTag();
            if (null != comment) {
                AccountProvider.getInstance().startUserCenter(context, comment.getSnsId());
                EventManager.getInstance().onEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_HEAD_CLICK);
            }

        } else if (i == R.id.rl_comment_layout) {
            // The tag is the comment passed to setComment and is cast back to T unchecked.
            T comment = (T) v.getTag();
            if (null != replyCommentListener) {
                replyCommentListener.onReplyLayoutClick(v, comment);
            }
        } else if (i == R.id.comment_praise) {
            T praise = (T) v.getTag();
            if (null != praiseClickListener) {
                praiseClickListener.onPraiseClick(praise);
            }

        }
    }
    }


    /**
     * With no face URL the default avatar is set directly; otherwise Picasso loads the URL and
     * uses the same default as placeholder and as error image.
     */
    public void setComment(T comment) {
        if(TextUtils.isEmpty(comment.getFace())){
            faceImage.setImageResource(R.drawable.default_user_face_male);
        }else{
            int faceRes = R.drawable.default_user_face_male;
            Picasso.with(context).load(comment.getFace()).placeholder(faceRes).fit().centerCrop().error(faceRes).into(faceImage);
        }
        faceImage.setCertificateType(comment.getOfficialType());
        if(TextUtils.isEmpty(comment.getNick())) {
            // Without a nickname, the name shows a fixed prefix followed by the sender's sns id.
            nameText.setText("墨友" + comment.getSnsId());
        }else{
            nameText.setText(comment.getNick());
        }
        timeText.setText(DateUtils.formatTimeAgo(comment.getCreateTime()));
        contentText.setText(EmojiUtils.buildEmojiText(AppDelegate.getAppContext(), comment.getComment()));
        if (TextUtils.isEmpty(comment.getLocation())) {
            addressText.setVisibility(View.GONE);
        } else {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(comment.getLocation());
        }
        // A null or empty reply list hides the reply block, so the block is never handed empty
        // data.
        if (comment.getReplyCommentList() != null && comment.getReplyCommentList().size() > 0) {
            replyCommentView.setVisibility(View.VISIBLE);
            replyCommentView.setData(comment);
        } else {
            replyCommentView.setVisibility(View.GONE);
        }
        // When hidden, the praise view still gets its tag below, though it cannot be clicked.
        if (showPraise) {
            praiseView.setVisibility(View.VISIBLE);
            praiseView.setCommentPraiseNum(comment.getCommentPtaiseNum());
            praiseView.setSelectIcon(comment.getCommentPraised());
        } else {
            praiseView.setVisibility(View.GONE);
        }
        praiseView.setTag(comment);
        faceImage.setTag(comment);
        commentLayout.setTag(comment);
        nameText.setTag(comment);
    }

    /**
     * Also forwarded to the reply block, so clicks on reply entries and on this row reach the same
     * listener.
     */
    public void setOnReplyCommentListener(LiveViewReplyCommentView.OnReplyCommentListener listener) {
        this.replyCommentListener = listener;
        replyCommentView.setOnReplyCommentListener(listener);
    }

    public void setPraiseViewClickListener(CommentPraiseView.CommentPraiseClickListener praiseClickListener) {
        this.praiseClickListener = praiseClickListener;
    }

   public CommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
