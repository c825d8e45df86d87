/*
 * Builds the "me" tab: a draggable header whose content comes from three control objects (head
 * view, head actions, clear cache), followed by menu rows that open other screens and log an
 * analytics event when tapped. The controls are created in onActivityCreated and their views go
 * into containers from the layout inflated in onCreateView, so that view must exist first.
 * onResume and onDestroyView forward lifecycle calls to the controls. Login state sets the
 * header's collapsed height, and VIP status picks the header and bottom-strip backgrounds,
 * reapplied on each resume, on a successful VIP login event and on login success.
 */
package com.dradenix.mjweather;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.forum.ui.ForumMainActivity;
import com.dradenix.mjad.common.view.MyAdView;
import com.dradenix.mjad.tab.BlockingViewCreater;
import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.mjad.tab.db.BlockingDbManager;
import com.dradenix.mjweather.assshop.activity.AssistShopActivity;
import com.dradenix.mjweather.assshop.view.DragTopLayout;
import com.dradenix.mjweather.me.control.MeClearCacheViewControl;
import com.dradenix.mjweather.me.control.MeHeadActionControl;
import com.dradenix.mjweather.me.control.MeHeadViewControl;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.scrollview.ScrollViewWithListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.webview.test.WebTestActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabPropertyFragment extends TabFragment implements View.OnClickListener,
		MeHeadViewControl.LoginSuccessListener {
	private MeHeadViewControl headViewControl;
	private MeHeadActionControl headActionControl;
	private MeClearCacheViewControl clearCacheControl;
	private LinearLayout headContainer;
	private LinearLayout actionContainer;
	private LinearLayout clearContainer;

	private TextView circleText;
	private TextView skinShopText;
	private TextView activityCenterText;
	private TextView assistShopText;
	private TextView lifeServiceText;
	private TextView settingText;
	private TextView webTestText;
	private MyAdView adView;
	private View rootView;
	private BadgeView assistShopBadge;
	private BadgeView activityCenterBadge;
	/**
	 * Epoch milliseconds of the last menu ad load; it starts at 0, so the first load refreshAd
	 * allows always passes the one-minute check.
	 */
	private long lastAdRefreshTime;
	private View circleBottomLine;
	private View activityCenterBottomLine;
	private View headerBottom;

	private DragTopLayout dragTopLayout;
	private UserInfo userInfo;
	private boolean isVip;
	/**
	 * Cleared by the first refreshAd call, which loads nothing; only later calls can load the menu
	 * ad.
	 */
	private boolean isFirstResume = true;

	/**
	 * Each add* helper inserts the view built by its control at full width and wrapped height; the
	 * control must already exist, which onActivityCreated ensures by building all three before
	 * initViews.
	 */
	private void addClearCacheView(LinearLayout clearContainer) {
		clearContainer.addView(clearCacheControl.createView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void addHeadActionView(LinearLayout actionContainer) {
		actionContainer.addView(headActionControl.createView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void addHeadView(LinearLayout headContainer) {
		headContainer.addView(headViewControl.createView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Must run after updateChinaOnlyViews: the activity center badge is created only when that row
	 * is visible, otherwise the field stays null and onClick logs no activity event. The assist
	 * shop and setting badges also get a badge type; the skin shop and activity center badges get
	 * none here.
	 */
	private void initBadges() {
		if (activityCenterText.getVisibility() == View.VISIBLE) {
			activityCenterBadge = new BadgeView(getContext());
			activityCenterBadge.setBadgePosition(9);
			activityCenterBadge.setBadgeMargin(0, 0,
					(int) getResources().getDimension(R.dimen.setting_red_point_margin), 0);
			activityCenterBadge.setTargetView(activityCenterText);
		}

		BadgeView skinShopBadge = new BadgeView(getContext());
		skinShopBadge.setBadgePosition(9);
		skinShopBadge.setBadgeMargin(0, 0,
				(int) getResources().getDimension(R.dimen.setting_red_point_margin), 0);
		skinShopBadge.setTargetView(skinShopText);

		assistShopBadge = new BadgeView(getContext());
		assistShopBadge.setBadgePosition(9);
		assistShopBadge.setBadgeMargin(0, 0,
				(int) getResources().getDimension(R.dimen.setting_red_point_margin), 0);
		assistShopBadge.setTargetView(assistShopText);
		assistShopBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_NEW_AVATAR);

		BadgeView settingBadge = new BadgeView(getContext());
		settingBadge.setBadgePosition(9);
		settingBadge.setBadgeMargin(0, 0,
				(int) getResources().getDimension(R.dimen.setting_red_point_margin), 0);
		settingBadge.setTargetView(settingText);
		settingBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_FEED_BACK);

	}

	/**
	 * The collapsed offset is 90 dp when logged in and 125 dp when not, converted to device
	 * pixels; the layout is then expanded, and because onResume calls this each time, every resume
	 * reopens the header.
	 */
	private void updateDragHeight() {
		if (AccountProvider.getInstance().isLoggedIn()) {
			dragTopLayout.setCollapsedOffset(DeviceTool.dpToPx(90.0F));
		} else {
			dragTopLayout.setCollapsedOffset(DeviceTool.dpToPx(125.0F));
		}
		dragTopLayout.expand(true);
	}

	/**
	 * Sets the row's left icon through the shared helper and sends its taps to onClick below.
	 */
	private void initMenuItem(TextView view, @DrawableRes int icon) {
		MeHeadViewControl.setMeItemLeftDrawable(getActivity(), view, icon);
		view.setOnClickListener(this);
	}

	/**
	 * Reads the views from the inflated root, wires drag and scroll handling, fills the three
	 * containers and the menu rows, then applies the language-dependent visibility before the
	 * badges that depend on it.
	 */
	private void initViews(View root) {

		dragTopLayout = (DragTopLayout) root.findViewById(R.id.dragtoplayout);
		dragTopLayout.setAutoRefresh(true);
		dragTopLayout.setTopLimited(true);
		updateDragHeight();
		final ScrollViewWithListener scrollView = (ScrollViewWithListener) root.findViewById(R.id.scrollview);

		// Dragging the header is only allowed while the list is scrolled to the top
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollView.getScrollY() > 0) {
					dragTopLayout.setInterceptEnabled(false);
				} else {
					dragTopLayout.setInterceptEnabled(true);
				}
				// Returning false leaves every touch to the scroll view itself; this listener only
				// switches interception on the drag layout.
				return false;

			}
		});

		scrollView.setOnScrollListener(new ScrollViewWithListener.OnScrollListener() {
			@Override
			public void onScroll(int elementPosition) {
				headViewControl.setElementPosition(elementPosition);
			}
		});
		adView = (MyAdView) root.findViewById(R.id.mav_me_ad);
		headerBottom = root.findViewById(R.id.me_header_bottom);
		headContainer = (LinearLayout) root.findViewById(R.id.ll_container_head);
		actionContainer = (LinearLayout) root.findViewById(R.id.ll_container_action);
		clearContainer = (LinearLayout) root.findViewById(R.id.clear_container);
		// Below KitKat the group gap is set to 10 dp; on later versions the height from the layout
		// is kept.
		if (!DeviceTool.isKitKatOrLater()) {
			View gap = root.findViewById(R.id.view_SettingGroupGap);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gap.getLayoutParams();
			params.height = DeviceTool.dpToPx(10.0F);
			gap.setLayoutParams(params);
		}
		circleText = (TextView) root.findViewById(R.id.tv_me_circle);
		activityCenterText = (TextView) root.findViewById(R.id.tv_me_activity_center);
		skinShopText = (TextView) root.findViewById(R.id.tv_me_skin_shop);
		assistShopText = (TextView) root.findViewById(R.id.tv_me_assist_shop);
		lifeServiceText = (TextView) root.findViewById(R.id.tv_me_life_service);
		settingText = (TextView) root.findViewById(R.id.tv_me_setting);
		webTestText = (TextView) root.findViewById(R.id.tv_web_test);
		circleBottomLine = root.findViewById(R.id.bottom_line_me_circle);
		activityCenterBottomLine = root.findViewById(R.id.bottom_line_me_activity_center);

		// The head container is clickable, but onClick has no case for its id, so its taps reach
		// the default branch.
		headContainer.setOnClickListener(this);
		addHeadView(headContainer);
		addHeadActionView(actionContainer);
		addClearCacheView(clearContainer);
		initMenuItem(circleText, R.drawable.icon_me_circle);
		initMenuItem(skinShopText, R.drawable.icon_me_skin_shop);
		initMenuItem(activityCenterText, R.drawable.icon_me_activity_center);
		initMenuItem(assistShopText, R.drawable.icon_me_assist_shop);
		initMenuItem(lifeServiceText, R.drawable.icon_me_live_service);
		initMenuItem(settingText, R.drawable.icon_me_setting);
		initMenuItem(webTestText, R.drawable.icon_me_setting);

		updateChinaOnlyViews();
		initBadges();
	}

	/**
	 * The circle and activity center rows and their divider lines are VISIBLE only when the
	 * language setting equals ELanguage.CN; otherwise they are GONE and take no space.
	 */
	private void updateChinaOnlyViews() {
		if (!SettingCenter.getInstance().getLanguage().equals(ELanguage.CN)) {
			circleText.setVisibility(View.GONE);
			activityCenterText.setVisibility(View.GONE);
			circleBottomLine.setVisibility(View.GONE);
			activityCenterBottomLine.setVisibility(View.GONE);
		} else {
			circleText.setVisibility(View.VISIBLE);
			activityCenterText.setVisibility(View.VISIBLE);
			circleBottomLine.setVisibility(View.VISIBLE);
			activityCenterBottomLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns early when the fragment has no context or the creator yields no view. After the
	 * dialog is shown, the impression is recorded if the ad has a control object, and the ad id is
	 * stored through BlockingDbManager.setMe. The close button only dismisses; a tap on the image
	 * records a click first, then dismisses.
	 */
	public void showBlockingAd(final AdBlocking blocking) {
		if (getContext() == null) {
			return;
		}
		final BlockingViewCreater.BlockingView blockingView = BlockingViewCreater.createBlockingView(getContext(), blocking);
		if (blockingView == null) {
			return;
		}
		final Dialog dialog = BlockingViewCreater.createDialog(getContext(), blockingView.root);
		dialog.show();
		if (blocking.mBlockingControl != null) {
			blocking.mBlockingControl.recordShow(blockingView.blockingImage);
		}
		new BlockingDbManager(getContext()).setMe(blocking.adId);
		blockingView.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		blockingView.blockingImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (blocking.mBlockingControl != null) {
					blocking.mBlockingControl.setClick();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Nothing happens while adView is null. Later calls load only when more than 60,000 ms have
	 * passed since the last load: after a load at time T, a call at T+45,000 ms does nothing, and
	 * one at T+61,000 ms loads again and moves T.
	 */
	public void refreshAd() {
		if (adView != null) {
			if (!isFirstResume) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastAdRefreshTime > 60 * 1000) {
					lastAdRefreshTime = currentTime;
					adView.loadMenuAd();
				}
			} else {
				isFirstResume = false;
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The head view control gets this fragment as its login listener, and is then linked to
		// the action control.
		headViewControl = new MeHeadViewControl(getActivity(), this);
		headActionControl = new MeHeadActionControl(getActivity());
		clearCacheControl = new MeClearCacheViewControl(getActivity(), 2);
		if (headViewControl != null && headActionControl != null) {
			headViewControl.attachBrother(headActionControl);
		}
		// rootView was set in onCreateView, which the fragment lifecycle runs before this method.
		initViews(rootView);
		// The controls receive onCreate only after their views have been placed in the layout.
		if (headViewControl != null) {
			headViewControl.onCreate(savedInstanceState);
		}
		if (headActionControl != null) {
			headActionControl.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches row taps by view id; each case opens a screen, and most also log an analytics
		// event.
		switch (v.getId()) {
			case R.id.tv_me_circle:
				EventManager.getInstance().onEvent(EVENT_TAG.CIRCLECITY_CLICK);
				ForumMainActivity.startMe(getContext(), -1);
				break;
			//皮肤商店
			case R.id.tv_me_skin_shop:
				NavigationManager.openSkinShop(getActivity());
				EventManager.getInstance().onEvent(EVENT_TAG.ME_SKIN);
				break;
			//活动中心
			case R.id.tv_me_activity_center:
				NavigationManager.openActivityCenter(getContext());
				// Reports "1" when the badge is showing and "2" otherwise.
				if (activityCenterBadge != null) {
					EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_ACTIVITY_CLICK, activityCenterBadge.isShown() ? "1" : "2");
				}
				break;
			case R.id.tv_me_assist_shop:
				// Opens the shop with ITEM_INDEX 1, then clears red point 7 with sync and logs the
				// event.
				Intent intent = new Intent(getContext(), AssistShopActivity.class);
				intent.putExtra("ITEM_INDEX", 1);
				startActivity(intent);
				RedPointManager.getInstance().clearRedPointAndSync(7, true);
				EventManager.getInstance().onEvent(EVENT_TAG.ME_AVATAR);
				break;
			//设置
			case R.id.tv_me_setting:
				NavigationManager.openSetting(getContext());
				EventManager.getInstance().onEvent(EVENT_TAG.ME_SET_CLICK);
				break;
			case R.id.tv_web_test:
				getActivity().startActivity(new Intent(getActivity(), WebTestActivity.class));
				break;
			default:
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching to container, since the fragment manager attaches the
		// returned view; the reference is kept for initViews.
		rootView = inflater.inflate(R.layout.fragment_me_tab, container, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with onActivityCreated, where these three controls were created.
		headViewControl.onDestroy();
		headActionControl.onDestroy();
		clearCacheControl.onDestroy();
	}

	@Override
	protected void onHide() {
	}

	@Override
	protected void onShow() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the head view and clear cache controls receive a resume call; the head action
		// control does not.
		headViewControl.onResume();
		clearCacheControl.onResume();
		// Recomputed on every resume, so a login or logout made elsewhere changes the collapsed
		// height here.
		if (dragTopLayout != null) {
			updateDragHeight();
		}
		EventManager.getInstance().onEvent(EVENT_TAG.ME_SHOW);
		RedPointManager.getInstance().refreshBadges();

		// No user info counts as non-VIP. A VIP user gets a drawable behind the drag layout and
		// me_head_color_v on the bottom strip; everyone else gets me_head_color on both.
		userInfo = AccountProvider.getInstance().getUserInfo();
		if (userInfo != null) {
			isVip = userInfo.isVip();
		} else {
			isVip = false;
		}

		if (dragTopLayout != null) {
			if (isVip) {
				dragTopLayout.setBackgroundDrawable(ContextCompat.getDrawable(AppDelegate.getAppContext(), R.drawable.login_vip_back_trad));
			} else {
				dragTopLayout.setBackgroundColor(ContextCompat.getColor(AppDelegate.getAppContext(), R.color.me_head_color));
			}
		}
		if (headerBottom != null) {
			if (isVip) {
				headerBottom.setBackgroundColor(ContextCompat.getColor(AppDelegate.getAppContext(), R.color.me_head_color_v));
			} else {
				headerBottom.setBackgroundColor(ContextCompat.getColor(AppDelegate.getAppContext(), R.color.me_head_color));
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVipLoginEvent(VipUserLoginEvent vipUserLoginEvent) {
		if (vipUserLoginEvent.success) {
			onResume();
		}
	}

	@Override
	public void onLoginSuccess() {
		userInfo = AccountProvider.getInstance().getUserInfo();
		if (userInfo != null) {
			isVip = userInfo.isVip();
		} else {
			isVip = false;
		}

		if (dragTopLayout != null) {
			if (isVip) {
				dragTopLayout.setBackgroundDrawable(ContextCompat.getDrawable(AppDelegate.getAppContext(), R.drawable.login_vip_back_trad));
			} else {
				dragTopLayout.setBackgroundColor(ContextCompat.getColor(AppDelegate.getAppContext(), R.color.me_head_color));
			}
		}
		if (headerBottom != null) {
			if (isVip) {
				headerBottom.setBackgroundColor(ContextCompat.getColor(AppDelegate.getAppContext(), R.color.me_head_color_v));
			} else {
				headerBottom.setBackgroundColor(ContextCompat.getColor(AppDelegate.getAppContext(), R.color.me_head_color));
			}
		}
	}
}
