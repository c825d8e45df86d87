/*
 * Hosts the small-video list screen. The layout is inflated, a RootListFragment is placed into the
 * content container, and the title and pull-to-refresh are set up so that a pull asks the fragment
 * to reload. onResume records a timestamp, and onPause logs how long the page was shown.
 */
package com.dradenix.tab.video.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradenix.base.MJActivity;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.tab.video.R;
import com.dradenix.titlebar.MJTitleBar;

@Router
public class VideoRootActivity extends MJActivity {
	private SwipeRefreshLayout refreshLayout;
	private RootListFragment rootListFragment;
	private MJTitleBar titleBar;
	/**
	 * Zero until the first onResume, which lets onPause skip logging when no resume time has been
	 * recorded yet.
	 */
	private long resumeTimeMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mjvideotab_activity_video_root);
		initView();
		setupListeners();
		EventManager.getInstance().notifyEvent(EVENT_TAG.SMALL_VIDEO_HOMEPAGE_SHOW);
	}

	private void setupListeners() {
		titleBar.setTitleText(R.string.small_video);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (rootListFragment != null) {
					rootListFragment.refreshVideoList();
				}
				// The refresh indicator is finished right after asking the fragment to refresh,
				// without waiting for a callback.
				refreshLayout.onComplete();
			}
		});
	}

	private void initView() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_pull_to_refresh);
		titleBar = (MJTitleBar) findViewById(R.id.title_layout);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		rootListFragment = new RootListFragment();
		// The fragment reference is kept so the refresh listener can call it directly.
		transaction.replace(R.id.video_root_content, rootListFragment);
		transaction.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//统计页面停留时长
		long timeout = System.currentTimeMillis() - resumeTimeMillis;
		// For example, resuming at 1000 ms and pausing at 6000 ms logs a duration of 5000 ms; a
		// zero start time or zero elapsed time logs nothing.
		if (resumeTimeMillis != 0 && timeout != 0) {
			EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_HOMEPAGE_DURATION, "",timeout);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTimeMillis = System.currentTimeMillis();
	}
}
