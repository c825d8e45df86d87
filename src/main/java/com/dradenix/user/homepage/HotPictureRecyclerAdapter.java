/*
 * Feeds a grid RecyclerView with a user's pictures, date header rows and one trailing paging
 * footer. setPictures replaces the backing list and refreshes it. getItemViewType then classifies
 * each position, and the span lookup installed in onAttachedToRecyclerView stretches headers and
 * the footer across the full row. onCreateViewHolder and onBindViewHolder build and fill the
 * matching holder. The footer view is created once by FooterViewHolder and kept in a field so
 * binding can update it with the public pageNum, and clicks on a picture reach itemClickListener
 * with that picture's UserPicture stored as the view tag.
 */
package com.dradenix.user.homepage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.mjweather.ipc.view.CommentFooterView;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * 个人中心，热图适配器
 */
public class HotPictureRecyclerAdapter extends AbsRecyclerAdapter implements View.OnClickListener {

    /**
     * Backing list. setPictures replaces its contents in place, so the list reference itself never
     * changes.
     */
    private ArrayList<UserPicture> pictures = new ArrayList();
    /**
     * Assigned when the footer holder is constructed. The footer bind branch reads it, which works
     * because RecyclerView creates a holder before binding it.
     */
    private CommentFooterView footerView;
    /**
     * Passed to the footer's showState on every footer bind. Callers change it and rebind the
     * footer to change what it shows.
     */
    public int pageNum = 1;

    public HotPictureRecyclerAdapter(Context _ctx) {
        super(_ctx);
    }


    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. Otherwise one extra slot is appended
        // for the footer, so 10 pictures give 11 items.
        if (pictures.size() == 0) {
            return 0;
        }
        return pictures.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Pictures flagged isLocal are rendered as date header rows instead of images. The bounds
        // check comes first so the footer position never indexes the list.
        if (position < pictures.size() && pictures.get(position).isLocal) {
            return 1;//本地显示的日期头
        }
        // The position just past the last picture is the footer, and MAX_VALUE keeps its type
        // apart from 1 and 2.
        if (position == pictures.size()) {
            return Integer.MAX_VALUE;
        }
        return 2;
    }

    /**
     * 设置图片
     */
    public void setPictures(ArrayList<UserPicture> _result) {
        // Null or empty input is ignored and the current pictures stay on screen, so this method
        // cannot empty the list.
        if (_result == null || _result.size() == 0) {
            return;
        } else {
            pictures.clear();
            pictures.addAll(_result);
            // A full refresh, since any part of the list may have changed.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a grid needs span sizes; any other layout manager is left unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    // Header and footer take every span, so each occupies a row alone. Picture
                    // cells take one span each, so a two-span grid puts two pictures per row.
                    return (viewType == 1 || viewType == Integer.MAX_VALUE) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                // Inflated without a parent, so the XML root's layout params are not applied and
                // the holder constructor sets its own.
                holder = new DateTitleViewHolder(inflater.inflate(R.layout.item_data_title, null));
                break;
            case 2:
                holder = new HotPictureViewHolder(inflater.inflate(R.layout.item_hot_picture, null));
                break;
            // Any view type other than 1, 2 and MAX_VALUE leaves holder null.
            case Integer.MAX_VALUE:
                holder = new FooterViewHolder(
                        new CommentFooterView(
                                context
                        ));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                DateTitleViewHolder titleHolder = (DateTitleViewHolder) holder;
                // The header row shows the creation time of the flagged entry, formatted as year,
                // month and day.
                titleHolder.dateText.setText(DateFormatTool.formatTime(
                        pictures.get(position).create_time, "yyyy年MM月dd日"));
                break;
            case 2:
                HotPictureViewHolder hotHolder = (HotPictureViewHolder) holder;
                // The picture side is half of the portrait width minus 40 dp. For a 1080 px width
                // where 40 dp converts to 120 px, (1080 - 120) / 2 = 480 px, applied to both width
                // and height to make a square.
                int singlePicWidth = (DeviceTool.getPortraitWidth() - DeviceTool.dpToPx(40.0F)) / 2;
                // The cast requires the image's parent in item_hot_picture to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hotHolder.pictureView.getLayoutParams();
                layoutParams.width = singlePicWidth;
                layoutParams.height = singlePicWidth;
                // Picasso loads the path with a placeholder, scales it to the view's size and
                // crops from the center. fit relies on the view having a measured size.
                RequestCreator creator = Picasso.with(context).load(pictures.get(position).path);
                creator.placeholder(ImageUtils.getPlaceholder());
                creator.fit();
                creator.centerCrop();
                creator.into(hotHolder.pictureView);

                // 数量拼接到“赞”字前
                String praiseText = GlobalUtils.formatNumber(pictures.get(position).praise_num)
                        + DeviceTool.getString(R.string.dynameic_praise);
                hotHolder.praiseText.setText(praiseText);
                // The comment count is formatted into the comment_num string resource.
                String commentText = DeviceTool.getStringFormatted(R.string.comment_num,
                        pictures.get(position).comment_num);
                hotHolder.commentText.setText(commentText);
                // The UserPicture is stored on the image view so the click listener can read which
                // picture was tapped.
                hotHolder.pictureView.setTag(pictures.get(position));
                break;
            case Integer.MAX_VALUE:
                // The footer stays hidden while the list is empty and is shown otherwise.
                footerView.setVisibility(pictures == null || pictures.size() <= 0 ? View.GONE : View.VISIBLE);
                footerView.showState(pageNum);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the picture image is handled here; other ids are ignored. Nothing happens when no
        // item listener is set.
        if (i == R.id.iv_hot_picture) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v);
            }
        }
    }


    /**
     * Holds one picture cell. Its root width is fixed here, while the image inside is sized again
     * at bind time.
     */
    class HotPictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private TextView praiseText;
        private TextView commentText;

        public HotPictureViewHolder(View itemView) {
            super(itemView);
            // The root is half the screen wide, filling one span. It has no side margins.
            int singlePicWidth = DeviceTool.getPortraitWidth() / 2;
            ViewGroup.MarginLayoutParams rootLayoutParams = new RecyclerView.LayoutParams(singlePicWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
            rootLayoutParams.leftMargin = rootLayoutParams.rightMargin = 0;
            itemView.setLayoutParams(rootLayoutParams);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_hot_picture);
            praiseText = (TextView) itemView.findViewById(R.id.tv_praise_num);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment_num);
            // Image clicks go to this adapter's onClick.
            pictureView.setOnClickListener(HotPictureRecyclerAdapter.this);
        }
    }


    /**
     * Header row holding a single date label on a light grey background.
     */
    class DateTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        public DateTitleViewHolder(View contentView) {
            super(contentView);
            ViewGroup.MarginLayoutParams rootLayoutParams =
                    new RecyclerView.LayoutParams(DeviceTool.getPortraitWidth(),
                            RecyclerView.LayoutParams.WRAP_CONTENT);

            // The row takes the full portrait width as its own width and adds a quarter of that
            // width as a left margin.
            rootLayoutParams.leftMargin = DeviceTool.getPortraitWidth() / 4;
            contentView.setLayoutParams(rootLayoutParams);
            dateText = (TextView) contentView.findViewById(R.id.tv_date);
            dateText.setBackgroundColor(Color.parseColor("#F8F8F8"));
        }
    }

    /**
     * 脚部
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Builds the only footer view this adapter keeps, setting its texts, colors and height
         * once.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = (CommentFooterView) itemView;
            // 设置footerView的布局参数
            footerView.setFooterViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setFooterMinHeight(44);

            footerView.setBackgroundColor(Color.parseColor("#F8F8F8"));
            footerView.setTextColor(R.color.c_999999);
            // footerView的文字
            footerView.setLoadingText(DeviceTool.getString(R.string.pull_up_loading_more));
            // 没数据时footerView的文字
            footerView.setNoMoreText(DeviceTool.getString(R.string.liveview_no_more_comment));
            // 加载失败时footerView的文字
            footerView.setFailText(DeviceTool.getString(R.string.server_error));
            // 关闭Text加载中动画
            footerView.setLoadingVisible(false);
            // Starts hidden; the footer bind branch makes it visible once pictures exist.
            footerView.setVisibility(View.GONE);

        }

    }
}
