/*
 * Drives the action row in the "me" header: three clickable containers (friend updates, messages,
 * credit score), two badge views, and a credit count kept in step with the server. Credit data
 * flows from onBindViewData, which runs only when logged in and stores the account key, into
 * updateCredit. updateCredit first fills from the value cached in CreditSharedPref and then asks
 * the server; the server's answer rewrites the cache and fills again. Registering with EventBus in
 * onCreate and unregistering in onDestroy lets refreshCredit repeat that update on the main
 * thread. Every click handler first passes through a real-name check dialog before it navigates.
 */
package com.dradenix.mjweather.me.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.base.MJActivity;
import com.dradenix.credit.CreditEvent;
import com.dradenix.credit.util.CreditSharedPref;
import com.dradenix.dialog.RealNameDialogHelper;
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
import com.dradenix.user.frienddynamic.FriendDynamicActivity;
import com.dradenix.viewcontrol.MJViewControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeHeadActionControlCN extends MJViewControl<UserInfo> implements View.OnClickListener {

    ProcessPrefer processPrefer;
    private RelativeLayout friendContainer;
    private RelativeLayout msgContainer;
    private LinearLayout myScoreContainer;
    private BadgeView mineBadge;
    private BadgeView friendBadge;
    private RelativeLayout redContainer;
    private RelativeLayout redContainer2;
    /**
     * Account key captured by onBindViewData; refreshCredit reuses it and does nothing while it is
     * still empty.
     */
    private String userId;

    protected MeHeadActionControlCN() {
        super(null);
    }

    public void fillUserCreditInfo(int score) {

    }

    private void showOnLineView() {

    }

    /**
     * Needs redContainer and redContainer2 to be assigned already, so it is only called at the end
     * of onCreatedView; each badge is added to its own container and then bound to its badge type.
     */
    private void initBadges() {
       mineBadge = new BadgeView(getContext());
       mineBadge.setBadgeStyle(8);
       mineBadge.setBadgeMargin(0, 0, 0, 0);
       redContainer.addView(mineBadge);
       mineBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_MINE);
       friendBadge = new BadgeView(getContext());
       friendBadge.setBadgeStyle(1);
       friendBadge.setBadgeMargin(0, 0, 0, 0);
       redContainer2.addView(friendBadge);
       friendBadge.setBadgeType(BadgeEvent.TYPE.MESSAGE_FRIEND_DYNAMIC);
    }

    /**
     * An empty id returns before any request, leaving the cache untouched; a failed request also
     * leaves the cached value as it was.
     */
    private void requestUserCredit(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        MJToEntityRequest<UserCreditResp> request = new UserCreditRequest(userId);
        // Created before enqueueing so the callback can capture it as a final local.
        final CreditSharedPref sharedPref = new CreditSharedPref(context);
        request.enqueue(new MJHttpCallback<UserCreditResp>() {
            @Override
            protected void onSuccess(UserCreditResp resp) {
                // A null response or a negative count is stored as -1, so the next getCachedCredit
                // makes updateCredit skip the cached fill; e.g. count 0 is stored and shown, count
                // -3 is stored as -1 and not shown.
                if (resp == null) {
                    sharedPref.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
                    return;
                }
                if (resp.count >= 0) {
                    sharedPref.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, resp.count);
                    fillUserCreditInfo(resp.count);
                } else {
                    sharedPref.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
                }
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    /**
     * Returns -1 both for a null context and when no credit has been cached yet; callers treat any
     * negative value as "nothing to show".
     */
    private int getCachedCredit(Context context) {
        if (context == null) {
            return -1;
        }
        CreditSharedPref sharedPref = new CreditSharedPref(context);
        return sharedPref.getInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
    }

    private void openFriendDynamic() {
        String userIdAfterLogin = new ProcessPrefer().getUserId();
        RealNameDialogHelper.Builder builder = new RealNameDialogHelper.Builder(getContext());
        builder.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
            @Override
            public void onPositive() {
                NavigationManager.openRealName(getContext());
            }
        });
        // The check is required when the stored user id is empty or the literal string "null".
        builder.needCheck(TextUtils.isEmpty(userIdAfterLogin) || "null".equals(userIdAfterLogin));
        // Navigation below runs only when show() returns false; the dialog's positive button opens
        // the real-name screen instead.
        boolean isToast = builder.show();
        if (!isToast) {
            Intent intent = new Intent(getContext(), FriendDynamicActivity.class);
            getContext().startActivity(intent);

            EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_TRENDS_CLICK);
            if (friendBadge != null) {
                // The red point is cleared only if the badge was created, i.e. after onCreatedView
                // has run.
                RedPointManager.getInstance().clearRedPointAndSync(18, false);
            }
        }
    }

    /**
     * Same real-name gate as openFriendDynamic; on success it opens the message center and clears
     * that entry's red point.
     */
    private void openMessages() {
        String userIdAfterLogin = new ProcessPrefer().getUserId();
        RealNameDialogHelper.Builder builder = new RealNameDialogHelper.Builder(getContext());
        builder.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
            @Override
            public void onPositive() {
                NavigationManager.openRealName(getContext());
            }
        });
        builder.needCheck(TextUtils.isEmpty(userIdAfterLogin) || "null".equals(userIdAfterLogin));
        boolean isToast = builder.show();
        if (!isToast) {
            NavigationManager.openMessageCenter(getContext());
            RedPointManager.getInstance().clearRedPoint(20);
        }
    }

    /**
     * Same real-name gate, then starts the credit screen by its class-name string inside this
     * app's package, so this module needs no compile-time reference to that activity.
     */
    private void openMyCredit() {
        String userIdAfterLogin = new ProcessPrefer().getUserId();
        RealNameDialogHelper.Builder builder = new RealNameDialogHelper.Builder(getContext());
        builder.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
            @Override
            public void onPositive() {
                NavigationManager.openRealName(getContext());
            }
        });
        builder.needCheck(TextUtils.isEmpty(userIdAfterLogin) || "null".equals(userIdAfterLogin));
        boolean isToast = builder.show();
        if (!isToast) {
            String mainPageName = getContext().getPackageName();
            String activityName = "com.dradenix.credit.MyCreditActivity";
            ComponentName componetName = new ComponentName(mainPageName, activityName);
            Intent intent = new Intent();
            intent.setComponent(componetName);
            getContext().startActivity(intent);

            // overridePendingTransition belongs to Activity, so the slide-in animation is applied
            // only when the context is an MJActivity.
            if (getContext() instanceof MJActivity) {
                ((MJActivity) getContext()).overridePendingTransition(R.anim.activity_open_right_in, R.anim.anim_empty_instead);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The switch runs only when Utils.isFastClick() returns true; analytics events are logged
        // after the open call whether or not the dialog blocked navigation.
        if (Utils.isFastClick()) {
            switch (v.getId()) {
                case R.id.friend_container:
                    openFriendDynamic();
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS);
                    break;
                case R.id.msg_container:
                    openMessages();
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_MSG);
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_CLICK);
                    break;
                case R.id.ll_my_score:
                    openMyCredit();
                    EventManager.getInstance().onEvent(EVENT_TAG.ME_MYPOINT_CLICK);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; without it refreshCredit never receives
        // CreditEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreatedView(View rootView) {
        RelativeLayout rlOnline = (RelativeLayout) rootView.findViewById(R.id.ll_online);
        TextView tvMsgCount = (TextView) rootView.findViewById(R.id.tv_msg_count);
        TextView tvMyPoint = (TextView) rootView.findViewById(R.id.tv_my_score);
        TextView tvFriendTitle = (TextView) rootView.findViewById(R.id.tv_friend_moment_title);
        TextView tvFriendCount = (TextView) rootView.findViewById(R.id.tv_new_msg);


        myScoreContainer = (LinearLayout) rootView.findViewById(R.id.ll_my_score);
        friendContainer = (RelativeLayout) rootView.findViewById(R.id.friend_container);
        msgContainer = (RelativeLayout) rootView.findViewById(R.id.msg_container);
        redContainer = (RelativeLayout) rootView.findViewById(R.id.red_container);
        redContainer2 = (RelativeLayout) rootView.findViewById(R.id.red_container2);

        // All three containers share this listener, so onClick tells them apart by view id.
        myScoreContainer.setOnClickListener(this);
        friendContainer.setOnClickListener(this);
        msgContainer.setOnClickListener(this);
        initBadges();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // When logged in it rebinds with null, which is fine because onBindViewData reads the
        // account from AccountProvider rather than from its argument.
        if (!processPrefer.isLogin()) {
            showOffLineView();
        } else {
            onBindViewData(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCredit(CreditEvent event) {
        // Only events whose type equals 13 trigger a refresh, and only once a userId has been
        // bound.
        if (event != null && event.getType() == 13 && !TextUtils.isEmpty(userId)) {
            updateCredit(getContext(), userId);
        }
    }

    @Override
    public void onBindViewData(UserInfo userInfo) {
        // When logged out it returns early, keeping whatever userId was stored before.
        if (!AccountProvider.getInstance().isLoggedIn()) {
            return;
        }

        showOnLineView();

        userId = AccountProvider.getInstance().getAccountKey();
        updateCredit(getContext(), userId);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.header_tab_me_action_cn;
    }

    public void showOffLineView() {

    }

    /**
     * Two-step refresh: the cached value is shown at once if it is not negative, then the network
     * result overwrites it. For example, cache 120 shows 120, then a server count of 130 is cached
     * and shown. A null context returns before either step.
     */
    public void updateCredit(Context context, String userId) {
        if (context == null) {
            return;
        }
        int cachedCredit = getCachedCredit(context);
        if (cachedCredit >= 0) {
            fillUserCreditInfo(cachedCredit);
        }
        requestUserCredit(context, userId);
    }
}
