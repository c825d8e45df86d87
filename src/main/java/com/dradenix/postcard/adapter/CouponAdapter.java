/*
 * Flattens two coupon lists, usable and unusable, into one RecyclerView sequence in which each
 * non-empty list gets a title row followed by its coupons. rebuildItems recomputes itemTypes and
 * notUseStartPosition after every list change, and onBindViewHolder uses them to map a position
 * back to an index in the right list. In mode 10 coupon rows are clickable. Only a coupon with
 * is_use == 1 can be selected, and at most one at a time; choosing a second shows a toast instead.
 */
package com.dradenix.postcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.postcard.entity.Coupon;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.postcard.R;
import com.dradenix.postcard.view.CouponView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends AbsRecyclerAdapter {
	/**
	 * These view-type values are also the entries stored in itemTypes.
	 */
	private static final int ITEM_TYPE_TITLE_CAN_USE = 100;
	private static final int ITEM_TYPE_COUPON_CAN_USE = 101;
	private static final int ITEM_TYPE_TITLE_NO_USABLE = 102;
	private static final int ITEM_TYPE_COUPON_NO_USABLE = 103;

	private List<Coupon> canUseCoupons;
	private List<Coupon> notUseCoupons;
	private List<Integer> itemTypes;

	private int mode;
	/**
	 * Index in itemTypes of the first unusable coupon, which is the row just after its title.
	 */
	private int notUseStartPosition;
	private Coupon selectedCoupon;

	/**
	 * Example: 2 usable and 3 unusable coupons give [100, 101, 101, 102, 103, 103, 103] and
	 * notUseStartPosition 4. An empty or null list adds neither its title nor its rows.
	 */
	private void rebuildItems() {
		if (itemTypes == null) {
			itemTypes = new ArrayList<>();
		}
		itemTypes.clear();
		if (canUseCoupons != null) {
			int size = canUseCoupons.size();
			if (size > 0) {
				itemTypes.add(ITEM_TYPE_TITLE_CAN_USE);
				for (int i = 0; i < size; i++) {
					itemTypes.add(ITEM_TYPE_COUPON_CAN_USE);
				}
			}
		}

		if (notUseCoupons != null) {
			int size = notUseCoupons.size();
			if (size > 0) {
				notUseStartPosition = 0;
				itemTypes.add(ITEM_TYPE_TITLE_NO_USABLE);
				// Read after the title is added, so the value points at the first coupon and not
				// at the title.
				notUseStartPosition = itemTypes.size();
				for (int i = 0; i < size; i++) {
					itemTypes.add(ITEM_TYPE_COUPON_NO_USABLE);
				}
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return itemTypes == null ? 0 : itemTypes.size();
	}

	@Override
	public int getItemViewType(int position) {
		return itemTypes == null ? 0 : itemTypes.get(position);
	}

	public CouponAdapter(Context context) {
		super(context);
	}

	/**
	 * Appends and rebuilds the whole sequence, so each call notifies a full data change.
	 */
	public void addNotUseCoupon(Coupon coupon) {
		if (notUseCoupons == null) {
			notUseCoupons = new ArrayList<>();
		}

		notUseCoupons.add(coupon);
		rebuildItems();
	}

	public void addCanUseCoupon(Coupon coupon) {
		if (coupon == null) {
			return;
		}
		if (canUseCoupons == null) {
			canUseCoupons = new ArrayList<>();
		}

		canUseCoupons.add(coupon);
		rebuildItems();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		if (viewType == ITEM_TYPE_TITLE_CAN_USE) {
			TitleViewHolder holder1 = (TitleViewHolder) holder;
			holder1.bindTitle(R.string.mj_postcard_coupon_can_use);
		} else if (viewType == ITEM_TYPE_TITLE_NO_USABLE) {
			TitleViewHolder holder1 = (TitleViewHolder) holder;
			holder1.bindTitle(R.string.mj_postcard_coupon_not_use);
		} else if (viewType == ITEM_TYPE_COUPON_CAN_USE) {
			CouponViewHolder holder1 = (CouponViewHolder) holder;
			// The usable title, when present, is always at position 0, so usable coupon i sits at
			// position i + 1.
			holder1.bind(canUseCoupons.get(position - 1), true);
		} else if (viewType == ITEM_TYPE_COUPON_NO_USABLE) {
			CouponViewHolder holder1 = (CouponViewHolder) holder;
			// Index relative to the first unusable row. A row past the end of the list is left
			// unbound.
			int index = position - notUseStartPosition;
			if (notUseCoupons.size() > index) {
				holder1.bind(notUseCoupons.get(index), false);
			}
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// Both titles share one layout; only the text set in bindTitle differs.
		if (viewType == ITEM_TYPE_TITLE_CAN_USE || viewType == ITEM_TYPE_TITLE_NO_USABLE) {
			holder = new TitleViewHolder(inflater.inflate(R.layout.mjpostcard_rv_item_coupon_title, null));
		} else {
			holder = new CouponViewHolder(inflater.inflate(R.layout.mjpostcard_rv_item_coupon, null));
		}
		return holder;
	}

	public Coupon getSelectedCoupon() {
		return selectedCoupon;
	}

	public int getCanUseCount() {
		return this.canUseCoupons == null ? 0 : canUseCoupons.size();
	}

	/**
	 * Keeps the caller's lists, so later add calls append to those same lists.
	 */
	public void setCoupons(List<Coupon> canUseCoupons, List<Coupon> notUseCoupons) {
		this.canUseCoupons = canUseCoupons;
		this.notUseCoupons = notUseCoupons;
		rebuildItems();
	}

	/**
	 * The holder constructor reads mode to decide whether rows are clickable, so set it before
	 * holders are created. bind reads it too.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSelectedCoupon(Coupon selectedCoupon) {
		this.selectedCoupon = selectedCoupon;
	}

	private class TitleViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;

		public TitleViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.tv_title);
		}

		public void bindTitle(@StringRes int title) {
			titleView.setText(title);
		}
	}

	private class CouponViewHolder extends RecyclerView.ViewHolder {
		private CouponView couponView;

		public CouponViewHolder(View itemView) {
			super(itemView);
			couponView = itemView.findViewById(R.id.view_coupon);
			// mode 10: coupons can be selected
			if (mode == 10) {
				couponView.setOnClickListener(couponClickListener);
			}
		}

		public void bind(Coupon coupon, boolean canUse) {
			couponView.bindCoupon(coupon, canUse, mode == 10);
			couponView.setTag(coupon);
			// Only a usable coupon equal to selectedCoupon is drawn as selected.
			couponView.setSelected(coupon.is_use == 1 && coupon.equals(selectedCoupon));
		}
	}

	/**
	 * Clicking the selected coupon clears the selection. Clicking another while one is selected
	 * keeps the current choice and shows a toast. With nothing selected, the clicked coupon is
	 * chosen. The event is logged for every click on a usable coupon, including refused ones;
	 * clicks on unusable coupons return before logging.
	 */
	private View.OnClickListener couponClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof CouponView && v.getTag() != null && v.getTag() instanceof Coupon) {
				Coupon coupon = (Coupon) v.getTag();
				if (coupon.is_use != 1) {
					return;
				}

				if (selectedCoupon != null) {
					if (selectedCoupon.equals(coupon)) {
						selectedCoupon = null;
						v.setSelected(false);
					} else {
						ToastTool.showMessage("只能选择一张优惠券哦");
					}
				} else {
					selectedCoupon = coupon;
					v.setSelected(true);
				}
				EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_VOUCHERPAYL_PURPOSE_CLICK);
			}
		}
	};
}
