package com.dradenix.user.message.cell;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.message.bean.CommentMsgResp;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.mjweather.ipc.utils.EmojiUtils;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.user.R;
import com.dradenix.user.message.BaseMsgCell;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

/**
 * Row for a comment notice. The view type is 2.
 */
public class CommentMsgCell extends BaseMsgCell<CommentMsgResp.CommentMsg> {

    public CommentMsgCell(CommentMsgResp.CommentMsg data, IMsgDetailCallBack callback) {
        super(data, callback);
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_comment, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        CertificateRoundImageView imageView = (CertificateRoundImageView) holder.getViewById(R.id.iv_face);
        ImageUtils.loadImageWithPlaceholder(holder.getContext(), data.face, imageView, R.drawable.default_user_face_male);
        imageView.setCertificateType(data.offical_type);
        TextView tvFromName = (TextView) holder.getViewById(R.id.tv_nick);
        tvFromName.setText(data.from_nick);
        TextView tvReply = (TextView) holder.getViewById(R.id.reply_comment);
        // Views are recycled between rows, so the reply text and target name are made visible
        // again here before a type 3 or 5 row can hide them.
        tvReply.setVisibility(View.VISIBLE);
        TextView whatComment = (TextView) holder.getViewById(R.id.tv_what_comment);
        TextView tvToName = (TextView) holder.getViewById(R.id.tv_other_nick);
        tvToName.setVisibility(View.VISIBLE);
        int moreWidth;
        //type为3或5时为评论我的图片，不显示回复对象
        if (data.type == 3 || data.type == 5) {
            tvToName.setVisibility(View.GONE);
            tvReply.setVisibility(View.GONE);
            whatComment.setText(R.string.comment_my_pic);
            moreWidth = DeviceTool.getScreenWidth() - DeviceTool.dpToPx(220);
        } else {
            tvToName.setText(data.to_nick);
            whatComment.setText(R.string.what_comment);
            moreWidth = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(250)) / 2;
        }
        tvToName.setMaxWidth(moreWidth);
        tvFromName.setMaxWidth(moreWidth);

        TextView tvComment = (TextView) holder.getViewById(R.id.tv_comment);
        // Both branches set gravity, size, colour and background, so a recycled holder never keeps
        // the deleted style on a live comment, or the reverse.
        if (data.is_del == 1) {
            tvComment.setGravity(Gravity.CENTER);
            tvComment.setTextSize(COMPLEX_UNIT_DIP, 11);
            tvComment.setTextColor(Color.parseColor("#999999"));
            tvComment.setBackgroundResource(R.drawable.msg_commnet_del_bg);
            tvComment.setText(R.string.the_comment_deleted);
        } else {
            tvComment.setTextSize(COMPLEX_UNIT_DIP, 14);
            tvComment.setTextColor(Color.parseColor("#323232"));
            tvComment.setBackgroundResource(R.color.white);
            tvComment.setGravity(Gravity.NO_GRAVITY);
            tvComment.setText(EmojiUtils.buildEmojiText(AppDelegate.getAppContext(),
                    data.content));
        }

        TextView tvTime = (TextView) holder.getViewById(R.id.tv_time);
        tvTime.setText(data.create_time == 0 ? "" : DateUtils.formatTimeAgoWithYear(data.create_time));
        ImageView ivPic = (ImageView) holder.getViewById(R.id.iv_pic);
        // A null path shows a translucent placeholder so a recycled row does not keep another
        // row's picture.
        if (data.path != null) {
            RequestCreator createImageRequestCreator = Picasso.with(holder.getContext()).load(data.path);
            createImageRequestCreator.placeholder(ImageUtils.getDefaultDrawable());
            createImageRequestCreator.fit();
            createImageRequestCreator.centerCrop();
            createImageRequestCreator.into(ivPic);
        } else {
            ivPic.setImageResource(R.drawable.translucent);
        }
        ImageView ivRedDot = (ImageView) holder.getViewById(R.id.iv_red_dot);
        // is_read 1 marks an unread comment here and shows the red dot. Any other value hides it.
        if (data.is_read == 1) {
            ivRedDot.setVisibility(View.VISIBLE);
        } else {
            ivRedDot.setVisibility(View.GONE);
        }
        holder.getItemView().setOnLongClickListener(this);
        holder.getItemView().setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public void onClick(View v) {

        // Marked read before the callback, so the red dot is gone the next time this row is bound.
        data.is_read = 2;
        if (v.getId() == R.id.iv_face) {
            callback.onItemClick(1, data);
        } else {
            callback.onItemClick(0, data);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        callback.onItemLongClick(this);
        return true;
    }

}
