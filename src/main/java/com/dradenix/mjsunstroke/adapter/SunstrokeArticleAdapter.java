/*
 * Feeds a RecyclerView with a list of sunstroke articles followed by one footer row.
 * getItemViewType turns each article's showType and icon count into a view type code: 2 is a
 * single-image row, 3 a three-image row, 13 a small video poster, 4 the footer and -1 a blank row.
 * onCreateViewHolder inflates a matching layout and onBindViewHolder fills it in. When the footer
 * binds, its text and progress views are stored in adapter fields, so updateFooter can change them
 * later. Each content row opens the same detail route on click and logs a click event with its
 * position.
 */
package com.dradenix.mjsunstroke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.sunstroke.bean.SunstrokeArticleBean;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.util.List;

public class SunstrokeArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SunstrokeArticleBean.Article> articles;
    /**
     * Both stay null until the footer row is first bound; updateFooter skips any of them that is
     * still null.
     */
    private TextView footerText;
    private ProgressBar footerProgress;


    /**
     * The list is kept by reference, not copied, and context is used only for image loading.
     */
    public SunstrokeArticleAdapter(List<SunstrokeArticleBean.Article> articles, Context context) {
        this.articles = articles;
        this.context = context;
    }


    /**
     * Base for the article rows; imageList is left unset here and each subclass assigns it before
     * binding uses it.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView source;
        TextView time;
        TextView commentCount;
        LinearLayout imageList;
        View rootView;


        NormalViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            title = itemView.findViewById(R.id.zaker_list_title);
            source = itemView.findViewById(R.id.zaker_list_source);
            time = itemView.findViewById(R.id.zaker_list_time);
            commentCount = itemView.findViewById(R.id.tv_comment_num);
        }
    }


    /**
     * Holder for view type 2, the row with at most one picture.
     */
    class Normal12ViewHolder extends NormalViewHolder {
        private ImageView pic1;

        Normal12ViewHolder(final View itemView, Context context) {
            super(itemView);
            // This layout has no image list view, so a detached LinearLayout stands in, and the
            // bind toggles the visibility of pic1 directly.
            imageList = new LinearLayout(context);
            pic1 = itemView.findViewById(R.id.zaker_list_pic1);

            // 单图模式：宽为屏宽去边距后的三分之一，宽高比 111:71
            ViewGroup.LayoutParams layoutParams = pic1.getLayoutParams();
            if (layoutParams != null) {
                // Example: with a 1080 px screen and 26 dp at 78 px, the width is (1080 - 78) / 3
                // = 334 px, and the height is (int) (71 * 334 / 111) = 213 px.
                layoutParams.width = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(26.0F)) / 3;
                layoutParams.height = (int) (71f * layoutParams.width / 111);
                pic1.setLayoutParams(layoutParams);
            }
        }

    }


    /**
     * Holder for view type 3, a strip of three pictures inside imageList.
     */
    class Normal03ViewHolder extends NormalViewHolder {
        private ImageView pic1;
        private ImageView pic2;
        private ImageView pic3;

        Normal03ViewHolder(final View itemView) {
            super(itemView);
            imageList = itemView.findViewById(R.id.zaker_list_imagelist);
            pic1 = itemView.findViewById(R.id.zaker_list_pic1);
            pic2 = itemView.findViewById(R.id.zaker_list_pic2);
            pic3 = itemView.findViewById(R.id.zaker_list_pic3);

            // A third of the screen width minus 26 dp, the same width as the single picture in
            // type 2 rows; one params object with a 3 dp right margin is shared by all three
            // pictures.
            int width = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(26.0F)) / 3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, DeviceTool.dpToPx(3.0F), 0);

            pic1.setLayoutParams(params);
            pic2.setLayoutParams(params);
            pic3.setLayoutParams(params);
        }

    }

    /**
     * Holder for the last row, whose views the adapter takes over in onBindViewHolder.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        ProgressBar progressBar;


        FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.zaker_footer_text);
            progressBar = itemView.findViewById(R.id.pb_loading);
        }
    }

    /**
     * 视频
     */
    abstract class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView source;
        TextView tag;
        ImageView poster;
        View root;
        View posterLayout;

        /**
         * root is looked up as the v_root child inside the item, not the item itself, and it is
         * the view that gets the tags and click listener when bound.
         */
        VideoViewHolder(View root) {
            super(root);
            title = root.findViewById(R.id.tv_title);
            source = root.findViewById(R.id.tv_source);
            TextView timeLabel = root.findViewById(R.id.tv_time);
            tag = root.findViewById(R.id.tv_tag);
            TextView playNum = root.findViewById(R.id.tv_comment_num);
            posterLayout = root.findViewById(R.id.fl_poster_layout);
            poster = root.findViewById(R.id.iv_poster);
            this.root = itemView.findViewById(R.id.v_root);
        }


    }

    /**
     * Holder for view type 13; its poster container gets the same third-of-width, 111:71 sizing as
     * the type 2 picture.
     */
    class VideoSmallPicViewHolder extends VideoViewHolder {
        VideoSmallPicViewHolder(View root) {
            super(root);
            ViewGroup.LayoutParams layoutParams = posterLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(26.0F)) / 3;
                layoutParams.height = (int) (71f * layoutParams.width / 111);
                posterLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Blank row for any type onCreateViewHolder does not recognise, such as -1; onBindViewHolder
     * has no case for it, so it stays empty.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so not even the footer shows.
        if (articles == null || articles.size() <= 0) {
            return 0;
        }
        // One extra row for the footer: 5 articles give 6 rows, with the footer at position 5.
        return articles.size() + 1;
    }


    @Override
    public int getItemViewType(final int position) {
        // The last position is always the footer, so articles.get below is only reached for
        // positions inside the list.
        if (position == getItemCount() - 1) {
            return 4;
        }
        SunstrokeArticleBean.Article item = articles.get(position);
        // For showType 0 or 3, one or two icons give type 2 and any other count, including none,
        // gives type 3; showType 7 always gives 13. Example: showType 0 with 4 icons gives 3.
        switch (item.showType) {
            case 0:
            case 3: {
                int size = item.iconList.size();
                if (size == 1 || size == 2) {
                    return 2;
                }
                return 3;
            }
            case 7:
                return 13;
        }
        // Any other showType becomes a single-image row only with one or two icons, and otherwise
        // becomes a blank row: showType 5 with 3 icons gives -1.
        if (item.iconList.size() == 1 || item.iconList.size() == 2) {
            return 2;
        }
        return -1;
    }


    /**
     * No notify call is made here, so rows change only after the caller refreshes the adapter.
     */
    public void setArticles(List<SunstrokeArticleBean.Article> articles) {
        this.articles = articles;
    }


    // 底部显示加载更多
    public void updateFooter(String text) {
        // The spinner shows only when text matches the feed_loading string exactly; text must not
        // be null once the footer is bound, since equals is called on it.
        if (footerProgress != null) {
            if (text.equals(DeviceTool.getString(R.string.feed_loading))) {
                footerProgress.setVisibility(View.VISIBLE);
            } else {
                footerProgress.setVisibility(View.GONE);
            }

        }
        if (footerText != null) {
            footerText.setText(text);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The holder's own view type is used, which is the one getItemViewType gave when the
        // holder was created.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 2:
                final Normal12ViewHolder normal12ViewHolder = (Normal12ViewHolder) holder;
                final SunstrokeArticleBean.Article article = articles.get(position);
                bindNormalFields(normal12ViewHolder, article);
                // A null icon list returns here, after the text fields are bound but before the
                // picture and click listener are set.
                List<SunstrokeArticleBean.Icon> iconList = article.iconList;
                if (iconList == null) {
                    return;
                }
                // pic1 shows only when the first icon exists; with an empty list the picture is
                // hidden.
                if (iconList.size() > 0 && article.iconList.get(0) != null) {
                    normal12ViewHolder.pic1.setVisibility(View.VISIBLE);
                    ImageView image1 = normal12ViewHolder.pic1;
                    loadImage(image1, article.iconList.get(0).url);
                } else {
                    normal12ViewHolder.pic1.setVisibility(View.GONE);
                }
                // The listener captures the article and the position from this bind.
                normal12ViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        openArticle(article, position);
                    }
                });
                break;
            case 3:
                final Normal03ViewHolder normal03ViewHolder = (Normal03ViewHolder) holder;
                final SunstrokeArticleBean.Article item = articles.get(position);
                bindNormalFields(normal03ViewHolder, item);
                List<SunstrokeArticleBean.Icon> iconList02 = item.iconList;
                if (iconList02 == null) {
                    return;
                }
                int iconSize = iconList02.size();
                // The whole strip is hidden when the first icon is missing, even if later icons
                // exist.
                if (iconSize > 0 && item.iconList.get(0) != null) {
                    normal03ViewHolder.imageList.setVisibility(View.VISIBLE);
                    ImageView image1 = normal03ViewHolder.pic1;
                    loadImage(image1, item.iconList.get(0).url);
                } else {
                    normal03ViewHolder.imageList.setVisibility(View.GONE);
                }
                // pic2 and pic3 load only with three or more icons; with one or two they keep
                // whatever image the holder already showed.
                if (iconSize > 2) {
                    if (item.iconList.get(1) != null) {
                        ImageView image2 = normal03ViewHolder.pic2;
                        loadImage(image2, item.iconList.get(1).url);
                    }
                    if (item.iconList.get(2) != null) {
                        ImageView image3 = normal03ViewHolder.pic3;
                        loadImage(image3, item.iconList.get(2).url);
                    }
                }
                normal03ViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        openArticle(item, position);
                    }
                });

                break;
            case 13:
                final VideoSmallPicViewHolder videoPicViewHolder = (VideoSmallPicViewHolder) holder;
                final SunstrokeArticleBean.Article video = articles.get(position);
                // The root carries the article as its plain tag and the view type under the v_root
                // key.
                videoPicViewHolder.root.setTag(video);
                videoPicViewHolder.root.setTag(R.id.v_root, viewType);
                if (!TextUtils.isEmpty(video.title)) {
                    videoPicViewHolder.title.setText(video.title);
                }
                if (TextUtils.isEmpty(video.label)) {
                    videoPicViewHolder.tag.setVisibility(View.INVISIBLE);
                } else {
                    videoPicViewHolder.tag.setVisibility(View.GONE);
                    videoPicViewHolder.tag.setText(video.label);
                }
                if (video.iconList.size() > 0 && video.iconList.get(0) != null) {
                    loadImage(videoPicViewHolder.poster, video.iconList.get(0).url);
                }

                String text = video.source;
                // Sources longer than 9 characters are cut and get an ellipsis: "Heat Health
                // Daily" becomes "Heat Heal…".
                if (!TextUtils.isEmpty(text) && text.length() > 9) {
                    text = text.substring(0, 9) + "…";
                }
                videoPicViewHolder.source.setText(text);

                videoPicViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        openArticle(video, position);
                    }
                });
                break;

            case 4:
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // Capturing these views lets updateFooter reach the footer later; calls made
                // before this bind change nothing.
                footerText = footerHolder.footerText;
                footerProgress = footerHolder.progressBar;
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 2:
                view = inflater.inflate(com.dradenix.mjsunstroke.R.layout.item_zakerfragment_zaker_1_2, parent, false);//原始样式
                return new Normal12ViewHolder(view, parent.getContext());
            case 3:
                view = inflater.inflate(com.dradenix.mjsunstroke.R.layout.item_zakerfragment_zaker_0_3, parent, false);//多图
                return new Normal03ViewHolder(view);
            case 4:
                view = inflater.inflate(com.dradenix.mjsunstroke.R.layout.item_zakerfragment_footer, parent, false);
                return new FooterViewHolder(view);
            case 13:
                view = inflater.inflate(com.dradenix.mjsunstroke.R.layout.item_recommendfragment_video_small, parent, false);
                return new VideoSmallPicViewHolder(view);
            // Any unknown type, such as -1, gets a bare View with no layout.
            default:
                return new EmptyViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * The URL is stored as the image view's tag, so rebinding a recycled view with the same URL
     * skips a new load; a null or empty URL is normalised to "" so the comparison still works.
     */
    private void loadImage(ImageView image, String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        String tag = (String) image.getTag();
        if (!url.equals(tag)) {
            ImageUtils.loadImage(context, url, image, R.drawable.zaker_default_image);
            image.setTag(url);
        }

    }

    private void bindNormalFields(NormalViewHolder holder, SunstrokeArticleBean.Article article) {
        // The title is set, with a fixed packed color, only when it is non-empty; otherwise the
        // recycled view keeps its old text.
        if (!TextUtils.isEmpty(article.title)) {
            holder.title.setText(article.title);
            holder.title.setTextColor(-13487566);
        }

        if (TextUtils.isEmpty(article.source)) {
            holder.source.setVisibility(View.GONE);
        } else {
            holder.source.setVisibility(View.VISIBLE);

            holder.source.setText(article.source);
        }

        // A zero count hides the view; otherwise it shows the formatted number followed by the
        // feed_comment_num suffix string.
        if (article.commentNum == 0) {
            holder.commentCount.setVisibility(View.GONE);
        } else {
            holder.commentCount.setVisibility(View.VISIBLE);
            String cmt = GlobalUtils.formatNumber(article.commentNum) + DeviceTool.getString(R.string.feed_comment_num);
            holder.commentCount.setText(cmt);
        }
        // The time view shows the article's label in red and is hidden when the label is empty.
        if (TextUtils.isEmpty(article.label)) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setTextColor(DeviceTool.getColor(R.color.tag_text_red));
            holder.time.setText(article.label);
        }
    }


    private void openArticle(SunstrokeArticleBean.Article article, int position) {
        // The position is logged as a string, so the event records which row was tapped.
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_MICROPEDIA_CLICK, "" + position);
        //文章资讯跳转详情页
        Bundle bundle = new Bundle();
        // The detail screen gets the article id, a fixed title string and from-type 2, then
        // routing to feed/zakerDetail starts it.
        bundle.putLong("feeddetail_feed_id", article.id);
        bundle.putString("feeddetail_title", "资讯");
        bundle.putInt("feeddetail_from_type", 2);
        Postcard postcard = MJRouter.getInstance().build("feed/zakerDetail");
        postcard.withBundle(bundle);
        postcard.start();
    }


}
