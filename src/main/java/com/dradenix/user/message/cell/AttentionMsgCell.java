/*
 * Binds one follow-style message to a row with avatar, nick and time, and reports taps back
 * through the callback. A tap on the avatar and a tap elsewhere on the row give different type
 * codes, and a long press hands over the cell itself. The same cell object listens to both views,
 * so onClick tells them apart by view id.
 */
package com.dradenix.user.message.cell;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.http.message.bean.AttentionMsgResp;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.user.R;
import com.dradenix.user.message.BaseMsgCell;
import com.dradenix.user.message.IMsgDetailCallBack;

public class AttentionMsgCell extends BaseMsgCell<AttentionMsgResp.AttentionMsg> {

    public AttentionMsgCell(AttentionMsgResp.AttentionMsg data, IMsgDetailCallBack callback) {
        super(data, callback);
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_attention, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        CertificateRoundImageView imageView = (CertificateRoundImageView) holder.getViewById(R.id.iv_face);
        ImageUtils.loadImageWithPlaceholder(holder.getContext(), data.face, imageView, R.drawable.default_user_face_male);
        imageView.setCertificateType(data.offical_type);
        TextView tvName = (TextView) holder.getViewById(R.id.tv_nick);
        // Caps the nick width at the screen width minus 240 dp.
        tvName.setMaxWidth(DeviceTool.getScreenWidth() - DeviceTool.dpToPx(240));
        // An empty or missing nick falls back to a default built from sns_id.
        if (TextUtils.isEmpty(data.nick)) {
            tvName.setText(GlobalUtils.getDefaultNick(data.sns_id));
        } else {
            tvName.setText(data.nick);
        }
        TextView tvTime = (TextView) holder.getViewById(R.id.tv_time);
        // A create time of 0 shows an empty label rather than a formatted date.
        tvTime.setText(data.create_time == 0 ? "" : DateUtils.formatTimeAgoWithYear(data.create_time));
        holder.getItemView().setOnClickListener(this);
        holder.getItemView().setOnLongClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        // Avatar taps report type 1, any other tap reports type 0.
        if (v.getId() == R.id.iv_face) {
            callback.onItemClick(1, data);
        } else {
            callback.onItemClick(0, data);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        callback.onItemLongClick(this);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
