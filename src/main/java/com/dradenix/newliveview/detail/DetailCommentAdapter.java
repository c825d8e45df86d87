/*
 * Feeds a RecyclerView on the picture detail screen with five fixed rows (large picture, uploader
 * info, an ad slot, recommended pictures, comment heading), then one row per entry in the comment
 * list, then a load-more footer. The owning fragment pushes data in through setDetailResult,
 * setCommentResult, addComment, removeComment and addSelfPraise, and each of these updates the
 * shared lists and counters and then asks the RecyclerView to redraw. Each time a comment page
 * arrives, setCommentResult requests comment-list ads, and updateAdComments splices ad
 * placeholders into that same comment list, so comment indexes and ad indexes live in one list.
 * The header and fixed-ad holders are created once in the constructor and handed back for their
 * view types, and most taps from the rows land in the single onClick dispatcher.
 */
package com.dradenix.newliveview.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.snsforum.PictureCommentPraiseRequest;
import com.dradenix.http.snsforum.entity.PictureComment;
import com.dradenix.http.snsforum.entity.PictureCommentListResult;
import com.dradenix.http.snsforum.entity.PictureDetail;
import com.dradenix.http.snsforum.entity.PictureDetailResult;
import com.dradenix.http.snsforum.entity.PicturePraise;
import com.dradenix.http.snsforum.entity.PictureRecommend;
import com.dradenix.http.snsforum.entity.PictureReplyComment;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.common.CommonAdCallback;
import com.dradenix.mjad.common.config.AdCommonParamsBuilder;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.common.view.multi.AbsMultiViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.multi.AbsMultiViewVisibleListenerWithMutilView;
import com.dradenix.mjad.common.view.multi.MultiAdView;
import com.dradenix.mjad.common.view.multi.interfaces.IMojiAd;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.ipc.view.CommentFooterView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentPraiseView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.base.view.FoldableTextView;
import com.dradenix.newliveview.dynamic.PreViewImageActivity;
import com.dradenix.newliveview.rank.view.PictureRecommendView;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that child views built by the holders and by bindPraiseAvatars can
 * all pass this adapter as their click handler, to be told apart by view id or tag.
 */
public class DetailCommentAdapter extends AbsRecyclerAdapter implements View.OnClickListener {

    /**
     * Holds real comments and ad placeholders (PictureComment with isAd true) in display order;
     * entry i is drawn at adapter position i + 5 because five fixed rows come first.
     */
    private ArrayList<PictureComment> comments = new ArrayList<>();
    /**
     * Users who praised the picture, with the signed-in user's own praise put at the front by
     * addSelfPraise; drawn as avatars in the info row.
     */
    private ArrayList<PicturePraise> praiseList = new ArrayList<>();
    /**
     * The recommend row shows up to the first three entries; the whole list is turned into
     * thumbnails when one of them is opened.
     */
    private ArrayList<PictureRecommend> recommendList = new ArrayList<>();
    /**
     * Comment holders read this only in their constructor, so it has to be set before the
     * RecyclerView creates its first comment row for those rows to get it.
     */
    private LiveViewReplyCommentView.OnReplyCommentListener replyCommentListener;
    /**
     * Total shown in the comment heading; replaced by the server count on each non-empty page,
     * then moved by one for each local add or remove, replies included.
     */
    private int commentCount;
    /**
     * Null until setDetailResult runs; most bind paths return early or hide content while it is
     * null.
     */
    private PictureDetail pictureDetail;
    /**
     * Footer state passed to CommentFooterView.showState; 4 makes a footer tap do nothing, 3 is
     * set when more pages exist, and the footer's own click shows state 1 while loading.
     */
    public int footerState = 3;
    /**
     * Assigned by the FooterViewHolder constructor, so it points at the most recently created
     * footer view.
     */
    private CommentFooterView footerView;
    /**
     * Created once and returned for view type 1, so the same header view and its loaded image
     * survive rebinds and can be read through getHeaderDrawable.
     */
    private DetailHeaderViewHolder headerHolder;
    private PictureDetailFragment fragment;
    /**
     * Created once and returned for view type 7, so bindAdView and getAdView act on the view that
     * sits in the list.
     */
    private AdViewHolder adHolder;
    /**
     * Keeps the activity-show event to one report per adapter.
     */
    private boolean activityShown;
    /**
     * Set from outside; when true the info row shows an error view instead of content.
     */
    public boolean loadFailed;
    private ThumbPictureItem headerItem;
    /**
     * Built on the first tap on the big picture from the pictureDetail held at that moment, then
     * reused on later taps.
     */
    private ArrayList<PictureDetail> previewList;
    public int lastViewType = -1;
    /**
     * Maps each ad's 0-based insert index to its AdCommon; bind looks up ad data here by a
     * placeholder's insert index, and updateAdComments uses it to tell a replace from an insert.
     */
    private Map<Integer, Object> adPositions = new HashMap<>();
    private OnPictureRecommendClickListener recommendClickListener;

    /**
     * Both holders are inflated with a null parent, so their root layout params from XML are
     * dropped; that is why the header sets its own RecyclerView.LayoutParams. headerItem is
     * assigned before the header holder is built because its constructor reads it to size and fill
     * the picture from the thumbnail before any detail data arrives.
     */
    public DetailCommentAdapter(Context context, ThumbPictureItem pictureItem, PictureDetailFragment fragment) {
        super(context);
        this.fragment = fragment;
        headerItem = pictureItem;
        headerHolder = new DetailHeaderViewHolder(this.inflater.inflate(R.layout.item_detail_header, null));
        adHolder = new AdViewHolder(this.inflater.inflate(R.layout.item_pic_detail_ad_footer, null));
    }

    /**
     * Sends a praise for one comment of the current picture; needs both the comment and
     * pictureDetail, since the request carries the picture id and the comment id.
     */
    private void praiseComment(PictureComment comment) {
        if (comment == null || pictureDetail == null) {
            return;
        }
        // Final copy so the callback can update the same comment object that the row is bound to.
        final PictureComment target = comment;
        PictureCommentPraiseRequest praiseRequest = new PictureCommentPraiseRequest(pictureDetail.id, comment.comment_id);
        praiseRequest.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                // On an OK response the local comment is marked praised and its count raised by
                // one without reloading, and the whole list is redrawn to show it.
                if (mjBaseRespRc != null && mjBaseRespRc.OK()) {
                    target.is_praise = true;
                    target.praise_num++;
                    notifyDataSetChanged();
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_PIC_COMMENT_PRAISE, pictureDetail.id + "");
                } else {
                    if (mjBaseRespRc != null) {
                        ToastTool.showMessage(mjBaseRespRc.getDesc());
                    }
                    // Passing null makes onFailed return at once, so a rejected response shows
                    // only the server's description and not the network toast.
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if (e == null) {
                    return;
                }
                // Reached only with a real exception from the request layer.
                ToastTool.showToast(R.string.network_exception);
            }
        });
    }

    /**
     * Splices comment ads into the comment list. Each ad's module_index counts from 1 and is
     * turned into a 0-based list index in place; an ad whose index lies beyond the end of the list
     * is skipped. Example: with 10 comments, module_index 3 becomes 2, so the placeholder goes to
     * comments[2] and adapter position 7. An index placed last round and still inside the list is
     * replaced in place; otherwise the placeholder is inserted and later entries shift down by
     * one.
     */
    private void updateAdComments(List<CommonAdControl> ads) {
        if (ads != null && ads.size() > 0) {
            Map<Integer, Object> mapPositions = new HashMap<>();
            for (CommonAdControl control : ads) {
                // Ads without an image URL get no row.
                if (control == null || control.getAdInfo().imageInfo == null || TextUtils.isEmpty(control.getAdInfo().imageInfo.imageUrl)) {
                    continue;
                }

                // Allows module_index - 1 to equal comments.size(), which appends the ad after the
                // last comment.
                if (control.getAdInfo().module_index - 1 > comments.size()) continue;

                // The decrement writes into the ad's own data, and that same object is stored in
                // mapPositions below, so bind later sees the 0-based value.
                control.getAdInfo().module_index--;
                if (control.getAdInfo().module_index < 0) continue;

                PictureComment insertComment = new PictureComment();
                insertComment.setAd(true);
                // A fresh placeholder starts unrecorded, so its exposure is reported again the
                // first time it is shown.
                insertComment.setHasRecorded(false);
                insertComment.setInsertIndex(control.getAdInfo().module_index);
                mapPositions.put(control.getAdInfo().module_index, control.getAdInfo());

                if (adPositions.containsKey(control.getAdInfo().module_index) && control.getAdInfo().module_index <= comments.size() - 1) {
                    comments.set(control.getAdInfo().module_index, insertComment);
                    // The + 5 skips the five fixed rows ahead of the comments.
                    notifyItemChanged(control.getAdInfo().module_index + 5);
                } else {
                    comments.add(control.getAdInfo().module_index, insertComment);
                    notifyItemInserted(control.getAdInfo().module_index + 5);
                }
            }
            // Stale ad rows are found through their placeholder's insert index, so shifts caused
            // by the insertions above do not matter.
            Iterator<PictureComment> staleIterator = comments.iterator();
            while (staleIterator.hasNext()) {
                PictureComment item = staleIterator.next();
                if (item != null && item.isAd() && !mapPositions.containsKey(item.getInsertIndex())) {
                    staleIterator.remove();
                }
            }
            // Full redraw after the removals above, whose positions were not reported one by one.
            notifyDataSetChanged();
            // The stored positions are replaced only after the list is rebuilt, so the containsKey
            // checks in the loop compared against the previous round.
            adPositions.clear();
            adPositions.putAll(mapPositions);
        } else {
            // A null or empty ad result removes all placeholders.
            clearAdComments();
        }
    }

    /**
     * Removes every ad placeholder from the list and then forgets all positions. The ad close
     * listener calls this, so closing one ad removes all of them.
     */
    private void clearAdComments() {
        Iterator<PictureComment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            PictureComment item = iterator.next();
            if (item != null && item.isAd()) {
                iterator.remove();
            }
        }
        // Clearing the positions makes the next updateAdComments insert placeholders rather than
        // replace entries.
        adPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns whatever drawable the header picture currently shows, thumbnail or full image, or
     * null after clearHeaderImage.
     */
    public Drawable getHeaderDrawable() {
        return headerHolder.imageView.bgImage.getDrawable();
    }

    /**
     * Exposes the fixed ad slot view at position 2 to callers outside the adapter.
     */
    public IMojiAd getAdView() {
        return adHolder != null ? adHolder.adView : null;
    }

    /**
     * Returns the first adapter position with the given view type, or -1; the loop stops before
     * the last position, so the footer row is not searched.
     */
    public int findItemPosition(int viewType) {
        int end = getItemCount() - 1;
        for (int i = 0; i < end; i++) {
            if (getItemViewType(i) == viewType) return i;
        }
        return -1;
    }

    /**
     * Adds a new top-level comment at the top of the list (adapter position 5) and/or a reply
     * under the comment whose id equals parentCommentId. Only the first matching parent gets the
     * reply, and its replies are expanded; if no parent matches, the reply is not added and the
     * count stays as it was. Both arguments may be given in one call.
     */
    public void addComment(PictureComment comment, PictureReplyComment replyComment, long parentCommentId) {
        if (comment != null) {
            comments.add(0, comment);
            commentCount++;
        }

        if (replyComment != null) {
            for (PictureComment parentComment : comments) {
                if (parentComment.getCommentId() == parentCommentId) {
                    parentComment.expandMoreComment = true;
                    if (parentComment.reply_comment_list == null) {
                        parentComment.reply_comment_list = new ArrayList<>();
                    }
                    parentComment.reply_comment_list.add(replyComment);
                    commentCount++;
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Requests the ad for the fixed slot at position 2. The listener hides the row when the ad
     * reports gone and shows it when visible, then asks the fragment to refresh its sticky state,
     * since the row's height has changed.
     */
    public void bindAdView() {
        if (adHolder != null && adHolder.adView != null) {
            MultiAdView multiAdView = adHolder.adView;
            AdCommonParamsBuilder builder = new AdCommonParamsBuilder();
            builder.setAdPosition(AdCommonInterface.AdPosition.POS_TIME_VIEW_COMMENTS_LIST);
            AbsMultiViewVisibleListenerImpl listener = new AbsMultiViewVisibleListenerImpl(adHolder.adView) {
                @Override
                public void handleGone(MojiAdGoneType type) {
                    if (adHolder == null || adHolder.view == null) return;
                    adHolder.view.setVisibility(View.GONE);
                }

                @Override
                public void notifyVisible() {
                    if (adHolder != null && adHolder.view != null) {
                        adHolder.view.setVisibility(View.VISIBLE);
                    }
                    if (fragment != null) fragment.refreshStickyState();
                }
            };
            builder.setMultiViewVisibleListener(listener);
            multiAdView.requestAds(builder);
        }
    }

    /**
     * Re-requests comment ads for the current list length, which includes any placeholders already
     * in it.
     */
    public void loadCommentAds() {
        loadAds(comments != null ? comments.size() : 0);
    }

    /**
     * Drops the header image view's drawable so the picture is released from the view.
     */
    public void clearHeaderImage() {
        if (headerHolder != null) {
            headerHolder.imageView.bgImage.setImageDrawable(null);
        }
    }

    /**
     * Changes the width inside the existing params object to the screen width; it takes effect on
     * the next layout of the header row.
     */
    public void adjustHeaderWidth() {
        ViewGroup.LayoutParams layoutParams = headerHolder.itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = DeviceTool.getScreenWidth();
        }
    }

    /**
     * With replyId -1, deletes the top-level comment whose id matches; otherwise deletes every
     * reply whose id equals replyId, under any comment. Each removed item lowers commentCount by
     * one, so replies under a deleted top-level comment are not subtracted.
     */
    public void removeComment(long commentId, long replyId) {
        Iterator<PictureComment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            PictureComment comment = iterator.next();
            if (comment.getCommentId() == commentId && replyId == -1) {
                iterator.remove();
                commentCount--;
                continue;
            }
            List<PictureReplyComment> replyComments = comment.getReplyCommentList();
            if (replyComments == null) continue;
            Iterator<PictureReplyComment> replyIterator = replyComments.iterator();
            while (replyIterator.hasNext()) {
                if (replyIterator.next().getReplyCommentId() == replyId) {
                    replyIterator.remove();
                    commentCount--;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Asks the ad service for comment-list ads sized to commentSize and hands the result to
     * updateAdComments; on failure nothing changes, so placeholders from an earlier round stay in
     * place.
     */
    private void loadAds(int commentSize) {
        new MojiAdRequest(context.getApplicationContext()).requestCommentsAd(commentSize, new CommonAdCallback() {
            @Override
            public void onSuccess(List<CommonAdControl> ads, String placeId) {
                updateAdComments(ads);
            }

            @Override
            public void onFailed(ERROR_CODE code, String msg) {
            }
        });
    }

    /**
     * Appends one page of comments, or replaces the list when refresh is true, and sets the footer
     * state. An empty page sets state 4 and leaves commentCount as it was. Otherwise the count is
     * taken from the server and the state becomes 3 if hasMore, else 4. Ads are then requested
     * again for the new list length.
     */
    public void setCommentResult(PictureCommentListResult result, boolean refresh, boolean hasMore) {
        // On refresh the list and the stored ad positions are both cleared.
        if (refresh) {
            comments.clear();
            adPositions.clear();
        }

        if (result.comment_list == null || result.comment_list.isEmpty()) {
            footerState = 4;
        } else {
            commentCount = result.comment_number;
            comments.addAll(result.comment_list);

            footerState = !hasMore ? 4 : 3;
        }

        notifyDataSetChanged();

        // On a page appended without refresh, the length passed here includes ad placeholders
        // already in the list.
        loadAds(comments != null ? comments.size() : 0);
    }

    /**
     * Stores the picture and replaces the praise and recommend lists only when the result carries
     * them, so a missing list keeps the earlier one.
     */
    public void setDetailResult(PictureDetailResult result) {
        pictureDetail = result.picture;

        if (result.like_list != null) {
            praiseList.clear();
            praiseList.addAll(result.like_list);
        }

        if (result.recommend_list != null) {
            recommendList.clear();
            recommendList.addAll(result.recommend_list);
        }

        // Redraws positions 0 to 3 (header, info, fixed ad and recommend rows); the comment
        // heading and comments are left as they are.
        notifyItemRangeChanged(0, 4);
    }

    public void setRecommendClickListener(OnPictureRecommendClickListener recommendClickListener) {
        this.recommendClickListener = recommendClickListener;
    }

    public void setReplyCommentListener(LiveViewReplyCommentView.OnReplyCommentListener replyCommentListener) {
        this.replyCommentListener = replyCommentListener;
    }

    @Override
    public int getItemCount() {
        // Five fixed rows plus the comments plus the footer; with no comments that is 6 rows and
        // the footer sits at position 5.
        return comments.size() + 6;
    }

    @Override
    public int getItemViewType(int position) {
        lastViewType = 2;
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 5;
        } else if (position == 2) {
            return 7;
        } else if (position == 3) {
            return 9;
        } else if (position == 4) {
            return 8;
        } else if (position == comments.size() + 5) {
            return 3;
        } else if (position == comments.size() + 6) {
            return 4;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 2:
                holder = new CommentViewHolder(new CommentView(context));
                break;
            case 8:
                holder = new CommentViewHeaderViewHolder(this.inflater.inflate(R.layout.item_comment_header, null));
                break;
            case 3:
                holder = new FooterViewHolder(new CommentFooterView(context));
                break;
            case 4:
                holder = new LatelyViewHolder(this.inflater.inflate(R.layout.item_detail_lately_view, null));
                break;
            case 1:
                holder = headerHolder;
                break;
            case 5:
                holder = new PictureInfoViewHolder(this.inflater.inflate(R.layout.item_detail_info, null));
                break;
            case 9:
                holder = new PictureRecommendHolder(this.inflater.inflate(R.layout.item_detail_picture_recommend, null));
                break;
            case 7:
                holder = adHolder;
                break;
            default:
                holder = new CommentViewHolder(new CommentView(context));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                if (pictureDetail == null) return;
                // Fits the picture to the portrait width while keeping its aspect ratio, then caps
                // the height. Example: portrait width 1080 and a 1000×2000 picture give height
                // 2160; if that exceeds PICTURE_MAX_HEIGHT the height becomes the maximum and
                // width = 1000 × max / 2000, half the maximum, so the ratio holds. A zero width or
                // height gives a square of the portrait width, and the check also keeps the
                // divisions off zero.
                int imageHeight, imageWidth;
                if (pictureDetail.width != 0 && pictureDetail.height != 0) {
                    imageHeight = (DeviceTool.getPortraitWidth() * pictureDetail.height) / pictureDetail.width;
                    if (imageHeight > PictureDetailActivity.PICTURE_MAX_HEIGHT) {
                        imageWidth = (pictureDetail.width * PictureDetailActivity.PICTURE_MAX_HEIGHT) / pictureDetail.height;
                        imageHeight = PictureDetailActivity.PICTURE_MAX_HEIGHT;
                    } else {
                        imageHeight = (DeviceTool.getPortraitWidth() * pictureDetail.height) / pictureDetail.width;
                        imageWidth = DeviceTool.getPortraitWidth();
                    }
                } else {
                    imageHeight = DeviceTool.getPortraitWidth();
                    imageWidth = DeviceTool.getPortraitWidth();
                }

                RecyclerView.LayoutParams params;
                // The row always spans the screen width and is at least PICTURE_MIN_HEIGHT tall,
                // even when the image inside is shorter.
                if (imageHeight < PictureDetailActivity.PICTURE_MIN_HEIGHT) {
                    params = new RecyclerView.LayoutParams(DeviceTool.getScreenWidth(), PictureDetailActivity.PICTURE_MIN_HEIGHT);
                } else {
                    params = new RecyclerView.LayoutParams(DeviceTool.getScreenWidth(), imageHeight);
                }

                headerHolder.itemView.setLayoutParams(params);

                ViewGroup.LayoutParams lp = headerHolder.imageView.getLayoutParams();
                if (lp != null) {
                    lp.width = imageWidth;
                    lp.height = imageHeight;
                }

                if (!TextUtils.isEmpty(pictureDetail.path)) {
                    // RGB_565 uses two bytes per pixel instead of four; noFade and noPlaceholder
                    // leave the thumbnail loaded by the holder constructor in the view until the
                    // full picture replaces it.
                    RequestCreator creator = Picasso.with(context).load(pictureDetail.path);
                    creator.config(Bitmap.Config.RGB_565);
                    creator.noFade();
                    creator.noPlaceholder();
                    creator.into(headerHolder.imageView.bgImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            headerHolder.progressBar.setVisibility(View.GONE);
                            // Labels are laid over the picture only after it loads; on error only
                            // the spinner is hidden.
                            headerHolder.imageView.setLabels(pictureDetail.tag_list);
                        }

                        @Override
                        public void onError() {
                            headerHolder.progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                // hot_status 0 means no tag; the custom tag set below makes this block run once
                // per header view, so each exposure event is logged once.
                if (headerHolder.imageView.hasCustomTag() || pictureDetail.hot_status == 0) {
                    return;
                }

                headerHolder.imageView.setCustomTag(pictureDetail.hot_status);
                if (pictureDetail.hot_status == 1) {
                    // 热图曝光
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_HOT_LABEL_SHOW, pictureDetail.id() + "");
                } else if (pictureDetail.hot_status == 2) {
                    // 首图曝光
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_FIRST_LABEL_SHOW, pictureDetail.id() + "");
                }
                break;
            case 2:
                CommentViewHolder commentHolder = (CommentViewHolder) holder;
                // Comment rows start at position 5, so position 5 reads comments.get(0).
                PictureComment comment = comments.get(position - 5);
                // A null entry or missing picture detail hides the row instead of binding it.
                if (comment == null || pictureDetail == null) {
                    commentHolder.commentView.setVisibility(View.GONE);
                    return;
                }

                commentHolder.commentView.setVisibility(View.VISIBLE);
                commentHolder.commentView.bind(comment, pictureDetail.sns_id);

                // Recycled holders move between ad and comment rows, so both branches set the
                // visibility of all three sections.
                if (comment.isAd()) {
                    commentHolder.commentView.getmCommentLayout().setVisibility(View.GONE);
                    commentHolder.commentView.getReplyCommentView().setVisibility(View.GONE);
                    commentHolder.commentView.getRlCommentAd().setVisibility(View.VISIBLE);

                    // The placeholder's insert index is the key its AdCommon was stored under in
                    // updateAdComments.
                    AdCommon adInfo = (AdCommon) adPositions.get(comment.getInsertIndex());
                    List data = new ArrayList<>(1);
                    data.add(adInfo);
                    AdCommonParamsBuilder builder = new AdCommonParamsBuilder();
                    builder.setAdList(data);
                    builder.setAdPosition(AdCommonInterface.AdPosition.POS_TIME_VIEW_COMMENTS_LIST_NEW);

                    builder.setMultiViewVisibleListener(new AbsMultiViewVisibleListenerWithMutilView(commentHolder.adView) {
                        @Override
                        public void onViewVisible(MultiAdView multiAdView) {
                            if (multiAdView == null) return;
                            // The flag on the placeholder keeps the exposure report to once per
                            // placeholder, even when the row is rebound on scroll.
                            if (!comment.isHasRecorded()) {
                                multiAdView.onShownChanged(true, true, false, false);
                                comment.setHasRecorded(true);
                            }
                        }

                        @Override
                        public void handleGone(MojiAdGoneType type) {

                        }
                    });
                    builder.setCloseListener(new AdViewCloseListener() {
                        @Override
                        public void onAdViewClose(String adPositionValue) {
                            // Closing any one comment ad removes all of them through
                            // clearAdComments.
                            clearAdComments();
                        }
                    });
                    commentHolder.adView.loadAdsWithTag(builder, adInfo.sessionId);
                    // Each holder owns one MultiAdView; the container is emptied and the view
                    // added again so the container holds only this ad.
                    commentHolder.commentView.getRlCommentAd().removeAllViews();
                    commentHolder.commentView.getRlCommentAd().addView(commentHolder.adView);
                } else {
                    commentHolder.commentView.getmCommentLayout().setVisibility(View.VISIBLE);
                    commentHolder.commentView.getReplyCommentView().setVisibility(View.VISIBLE);
                    commentHolder.commentView.getRlCommentAd().setVisibility(View.GONE);
                    commentHolder.commentView.setComment(comment);
                }
                break;
            case 8:
                CommentViewHeaderViewHolder headerViewHolder = (CommentViewHeaderViewHolder) holder;
                // Empty text for zero, otherwise the count in brackets; 12 shows "(12)".
                headerViewHolder.commentNumText.setText(commentCount == 0 ? "" : "(" + commentCount + ")");
                // The empty-state layout depends on the list size, which also counts ad
                // placeholders.
                if (comments.size() == 0) {
                    headerViewHolder.noCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.noCommentLayout.setVisibility(View.GONE);
                }
                break;
            case 5:
                PictureInfoViewHolder infoViewHolder = (PictureInfoViewHolder) holder;
                // On a failed detail load the header spinner is stopped as well, and the error
                // text depends on whether a network is available.
                if (loadFailed) {
                    headerHolder.progressBar.setVisibility(View.GONE);
                    if (!DeviceTool.isNetworkAvailable()) {
                        infoViewHolder.statusLayout.showErrorView(DeviceTool.getString(R.string.no_network));
                    } else {
                        infoViewHolder.statusLayout.showErrorView(DeviceTool.getString(R.string.server_error));
                    }
                } else {
                    infoViewHolder.statusLayout.showContent();
                }

                if (pictureDetail == null) {
                    // INVISIBLE keeps the row's space while the detail is missing.
                    infoViewHolder.infoRootLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                infoViewHolder.infoRootLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(pictureDetail.remark)) {
                    infoViewHolder.remarkLayout.setVisibility(View.VISIBLE);
                    infoViewHolder.remarkText.setText(pictureDetail.remark);
                } else {
                    infoViewHolder.remarkLayout.setVisibility(View.GONE);
                }
                // With no praises an invitation text is shown instead of avatars.
                if (pictureDetail.praise_num == 0) {
                    infoViewHolder.encouragePraiseText.setVisibility(View.VISIBLE);
                } else {
                    bindPraiseAvatars(infoViewHolder.praiseListLayout, praiseList);
                }

                // Hidden for anonymous uploads (sns_id 0) and for the signed-in user's own
                // picture, found by comparing the account key with the uploader id as a string.
                if (pictureDetail.sns_id == 0 || AccountProvider.getInstance().getAccountKey().equals(String.valueOf(pictureDetail.sns_id))) {
                    infoViewHolder.attentionButton.setVisibility(View.GONE);
                } else {
                    infoViewHolder.attentionButton.setVisibility(View.VISIBLE);
                }
                // is_followed is passed in both cases, so the button can show a mutual follow.
                if (pictureDetail.is_following) {
                    infoViewHolder.attentionButton.setFollowState(true, pictureDetail.is_followed);
                } else {
                    infoViewHolder.attentionButton.setFollowState(false, pictureDetail.is_followed);
                }
                ImageUtils.loadImage(context, pictureDetail.face, infoViewHolder.faceImage, R.drawable.default_user_face_male);
                infoViewHolder.faceImage.setCertificateType(pictureDetail.offical_type);
                // Name fallback: the anonymous-user text for sns_id 0, otherwise a default nick
                // built from the id.
                if (TextUtils.isEmpty(pictureDetail.nick)) {
                    if (pictureDetail.sns_id == 0) {
                        infoViewHolder.nickText.setText(R.string.no_login_user);
                    } else {
                        infoViewHolder.nickText.setText(GlobalUtils.getDefaultNick(pictureDetail.sns_id));
                    }
                } else {
                    infoViewHolder.nickText.setText(pictureDetail.nick);
                }
                // Line under the name: official title first, then the signature, then a
                // placeholder text.
                if (!TextUtils.isEmpty(pictureDetail.offical_title)) {
                    infoViewHolder.uploadTimeText.setText(pictureDetail.offical_title);
                } else {
                    if (TextUtils.isEmpty(pictureDetail.sign)) {
                        infoViewHolder.uploadTimeText.setText(R.string.no_sign);
                    } else {
                        infoViewHolder.uploadTimeText.setText(pictureDetail.sign);
                    }
                }

                infoViewHolder.uploadAddressText.setText(pictureDetail.city_name);

                bindPictureInfo(infoViewHolder);
                infoViewHolder.praiseNumText.setText(pictureDetail.praise_num == 0 ? "" : "(" + pictureDetail.praise_num + ")");

                if (!TextUtils.isEmpty(pictureDetail.msg)) {
                    infoViewHolder.lineView.setVisibility(View.VISIBLE);
                    infoViewHolder.contentText.setVisibility(View.VISIBLE);
                    infoViewHolder.contentText.setActivityId(pictureDetail.activity_id);
                    infoViewHolder.contentText.setContentText(pictureDetail.msg);
                    // Logged once per adapter, and only for pictures tied to an activity.
                    if (!activityShown && pictureDetail.activity_id > 0) {
                        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PIC_ACTIVITY_SHOW);
                        activityShown = true;
                    }
                } else {
                    infoViewHolder.lineView.setVisibility(View.GONE);
                    infoViewHolder.contentText.setVisibility(View.GONE);
                }

                break;
            case 3:
                // Hidden while the list is empty, so the footer only appears under comments.
                footerView.setVisibility(comments != null && comments.size() > 0 ? View.VISIBLE : View.GONE);
                footerView.setLoadingVisible(true);
                footerView.showState(footerState);
                break;
            case 9:
                PictureRecommendHolder recommendHolder = (PictureRecommendHolder) holder;
                recommendHolder.bindRecommends(recommendList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tap goes on only when Utils.isFastClick() returns true.
        if (!Utils.isFastClick()) return;

        int id = v.getId();
        if (id == R.id.face_default || id == R.id.tv_nick) {
            if (pictureDetail != null && pictureDetail.sns_id != 0) {
                AccountProvider.getInstance().startUserCenter(context, pictureDetail.sns_id);
            }
        } else if (id == R.id.iv_big_pic) {
            if (pictureDetail == null) return;

            if (previewList == null) {
                previewList = new ArrayList<>();
                previewList.add(pictureDetail);
            }

            Intent intent = new Intent(context, PreViewImageActivity.class);
            // Position 0 opens the preview at the first picture of previewList.
            Bundle bundle = new Bundle(5);
            bundle.putParcelableArrayList("extra_data_picture_list", previewList);
            bundle.putInt("extra_data_position", 0);
            intent.putExtras(bundle);

            // The context has to be a PictureDetailActivity because it is cast here; the launcher
            // animates from the header picture to the preview screen.
            ActivityTransitionLauncher launcher = ActivityTransitionLauncher.from((PictureDetailActivity) context);
            launcher.setSourceView(headerHolder.imageView.bgImage);
            launcher.setImageUrl(pictureDetail.path);
            launcher.setLegacyMode();
            launcher.setLegacyMode();
            launcher.start(intent);

            JSONObject object = new JSONObject();
            try {
                object.put("property3", pictureDetail.id());
            } catch (JSONException ignored) {
            }
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_PIC_BIG_CLICK, pictureDetail.id() + "", object);
        } else if (id == R.id.iv_no_data) {
            // The empty-comments image opens the reply input with no target comment, that is, for
            // a new top-level comment.
            if (replyCommentListener != null) {
                replyCommentListener.onReplyLayoutClick(null, null);
            }
        } else if (id == R.id.riv_item_face || id == R.id.tv_item_name) {
            // Comment avatar and name views carry their PictureComment as tag.
            PictureComment comment = (PictureComment) v.getTag();
            if (comment != null) {
                AccountProvider.getInstance().startUserCenter(context, comment.sns_id);
            }
        } else if (id == R.id.tv_item_content) {
            PictureComment comment = (PictureComment) v.getTag();
            if (replyCommentListener != null) {
                replyCommentListener.onReplyLayoutClick(v, comment);
            }
        } else if (id == R.id.ll_attention_layout && pictureDetail != null) {
            // Needs loaded detail; signed-in users toggle follow through the button itself, others
            // are sent to login from the fragment with request code 100 so the result returns
            // there.
            if (AccountProvider.getInstance().isLoggedIn()) {
                JSONObject object = new JSONObject();
                try {
                    object.put("property3", pictureDetail.id());
                } catch (JSONException ignored) {
                }

                if (pictureDetail.is_following) {
                    ((AttentionButton) v).cancelAttention(String.valueOf(pictureDetail.sns_id), pictureDetail.is_followed, 0);
                    // Event value "2" marks an unfollow and "1" a follow.
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_PIC_ATTENTION, "2", object);
                } else {
                    ((AttentionButton) v).addAttention(String.valueOf(pictureDetail.sns_id), pictureDetail.is_followed, 0);
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_PIC_ATTENTION, "1", object);
                }
            } else {
                AccountProvider.getInstance().startLoginActivityForResultFromFragment(fragment, 100);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "4");
            }
        } else {
            // Remaining clicks come from the praise row: avatars carry their PicturePraise and
            // open that user, while the trailing icon has a null tag and opens the full praise
            // list.
            PicturePraise praise = (PicturePraise) v.getTag();
            if (praise != null) {
                AccountProvider.getInstance().startUserCenter(context, praise.sns_id);
            } else {
                //加载更多
                Intent intent = new Intent(context, PicturePraiseListActivity.class);
                intent.putExtra("extra_data_type", 0);
                intent.putExtra("extra_data_id", pictureDetail.id);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shows the signed-in user's own praise at once: sets the new total, marks the picture praised
     * and puts an avatar built from the locally stored user info at the front of the praise list.
     * The sns_id is parsed from the account key, so that key must be numeric. Only the info row at
     * position 1 is redrawn.
     */
    public void addSelfPraise(int praiseNum) {
        if (pictureDetail == null) return;

        pictureDetail.praise_num = praiseNum;
        pictureDetail.is_praise = true;

        PicturePraise selfPraise = new PicturePraise();
        UserInfo userInfo = UserInfoSQLiteManager.getInstance(AppDelegate.getAppContext()).getUserInfo(AccountProvider.getInstance().getAccountKey());
        if (userInfo != null) {
            selfPraise.face = userInfo.face;
            selfPraise.nick = userInfo.nick;
            selfPraise.offical_type = userInfo.offical_type;
        }

        selfPraise.sns_id = Long.valueOf(AccountProvider.getInstance().getAccountKey());
        praiseList.add(0, selfPraise);
        notifyItemChanged(1);
    }

    /**
     * Shows each shooting detail that is present and counts them. Up to five lines show in full
     * without a toggle; with more, the layout shows five and the toggle appears. Example:
     * location, both times, device, weather and category present with browse_num 0 give six lines,
     * so five are shown and the toggle is visible with its expand text.
     */
    private void bindPictureInfo(PictureInfoViewHolder infoViewHolder) {
        if (pictureDetail == null) return;

        int lineCount = 0;

        if (!TextUtils.isEmpty(pictureDetail.location)) {
            lineCount++;
            infoViewHolder.shootLocationText.setVisibility(View.VISIBLE);
            // Each line is a label string from resources followed by the value.
            infoViewHolder.shootLocationText.setText(DeviceTool.getString(R.string.shoot_location) + pictureDetail.location);
        }

        if (pictureDetail.create_time != 0) {
            lineCount++;
            infoViewHolder.shootTimeText.setVisibility(View.VISIBLE);
            // Times are formatted with the pattern shown, year, month and day followed by hours
            // and minutes.
            infoViewHolder.shootTimeText.setText(DeviceTool.getString(R.string.shoot_time) + DateFormatTool.formatTime(pictureDetail.create_time, "yyyy年MM月dd日  HH:mm"));
        }

        if (pictureDetail.take_time != 0) {
            lineCount++;
            infoViewHolder.uploadText.setVisibility(View.VISIBLE);
            infoViewHolder.uploadText.setText(DeviceTool.getString(R.string.upload_time) + DateFormatTool.formatTime(pictureDetail.take_time, "yyyy年MM月dd日  HH:mm"));
        }

        if (!TextUtils.isEmpty(pictureDetail.device)) {
            lineCount++;
            infoViewHolder.shootDeviceText.setVisibility(View.VISIBLE);
            infoViewHolder.shootDeviceText.setText(DeviceTool.getString(R.string.shoot_device) + pictureDetail.device);
        }

        if (!TextUtils.isEmpty(pictureDetail.weather)) {
            lineCount++;
            infoViewHolder.weatherText.setVisibility(View.VISIBLE);
            infoViewHolder.weatherText.setText(DeviceTool.getString(R.string.weather_msg) + pictureDetail.weather);
        }

        if (pictureDetail.browse_num > 0) {
            lineCount++;
            infoViewHolder.browseNumText.setVisibility(View.VISIBLE);
            infoViewHolder.browseNumText.setText(DeviceTool.getString(R.string.browse_num) + pictureDetail.browse_num + "次");
        }

        if (!TextUtils.isEmpty(pictureDetail.block_name)) {
            lineCount++;
            infoViewHolder.picCategoryText.setVisibility(View.VISIBLE);
            infoViewHolder.picCategoryText.setText(DeviceTool.getString(R.string.picture_category_msg) + pictureDetail.block_name);
        }

        if (lineCount <= 5) {
            infoViewHolder.expandLayout.setShowMinLines(lineCount);
            infoViewHolder.switchLayout.setVisibility(View.GONE);
        } else {
            infoViewHolder.expandLayout.setShowMinLines(5);
            infoViewHolder.switchLayout.setVisibility(View.VISIBLE);
            infoViewHolder.expandText.setText("展开");
        }

        // 没有任何拍摄信息时隐藏信息区域
        if (TextUtils.isEmpty(pictureDetail.location) && pictureDetail.create_time == 0 && TextUtils.isEmpty(pictureDetail.device) &&
                TextUtils.isEmpty(pictureDetail.block_name) && TextUtils.isEmpty(pictureDetail.weather_msg)) {
            infoViewHolder.picInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out one row of praise avatars. Each slot is 27 dp wide plus a 7 dp left margin, 34 dp
     * in all, with 30 dp of width kept aside, so slots = (width − 30 dp) / 34 dp and the last slot
     * is the more icon. Example at 3 px per dp on a 1080 px width: (1080 − 90) / 102 = 9 slots; 3
     * praises need only 4 slots (3 avatars and the icon), while 20 praises fill 8 avatars and the
     * icon.
     */
    private void bindPraiseAvatars(LinearLayout layout, ArrayList<PicturePraise> praiseList) {
        layout.removeAllViews();
        int screenWidth = DeviceTool.getPortraitWidth();
        int linePhotoNum = (screenWidth - DeviceTool.dpToPx(30)) / DeviceTool.dpToPx(34);
        // A null or empty list leaves the row empty, with no more icon.
        if (praiseList != null && praiseList.size() != 0) {
            if (linePhotoNum >= praiseList.size() + 1) {//最后一个显示为查看更多
                linePhotoNum = praiseList.size() + 1;
            }
            for (int iImage = 0; iImage < linePhotoNum; iImage++) {
                if (iImage == linePhotoNum - 1) {
                    ImageView iv = new ImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceTool.dpToPx(27), DeviceTool.dpToPx(27));
                    layoutParams.leftMargin = DeviceTool.dpToPx(7);
                    iv.setLayoutParams(layoutParams);
                    // A null tag is how onClick tells the more icon from an avatar.
                    iv.setTag(null);
                    iv.setImageResource(R.drawable.icon_more_praise);
                    iv.setOnClickListener(this);
                    layout.addView(iv);
                } else {
                    CertificateRoundImageView iv = new CertificateRoundImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceTool.dpToPx(27), DeviceTool.dpToPx(27));
                    layoutParams.leftMargin = DeviceTool.dpToPx(7);
                    iv.setLayoutParams(layoutParams);
                    String url = praiseList.get(iImage).face;
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageUtils.loadImage(context, url, iv, R.drawable.default_user_face_male);
                    iv.setCertificateType(praiseList.get(iImage).offical_type);
                    iv.setTag(praiseList.get(iImage));
                    iv.setOnClickListener(this);
                    iv.setBorderOutsideColor(Color.parseColor("#f2f2f2"));
                    iv.setBorderThickness(1);
                    layout.addView(iv);
                }
            }
        }
    }

    /**
     * Plain holder for view type 4 with no behaviour of its own.
     */
    private class LatelyViewHolder extends RecyclerView.ViewHolder {
        public LatelyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the ad row's root so the visibility callbacks can hide or show the whole row.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private MultiAdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            adView = (MultiAdView) itemView.findViewById(R.id.cav_pic_detail);
        }
    }

    /**
     * Configures the footer once and stores it in the adapter's footerView field so bind can set
     * its state.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
            footerView = (CommentFooterView) view;
            footerView.setFooterViewHeight(44);
            footerView.setTextColor(R.color.c_999999);
            footerView.setDoneTextColor(R.color.c_4294ea);
            footerView.setDoneText(DeviceTool.getString(R.string.footer_load_more_3));
            footerView.setNoMoreText(DeviceTool.getString(R.string.liveview_no_more_comment));
            footerView.setFailText(DeviceTool.getString(R.string.server_error));
            footerView.setLoadingText(DeviceTool.getString(R.string.loading_more));
            footerView.setLoadingVisible(false);
            footerView.setArrowVisible(false);
            // Starts hidden; bind shows it once there are comments.
            footerView.setVisibility(View.GONE);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State 4 means no more pages, so the tap is ignored; otherwise the fragment
                    // loads the next page and the footer shows state 1 until setCommentResult sets
                    // a new state.
                    if (footerState == 4) {
                        return;
                    }
                    fragment.loadComments(fragment.pictureId, false, 1);
                    footerView.setLoadingVisible(true);
                    footerView.showState(1);
                }
            });

        }
    }

    /**
     * Each comment holder gets its own MultiAdView, used only when the row is bound to an ad
     * placeholder.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private CommentView commentView;
        private MultiAdView adView = new MultiAdView(context);

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentView = (CommentView) itemView;
            commentView.setShowPraise(true);
            // Captures the listener as it is at creation time; later calls to
            // setReplyCommentListener do not reach this holder.
            commentView.setOnReplyCommentListener(replyCommentListener);
            commentView.setPraiseViewClickListener(new CommentPraiseView.CommentPraiseClickListener() {
                @Override
                public void onPraiseClick(ILiveViewComment comment) {
                    // Praising needs a signed-in user; a comment already praised only shows a
                    // toast, so no second praise request is sent from here.
                    if (!AccountProvider.getInstance().isLoggedIn()) {
                        AccountProvider.getInstance().startLoginActivity(context);
                        return;
                    }
                    if (comment instanceof PictureComment) {
                        PictureComment pictureComment = ((PictureComment) comment);
                        if (pictureComment.is_praise) {
                            ToastTool.showToast(R.string.you_praised);
                        } else {
                            praiseComment(pictureComment);
                        }
                    }

                }
            });
        }
    }

    private class CommentViewHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView commentNumText;
        private LinearLayout noCommentLayout;
        private ImageView noDataImage;

        public CommentViewHeaderViewHolder(View itemView) {
            super(itemView);
            commentNumText = (TextView) itemView.findViewById(R.id.tv_comment_num);
            noCommentLayout = (LinearLayout) itemView.findViewById(R.id.no_comment_notice);
            noDataImage = (ImageView) itemView.findViewById(R.id.iv_no_data);
            commentNumText.setTag(6);
            // The empty-state image sends taps to the adapter's onClick, which opens the
            // new-comment input.
            noDataImage.setOnClickListener(DetailCommentAdapter.this);
        }
    }

    /**
     * Info row holder; its views are filled by onBindViewHolder for type 5 and by bindPictureInfo.
     */
    private class PictureInfoViewHolder extends RecyclerView.ViewHolder {
        private MJMultipleStatusLayout statusLayout;
        private LinearLayout praiseListLayout, remarkLayout, infoRootLayout;
        private RelativeLayout switchLayout, picInfoLayout;
        private ImageView switchImage;
        private TextView uploadTimeText, uploadAddressText, shootLocationText, shootTimeText,
                uploadText, shootDeviceText, nickText, praiseNumText, weatherText, picCategoryText,
                browseNumText, remarkText, expandText, encouragePraiseText;
        private AttentionButton attentionButton;
        private CertificateRoundImageView faceImage;
        private ExpandableLinerLayout expandLayout;
        private View lineView;
        private FoldableTextView contentText;

        public PictureInfoViewHolder(View itemView) {
            super(itemView);
            remarkLayout = (LinearLayout) itemView.findViewById(R.id.remark_layout);
            remarkText = (TextView) itemView.findViewById(R.id.tv_remark);
            infoRootLayout = (LinearLayout) itemView.findViewById(R.id.info_root_layout);
            statusLayout = (MJMultipleStatusLayout) itemView.findViewById(R.id.status_layout);
            praiseListLayout = (LinearLayout) itemView.findViewById(R.id.ll_praise_list);
            switchLayout = (RelativeLayout) itemView.findViewById(R.id.switch_layout);
            switchImage = (ImageView) itemView.findViewById(R.id.iv_info_switch);
            expandLayout = (ExpandableLinerLayout) itemView.findViewById(R.id.expand_layout);
            expandLayout.setDuration(300);
            picInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_pic_info);
            attentionButton = (AttentionButton) itemView.findViewById(R.id.ll_attention_layout);
            faceImage = (CertificateRoundImageView) itemView.findViewById(R.id.face_default);
            uploadTimeText = (TextView) itemView.findViewById(R.id.tv_upload_time);
            uploadAddressText = (TextView) itemView.findViewById(R.id.tv_upload_address);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            shootLocationText = (TextView) itemView.findViewById(R.id.tv_shoot_location);
            shootTimeText = (TextView) itemView.findViewById(R.id.tv_shoot_time);
            uploadText = (TextView) itemView.findViewById(R.id.tv_upload);
            shootDeviceText = (TextView) itemView.findViewById(R.id.tv_shoot_device);
            picCategoryText = (TextView) itemView.findViewById(R.id.tv_pic_category);
            browseNumText = (TextView) itemView.findViewById(R.id.tv_pic_browse);
            weatherText = (TextView) itemView.findViewById(R.id.tv_weather_msg);
            praiseNumText = (TextView) itemView.findViewById(R.id.tv_praise_num);
            encouragePraiseText = (TextView) itemView.findViewById(R.id.tv_encourage_praise);
            contentText = (FoldableTextView) itemView.findViewById(R.id.ftv);
            lineView = itemView.findViewById(R.id.line);
            expandText = (TextView) itemView.findViewById(R.id.tv_expand);
            // Retry shows the loading view and asks the fragment to load the detail again; the
            // result comes back through setDetailResult.
            statusLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusLayout.showLoadingView();
                    fragment.initData();
                }
            });
            switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the info block between its collapsed state and full height, swapping
                    // the label and the icon.
                    if (!expandLayout.isCollapsed()) {//收缩
                        expandLayout.collapse();
                        expandText.setText(R.string.expand);
                        switchImage.setImageResource(R.drawable.icon_expand);
                    } else {
                        expandText.setText(R.string.close_detail);
                        expandLayout.expand();
                        switchImage.setImageResource(R.drawable.icon_pack_up);
                    }
                }
            });

            nickText.setOnClickListener(DetailCommentAdapter.this);
            faceImage.setOnClickListener(DetailCommentAdapter.this);

            attentionButton.setOnClickListener(DetailCommentAdapter.this);
            // Keeps pictureDetail's follow flag in step with the button, so the next tap in
            // onClick picks follow or unfollow from the current state.
            attentionButton.setAttentionButtonOnClickCallBack(new AttentionButton.AttentionButtonOnClickCallBack() {
                @Override
                public void onAttentionStateChanged(boolean isFollowed, int type) {
                    pictureDetail.is_following = isFollowed;
                }
            });

        }
    }


    /**
     * Built once by the adapter constructor. Before the detail arrives it sizes the picture from
     * headerItem with the same rules as bind and loads the thumbnail URL into the image view that
     * the full picture later replaces.
     */
    private class DetailHeaderViewHolder extends RecyclerView.ViewHolder {
        private LableView imageView;
        private ProgressBar progressBar;

        public DetailHeaderViewHolder(View itemView) {
            super(itemView);
            imageView = (LableView) itemView.findViewById(R.id.iv_big_pic);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progress);

            if (headerItem != null) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                if (params != null) {
                    if (headerItem.width != 0 && headerItem.height != 0) {
                        int height = (DeviceTool.getPortraitWidth() * headerItem.height) / headerItem.width;
                        if (height > PictureDetailActivity.PICTURE_MAX_HEIGHT) {
                            params.width = (headerItem.width * PictureDetailActivity.PICTURE_MAX_HEIGHT) / headerItem.height;
                            params.height = PictureDetailActivity.PICTURE_MAX_HEIGHT;
                        } else {
                            params.width = DeviceTool.getPortraitWidth();
                            params.height = (DeviceTool.getPortraitWidth() * headerItem.height) / headerItem.width;
                        }
                    } else {
                        params.width = DeviceTool.getPortraitWidth();
                        params.height = DeviceTool.getPortraitWidth();
                    }

                    RecyclerView.LayoutParams layoutParams;
                    if (params.height < PictureDetailActivity.PICTURE_MIN_HEIGHT) {
                        layoutParams = new RecyclerView.LayoutParams(DeviceTool.getScreenWidth(), PictureDetailActivity.PICTURE_MIN_HEIGHT);
                    } else {
                        layoutParams = new RecyclerView.LayoutParams(DeviceTool.getScreenWidth(), params.height);
                    }

                    itemView.setLayoutParams(layoutParams);
                }

                if (!TextUtils.isEmpty(headerItem.url)) {
                    RequestCreator creator = Picasso.with(context).load(headerItem.url);
                    creator.config(Bitmap.Config.RGB_565);
                    creator.noFade();
                    creator.noPlaceholder();
                    creator.into(imageView.bgImage);
                }
            }

            // Taps on the picture go to onClick, which opens the preview.
            imageView.setOnClickListener(DetailCommentAdapter.this);
        }
    }

    /**
     * Shows up to three recommended pictures in the fixed views prv_1 to prv_3.
     */
    private class PictureRecommendHolder extends RecyclerView.ViewHolder {
        private PictureRecommendView firstView;
        private PictureRecommendView secondView;
        private PictureRecommendView thirdView;
        private View rootView;

        /**
         * Keeps the show events to one report per holder.
         */
        private boolean recommendLoaded = false;

        public PictureRecommendHolder(View itemView) {
            super(itemView);
            firstView = (PictureRecommendView) itemView.findViewById(R.id.prv_1);
            secondView = (PictureRecommendView) itemView.findViewById(R.id.prv_2);
            thirdView = (PictureRecommendView) itemView.findViewById(R.id.prv_3);
            firstView.setOnClickListener(clickListener);
            secondView.setOnClickListener(clickListener);
            thirdView.setOnClickListener(clickListener);
            rootView = itemView.findViewById(R.id.v_root);
        }

        /**
         * Java runs instance field initializers before the constructor body, so this listener
         * already exists when the constructor attaches it.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.prv_1) {
                    openRecommendPicture(0);
                } else if (id == R.id.prv_2) {
                    openRecommendPicture(1);
                } else if (id == R.id.prv_3) {
                    openRecommendPicture(2);
                }
            }
        };

        /**
         * Builds thumbnails from the adapter's whole recommend list and opens the detail screen at
         * the tapped index; an index past the list, such as a tap on the third view with only two
         * recommendations, does nothing.
         */
        private void openRecommendPicture(int pictureIndex) {
            ArrayList<ThumbPictureItem> pictures = buildRecommendThumbs();
            if (pictureIndex < 0 || pictureIndex >= pictures.size()) return;

            GlobalUtils.openPictureDetail((Activity) context, pictureIndex, pictures);

            ThumbPictureItem item = pictures.get(pictureIndex);
            if (item != null) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_PIC_RECOMMEND_CLICK, item.id + "");
            }
        }

        public void bindRecommends(List<PictureRecommend> recommends) {
            // An empty list shrinks the row to 1 px instead of removing it, since the row always
            // exists at position 3.
            if (recommends == null || recommends.size() <= 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                params.height = 1;
                rootView.setLayoutParams(params);
                return;
            }

            int size = recommends.size();
            if (size > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                rootView.setLayoutParams(params);
                firstView.setData(recommends.get(0));
                if (!recommendLoaded) {
                    if (pictureDetail != null) {
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_PIC_RECOMMEND_SHOW, pictureDetail.id + "");
                    }

                    if (recommends.get(0) != null) {
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_PIC_RECOMMEND_SINGLE_SHOW, recommends.get(0).id + "");
                    }

                    recommendLoaded = true;
                }
            }
            // Views past the list's size keep whatever data they held before.
            if (size > 1) {
                secondView.setData(recommends.get(1));
            }
            if (size > 2) {
                thirdView.setData(recommends.get(2));
            }
        }

        /**
         * Copies id, URL and size of every recommendation into the thumbnail form that the detail
         * screen takes.
         */
        public ArrayList<ThumbPictureItem> buildRecommendThumbs() {
            ArrayList<ThumbPictureItem> recommendThumbs = new ArrayList<>();
            for (PictureRecommend recommend : recommendList) {
                ThumbPictureItem thumb = new ThumbPictureItem();
                thumb.id = recommend.id;
                thumb.url = recommend.path;
                thumb.width = recommend.width;
                thumb.height = recommend.height;
                recommendThumbs.add(thumb);
            }
            return recommendThumbs;
        }
    }

    public interface OnPictureRecommendClickListener {
    }
}
