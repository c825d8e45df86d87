/*
 * Base for screens that take a mobile number and request an SMS code. setUpView finds the views,
 * prefills a saved number, and builds the bottom login control and the agreement line. It leaves
 * the hooks initExtraViews and onBackClicked to subclasses, while getValidateCodeSuccess and its
 * third-party variant receive the presenter's replies. The action button is gated by the agreement
 * checkbox: while it is unchecked the click is stopped, the agreement row shakes and a tip shows
 * for two seconds. Each checkbox change is mirrored into loginBottomControl.
 */
package com.dradenix.mjweather.me.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AgreementClickableSpan;
import com.dradenix.mjweather.me.control.LoginBottomViewControl;
import com.dradenix.mjweather.me.listener.PhoneTextWatcher;
import com.dradenix.mjweather.me.presenter.BaseMobileInputPresenter;
import com.dradenix.mjweather.me.view.ILoginBySnsCodeView;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;

public abstract class BaseMobileInputActivity extends BaseAccountInputActivity<BaseMobileInputPresenter>
        implements View.OnClickListener, ILoginBySnsCodeView {

    /**
     * Templates with one positional %1$s argument, used as the targets of the two agreement links
     * built in setUpView.
     */
    public static final String AGREEMENT_URL_CN = "https://html5.app.example/tpd/agreement/agreement-zh_%1$s.html?appshare=0";
    public static final String PRIVACY_URL_CN = "https://html5.app.example/tpd/agreement/privacy-zh_%1$s.html";

    /**
     * Set in setUpView; onClick treats a false answer as a veto on the action button, and the same
     * object is handed to loginBottomControl.
     */
    protected LoginBottomViewControl.LoginThreeViewControlInterface loginThreeViewCallback;
    protected MJTitleBar titleBar;
    protected LinearLayout containerLayout;

    protected TextView errorInfoView;
    protected TextView actionButton;
    protected EditText phoneInput;
    protected TextView pointView;
    protected ImageView clearInput;
    protected TextView findPassByEmailView;
    protected View treatyLayout;
    protected CheckBox treatyCheckBox;
    protected View treatyTipView;

    // 登录框底部
    protected LoginBottomViewControl loginBottomControl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_phone_validate_view;
    }

    @Override
    protected BaseMobileInputPresenter createPresenter() {
        return new BaseMobileInputPresenter(this);
    }

    private void readFromOtherExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        boolean fromOther = intent.getBooleanExtra("from_other", false);
    }

    /**
     * Overridable point where the action button hands off a number that has already passed
     * checkPhoneNumber.
     */
    protected void requestValidateCode(String phoneNumber) {
        getPresenter().sendSmsCode(phoneNumber);
    }

    protected String getInputText() {
        // Strips outer whitespace and the grouping spaces; for example, " 138 0013 8000" becomes
        // "13800138000".
        return phoneInput.getText().toString().trim().replace(" ", "");
    }

    @Override
    public abstract void getValidateCodeSuccess(MJBaseRespRc baseRsp);

    @Override
    public abstract void getValidateCodeSuccessThirdPart(MJBaseRespRc baseRsp);


    /*********************** 隐私 Start *****************************/
    protected void shakeAndShowTip() {
        if (treatyLayout == null) {
            return;
        }
        // CycleInterpolator(3) turns the 4dp shift into three back-and-forth swings over 500 ms;
        // the tip appears only after the swing ends.
        treatyLayout.animate().translationXBy(DeviceTool.dpToPx(4)).setInterpolator(new CycleInterpolator(3)).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (treatyTipView == null) {
                    return;
                }
                Object tag = treatyTipView.getTag();
                // The pending hide is kept in the view's tag, so a repeated shake cancels it and
                // the tip stays a full two seconds from the latest shake.
                if (tag instanceof Runnable) {
                    treatyTipView.removeCallbacks(((Runnable) tag));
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
                treatyTipView.postDelayed(runnable, 2 * 1000);
            }
        }).start();
    }

    /**
     * Opened when the user taps the agreement row while it is unchecked. The positive button
     * carries the disagree text and only closes the dialog and re-syncs the unchanged box; the
     * negative button carries the agree text and checks the box. The dialog is not cancelable, so
     * one of the two must be chosen.
     */
    private void showPrivacyDialog() {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.text_point);
        builder.setMessageRes(R.string.point_priavacy);
        builder.setPositiveTextRes(R.string.dialog_agreement_disagree);
        builder.setNegativeTextRes(R.string.dialog_agreement_agree);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                dialog.dismiss();
                loginBottomControl.setPrivacyAgree(treatyCheckBox.isChecked());
            }
        });
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                dialog.dismiss();
                // setChecked also fires the change listener set in setUpView, so the sync on the
                // next line repeats it.
                treatyCheckBox.setChecked(true);
                loginBottomControl.setPrivacyAgree(treatyCheckBox.isChecked());
            }
        });
        builder.setCancelable(false);
        MJDialog dialog = builder.build();
        dialog.show();
    }

    /*********************** 隐私 End ***********************/

    @Override
    public void addListener() {
        // Called by the base onCreate after setUpView, so these fields are already bound; besides
        // the input, PhoneTextWatcher is given the action button and the clear icon.
        actionButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput, actionButton, clearInput));
        clearInput.setOnClickListener(this);
    }

    public void clearErrorView() {
        errorInfoView.setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.anim_empty_instead, R.anim.activity_close_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_clear:
                // Emptying the field also wipes the error line, so a stale message does not stay
                // behind.
                phoneInput.setText("");
                clearErrorView();
                break;
            case R.id.tv_action:
                // With no callback set the click goes through; otherwise a false answer (agreement
                // unchecked) stops it before any validation.
                if (loginThreeViewCallback != null && !loginThreeViewCallback.onInterceptClick(v)) {
                    return;
                }
                errorInfoView.setText("");
                DeviceTool.hideSoftInput(phoneInput);
                // 手机号验证结束 获取校验码
                String phoneNumber = getInputText();
                if (!getPresenter().checkPhoneNumber(phoneNumber)) {
                    return;
                }
                requestValidateCode(phoneNumber);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUpView() {
        phoneInput = (EditText) findViewById(R.id.et_login_input);
        errorInfoView = (TextView) findViewById(R.id.tv_error_info);
        pointView = (TextView) findViewById(R.id.tv_point);
        actionButton = (TextView) findViewById(R.id.tv_action);
        containerLayout = (LinearLayout) findViewById(R.id.rl_container);
        findPassByEmailView = (TextView) findViewById(R.id.tv_find_pass_by_email);
        titleBar = findViewById(R.id.title_bar);
        clearInput = (ImageView) findViewById(R.id.iv_input_clear);
        treatyLayout = findViewById(R.id.ll_treaty_layout);
        treatyCheckBox = findViewById(R.id.cb_treaty);
        treatyTipView = findViewById(R.id.treaty_tip);
        //初始化操作按钮为禁用状态
        actionButton.setEnabled(false);

        //如果手机号存在 进行初始化动作
        String phoneNumber = AccountPrefer.getInstance().getHistoryLoginName();
        // Only a saved account that looks like a mobile number is prefilled, split 3-4-rest; e.g.
        // 13800138000 shows as 138 0013 8000. A number shorter than 7 characters is not prefilled.
        if (phoneNumber != null && !phoneNumber.contains("@") && phoneNumber.startsWith("1")
                && phoneNumber.length() >= 7) {
            phoneNumber = phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7)
                    + " " + phoneNumber.substring(7, phoneNumber.length());
            phoneInput.setText(phoneNumber);
            // Enabled only when a number was prefilled; with an empty field it stays disabled as
            // set above.
            actionButton.setEnabled(true);
        }

        readFromOtherExtra();

        // Shakes the agreement row when the box is unchecked and answers with the box state, so
        // true lets a click proceed and false vetoes it.
        loginThreeViewCallback = new LoginBottomViewControl.LoginThreeViewControlInterface() {
            @Override
            public Boolean onInterceptClick(View v) {
                if (!treatyCheckBox.isChecked()) {
                    shakeAndShowTip();
                }
                return treatyCheckBox.isChecked();
            }
        };

        // Created after the callback so it can be passed in at once; its privacy flag is kept in
        // step by the listeners below.
        loginBottomControl = new LoginBottomViewControl(this);
        loginBottomControl.setLoginThreeViewControlInterface(loginThreeViewCallback);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceTool.dpToPx(30);

        // Subclass hook, run once the shared views and the bottom control exist.
        initExtraViews();

        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                // The subclass hook runs before finish, followed by the same bottom slide-out used
                // for the system back key.
                onBackClicked();
                BaseMobileInputActivity.this.finish();
                BaseMobileInputActivity.this.overridePendingTransition(R.anim.anim_empty_instead,
                        R.anim.activity_close_bottom_out);
            }
        });

        // 用户服务协议
        TextView accountTreatyPage = findViewById(R.id.tv_checkbox);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(getString(R.string.agree_userservice_agreement));
        // Offsets 10-16 and 17-23 index into the agree_userservice_agreement text, so the two
        // links cover those character ranges. Changing that text's wording moves them, and a text
        // shorter than 23 characters makes setSpan throw.
        spannable.setSpan(
                new AgreementClickableSpan(this, 0xff409aff, AGREEMENT_URL_CN),
                10,
                16,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new AgreementClickableSpan(this, 0xff409aff, PRIVACY_URL_CN),
                17,
                23,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        accountTreatyPage.setText(spannable);
        accountTreatyPage.setHighlightColor(getResources().getColor(R.color.transparent));
        // LinkMovementMethod lets the clickable spans receive taps; the transparent highlight
        // hides the pressed-link tint.
        accountTreatyPage.setMovementMethod(LinkMovementMethod.getInstance());
        accountTreatyPage.setText(spannable);
        // Shared by the row and the text: while unchecked it opens the privacy dialog, while
        // checked it unchecks the box and syncs the bottom control.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!treatyCheckBox.isChecked()) {
                    showPrivacyDialog();
                } else {
                    treatyCheckBox.setChecked(false);
                    loginBottomControl.setPrivacyAgree(treatyCheckBox.isChecked());
                }
            }
        };
        treatyLayout.setOnClickListener(clickListener);
        accountTreatyPage.setOnClickListener(clickListener);
        // Every state change hides the shake tip and mirrors the new state to the bottom control.
        treatyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                treatyTipView.setVisibility(View.GONE);
                loginBottomControl.setPrivacyAgree(isChecked);
            }
        });
    }

    protected abstract void initExtraViews();

    protected abstract void onBackClicked();

    @Override
    public void showMobileHasBeenBindPoint() {
        // Warns that the number is already bound; the positive button requests a third-party SMS
        // code for the current input, and the negative button has no callback.
        MJDialogDefaultControl.Builder mBuilder = new MJDialogDefaultControl.Builder(this);
        mBuilder.setMessageRes(R.string.bind_phone_has_been_binded);
        mBuilder.setPositiveTextRes(R.string.login_change_account);
        mBuilder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                getPresenter().sendThirdPartSmsCode(getInputText());
            }
        });
        mBuilder.setNegativeTextRes(R.string.login_cancel);
        mBuilder.show();
    }

    public void showMobileHasBeenRegisteredPoint() {

    }

}
