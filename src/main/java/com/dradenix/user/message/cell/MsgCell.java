/*
 * Binds one row of a message list from a NewMessage. bindViewHolder fills the icon, title and
 * time, then asks buildDescription for the summary text; that call may also show the description
 * view and put a nickname in it. It keeps a single BadgeView inside the red anchor layout, shown
 * or hidden by the message's badge type. A tap on the row goes through onClick to the
 * MsgCellCallBack given at construction, which receives the bound message.
 */
package com.dradenix.user.message.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.badge.BadgeView;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.message.NewMessage;

public class MsgCell extends BaseCell<NewMessage> implements View.OnClickListener {
    /**
     * May be null, in which case onClick ignores taps.
     */
    private MsgCellCallBack callBack;

    public MsgCell(NewMessage msg,MsgCellCallBack callBack) {
        super(msg);
        this.callBack=callBack;
    }


    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_message, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        ImageView ivMsgIcon=holder.findView(R.id.iv_msg_icon);
        TextView tvMsgTitle=holder.findView(R.id.tv_msg_title);
        TextView tvMsgDescription=holder.findView(R.id.tv_msg_description);
        TextView tvTime=holder.findView(R.id.tv_time);
        TextView tvAttention=holder.findView(R.id.tv_attention);
        ivMsgIcon.setImageResource(data.iconRes);
        tvMsgTitle.setText(data.title);
        tvTime.setText(data.timeText);
        // Caps the nickname width at the screen width minus 235dp, with the dp converted to pixels
        // for the current density.
        tvMsgDescription.setMaxWidth(DeviceTool.getScreenWidth() - DeviceTool.dp2px(235));
        // Hidden again on every bind because holders are reused; only buildDescription turns it
        // back on, for the nickname cases of msgType 3 and 5.
        tvMsgDescription.setVisibility(View.GONE);
        String attentionStr=buildDescription(tvMsgDescription);
        tvAttention.setText(attentionStr);
        RelativeLayout redAnchor=holder.findView(R.id.red_anchor);
        BadgeView badge;
        // The badge is created once per holder and found again as child 0 afterwards, so rebinding
        // a recycled row never stacks a second badge.
        if(redAnchor.getChildCount()==0){
            badge =new BadgeView(holder.getContext());
            badge.setBadgePosition(9);
            badge.setBadgeMargin(0,0,0,0);
            redAnchor.addView(badge);
        }else{
            badge= (BadgeView) redAnchor.getChildAt(0);
        }
        // A null badge type hides the badge; a set type shows its stored count.
        if(data.badgeType!=null){
            badge.setVisibility(View.VISIBLE);
            badge.setBadgeType(data.badgeType);
        }else{
            badge.setVisibility(View.GONE);
        }
        // The cell is the listener, so a tap reports the data of whichever cell last bound this
        // holder.
        holder.getItemView().setOnClickListener(this);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Returns the text for the attention view and may, as a side effect, show the passed view with
     * the first nickname in it. msgType 1, 11 and 15 return the subtitle unchanged, 3 and 5 build
     * text from string resources, and any other type returns an empty string.
     */
    public String buildDescription(TextView name) {
        String buildDescription = "";
        switch (data.msgType) {
            case 1:
                buildDescription = data.subtitle;
                break;
            case 3:
                // For subType 1, commentType 1 or 2 picks a formatted prefix naming fromNick, and
                // the subtitle is appended; any other commentType gives the empty-message text.
                if (data.subType == 1) {
                    if (data.commentType == 1) {
                        buildDescription = DeviceTool.getStringFormatted(R.string.receive_comment,data.fromNick) + data.subtitle;
                    } else if (data.commentType == 2) {
                        buildDescription = DeviceTool.getStringFormatted(R.string.receive_reply,data.fromNick)+data.subtitle;
                    } else {
                        buildDescription =  DeviceTool.getStringById(R.string.empty_msg);
                    }
                } else {
                    // One nickname selects praise_you and two or more select wait_praise_you, both
                    // showing the first nickname; a null or empty list gives the empty-message
                    // text.
                    if (data.nicks != null && data.nicks.size() > 0) {
                        if (data.nicks.size() == 1) {
                            name.setVisibility(View.VISIBLE);
                            name.setText(data.nicks.get(0).nick);
                            buildDescription=DeviceTool.getStringById(R.string.praise_you);
                        } else {
                            name.setVisibility(View.VISIBLE);
                            name.setText(data.nicks.get(0).nick);
                            buildDescription=DeviceTool.getStringById(R.string.wait_praise_you);
                        }

                    }else{
                        buildDescription =  DeviceTool.getStringById(R.string.empty_msg);
                    }
                }
                break;
            case 5:
                if (data.nicks != null && data.nicks.size() > 0) {
                    // The count comes from the shared RedPointManager, not from this message. For
                    // example, 3 formats num_friend_attention with 3, while 0 or 1 uses the plain
                    // friend_attention text.
                    int friendNum= RedPointManager.getInstance().getNewAttentionCount();
                    if(friendNum> 1){
                        name.setVisibility(View.VISIBLE);
                        name.setText(data.nicks.get(0).nick);
                        buildDescription =  DeviceTool.getStringFormatted(R.string.num_friend_attention,friendNum);
                    }else{
                        name.setVisibility(View.VISIBLE);
                        name.setText(data.nicks.get(0).nick);
                        buildDescription =  DeviceTool.getStringById(R.string.friend_attention);
                    }
                } else {
                    buildDescription =  DeviceTool.getStringById(R.string.empty_msg);
                }
                break;
            case 11:
            case 15:
                buildDescription=data.subtitle;
                break;
            default:
                buildDescription = "";
        }
        return buildDescription;
    }

    @Override
    public void onClick(View v) {
        if(callBack!=null){
            callBack.startToActivity(data);
        }
    }

    public interface MsgCellCallBack {
        void startToActivity(NewMessage msg);
    }
}
