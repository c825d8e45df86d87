/*
 * Turns a feed detail page's data into one RecyclerView list: an info row, a category tag row, a
 * shared ad slot, a block of similar recommendations, a comment header, the comments and a
 * load-more footer. Subclasses supply the top and info rows and decide each position's view type;
 * this class creates and binds every other row. Setters store page state and refresh the affected
 * positions. Clicks on header, tag, sofa and footer views go through headerClickListener or the
 * footer handler to an OnUserHandlerListener. The similar block also shows feed ads and sends
 * exposure and click statistics.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.FeedComment;
import com.dradenix.http.fdsapi.entity.FeedDetails;
import com.dradenix.http.fdsapi.entity.SimilarRecommendList;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.common.view.FeedAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.statistics.StatReportManager;
import com.dradenix.mjweather.feed.FeedDetailsActivity;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.ZakerDetailsActivity;
import com.dradenix.mjweather.feed.details.ArticleDetailsActivity;
import com.dradenix.mjweather.feed.utils.ResourceUtils;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.mjweather.ipc.view.CommentFooterView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.praise.PraiseView;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder switches on; id 0 is kept
     * for the subclass's top holder.
     */
    private final int ITEM_HEAD = 1;//头部视图
    private final int ITEM_SIMILAR = 3;//相关资讯分享根部视图
    private final int ITEM_COMMENT = 4;//评论
    private final int ITEM_FOOTER = 5;//评论底部
    private final int ITEM_COMMENT_HEADER = 6;//评论头部
    private final int ITEM_AD = 2;//广告
    private final int ITEM_CATEGORY_TAG = 7;//tag

    public int selectedPosition = -1;
    public int lastPosition = -1;


    /**
     * Footer state given to CommentFooterView.showState on every footer bind; it starts at 1, the
     * same state the footer click sets after asking for more comments.
     */
    public int footerState = 1;
    //评论
    protected Context context;
    /**
     * Comment rows read this list by adapter position, so it must stay the same list the subclass
     * counts from; clearData empties it in place.
     */
    protected List<FeedComment.Comment> comments;
    protected LayoutInflater inflater;
    //回复
    private LiveViewReplyCommentView.OnReplyCommentListener replyCommentListener;
    protected boolean loading;
    protected int extraCount;
    //加载更多
    private CommentFooterView footerView;
    private String categoryName;
    private int categoryId;
    /**
     * Makes the category-tag statistics event fire at most once per adapter, however often the tag
     * row is rebound.
     */
    private boolean categoryReported = false;
    protected String pageId;
    private String adPageId;

    /**
     * constructor
     *
     * @param context  context
     * @param comments comments
     * @param adView
     */
    public AbsDetailAdapter(Context context, List<FeedComment.Comment> comments, CommonAdView adView) {
        // adView may be null; it is one shared ad view that each ITEM_AD holder hosts in turn,
        // moved between containers as holders are rebound.
        this.adView = adView;
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    /**
     * header or footer 点击事件
     */
    protected View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a listener every click is dropped. Otherwise the clicked view's id picks the
            // callback, and an unmatched id does nothing.
            if (userHandlerListener != null) {
                int id = view.getId();
                if (id == R.id.view_praise) {
                    userHandlerListener.onPraiseClick((PraiseView) view);
                } else if (id == R.id.ll_weixin_circle) {
                    userHandlerListener.onShareChannel(ShareChannelType.WX_TIMELINE);
                } else if (id == R.id.ll_weixin) {
                    userHandlerListener.onShareChannel(ShareChannelType.WX_FRIEND);
                } else if (id == R.id.ll_qq) {
                    userHandlerListener.onShareChannel(ShareChannelType.QQ);
                } else if (id == R.id.tv_sofa) {
                    userHandlerListener.onSofaClick();
                } else if (id == R.id.tv_check_original) {
                    userHandlerListener.onCheckOriginalClick();
                } else if (id == R.id.riv_item_face) {
                    // The face view's tag must hold the FeedComment.Comment it belongs to; the
                    // cast fails on any other tag type.
                    userHandlerListener.onFaceClick((FeedComment.Comment) view.getTag());
                } else if (id == R.id.tv_tag) {
                    // Passes the category set through setCategoryId and setCategoryName, the same
                    // values the tag row shows.
                    userHandlerListener.onTagClick(categoryId, categoryName);
                }
            }
        }
    };

    /**
     * setCategoryName
     *
     * @param categoryName categoryName
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * setCategoryId
     *
     * @param categoryId categoryId
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * 设置pageId
     *
     * @param pageId
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Receiver for user actions from header, sofa, tag, face and footer views; set it through
     * setUserHandlerListener, and release clears it.
     */
    private OnUserHandlerListener userHandlerListener;

    /**
     * presenter
     */
    public interface OnUserHandlerListener {
        void onSofaClick();

        void onShareChannel(ShareChannelType shareChannelType);

        void onTagClick(int categoryId, String categoryName);

        void onLoadMore();

        void onPraiseClick(PraiseView praiseView);

        void onFaceClick(FeedComment.Comment comment);

        void onCheckOriginalClick();
    }

    /**
     * progressListener
     */
    protected OnWebViewProgressChangedListener progressListener;

    //tag
    protected String tagLine;

    /**
     * Callback slot for web view loading progress; this class only stores it, and subclasses use
     * progressListener.
     */
    public interface OnWebViewProgressChangedListener {
        void onProgressChanged(int newProgress);
    }

    protected String title;
    protected String articleId;

    /**
     * 增加一个评论数目
     */
    public void increaseCommentCount() {
        // Rebinds only adapter position 2, so the count shown there stays in step with
        // commentCount; setCommentCount and decreaseCommentCount refresh the same position.
        commentCount++;
        notifyItemChanged(2);
    }

    public void decreaseCommentCount() {
        commentCount--;
        notifyItemChanged(2);
    }

    /**
     * 设置评论count
     */
    protected int commentCount;

    /**
     * Also pushes the state straight to the current footer view so it changes even before the
     * rebind. The full notifyDataSetChanged then rebinds the footer from footerState.
     */
    public void setFooterState(int state) {
        this.footerState = state;
        if (footerView != null) {
            footerView.showState(state);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置品论分页状态
     */
    protected int pageNumber;
    protected boolean hasMore;

    public void setSecondaryEnabled(boolean secondaryEnabled) {
        this.secondaryEnabled = secondaryEnabled;
    }

    protected boolean secondaryEnabled;

    public void setMainEnabled(boolean mainEnabled) {
        this.mainEnabled = mainEnabled;
    }

    protected boolean mainEnabled;
    protected int sourceType;

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    protected long videoId;
    protected String subtitle;
    protected String sourceName;
    protected FeedDetails.VideoClientInfo videoInfo;

    public void setVideoInfo(FeedDetails.VideoClientInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setReplyCommentListener(LiveViewReplyCommentView.OnReplyCommentListener replyCommentListener) {
        this.replyCommentListener = replyCommentListener;
    }

    public void setUserHandlerListener(OnUserHandlerListener userHandlerListener) {
        this.userHandlerListener = userHandlerListener;
    }

    public void setProgressListener(OnWebViewProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setTagLine(String tagLine) {
        this.tagLine = tagLine;
        notifyItemChanged(1);
    }

    public void setTitle(String title) {
        this.title = title;
        notifyItemChanged(1);
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * Stores comment paging state for subclasses and rebinds only position 1.
     */
    public void setPage(int pageNumber, boolean hasMore) {
        this.pageNumber = pageNumber;
        this.hasMore = hasMore;
        notifyItemChanged(1);
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        notifyItemChanged(2);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * The single ad view bound into ITEM_AD rows; release detaches it from its parent and drops
     * the reference.
     */
    protected CommonAdView adView;

    /**
     * 站内推荐Item
     */
    protected List<SimilarRecommendList.Item> similarItems = new ArrayList<>();
    /**
     * Feed ads for the similar block keyed by adIndex; a similar item whose adIndex is a key here
     * is drawn as an ad, not as an article.
     */
    protected Map<Integer, AdCommon> adItems = new HashMap<>();
    /**
     * Tracks, per adIndex, whether the ad's first-visible refresh has run; setSimilarData resets
     * each key to false.
     */
    protected Map<Integer, Boolean> adShown = new HashMap<>();
    /**
     * FeedAdView instances built in the last similar-block bind, exposed through getAdViews; each
     * rebuild clears and refills it.
     */
    protected List<FeedAdView> adViews = new ArrayList<>();

    public void setSimilarData(List<SimilarRecommendList.Item> similarItems, Map<Integer, AdCommon> adItems, String adPageId) {
        // Empties whatever map is current before the new map is stored. If adItems is null, the
        // emptied map stays and adShown keeps its old keys.
        this.adItems.clear();
        this.adPageId = adPageId;
        // The caller's map itself is kept, not a copy, and every one of its keys gets an adShown
        // flag of false so each ad can report its first showing once.
        if (adItems != null) {
            this.adItems = adItems;
            Iterator iterator = adItems.entrySet().iterator();
            adShown.clear();
            while (iterator.hasNext()) {
                HashMap.Entry<Integer, AdCommon> entry = (HashMap.Entry) iterator.next();
                Integer key = entry.getKey();
                adShown.put(key, false);
            }
        }
        this.similarItems.clear();
        // similarItems must not be null here. The list is refilled in place because bound click
        // handlers read this same list.
        this.similarItems.addAll(similarItems);
        notifyDataSetChanged();
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyItemChanged(1);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int index) {
        // The subclass's getItemViewType decides which row kind each position is; this switch
        // binds all kinds but the top holder.
        final int type = getItemViewType(index);
        switch (type) {
            case ITEM_HEAD:
                bindHeaderHolder(viewHolder);
                break;
            case ITEM_COMMENT:
                // Comment rows map to comments[index - 4], so position 4 shows the first comment
                // and position 9 the sixth. Both branches compute the same index.
                int _index = index;
                CommentViewHolder holder = (CommentViewHolder) viewHolder;
                FeedComment.Comment comment;
                if (this instanceof VideoAdapter) {
                    _index = index;
                    comment = comments.get(_index - 4);
                } else {
                    _index = index;
                    comment = comments.get(_index - 4);
                }
                if (comment != null) {
                    holder.commentView.setVisibility(View.VISIBLE);
                    holder.commentView.setComment(comment);
                } else {
                    holder.commentView.setVisibility(View.GONE);
                }
                break;
            case ITEM_FOOTER:
                // The footer is hidden while there are no comments, and then the load-more state
                // is not visible to the user.
                footerView.setVisibility(comments == null || comments.size() <= 0 ? View.GONE : View.VISIBLE);
                footerView.showState(footerState);
                break;
            case ITEM_COMMENT_HEADER:
                CommentHeaderHolder headerHolder = (CommentHeaderHolder) viewHolder;
                // The rob-sofa prompt shows only when the list is empty; the number in brackets
                // comes from commentCount, not from comments.size().
                headerHolder.robSofaView.setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
                headerHolder.commentNumText.setText("(" + commentCount + ")");
                break;
            case ITEM_CATEGORY_TAG:
                // Reports the category event on the first tag bind only, then flips the flag so
                // later binds stay silent.
                if (!categoryReported) {
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_CATEGORYL);
                    categoryReported = true;
                }
                FeedCategoryTagHolder tagHolder = (FeedCategoryTagHolder) viewHolder;
                String strCategory = ResourceUtils.getStringRes(R.string.feed_details_category_tag);
                // The string resource holds a "|" placeholder that becomes categoryName.
                // categoryName must be set first, because String.replace throws on a null
                // replacement.
                String strs = strCategory.replace("|", categoryName);
                SpannableString spannableString = new SpannableString(strs);
                // The span covers from 「 through 」 inclusive. For "see 「Weather」 news" it spans
                // offsets 4 to 13. The template must contain both brackets in that order, or
                // setSpan throws.
                int tag1 = strs.indexOf("「");
                int tag2 = strs.indexOf("」") + 1;
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4294ea")), tag1, tag2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tagHolder.tagText.setText(spannableString);
                tagHolder.tagText.setOnClickListener(headerClickListener);
                break;
            case ITEM_AD:
                ADViewHolder adHolder = (ADViewHolder) viewHolder;
                // The shared ad view is moved in only when this container is empty or the ad view
                // has no parent. Otherwise it is already in place and re-adding it would trigger
                // the one-parent exception.
                if (adView != null && adHolder.adContainer != null) {
                    if (adHolder.adContainer.getChildCount() == 0 || adView.getParent() == null) {
                        // Clears the old parent entirely, dropping the ad view and anything else
                        // in that container, so the ad view can join this holder's container.
                        if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) adView.getParent()).removeAllViews();
                        }
                        adHolder.adContainer.removeAllViews();
                        adHolder.adContainer.addView(adView);
                    }
                }
                // The ad row shows only if the ad view itself is visible and the user is not VIP;
                // vipRecommend is loaded by initVipState.
                if (adView != null && adView.getVisibility() == View.VISIBLE && !vipRecommend) {
                    adHolder.adContainer.setVisibility(View.VISIBLE);
                    int nextType = getItemViewType(index + 1);
                    // The divider under the ad appears only when the next row is a comment, so it
                    // separates the ad from the comment list.
                    adHolder.adLine.setVisibility(nextType == ITEM_COMMENT ? View.VISIBLE : View.GONE);
                } else {
                    adHolder.adContainer.setVisibility(View.GONE);
                    adHolder.adLine.setVisibility(View.GONE);
                }
                break;
            case ITEM_SIMILAR:
                SimilarViewHolder simHolder = (SimilarViewHolder) viewHolder;
                // With no recommendations, both parts of the block are hidden and no views are
                // built.
                if (similarItems.size() <= 0) {
                    simHolder.headerLayout.setVisibility(View.GONE);
                    simHolder.similarLayout.setVisibility(View.GONE);
                    return;
                }
                // A holder whose header is already visible keeps its built rows and returns at
                // once, so the block is built once per holder rather than on every bind.
                if (simHolder.headerLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                simHolder.headerLayout.setVisibility(View.VISIBLE);
                simHolder.similarLayout.setVisibility(View.VISIBLE);
                if (this instanceof VideoAdapter) {
                    simHolder.relativeFeedText.setText(R.string.recommend_splendid);
                } else {
                    simHolder.relativeFeedText.setText(R.string.similar_recommend);
                }
                // Old rows and the old ad-view list are dropped before the rebuild, so getAdViews
                // only returns ads from the current build.
                simHolder.similarLayout.removeAllViews();
                if (adViews != null)
                    adViews.clear();
                for (int i = 0; i < similarItems.size(); i++) {
                    View view;
                    final SimilarRecommendList.Item item = similarItems.get(i);
                    // An item becomes an ad row only when its adIndex is non-negative and present
                    // in adItems; any other item falls through to the article layouts.
                    if (item.adIndex > -1 && adItems.containsKey(item.adIndex)) {
                        view = inflater.inflate(R.layout.item_zakerfragment_ad, null);
                        final FeedAdView feedAdView = (FeedAdView) view.findViewById(R.id.feedAdView);
                        if (adViews != null)
                            adViews.add(feedAdView);
                        // The visibility callback reveals the ad. The adShown check makes
                        // refreshShowState(true, true) run only on the first visible event for
                        // each adIndex until setSimilarData resets the flags.
                        feedAdView.showAd(adItems.get(item.adIndex), new AbsCommonViewVisibleListenerImpl(feedAdView) {
                            @Override
                            public void onAdViewVisible() {
                                feedAdView.setVisibility(View.VISIBLE);
                                if (adShown != null && adShown.containsKey(item.adIndex) && adShown.get(item.adIndex) != null) {
                                    if (!adShown.get(item.adIndex)) {
                                        feedAdView.refreshShowState(true, true);
                                        adShown.put(item.adIndex, true);
                                    }
                                }
                            }

                            @Override
                            public void onAdViewGone(MojiAdGoneType goneType) {
                            }
                        }, adPageId);
                    } else {
                        // Items with show_type 9 or 7 use the layout with play count and play
                        // time; every other type takes the non-video path below.
                        if ((item.show_type == 9 || item.show_type == 7)) {
                            //视频
                            view = inflater.inflate(R.layout.details_item_similar_item, null);
                            ImageView picture = (ImageView) view.findViewById(R.id.iv_pic);
                            TextView title = (TextView) view.findViewById(R.id.tv_title);
                            TextView resource = (TextView) view.findViewById(R.id.tv_source);
                            TextView commentNum = (TextView) view.findViewById(R.id.tv_recommend_comment_num);
                            ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_play);
                            TextView tvPlayTime = (TextView) view.findViewById(R.id.tv_play_time);
                            TextView tvPlayNum = (TextView) view.findViewById(R.id.tv_paly_num);
                            TextView time = (TextView) view.findViewById(R.id.tv_time);
                            // The item's position in similarItems is stored on the view so the
                            // click handler can find its neighbours.
                            view.setTag(R.id.id_tag, i);
                            time.setVisibility(View.GONE);
                            commentNum.setVisibility(View.GONE);
                            title.setText(item.feed_title);
                            if (item.image_info != null && item.image_info.size() > 0) {
                                ImageUtils.loadImage(context, item.image_info.get(0).full_image_url, picture, R.drawable.zaker_default_image);
                            }
                            resource.setVisibility(TextUtils.isEmpty(item.source) ? View.GONE : View.VISIBLE);
                            resource.setText(item.source);
                            // A zero or negative browse count hides the play-count text instead of
                            // showing a zero.
                            if (item.browse_number > 0) {
                                tvPlayNum.setText(GlobalUtils.formatCount(item.browse_number) + context.getString(R.string.paly_num));
                            } else {
                                tvPlayNum.setVisibility(View.GONE);
                            }
                            tvPlayTime.setText(item.time);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SimilarRecommendList.Item forwardItem = null;
                                    // The neighbour items are looked up from the stored position,
                                    // and ad items among them are replaced with null.
                                    int index = (int) v.getTag(R.id.id_tag);
                                    int previousIndex = index - 1;
                                    int nextIndex = index + 1;
                                    // For items [A, ad, B], clicking B (index 2) finds the ad at
                                    // index 1, so forwardItem becomes null; index 3 is out of
                                    // range, so backItem stays null.
                                    if (previousIndex >= 0 && previousIndex < similarItems.size()) {
                                        forwardItem = similarItems.get(previousIndex);
                                        if (forwardItem.adIndex > -1 && adItems.containsKey(forwardItem.adIndex))
                                            forwardItem = null;
                                    }
                                    SimilarRecommendList.Item backItem = null;
                                    if (nextIndex < similarItems.size()) {
                                        backItem = similarItems.get(nextIndex);
                                        if (backItem.adIndex > -1 && adItems.containsKey(backItem.adIndex))
                                            backItem = null;
                                    }
                                    // Only onSimilarItemClick handles video items; the base
                                    // version does nothing, so subclasses must override it to open
                                    // anything.
                                    onSimilarItemClick(item, forwardItem, backItem);
                                }
                            });
                        } else {
                            //非视频
                            if (item.image_info != null && item.image_info.size() < 3) {
                                // Non-null image lists with fewer than three images use the
                                // single-picture layout with its play widgets hidden. A null list
                                // or three or more images take the three-picture layout.
                                view = inflater.inflate(R.layout.details_item_similar_item, null);
                                TextView tvPlayNum = (TextView) view.findViewById(R.id.tv_paly_num);
                                ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_play);
                                TextView tvPlayTime = (TextView) view.findViewById(R.id.tv_play_time);
                                tvPlayNum.setVisibility(View.GONE);
                                ivPlay.setVisibility(View.GONE);
                                tvPlayTime.setVisibility(View.GONE);
                            } else {
                                //三图
                                view = inflater.inflate(R.layout.details_item_similar_pic3_item, null);
                                // A null image list hides the picture strip. Otherwise images 1
                                // and 2 fill the two extra slots and image 0 fills the main
                                // picture below.
                                LinearLayout imglist = (LinearLayout) view.findViewById(R.id.ll_image_list);
                                if (item.image_info == null) {
                                    imglist.setVisibility(View.GONE);
                                } else {
                                    imglist.setVisibility(View.VISIBLE);
                                    ImageView leftTo = (ImageView) view.findViewById(R.id.iv_pic1);
                                    ImageView rightTo = (ImageView) view.findViewById(R.id.iv_pic2);
                                    ImageUtils.loadImage(context, item.image_info.get(1).full_image_url, leftTo, R.drawable.zaker_default_image);
                                    ImageUtils.loadImage(context, item.image_info.get(2).full_image_url, rightTo, R.drawable.zaker_default_image);
                                }
                            }
                            ImageView picture = (ImageView) view.findViewById(R.id.iv_pic);
                            TextView title = (TextView) view.findViewById(R.id.tv_title);
                            TextView resource = (TextView) view.findViewById(R.id.tv_source);
                            TextView commentNum = (TextView) view.findViewById(R.id.tv_recommend_comment_num);
                            if (item.image_info != null && item.image_info.size() > 0) {
                                ImageUtils.loadImage(context, item.image_info.get(0).full_image_url, picture, R.drawable.zaker_default_image);
                            }
                            title.setText(item.feed_title);
                            resource.setVisibility(TextUtils.isEmpty(item.source) ? View.GONE : View.VISIBLE);
                            resource.setText(item.source);
                            TextView time = (TextView) view.findViewById(R.id.tv_time);
                            // The time view is reused to show tag_new in red and is hidden when
                            // tag_new is empty.
                            if (TextUtils.isEmpty(item.tag_new)) {
                                time.setVisibility(View.GONE);
                            } else {
                                time.setVisibility(View.VISIBLE);
                                time.setTextColor(ResourceUtils.getDimenPixels(context, R.color.tag_text_red));
                                time.setText(item.tag_new);
                            }
                            // A comment count of zero hides the count text; other values are shown
                            // with the localized suffix.
                            if (item.comment_number == 0) {
                                commentNum.setVisibility(View.GONE);
                            } else {
                                commentNum.setVisibility(View.VISIBLE);
                                commentNum.setText(item.comment_number + DeviceTool.getStringById(R.string.feed_comment_num));
                            }
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A feed_id of zero or less opens ArticleDetailsActivity, any
                                    // positive id opens ZakerDetailsActivity, and both receive the
                                    // same bundle keys.
                                    Intent intent = new Intent(context, item.feed_id <= 0 ? ArticleDetailsActivity.class : ZakerDetailsActivity.class);
                                    Bundle bundle = new Bundle(5);
                                    bundle.clear();
                                    bundle.putLong("feeddetail_feed_id", new Long(item.feed_id));
                                    bundle.putString("feeddetail_title", "资讯");
                                    bundle.putString("feeddetail_rec_json", item.rec_json);
                                    bundle.putInt("feeddetail_from_type", 2);
                                    bundle.putInt("feeddetail_similar_recommend", 1);
                                    bundle.putString("feeddetail_feed_url", item.full_feed_url);
                                    bundle.putSerializable("feeddetail_feed_item", item);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    // After launching, the click is reported twice: once through
                                    // EventManager via reportRecommendClick, and once through
                                    // StatReportManager unless show_type is -2.
                                    reportRecommendClick(item);
                                    if (null != item) {
                                        switch (item.show_type) {
                                            case -2:
                                                break;
                                            case 7:
                                            case 9:
                                                StatReportManager.getInstance().reportFeedClick(item.full_feed_url, 4008, true);
                                                break;
                                            default:
                                                StatReportManager.getInstance().reportFeedClick(item.full_feed_url, 4008, false);
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Every item, whether ad, video or article, is appended in list order, so row
                    // order matches similarItems.
                    simHolder.similarLayout.addView(view);
                }
                break;
        }
    }

    /**
     * Builds the extra data from the item's feed_id and the adapter's sourceType. A JSON error is
     * only logged, and the event is still sent with whatever was put.
     */
    private void reportRecommendClick(SimilarRecommendList.Item itemData) {
        JSONObject exDataObject = new JSONObject();
        try {
            exDataObject.put("property1", itemData.feed_id);
            exDataObject.put("property4", sourceType);
        } catch (JSONException e) {
            MJLogger.e("AbsDetailAdapter", e);
        }
        // The host activity picks the event: FeedDetailsActivity sends the push variant without
        // extra data, ArticleDetailsActivity tags it with articleId, and any other host uses
        // pageId.
        if (context instanceof FeedDetailsActivity) {
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_RECOMMEND_PUSH_CLICK);
        } else if (context instanceof ArticleDetailsActivity) {
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_RECOMMEND_CLICK, articleId, exDataObject);
        } else {
            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_RECOMMEND_CLICK, pageId, exDataObject);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 0 is the subclass's top holder and ITEM_HEAD the info row that bindHeaderHolder
        // binds. Any unlisted type, including ITEM_FOOTER, builds a new footer.
        switch (type) {
            case 0:
                return createHeaderHolder(viewGroup);
            case ITEM_HEAD:
                return createInfoHolder(viewGroup);
            case ITEM_CATEGORY_TAG:
                View tagView = inflater.inflate(R.layout.details_item_feed_category_tag, viewGroup, false);
                return new FeedCategoryTagHolder(tagView);
            case ITEM_SIMILAR:
                View similarView = inflater.inflate(R.layout.details_item_similar, viewGroup, false);
                // Creating the similar holder counts as the block being shown, so the exposure
                // event is sent here once per holder, not on each bind. Video adapters report with
                // videoId.
                if (this instanceof VideoAdapter) {
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_VIDEO_RECOMMEND, videoId + "");
                } else {
                    JSONObject exDataObject = new JSONObject();
                    try {
                        exDataObject.put("property4", sourceType);
                    } catch (JSONException e) {
                        MJLogger.e("AbsDetailAdapter", e);
                    }
                    // The same host-based choice as reportRecommendClick applies: push variant,
                    // articleId or pageId.
                    if (context instanceof FeedDetailsActivity) {
                        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_RECOMMEND_PUSH);
                    } else if (context instanceof ArticleDetailsActivity) {
                        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_RECOMMEND, articleId, exDataObject);
                    } else {
                        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_RECOMMEND, pageId, exDataObject);
                    }
                }
                return new SimilarViewHolder(similarView);
            case ITEM_AD:
                View adView = inflater.inflate(R.layout.details_item_ad, viewGroup, false);
                return new ADViewHolder(adView);
            case ITEM_COMMENT: {
                CommentView commentLayout = new CommentView(context);
                return new CommentViewHolder(commentLayout);
            }
            case ITEM_COMMENT_HEADER: {
                View commentHeaderView = inflater.inflate(R.layout.details_item_comment_header, viewGroup, false);
                return new CommentHeaderHolder(commentHeaderView);
            }
            default: {
                return new FooterViewHolder(new CommentFooterView(context));
            }
        }
    }

    /**
     * Empties comments and similar items in place. Ads in adItems and the adShown flags are kept
     * until the next setSimilarData.
     */
    public void clearData() {
        comments.clear();
        similarItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; it changes on the next build of the similar block.
     */
    public List<FeedAdView> getAdViews() {
        return adViews;
    }

    /**
     * Meant for the end of the adapter's life: after it, context is null and listener callbacks
     * stop.
     */
    public void release() {
        context = null;
        replyCommentListener = null;
        // Views that already hold this listener keep it. Their clicks then do nothing, because
        // userHandlerListener is null by then.
        headerClickListener = null;
        userHandlerListener = null;
        progressListener = null;
        // Detaches the shared ad view from whichever container holds it so that container no
        // longer keeps a reference to it.
        if (adView != null && adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        adView = null;
    }

    /**
     * Reads the VIP flag from process preferences; call it before ad rows bind, since they read
     * vipRecommend only at bind time.
     */
    public void initVipState() {
        MJLogger.print("xyzvip", "        feed底部推荐 vip ");
        vipRecommend = new ProcessPrefer().isVip();
    }

    /**
     * Builds the holder for view type 0.
     */
    abstract RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup);

    /**
     * Binds rows of type ITEM_HEAD, which createInfoHolder builds.
     */
    protected abstract void bindHeaderHolder(RecyclerView.ViewHolder headHolder);

    /**
     * When true, the ad row stays hidden even if the ad view is visible.
     */
    protected boolean vipRecommend = false;

    /**
     * Builds the holder for ITEM_HEAD rows.
     */
    abstract RecyclerView.ViewHolder createInfoHolder(ViewGroup viewGroup);

    /**
     * Hook run from the footer holder's constructor after the default texts and colours are set,
     * so overrides can change them.
     */
    public void onFooterCreated(CommentFooterView footerView) {
    }

    /**
     * Receives a clicked video recommendation with its neighbours, which are null at list ends or
     * when a neighbour is an ad.
     */
    public void onSimilarItemClick(SimilarRecommendList.Item item, SimilarRecommendList.Item forwardItem, SimilarRecommendList.Item backItem) {
    }

    /**
     * Hook run from the comment header's constructor with the background and sofa views, before
     * the sofa click listener is attached.
     */
    protected void bindSofaBackground(View background, View sofaView) {
    }

    /**
     * No-op hooks for subclasses; nothing in this class calls them.
     */
    public void onViewAttached() {
    }

    public void onViewDetached() {
    }

    protected class CommentViewHolder extends RecyclerView.ViewHolder {
        private CommentView commentView;

        /**
         * The item view must be a CommentView; reply events go to the reply listener set at the
         * time the holder is created.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            commentView = (CommentView) itemView;
            // A listener set later through setReplyCommentListener reaches only holders created
            // after that call.
            commentView.setOnReplyCommentListener(replyCommentListener);
        }

    }

    protected class SimilarViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout similarLayout;
        private RelativeLayout headerLayout;
        private TextView relativeFeedText;

        /**
         * Holds the block's header, its title text and the container into which the adapter's bind
         * adds one view per recommendation.
         */
        public SimilarViewHolder(View itemView) {
            super(itemView);
            similarLayout = (LinearLayout) itemView.findViewById(R.id.ll_similar_recommend_layout);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            relativeFeedText = (TextView) itemView.findViewById(R.id.tv_relative_feed);
        }

    }

    /**
     * adContainer receives the shared ad view; adLine is the divider shown only above a comment
     * row.
     */
    protected class ADViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;
        private View adLine;

        public ADViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_ad_view);
            adLine = itemView.findViewById(R.id.v_line);
        }

    }

    protected class CommentHeaderHolder extends RecyclerView.ViewHolder {
        private View robSofaView;
        private TextView commentNumText;
        private View sofaView;
        private View backgroundView;

        public CommentHeaderHolder(View itemView) {
            super(itemView);
            commentNumText = (TextView) itemView.findViewById(R.id.tv_comment_num);
            robSofaView = itemView.findViewById(R.id.v_rob_sofa);
            sofaView = itemView.findViewById(R.id.tv_sofa);
            backgroundView = itemView.findViewById(R.id.fl_background);
            // The subclass hook runs before the sofa listener is set, so the hook cannot rely on
            // that listener yet.
            bindSofaBackground(backgroundView, sofaView);
            // A sofa tap goes through headerClickListener to onSofaClick.
            sofaView.setOnClickListener(headerClickListener);
        }
    }

    /**
     * Holds the category tag text, which the bind fills with the coloured category string and
     * wires to headerClickListener.
     */
    protected class FeedCategoryTagHolder extends RecyclerView.ViewHolder {
        private TextView tagText;

        public FeedCategoryTagHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }

    protected class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            // Each new footer holder replaces the adapter's footerView, so setFooterState and
            // binding act on the most recently created footer.
            footerView = (CommentFooterView) itemView;
            // The footer starts hidden; binding shows it once there is at least one comment.
            footerView.setVisibility(View.GONE);
            footerView.setDoneTextColor(R.color.c_4294ea);
            footerView.setArrowVisible(false);
            footerView.setDoneText(DeviceTool.getStringById(R.string.footer_load_more_3));
            footerView.setLoadingText(DeviceTool.getStringById(R.string.loading_more));
            footerView.setNoMoreText(DeviceTool.getStringById(R.string.no_more_comment_1));
            footerView.setFailText(DeviceTool.getStringById(R.string.server_error));
            // Called last, so the subclass sees and can change the defaults set above.
            onFooterCreated(footerView);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click asks for more only if the footer reports it can load more and a
                    // listener is set; otherwise the tap does nothing.
                    if (footerView.canLoadMore() && userHandlerListener != null) {
                        userHandlerListener.onLoadMore();
                        // The footer switches to state 1 right after the request, without a
                        // rebind.
                        footerView.showState(1);
                    }
                }
            });
        }

    }
}
