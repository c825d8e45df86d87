/*
 * Bottom strip of external-login buttons. After the layout inflates, onCreatedView loads the
 * icons, hides buttons whose channels are unavailable and makes this control the click listener
 * for all four. A click goes ahead only when the optional interceptor allows it and the privacy
 * flag is set. It then starts the matching channel login through the base class and plays the
 * bottom-in transition. The privacy flag is static, so setPrivacyAgree on any instance applies to
 * every instance.
 */
package com.dradenix.mjweather.me.control;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradenix.mjweather.R;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;

public class LoginBottomViewControl extends BaseThirdLoginViewControl {

    public interface LoginThreeViewControlInterface {
        /**
         * Returning false stops the click, and returning true lets it continue.
         */
        Boolean onInterceptClick(View v);
    }

    private ImageView tvLoginQq;
    private ImageView tvLoginWechat;
    private ImageView tvLoginWeibo;
    private ImageView tvLoginXiaomi;
    private LinearLayout mParentLayout;
    /**
     * Constructor context; onClick casts it to Activity, so the control must be built with one.
     */
    private Context mContext;
    private LoginThreeViewControlInterface loginThreeViewControlInterface;
    /**
     * Static, so it is shared by all instances; it stays false until setPrivacyAgree(true) is
     * called on any of them.
     */
    private static boolean isPrivacyAgree;

    public LoginBottomViewControl(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.include_login_bottom;
    }

    @Override
    protected void onCreatedView(View mRootView) {
        tvLoginQq = (ImageView) mRootView.findViewById(R.id.tv_login_qq);
        tvLoginWechat = (ImageView) mRootView.findViewById(R.id.tv_login_wechat);
        tvLoginWeibo = (ImageView) mRootView.findViewById(R.id.tv_login_weibo);
        tvLoginXiaomi = (ImageView) mRootView.findViewById(R.id.tv_login_xiaomi);
        mParentLayout = (LinearLayout) mRootView.findViewById(R.id.third_part_login_layout);
        tvLoginWeibo.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_weibo_new));
        tvLoginWechat.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_wechat_new));
        tvLoginQq.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_qq_new));
        tvLoginXiaomi.setImageDrawable(new MJStateDrawable(R.drawable.icon_login_xiaomi_new));
        setThirdLoginVisibility();
        addListener();
    }

    /**
     * 设置按钮的可或者不可见，当所有按钮均不可见时整个LinearLayout不可见
     */
    private void setThirdLoginVisibility() {
        boolean isShowQQ = isShowThirdLogin(LoginChannelType.QQ);
        boolean isShowWX = isShowThirdLogin(LoginChannelType.WX);
        boolean isShowMI = isShowThirdLogin(LoginChannelType.MI);
        if (!isShowQQ) {
            tvLoginQq.setVisibility(View.GONE);
        }
        if (!isShowWX) {
            tvLoginWechat.setVisibility(View.GONE);
        }
        // The WB button is hidden here whatever its channel reports.
        tvLoginWeibo.setVisibility(View.GONE);
        if (!isShowMI) {
            tvLoginXiaomi.setVisibility(View.GONE);
        }
        // Reads each button's current visibility, so the whole row is hidden once the other three
        // buttons are also not visible, whether hidden here or in the layout.
        if (tvLoginQq.getVisibility() != View.VISIBLE && tvLoginWechat.getVisibility() != View.VISIBLE && tvLoginWeibo.getVisibility() != View.VISIBLE && tvLoginXiaomi.getVisibility() != View.VISIBLE) {
            mParentLayout.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        tvLoginQq.setOnClickListener(this);
        tvLoginWechat.setOnClickListener(this);
        tvLoginWeibo.setOnClickListener(this);
        tvLoginXiaomi.setOnClickListener(this);
    }

    public void setVisible(boolean visible) {
        // Before onCreatedView runs there is no layout to change, so the call is ignored.
        if (mParentLayout == null) {
            return;
        }
        mParentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoginThreeViewControlInterface(LoginThreeViewControlInterface loginThreeViewControlInterface) {
        this.loginThreeViewControlInterface = loginThreeViewControlInterface;
    }

    @Override
    public void onClick(View v) {
        // An interceptor that returns false ends the click before the privacy check and before any
        // login starts.
        if (loginThreeViewControlInterface != null && !loginThreeViewControlInterface.onInterceptClick(v)) {
            return;
        }
        // Without agreement the click only shows a toast asking the user to tick the agreement
        // above.
        if (!isPrivacyAgree) {
            ToastTool.showMessage("请先勾选上方服务协议和隐私政策");
            return;
        }
        switch (v.getId()) {
            case R.id.tv_login_qq:
                thirdLogin(LoginChannelType.QQ);
                needCheckResult = true;
                break;
            case R.id.tv_login_wechat:
                thirdLogin(LoginChannelType.WX);
                needCheckResult = true;
                break;
            case R.id.tv_login_weibo:
                thirdLogin(LoginChannelType.WB);
                needCheckResult = true;
                break;
            case R.id.tv_login_xiaomi:
                thirdLogin(LoginChannelType.MI);
                needCheckResult = true;
                break;
            default:
                break;
        }
        ((Activity) mContext).overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.empty_instead_time_0);
    }

    @Override
    public void showOnLineView() {

    }

    public void setPrivacyAgree(boolean privacyAgree) {
        isPrivacyAgree = privacyAgree;
    }
}
