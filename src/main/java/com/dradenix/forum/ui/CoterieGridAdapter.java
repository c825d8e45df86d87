/*
 * Grid adapter for one page of coteries. Each cell shows the name, an icon loaded over a light
 * grey placeholder, and a red dot while the coterie's is_point flag is set. Cells are recycled
 * through ViewHolder tags, and the adapter itself is the cell click listener. The tapped Coterie
 * is stored as the cell's tag, so onClick can clear its dot, redraw the grid and pass the coterie
 * on to the OnItemClickListener.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.entity.Coterie;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;

public class CoterieGridAdapter extends WrapAdapter<Coterie> implements View.OnClickListener {
	/**
	 * Created on first use and shared by every cell of this adapter.
	 */
	private ColorDrawable placeholderDrawable;

	public CoterieGridAdapter(Context context, ArrayList<Coterie> list) {
		super(context, list);
		DeviceTool.getScreenWidth();
		DeviceTool.getScreenDensity();
	}


	private ShapeDrawable redDotDrawable;

	/**
	 * Builds a single 7 dp dot on first use and gives that same instance to every cell. Corner
	 * radii equal to the size round the rectangle into a dot. At density 3, 7 dp becomes 21 px for
	 * both the bounds and the intrinsic size.
	 */
	private Drawable getRedDotDrawable() {
		if (redDotDrawable == null) {
			int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());

			float[] outerR = new float[]{dotSize, dotSize, dotSize, dotSize, dotSize, dotSize, dotSize, dotSize};

			RoundRectShape rr = new RoundRectShape(outerR, null, null);
			redDotDrawable = new ShapeDrawable(rr);

			redDotDrawable.getPaint().setColor(0xffff544a);
			redDotDrawable.setBounds(0, 0, dotSize, dotSize);

			redDotDrawable.setIntrinsicHeight(dotSize);
			redDotDrawable.setIntrinsicWidth(dotSize);
		}
		return redDotDrawable;
	}

	/**
	 * Sets equal side margins on the icon and a right margin on the dot. Within this class,
	 * getView is the only caller, and it passes 0 when no dot is shown.
	 */
	private void setIconMargins(ImageView icon, ImageView redDot, final int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
		params.setMargins(margin, 0, margin, 0);
		FrameLayout.LayoutParams redDotParams = (FrameLayout.LayoutParams) redDot.getLayoutParams();
		redDotParams.setMargins(0, 0, margin, 0);
	}

	public Drawable getPlaceholderDrawable() {
		if (placeholderDrawable == null) {
			placeholderDrawable = new ColorDrawable(0xfff0f0f0);
		}
		return placeholderDrawable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coterie_root, parent, false);
			holder = new ViewHolder();
			holder.layout = (FrameLayout) convertView.findViewById(R.id.ll);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_coterie_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_coterie_name);
			holder.redDot = (ImageView) convertView.findViewById(R.id.iv_red_dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coterie coterie = items.get(position);

		// Both branches set the visibility because a recycled cell may still hold the previous
		// coterie's dot state.
		if (coterie.is_point) {
			holder.redDot.setImageDrawable(getRedDotDrawable());
			holder.redDot.setVisibility(View.VISIBLE);
		} else {
			setIconMargins(holder.icon, holder.redDot, 0);
			holder.redDot.setVisibility(View.GONE);
		}

		holder.name.setText(coterie.name);

		ForumUtil.loadImageWithDrawable(holder.icon, coterie.icon, getPlaceholderDrawable());
		// The coterie tag on the layout is the object onClick reads back.
		holder.layout.setOnClickListener(this);
		holder.layout.setTag(coterie);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Views without a Coterie tag are ignored.
		if (view.getTag() != null && view.getTag() instanceof Coterie) {
			Coterie coterie = (Coterie) view.getTag();

			// Clearing is_point changes the shared entity and redraws right away, so the dot is
			// gone before the listener navigates.
			coterie.is_point = false;
			notifyDataSetChanged();

			if (itemClickListener != null) {
				itemClickListener.onItemClick(coterie);
			}
		}
	}

	public class ViewHolder {
		public FrameLayout layout;
		public ImageView icon;
		public TextView name;
		public ImageView redDot;
	}

	public interface OnItemClickListener {
		public void onItemClick(Coterie coterie);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private OnItemClickListener itemClickListener;
}
