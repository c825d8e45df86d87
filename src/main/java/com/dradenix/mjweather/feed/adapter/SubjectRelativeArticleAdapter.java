/*
 * Drives a RecyclerView for a subject detail screen: a header image with lead text, a vote block,
 * a block of related articles and an optional comment area. The comment area has a header row, one
 * row per loaded comment and a load-more footer. Nothing is shown until setSubjectDetail supplies
 * data. updateComments then feeds comment pages and sets the footer state, and comment-count
 * events from EventBus refresh the article block. Positions 0 to 3 are fixed rows, comments start
 * at position 4, and the footer follows the last comment. The adapter registers itself with
 * EventBus when built, so unregister must be called when the screen goes away.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.fdsapi.entity.FeedSubjectDetail;
import com.dradenix.http.fdsapi.entity.SubjectComment;
import com.dradenix.mjweather.feed.FeedSubjectDetailActivity;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.VideoDetailsActivity;
import com.dradenix.mjweather.feed.ZakerDetailsActivity;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.mjweather.feed.utils.ResourceUtils;
import com.dradenix.mjweather.feed.view.VoteView;
import com.dradenix.mjweather.ipc.view.CommentFooterView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专题详情页适配器：专题头、投票、相关推荐文章和评论区
 */
public class SubjectRelativeArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cast to FeedSubjectDetailActivity by the footer and sofa click handlers, so the adapter must
     * be built with that activity as its context or those clicks throw ClassCastException.
     */
    private Context context;
    /**
     * Null until setSubjectDetail gets a non-null value; while null, getItemCount returns 0, so
     * nothing is bound.
     */
    private FeedSubjectDetail subjectDetail;
    /**
     * Holds the same Article objects as subjectDetail.feed_list, since addAll copies references,
     * so a count changed here shows up when the article block is rebound.
     */
    private ArrayList<FeedSubjectDetail.Article> articles = new ArrayList<>();
    protected LayoutInflater inflater;
    /**
     * False until the vote row has been bound once with data, then stays true; passed to
     * VoteView.setVoted so the first bind can be told apart from later rebinds.
     */
    private boolean voteBound;
    /**
     * Comments in display order; the item at index i is shown at adapter position i + 4.
     */
    private ArrayList<SubjectComment.Comment> comments = new ArrayList<>();
    /**
     * Set by the FooterViewHolder constructor, so it stays null until the footer row has been
     * created; setCommentMode checks for that.
     */
    private CommentFooterView footerView;
    // 3: 还可加载更多评论, 4: 没有更多评论
    public int commentMode = 3;
    /**
     * Passed to the vote view and sent with the analytics event when a related article is clicked.
     */
    private long subjectId;
    /**
     * Total comment count reported by the server, shown in the header as "(total)" and compared
     * with the loaded count to decide whether more pages exist.
     */
    private int commentTotal;
    /**
     * Read only when a CommentViewHolder is constructed, so it must be set before comment rows are
     * created.
     */
    private LiveViewReplyCommentView.OnReplyCommentListener replyListener;

    /**
     * Registering here is what lets updateCommentCount receive events, so every adapter needs a
     * matching unregister call.
     */
    public SubjectRelativeArticleAdapter(Context context, long subjectId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.subjectId = subjectId;
        EventBus.getDefault().register(this);
    }

    @Override
    public int getItemCount() {
        // Until the subject detail arrives, the list stays empty, so no binding runs against
        // missing data.
        if (subjectDetail == null) {
            return 0;
        } else if (subjectDetail.is_comment == 1) {
            //有评论区
            int size = comments.size();
            // Five fixed rows (head, vote, articles, comment header, footer) plus one per comment;
            // with 3 comments that is 8, and the footer lands at position 7.
            return size != 0 ? size + 5 : 5;
        } else {
            //专题、投票、相关推荐文章
            return 3;
        }
    }

    /**
     * A Long is formatted as epoch milliseconds as month-day hour:minute, using the device's
     * default time zone.
     */
    private static String formatTime(long dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return dateFormat.format(dateTime);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int posis) {
        // The parameter is the view type from getItemViewType (1 to 6), not a position; any other
        // value, in practice 6, builds the footer.
        if (posis == 1) {
            View head = inflater.inflate(R.layout.feed_subject_head, parent, false);
            return new SubjectHeadViewHolder(head);
        } else if (posis == 2) {
            View vote = inflater.inflate(R.layout.feed_subject_vote_item, parent, false);
            return new VoteViewHolder(vote);
        } else if (posis == 3) {
            View relativeFeed = inflater.inflate(R.layout.details_item_similar, parent, false);
            return new RelativeArticleViewHolder(relativeFeed);
        } else if (posis == 4) {
            View commentArea = inflater.inflate(R.layout.details_item_comment_header, parent, false);
            return new CommentHeaderViewHolder(commentArea);
        } else if (posis == 5) {
            CommentView commentView = new CommentView(context);
            return new CommentViewHolder(commentView);
        } else {
            return new FooterViewHolder(new CommentFooterView(context));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 map one-to-one to types 1 to 4; the vote and article rows always keep
        // their positions and are hidden by zero height when they have no content.
        if (position == 0) {
            //专题
            return 1;
        } else if (position == 1) {
            //投票
            return 2;
        } else if (position == 2) {
            //相关推荐文章
            return 3;
        } else if (position == 3) {
            //listview header
            return 4;
        } else if (position > 3 && comments.size() > 0 && position < comments.size() + 4){
            // Comment rows cover positions 4 to comments.size() + 3; with no comments, position 4
            // falls through to the footer type.
            return 5;
        } else {
            //footerView
            return 6;
        }
    }

    /**
     * Updates an existing footer at once and also rebinds all rows, so a footer created later
     * picks up the mode in onBindViewHolder.
     */
    public void setCommentMode(int commentMode) {
        this.commentMode = commentMode;
        if (footerView != null) {
            footerView.showState(commentMode);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than view type, so each branch relies on
        // onCreateViewHolder having paired types and holders consistently.
        if (holder instanceof VoteViewHolder) {
            VoteViewHolder voteHolder = (VoteViewHolder) holder;
            // 设置数据
            if (subjectDetail != null) {
                RecyclerView.LayoutParams voteParams;
                // When there is no vote, the row is kept but given zero height, so the fixed
                // positions of the later rows do not shift.
                if (subjectDetail.is_vote == 1) {
                    voteParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    voteParams.leftMargin = DeviceTool.dpToPx(10);
                    voteParams.rightMargin = DeviceTool.dpToPx(10);
                    voteParams.bottomMargin = DeviceTool.dpToPx(21);
                    voteParams.topMargin = DeviceTool.dpToPx(20);
                    voteHolder.voteView.setSubjectId(subjectId);
                    voteHolder.voteView.setVoteTitle(subjectDetail.vote_title);
                    voteHolder.voteView.setVotedType(subjectDetail.voted_type);
                    // voteBound is still false on the first data bind and is set to true just
                    // after, so only that first call sees false.
                    voteHolder.voteView.setVoted(subjectDetail.has_vote, voteBound);
                    voteHolder.voteView.setOptionOneName(subjectDetail.vote_ans1);
                    voteHolder.voteView.setOptionTwoName(subjectDetail.vote_ans2);
                    voteHolder.voteView.setAgreeRedNum(subjectDetail.ans1_stat);
                    voteHolder.voteView.setAgreeBlueNum(subjectDetail.ans2_stat);
                    voteHolder.voteView.setOneIcon(subjectDetail.vote_icon1);
                    voteHolder.voteView.setTwoIcon(subjectDetail.vote_icon2);
                } else {
                    //隐藏选举view
                    voteParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
                }
                voteBound = true;
                voteHolder.voteView.setLayoutParams(voteParams);
            }
        } else if (holder instanceof SubjectHeadViewHolder) {
            SubjectHeadViewHolder headViewHolder = (SubjectHeadViewHolder) holder;
            if (subjectDetail != null) {
                //根据图片宽度设置ImageView的高度
                float ratio = (float) subjectDetail.width / DeviceTool.getPortraitWidth();
                // Scales the image height to the portrait screen width: a 1080x540 image on a
                // 720px-wide screen gives ratio 1.5 and height 360.
                int defaultPicHeight = (int) ((float) subjectDetail.height / ratio);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, defaultPicHeight);
                headViewHolder.picView.setLayoutParams(layoutParams);
                if (!TextUtils.isEmpty(subjectDetail.picture_url)) {
                    headViewHolder.picView.setVisibility(View.VISIBLE);
                    ImageUtils.loadImage(context, subjectDetail.picture_url, headViewHolder.picView, R.drawable.zaker_default_image);
                } else {
                    headViewHolder.picView.setVisibility(View.GONE);
                }

                // The lead label and the description are joined, and the span below colours only
                // the first four characters, so the label string is expected to be at least four
                // characters long.
                String leadText = DeviceTool.getString(R.string.lead_text) + subjectDetail.sub_desc;
                SpannableStringBuilder style = new SpannableStringBuilder(leadText);
                style.setSpan(new ForegroundColorSpan(DeviceTool.getColor(R.color.lead_text_color)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headViewHolder.leadView.setText(style);
            }
        } else if (holder instanceof RelativeArticleViewHolder) {
            RelativeArticleViewHolder relativeArticleViewHolder = (RelativeArticleViewHolder) holder;
            RecyclerView.LayoutParams layoutParams;
            // A null or empty feed_list collapses the whole row to zero height instead of removing
            // it.
            if (subjectDetail != null && subjectDetail.feed_list != null) {
                if (subjectDetail.feed_list.size() <= 0) {
                    layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
                } else {
                    // The item container is cleared before the loop because this holder is rebound
                    // (for example by notifyItemChanged(2) after a count update); without that,
                    // every rebind would append another copy of the list.
                    layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // 清空列表
                    relativeArticleViewHolder.articleLayout.removeAllViews();
                    for (int i = 0; i < subjectDetail.feed_list.size(); i++) {
                        final FeedSubjectDetail.Article article = subjectDetail.feed_list.get(i);
                        View item = inflater.inflate(R.layout.details_item_similar_item, null);
                        ImageView pic = (ImageView) item.findViewById(R.id.iv_pic);
                        TextView title = (TextView) item.findViewById(R.id.tv_title);
                        TextView from = (TextView) item.findViewById(R.id.tv_source);
                        TextView comment_num = (TextView) item.findViewById(R.id.tv_recommend_comment_num);

                        // show_type 7 and 9 are laid out as video entries with a play icon, a
                        // duration and a play count; all other types show a comment count instead.
                        switch (article.show_type) {
                            case 7:
                            case 9:
                                item.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
                                TextView play_time = (TextView) item.findViewById(R.id.tv_play_time);
                                play_time.setVisibility(View.VISIBLE);
                                play_time.setText(article.time);
                                //有播放数则显示播放数，无则不显示
                                if (article.browse_number == 0) {
                                    comment_num.setVisibility(View.GONE);
                                } else {
                                    comment_num.setVisibility(View.VISIBLE);
                                    comment_num.setText(article.browse_number + item.getContext().getResources().getString(R.string.paly_num));
                                }
                                break;
                            default:
                                item.findViewById(R.id.iv_play).setVisibility(View.GONE);
                                item.findViewById(R.id.tv_play_time).setVisibility(View.GONE);

                                //有评论则显示评论，无评论则不显示
                                if (article.comment_number == 0) {
                                    comment_num.setVisibility(View.GONE);
                                } else {
                                    comment_num.setVisibility(View.VISIBLE);
                                    comment_num.setText(article.comment_number + DeviceTool.getString(R.string.feed_comment_num));
                                }
                                break;
                        }

                        // Only the first image is used; without images, the default placeholder is
                        // shown.
                        if (article.image_info != null && article.image_info.size() > 0) {
                            ImageUtils.loadImage(context, article.image_info.get(0).full_image_url, pic, R.drawable.zaker_default_image);
                        } else {
                            pic.setImageResource(R.drawable.zaker_default_image);
                        }
                        title.setText(article.feed_title);

                        from.setVisibility(TextUtils.isEmpty(article.create_time + "") ? View.GONE : View.VISIBLE);
                        // The source field is filled with the article's create_time formatted by
                        // formatTime.
                        from.setText(formatTime(article.create_time));
                        TextView time = (TextView) item.findViewById(R.id.tv_time);
                        time.setVisibility(View.VISIBLE);
                        // The tag view shows tag_new in red when present and is hidden otherwise.
                        if (!TextUtils.isEmpty(article.tag_new)) {
                            time.setTextColor(ResourceUtils.getDimenPixels(context, R.color.tag_text_red));
                            time.setText(article.tag_new);
                        } else {
                            time.setVisibility(View.GONE);
                        }
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same show_type split as in binding chooses the target
                                // screen, so video items open the video player and all others open
                                // the article view.
                                switch (article.show_type) {
                                    case 7:
                                    case 9:
                                        Intent intent = new Intent(context, VideoDetailsActivity.class);
                                        // The video screen also gets the recommendation JSON, the
                                        // feed URL and the video size, which the article screen
                                        // does not receive.
                                        Bundle bundle = new Bundle(5);
                                        bundle.clear();
                                        bundle.putLong("feeddetail_feed_id", article.feed_id);
                                        bundle.putString("feeddetail_title", "资讯");
                                        bundle.putString("feeddetail_rec_json", article.rec_json);
                                        bundle.putInt("feeddetail_from_type", 6);
                                        bundle.putString("feeddetail_feed_url", article.full_feed_url);
                                        bundle.putInt("feeddetail_height", article.video_h);
                                        bundle.putInt("feeddetail_width", article.video_w);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                        break;
                                    default:
                                        Intent zakerDetailIntent = new Intent(context, ZakerDetailsActivity.class);
                                        zakerDetailIntent.putExtra("feeddetail_feed_id", article.feed_id);
                                        zakerDetailIntent.putExtra("feeddetail_title", "资讯");
                                        zakerDetailIntent.putExtra("feeddetail_from_type", 6);
                                        context.startActivity(zakerDetailIntent);
                                        break;
                                }
                                // The analytics event is logged for both branches, with the
                                // subject id as its value rather than the article id.
                                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_TOPIC_DETAIL, "" + subjectId);
                            }
                        });
                        relativeArticleViewHolder.articleLayout.addView(item);
                    }
                }
            } else {
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
            }
            // Applied to itemView for every path, so the row's height always matches the current
            // feed_list state.
            relativeArticleViewHolder.itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof CommentHeaderViewHolder) {
            CommentHeaderViewHolder headerViewHolder = (CommentHeaderViewHolder) holder;
            // With no comments, the header offers the sofa button that starts a first comment, and
            // the count text is blanked so a previous total is not left behind.
            if (comments.size() == 0) {
                //显示抢沙发
                headerViewHolder.sofaContainer.setVisibility(View.VISIBLE);
                headerViewHolder.titleView.setText(R.string.comment_area);
                headerViewHolder.numView.setText("");
                headerViewHolder.sofaButton.setOnClickListener(sofaClickListener);
            } else {
                //显示评论标题
                headerViewHolder.sofaContainer.setVisibility(View.GONE);
                headerViewHolder.titleView.setText(R.string.area_comment);
                headerViewHolder.numView.setText("(" + commentTotal + ")");
            }
        } else if (holder instanceof CommentViewHolder) {
            // Safe only for positions 4 to comments.size() + 3, which is the range getItemViewType
            // maps to CommentViewHolder.
            SubjectComment.Comment comment = comments.get(position - 4);
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            if (comment != null) {
                commentViewHolder.commentView.setVisibility(View.VISIBLE);
                commentViewHolder.commentView.setComment(comment);
            } else {
                commentViewHolder.commentView.setVisibility(View.GONE);
            }
        } else {
            // The footer is hidden when no comments are loaded, so an empty comment area shows
            // only the header with its sofa button.
            footerView.setVisibility(comments == null || comments.size() <= 0 ? View.GONE : View.VISIBLE);
            footerView.showState(commentMode);
        }
    }

    /**
     * Holds the subject image, whose height is set per bind, and the lead text view.
     */
    class SubjectHeadViewHolder extends RecyclerView.ViewHolder {

        private final ImageView picView;
        private TextView leadView;

        public SubjectHeadViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_subject_pic);
            leadView = (TextView) itemView.findViewById(R.id.tv_subject_lead);
        }
    }

    /**
     * Wraps the VoteView, whose height and margins are set on each bind depending on is_vote.
     */
    class VoteViewHolder extends RecyclerView.ViewHolder {
        private VoteView voteView;

        public VoteViewHolder(View itemView) {
            super(itemView);
            voteView = (VoteView) itemView.findViewById(R.id.vote_view);
        }
    }

    /**
     * Holds the container that gets one inflated child per related article on each bind; the
     * constructor makes the list and its header visible and sets the section title.
     */
    class RelativeArticleViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout articleLayout;
        private RelativeLayout headerLayout;

        public RelativeArticleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            articleLayout = (LinearLayout) itemView.findViewById(R.id.ll_similar_recommend_layout);
            articleLayout.setVisibility(View.VISIBLE);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            headerLayout.setVisibility(View.VISIBLE);
            TextView relativeTitle = (TextView) itemView.findViewById(R.id.tv_relative_feed);
            relativeTitle.setText(R.string.relative_feed);
        }
    }


    /**
     * Holds the sofa button block and the comment title and count views; the constructor sets the
     * white background and the sofa button background once.
     */
    class CommentHeaderViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout sofaContainer;
        private TextView sofaButton;
        private TextView titleView;
        private TextView numView;

        public CommentHeaderViewHolder(View itemView) {
            super(itemView);
            sofaContainer = (FrameLayout) itemView.findViewById(R.id.v_rob_sofa);
            itemView.findViewById(R.id.fl_background).setBackgroundResource(R.color.white);
            titleView = (TextView) itemView.findViewById(R.id.tv_comment_title);
            numView = (TextView) itemView.findViewById(R.id.tv_comment_num);
            sofaButton = (TextView) itemView.findViewById(R.id.tv_sofa);
            sofaButton.setBackgroundResource(R.drawable.button_bg_sofa_subject_selector);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private CommentView commentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentView = (CommentView) itemView;
            // The listener is copied here once, so setReplyCommentListener has no effect on
            // comment rows that already exist.
            commentView.setOnReplyCommentListener(replyListener);
        }
    }

    /**
     * Builds the footer hidden and with fixed texts, and publishes it through the adapter's
     * footerView field for later state changes.
     */
    protected class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = (CommentFooterView) itemView;
            footerView.setFooterViewHeight(44);
            footerView.setVisibility(View.GONE);
            footerView.setLoadingVisible(false);
            footerView.setArrowVisible(false);
            footerView.setLoadingText(DeviceTool.getString(R.string.upglide_load_more_comment));
            footerView.setNoMoreText(DeviceTool.getString(R.string.no_more_comment_1));
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canLoadMore on the footer gates the request, so taps in the no-more state do
                    // nothing; the activity is expected to call updateComments with the next page.
                    if (footerView.canLoadMore()) {
                        ((FeedSubjectDetailActivity) context).requestCommentList();
                    }
                }
            });
        }
    }

    /**
     * Handles both the sofa button and user avatars, told apart by view id; here it is attached
     * only to the sofa button.
     */
    private View.OnClickListener sofaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sofa button opens the comment editor with no reply target.
            if (v.getId() == R.id.tv_sofa) {
                ((FeedSubjectDetailActivity)context).startComment(null);
            } else if (v.getId() == R.id.riv_item_face) {
                // An avatar view must carry its Comment as its tag, or this cast and the sns_id
                // read fail.
                SubjectComment.Comment comment = (SubjectComment.Comment)v.getTag();
                AccountProvider.getInstance().startUserCenter(context, comment.sns_id);
            }
        }
    };

    /**
     * Must be called before comment rows are created, because each CommentViewHolder reads the
     * listener only in its constructor.
     */
    public void setReplyCommentListener(LiveViewReplyCommentView.OnReplyCommentListener replyCommentListener) {
        this.replyListener = replyCommentListener;
    }

    /**
     * Pairs with the registration in the constructor; until it is called, EventBus keeps a
     * reference to this adapter and keeps delivering count events.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null subject is ignored, so the earlier detail and rows stay as they were.
     */
    public void setSubjectDetail(FeedSubjectDetail subject) {
        if (subject != null) {
            subjectDetail = subject;
            if (subject.feed_list != null) {
                // Appends without clearing, so each call adds this subject's articles to the list
                // that updateCommentCount searches.
                articles.addAll(subject.feed_list);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * offset is the index of the first comment in this page; offset 0 means a fresh first page and
     * replaces what was loaded before.
     */
    public void updateComments(ArrayList<SubjectComment.Comment> comments, int total, int offset) {
        if (comments == null) {
            return;
        }
        commentTotal = total;
        // Any non-zero offset appends, so pages must arrive in order to keep comments in display
        // order.
        if (offset == 0) {
            this.comments.clear();
        }
        this.comments.addAll(comments);
        // More pages are assumed only when this page is full (15 or more) and the loaded count has
        // not reached total: with total 40, pages of 15 and 15 give mode 3, and a final page of 10
        // gives mode 4. With total 15, one page of 15 already gives mode 4.
        if (comments.size() >= 15 && this.comments.size() != total) {
            setCommentMode(3);
        } else {
            setCommentMode(4);
        }
    }

    /**
     * Delivered on the main thread, so the list change and notifyItemChanged run where
     * RecyclerView expects them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommentCount(UpdateCommentCountEvent event) {
        if (event != null) {
            for (FeedSubjectDetail.Article article : articles) {
                if (article.feed_id == event.feedId) {
                    article.comment_number = event.commentCount;
                }
            }
            // Only the related-articles row is rebound, because it is the only row that shows
            // per-article comment counts; that bind rebuilds all its items from the updated
            // objects.
            notifyItemChanged(2);
        }
    }
}
