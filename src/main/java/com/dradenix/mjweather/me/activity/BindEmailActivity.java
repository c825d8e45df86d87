/*
 * Lets the user enter an email address and bind it to the account through BindEmailPresenter. A
 * tap on the action button trims the input, and the binding request goes out only if the
 * presenter's checkEmail accepts the address. showBindEmailSuccessDialog shows the bound address,
 * and confirming posts a FixEmailEvent on EventBus and closes the screen. A tip label and an error
 * label share the screen: requesting the error view hides the tip, and each resume shows it again.
 */
package com.dradenix.mjweather.me.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.BindEmailPresenter;
import com.dradenix.mjweather.me.view.IBindEmailView;
import com.dradenix.mjweather.setting.event.FixEmailEvent;
import com.dradenix.titlebar.MJTitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定邮箱activity
 */
public class BindEmailActivity extends BaseAccountInputActivity<BindEmailPresenter> implements IBindEmailView {

    private EditText emailInput;
    private TextView errorInfoView;
    private TextView actionView;
    private ImageView clearButton;
    private TextView pointView;
    private MJTitleBar titleBar;
    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void setUpView() {
        titleBar = (MJTitleBar) findViewById(R.id.title_bar);
        emailInput = (EditText) findViewById(R.id.et_login_input);
        errorInfoView = (TextView) findViewById(R.id.tv_error_info);
        actionView = (TextView) findViewById(R.id.tv_action);
        pointView = (TextView) findViewById(R.id.tv_point);
        // The default title is set only when the "bindEmailTitle" extra is absent or empty. A
        // non-empty extra just leaves the layout's own title in place; its text is not applied
        // here.
        if (TextUtils.isEmpty(getIntent().getStringExtra("bindEmailTitle"))) {
            titleBar.setTitleText(R.string.title_fix_email);
        }
        clearButton = (ImageView) findViewById(R.id.iv_input_clear);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // GONE removes the clear button from the layout entirely while the field is empty.
                if (TextUtils.isEmpty(editable)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    protected void addListener() {
        actionView.setOnClickListener(this);
        // The clear button is routed through onClick below instead of a listener of its own.
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                String email = emailInput.getText().toString().trim();
                if (getPresenter().checkEmail(email)) {
                    getPresenter().bindEmail(email);
                }
                break;
            case R.id.iv_input_clear:
                // Emptying the field triggers the watcher, which hides the clear button.
                emailInput.setText(null);
                break;
            default:
                break;
        }
    }

    /**
     * Each call hides the tip as a side effect, so the error message takes the tip's place.
     */
    @Override
    protected TextView getErrorView() {
        pointView.setVisibility(View.GONE);
        return errorInfoView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tip becomes visible again on each resume, so an error left hidden by getErrorView
        // resets.
        pointView.setVisibility(View.VISIBLE);
        // The watcher only reacts to changes, so a field that is empty on resume has its clear
        // button hidden here.
        if (TextUtils.isEmpty(emailInput.getText().toString())) {
            clearButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected BindEmailPresenter createPresenter() {
        return new BindEmailPresenter(this);
    }

    @Override
    public void saveUserEmailInfoToLocalDBFail() {

    }

    @Override
    public void showBindEmailSuccessDialog(String email) {
        // The dialog's message is the email string itself, shown under the info title.
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.point_info);
        builder.setMessage(email);
        builder.setPositiveTextRes(R.string.ok);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                // The event is posted only from the confirm button, and it goes out before finish
                // closes this screen.
                EventBus.getDefault().post(new FixEmailEvent());
                finish();
            }
        });
        MJDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_bind_email;
    }

}
