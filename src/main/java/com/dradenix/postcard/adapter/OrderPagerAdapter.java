/*
 * Feeds a fixed list of OrderListFragment pages to a pager, titled by position: all, waiting to
 * pay, waiting to ship, shipped, and cancelled for any later position. setFragments replaces the
 * list and redraws. The other public methods forward an order change to each non-null fragment.
 */
package com.dradenix.postcard.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenix.http.postcard.entity.Order;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.OrderDisabledEvent;
import com.dradenix.postcard.ui.OrderListFragment;
import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class OrderPagerAdapter extends FragmentStatePagerAdapter {
	private List<OrderListFragment> fragments;

	public OrderPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getItemCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position, Fragment.SavedState savedState) {
		return fragments == null ? null : fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return DeviceTool.getString(R.string.mj_postercard_order_all);
		} else if (position == 1) {
			return DeviceTool.getString(R.string.mj_postercard_order_wait_pay);
		} else if (position == 2) {
			return DeviceTool.getString(R.string.mj_postercard_order_wait_transport);
		} else if (position == 3) {
			return DeviceTool.getString(R.string.mj_postercard_order_already_transport);
		}
		return DeviceTool.getString(R.string.mj_postercard_order_cancel);
	}

	public void updateOrder(Order order) {
		if (fragments != null) {
			for (OrderListFragment fragment : fragments) {
				if (fragment != null) {
					fragment.refreshOrderItem(order);
				}
			}
		}
	}

	/**
	 * Calls removeOrderItem on every fragment, so the order is taken out of each list that holds
	 * it.
	 */
	public void disablePayByOrderNo(String orderNo) {
		if (fragments != null) {
			for (OrderListFragment fragment : fragments) {
				if (fragment != null) {
					fragment.removeOrderItem(orderNo);
				}
			}
		}
	}

	public void onOrderDisabled(OrderDisabledEvent orderDisabledEvent) {
		if (fragments != null) {
			for (OrderListFragment fragment : fragments) {
				// Only fragments whose type is 0 or 1 receive the event; all others are skipped.
				if (fragment != null && (fragment.getType() == 0 || fragment.getType() == 1)) {
					fragment.onOrderDisabled(orderDisabledEvent);
				}
			}
		}
	}

	public void setFragments(List<OrderListFragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}
}
