/*
 * Lists recommended feeds in two row layouts and opens a detail screen on tap. getItemViewType
 * picks the layout from the feed's image count, and onCreateViewHolder inflates the matching
 * holder. onBindViewHolder fills the text fields through bindCommonViews and loads images through
 * Picasso. A tap routes by show_type and from_type to one of three detail activities and passes
 * the feed's id, title text, rec_json, URL and video size as extras. The feed is then marked
 * clicked so its title is grayed when next bound. setFeeds only stores the list.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.ZakerBaseFeed;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.feed.VideoDetailsActivity;
import com.dradenix.mjweather.feed.ZakerDetailsActivity;
import com.dradenix.mjweather.feed.details.ArticleDetailsActivity;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class LowEndFeedHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ZakerBaseFeed> feeds;

    public LowEndFeedHomeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Checked in order: show_type 7 or 9 opens video details whatever from_type is, then from_type
     * 4 or 5 opens article details, and anything else the third activity. Example: show_type 7
     * with from_type 4 opens video. clicked is set after the start, so the row changes color only
     * on its next bind.
     */
    private void openFeed(ZakerBaseFeed feeds) {
        if (feeds.show_type == 7 || feeds.show_type == 9) {
            openVideoDetails(feeds);
        } else if (feeds.from_type == 4 || feeds.from_type == 5) {
            openArticleDetails(feeds);
        } else {
            openZakerDetails(feeds);
        }
        feeds.clicked = true;
    }

    /**
     * Passes the same extras as the other two openers plus the whole feed as a Serializable under
     * "feeddetail_feed_item"; Bundle(5) is only an initial capacity.
     */
    private void openArticleDetails(ZakerBaseFeed feed) {
        Intent intent = new Intent(context, ArticleDetailsActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.clear();
        bundle.putLong("feeddetail_feed_id", (new Long(feed.feed_id)));
        bundle.putString("feeddetail_title", "\u8d44\u8baf");
        bundle.putString("feeddetail_rec_json", feed.rec_json);
        bundle.putString("feeddetail_feed_url", feed.full_feed_url);
        bundle.putInt("feeddetail_height", feed.video_h);
        bundle.putInt("feeddetail_width", feed.video_w);
        bundle.putSerializable("feeddetail_feed_item", feed);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Differs from openArticleDetails only in its target activity and in not passing the feed
     * object.
     */
    private void openVideoDetails(ZakerBaseFeed feed) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.clear();
        bundle.putLong("feeddetail_feed_id", (new Long(feed.feed_id)));
        bundle.putString("feeddetail_title", "\u8d44\u8baf");
        bundle.putString("feeddetail_rec_json", feed.rec_json);
        bundle.putString("feeddetail_feed_url", feed.full_feed_url);
        bundle.putInt("feeddetail_height", feed.video_h);
        bundle.putInt("feeddetail_width", feed.video_w);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void openZakerDetails(ZakerBaseFeed feed) {
        Intent intent = new Intent(context, ZakerDetailsActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.clear();
        bundle.putLong("feeddetail_feed_id", (new Long(feed.feed_id)));
        bundle.putString("feeddetail_title", "\u8d44\u8baf");
        bundle.putString("feeddetail_rec_json", feed.rec_json);
        bundle.putString("feeddetail_feed_url", feed.full_feed_url);
        bundle.putInt("feeddetail_height", feed.video_h);
        bundle.putInt("feeddetail_width", feed.video_w);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Row for feeds with fewer than three images, showing one thumbnail or none.
     */
    class Normal12ViewHolder extends NormalViewHolder {

        private ImageView pic1;

        public Normal12ViewHolder(View view) {
            super(view);

            // This LinearLayout is not attached to the view tree, so onBindViewHolder toggles the
            // visibility of pic1 directly.
            imageList = new LinearLayout(context);

            pic1 = (ImageView) view.findViewById(R.id.zaker_list_pic1);
            // Width is a third of the screen minus 26dp, and height keeps a 71:111 ratio. Example:
            // a 1080 px screen at density 3 gives (1080 − 78) / 3 = 334 px wide and 334 × 71 / 111
            // = 213 px high after truncation. This applies only when the inflated pic1 has layout
            // params.
            ViewGroup.LayoutParams params = pic1.getLayoutParams();
            if (params != null) {
                params.width = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(26)) / 3;
                params.height = (int) (params.width * 71.0f / 111.0f);
                pic1.setLayoutParams(params);
            }
        }
    }

    class Normal03ViewHolder extends NormalViewHolder {

        private ImageView pic1, pic2, pic3;

        /**
         * Row for three or more images; the three pictures share one params object with that
         * third-of-screen width, full height and a 3dp right margin.
         */
        public Normal03ViewHolder(View view) {
            super(view);

            imageList = (LinearLayout) view.findViewById(R.id.zaker_list_imagelist);
            pic1 = (ImageView) view.findViewById(R.id.zaker_list_pic1);
            pic2 = (ImageView) view.findViewById(R.id.zaker_list_pic2);
            pic3 = (ImageView) view.findViewById(R.id.zaker_list_pic3);

            int width = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(26)) / 3;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, DeviceTool.dpToPx(3), 0);

            pic1.setLayoutParams(params);
            pic2.setLayoutParams(params);
            pic3.setLayoutParams(params);
        }

    }

    /**
     * Holds the text views that bindCommonViews fills; each subclass sets imageList itself.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder {

        protected View itemView;
        protected TextView titleView;
        protected TextView sourceView;
        protected TextView timeView;
        protected TextView commentView;
        protected LinearLayout imageList;
        protected View lastPositionLayout;


        public NormalViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.zaker_list_title);
            sourceView = (TextView) itemView.findViewById(R.id.zaker_list_source);
            timeView = (TextView) itemView.findViewById(R.id.zaker_list_time);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment_num);
            lastPositionLayout = itemView.findViewById(R.id.zaker_last_position_layout);
        }
    }

    /**
     * An empty or null url shows the default drawable without a request; otherwise Picasso shows
     * that same drawable as placeholder and on error.
     */
    private void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.zaker_default_image);
        } else {
            RequestCreator creator = Picasso.with(context).load(url);
            creator.placeholder(R.drawable.zaker_default_image);
            creator.error(R.drawable.zaker_default_image);
            creator.into(imageView);
        }
    }

    /**
     * Sets every shared field on each bind, because holders are recycled. A clicked feed gets a
     * gray title, others a dark one. Source, comment count and tag_new are each hidden when empty
     * or zero. The last-position marker is always hidden.
     */
    private void bindCommonViews(NormalViewHolder holder, ZakerBaseFeed feed) {
        holder.titleView.setText(feed.feed_title);
        holder.titleView.setTextColor(feed.clicked ? 0xff999999 : 0xff323232);

        if (TextUtils.isEmpty(feed.source)) {
            holder.sourceView.setVisibility(View.GONE);
        } else {
            holder.sourceView.setVisibility(View.VISIBLE);
            holder.sourceView.setText(feed.source);
        }
        if (feed.comment_number == 0) {
            holder.commentView.setVisibility(View.GONE);
        } else {
            holder.commentView.setVisibility(View.VISIBLE);
            // Formatted count followed by the localized comment suffix.
            String str = GlobalUtils.formatNumber(feed.comment_number) + DeviceTool.getString(R.string.feed_comment_num);
            holder.commentView.setText(str);
        }

        if (TextUtils.isEmpty(feed.tag_new)) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setTextColor(DeviceTool.getColor(R.color.tag_text_red));
            holder.timeView.setText(feed.tag_new);
        }

        holder.lastPositionLayout.setVisibility(View.GONE);
    }

    /**
     * Caps the list at 20 rows, and a null list gives 0; e.g. 25 feeds show 20.
     */
    @Override
    public int getItemCount() {
        if (feeds == null) {
            return 0;
        }
        if (feeds.size() >= 20) {
            return 20;
        } else {
            return feeds.size();
        }
    }

    /**
     * Type 1 for fewer than three images, including none, and type 2 otherwise; onCreateViewHolder
     * and onBindViewHolder switch on these same two values.
     */
    public int getItemViewType(int position) {
        ZakerBaseFeed entity = feeds.get(position);
        if (entity.image_list.size() < 3) {
            return 1;
        }
        return 2;
    }

    /**
     * 绑定Viewholder和数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 1: {
                //1-2 和 0图模式
                Normal12ViewHolder normal12Holder = (Normal12ViewHolder) holder;
                ZakerBaseFeed info = feeds.get(position);
                bindCommonViews(normal12Holder, info);
                if (info.image_list.size() > 0) {
                    normal12Holder.pic1.setVisibility(View.VISIBLE);
                    loadImage(normal12Holder.pic1, info.image_list.get(0).full_image_url);
                } else {
                    normal12Holder.pic1.setVisibility(View.GONE);
                }

                // The listener captures this row's feed and is replaced on every rebind, so a tap
                // opens the feed bound at that moment.
                normal12Holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFeed(info);
                    }
                });
                break;
            }
            case 2: {
                //0-3模式
                Normal03ViewHolder normal03Holder = (Normal03ViewHolder) holder;
                ZakerBaseFeed info = feeds.get(position);
                bindCommonViews(normal03Holder, info);
                // A type-2 row had at least three images when its type was computed, so both
                // checks normally pass and all three pictures load.
                int pos = info.image_list.size();
                if (pos > 0) {
                    normal03Holder.imageList.setVisibility(View.VISIBLE);
                    loadImage(normal03Holder.pic1, info.image_list.get(0).full_image_url);
                } else {
                    normal03Holder.imageList.setVisibility(View.GONE);
                }
                if (pos > 2) {
                    loadImage(normal03Holder.pic2, info.image_list.get(1).full_image_url);
                    loadImage(normal03Holder.pic3, info.image_list.get(2).full_image_url);
                }
                normal03Holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFeed(info);
                    }
                });
                break;
            }
        }

    }

    /**
     * 需要显示数据模式
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any type other than 1 or 2; getItemViewType produces only these.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.item_zakerfragment_zaker_1_2, parent, false);
                holder = new Normal12ViewHolder(view);
                break;
            }
            case 2: {
                View view = inflater.inflate(R.layout.item_zakerfragment_zaker_0_3, parent, false);
                holder = new Normal03ViewHolder(view);
                break;
            }
        }
        return holder;
    }

    /**
     * Keeps the given list itself; rows change only after the caller calls notifyDataSetChanged.
     */
    public void setFeeds(ArrayList<ZakerBaseFeed> feeds) {
        this.feeds = feeds;
    }
}
