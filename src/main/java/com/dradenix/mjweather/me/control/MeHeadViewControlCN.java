/*
 * Drives the header of the "me" tab. It wires the header's tap targets to navigation and switches
 * between an offline panel and an online panel that shows the user's avatar, signature and VIP
 * styling. fillUserHeadInfo stores the user and passes it to onBindViewData, which calls
 * showOffLineView for null or the private showOnLineView(UserInfo) for a real user. That private
 * method loads the avatar and backgrounds, then calls the no-argument showOnLineView to swap which
 * panel is visible. The view fields are assigned only in onCreatedView, so binding and scroll
 * calls depend on it having run first.
 */
package com.dradenix.mjweather.me.control;

import android.animation.ArgbEvaluator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.base.MJActivity;
import com.dradenix.dialog.RealNameDialogHelper;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.user.frienddynamic.FriendDynamicActivity;
import com.dradenix.viewcontrol.MJViewControl;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class MeHeadViewControlCN extends BaseThirdLoginViewControl {

    private RelativeLayout rlOffline;
    private CertificateRoundImageView ivHead;
    private View rlOnLine;
    private TextView tvSign;
    private ImageView mTopOnCircle;
    /**
     * Scroll distance in pixels over which the avatar, signature and circle fade from fully opaque
     * to invisible; setElementPosition divides by it.
     */
    private float mHeadScroll;
    private ArgbEvaluator mArgb;

    /**
     * Last user passed to fillUserHeadInfo, null while logged out; returned unchanged by
     * getUserInfo.
     */
    private UserInfo mUserInfo;

    public MeHeadViewControlCN(Context context) {
        super(context);
    }

    @Override
    protected void onCreatedView(View view) {
        mArgb = new ArgbEvaluator();
        mTopOnCircle = (ImageView) view.findViewById(R.id.view_on_back_circle);
        rlOffline = (RelativeLayout) view.findViewById(R.id.rl_offline);
        rlOnLine = view.findViewById(R.id.rl_online);
        ivHead = (CertificateRoundImageView) view.findViewById(R.id.iv_head);
        // Allocated once and reused by every touch event to hold the avatar's top-left screen
        // coordinates.
        final int[] location = new int[2];
        ivHead.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getRawX/getRawY are screen coordinates, so the avatar's position must also be
                // measured on screen to compare them.
                ivHead.getLocationOnScreen(location);
                float x = event.getRawX();
                float y = event.getRawY();
                int width = ivHead.getWidth();
                int height = ivHead.getHeight();
                // The bounds are strict, so an edge touch counts as outside. For an 80x80 avatar
                // at (100,200), a touch at (150,250) is inside and one at (180,250) is outside.
                boolean insideTheImg =
                        x > location[0] && x < location[0] + width && y > location[1] && y < location[1] + height;
                int action = event.getAction();

                // Sliding the finger off the avatar restores full opacity even though the finger
                // is still down.
                if (insideTheImg) {
                    if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                        //手指按下时alpha值为0.7
                        ivHead.setAlpha(0.7f);
                    } else {
                        //抬起时alpha值为1.0f
                        ivHead.setAlpha(1f);
                    }
                } else {
                    ivHead.setAlpha(1.0f);
                }
                // Returning false leaves the event unconsumed, so the click listener set below
                // still gets the tap.
                return false;
            }
        });
        tvSign = (TextView) view.findViewById(R.id.tv_sign);
        mHeadScroll = AppDelegate.getAppContext().getResources().getDimension(R.dimen.me_head_scroll);
        // Every tap target shares this control's onClick, which dispatches on the view id.
        ivHead.setOnClickListener(this);
        // the head's other entries that onClick opens
        for (int id : new int[]{R.id.ll_my_score, R.id.ll_my_message, R.id.ll_friend_message, R.id.offline_layout,
                R.id.offline_setting, R.id.icon, R.id.tip, R.id.iv_me_mo_message, R.id.tv_me_mo_message}) {
            // Each id must exist in header_tab_me_cn, or findViewById returns null and this call
            // throws.
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.header_tab_me_cn;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_score:
                //积分
                ComponentName creditComponent = new ComponentName(getContext().getPackageName(), "com.dradenix.credit.MyCreditActivity");
                Intent creditIntent = new Intent();
                creditIntent.setComponent(creditComponent);
                getContext().startActivity(creditIntent);
                break;
            case R.id.ll_my_message:
                //私信
                NavigationManager.openMyMessage(getMJContext());
                break;
            case R.id.offline_layout:
            case R.id.offline_setting:
                NavigationManager.openSetting(getContext());
                EventManager.getInstance().onEvent(EVENT_TAG.ME_SET_CLICK);
                break;
            case R.id.ll_friend_message:
                //好友动态
                ((MJActivity) getContext()).startActivity(new Intent(getContext(), FriendDynamicActivity.class));
                EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_TRENDS_CLICK);
                break;
            case R.id.iv_head:
                //个人中心
                jumpHomePage();
                break;
            case R.id.icon:
            case R.id.tip:
                //登录
                NavigationManager.openLogin(mContext);
                break;
            case R.id.iv_me_mo_message:
            case R.id.tv_me_mo_message:
                //墨友通告
                NavigationManager.openBulletin(getContext());
                EventManager.getInstance().onEvent(EVENT_TAG.ME_BULLETIN_CLICK);
                RedPointManager.getInstance().clearRedPoint(19);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored real name and asks the builder to check when it is empty or the literal
     * "null". show() returns whether the real-name dialog appeared, and confirming it opens
     * real-name verification. Only when no dialog is shown does this open the user center with the
     * numeric account key.
     */
    private void jumpHomePage() {
        ProcessPrefer processPrefer = new ProcessPrefer();
        String name = processPrefer.getRealName();
        RealNameDialogHelper.Builder builder = new RealNameDialogHelper.Builder(getContext());
        builder.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
            @Override
            public void onPositive() {
                NavigationManager.openRealNameVerify(MeHeadViewControlCN.this.getContext());
            }
        });
        // The literal string "null" is treated as missing, just like an empty name.
        builder.needCheck(TextUtils.isEmpty(name) || "null".equals(name));
        boolean show = builder.show();
        if (!show) {
            long token;
            try {
                // An account key that is missing or not numeric aborts the jump silently instead of
                // opening the user center with a bad id.
                token = Long.parseLong(AccountProvider.getInstance().getAccountKey());
            } catch (Exception e) {
                return;
            }
            AccountProvider.getInstance().startUserCenter(getContext(), token);
        }

    }

    private MJViewControl mAttachBrother;

    public void attachBrother(MJViewControl brother) {
        mAttachBrother = brother;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps the header's top offset to a clamped alpha. With mHeadScroll 200, top 100 gives 0.5 and
     * top 300 gives -0.5, clamped to 0. Top -50 gives 1.25, clamped to 1.
     */
    public void setElementPosition(int top) {
        float scrollY = (float) top / mHeadScroll;
        float alpha = 1.0f - scrollY;
        if (alpha > 1.0f) {
            alpha = 1.0f;
        } else if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        // A negative top makes the offline background fully transparent (alpha byte 00); otherwise
        // it gets the plain head color.
        rlOffline.setBackgroundColor(top < 0 ? 0x00ffffff : ContextCompat.getColor(mContext, R.color.me_head_color));
        ivHead.setAlpha(alpha);
        tvSign.setAlpha(alpha);
        mTopOnCircle.setAlpha(alpha);
    }

    /**
     * Resets both panels to the plain color, replacing any VIP drawable that a previous online
     * bind applied.
     */
    @Override
    public void showOffLineView() {
        rlOffline.setVisibility(View.VISIBLE);
        rlOnLine.setVisibility(View.GONE);
        rlOffline.setBackgroundColor(ContextCompat.getColor(mContext, R.color.me_head_color));
        rlOnLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.me_head_color));
    }

    @Override
    public void showOnLineView() {
        rlOffline.setVisibility(View.GONE);
        rlOnLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewData(UserInfo userInfo) {
        // String.valueOf logs a null user as "null" instead of throwing.
        MJLogger.log("MeHeadViewControlCN", String.valueOf(userInfo));
        if (userInfo == null) {
            showOffLineView();
        } else {
            showOnLineView(userInfo);
        }
    }

    /**
     * Alphas are reset to 1 first, so a fade left over from an earlier scroll can't hide the newly
     * bound header.
     */
    private void showOnLineView(UserInfo userInfo) {
        tvSign.setText(userInfo.sign);
        ivHead.setAlpha(1);
        tvSign.setAlpha(1);
        mTopOnCircle.setAlpha(1f);
        // A non-empty face URL is loaded from the network with the female default as placeholder.
        // Otherwise "1" in sex selects the male default, and every other value, including empty,
        // selects the female one.
        if (!Utils.isEmptyOrNull(userInfo.face)) {
            RequestCreator creator = Picasso.with(getMJContext()).load(userInfo.face);
            creator.placeholder(R.drawable.default_user_face_female);
            // fit() scales the image to ivHead's measured size, so Picasso waits until the view
            // has been laid out.
            creator.fit();
            creator.into(ivHead);
        } else {
            if (!TextUtils.isEmpty(userInfo.sex) && userInfo.sex.equals("1")) {
                //是男用户,设置默认的男头像
                RequestCreator creator = Picasso.with(getMJContext()).load(R.drawable.default_user_face_male);
                creator.fit();
                creator.into(ivHead);
            } else {
                RequestCreator creator = Picasso.with(getMJContext()).load(R.drawable.default_user_face_female);
                creator.fit();
                creator.into(ivHead);
            }
        }
        ivHead.setCertificateType(userInfo.offical_type);
        // VIP users get the VIP drawable on both panels and the matching circle; others get the
        // plain color and the normal circle.
        if (userInfo.isVip()) {
            rlOffline.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.login_me_vip_top));
            rlOnLine.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.login_me_vip_top));
            mTopOnCircle.setImageResource(R.drawable.login_me_vip_top_circle);
        } else {
            rlOffline.setBackgroundColor(ContextCompat.getColor(mContext, R.color.me_head_color));
            rlOnLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.me_head_color));
            mTopOnCircle.setImageResource(R.drawable.login_me_normal_top_circle);
        }
        showOnLineView();
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void fillUserHeadInfo(UserInfo user) {
        // Stored before binding so getUserInfo matches what is displayed; a null user switches the
        // header to offline.
        this.mUserInfo = user;
        onBindViewData(user);
    }
}
