/*
 * Shows a screen with two pages: a live-view dynamic list at position 0 and a forum dynamic list
 * at position 1. The pages sit in a ViewPager driven by an indicator. The title-bar action opens
 * friend search for a logged-in user and otherwise starts login. Analytics records one show event
 * at creation and, on each pause, the time passed since the matching resume.
 */
package com.dradenix.user.frienddynamic;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.ipc.view.IndicatorView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;
import com.dradenix.newliveview.dynamic.LiveViewDynamicFragment;
import com.dradenix.user.frienddynamic.forum.ForumDynamicFragment;
import com.dradenix.viewpager.CeilViewPager;

public class FriendDynamicActivity extends MJActivity implements View.OnClickListener {
	private MJTitleBar titleBar;
	private ViewPager viewPager;
	private SparseArray<Fragment> fragments = new SparseArray<>();
	private FriendDynamicAdapter pagerAdapter;
	private long resumeTime;

	protected void setupTitleBar() {
		titleBar.setTitleText(R.string.friend_message);
		titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.activity_friend_dynamic_find_friend) {
			@Override
			public void onClick(View view) {
				if (AccountProvider.getInstance().isLoggedIn()) {
					Intent intent = new Intent();
					intent.setClass(FriendDynamicActivity.this, SearchFriendActivity.class);
					startActivity(intent);
					EventManager.getInstance().logEvent(EVENT_TAG.ME_FRIENDS_TRENDS_ADD);
				} else {
					AccountProvider.getInstance().startLoginActivity(FriendDynamicActivity.this);
				}
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_dynamic);
		EventManager.getInstance().logEvent(EVENT_TAG.ME_FRIENDS_TRENDS_SHOW);
		initView();
		// setupTitleBar must run after initView, since titleBar is assigned there.
		setupTitleBar();
	}

	protected void initView() {
		titleBar = (MJTitleBar) findViewById(R.id.title_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		((CeilViewPager) viewPager).setReduceHeight(DeviceTool.getStatusBarHeightLegacy() + DeviceTool.dpToPx(84f));
		IndicatorView indicator = (IndicatorView) findViewById(R.id.v_indicator);
		indicator.setData(DeviceTool.getStringArray(R.array.me_friend_dynamic));
		indicator.setViewPager(viewPager);

		// The SparseArray keys are the pager positions that FriendDynamicAdapter looks up.
		fragments.put(0, new LiveViewDynamicFragment());
		fragments.put(1, new ForumDynamicFragment());
		pagerAdapter = new FriendDynamicAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Example: resumed at 10,000 ms and paused at 25,500 ms gives a duration of 15,500 ms.
		long resumePauseTime = System.currentTimeMillis() - resumeTime;
		EventManager.getInstance().logEventWithDuration(EVENT_TAG.ME_FRIENDS_TRENDS_DURATION, "", resumePauseTime);
	}

	@Override
	public void onClick(View v) {
		if (!Utils.isFastClick()) {
			return;
		}
		v.getId();
	}
}
