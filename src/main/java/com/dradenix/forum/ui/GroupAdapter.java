/*
 * Binds each coterie to a grid cell showing its name and icon. Inflated views keep their child
 * views in a ViewHolder in the view tag, and icons load through Picasso.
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
import com.dradenix.http.mqn.entity.Coterie;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupAdapter extends WrapAdapter<Coterie> {
	
	public GroupAdapter(Context context, ArrayList<Coterie> items) {
		super(context, items);
	}
	
	public static class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_group, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_coterie_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_coterie_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Coterie coterie = items.get(position);
		viewHolder.nameView.setText(coterie.name);
		// Falls back to path when icon is empty, and turns an empty result into null because
		// Picasso's load rejects an empty string but accepts null, showing no image.
		String icon = TextUtils.isEmpty(coterie.icon) ? coterie.path : coterie.icon;
		if (TextUtils.isEmpty(icon)) {
			icon = null;
		}
		// Picasso replaces any earlier pending request for this recycled view, so a stale icon
		// does not land in a reused cell.
		Picasso.with(context).load(icon).into(viewHolder.iconView);
		return convertView;
	}

}
