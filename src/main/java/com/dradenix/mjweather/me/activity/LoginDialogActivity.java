/*
 * Shows a full-screen login dialog whose main body is built by LoginDialogControl, framed by a
 * close button, a phone-login button and an agreement checkbox row. onCreate creates the control,
 * gives it an intercept callback and the saved state, and only then runs initView, because
 * initView calls createView on that control. The callback answers with the checkbox state, and
 * while the box is unticked it also shakes the agreement row and shows a tip for two seconds. The
 * activity ends with RESULT_OK when a LoginSuccessEvent reaches it on the bus and with
 * RESULT_CANCELED when closed. It also republishes every activity result on the bus.
 */
package com.dradenix.mjweather.me.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AgreementClickableSpan;
import com.dradenix.mjweather.me.control.LoginBottomViewControl;
import com.dradenix.mjweather.me.control.LoginDialogControl;
import com.dradenix.tool.DeviceTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginDialogActivity extends MJActivity implements View.OnClickListener {

    private TextView phoneLoginButton;

    private ImageView closeButton;
    private LoginDialogControl loginDialogControl;
    private LoginBottomViewControl.LoginThreeViewControlInterface loginThreeViewControlInterface;
    private CheckBox treatyCheckBox;
    private View treatyLayout;
    private View treatyTipView;


    /**
     * Shared exit for the close button and back: it sets a cancelled result, finishes, then passes
     * the same animation resource for both sides of the transition.
     */
    private void closeDialog() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition( R.anim.empty_instead_time_0,R.anim.empty_instead_time_0);

    }

    private void initView() {
        closeButton = findViewById(R.id.iv_dialog_close);

        phoneLoginButton = findViewById(R.id.btn_phone_login);

        closeButton.setOnClickListener(this);

        phoneLoginButton.setOnClickListener(this);

        treatyLayout = findViewById(R.id.ll_treaty_layout);
        treatyCheckBox = findViewById(R.id.cb_treaty);
        treatyTipView = findViewById(R.id.treaty_tip);


        FrameLayout contentLayout = findViewById(R.id.rl_content);
        // This call depends on onCreate having built loginDialogControl before initView. Index 0
        // puts the view first, so the children rl_content already has from the layout draw over
        // it.
        View view = loginDialogControl.createView();

        contentLayout.addView(view, 0);


        TextView tvCheckBox = findViewById(R.id.tv_checkbox);
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(getString(R.string.agree_userservice_agreement));
        // Each span covers a fixed character range of the agreement string, [10,16) and [17,23).
        // The string resource must therefore be at least 23 characters long, or setSpan throws
        // IndexOutOfBoundsException, and these offsets must move whenever the wording changes.
        span.setSpan(new AgreementClickableSpan(this, 0xff409aff, "https://html5.weather-app.example/tpd/agreement/agreement-zh_%1$s.html?appshare=0"), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AgreementClickableSpan(this, 0xff409aff, "https://html5.weather-app.example/tpd/agreement/privacy-zh_%1$s.html"), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCheckBox.setText(span);
        // A transparent highlight hides the press colour on a tapped link, and LinkMovementMethod
        // is what delivers taps to the ClickableSpans.
        tvCheckBox.setHighlightColor(getResources().getColor(R.color.transparent));
        tvCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        tvCheckBox.setText(span);


        // Tapping either the row or the text flips the checkbox.
        View.OnClickListener treatyTipListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                treatyCheckBox.setChecked(!treatyCheckBox.isChecked());
            }
        };

        treatyLayout.setOnClickListener(treatyTipListener);

        tvCheckBox.setOnClickListener(treatyTipListener);

        // Any change, ticking or unticking, hides the tip.
        treatyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                treatyTipView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoginSuccess(final BusEventCommon.LoginSuccessEvent event) {
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition( R.anim.empty_instead_time_0, R.anim.empty_instead_time_0);

    }

    /**
     * Shakes the agreement row, then shows the tip for two seconds. translationXBy(4dp) with
     * CycleInterpolator(3) swings the row through three full cycles over 500 ms. Because that
     * interpolation is a sine that returns to zero at the end, the row finishes where it started.
     */
    protected void shakeTreatyTip() {
        if (treatyLayout == null) {
            return;
        }
        treatyLayout.animate()
                    .translationXBy(DeviceTool.dpToPx(4.0f))
                    .setInterpolator(new CycleInterpolator(3f))
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            if (treatyTipView == null) {
                                return;
                            }

                            // The pending hide Runnable is kept in the tip's tag so that a new
                            // shake can cancel it first. Without this, an earlier timer would hide
                            // the freshly shown tip before its full 2000 ms had passed.
                            Object tag = treatyTipView.getTag();
                            if (tag instanceof Runnable) {
                                treatyTipView.removeCallbacks((Runnable) tag);
                            }
                            treatyTipView.setVisibility(View.VISIBLE);
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (treatyTipView != null) {
                                        treatyTipView.setVisibility(View.GONE);
                                    }
                                }
                            };

                            treatyTipView.setTag(runnable);
                            treatyTipView.postDelayed(runnable, 2000);
                        }
                    })
                    .start();
    }

    /**
     * Every result, whatever its request code, is forwarded as a Bundle with keys requestCode,
     * resultCode and data under the name eventWeiboOnActivityForResult, so receivers must do their
     * own filtering.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putInt("resultCode", resultCode);
        bundle.putParcelable("data", data);
        Bus.getInstance().postNamed("eventWeiboOnActivityForResult", bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_dialog_close) {
            closeDialog();
        } else if (id == R.id.btn_phone_login) {
            AccountProvider.getInstance().startLoginActivityFromFeedDetail(this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);
        loginThreeViewControlInterface = new LoginBottomViewControl.LoginThreeViewControlInterface() {
            @Override
            public Boolean onInterceptClick(final View v) {
                if (treatyCheckBox.isChecked() == false) {
                    shakeTreatyTip();
                }
                return treatyCheckBox.isChecked();
            }
        };
        loginDialogControl = new LoginDialogControl(this);
        loginDialogControl.setLoginThreeViewControlInterface(loginThreeViewControlInterface);
        loginDialogControl.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected boolean isFullscreenDialog() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginDialogControl.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginDialogControl.onResume();
    }
}
