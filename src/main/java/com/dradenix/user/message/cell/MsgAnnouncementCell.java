/*
 * Binds one announcement to a row. The title is greyed once the item is marked looked, and a time
 * label is shown. An optional picture block with its text is sized to the screen and loaded with
 * Picasso. Only a tap on the root view is forwarded, with type 0.
 */
package com.dradenix.user.message.cell;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.http.ugc.bean.MoMsgInfo;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.user.R;
import com.dradenix.user.message.BaseMsgCell;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class MsgAnnouncementCell extends BaseMsgCell<MoMsgInfo> {

    public MsgAnnouncementCell(MoMsgInfo data, IMsgDetailCallBack<MoMsgInfo> callback) {
        super(data, callback);
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_mo_list_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        TextView title = (TextView) holder.getViewById(R.id.tv_msg_mo_title);
        // Both branches set the colour because row views are recycled; the same goes for the
        // visibility calls below.
        title.setTextColor(Color.parseColor(data.isLooked ? "#999999" : "#323232"));
        title.setText(data.title);
        TextView time = (TextView) holder.getViewById(R.id.tv_msg_mo_time);
        time.setText(data.createTime == 0 ? "" : DateUtils.formatTimeAgoWithYear(data.createTime));
        LinearLayout topLayout = (LinearLayout) holder.getViewById(R.id.ll_mo_msg_top);
        ImageView mMoCommentImg = (ImageView) holder.getViewById(R.id.iv_msg_mo_picture);
        TextView moCommentText = (TextView) holder.getViewById(R.id.tv_msg_mo_content);
        // Without an image path the whole top block, text included, is hidden, so content alone is
        // never shown.
        if (!TextUtils.isEmpty(data.imgPath)) {
            topLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(data.content)) {
                moCommentText.setVisibility(View.GONE);
            } else {
                moCommentText.setVisibility(View.VISIBLE);
                moCommentText.setText(data.content);
            }
            // Picture width is the portrait width minus 50 dp, and height defaults to a 325:169
            // ratio; for example, width 650 gives 650*169/325 = 338.
            int displayWidth = DeviceTool.getPortraitWidth() - DeviceTool.dpToPx(50);
            int displayHeight = displayWidth * 169 / 325;

            // When both source dimensions are known, the height keeps their ratio: a source of
            // width 800 and height 600 at width 650 gives 600*650/800 = 487 after integer
            // truncation. A zero in either keeps the default and avoids dividing by zero.
            if (data.width != 0 && data.height != 0) {
                displayHeight = data.height * displayWidth / data.width;
            }

            mMoCommentImg.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
            // The placeholder shows while loading; fit with centerCrop scales the picture to the
            // view size set just above and crops the overflow.
            RequestCreator createImageRequestCreator = Picasso.with(holder.getContext()).load(data.imgPath);
            createImageRequestCreator.placeholder(ImageUtils.getDefaultDrawable());
            createImageRequestCreator.fit();
            createImageRequestCreator.centerCrop();
            createImageRequestCreator.into(mMoCommentImg);
        } else {
            topLayout.setVisibility(View.GONE);
        }
        holder.getViewById(R.id.ll_root).setOnClickListener(this);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        // Only the root view has this listener, so the id check passes just for row taps.
        if (v.getId() == R.id.ll_root) {
            callback.onItemClick(0, data);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
