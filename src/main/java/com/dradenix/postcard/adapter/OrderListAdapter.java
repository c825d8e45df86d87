/*
 * Shows a paged list of postcard orders, followed by one footer row whose FooterView displays a
 * loading state. appendOrders adds a page and sets the footer to 1 when more pages follow or 4
 * when none do; setFooterState redraws only the footer. Each OrderHolder shows one order and a
 * status-dependent action button. It stores the Order or its number in view tags, which the
 * holder's click listener reads to call OnUserHandleListener or open LogisticsActivity. The two
 * string resource setters only affect footers created after they are called, because
 * FooterViewHolder reads them in its constructor.
 */
package com.dradenix.postcard.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.FooterView;
import com.dradenix.http.postcard.entity.Order;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.postcard.R;
import com.dradenix.postcard.ui.LogisticsActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends AbsRecyclerAdapter {
	private List<Order> orders;
	/**
	 * Starts at 1, the same state appendOrders uses when more pages follow.
	 */
	private int footerState = 1;
	@StringRes
	private int serverFailResId;
	@StringRes
	private int competeResId;
	private OnUserHandleListener userHandleListener;
	/**
	 * Computed once from dp on the first bind that has an image, then reused by every holder.
	 */
	private int imageWidth, imageHeight;

	public OrderListAdapter(Context context) {
		super(context);
	}

	//  关闭"立即支付"按钮
	public void disablePayButton(String orderNo) {
		boolean updated = false;
		if (orders != null) {
			for (Order order : orders) {
				if (orderNo.equals(order.order_no)) {
					order.mPayAtOnceBtnDisable = true;
					updated = true;
					break;
				}
			}
		}
		if (updated) {
			notifyDataSetChanged();
		}
	}

	public void setFooterState(int footerState) {
		this.footerState = footerState;
		// A count above 1 means at least one order exists, and the last position is the footer.
		// For example, 5 orders give a count of 6 and position 5 is redrawn. With no orders,
		// nothing is notified.
		if (getItemCount() > 1) {
			notifyItemChanged(getItemCount() - 1);
		}
	}

	public void setCompeteResId(@StringRes int competeResId) {
		this.competeResId = competeResId;
	}

	public void setServerFailResId(@StringRes int serverFailResId) {
		this.serverFailResId = serverFailResId;
	}

	public void setUserHandleListener(OrderListAdapter.OnUserHandleListener userHandleListener) {
		this.userHandleListener = userHandleListener;
	}

	@Override
	public int getItemCount() {
		// Whenever the list exists, even if empty after clearOrders, there is a footer row, so the
		// count is 1.
		return orders == null ? 0 : orders.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer sits right after the last order; with 3 orders, positions 0–2 are orders and
		// 3 is the footer. This is only reached when getItemCount is above 0, so orders is
		// non-null here.
		return position == orders.size() ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == 1) {
			((FooterViewHolder) holder).footerView.updateStatus(footerState);
		} else {
			((OrderHolder) holder).bindOrder(orders.get(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return viewType == 1
				? new FooterViewHolder(inflater.inflate(R.layout.mjpostcard_rv_item_footer, null))
				: new OrderHolder(inflater.inflate(R.layout.mjpostcard_rv_item_order, null, false));
	}

	public void appendOrders(List<Order> orderPojos, boolean hasNext) {
		// An empty or null page returns early without touching footerState, so the footer keeps
		// its previous state.
		if (orderPojos == null || orderPojos.size() == 0) {
			return;
		}
		if (orders == null) {
			orders = new ArrayList<>();
		}
		orders.addAll(orderPojos);
		footerState = hasNext ? 1 : 4;
		notifyDataSetChanged();
	}

	/**
	 * Clears without notifying, so the caller has to refresh the view afterwards.
	 */
	public void clearOrders() {
		if (orders != null) {
			orders.clear();
		}
	}

	// 删除单个订单
	public void removeOrder(Order order) {
		if (orders != null && orders.contains(order)) {
			orders.remove(order);
			notifyDataSetChanged();
		}
	}

	// 根据订单号删除单个订单
	public void removeOrderByNo(String orderNo) {
		if (orders != null) {
			for (Order order : orders) {
				if (order.order_no.equals(orderNo)) {
					orders.remove(order);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Maps statuses 0–3 to labels; any other value gives an empty string.
	 */
	public String getOrderStatusText(int order_status) {
		String text = "";
		if (order_status == 0) {
			text = DeviceTool.getString(R.string.mj_postercard_order_wait_pay);
		} else if (order_status == 1) {
			text = DeviceTool.getString(R.string.mj_postercard_pay_wait_transport);
		} else if (order_status == 2) {
			text = DeviceTool.getString(R.string.mj_postercard_order_cancel);
		} else if (order_status == 3) {
			text = DeviceTool.getString(R.string.mj_postercard_order_already_transport);
		}
		return text;
	}

	public int getOrderCount() {
		return orders == null ? 0 : orders.size();
	}

	public void onEmpty() {

	}

	public interface OnUserHandleListener {
		void onPayClick(Order order);

		void onOrderClick(Order order);
	}

	public class OrderHolder extends RecyclerView.ViewHolder {
		private TextView dateText, statusText, receiverText, addressText, numText, priceText, payButton, titleText;
		private View detailView, rootView, productView, shipView;
		private ImageView productImage;

		public OrderHolder(View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.tv_date);
			statusText = (TextView) itemView.findViewById(R.id.tv_status);
			productImage = (ImageView) itemView.findViewById(R.id.iv_postcard);
			receiverText = (TextView) itemView.findViewById(R.id.tv_receiver);
			addressText = (TextView) itemView.findViewById(R.id.tv_address);
			numText = (TextView) itemView.findViewById(R.id.tv_num);
			priceText = (TextView) itemView.findViewById(R.id.tv_price);
			payButton = (TextView) itemView.findViewById(R.id.tv_pay);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
			productView = itemView.findViewById(R.id.v_product);
			payButton.setOnClickListener(clickListener);
			rootView = itemView.findViewById(R.id.v_root);
			itemView.setOnClickListener(clickListener);
			detailView = itemView.findViewById(R.id.tv_order_detail);
			detailView.setOnClickListener(clickListener);
			shipView = itemView.findViewById(R.id.tv_ship);
			shipView.setOnClickListener(clickListener);
		}

		public void bindOrder(final Order orderPojo) {
			// create_time is used as epoch milliseconds for Date.
			dateText.setText(DateFormatTool.formatFullDateTime(new Date(orderPojo.create_time)));
			statusText.setText(getOrderStatusText(orderPojo.order_status));
			titleText.setText(orderPojo.order_body);
			receiverText.setText(DeviceTool.getString(R.string.mj_postcard_receive) + orderPojo.receive_name + "  " + orderPojo.receive_mobile);
			addressText.setText(orderPojo.receive_city_name + orderPojo.receive_address);
			priceText.setText(DeviceTool.getString(R.string.mj_postcard_money_sign) + GlobalUtils.formatWithDecimals(orderPojo.order_fee, 2));

			int imageCount = 0;
			if (null != orderPojo.postcard_front_url_list) {
				imageCount = orderPojo.postcard_front_url_list.size();
			}
			// Builds HTML so that only the image count is drawn in the highlight color, between
			// the two string resources.
			numText.setText(Html.fromHtml(DeviceTool.getString(R.string.mj_postcard_total) + "<font color='#cf3a53'>" + imageCount + "</font>" + DeviceTool.getString(R.string.mj_postcard_num_product)));
			List<String> list = orderPojo.postcard_front_url_list;
			if (list != null && !list.isEmpty()) {
				if (imageWidth == 0 || imageHeight == 0) {
					imageWidth = DeviceTool.dpToPx(88.0F);
					imageHeight = DeviceTool.dpToPx(65.0F);
				}
				ImageUtils.loadImage(context, orderPojo.postcard_front_url_list.get(0), productImage, imageWidth, imageHeight, ImageUtils.getDefaultOptions());
			}
			// Starts hidden, and only statuses 0 and 2 show it. The tag is set for every status so
			// that the click listener always has the order.
			payButton.setVisibility(View.GONE);
			payButton.setTag(orderPojo);
			statusText.setTextColor(DeviceTool.getColor(R.color.c_red));
			int orderStatus = orderPojo.order_status;
			if (orderStatus == 0) {
				payButton.setVisibility(View.VISIBLE);
				payButton.setText(R.string.mj_postcard_pay_at_moment);
				payButton.setTextColor(DeviceTool.getColor(R.color.white));
				// mPayAtOnceBtnDisable comes from disablePayButton; when it is set, the button is
				// greyed and stops taking clicks.
				payButton.setBackgroundResource(orderPojo.mPayAtOnceBtnDisable ? R.drawable.mjpostcard_button_disable_bg_fill : R.drawable.mjpostcard_button_red_bg_fill);
				payButton.setClickable(!orderPojo.mPayAtOnceBtnDisable);
			} else if (orderStatus == 2) {
				payButton.setVisibility(View.VISIBLE);
				// The delete action reuses tv_pay, so its click also reaches onPayClick. The
				// listener has to tell paying from deleting by order_status.
				payButton.setText(R.string.delete);
				payButton.setTextColor(DeviceTool.getColor(R.color.c_323232));
				payButton.setBackgroundResource(R.drawable.mjpostcard_btn_delete);
			} else if (orderStatus == 3 || orderStatus == 1) {
				payButton.setVisibility(View.GONE);
			}
			rootView.setTag(orderPojo);
			detailView.setTag(orderPojo);
			if (orderPojo.is_can_look_ship_info == 1) {
				shipView.setVisibility(View.VISIBLE);
				// The order number stored here is what the tv_ship click sends to
				// LogisticsActivity as key_id.
				shipView.setTag(orderPojo.order_no);
			} else {
				shipView.setVisibility(View.GONE);
			}
		}

		/**
		 * A single listener serves every clickable view in the holder and branches on the view id.
		 * Pay and detail clicks need an Order tag and a registered listener; otherwise nothing is
		 * reported.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.tv_pay) {
					if (v.getTag() instanceof Order) {
						Order order = (Order) v.getTag();
						if (userHandleListener != null) {
							userHandleListener.onPayClick(order);
							EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_MANAGE_PAY);
						}
					}
				} else if (id == R.id.v_root) {
					if (v.getTag() instanceof Order) {
						Order order = (Order) v.getTag();
						if (userHandleListener != null) {
							userHandleListener.onOrderClick(order);
						}
					}
				} else if (id == R.id.tv_order_detail) {
					if (v.getTag() instanceof Order) {
						Order order = (Order) v.getTag();
						if (userHandleListener != null) {
							userHandleListener.onOrderClick(order);
						}
					}
					// Logged on every detail click, even when no listener is registered.
					EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_MANAGE_DETAIL_CLICK);
				} else if (id == R.id.tv_ship) {
					Object tag = v.getTag();
					String orderNo = (String) tag;
					Intent intent = new Intent(context, LogisticsActivity.class);
					intent.putExtra("key_id", orderNo);
					EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_MANAGE_LOGISTICS_CLICK);
					context.startActivity(intent);
				}
			}
		};
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		private final FooterView footerView;

		public FooterViewHolder(View itemView) {
			super(itemView);
			// The footer layout and its text color come from the newliveview module's resources
			// rather than this module's.
			footerView = (FooterView) itemView.findViewById(com.dradenix.newliveview.R.id.v_footer);
			footerView.setTextColor(com.dradenix.newliveview.R.color.c_999999);
			footerView.setTextSize(14);
			// A placeholder state; onBindViewHolder applies the real footerState on each bind.
			footerView.updateStatus(1);
			footerView.setServerFailResId(serverFailResId);
			footerView.setCompeteResId(competeResId);
		}
	}
}
