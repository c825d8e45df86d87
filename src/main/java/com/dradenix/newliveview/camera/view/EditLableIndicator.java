/*
 * A horizontally scrolling strip of photo thumbnails kept in step with a RecyclerViewPager.
 * setViewPager must be called first: it registers this view as the pager's page listener and
 * builds one TabView per adapter item through populateTabs. Tapping a tab scrolls the pager, and
 * page changes arrive through onPageChanged, which calls setCurrentItem. That call pads the
 * selected tab to show a border and posts a scroll that centres it. The pending scroll is kept so
 * it can be cancelled on detach and posted again on attach.
 */
package com.dradenix.newliveview.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradenix.newliveview.camera.model.LiveViewItem;
import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class EditLableIndicator extends HorizontalScrollView implements RecyclerViewPager.OnPageChangedListener {
	private RecyclerViewPager pager;
	private LinearLayout tabContainer;
	/**
	 * The selected tab index, kept across populateTabs so that a rebuild restores the selection.
	 */
	private int currentIndex;
	private Runnable scrollRunnable;

	public EditLableIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		tabContainer = new LinearLayout(context);
		LayoutParams containerLp = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		containerLp.gravity = Gravity.BOTTOM;
		addView(tabContainer, containerLp);
	}

	private void addTab(final int index, LiveViewItem item) {
		TabView tabView = new TabView(getContext(), index, item);
		tabView.setFocusable(true);
		tabView.setOnClickListener(tabClickListener);
		tabView.loadImage();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int marginLeft = DeviceTool.dpToPx(15);
		int marginRight = DeviceTool.dpToPx(15);
		int gap = DeviceTool.dpToPx(5);
		// setMargins takes left, top, right, bottom, so every tab gets 5dp on top and 15dp below;
		// the first tab gets 15dp on the left and the last gets 15dp on the right. With a single
		// item the first branch wins, which leaves a 5dp right margin.
		if (index == 0) {
			lp.setMargins(marginLeft, gap, gap, marginRight);
		} else if (index == (pager.getAdapter().getItemCount() - 1)) {
			lp.setMargins(gap, gap, marginRight, marginLeft);
		} else {
			lp.setMargins(gap, gap, gap, marginLeft);
		}
		tabContainer.addView(tabView, lp);
	}

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			final int newSelected = tabView.getPosition();
			// The highlight is not changed here; setCurrentItem runs from onPageChanged.
			pager.scrollToPosition(newSelected);
		}
	};

	private void scrollToTab(final int position) {
		final View tabView = tabContainer.getChildAt(position);
		// Any scroll queued earlier is dropped, so only the latest selection is centred.
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
		scrollRunnable = new Runnable() {
			public void run() {
				// Runs after layout, so the widths are known. It centres the tab; e.g. left 600,
				// strip width 1080 and tab width 270 give 600 - (1080 - 270) / 2 = 195.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				scrollRunnable = null;
			}
		};
		post(scrollRunnable);
	}

	@Override
	public void onPageChanged(int oldPosition, int newPosition) {
		setCurrentItem(newPosition);
	}

	public void populateTabs() {
		// Rebuilds every tab from the adapter data. The adapter's getItemData must return
		// LiveViewItem.
		tabContainer.removeAllViews();
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
		int tabCount = adapter.getItemCount();
		for (int i = 0; i < tabCount; i++) {
			LiveViewItem title = (LiveViewItem) adapter.getItemData(i);
			addTab(i, title);
		}
		// An index past the tab count moves to the last tab before reselecting; e.g. index 7 with
		// 5 tabs becomes 4.
		if (currentIndex > tabCount) {
			currentIndex = tabCount - 1;
		}
		setCurrentItem(currentIndex);
		requestLayout();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A scroll that was queued while detached is posted again, because onDetachedFromWindow
		// removed it from the queue.
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
	}

	/**
	 * Set the current indicator item.
	 * 
	 * @throws IllegalStateException
	 *             If {@link #setViewPager(RecyclerViewPager)} has not been called.
	 */
	public void setCurrentItem(int item) {
		if (pager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		currentIndex = item;
		int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			TabView tabView = (TabView) tabContainer.getChildAt(i);
			// Every tab's padding is reset on each call, so one tab is highlighted when item is in
			// range and none is highlighted otherwise.
			boolean isSelected = (i == item);
			tabView.setSelectedState(isSelected);
			if (isSelected) {
				scrollToTab(item);
			}
		}
	}

	/**
	 * Set the {@link RecyclerViewPager} for use in conjunction with this {@link EditLableIndicator}.
	 */
	public void setViewPager(RecyclerViewPager view) {
		// Passing the same pager again does nothing and does not rebuild the tabs; call
		// populateTabs after the data changes.
		if (pager == view) {
			return;
		}
		if (pager != null) {
			pager.removeOnPageChangedListener(this);
		}
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		pager = view;
		view.addOnPageChangedListener(this);
		populateTabs();
	}

	private class TabView extends RelativeLayout {
		private int position;
		private ImageView imageView;
		private LiveViewItem item;

		public TabView(Context context, int position, LiveViewItem item) {
			super(context);
			this.position = position;
			this.item = item;
			// The blue background shows only as the 2dp border that the selection padding opens
			// around the 85dp white image.
			setBackgroundColor(0xff4294ea);
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(0xffffffff);

			int width = DeviceTool.dpToPx(85);

			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width,
					width);
			params.addRule(CENTER_IN_PARENT);

			addView(imageView, params);
		}

		public int getPosition() {
			return position;
		}

		public void loadImage() {
			if (item == null)
				return;
			// These tabs load contentUri, while the upload rows load originalUri; centerInside
			// keeps the whole image visible inside the square.
			RequestCreator creator = Picasso.with(getContext()).load(item.contentUri);
			creator.config(Bitmap.Config.RGB_565);
			creator.centerInside();
			creator.fit();
			creator.into(imageView);
		}

		public void setSelectedState(boolean selected) {
			int padding = 0;
			if (selected) {
				padding = DeviceTool.dpToPx(2);
			}
			setPadding(padding, padding, padding, padding);
		}
	}
}
