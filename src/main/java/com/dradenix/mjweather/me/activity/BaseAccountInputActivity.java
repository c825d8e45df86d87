/*
 * Base for account input screens. onCreate sets the subclass layout, then calls setUpView and then
 * addListener, so listeners can rely on views already found. Error text is shown and hidden in a
 * TextView supplied by overriding getErrorView or getErrorView(errorType); the defaults return
 * null, which makes those calls throw. The page finishes itself on a login-success or
 * bind-phone-success event.
 */
package com.dradenix.mjweather.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.helper.MJTipHelper;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.BaseAccountPresenter;
import com.dradenix.mjweather.me.view.IBaseAccountInputView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAccountInputActivity<P extends BaseAccountPresenter> extends MJMVPActivity<P> implements IBaseAccountInputView, View.OnClickListener {
    /**
     * INVISIBLE rather than GONE keeps the error line's space, so the layout does not shift when
     * errors come and go.
     */
    private void hideErrorView(TextView errorView) {
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
            errorView.setText("");
        } else {
            throw new RuntimeException("you must give me a TextView use to show the error msg, and you can give me a TextView by override the getErrorView() method return the real Error TextView");
        }
    }

    private void showErrorText(String msg, TextView errorView) {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(msg);
        } else {
            throw new RuntimeException("You must give me a TextView use to show the error msg, and you can give me a TextView by override the getErrorView(int errorType) method return the real Error TextView");
        }
    }

    /**
     * Delivered on the main thread, so finish runs there; the bind-phone subscriber below uses the
     * default thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoginSuccess(BusEventCommon.LoginSuccessEvent event) {
        finish();
    }

    @Subscribe
    public void eventUpdateBindPhoneSuccess(BusEventCommon.BindPhoneSuccessEvent event) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default closing animation with a slide-out to the bottom.
        this.overridePendingTransition(R.anim.anim_empty_instead, R.anim.activity_close_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setUpView();
        addListener();
    }

    public void onErrorHide() {
        hideErrorView(getErrorView());
    }

    public void onErrorHide(int errorType) {
        hideErrorView(getErrorView(errorType));
    }

    @Override
    public void onErrorShow(String msg) {
        showErrorText(msg, getErrorView());
    }

    @Override
    public void onErrorShow(String msg, int errorType) {
        showErrorText(msg, getErrorView(errorType));
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected abstract void setUpView();

    protected abstract void addListener();

    /**
     * Null by default; a subclass that calls onErrorShow or onErrorHide without overriding this
     * gets a RuntimeException.
     */
    protected TextView getErrorView() {
        return null;
    }

    protected TextView getErrorView(int errorType) {
        return null;
    }

    @Override
    public void showLoginSuccessTip() {
        MJTipHelper.showSuccessTipRes(this, R.string.login_success);
    }
}
