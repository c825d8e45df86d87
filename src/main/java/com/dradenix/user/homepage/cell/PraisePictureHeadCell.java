/*
 * Renders a UserPicture as a list cell: an image loaded through Picasso and a label-and-count
 * line, with taps passed to a PraisePictureCell.PraisePictureViewClick listener given at
 * construction. The adapter reads getViewType to tell this cell apart, calls createViewHolder to
 * inflate item_praise_head, then calls bindViewHolder to fill it from data.
 */
package com.dradenix.user.homepage.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 被点赞的图片及其点赞数
 */
public class PraisePictureHeadCell extends BaseCell<UserPicture> {
    /**
     * May be null; the tap handler checks it on each click, so a cell built without a listener
     * simply ignores taps.
     */
    private PraisePictureCell.PraisePictureViewClick clickListener;

    public PraisePictureHeadCell(UserPicture data, PraisePictureCell.PraisePictureViewClick clickLisenter) {
        super(data);
        this.clickListener = clickLisenter;
    }

    @Override
    public int getViewType() {
        // Differs from TagCell's 2 and UserTopicCell's 1, so a mixed adapter can tell this layout
        // apart from theirs.
        return Integer.MAX_VALUE - 1;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_praise_head, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int postion) {
        ImageView iv_head = (ImageView) holder.getView(R.id.iv_head);
        RequestCreator requestCreator = Picasso.with(holder.getContext()).load(data.path);
        requestCreator.placeholder(ImageUtils.getDefaultImage());
        // fit waits for the view's measured size, and Picasso needs that resize before centerCrop
        // can apply.
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.into(iv_head);
        ((TextView) holder.getView(R.id.tv_praise_num)).setText(DeviceTool.getString(R.string.win_praise)+ data.praise_num);
        // The tag is set before the listener, so the view handed to onPictureClick carries this
        // cell's UserPicture.
        iv_head.setTag(data);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPictureClick(v);
                }
            }
        });
    }
}
