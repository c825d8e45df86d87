/*
 * Binds each fan item to a row showing its nickname and avatar, keeping the row's child views in a
 * MyHolder stored in the view tag so recycled rows skip findViewById.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.entity.FansList;
import com.dradenix.imageview.RoundCornerImageView;

import java.util.ArrayList;

public class FriendsAdapter extends WrapAdapter<FansList.Item> {
	
	public FriendsAdapter(Context context, ArrayList<FansList.Item> items) {
		super(context, items);
	}
	
	/**
	 * Has no fields; getView uses MyHolder instead.
	 */
	public static class ViewHolder {
	}
	
	private class MyHolder {
		public RoundCornerImageView faceView;
		public TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder viewHolder;
		if (convertView != null) {
			// A recycled row always carries the MyHolder set in the branch below, since every row
			// is created there.
			viewHolder = (MyHolder) convertView.getTag();
		}else {
			LayoutInflater inflater = LayoutInflater.from(context);
			
			viewHolder = new MyHolder();
			convertView = inflater.inflate(R.layout.item_friend, parent, false);
			viewHolder.faceView = (RoundCornerImageView) convertView.findViewById(R.id.face);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		}
		viewHolder.nameView.setText(items.get(position).nickName);
		// The default face drawable serves as the placeholder for the avatar load.
		ForumUtil.loadImageWithPlaceholder(viewHolder.faceView, items.get(position).faceUrl,
				R.drawable.sns_face_default_login);
		return convertView;
	}

}
