/*
 * Shows one shipment's tracking history in a RecyclerView. Position 0 is a header with carrier,
 * tracking number and ship time, and each later position is one ship_list entry drawn as a step on
 * a vertical line. setShipResult replaces the whole ShipResult and redraws. The header's copy
 * control reads the tracking number from the view tag that bindHeader stores, then puts it on the
 * clipboard. Each item row gets first and last flags, which pick the highlight for the first entry
 * and shorten the connector line on the last entry.
 */
package com.dradenix.postcard.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.postcard.entity.ShipResult;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.postcard.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

public class LogisticsAdapter extends AbsRecyclerAdapter {
	private ShipResult shipResult;

	public LogisticsAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemCount() {
		// A null result or a null list gives zero rows, so no header is shown either. Otherwise
		// there is one header plus one row per entry; for example, 3 entries give 4 rows.
		if (shipResult == null || shipResult.ship_list == null) {
			return 0;
		}
		return shipResult.ship_list.size() + 1;
	}

	public void setShipResult(ShipResult shipResult) {
		this.shipResult = shipResult;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == 0) {
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			headerViewHolder.bindHeader(shipResult);
		} else {
			// Takes off one for the header. Position 1 maps to index 0 (isHead), and position size
			// maps to the last index (isBottom). With a single entry, both flags are true.
			int pos = position - 1;
			ItemViewHolder itemViewholder = (ItemViewHolder) holder;
			itemViewholder.bindItem(shipResult, shipResult.ship_list.get(pos), pos == 0, pos == shipResult.ship_list.size() - 1);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == 0) {
			// Type 0 only ever comes from position 0 (see getItemViewType), so exactly one header
			// holder is bound at a time.
			return new HeaderViewHolder(inflater.inflate(R.layout.rc_item_logsitics_header, null));
		}
		return new ItemViewHolder(inflater.inflate(R.layout.rc_item_logsitics_item, null));
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder {

		private TextView nameText, orderIdText, timeText;
		private View copyButton;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
			orderIdText = (TextView) itemView.findViewById(R.id.tv_order_id);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			copyButton = itemView.findViewById(R.id.tv_copy_express_code);
			copyButton.setOnClickListener(copyClickListener);
		}

		/**
		 * Reads the number from the tag instead of a field, so a recycled holder copies whatever
		 * was bound to it last. A click before any bind finds no tag and does nothing.
		 */
		private View.OnClickListener copyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tv_copy_express_code) {
					Object tag = v.getTag();
					if (tag != null) {
						String num = (String) tag;
						ClipData clip = ClipData.newPlainText("", num);
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(clip);
						ToastTool.showMessage("复制成功");
						EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_LOGISTICS_DETAIL_COPY, "1");
					}
				}
			}
		};

		public void bindHeader(ShipResult shipResult) {
			nameText.setText(shipResult.ship_company);
			orderIdText.setText(shipResult.ship_no);
			timeText.setText(shipResult.ship_time);
			// The copy listener depends on this tag; without it, clicks on the copy control are
			// ignored.
			copyButton.setTag(shipResult.ship_no);
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {

		private View signForView, lineView, infoLayout;
		private TextView statusText, addressText, descText, timeText;


		public ItemViewHolder(View itemView) {
			super(itemView);
			signForView = itemView.findViewById(R.id.iv_sign_for);
			statusText = (TextView) itemView.findViewById(R.id.tv_status);
			addressText = (TextView) itemView.findViewById(R.id.tv_address);
			descText = (TextView) itemView.findViewById(R.id.tv_des);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			infoLayout = itemView.findViewById(R.id.ll_info);
			lineView = itemView.findViewById(R.id.v_line);
		}

		/**
		 * Every view is set in both branches because holders are recycled. A holder that once
		 * showed the first row would otherwise keep its sign-for arrow, address and blue text when
		 * it is reused for a later row.
		 */
		public void bindItem(ShipResult shipResult, ShipResult.Ship shipItem, boolean isHead, boolean isBottom) {
			// 如果是已签收并且是第一项数据，显示已签收箭头
			if (shipResult.is_sign == 1 && isHead) {
				signForView.setVisibility(View.VISIBLE);
			} else {
				signForView.setVisibility(View.GONE);
			}

			// 首行显示地址，并将文字设置成蓝色
			if (isHead) {
				addressText.setVisibility(View.VISIBLE);
				addressText.setText("[收货地址]" + shipResult.receive_city_name + shipResult.receive_address);
				descText.setTextColor(DeviceTool.getColor(R.color.c_4294ea));
			} else {
				addressText.setVisibility(View.GONE);
				descText.setTextColor(DeviceTool.getColor(R.color.c_999999));
			}

			// 显示状态并设置字体颜色，如果是第一项颜色设置成黑色，否则设置灰色
			if (!TextUtils.isEmpty(shipItem.status)) {
				statusText.setVisibility(View.VISIBLE);
				statusText.setTextColor(DeviceTool.getColor(isHead ? R.color.c_323232 : R.color.c_999999));
				statusText.setText(shipItem.status);
			} else {
				statusText.setVisibility(View.GONE);
			}

			descText.setText(shipItem.context);
			timeText.setText(shipItem.time);

			// 最后一行调整视图位置和高度
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
			// 如果是最后一位，设置高度为10dp，否则设置竖线高度为MATCH
			params.height = isBottom ? DeviceTool.dpToPx(10.0F) : RelativeLayout.LayoutParams.MATCH_PARENT;

			// 如果非最后一位，让竖线底部与信息区域底部对齐
			params.addRule(RelativeLayout.ALIGN_BOTTOM, isBottom ? 0 : R.id.ll_info);
			// Passing 0 to addRule on the bottom row clears the ALIGN_BOTTOM anchor a reused
			// holder may still carry. Setting the params again makes the changed height and rule
			// take effect.
			lineView.setLayoutParams(params);
		}
	}
}
