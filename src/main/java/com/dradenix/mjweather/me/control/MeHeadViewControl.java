/*
 * Shows the "me" tab header in one of two states: an offline layout with login buttons, or an
 * online layout with avatar, nickname and signature. onBindViewData picks the state from whether a
 * UserInfo is given. fillUserHeadInfo also forwards the same data to a sibling control registered
 * through attachBrother, and onResume resumes that sibling too, so attachBrother must be called
 * before either method runs. Phone login opens directly; the other channels go through the
 * inherited thirdLogin, and channels rejected by isShowThirdLogin are hidden when the view is
 * created. setElementPosition ties the header to scrolling, fading the avatar and signature while
 * sliding the nickname toward the screen centre, or sliding and fading the login row when logged
 * out.
 */
package com.dradenix.mjweather.me.control;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.core.content.ContextCompat;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.base.MJActivity;
import com.dradenix.dialog.RealNameDialogHelper;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.user.frienddynamic.FriendDynamicActivity;
import com.dradenix.viewcontrol.MJViewControl;
import com.squareup.picasso.Picasso;

public class MeHeadViewControl extends BaseThirdLoginViewControl {

    private RelativeLayout rlOffline;
    private RelativeLayout rlOnLine;

    private CertificateRoundImageView ivHead;
    private TextView tvNick;
    private TextView tvSign;

    private LinearLayout llAction;
    private ImageView tvLoginPhone;
    private ImageView tvLoginWechat;
    private ImageView tvLoginQq;
    private ImageView tvLoginWeibo;
    private ImageView tvLoginXiaomi;
    private TextView tvLoginText;

    /**
     * Recomputed by recordLocation on every scroll update; mNickOffset is the centred left minus
     * the starting left.
     */
    private int mNickStartLeft;
    private int mNickEndLeft;
    private int mNickOffset;

    /**
     * Optional; it stays null with the one-argument constructor, and showOnLineView(UserInfo)
     * checks for that.
     */
    private LoginSuccessListener mListener;

    public interface LoginSuccessListener {
        void onLoginSuccess();
    }

    public MeHeadViewControl(Context context) {
        super(context);

    }

    public MeHeadViewControl(Context context, LoginSuccessListener listener) {
        super(context);
        this.mListener = listener;
    }

    /**
     * Dereferenced without a null check in fillUserHeadInfo and onResume.
     */
    private MJViewControl mAttachBrother;

    /**
     * 将页面的另外一个子成员当做自己的兄弟控件，填充数据和 onResume 时一并处理
     */
    public void attachBrother(MJViewControl me) {
        mAttachBrother = me;
    }

    @Override
    public void onBindViewData(UserInfo userInfo) {
        if (userInfo == null) {
            showOffLineView();
        } else {
            showOnLineView(userInfo);
        }
    }

    @Override
    public void fillUserHeadInfo(UserInfo userInfo) {
        // Binds this header first, then hands the same UserInfo to the sibling's fillData.
        onBindViewData(userInfo);
        mAttachBrother.fillData(userInfo);
    }

    /**
     * 显示离线View
     */
    @MainThread
    @Override
    public void showOffLineView() {
        // Both backgrounds go back to the plain header colour so that a VIP background from an
        // earlier online bind does not remain.
        rlOffline.setVisibility(View.VISIBLE);
        rlOnLine.setVisibility(View.GONE);
        rlOnLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.me_head_color));
        rlOffline.setBackgroundColor(ContextCompat.getColor(mContext, R.color.me_head_color));
        cleanLocation();
    }

    private void cleanLocation() {
        // Only the end position is reset; recordLocation recomputes all three nickname values on
        // the next scroll.
        mNickEndLeft = 0;
    }

    /**
     * 显示在线View
     */
    @MainThread
    @Override
    public void showOnLineView() {
        rlOffline.setVisibility(View.GONE);
        rlOnLine.setVisibility(View.VISIBLE);
    }

    private void showOnLineView(UserInfo userInfo) {
        // The listener fires on every bind with data, not only on the first login.
        if (mListener != null) {
            mListener.onLoginSuccess();
        }
        tvNick.setText(userInfo.nick);
        tvSign.setText(userInfo.sign);
        // Restores full opacity in case a previous scroll had faded the avatar and signature.
        ivHead.setAlpha(1);
        tvSign.setAlpha(1);
        // Without a face URL the default avatar follows the sex field, where only "1" picks the
        // male image; a remote face uses the female default as its placeholder while loading.
        if (Utils.isEmptyOrNull(userInfo.face)) {
            if (!TextUtils.isEmpty(userInfo.sex) && userInfo.sex.equals("1")) {//1为男
                Picasso.with(getMJContext()).load(R.drawable.default_user_face_male).fit().into(ivHead);
            } else {
                Picasso.with(getMJContext()).load(R.drawable.default_user_face_female).fit().into(ivHead);
            }
        } else {
            Picasso.with(getMJContext()).load(userInfo.face).placeholder(R.drawable.default_user_face_female).fit().into(ivHead);
        }
        ivHead.setCertificateType(userInfo.offical_type);
        // The VIP drawable is also set on the offline layout, so both layouts match until
        // showOffLineView resets them.
        if (userInfo.isVip()) {
            rlOnLine.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.login_vip_back_trad));
            rlOffline.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.login_vip_back_trad));
        } else {
            rlOnLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.me_head_color));
            rlOffline.setBackgroundColor(ContextCompat.getColor(mContext, R.color.me_head_color));
        }
        showOnLineView();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the sibling right after this control's own resume.
        mAttachBrother.onResume();
    }

    /**
     * Uses the same real-name gate as the action row. After it passes, the account key must be a
     * numeric string, because Long.parseLong throws NumberFormatException otherwise.
     */
    private void jumpHomePage() {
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
            if (!TextUtils.isEmpty(AccountProvider.getInstance().getAccountKey())) {
                AccountProvider.getInstance().startUserCenter(getContext(), Long.parseLong(AccountProvider.getInstance().getAccountKey()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_phone:
                // to phone login
                Activity context = (MJActivity) getContext();
                NavigationManager.openPhoneLogin(context);
                context.overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.empty_instead_time_0);
                // The second argument labels the login channel: "1" phone through "5" for the last
                // third-party channel.
                EventManager.getInstance().onEvent(EVENT_TAG.ME_LOGIN_CLICK,"1");
                break;
            case R.id.tv_login_wechat:
                thirdLogin(LoginChannelType.WX);
                EventManager.getInstance().onEvent(EVENT_TAG.ME_LOGIN_CLICK,"2");
                // Sets the inherited needCheckResult flag after starting a third-party login.
                needCheckResult = true;
                break;
            case R.id.tv_login_qq:
                thirdLogin(LoginChannelType.QQ);
                EventManager.getInstance().onEvent(EVENT_TAG.ME_LOGIN_CLICK,"3");
                needCheckResult = true;
                break;
            case R.id.tv_login_weibo:
                thirdLogin(LoginChannelType.WB);
                EventManager.getInstance().onEvent(EVENT_TAG.ME_LOGIN_CLICK,"4");
                needCheckResult = true;
                break;
            case R.id.tv_login_xiaomi:
                thirdLogin(LoginChannelType.MI);
                EventManager.getInstance().onEvent(EVENT_TAG.ME_LOGIN_CLICK,"5");
                needCheckResult = true;
                break;
            case R.id.iv_head:
            case R.id.tv_nick:
            case R.id.tv_sign:
                jumpHomePage();
                break;
            case R.id.ll_friend_message:

                MJActivity activity = (MJActivity) getContext();
                Intent friendDynamicIntent = new Intent(getContext(), FriendDynamicActivity.class);
                activity.startActivity(friendDynamicIntent);

                EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_TRENDS_CLICK);

                break;
            case R.id.ll_my_message:
                NavigationManager.openMessageCenter(getMJContext());

                break;
            case R.id.ll_my_score:
                // Starts the credit screen by class-name string, without the animation or
                // real-name gate the action row adds.
                String mainPageName = getContext().getPackageName();
                String activityName = "com.dradenix.credit.MyCreditActivity";
                ComponentName componetName = new ComponentName(mainPageName, activityName);
                Intent intent = new Intent();
                intent.setComponent(componetName);
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreatedView(View rootView) {
        rlOffline = (RelativeLayout) rootView.findViewById(R.id.rl_offline);
        rlOnLine = (RelativeLayout) rootView.findViewById(R.id.rl_online);
        llAction = (LinearLayout) rootView.findViewById(R.id.ll_action);
        tvLoginPhone = (ImageView) rootView.findViewById(R.id.tv_login_phone);
        tvLoginWechat = (ImageView) rootView.findViewById(R.id.tv_login_wechat);
        tvLoginQq = (ImageView) rootView.findViewById(R.id.tv_login_qq);
        tvLoginWeibo = (ImageView) rootView.findViewById(R.id.tv_login_weibo);
        tvLoginXiaomi = (ImageView) rootView.findViewById(R.id.tv_login_xiaomi);
        tvLoginText = (TextView) rootView.findViewById(R.id.tv_more_info);

        tvLoginPhone.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_phone_white));

        tvLoginWeibo.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_weibo_white));

        tvLoginWechat.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_weixin_white));

        tvLoginQq.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_qq_white));

        tvLoginXiaomi.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_xiaomi_white));

        ivHead = (CertificateRoundImageView) rootView.findViewById(R.id.iv_head);
        tvNick = (TextView) rootView.findViewById(R.id.tv_nick);
        tvSign = (TextView) rootView.findViewById(R.id.tv_sign);

        // Below KitKat both layouts get the same fixed height from a dimension resource; the casts
        // assume the parent is a FrameLayout.
        if (!DeviceTool.isKitKatOrLater()) {
            FrameLayout.LayoutParams paramsUnLogin = (FrameLayout.LayoutParams) rlOffline.getLayoutParams();
            FrameLayout.LayoutParams paramsLogin = (FrameLayout.LayoutParams) rlOnLine.getLayoutParams();
            int height = ForumUtil.appContext.getResources().getDimensionPixelSize(R.dimen.me_tab_header_height_lower4_4);
            paramsLogin.height = paramsUnLogin.height = height;
            rlOffline.setLayoutParams(paramsUnLogin);
            rlOnLine.setLayoutParams(paramsLogin);
        }
        // Runs only after every view above has been found, because both methods use those fields.
        addListener();
        setThirdLoginVisibility();
    }

    /**
     * This method only hides channels and never shows one again; the phone button is never hidden
     * here.
     */
    private void setThirdLoginVisibility() {
        boolean qqVisible = isShowThirdLogin(LoginChannelType.QQ);
        boolean wxVisible = isShowThirdLogin(LoginChannelType.WX);
        boolean wbVisible = isShowThirdLogin(LoginChannelType.WB);
        boolean miVisible = isShowThirdLogin(LoginChannelType.MI);
        if (!qqVisible) {
            tvLoginQq.setVisibility(View.GONE);
        }
        if (!wxVisible) {
            tvLoginWechat.setVisibility(View.GONE);
        }
        if (!wbVisible) {
            tvLoginWeibo.setVisibility(View.GONE);
        }
        if (!miVisible) {
            tvLoginXiaomi.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        tvLoginPhone.setOnClickListener(this);
        tvLoginWechat.setOnClickListener(this);
        tvLoginQq.setOnClickListener(this);
        tvLoginWeibo.setOnClickListener(this);
        tvLoginXiaomi.setOnClickListener(this);
        // Avatar, nickname and signature all lead to jumpHomePage through onClick.
        ivHead.setOnClickListener(this);
        tvNick.setOnClickListener(this);
        tvSign.setOnClickListener(this);
    }


    @Override
    protected int getResLayoutId() {
        return R.layout.header_tab_me;
    }

    /**
     * 根据滑动距离设置头像、签名、昵称或登录按钮的位置与透明度
     */
    public void setElementPosition(int value) {
        // Alpha falls linearly from 1 to 0 over 40dp of scroll and is clamped. For example, with
        // 40dp equal to 120 px, a value of 60 gives 0.5, 200 clamps to 0, and a negative value
        // clamps to 1.
        float alpha = 1 - (float) value / DeviceTool.dpToPx(40.0F);
        if (alpha > 1) {
            alpha = 1;
        } else if (alpha < 0) {
            alpha = 0;
        }
        // Re-measured on each call so the positions follow the current layout.
        recordLocation();
        if (new ProcessPrefer().isLogin()) {
            ivHead.setAlpha(alpha);
            tvSign.setAlpha(alpha);
            // Moves the nickname from its start toward the centre as alpha drops; with start 200
            // and offset 200, alpha 0.5 puts it at x = 300.
            float margin = mNickStartLeft + mNickOffset * (1 - alpha);
            tvNick.setX(margin);
        } else {
            // The logged-out row slides up by at most 50 px (KitKat and later) or 20 px; for
            // example, alpha 0.5 with 50 gives a translation of -25.
            int height = DeviceTool.isKitKatOrLater() ? 50 : 20;
            llAction.setTranslationY(height * (alpha - 1));
            tvLoginText.setTranslationY((alpha - 1) * 20);
            tvLoginText.setAlpha(alpha);
        }
    }

    //记录下tvNick的初始位置mNickStartLeft,并根据测量出它的宽算出居中的位置mNickEndLeft
    private void recordLocation() {
        int[] sign = new int[2];
        ViewGroup vg = ((ViewGroup) tvNick.getParent());
        vg.getLocationOnScreen(sign);
        mNickStartLeft = tvNick.getLeft();
        // Centred left is half the screen width minus half the nickname's measured width; e.g.
        // 1080 and 300 give 540 - 150 = 390.
        mNickEndLeft = DeviceTool.getScreenWidth() / 2 - tvNick.getMeasuredWidth() / 2;
        // The offset is taken before the clamp below, so it can be negative even when mNickEndLeft
        // is raised to the start position.
        mNickOffset = mNickEndLeft - mNickStartLeft;
        if (mNickEndLeft < mNickStartLeft) {
            mNickEndLeft = mNickStartLeft;
        }
    }

    /**
     * Sizes the drawable to a 20dp square before setCompoundDrawables, because that method uses
     * the drawable's current bounds rather than its intrinsic size.
     */
    public static void setMeItemLeftDrawable(Context context, TextView tv,
                                             @DrawableRes int leftDrawableId) {
        Drawable leftDrawable = Utils.getDrawable(leftDrawableId);
        leftDrawable.setBounds(0, 0, (int) context.getResources().getDimension(
                R.dimen._20dp), (int) context.getResources().getDimension(
                R.dimen._20dp));
        tv.setCompoundDrawables(leftDrawable, null, null, null);
    }
}
