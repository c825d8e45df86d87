package com.dradenix.user.message.cell;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.message.bean.PraiseMsgResp;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.user.R;
import com.dradenix.user.message.BaseMsgCell;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Row for a praise notice: liker face, nick, what was praised, time, a thumbnail and a red dot.
 */
public class PraiseMsgCell extends BaseMsgCell<PraiseMsgResp.PraiseMsg> {

    public PraiseMsgCell(PraiseMsgResp.PraiseMsg msg, IMsgDetailCallBack back) {
        super(msg, back);
    }


    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_praise, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        CertificateRoundImageView face=holder.findView(R.id.iv_face);
        ImageUtils.loadImage(holder.getContext(), data.face, face, R.drawable.default_user_face_male);
        face.setCertificateType(data.offical_type);
        TextView nickTv=holder.findView(R.id.tv_nick);
        // The nick is capped at screen width minus 260dp, leaving room for the rest of the row.
        nickTv.setMaxWidth(DeviceTool.getScreenWidth() - DeviceTool.dp2px(260));
        // An empty nick falls back to a default name derived from sns_id.
        nickTv.setText(TextUtils.isEmpty(data.nick) ? GlobalUtils.getDefaultNick(data.sns_id) : data.nick);
        TextView praiseType=holder.findView(R.id.tv_praise_type);
        if (data.type == 1) {
            praiseType.setText(R.string.praise_mine_picture);
        } else {
            praiseType.setText(R.string.praise_mine_dynamic);
        }
        TextView time=holder.findView(R.id.tv_time);
        time.setText(data.create_time == 0 ? "" : DateUtils.formatTimeAgo(data.create_time));

        ImageView pic=holder.findView(R.id.iv_pic);
        // Only a null path falls back to the translucent image; an empty string is still handed to
        // Picasso.
        if (data.path != null) {
            RequestCreator creator=Picasso.with(holder.getContext()).load(data.path);
            creator.placeholder(ImageUtils.getDefaultPlaceholder());
            creator.fit();
            creator.centerCrop();
            creator.into(pic);
        } else {
            pic.setImageResource(R.drawable.translucent);
        }
        ImageView red_dot=holder.findView(R.id.iv_red_dot);
        // The red dot is shown when is_read equals 1, exactly as written.
        if (data.is_read == 1) {
            red_dot.setVisibility(View.VISIBLE);
        } else {
            red_dot.setVisibility(View.GONE);
        }
        holder.getItemView().setOnClickListener(this);
        holder.getItemView().setOnLongClickListener(this);
        face.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the face reports code 1; a tap on the row reports code 0.
        if (v.getId() == R.id.iv_face) {
            callback.onItemClick(1,data);
        } else {
            callback.onItemClick(0,data);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true so the long press is consumed and does not also fire a click.
        callback.onItemLongClick(this);
        return true;
    }

    @Override
    public int getViewType() {
        return 3;
    }
}
