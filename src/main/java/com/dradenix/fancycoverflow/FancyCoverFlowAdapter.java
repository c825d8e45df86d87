/*
 * Base adapter that puts every item view inside a FancyCoverFlowItemWrapper, the view type
 * FancyCoverFlow casts its children to. getView is final, so subclasses provide only
 * getCoverFlowItem and receive the previously wrapped view for reuse.
 */
package com.dradenix.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An {@link BaseAdapter} that hosts each given view in a
 * {@link FancyCoverFlowItemWrapper}.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		FancyCoverFlowItemWrapper itemWrapper = null;

		View coverFlowItem = null;

		// A recycled view that is not a wrapper is not reused; a new wrapper is made instead.
		if (view == null || !(view instanceof FancyCoverFlowItemWrapper)) {
			itemWrapper = new FancyCoverFlowItemWrapper(parent.getContext());
		} else {
			itemWrapper = (FancyCoverFlowItemWrapper) view;
			// The old item is taken out before reuse because a view can have only one parent, and
			// addView below would fail if it were still attached.
			coverFlowItem = itemWrapper.getChildAt(0);
			itemWrapper.removeAllViews();
		}

		coverFlowItem = getCoverFlowItem(position, coverFlowItem, parent);
		if (coverFlowItem == null)
			throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
		itemWrapper.addView(coverFlowItem);
		// The wrapper takes over the item's layout parameters, so the Gallery sizes it as the item
		// asked.
		itemWrapper.setLayoutParams(coverFlowItem.getLayoutParams());

		return itemWrapper;
	}

	/**
	 * Returns an {@link View} that will be used to display the item at the
	 * given position. The reusable view, if any, is the former child of a
	 * {@link FancyCoverFlowItemWrapper}, already taken out of it. Must not
	 * return null.
	 * 
	 * @return An {@link View} representing the data at the coverFlowItemIndex
	 */
	public abstract View getCoverFlowItem(int coverFlowItemIndex, View coverFlowItemView, ViewGroup viewGroup);

}
