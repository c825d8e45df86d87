/*
 * Adapts a list of recommended users to ListView rows, each showing avatar, nickname, a
 * slash-wrapped remark and a follow button whose look follows the user's following flag. The list
 * is held by reference, so its owner must change it in place and then call notifyDataSetChanged.
 * Avatar and follow clicks are forwarded to the HeadViewHolder passed in, through its
 * openPersonalDetail and addAttention.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.ugc.bean.UserBean;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class RecommendUserAdapter extends BaseAdapter {
    private ArrayList<UserBean> users;
    private Context context;
    private HeadViewHolder parentHolder;

    public RecommendUserAdapter(Context context, ArrayList<UserBean> users, HeadViewHolder parentHolder) {
        this.context = context;
        this.users = users;
        this.parentHolder = parentHolder;
    }

    /**
     * Wraps a non-empty remark in slashes, so abc becomes /abc/; null or empty gives an empty
     * string, which clears the mark view.
     */
    public String formatRemark(String remark) {
        if (TextUtils.isEmpty(remark)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/").append(remark).append("/");
        return sb.toString();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow a user when the list changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when ListView offers no recycled view; its child lookups are
        // cached in a ViewHolder stored as the view's tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_user_info_friend_dynamic, null);
            viewHolder.avatarView = (RoundCornerImageView) view.findViewById(R.id.riv_item_face);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_user_name);
            viewHolder.markView = (TextView) view.findViewById(R.id.tv_mark);
            viewHolder.attentionView = (TextView) view.findViewById(R.id.tv_add_attention);
            viewHolder.lineView = (ImageView) view.findViewById(R.id.iv_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final UserBean user = users.get(i);
        // Users without a face URL get the default image set directly; otherwise Picasso loads the
        // URL, showing the default face while loading and cropping the result to fill the view.
        if (!TextUtils.isEmpty(user.face)) {
            if (!TextUtils.isEmpty(user.face)) {
                RequestCreator create = Picasso.with(context).load(user.face);
                create.placeholder(R.drawable.default_user_face_male);
                create.fit();
                create.centerCrop();
                create.into(viewHolder.avatarView);
            } else {
                RequestCreator create = Picasso.with(context).load(R.drawable.default_user_face_male);
                create.fit();
                create.centerCrop();
                create.into(viewHolder.avatarView);
            }
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.default_user_face_male);
        }
        // Listeners are set on every bind so a recycled row captures the user at this position,
        // not the one it showed before.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentHolder.openPersonalDetail(user.snsId);
            }
        });
        viewHolder.nameView.setText(user.nick);
        viewHolder.markView.setText(formatRemark(user.remark));

        // Both branches set background, text and color, so a recycled row never keeps the other
        // state's look.
        if (user.is_following) {
            viewHolder.attentionView.setBackgroundResource(R.drawable.rectangle_white);
            viewHolder.attentionView.setText(R.string.added_attention);
            viewHolder.attentionView.setTextColor(DeviceTool.getColorById(R.color.recomend_text_color_50));
        } else {
            viewHolder.attentionView.setBackgroundResource(R.drawable.rectangle_blue);
            viewHolder.attentionView.setText(R.string.follow_add);
            viewHolder.attentionView.setTextColor(DeviceTool.getColorById(R.color.white));
        }

        // Follow clicks log the analytics event, then hand the user's id and current following
        // flag to the holder.
        viewHolder.attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击关注
                EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_FOCUS_CLICK, "2");
                parentHolder.addAttention(user.snsId,user.is_following);
            }
        });
        //最后一条隐藏线
        if (i == users.size() - 1) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class ViewHolder {
        public RoundCornerImageView avatarView;
        public TextView nameView;
        public TextView markView;
        public TextView attentionView;
        public ImageView lineView;
    }
}
