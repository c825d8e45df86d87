/*
 * Shows a RecyclerView feed made of one banner slot at position 0, a run of top items, the normal
 * feed rows and a trailing footer, backed by the three lists passed to the constructor.
 * getItemViewType maps each position to a numeric view type (0 banner, 1 top, 2 and 3 text rows
 * with pictures, 11 ad, 12 and 13 video, 4 footer, -1 anything else). onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it using the same position-to-index arithmetic.
 * Top, normal and video rows report clicks through OnItemClickListener, while the banner handles
 * its own click by logging events and opening a page chosen by its type. The footer's views are
 * cached when it is bound, so setFooterText can update them later.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.orientation.OrientationViewHolder;
import com.dradenix.http.fdsapi.entity.FeedExpand;
import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.FeedAdView;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.data.ZakerFeed;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members of BaseZakerListAdapter such as loading, lastPositionClickListener,
 * adViewShownListener, the open* page helpers and notifyDataSetChangedDelayed.
 */
public class ChannelZakerFragmentListAdapter extends BaseZakerListAdapter {
    /**
     * Normal rows; the row at adapter position p reads index p - topFeeds.size() - 1.
     */
    private List<ZakerFeed> feeds;
    /**
     * Only the first element is ever shown, in the banner slot at position 0.
     */
    private List<ZakerFeed> bannerFeeds;
    /**
     * Top rows occupy adapter positions 1 through topFeeds.size() and read index position - 1.
     */
    private List<ZakerFeed> topFeeds;
    private OnItemClickListener itemClickListener;

    /**
     * Stays null until a footer row is bound; setFooterText checks for that.
     */
    private TextView footerTextView;
    private ProgressBar footerProgressBar;
    private LayoutInflater inflater;
    private Context context;
    /**
     * A value of 1 makes a banner click log FEEDS_CATEGORYL_NEW_CLICK instead of
     * FEEDS_CATEGORYL_CLICK.
     */
    private int listType = 0;
    /**
     * Set only by onPositionChanged and sent as the string label of the banner events.
     */
    private int categoryId;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param listType 列表类型
     */
    public ChannelZakerFragmentListAdapter(Context context, List<ZakerFeed> bannerFeeds,
                                           List<ZakerFeed> topFeeds, List<ZakerFeed> feeds,
                                           int listType) {
        // get() is called at once, so the field ends up holding an ordinary reference to the
        // passed context.
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        this.context = contextWeakReference.get();
        this.inflater = LayoutInflater.from(this.context);
        this.bannerFeeds = bannerFeeds;
        this.topFeeds = topFeeds;
        this.feeds = feeds;
        this.listType = listType;
        // When isVip() returns true, ad rows of type 11 are hidden on bind and no ad is requested.
        loading = new ProcessPrefer().isVip();
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifyItemClick(ZakerFeed feed,int clickType, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(feed,clickType, position);
        }
    }

    /**
     * Uses the view's tag as the last URL loaded into it, so a recycled view that already shows
     * this URL is not reloaded; null becomes the empty string so the equals check and the tag
     * still work.
     */
    private void loadImage(ImageView iv, String url) {
        if (url == null) {
            url = "";
        }
        if (!url.equals(iv.getTag())) {
            ImageUtils.displayImage(context, url, iv, R.drawable.zaker_default_image);
            iv.setTag(url);
        }
    }

    /**
     * Shared by view types 2 and 3; every branch sets visibility explicitly because recycled
     * holders keep whatever state the previous feed left.
     */
    private void bindNormalContent(NormalViewHolder newsHolder, ZakerFeed feed) {
        newsHolder.titleView.setText(feed.feed_title);
        // Clicked feeds get the grey 0xFF999999 title, all others the darker 0xFF323232.
        newsHolder.titleView.setTextColor(feed.clicked ? 0xFF999999 : 0xFF323232);
        if (TextUtils.isEmpty(feed.source)) {
            newsHolder.sourceView.setVisibility(View.GONE);
        } else {
            newsHolder.sourceView.setVisibility(View.VISIBLE);
            newsHolder.sourceView.setText(feed.source);
        }

        if (feed.comment_number == 0) {
            newsHolder.commentNumView.setVisibility(View.GONE);
        } else {
            newsHolder.commentNumView.setVisibility(View.VISIBLE);
            // The count goes through GlobalUtils.formatNumber and gets the comment suffix from
            // resources appended.
            String commentNum = GlobalUtils.formatNumber(feed.comment_number) + DeviceTool.getStringById(R.string.feed_comment_num);
            newsHolder.commentNumView.setText(commentNum);
        }

        if (TextUtils.isEmpty(feed.tag_new)) {
            newsHolder.timeView.setVisibility(View.GONE);
        } else {
            newsHolder.timeView.setVisibility(View.VISIBLE);
            newsHolder.timeView.setTextColor(DeviceTool.getColorById(R.color.tag_text_red));
            newsHolder.timeView.setText(feed.tag_new);
        }

        // Only a feed flagged is_last_position shows this strip; its click listener is set per
        // view type in onBindViewHolder.
        newsHolder.lastPositionLayout.setVisibility(feed.is_last_position ? View.VISIBLE : View.GONE);
    }

    // banner + top items + normal items + footer
    @Override
    public int getItemCount() {
        // Returns 0 only when all three lists are empty, so no footer appears then; otherwise the
        // banner slot is counted even when bannerFeeds is empty, e.g. 0 banners, 2 top and 5 feeds
        // give 1 + 2 + 1 + 5 = 9.
        if(bannerFeeds.size() == 0 && topFeeds.size() == 0 && feeds.size() == 0){
            return 0;
        }
        return 1 + topFeeds.size() + 1 + feeds.size();
    }

    /**
     * With 2 top feeds and 9 items, position 0 is the banner, 1-2 are top, 3-7 are normal rows
     * reading feeds 0-4, and 8 is the footer; the footer is checked first so the last position
     * never indexes feeds.
     */
    @Override
    public int getItemViewType(int position) {
        int topSize = topFeeds.size();

        //footer
        if (position == getItemCount() - 1) {
            return 4;
        }
        //banner
        if (position == 0) {
            return 0;
        }
        //top
        else if (position < topSize + 1) {
            return 1;
        }
        //normal
        else {
            ZakerFeed feed = feeds.get(position - topSize - 1);
            switch (feed.show_type) {
                // A show_type of -2 marks an ad row.
                case -2:
                    return 11;
                case 0:
                case 3:
                    // One or two images select the single-picture layout 2; zero or three and more
                    // select the three-picture layout 3.
                    if (feed.image_list.size() == 1 || feed.image_list.size() == 2) {
                        return 2;
                    } else {
                        return 3;
                    }
                case 7:
                    return 12;
                case 9:
                    return 13;
                default:
                    break;
            }

            // Any other show_type gives -1, which onCreateViewHolder turns into an empty view and
            // onBindViewHolder skips.
            return -1;
        }
    }

    /**
     * Stores the given position as categoryId, used only as the event label on banner events.
     */
    @Override
    public void onPositionChanged(int position) {
        this.categoryId = position;
    }

    /**
     * Switches on the holder's own view type; click listeners capture the position as it was at
     * bind time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 3: {
                final Normal03ViewHolder newsHolder = (Normal03ViewHolder) holder;
                // Same offset as getItemViewType: skip the banner slot and the top items.
                final ZakerFeed feed = feeds.get(position - topFeeds.size() - 1);
                bindNormalContent(newsHolder, feed);

                int imageCount = feed.image_list.size();
                // Type 3 is chosen only for zero or three-plus images, so a non-empty list here
                // has at least three entries for the three pictures.
                if (imageCount > 0) {
                    newsHolder.imageListLayout.setVisibility(View.VISIBLE);
                    loadImage(newsHolder.pic1View, feed.image_list.get(0).full_image_url);
                } else {
                    newsHolder.imageListLayout.setVisibility(View.GONE);
                }
                if (imageCount > 2) {
                    loadImage(newsHolder.pic2View, feed.image_list.get(1).full_image_url);
                    loadImage(newsHolder.pic3View, feed.image_list.get(2).full_image_url);
                }
                // Reports click type 3, the view type of this row.
                newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyItemClick(feed, 3, position);
                    }
                });
                // The last-position strip forwards to the inherited lastPositionClickListener, if
                // one is set.
                newsHolder.lastPositionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (lastPositionClickListener != null) {
                            lastPositionClickListener.onClick();
                        }
                    }
                });
                break;
            }
            case 2: {
                final Normal12ViewHolder newsHolder = (Normal12ViewHolder) holder;
                final ZakerFeed feed = feeds.get(position - topFeeds.size() - 1);
                bindNormalContent(newsHolder, feed);
                // Type 2 covers feeds with one or two images, but only the first image is shown.
                if (feed.image_list.size() > 0) {
                    newsHolder.pic1View.setVisibility(View.VISIBLE);
                    loadImage(newsHolder.pic1View, feed.image_list.get(0).full_image_url);
                } else {
                    newsHolder.pic1View.setVisibility(View.GONE);
                }
                newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyItemClick(feed, 2, position);
                    }
                });
                newsHolder.lastPositionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (lastPositionClickListener != null) {
                            lastPositionClickListener.onClick();
                        }
                    }
                });
                break;
            }
            case 11: {
                final AdViewHolder adHolder = (AdViewHolder) holder;
                // With loading set, the ad view is hidden and showAd is never called.
                if (loading) {
                    adHolder.adView.setVisibility(View.GONE);
                } else {
                    final ZakerFeed feed = feeds.get(position - topFeeds.size() - 1);
                    // Visibility follows the ad callbacks: gone when the ad reports gone, visible
                    // and adViewShownListener notified when it reports visible.
                    adHolder.adView.showAd(feed.adCommon, new AbsCommonViewVisibleListenerImpl(adHolder.adView) {
                        @Override
                        public void onAdViewGone(MojiAdGoneType typeId) {
                            adHolder.adView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdViewVisible() {
                            adHolder.adView.setVisibility(View.VISIBLE);
                            if (adViewShownListener != null) {
                                adViewShownListener.onShow();
                            }
                        }
                    }, feed.sessionId);
                }
                break;
            }

            // Both video layouts share VideoViewHolder and differ only in how the poster is sized
            // and filled.
            case 12:
            case 13: {
                final VideoViewHolder newsHolder = (VideoViewHolder) holder;
                final ZakerFeed feed = feeds.get(position - topFeeds.size() - 1);
                // The feed and the view type are stored as tags so the click handler reads back
                // whatever this bind put on the view; R.id.v_root serves as the tag key.
                newsHolder.rootView.setTag(feed);
                newsHolder.rootView.setTag(R.id.v_root, viewType);
                newsHolder.titleView.setText(feed.feed_title);
                if (TextUtils.isEmpty(feed.tag_new)) {
                    newsHolder.tagView.setVisibility(View.INVISIBLE);
                } else {
                    newsHolder.tagView.setVisibility(View.VISIBLE);
                    newsHolder.tagView.setText(feed.tag_new);
                }

                // Type 13 puts the first image into the poster if there is one; type 12 sizes the
                // poster from the banner's aspect ratio and loads full_banner_url.
                if (viewType == 13) {
                    if(feed.image_list != null && feed.image_list.size() > 0) {
                        ImageUtils.displayImage(context, feed.image_list.get(0).full_image_url, newsHolder.posterImage, R.drawable.zaker_default_image);
                    }
                } else {
                    // Falls back to 1.78 when either banner dimension is missing; e.g. a
                    // 1080-pixel screen gives 1080 / 1.78 = 606, and a 1280x720 banner gives a
                    // ratio of about 1.778 and a height of 607.
                    float aspectRatio = 1.78f;
                    if (feed.banner_height > 0 && feed.banner_width > 0) {
                        aspectRatio = (float)feed.banner_width/(float)feed.banner_height;
                    }

                    int width = DeviceTool.getScreenWidth();
                    int height = (int)(width/aspectRatio);
                    ViewGroup.LayoutParams layoutParams = newsHolder.posterLayout.getLayoutParams();
                    layoutParams.height = height;
                    newsHolder.posterLayout.setLayoutParams(layoutParams);
                    ImageUtils.displayImage(context, feed.full_banner_url, newsHolder.posterImage, R.drawable.zaker_default_image);
                }

                String source = feed.source;
                // Sources longer than nine characters keep their first nine and get an ellipsis,
                // so a 12-character source shows 9 characters plus the ellipsis.
                if (!TextUtils.isEmpty(source) && source.length() > 9) {
                    source = source.substring(0,9) + "\u2026" ;
                }
                newsHolder.sourceView.setText(source);

                // The duration text is written only when feedExpand is present.
                final FeedExpand feedExpand = feed.feedExpand;
                if (feedExpand != null) {
                    newsHolder.timeView.setText(GlobalUtils.formatDuration(feedExpand.time));
                }

                // 播放量
                if(feed.browse_number > 0) {
                    // A positive browse_number shows the formatted play count with its resource
                    // suffix; zero or less hides the view.
                    newsHolder.commentNumView.setVisibility(View.VISIBLE);
                    String commentNum = GlobalUtils.formatNumber(feed.browse_number) + context.getString(R.string.paly_num);
                    newsHolder.commentNumView.setText(commentNum);
                }
                else {
                    newsHolder.commentNumView.setVisibility(View.GONE);
                }

                newsHolder.lastPositionLayout.setVisibility(feed.is_last_position ? View.VISIBLE : View.GONE);
                // The listener reads the feed and type from the view's tags rather than from the
                // captured feed.
                newsHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ZakerFeed feed = (ZakerFeed)view.getTag();
                        int type = (int)view.getTag(R.id.v_root);

                        notifyItemClick(feed, type, position);
                    }
                });
                break;
            }
            // The banner slot always exists in the count, so an empty bannerFeeds collapses the
            // row instead of removing it.
            case 0: {
                final TopBigPicViewHolder newsHolder = (TopBigPicViewHolder) holder;
                if(bannerFeeds.size() == 0) {
                    // Zero height plus GONE leaves the position in place but takes no space.
                    newsHolder.itemView2.setLayoutParams(new ViewGroup.LayoutParams(-1, 0));
                    newsHolder.itemView2.setVisibility(View.GONE);
                    break;
                }

                // Restores full width and wrap height, since this holder may have been collapsed
                // by an earlier bind.
                newsHolder.itemView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                newsHolder.itemView2.setVisibility(View.VISIBLE);
                final ZakerFeed feed = bannerFeeds.get(0);
                // 图片
                int mBannerPicWidth = DeviceTool.getScreenWidth() - DeviceTool.dp2px(20);
                float imageRadio = 0.0f ;
                if(feed.width != 0){
                    imageRadio = (float)feed.height / (float)feed.width ;
                }
                int pictureHeight = (int)(mBannerPicWidth * imageRadio);
                LinearLayout.LayoutParams picLayoutParams = new LinearLayout.LayoutParams(mBannerPicWidth, pictureHeight);
                picLayoutParams.topMargin = DeviceTool.dp2px(9);
                newsHolder.bigPicView.setLayoutParams(picLayoutParams);
                loadImage(newsHolder.bigPicView, feed.banner_url);
                // Hidden first and decided again below from the comment counts.
                newsHolder.commentNumView.setVisibility(View.GONE);

                newsHolder.titleView.setText(feed.title);
                newsHolder.titleView.setTextColor(feed.clicked ? 0xFF999999 : 0xFF323232);

                if (!TextUtils.isEmpty(feed.content_source)) {
                    newsHolder.sourceView.setVisibility(View.VISIBLE);
                    newsHolder.sourceView.setText(feed.content_source);
                } else {
                    newsHolder.sourceView.setVisibility(View.GONE);
                }

                // Hidden only when both the comment count and the subject count are zero.
                if (feed.comment_count == 0 && feed.subject_cmcount == 0) {
                    newsHolder.commentNumView.setVisibility(View.GONE);
                } else {
                    newsHolder.commentNumView.setVisibility(View.VISIBLE);
                    String commentNum = "";
                    // Type 106 shows the formatted subject count with a vote suffix for
                    // subject_type 1 or a comment suffix otherwise; other types show the raw
                    // comment_count without formatNumber.
                    if(feed.type == 106){
                        if(feed.subject_type == 1){
                            commentNum = GlobalUtils.formatNumber(feed.subject_cmcount) + DeviceTool.getStringById(R.string.join_vote);
                        }else{
                            commentNum = GlobalUtils.formatNumber(feed.subject_cmcount) + DeviceTool.getStringById(R.string.feed_comment_num);
                        }
                    }else {
                        commentNum = feed.comment_count + DeviceTool.getStringById(R.string.feed_comment_num);
                    }
                    newsHolder.commentNumView.setText(commentNum);
                }

                if (TextUtils.isEmpty(feed.tag_new)) {
                    newsHolder.timeView.setVisibility(View.GONE);
                } else {
                    newsHolder.timeView.setVisibility(View.VISIBLE);
                    newsHolder.timeView.setTextColor(DeviceTool.getColorById(R.color.tag_text_red));
                    newsHolder.timeView.setText(feed.tag_new);
                }

                // The click logs events, opens a page chosen by the feed type, then marks the feed
                // clicked.
                newsHolder.itemView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A JSONException is only logged; the events below are still sent with
                        // whatever was put.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("property1", feed.banner_id);
                            object.put("property4", feed.general_type);
                        } catch (JSONException e) {
                            MJLogger.e("ChannelZakerFragmentLis", e);
                        }
                        // One category event chosen by listType, then the banner click event, all
                        // labelled with categoryId.
                        if(listType == 1) {
                            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_NEW_CLICK, "" + categoryId, object);
                        }
                        else {
                            EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_CLICK, "" + categoryId, object);
                        }
                        EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_BANNER_CLICK, "" + categoryId, object);

                        // 101, 103, 104 and 106 open a native page from native_param, 102 opens a
                        // browser on h5_url, 105 opens the credit page on h5_url; other types
                        // navigate nowhere.
                        int type = feed.type;
                        if (type == 101) {
                            openNewPage(context, feed.native_param);
                        } else if (type == 102) {
                            openBrowser(context, feed.h5_url);
                        } else if (type == 103) {
                            openNewPage(context, feed.native_param);
                        } else if(type == 104) {
                            openNewPage(context, feed.native_param);
                        } else if(type == 105) {
                            openCreditPage(context, feed.h5_url);
                        } else if(type == 106) {
                            openNewPage(context, feed.native_param);
                        }
                        // Marking the feed clicked and refreshing after a delay turns its title
                        // grey on the next bind.
                        feed.clicked = true;
                        notifyDataSetChangedDelayed();
                    }
                });
                break;
            }
            case 1: {
                final TopViewHolder tobHolder = (TopViewHolder) holder;
                // Top rows start right after the banner slot, hence position - 1.
                final ZakerFeed feed = topFeeds.get(position - 1);
                tobHolder.titleView.setText(feed.feed_title);
                tobHolder.titleView.setTextColor(feed.clicked ? 0xFF999999 : 0xFF323232);
                tobHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports click type 1 for top rows.
                        notifyItemClick(feed ,1, position);
                    }
                });
                break;
            }
            case 4: {
                final FooterViewHolder mFooterHolder = (FooterViewHolder) holder;
                // Caches the footer's views so setFooterText can reach them; a later footer bind
                // replaces them.
                footerTextView = mFooterHolder.footerTextView;
                footerProgressBar = mFooterHolder.loadingProgressBar;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Inflates the layout for each view type that getItemViewType can return; anything else gets a
     * bare View.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 12:
                view = inflater.inflate(R.layout.item_recommendfragment_video, parent, false);
                // Types 12 and 13 use different layouts but both bind through VideoViewHolder.
                return new VideoBigPicViewHolder(view);
            case 13:
                view = inflater.inflate(R.layout.item_recommendfragment_video_small, parent, false);
                return new VideoSmallPicViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.item_zakerfragment_top, parent, false);
                return new TopViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.item_zakerfragment_zaker_1_2, parent, false);
                return new Normal12ViewHolder(view);
            case 11:
                view = inflater.inflate(R.layout.item_zakerfragment_ad, parent, false);
                return new AdViewHolder(view);
            case 3:
                view = inflater.inflate(R.layout.item_zakerfragment_zaker_0_3, parent, false);
                return new Normal03ViewHolder(view);
            case 4:
                view = inflater.inflate(R.layout.item_zakerfragment_footer, parent, false);
                return new FooterViewHolder(view);
            case 0:
                view = inflater.inflate(R.layout.item_zakerfragment_top_big_pic, parent, false);
                // The banner exposure event fires when the holder is created, not on every bind,
                // and only if bannerFeeds is non-empty at that moment.
                if (bannerFeeds.size() > 0 ){
                    JSONObject object = new JSONObject();
                    ZakerBaseFeed feed = bannerFeeds.get(0) ;
                    try {
                        object.put("property1", feed.banner_id);
                    } catch (JSONException e) {
                        MJLogger.e("ChannelZakerFragmentLis" , e);
                    }
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_BANNER, "" + categoryId, object);
                }
                return new TopBigPicViewHolder(view);
            default:
                return new EmptyViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * Three pictures each take a third of the screen width minus 26dp, full height and a 3dp right
     * margin, sharing one LayoutParams object; e.g. 1080 - 78 = 1002 gives 334 pixels each.
     */
    class Normal03ViewHolder extends NormalViewHolder {
        private ImageView pic1View;
        private ImageView pic2View;
        private ImageView pic3View;

        public Normal03ViewHolder(View itemView) {
            super(itemView);
            imageListLayout = (LinearLayout) itemView.findViewById(R.id.zaker_list_imagelist);
            pic1View = (ImageView) itemView.findViewById(R.id.zaker_list_pic1);
            pic2View = (ImageView) itemView.findViewById(R.id.zaker_list_pic2);
            pic3View = (ImageView) itemView.findViewById(R.id.zaker_list_pic3);

            int width = (DeviceTool.getScreenWidth() - DeviceTool.dp2px(26)) / 3;
            int height = -1;
            LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(width, height);
            lyp.setMargins(0, 0, DeviceTool.dp2px(3), 0);
            pic1View.setLayoutParams(lyp);
            pic2View.setLayoutParams(lyp);
            pic3View.setLayoutParams(lyp);
        }
    }

    /**
     * The single picture has the same third-of-width size as the three-picture row and a 111:71
     * shape; e.g. 334 wide gives 334 * 71 / 111 = 213 high.
     */
    class Normal12ViewHolder extends NormalViewHolder {
        private ImageView pic1View;

        public Normal12ViewHolder(View itemView) {
            super(itemView);
            // This layout has no image list container, so a detached layout stands in, and the
            // bind toggles the visibility of pic1View directly.
            imageListLayout = new LinearLayout(context);
            pic1View = (ImageView) itemView.findViewById(R.id.zaker_list_pic1);
            ViewGroup.LayoutParams lyp = pic1View.getLayoutParams();
            if(lyp != null) {
                lyp.width = (DeviceTool.getScreenWidth() - DeviceTool.dp2px(26)) / 3;
                // Only resized when the inflated view already has layout params.
                lyp.height = (int) (lyp.width * 71.0F / 111.0F);
                pic1View.setLayoutParams(lyp);
            }
        }
    }

    /**
     * Holder for view type -1 and any other unknown type; it binds nothing.
     */
    class EmptyViewHolder extends OrientationViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * imageListLayout is not looked up here; each subclass assigns it, and the banner holder
     * leaves it unset.
     */
    class NormalViewHolder extends OrientationViewHolder {
        protected TextView titleView;
        protected TextView sourceView;
        protected TextView timeView;
        protected TextView commentNumView;
        protected LinearLayout imageListLayout;
        protected View lastPositionLayout;
        protected View itemView;

        public NormalViewHolder(View itemView) {
            super(itemView);
            // The root view is kept for click listeners and visibility changes during bind.
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.zaker_list_title);
            sourceView = (TextView) itemView.findViewById(R.id.zaker_list_source);
            timeView = (TextView) itemView.findViewById(R.id.zaker_list_time);
            commentNumView = (TextView) itemView.findViewById(R.id.tv_comment_num);
            lastPositionLayout = itemView.findViewById(R.id.zaker_last_position_layout);
        }
    }

    /**
     * Reuses the normal row's title, source, time and comment views found by the same ids in the
     * banner layout.
     */
    class TopBigPicViewHolder extends NormalViewHolder {
        private final ImageView bigPicView;
        private View itemView2;

        public TopBigPicViewHolder(View itemView) {
            super(itemView);
            // itemView2 is the root that the banner bind resizes, hides and attaches its click
            // listener to.
            this.itemView2 = itemView;
            bigPicView = (ImageView) itemView.findViewById(R.id.iv_big_pic);
        }
    }

    /**
     * Only the title is bound for top rows; the root takes the click listener.
     */
    class TopViewHolder extends OrientationViewHolder {
        private TextView titleView;
        private View itemView;

        public TopViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.zaker_list_title);
        }
    }

    /**
     * Holds the footer text and progress bar that onBindViewHolder copies into the adapter's
     * fields.
     */
    class FooterViewHolder extends OrientationViewHolder {
        private TextView footerTextView;
        private ProgressBar loadingProgressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerTextView = (TextView) itemView.findViewById(R.id.zaker_footer_text);
            loadingProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
        }
    }

    /**
     * Unlike the normal rows, the last-position click listener is attached once here at creation
     * instead of on every bind.
     */
    abstract class VideoViewHolder extends OrientationViewHolder {
        protected TextView titleView;
        protected TextView sourceView;
        protected TextView timeView;
        protected TextView commentNumView;
        protected View posterLayout;
        protected ImageView posterImage;
        protected View lastPositionLayout;
        protected View rootView;
        protected TextView tagView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            sourceView = (TextView) itemView.findViewById(R.id.tv_source);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            tagView = itemView.findViewById(R.id.tv_tag);
            commentNumView = (TextView) itemView.findViewById(R.id.tv_comment_num);
            posterLayout = itemView.findViewById(R.id.fl_poster_layout);
            posterImage = (ImageView)itemView.findViewById(R.id.iv_poster);
            // rootView carries the feed and view-type tags and the row click listener.
            rootView = itemView.findViewById(R.id.v_root);
            lastPositionLayout = itemView.findViewById(R.id.zaker_last_position_layout);
            lastPositionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lastPositionClickListener != null) {
                        lastPositionClickListener.onClick();
                    }
                }
            });
        }
    }

    /**
     * Keeps the poster size from the inflated layout; its height is set on bind from the banner
     * aspect ratio.
     */
    class VideoBigPicViewHolder extends VideoViewHolder {
        public VideoBigPicViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The small poster uses the same third-of-width, 111:71 size as the single-picture normal row.
     */
    class VideoSmallPicViewHolder extends VideoViewHolder {
        public VideoSmallPicViewHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams lyp = posterLayout.getLayoutParams();
            if(lyp != null) {
                lyp.width = (DeviceTool.getScreenWidth() - DeviceTool.dp2px(26)) / 3;
                lyp.height = (int) (lyp.width * 71.0F / 111.0F);
                posterLayout.setLayoutParams(lyp);
            }
        }
    }

    /**
     * Holds the FeedAdView whose visibility the ad callbacks control.
     */
    public class AdViewHolder extends OrientationViewHolder {
        public FeedAdView adView;

        public AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.feedAdView);
        }
    }

    /**
     * clickType is the view type of the clicked row: 1, 2, 3, 12 or 13.
     */
    public interface OnItemClickListener {
        void onItemClick(ZakerFeed feed,int clickType, int position);
    }

    /**
     * Replaces any earlier listener; passing null silences row clicks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Both parts do nothing until a footer has been bound; the progress bar shows only when msg
     * equals the feed_loading string, so msg must be non-null once the bar is cached.
     */
    public void setFooterText(String msg) {
        if (footerProgressBar != null) {
            if (msg.equals(DeviceTool.getStringById(R.string.feed_loading))) {
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        if (footerTextView != null) {
            footerTextView.setText(msg);
        }
    }
}
