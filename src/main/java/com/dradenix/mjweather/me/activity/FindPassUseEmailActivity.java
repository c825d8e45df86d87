/*
 * Lets the user request a password-reset email. setUpView binds the email field, error label,
 * action button, title bar and clear icon, and a text watcher shows the clear icon only while the
 * field has text. Tapping the action button trims the input and asks the presenter to check it
 * before sending the reset email. sendEmailSuccess shows a dialog that closes the screen on
 * confirm, and server results go through the base class and then to the presenter's email error
 * handling. Back and the title bar's back button both finish with the same bottom-out exit
 * animation.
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
import com.dradenix.mjweather.me.presenter.FindPassUseEmailPresenter;
import com.dradenix.mjweather.me.view.IFindPassUseEmailView;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.titlebar.MJTitleBar;

public class FindPassUseEmailActivity extends BaseAccountInputActivity<FindPassUseEmailPresenter> implements
    IFindPassUseEmailView {

  private EditText emailInput;
  private TextView errorInfoView;
  private TextView actionView;
  private MJTitleBar titleBar;
  private ImageView emailClearView;

  /**
   * Only the action button is wired here; the clear icon gets this listener at the end of
   * setUpView, so both clicks end up in onClick.
   */
  @Override
  protected void addListener() {
    actionView.setOnClickListener(this);
  }

  @Override
  public void dealResponseResult(IResult result, boolean isFirstPage) {
    super.dealResponseResult(result, isFirstPage);

    // Runs after the base class has handled the result, passing only its code to the presenter;
    // result must not be null.
    getPresenter().showEmailErrorCode(result.getCode());
  }

  @Override
  protected TextView getErrorView() {
    return errorInfoView;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Called after super.onBackPressed so the closing screen uses the bottom-out animation instead
    // of the default one.
    this.overridePendingTransition(R.anim.anim_empty_instead,
        R.anim.activity_close_bottom_out);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.email_clear:
        // Emptying the field fires afterTextChanged, which hides the clear icon again.
        emailInput.setText(null);
        break;
      case R.id.tv_action:
        // Trimmed so leading or trailing spaces are neither checked nor sent; when checkEmail
        // returns false, no request is made.
        String email = emailInput.getText().toString().trim();

        if (getPresenter().checkEmail(email)) {
          getPresenter().sendResetEmail(email);
        }

        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The watcher only reacts to changes, so the icon is hidden again here whenever the field is
    // empty on resume.
    if (TextUtils.isEmpty(emailInput.getText().toString())) {
      emailClearView.setVisibility(View.GONE);
    }
  }

  @Override
  public void sendEmailSuccess() {
    MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
    builder.setTitleRes(R.string.point_info);
    builder.setMessageRes(R.string.dialog_mag_send_email_success);
    // With both cancel options off, the confirm button is the only way out, and it finishes the
    // screen.
    builder.setCanceledOnTouchOutside(false);
    builder.setCancelable(false);
    builder.setPositiveTextRes(R.string.action_confirm);
    builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {

        finish();
      }
    });
    builder.show();

  }

  @Override
  protected void setUpView() {
    emailInput = (EditText) findViewById(R.id.et_login_input);
    errorInfoView = (TextView) findViewById(R.id.tv_error_info);
    actionView = (TextView) findViewById(R.id.tv_action);
    // The title bar's back button finishes directly but uses the same exit animation as
    // onBackPressed.
    titleBar = (MJTitleBar) findViewById(R.id.setting_phone_find_password_by_email);
    titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
      @Override
      public void onClick(View v) {
        finish();
        FindPassUseEmailActivity.this.overridePendingTransition(R.anim.anim_empty_instead,
            R.anim.activity_close_bottom_out);

      }
    });

    emailClearView = (ImageView) findViewById(R.id.email_clear);
    emailInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
          emailClearView.setVisibility(View.GONE);
        } else {
          emailClearView.setVisibility(View.VISIBLE);
        }

      }
    });
    emailClearView.setOnClickListener(this);
  }

  @Override
  protected FindPassUseEmailPresenter createPresenter() {
    return new FindPassUseEmailPresenter(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_account_find_pass_use_email;
  }
}
