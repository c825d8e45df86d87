/*
 * Builds the video tab entirely in code: a pull-to-refresh layout holding a horizontal paged
 * RecyclerView, with a text page indicator overlaid at the top. The tree is built on the first
 * onCreateView, and that same instance is returned afterwards. The indicator and the pager keep
 * each other in step, and a pull refreshes the adapter's page fragments. Playback is paused or
 * resumed by posting VideoStateEvent on the default EventBus when the tab is hidden, shown,
 * stopped or started, while the activity window is fullscreen only while the tab shows.
 */
package com.dradenix.mjweather;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.tab.video.adapter.RootViewPagerAdapter;
import com.dradenix.tab.video.event.TabVideoPrefer;
import com.dradenix.tab.video.event.VideoStateEvent;
import com.dradenix.tool.DeviceTool;
import com.dradenix.viewpagerindicator.TextPageIndicator;

import org.greenrobot.eventbus.EventBus;

public class TabVideoFragment extends TabFragment {
	private SwipeRefreshLayout refreshLayout;
	private RecyclerViewPager viewPager;
	private TextPageIndicator pageIndicator;
	private RootViewPagerAdapter pagerAdapter;
	private int statusBarHeight;
	/**
	 * Set by onShow and cleared by onHide; onStart and onStop touch video only while it is true.
	 */
	private boolean isVisibleToUser;

	private void initListeners() {
		viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
			// The last page passed to the indicator, starting at 0; repeated callbacks for the
			// same page are ignored.
			private int currentPosition;

			@Override
			public void onPageChanged(int oldPosition, int newPosition) {
				if (currentPosition != newPosition) {
					currentPosition = newPosition;
					pageIndicator.setCurrentPosition(currentPosition);
				}
			}
		});
		pageIndicator.setItemClickListener(new TextPageIndicator.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				pageIndicator.setCurrentPosition(position);
				// A tap on a label moves the indicator and the pager together.
				viewPager.scrollToPosition(position);
			}
		});
		pageIndicator.setData(R.string.compet, R.string.list);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (pagerAdapter != null) {
					pagerAdapter.refreshFragments();
				}
				// onComplete runs straight after refreshFragments returns, so the refresh state
				// ends at once.
				refreshLayout.onComplete();
			}
		});

		// Moves and fades the indicator along with the pull distance
		refreshLayout.setOnRefreshStatusListener(new SwipeRefreshLayout.OnRefreshStatusListener() {
			private int pullOffset = DeviceTool.dpToPx(70.0F);

			@Override
			public void onRefreshOffsetChanged(int currentOffset, int refreshHeight) {
				// factor is (currentOffset + refreshHeight) / (2 * refreshHeight). With
				// refreshHeight 100, offset -100 gives 0, so no shift and alpha 1; offset 0 gives
				// 0.5, a shift of 35 dp and alpha 0; offsets in between scale linearly.
				float factor = ((currentOffset - (-refreshHeight)) / 2f / refreshHeight);
				pageIndicator.setTranslationY(pullOffset * factor);
				pageIndicator.setAlpha(1 + -2f * factor);
			}
		});
	}

	private void setupViewPager(ViewGroup viewParent, ViewGroup root) {
		RelativeLayout container = new RelativeLayout(getContext());
		pageIndicator = new TextPageIndicator(getContext());
		viewPager = new RecyclerViewPager(getContext());
		container.addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Falls back to 25 dp when no inset height was found, as below Android P, where
		// statusBarHeight stays 0.
		layoutParams.topMargin = statusBarHeight == 0 ? DeviceTool.dpToPx(25.0F) : statusBarHeight;
		container.addView(pageIndicator, layoutParams);
		viewParent.addView(container);
		viewPager.setTriggerOffset(0.03f);
		// 水平方向的ViewPager
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		viewPager.setLayoutManager(layoutManager);
		// The pages are fragments owned by this fragment's child fragment manager.
		pagerAdapter = new RootViewPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
	}

	private void pauseVideo() {
		// Posts only once the adapter reports its compet fragment as added, so no event goes out
		// before that page exists.
		if (pagerAdapter != null && pagerAdapter.hasAddedCompetFragment()) {
			EventBus.getDefault().post(new VideoStateEvent(1));
		}
	}

	private void resumeVideo() {
		if (pagerAdapter != null && pagerAdapter.hasAddedCompetFragment()) {
			EventBus.getDefault().post(new VideoStateEvent(2));
		}
	}

	private void initData() {
		int rootType = TabVideoPrefer.getInstance().getRootTagType();
		// A stored type of 0 keeps the first page; any other value is used directly as the page
		// position.
		if (rootType != 0) {
			viewPager.scrollToPosition(rootType);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		statusBarHeight = 0;
		// The cutout-aware inset height is read only on Android P and later, from the container's
		// root window insets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			statusBarHeight = DeviceTool.getStatusBarOrCutoutHeight(container.getRootWindowInsets());
		}
		// The whole tree is built once and kept in refreshLayout, so a later onCreateView returns
		// the same view along with its pager position.
		if (refreshLayout == null) {
			refreshLayout = new SwipeRefreshLayout(getContext());
			refreshLayout.setStatusBarHeight(statusBarHeight);
			refreshLayout.setBackgroundColor(0xFFF8F9FB);
			refreshLayout.setOverlapRefresh(true);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The bottom margin leaves room for the main tab bar height.
			params.bottomMargin = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height);
			refreshLayout.setLayoutParams(params);
			setupViewPager(refreshLayout, container);
			initListeners();
			initData();
		}

		return refreshLayout;
	}

	@Override
	public void onDestroy() {
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		super.onDestroy();
	}

	@Override
	protected void onHide() {
		isVisibleToUser = false;
		pauseVideo();
		Activity activity = getActivity();
		if (activity != null) {
			Window window = activity.getWindow();
			if (window != null) {
				WindowManager.LayoutParams lp = window.getAttributes();
				// Clears only the fullscreen bit, keeping the other window flags, and sets the
				// soft input state to always hidden.
				lp.flags = (lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
				window.setAttributes(lp);
			}
		}
	}

	@Override
	protected void onShow() {
		isVisibleToUser = true;
		if (viewPager != null) {
			resumeVideo();
		}

		Activity activity = getActivity();
		if (activity != null) {
			Window window = activity.getWindow();
			if (window != null) {
				// While the tab shows, the keyboard does not resize the window, and the window
				// goes fullscreen.
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isVisibleToUser) {
			resumeVideo();
		}
	}

	@Override
	public void onStop() {
		if (isVisibleToUser) {
			pauseVideo();
		}
		super.onStop();
	}
}
