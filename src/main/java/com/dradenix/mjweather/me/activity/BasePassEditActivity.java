/*
 * Provides the shared layout and view wiring for the password editing screens. Subclasses supply
 * the title text and the error clearing. setUpView binds the old and new password fields, their
 * error labels, their clear buttons, the forgot-password link and the action button from one
 * layout. It also adds watchers that show each clear button only while its field has text.
 * onResume hides clear buttons for empty fields, and getErrorView picks which error label receives
 * a message from an operation code.
 */
package com.dradenix.mjweather.me.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.BasePassEditPresenter;
import com.dradenix.mjweather.me.view.IEditPassView;
import com.dradenix.titlebar.MJTitleBar;

public abstract class BasePassEditActivity<P extends BasePassEditPresenter> extends BaseAccountInputActivity<P>
        implements IEditPassView{
    /**
     * Protected so subclasses can write errors and read input directly; all of these are assigned
     * in setUpView and are null before it runs.
     */
    protected TextView oldPasswordErrorView;
    protected TextView newPasswordErrorView;
    protected EditText oldPasswordInput;
    protected EditText newPasswordInput;
    protected TextView forgetPasswordView;
    protected RelativeLayout oldPasswordLayout;
    private TextView actionView;
    private MJTitleBar titleBar;

    private ImageView clearOldPasswordButton;
    private ImageView clearNewPasswordButton;

    /**
     * Read only once, in setUpView, so a later change to the returned text does not update the
     * shown title.
     */
    protected abstract String getTitleText();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pass;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the bottom-in and zero-time animation pair as the pending transition while this
        // screen is torn down.
        overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.empty_instead_time_0);
    }

    @Override
    protected void setUpView() {
        titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);
        TextView textViewTips = (TextView) findViewById(R.id.tv_password);
        forgetPasswordView = (TextView) findViewById(R.id.tv_password_forget);
        oldPasswordInput =  (EditText) findViewById(R.id.et_login_input_old_password);
        oldPasswordLayout = (RelativeLayout) findViewById(R.id.rl_input_old_password);
        TextView textViewErrorPassword = (TextView) findViewById(R.id.tv_error_password);
        newPasswordInput =  (EditText) findViewById(R.id.et_input_pass);
        actionView = (TextView) findViewById(R.id.tv_action);
        oldPasswordErrorView = (TextView) findViewById(R.id.tv_error_old_password);
        newPasswordErrorView = (TextView) findViewById(R.id.tv_error_new_password);
        clearOldPasswordButton = (ImageView) findViewById(R.id.iv_input_clear_old);
        clearNewPasswordButton = (ImageView) findViewById(R.id.iv_input_clear_new);
        // Forgot-password clicks go to this activity's own click handler rather than a dedicated
        // listener.
        forgetPasswordView.setOnClickListener(this);
        clearNewPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field, and the watcher below then hides this clear
                // button.
                newPasswordInput.setText(null);
            }
        });
        clearOldPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPasswordInput.setText(null);
            }
        });
        titleBar.setTitleText(getTitleText());
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE keeps the button's layout space, unlike GONE, and the check runs after
                // every edit, including programmatic ones.
                if (TextUtils.isEmpty(editable)) {
                    clearOldPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    clearOldPasswordButton.setVisibility(View.VISIBLE);
                }
            }

        });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    clearNewPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    clearNewPasswordButton.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    @Override
    protected void addListener() {
        // actionView is assigned in setUpView, so this must run after it or it throws a
        // NullPointerException.
        actionView.setOnClickListener(this);
    }

    /**
     * 清空错误页面信息
     */
    @Override
    public abstract void clearErrorView();

    /**
     * The watchers fire only when text changes, so a field that starts empty would never hide its
     * button. This check covers that on each resume and leaves buttons of non-empty fields as they
     * are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(newPasswordInput.getText())) {
            clearNewPasswordButton.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(oldPasswordInput.getText())) {
            clearOldPasswordButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Code 1 maps to the old-password label and 2 to the new-password label. Any other value, for
     * example 0, falls back to the old-password label.
     */
    @Override
    protected TextView getErrorView(int currentOperator) {
        switch (currentOperator){
            case 1:
                return this.oldPasswordErrorView;
            case 2:
                return this.newPasswordErrorView;
            default:
                return this.oldPasswordErrorView;
        }
    }
}
