/*
 * Feeds a three-column grid of a user's photos with date header rows, a trailing paging footer and
 * an optional edit mode for selecting photos. setPictures fills the list and getItemViewType
 * classifies positions. The span lookup makes headers and the footer full width, and the bind step
 * sizes each cell and reflects editMode, isCheck and is_hot. Selection state lives on the PicItem
 * objects themselves: in edit mode a tap on the image, and at any time a tap on the checkbox,
 * flips isCheck, redraws that row and then notifies itemClickListener. The footer view is created
 * once by its holder and updated from the public pageNum.
 */
package com.dradenix.user.homepage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.UserPhotoListResult;
import com.dradenix.mjweather.ipc.view.CommentFooterView;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 个人中心，月份下面的图集
 */
public class PerMothPictureAdapter extends AbsRecyclerAdapter implements View.OnClickListener {

    //数据
    private ArrayList<UserPhotoListResult.PicItem> pictures = new ArrayList();

    //分页加载显示的容器
    private CommentFooterView footerView;
    /**
     * Passed to showState whenever the footer is bound. Callers change it and rebind the footer to
     * update it.
     */
    public int pageNum = 1;
    /**
     * Read at bind time and click time. After changing it, the caller has to rebind the rows for
     * checkboxes and shades to appear or disappear.
     */
    public boolean editMode;


    public PerMothPictureAdapter(Context _ctx) {
        super(_ctx);
    }


    @Override
    public int getItemCount() {
        // An empty list gives no rows at all. Otherwise the last position is the footer, so 5
        // photos give 6 items.
        if (pictures.size() == 0) {
            return 0;
        }
        return pictures.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // isLocal entries become date headers. Checking the bounds first keeps the footer position
        // from indexing the list.
        if (position < pictures.size() && pictures.get(position).isLocal) {
            return 1;//本地显示的日期头
        }
        if (position == pictures.size()) {
            return Integer.MAX_VALUE;
        }
        return 2;
    }

    /**
     * 全部取消全选
     */
    public void uncheckAll() {
        // Clears the selection flag on every item but does not notify, so rows show the change
        // only when they are rebound.
        Iterator<UserPhotoListResult.PicItem> iterator = pictures.iterator();
        while (iterator.hasNext()) {
            UserPhotoListResult.PicItem item = iterator.next();
            item.isCheck = false;
        }
    }

    /**
     * 清除所有数据
     */
    public void clearItems() {
        // Empties the list without notifying. This is the way to empty it, since setPictures
        // ignores empty input.
        pictures.clear();
    }

    /**
     * 设置图片
     */
    public void setPictures(ArrayList<UserPhotoListResult.PicItem> _result) {
        // Null or empty input keeps the current photos.
        if (_result == null || _result.size() == 0) {
            return;
        } else {
            pictures.clear();
            pictures.addAll(_result);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    // Headers and the footer span the whole row, while each photo takes one span.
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
                holder = new DateTitleViewHolder(inflater.inflate(R.layout.item_data_title, null));
                break;
            case 2:
                // Inflated without a parent, so HotPictureViewHolder supplies the root layout
                // params itself.
                holder = new HotPictureViewHolder(inflater.inflate(R.layout.item_year_moth_picture, null));
                break;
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
                // The header shows the entry's creation time as year, month and day.
                titleHolder.dateText.setText(DateFormatTool.formatTime(
                        pictures.get(position).create_time, "yyyy年MM月dd日"));
                break;
            case 2:
                HotPictureViewHolder hotHolder = (HotPictureViewHolder) holder;
                UserPhotoListResult.PicItem item = pictures.get(position);
                // The cell side is the screen width minus 25 dp and three 5 dp gaps, divided by
                // three. For 1080 px at 3 px per dp, that is (1080 - 75 - 45) / 3 = 320 px.
                int singlePicWidth = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(25.0F) - DeviceTool.dpToPx(5.0F) * 3) / 3;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hotHolder.pictureView.getLayoutParams();
                RelativeLayout.LayoutParams shadeParams = (RelativeLayout.LayoutParams) hotHolder.shadeView.getLayoutParams();
                layoutParams.width = singlePicWidth;
                layoutParams.height = singlePicWidth;
                // The shade overlay gets the same square size so it covers the photo exactly.
                shadeParams.width = singlePicWidth;
                shadeParams.height = singlePicWidth;
                RequestCreator creator = Picasso.with(context).load(item.picture_url);
                creator.placeholder(ImageUtils.getPlaceholder());
                creator.fit();
                creator.centerCrop();
                creator.into(hotHolder.pictureView);
                // The PicItem is stored on the image so onClick can toggle it.
                hotHolder.pictureView.setTag(item);
                // Every branch sets visibility both ways, so a recycled holder never keeps the
                // previous row's checkbox, shade or hot badge.
                if (editMode) {
                    hotHolder.checkBox.setVisibility(View.VISIBLE);
                    // The checkbox also carries the item, which onClick needs when the checkbox
                    // itself is tapped.
                    hotHolder.checkBox.setTag(item);
                    if (item.isCheck) {
                        hotHolder.checkBox.setChecked(true);
                        // A checked item shows the shade over its photo.
                        hotHolder.shadeView.setVisibility(View.VISIBLE);
                    } else {
                        hotHolder.checkBox.setChecked(false);
                        hotHolder.shadeView.setVisibility(View.GONE);
                    }
                } else {
                    hotHolder.checkBox.setVisibility(View.GONE);
                    hotHolder.shadeView.setVisibility(View.GONE);
                }
                // is_hot shows the hot badge whether or not edit mode is on.
                if (item.is_hot) {
                    hotHolder.hotIcon.setVisibility(View.VISIBLE);
                } else {
                    hotHolder.hotIcon.setVisibility(View.GONE);
                }

                break;
            case Integer.MAX_VALUE:
                // Hidden while the list is empty, shown otherwise.
                footerView.setVisibility(pictures == null || pictures.size() <= 0 ? View.GONE : View.VISIBLE);
                footerView.showState(pageNum);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Image taps toggle selection only in edit mode; outside it they just reach the listener.
        // Nothing happens at all when itemClickListener is null.
        if (i == R.id.iv_hot_picture) {
            if (itemClickListener != null) {
                if (editMode) {
                    UserPhotoListResult.PicItem item = (UserPhotoListResult.PicItem) v.getTag();
                    if (item != null) {
                        item.isCheck = !item.isCheck;
                        // Redraws only this row, which indexOf finds in the list.
                        notifyItemChanged(pictures.indexOf(item));
                    }
                }
                // The listener is called after the flag flips, so it sees the new isCheck value.
                itemClickListener.onItemClick(v);
            }
        } else if (i == R.id.cb_check) {
            if (itemClickListener != null) {
                UserPhotoListResult.PicItem item = (UserPhotoListResult.PicItem) v.getTag();
                if (item != null) {
                    item.isCheck = !item.isCheck;
                    notifyItemChanged(pictures.indexOf(item));
                }
                itemClickListener.onItemClick(v);
            }
        }
    }


    /**
     * One photo cell with its selection checkbox, dimming shade and hot badge.
     */
    class HotPictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private CheckBox checkBox;
        private View shadeView;
        private ImageView hotIcon;

        public HotPictureViewHolder(View itemView) {
            super(itemView);
            // Uses the same width formula as bind, so the root and the image agree. The root adds
            // a 5 dp left margin as the gap between columns.
            int singlePicWidth = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(25.0F) - DeviceTool.dpToPx(5.0F) * 3) / 3;
            ViewGroup.MarginLayoutParams rootLayoutParams = new RecyclerView.LayoutParams(singlePicWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
            rootLayoutParams.leftMargin = DeviceTool.dpToPx(5.0F);
            itemView.setLayoutParams(rootLayoutParams);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_hot_picture);
            pictureView.setOnClickListener(PerMothPictureAdapter.this);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_check);
            shadeView = itemView.findViewById(R.id.shade);
            // Both the image and the checkbox send their taps to this adapter's onClick.
            checkBox.setOnClickListener(PerMothPictureAdapter.this);
            hotIcon = (ImageView) itemView.findViewById(R.id.iv_hot);
        }
    }

    /**
     * Date header row. It sets no root layout params of its own.
     */
    class DateTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        public DateTitleViewHolder(View contentView) {
            super(contentView);
            dateText = (TextView) contentView.findViewById(R.id.tv_date);
        }
    }

    /**
     * 脚部
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Configures the single footer once and stores it in the adapter's footerView field so
         * bind can update it.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = (CommentFooterView) itemView;
            // 设置footerView的布局参数
            footerView.setFooterViewHeight(44);
            footerView.setBackgroundColor(Color.parseColor("#ffffff"));
            footerView.setTextColor(R.color.c_999999);
            // footerView的文字
            footerView.setLoadingText(DeviceTool.getString(R.string.pull_up_loading_more));
            // 没数据时footerView的文字
            footerView.setNoMoreText(DeviceTool.getString(R.string.liveview_no_more_comment));
            // 加载失败时footerView的文字
            footerView.setFailText(DeviceTool.getString(R.string.server_error));
            // 关闭Text加载中动画
            footerView.setLoadingVisible(false);
            // Starts hidden until a footer bind finds photos in the list.
            footerView.setVisibility(View.GONE);

        }

    }
}
