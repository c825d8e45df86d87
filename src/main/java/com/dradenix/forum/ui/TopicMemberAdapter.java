/*
 * Binds each member who joined into a row. A ViewHolder made at inflation and stored in the row's
 * tag spares the view lookups when rows are reused.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.http.mqn.entity.TopicInfo;
import com.dradenix.imageview.RoundCornerImageView;

import java.util.ArrayList;

/**
 * Rows of the members who joined a topic square: avatar, nickname, rank badge and post count.
 */
public class TopicMemberAdapter extends WrapAdapter<TopicInfo.Member> {

    public TopicMemberAdapter(Context context, ArrayList<TopicInfo.Member> members) {
        super(context, members);
    }

    private static class ViewHolder {
        RoundCornerImageView faceView;
        ImageView rankIconView;
        TextView nickView;
        TextView countView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_member, parent, false);
            holder = new ViewHolder();
            holder.faceView = (RoundCornerImageView) convertView.findViewById(R.id.riv_item_face);
            holder.rankIconView = (ImageView) convertView.findViewById(R.id.iv_item_rank_icon);
            holder.nickView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_member_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicInfo.Member member = items.get(position);
        loadImageWithPlaceholder(holder.faceView, member.face,
                "2".equals(member.sex) ? R.drawable.sns_female_face_default : R.drawable.sns_face_default);
        // INVISIBLE still holds the badge's space in the row. A recycled row may come in hidden,
        // so the other branch sets VISIBLE before loading.
        if (TextUtils.isEmpty(member.rank_icon)) {
            holder.rankIconView.setVisibility(View.INVISIBLE);
        } else {
            holder.rankIconView.setVisibility(View.VISIBLE);
            loadImage(holder.rankIconView, member.rank_icon);
        }
        holder.nickView.setText(member.nick);
        holder.countView.setText(context.getString(R.string.topic_member_count, member.count));
        return convertView;
    }
}
