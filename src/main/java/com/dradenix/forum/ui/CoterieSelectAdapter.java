/*
 * List adapter for picking a coterie. Each row shows the coterie's desc text rather than its name,
 * plus its icon loaded through WrapAdapter.loadImage, and views are reused via ViewHolder tags.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.http.mqn.entity.Coterie;

import java.util.ArrayList;

public class CoterieSelectAdapter extends WrapAdapter<Coterie> {

	public CoterieSelectAdapter(Context context, ArrayList<Coterie> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_coterie, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_coterie);
			holder.name = (TextView) convertView.findViewById(R.id.tv_coterie_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and icon are rebound on every call so that a recycled row shows the current item.
		holder.name.setText(items.get(position).desc);
		loadImage(holder.icon, items.get(position).icon);
		return convertView;
	}

	public static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
