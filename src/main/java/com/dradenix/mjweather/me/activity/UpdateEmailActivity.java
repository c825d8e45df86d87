/*
 * Begins changing the bound email. The current email from the intent is shown as a tip, the typed
 * email is validated, and the new and old emails are passed to
 * UpdateEmailPresenter.checkEmailMatch. A clear button is visible while the input holds text. The
 * error paths hide the tip when an error is shown, and a FixEmailEvent delivered on the main
 * thread closes the screen.
 */
package com.dradenix.mjweather.me.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.BaseAccountPresenter;
import com.dradenix.mjweather.me.presenter.UpdateEmailPresenter;
import com.dradenix.mjweather.me.view.IUpdateEmailView;
import com.dradenix.mjweather.setting.event.FixEmailEvent;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.RegexUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateEmailActivity extends BaseAccountInputActivity<UpdateEmailPresenter> implements IUpdateEmailView {
    private EditText emailInput;
    private TextView errorView,submitButton,tipView;
    private ImageView clearButton;

    @Override
    protected TextView getErrorView() {
        tipView.setVisibility(View.GONE);
        return errorView;
    }

    @Override
    protected void setUpView() {
        MJTitleBar titleBar = findViewById(R.id.title_bar);
        emailInput = (EditText)findViewById(R.id.et_login_input);
        errorView = (TextView)findViewById(R.id.tv_error_info);
        submitButton = (TextView)findViewById(R.id.tv_action);
        tipView = (TextView)findViewById(R.id.tv_point);

        String email = getPresenter().getEmailFromIntent(getIntent());
        if (!TextUtils.isEmpty(email)) {
            // The tip reads as the skin_binding_email_tips string followed by the address as
            // formatted by RegexUtil.formatEmail; an empty or missing email leaves the tip blank.
            email = getString(R.string.skin_binding_email_tips) + RegexUtil.formatEmail(email);
            tipView.setText(email);
        } else {
            tipView.setText("");
        }

        clearButton = (ImageView)findViewById(R.id.email_clear);
        clearButton.setOnClickListener(this);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void addListener() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected UpdateEmailPresenter createPresenter() {
        return new UpdateEmailPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.email_clear:
                // setText(null) empties the field, which fires afterTextChanged and hides the
                // clear button.
                emailInput.setText(null);
                break;
            case R.id.tv_action:
                String email = emailInput.getText().toString().trim();
                // On a failed check the listener hides the tip; only an email that passes goes on
                // to be compared with the email this screen was opened with.
                if(getPresenter().checkEmailWithListener(email, new BaseAccountPresenter.ErrorListener() {
                    @Override
                    public void onError(String str) {
                        tipView.setVisibility(View.GONE);
                    }
                })){
                    String oldEmail = getPresenter().getEmailFromIntent(getIntent());
                    getPresenter().checkEmailMatch(email, oldEmail);
                }
                break;
        }
    }

    @Override
    public void gotoBindEmailView() {
        // Opens the bind-email screen with null as the second argument; this activity does not
        // finish here.
        NavigationManager.gotoBindEmail(this,null);
    }

	@Override
	public void dealResponseResult(IResult result, boolean isResetResult) {
		// After the base handling, the response description is shown in errorView and the tip is
		// hidden.
		super.dealResponseResult(result, isResetResult);
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(result.getDesc());
        tipView.setVisibility(View.GONE);
	}

	@Override
    protected int getLayoutId() {
        return R.layout.activity_update_email;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeEmailEvent(FixEmailEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The TextWatcher fires only on changes, so this covers a field that is empty without any
        // change having fired, such as on the first show.
        if(TextUtils.isEmpty(emailInput.getText().toString())) {
            clearButton.setVisibility(View.GONE);
        }
    }
}
