/*
 * Feeds a RecyclerView for a video detail page: four fixed header rows, the comment rows, then
 * footer rows, with each row's view type chosen by its position. Most state, such as the video
 * info, titles, counts, ids and the praised flag, lives in inherited fields. The header binding
 * reads these fields, and the praise callback writes back to them. The title header switches
 * between a download prompt, shown when the video's app is absent, and a source-and-logo layout. A
 * praise tap parses the page id, sends a praise request and animates the view on success, while
 * similar-item clicks go to an optional listener.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.FeedPraiseRequest;
import com.dradenix.http.fdsapi.entity.FeedComment;
import com.dradenix.http.fdsapi.entity.FeedPraise;
import com.dradenix.http.fdsapi.entity.SimilarRecommendList;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.mjweather.ipc.view.CommentFooterView;
import com.dradenix.praise.PraiseView;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.webview.BrowserActivity;

import java.util.List;

public class VideoAdapter extends AbsDetailAdapter {
    /**
     * Optional receiver of similar-item clicks; while it is null, those clicks are dropped.
     */
    private OnVideoSimilarItemClickListener similarItemListener;
    /**
     * Per-adapter latch, so the download-prompt exposure event is sent once however often the
     * header is rebound.
     */
    private boolean downloadEventSent = false;

    public VideoAdapter(Context context, List<FeedComment.Comment> comments, CommonAdView commonAdView) {
        super(context, comments, commonAdView);
        // The VIP flag is read once, at construction, into the inherited vipRecommend field; later
        // preference changes are not seen by this adapter.
        vipRecommend = new ProcessPrefer().isVip();
    }

    @Override
    protected void bindSofaBackground(View sofaRoot, View progressBackground) {
        sofaRoot.setBackgroundResource(R.color.white);
        progressBackground.setBackgroundResource(R.color.c_f5f5f5);
    }

    public void setSimilarItemClickListener(OnVideoSimilarItemClickListener listener) {
        similarItemListener = listener;
    }

    @Override
    public int getItemCount() {
        // There are five rows besides the comments, plus one while loading. Example: 2 comments,
        // not loading, gives 7 rows: positions 0-3 are headers, 4-5 are comments, and 6 is the
        // type-5 footer.
        return comments.size() + 5 + (loading ? 1 : 0);
    }

    /**
     * Four fixed header rows, then the comments, then the footer rows.
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 3;
        } else if (position == 3) {
            return 6;
        } else if (position == comments.size() + 4) {
            return 5;
        } else if (position == comments.size() + 5) {
            return 7;
        } else {
            // Every position between the headers and the footers is a comment row of type 4.
            return 4;
        }
    }

    @Override
    RecyclerView.ViewHolder createHeaderHolder(ViewGroup container) {
        View root = inflater.inflate(R.layout.video_detail_empty_header, container, false);
        return new EmptyViewHolder(root);
    }

    @Override
    protected RecyclerView.ViewHolder createInfoHolder(ViewGroup container) {
        View root = inflater.inflate(R.layout.details_video_title_item, container, false);
        return new TitleViewHolder(root);
    }

    @Override
    protected void bindHeaderHolder(RecyclerView.ViewHolder holder) {
        TitleViewHolder titleHolder = (TitleViewHolder) holder;
        // The download prompt is shown only when there is video info with a download URL and its
        // package is not installed. Otherwise, including when videoInfo is null, the logo layout
        // is used.
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.download_url) && !GlobalUtils.isPackageInstalled(context, videoInfo.package_str)) {
            //no client
            titleHolder.logoNameLayout.setVisibility(View.GONE);
            titleHolder.noClientLayout.setVisibility(View.VISIBLE);
            titleHolder.titleView.setText(tagLine);
            titleHolder.playNumView.setText(GlobalUtils.formatCount(extraCount) + context.getString(R.string.paly_num));
            bindPraiseView(titleHolder);
            loadImage(titleHolder.noClientLogo, title);
            // The cut is written back into the field, and it stays stable on rebind: a 12-char
            // name becomes 9 chars plus the ellipsis (10 chars), and cutting that again gives the
            // same string.
            if (!TextUtils.isEmpty(sourceName) && sourceName.length() > 9) {
                sourceName = sourceName.substring(0, 9);
                sourceName += "…";
            }
            titleHolder.noClientTitle.setText(sourceName);
            String desc = videoInfo.desc;
            // desc is a local copy, cut to 10 chars plus an ellipsis; the stored description is
            // left unchanged.
            if (!TextUtils.isEmpty(desc) && desc.length() > 10) {
                desc = desc.substring(0, 10);
                desc = desc + "…";
            }
            titleHolder.noClientDesc.setText(desc);
            titleHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //浏览器下载
                    Intent intent = new Intent(context, BrowserActivity.class);
                    // Only target_url is passed, and BrowserActivity is left to open the download
                    // link.
                    Bundle bundle = new Bundle(3);
                    bundle.putString("target_url", videoInfo.download_url);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_VIDEO_DOWNLOAD_CLICK, videoInfo.package_str);
                }
            });
            // Bottom padding is cleared here and set to 12dp in the other branch, so each bind
            // sets it explicitly on a recycled holder.
            titleHolder.haveClientLayout.setPadding(0, 0, 0, 0);
            if (!downloadEventSent) {
                downloadEventSent = true;
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_VIDEO_DOWNLOAD, videoInfo.package_str);
            }
        } else {
            titleHolder.logoNameLayout.setVisibility(View.VISIBLE);
            titleHolder.noClientLayout.setVisibility(View.GONE);
            titleHolder.titleView.setText(tagLine);
            if (!TextUtils.isEmpty(sourceName) && sourceName.length() > 9) {
                sourceName = sourceName.substring(0, 9);
                sourceName += "…";
            }
            titleHolder.sourceView.setText(sourceName);
            titleHolder.playNumView.setText(GlobalUtils.formatCount(extraCount) + context.getString(R.string.paly_num));
            loadImage(titleHolder.logoImage, title);
            bindPraiseView(titleHolder);
            titleHolder.haveClientLayout.setPadding(0, 0, 0, DeviceTool.dpToPx(12.0F));
        }

    }

    private void bindPraiseView(TitleViewHolder titleHolder) {
        // The count text comes from the inherited pageNumber field and the praised state from
        // hasMore, which the praise success callback sets to true.
        titleHolder.praiseView.setPraiseNum(pageNumber);
        titleHolder.praiseView.setPraised(hasMore);
        titleHolder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long id = 0;
                try {
                    // A pageId that is null or not numeric throws here and leaves id at 0, so the
                    // tap is ignored; any non-positive id is ignored too.
                    id = Long.parseLong(pageId);
                } catch (NumberFormatException e) {

                }
                if (id > 0) {
                    praise(id, titleHolder.praiseView);
                }

            }
        });
    }


    private void loadImage(ImageView imageView, String image) {
        // Null becomes an empty string so the tag comparison below has a value to compare.
        if (image == null) {
            image = "";
        }
        // The view's tag records the last image requested, so a rebind with the same image skips
        // the reload; a new image replaces the tag.
        if (!image.equals(imageView.getTag())) {
            ImageUtils.displayImage(context, image, imageView, R.drawable.ic_default_img_circle);
            imageView.setTag(image);
        }
    }

    @Override
    public void onFooterCreated(CommentFooterView commentFooterView) {
        commentFooterView.setTextColor(R.color.c_999999);
        // The loading text and done text are the same string, and the spinner and arrow are
        // hidden, so the footer looks the same in both states.
        commentFooterView.setLoadingVisible(false);
        commentFooterView.setArrowVisible(false);
        commentFooterView.setLoadingText(DeviceTool.getString(R.string.upglide_load_more_comment));
        commentFooterView.setDoneText(DeviceTool.getString(R.string.upglide_load_more_comment));
    }

    /**
     * Holds the views of both header variants from one layout; bindHeaderHolder toggles which of
     * them is visible.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RoundCornerImageView logoImage;
        private TextView sourceView;
        private TextView playNumView;
        private PraiseView praiseView;
        private View noClientLayout;
        private View logoNameLayout;
        private RoundCornerImageView noClientLogo;
        private TextView noClientTitle;
        private TextView noClientDesc;
        private ImageView downloadButton;
        private View haveClientLayout;

        public TitleViewHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.tv_title);
            logoImage = (RoundCornerImageView) root.findViewById(R.id.iv_logo);
            sourceView = (TextView) root.findViewById(R.id.tv_source);
            playNumView = (TextView) root.findViewById(R.id.tv_paly_num);
            praiseView = (PraiseView) root.findViewById(R.id.view_praise);
            logoNameLayout = root.findViewById(R.id.ll_logo_name);
            noClientLayout = root.findViewById(R.id.ll_no_client);
            noClientLogo = (RoundCornerImageView) root.findViewById(R.id.iv_logo_no_client);
            noClientTitle = (TextView) root.findViewById(R.id.tv_title_no_client);
            noClientDesc = (TextView) root.findViewById(R.id.tv_des_no_client);
            downloadButton = (ImageView) root.findViewById(R.id.btn_app_download);
            haveClientLayout = root.findViewById(R.id.ll_have_client);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View root) {
            super(root);
        }
    }

    private void praise(long praiseItemId, final PraiseView praiseView) {
        // An event is reported before the request. Its value is articleId capped at 255 chars, or
        // the page id when articleId is empty.
        EventManager.getInstance().notifyEvent(EVENT_TAG.FEEDS_DETAIL_WRITE);
        String eventValue = articleId;
        if (articleId != null && articleId.length() > 255) {
            eventValue = articleId.substring(0, 255);
        }
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_DETAIL_TOP, TextUtils.isEmpty(articleId) ? "" + pageId : eventValue);
        FeedPraiseRequest feedPraiseRequest = new FeedPraiseRequest(praiseItemId, 1);
        feedPraiseRequest.execute(new MJBaseHttpCallback<FeedPraise>() {

            @Override
            protected void onSuccess(FeedPraise praise) {
                // A reply that is not OK shows its description and goes to onFailed, which does
                // nothing here, so the view is not animated and the flag stays as it was.
                if (!praise.OK()) {
                    ToastTool.showToast(praise.getDesc());
                    onFailed(null);
                    return;
                }
                // Marks the page as praised, so a later rebind of the header shows the praised
                // state.
                hasMore = true;
                praiseView.animatePraise();
                // A count of zero shows a fixed label; any other count shows the formatted count
                // plus a suffix.
                praiseView.setPraiseNum(praise.praise_count == 0 ? "赞" : GlobalUtils.formatCount(praise.praise_count) + "人");
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    @Override
    public void onSimilarItemClick(SimilarRecommendList.Item firstColumn, SimilarRecommendList.Item secondColumn, SimilarRecommendList.Item thirdColumn) {
        // Forwards the three column items unchanged; without a listener the click is dropped.
        if (similarItemListener != null) {
            similarItemListener.onVideoSimilarItemClicked(firstColumn, secondColumn, thirdColumn);
        }
    }


    public interface OnVideoSimilarItemClickListener {
        void onVideoSimilarItemClicked(SimilarRecommendList.Item firstColumn, SimilarRecommendList.Item secondColumn, SimilarRecommendList.Item thirdColumn);
    }
}
