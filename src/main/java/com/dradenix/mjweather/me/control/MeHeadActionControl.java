/*
 * Shows the header action area of the profile tab, switching between a logged-out layout and a
 * logged-in one with message, follower and credit entries. onResume reads the login state from
 * ProcessPrefer and either shows the logged-out view or binds the stored UserInfo. Binding records
 * the sns id and loads credit. Credit is first shown from a SharedPreferences cache, then
 * refreshed through UserCreditRequest, and refreshed again when a CreditEvent of type 13 arrives
 * on the EventBus. Logged-in entries first pass a real-name check dialog, and badges are attached
 * to three views once the layout exists.
 */
package com.dradenix.mjweather.me.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.base.MJActivity;
import com.dradenix.credit.CreditEvent;
import com.dradenix.credit.util.CreditSharedPref;
import com.dradenix.dialog.RealNameDialogHelper;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.http.cs.UserCreditRequest;
import com.dradenix.http.cs.entity.UserCreditResp;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.Utils;
import com.dradenix.viewcontrol.MJViewControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeHeadActionControl extends MJViewControl<UserInfo> implements View.OnClickListener {

	/**
	 * 没登录的view
	 */
	private LinearLayout offlineLayout;
	private TextView moMessageView;
	/**
	 * 已经登陆的view
	 */
	private LinearLayout onlineLayout;

	/**
	 * 消息
	 */
	private LinearLayout myMessageLayout;
	/**
	 * 好友
	 */
	private LinearLayout friendMessageLayout;
	/**
	 * 好友动态的图标
	 */
	private LinearLayout friendMomentLayout;

	/**
	 * 消息数量的layout
	 */
	private LinearLayout msgCountLayout;

	private LinearLayout myScoreLayout;
	private TextView scoreView;

	/**
	 * Set by onBindViewData. refreshCredit reloads credit only while this holds a non-empty value.
	 */
	private String snsId;
	private UserInfoSQLiteManager userInfoManager;
	private BadgeView mineBadge, xiaomoBadge, friendBadge;
	/**
	 * Queried on every onResume for the login state and the stored sns id.
	 */
	ProcessPrefer processPrefer = new ProcessPrefer();

	public MeHeadActionControl(Context context) {
		super(context);
		userInfoManager = UserInfoSQLiteManager.getInstance(getContext());
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Registered here and unregistered in onDestroy, so refreshCredit receives events only
		// between those two calls.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreatedView(View view) {
		offlineLayout = (LinearLayout) view.findViewById(R.id.ll_offline);
		moMessageView = (TextView) view.findViewById(R.id.tv_me_mo_message);
		onlineLayout = (LinearLayout) view.findViewById(R.id.ll_online);
		msgCountLayout = (LinearLayout) view.findViewById(R.id.fl_msg_count);
		scoreView = (TextView) view.findViewById(R.id.tv_my_score);
		friendMomentLayout = (LinearLayout) view.findViewById(R.id.fl_friend_moment_icon);
		TextView fFriendMomentView = (TextView) view.findViewById(R.id.tv_friend_moment_icon);
		TextView friendMomentTitleView = (TextView) view.findViewById(R.id.tv_friend_moment_title);
		friendMessageLayout = (LinearLayout) view.findViewById(R.id.ll_friend_message);
		myScoreLayout = (LinearLayout) view.findViewById(R.id.ll_my_score);
		myMessageLayout = (LinearLayout) view.findViewById(R.id.ll_my_message);
		MeHeadViewControl.setMeItemLeftDrawable(getContext(), moMessageView, R.drawable.icon_me_mo_message);
		moMessageView.setOnClickListener(this);
		// Listeners and badges need the layouts found above, so they are set up last.
		addListener();
		initBadges();
	}

	private void addListener() {
		myMessageLayout.setOnClickListener(this);
		friendMessageLayout.setOnClickListener(this);
		myScoreLayout.setOnClickListener(this);
		moMessageView.setOnClickListener(this);
	}

	/**
	 * Delivered on the main thread because loadCredit may write to scoreView immediately.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshCredit(CreditEvent event) {
		if (event == null) {
			return;
		}
		int type = event.getType();
		switch (type) {
			case 13:
				if (!TextUtils.isEmpty(snsId)) {
					loadCredit(getContext(), snsId);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBindViewData(UserInfo userDo) {
		// A null user returns here and leaves both layouts as they were; the logged-out view is
		// not shown.
		if (userDo == null) {
			return;
		}
		showOnLineView();
		snsId = userDo.sns_id;
		loadCredit(getContext(), userDo.sns_id);
	}

	@Override
	protected int getResLayoutId() {
		return R.layout.header_tab_me_action;
	}

	@Override
	public void onResume() {
		// The user record is looked up by the sns id stored in preferences. If no record is found,
		// onBindViewData receives null and returns early.
		if (!processPrefer.isLogin()) {
			showOffLineView();
		} else {
			String sns_id = processPrefer.getSnsId();
			onBindViewData(userInfoManager.getUserInfo(sns_id));
		}
	}

	/**
	 * 显示没有登录
	 */
	public void showOffLineView() {
		offlineLayout.setVisibility(View.VISIBLE);
		onlineLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示已经登录
	 */
	private void showOnLineView() {
		offlineLayout.setVisibility(View.GONE);
		onlineLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		// Clicks are handled only when Utils.isFastClick() returns true.
		if (Utils.isFastClick()) {
			switch (v.getId()) {
				case R.id.ll_my_score:
					// 我的积分
					openMyCredit();
					EventManager.getInstance().onEvent(EVENT_TAG.ME_MYPOINT_CLICK);
					break;
				case R.id.ll_my_message:
					// 消息
					openMyMessage();
					EventManager.getInstance().onEvent(EVENT_TAG.ME_MSG);
					EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_CLICK);
					break;
				case R.id.ll_friend_message:
					// 关注我的
					openFriendMessage();
					EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS);
					break;
				case R.id.tv_me_mo_message:
					// 消息
					NavigationManager.openMoMessage(getContext());
					EventManager.getInstance().onEvent(EVENT_TAG.ME_MSG_NOTLAND);
					EventManager.getInstance().onEvent(EVENT_TAG.NOTLOGGED_NEWS_CLICK);
					RedPointManager.getInstance().clearRedPoint(19);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 先展示本地缓存的积分，再调用服务器接口刷新
	 *
	 * @param context 上下文
	 * @param sns     用户sns号
	 */
	public void loadCredit(Context context, String sns) {
		if (context == null)
			return;

		int local_credit = getLocalCredit(context);
		// The cache holds -1 when nothing is stored or the last server count was negative. In that
		// case nothing is shown until the request succeeds.
		if (local_credit >= 0) {
			fillUserCreditInfo(local_credit);
		}

		requestCredit(context, sns);
	}

	/**
	 * 请求接口刷新积分信息
	 *
	 * @param context
	 * @param sns
	 */
	private void requestCredit(Context context, String sns) {
		if (TextUtils.isEmpty(sns)) {
			// 如果sns为空，不执行访问
			return;
		}

		// The preference object is created before enqueue so the callback can store the fresh
		// value in it.
		MJToEntityRequest<UserCreditResp> request = new UserCreditRequest(sns);
		final CreditSharedPref sharedPref = new CreditSharedPref(context);
		request.enqueue(new MJHttpCallback<UserCreditResp>() {
			@Override
			protected void onSuccess(UserCreditResp response) {
				int credit = response.count;
				// A non-negative count is cached and shown. A negative count stores -1, so the
				// next loadCredit skips the local display.
				if (credit >= 0) {
					sharedPref.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, credit);
					fillUserCreditInfo(credit);
				} else {
					// 将用户积分变为-1表明积分设置失败
					sharedPref.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
				}
			}

			// A failed request leaves both the cache and the displayed value unchanged.
			@Override
			protected void onFailed(MJException e) {
			}
		});

	}

	private int getLocalCredit(Context context) {
		if (context == null)
			return -1;
		CreditSharedPref sharedPref = new CreditSharedPref(context);
		// Returns -1 when there is no context or no stored value.
		return sharedPref.getInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
	}

	/**
	 * 展示用户积分
	 *
	 * @param credit
	 */
	public void fillUserCreditInfo(int credit) {
		// Negative values are ignored and values above 99999 are capped, so 100000 shows as
		// 99999+. A null scoreView means the layout has not been created yet.
		if (scoreView != null && credit >= 0) {
			if (credit > 99999)
				scoreView.setText("99999+");
			else
				scoreView.setText(String.valueOf(credit));
		}
	}

	/**
	 * 打开我的积分
	 */
	private void openMyCredit() {
		// Holds the real-name value from ProcessPrefer. An empty value or the literal string null
		// means the check dialog is needed.
		final String sns_id = new ProcessPrefer().getRealName();
		RealNameDialogHelper.Builder withRealNameDialog = new RealNameDialogHelper.Builder(getContext());
		withRealNameDialog.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
			@Override
			public void onPositive() {
				NavigationManager.openRealNameAuth(getContext());
			}
		});
		boolean isRealNameFailed = TextUtils.isEmpty(sns_id) || "null".equals(sns_id);
		withRealNameDialog.needCheck(isRealNameFailed);
		// show() returns whether the real-name dialog appeared, and the credit screen opens only
		// when it did not. The dialog's positive action opens real-name authentication instead.
		boolean showDialog = withRealNameDialog.show();
		if (!showDialog) {
			// The activity is addressed by class-name string within this app's package, so the
			// compiler does not check that it exists.
			ComponentName comp = new ComponentName(getContext().getPackageName(), "com.dradenix.credit.MyCreditActivity");
			Intent intent = new Intent();
			intent.setComponent(comp);
			getContext().startActivity(intent);
			// The custom slide-in transition applies only when the context is an MJActivity.
			if (getContext() instanceof MJActivity) {
				((MJActivity) getContext()).overridePendingTransition(R.anim.activity_open_right_in, R.anim.anim_empty_instead);
			}
		}
	}

	private void openMyMessage() {
		final String sns_id = new ProcessPrefer().getRealName();
		RealNameDialogHelper.Builder withRealNameDialog = new RealNameDialogHelper.Builder(getContext());
		withRealNameDialog.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
			@Override
			public void onPositive() {
				NavigationManager.openRealNameAuth(getContext());
			}
		});
		boolean isRealNameFailed = TextUtils.isEmpty(sns_id) || "null".equals(sns_id);
		withRealNameDialog.needCheck(isRealNameFailed);
		boolean showDialog = withRealNameDialog.show();
		// After the check passes, messages open and red point 20 is cleared in the same step.
		if (!showDialog) {
			NavigationManager.openMyMessage(getContext());
			RedPointManager.getInstance().clearRedPoint(20);
		}
	}

	private void openFriendMessage() {
		final String sns_id = new ProcessPrefer().getRealName();
		RealNameDialogHelper.Builder withRealNameDialog = new RealNameDialogHelper.Builder(getContext());
		withRealNameDialog.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
			@Override
			public void onPositive() {
				NavigationManager.openRealNameAuth(getContext());
			}
		});
		boolean isRealNameFailed = TextUtils.isEmpty(sns_id) || "null".equals(sns_id);
		withRealNameDialog.needCheck(isRealNameFailed);
		boolean showDialog = withRealNameDialog.show();
		// Once the check passes, this entry only shows a toast and opens no screen.
		if (!showDialog) {
			ToastUtil.showToastText(getContext(), "跳转提醒", 1);
		}
	}

	/**
	 * Each badge attaches to one target view and is keyed by a BadgeEvent type. The badge on
	 * moMessageView uses style 9 and a right margin from the setting_red_point_margin dimension,
	 * while the other two use style 2 with no margin.
	 */
	private void initBadges() {
		mineBadge = new BadgeView(getContext());
		mineBadge.setBadgeStyle(2);
		mineBadge.setBadgeMargin(0, 0, 0, 0);
		mineBadge.setTargetView(this.msgCountLayout);
		mineBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_MINE);

		friendBadge = new BadgeView(getContext());
		friendBadge.setBadgeStyle(2);
		friendBadge.setBadgeMargin(0, 0, 0, 0);
		friendBadge.setTargetView(this.friendMomentLayout);
		friendBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_FRIEND_DYNAMIC);

		xiaomoBadge = new BadgeView(getContext());
		xiaomoBadge.setBadgeStyle(9);
		xiaomoBadge.setBadgeMargin(0, 0, (int) getContext().getResources().getDimension(R.dimen.setting_red_point_margin), 0);
		xiaomoBadge.setTargetView(this.moMessageView);
		xiaomoBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_XIAOMO_COUNT);
	}
}
