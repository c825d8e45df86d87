/*
 * Verification code screen shared by SMS login, password recovery, phone binding and changing the
 * bound phone; the extra_data_type extra picks the purpose and the layout. A 60-second countdown
 * starts in onCreate, and the resend label works again only after it ends. The confirm button is
 * enabled only at six characters and calls a different presenter method for each purpose. Login
 * runs as a chain: onLoginSuccess saves the login info, saveLoginInfoSuccess fetches user info,
 * getUserInfoSuccess saves it, and saveUserInfoSuccess finishes the flow.
 */
package com.dradenix.mjweather.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.account.data.UserInfo;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.event.ChangeAccountEvent;
import com.dradenix.mjweather.me.presenter.InputSnsCodePresenter;
import com.dradenix.mjweather.me.view.IInputSnsCodeView;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ToastTool;
import com.dradenix.webview.event.BindPhoneEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作用: 验证码界面
 */
public class InputSnsCodeActivity extends BaseAccountInputActivity<InputSnsCodePresenter> implements
    View.OnClickListener, IInputSnsCodeView {

  /**
   * Read from extra_data_from in getLayoutId and passed on only to bindMobile for SMS login.
   */
  private String dataSource;
  /**
   * 输入验证码的目的
   * <li> 默认为登录使用 </li>
   * <li> 1. 登录时使用 </li>
   * <li> 2. 找回密码时使用 </li>
   */
  public static final int PENDING_TYPE_FOR_SNS_LOGIN = 1;     //手机号登录时使用
  public static final int PENDING_TYPE_FOR_FIND_PASS = 2;     //找回密码时使用
  public static final int PENDING_TYPE_FOR_BIND_PHONE = 3;    //绑定手机号时使用
  public static final int PENDING_TYPE_FOR_UPDATE_BIND_PHONE = 4;    //更改绑定号码时使用
  /**
   * Set in getLayoutId and defaults to PENDING_TYPE_FOR_SNS_LOGIN when the extra is missing; a
   * value outside 1 to 4 matches no case in onClick, so confirm then only runs tracking.
   */
  private int pendingType;

  /**
   * 提示文本，验证码文本
   */
  private TextView remindView;

  /**
   * 点击登录
   */
  private TextView loginActionView;
  /**
   * 验证码输入
   */
  private EditText codeInput;
  /**
   * 清除输入按钮
   */
  private ImageView clearView;

  /**
   * 错误消息显示
   */
  private TextView errorInfoView;
  /**
   * 验证码的提示
   */
  private TextView pointView;
  /**
   * Created in onCreate with 60000 ms total and 1000 ms ticks.
   */
  private RemainCountDownTimer countDownTimer;


  /**
   * Fires only when the login_source extra is member_pay.
   */
  private void trackVipPayLoginConfirm() {
    String from = getIntent().getStringExtra("login_source");
    if (!TextUtils.isEmpty(from) && "member_pay".equals(from)) {
      EventManager.getInstance().onEvent(EVENT_TAG.VIP_PAY_LOGIN_CONFIRM_CLICK);
    }
  }

  /**
   * For the same member_pay source, reports the login outcome as "1" on success and "0" on
   * failure.
   */
  private void trackVipPayLoginBack(boolean connected) {
    String from = getIntent().getStringExtra("login_source");
    if (!TextUtils.isEmpty(from) && "member_pay".equals(from)) {
      EventManager.getInstance().onEventWithProperty(EVENT_TAG.VIP_PAY_LOGINBACK, connected ? "1" : "0");
    }
  }

  class RemainCountDownTimer extends CountDownTimer {

    public RemainCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      // onClick compares the label against exactly this string before it allows a resend.
      remindView.setText(R.string.login_send_again);
      cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Integer division rounds down, for example 42700 ms left shows 42 seconds.
      final Long points = millisUntilFinished / 1000;
      String mReset = String.format(getString(R.string.login_point_left_time), points);
      remindView.setText(mReset);
      remindView.setTextColor(getResources().getColor(R.color.color_ff666666));
    }
  }

  private void startCountDown() {
    // Cancelling first means a resend always restarts from the full 60 seconds instead of running
    // two timers.
    countDownTimer.cancel();
    countDownTimer.start();
  }

  private void clearErrorView() {
    // Only the text is cleared; the label's visibility is left unchanged.
    errorInfoView.setText("");
  }


  @Override
  protected InputSnsCodePresenter createPresenter() {
    return new InputSnsCodePresenter(this);
  }

  @Override
  protected int getLayoutId() {
    Intent intent = getIntent();
    if (null != intent) {
      dataSource = intent.getStringExtra("extra_data_from");
      pendingType = intent.getIntExtra("extra_data_type", PENDING_TYPE_FOR_SNS_LOGIN);
    }
    // Find-pass mode has its own layout, and every other type uses the shared code layout.
    if (pendingType == PENDING_TYPE_FOR_FIND_PASS) {
      return R.layout.find_pass_identify;
    } else {
      return R.layout.activity_account_input_sns_code;
    }

  }

  @Override
  protected void addListener() {
    remindView.setOnClickListener(this);
    clearView.setOnClickListener(this);
    loginActionView.setOnClickListener(this);
  }

  @Override
  public void bindPhoneSuccess(String phone) {
    // The event carries the mobile from the intent, not the phone argument; the branch below reads
    // pending_source_type, a different extra from extra_data_type.
    BusEventCommon.BusEventStringData stringData =
        new BusEventCommon.BusEventStringData(getPresenter().getMobileFromIntent(getIntent()));
    Bus.getInstance().postNamed("eventUpdateBindPhoneSuccess", new BusEventCommon.BindPhoneSuccessEvent(stringData));

    int sourceType = getIntent().getIntExtra("pending_source_type", PENDING_TYPE_FOR_SNS_LOGIN);

    // In find-pass mode a BindPhoneEvent is posted with the phone; otherwise the bind result
    // screen opens. The screen finishes in both cases.
    if (sourceType == PENDING_TYPE_FOR_FIND_PASS) {
      Bus.getInstance().post(new BindPhoneEvent(1, phone));
    } else {
      NavigationManager.openBindPhoneResult(this, phone);
    }
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void changeAccount(ChangeAccountEvent event) {
    finish();
  }

  @Override
  public void dealRequestError(MJException netException) {
    super.dealRequestError(netException);
  }

  @Override
  public void dealResponseResult(IResult result, boolean isFirstPage) {
    super.dealResponseResult(result, isFirstPage);
    errorInfoView.setVisibility(View.VISIBLE);
    errorInfoView.setText(result.getDesc());
    // The "code sent to" hint is hidden so that only the error shows.
    pointView.setVisibility(View.INVISIBLE);


  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void eventCancelFindPass(
      BusEventCommon.CancelFindPassByMobile event) {
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void eventResetPassSuccess(
      BusEventCommon.ResetPassSuccessEvent event) {
    finish();
  }

  @Override
  public void getUserInfoSuccess(UserInfoEntity info, int mobile) {
    getPresenter().saveUserInfo(info, mobile);
  }

  @Override
  public void getValidateCodeSuccess(MJBaseRespRc baseRespRc) {
    // A successful resend restarts the 60-second countdown.
    startCountDown();

  }

  @Override
  public void onBackPressed() {
    //弹出提示框
    MJDialogDefaultControl.Builder customDialog = new MJDialogDefaultControl.Builder(this);
    customDialog.setTitleRes(R.string.text_point);
    customDialog.setMessageRes(R.string.point_sns_code_delay);
    customDialog.setPositiveTextRes(R.string.back);
    customDialog.setNegativeTextRes(R.string.action_cancel);
    customDialog.setPositiveCallback(
        new MJDialogDefaultControl.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
            finish();
          }
        });
    customDialog.setNegativeCallback(
        new MJDialogDefaultControl.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
            dialog.dismiss();
          }
        });
    customDialog.setCancelable(false);
    customDialog.show();
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.tv_remind:
        remindView.requestFocus();
        // Taps during the countdown are ignored; only once the label reads login_send_again is a
        // new code requested for the intent's mobile.
        if (!remindView.getText().toString().equals(getString(R.string.login_send_again))) {
          return;
        }
        String mobile = getPresenter().getMobileFromIntent(getIntent());
        getPresenter().sendValidateCode(mobile);
        break;
      case R.id.iv_input_clear:
        codeInput.setText("");
        break;
      case R.id.tv_action_login:
        // Old errors are cleared before each new request.
        clearErrorView();
        // SNS login calls bindMobile with the code and dataSource, find-pass and update-bind-phone
        // both call checkMobileAvailable, and bind-phone calls validateMobileCode; tracking runs
        // after every case.
        switch (pendingType) {
          case PENDING_TYPE_FOR_SNS_LOGIN:
            String loginMobile = getPresenter().getMobileFromIntent(getIntent());
            getPresenter().bindMobile(loginMobile,
                codeInput.getText().toString(),
                dataSource);
            break;
          case PENDING_TYPE_FOR_FIND_PASS:
            getPresenter().checkMobileAvailable(getPresenter().getMobileFromIntent(getIntent()),
                codeInput.getText().toString());
            break;
          case PENDING_TYPE_FOR_BIND_PHONE:
            getPresenter().validateMobileCode(getPresenter().getMobileFromIntent(getIntent()),
                codeInput.getText().toString());
            break;
          case PENDING_TYPE_FOR_UPDATE_BIND_PHONE:
            getPresenter().checkMobileAvailable(getPresenter().getMobileFromIntent(getIntent()),
                codeInput.getText().toString());
            break;
        }
        trackVipPayLoginConfirm();
        break;

    }

  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Ticks write into remindView, so setUpView must already have bound it.
    countDownTimer = new RemainCountDownTimer(60000, 1000);
    startCountDown();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Guards against a destroy that happens before onCreate assigned the timer.
    if (null != countDownTimer) {
      countDownTimer.cancel();
    }
  }

  @Override
  public void onLoginFailed() {
    // A failed login clears the account state and records "0" for member_pay logins.
    getPresenter().clearAccount();
    trackVipPayLoginBack(false);
  }

  @Override
  public void onLoginSuccess(LoginResultEntity result, int mobile) {
    //保存用户信息，存储access_token
    getPresenter().saveLoginInfo(result, mobile);
    // The number saved as the history login name comes from the intent, not the mobile argument.
    String mobile1 = getPresenter().getMobileFromIntent(getIntent());
    AccountPrefer.getInstance().setHistoryLoginName(mobile1);
    trackVipPayLoginBack(true);
  }

  public void saveLoginInfoFail() {
    ToastTool.showMessage("保存用户信息失败了");
  }

  @Override
  public void saveLoginInfoSuccess(LoginResultEntity result, int mobile) {
    //获取用户信息
    getPresenter().fetchUserInfo(1, "", result.access_token, mobile);
  }

  @Override
  public void saveUserInfoSuccess(UserInfo accountInfo) {
    new PushInfoSynchronous().syncAllPushInfo();
    String usrMobile = getPresenter().getMobileFromIntent(getIntent());
    // The username is saved only when the intent supplies a non-empty mobile.
    if (!TextUtils.isEmpty(usrMobile)) {
      getPresenter().saveUsername(usrMobile);
    }
    // A new account opens the guide without finishing this screen; otherwise the named login event
    // carries the account, and then the screen finishes.
    if (getPresenter().isNewAccount()) {
      NavigationManager.openNewAccountGuide(this);
    } else {
      //发送登录成功事件，附带账户信息
      Bus.getInstance().postNamed("eventLoginSuccess",
          new BusEventCommon.LoginSuccessEvent(accountInfo));
      finish();
    }
  }

  @Override
  protected void setUpView() {
    pointView = (TextView) findViewById(R.id.tv_point);
    remindView = (TextView) findViewById(R.id.tv_remind);
    loginActionView = findViewById(R.id.tv_action_login);
    codeInput = findViewById(R.id.edit_verification_code);
    clearView = findViewById(R.id.iv_input_clear);
    errorInfoView = (TextView) findViewById(R.id.tv_error_info);

    //显示信息
    String mobile = getPresenter().getMobileFromIntent(getIntent());
    // The hint shows the intent's mobile in the login_send_code_suc format.
    String sentCode = String.format(getString(R.string.login_send_code_suc), mobile);
    pointView.setText(sentCode);
    // Exactly six characters are needed; this first check covers text that is already there before
    // the watcher is added.
    if (codeInput.getText().length() == 6) {
      loginActionView.setEnabled(true);
    } else {
      loginActionView.setEnabled(false);
    }
    if (TextUtils.isEmpty(codeInput.getText().toString())) {
      clearView.setVisibility(View.INVISIBLE);
    }

    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(final CharSequence charSequence, final int start, final int count,
          final int after) {

      }

      @Override
      public void onTextChanged(final CharSequence charSequence, final int start, final int before,
          final int count) {
      }

      @Override
      public void afterTextChanged(final Editable editable) {
        if (TextUtils.isEmpty(editable)) {
          clearView.setVisibility(View.INVISIBLE);
        } else {
          clearView.setVisibility(View.VISIBLE);
        }

        // For example, five characters disable the button, six enable it, and a seventh disables
        // it again.
        if (editable.length() == 6) {
          loginActionView.setEnabled(true);
        } else {
          loginActionView.setEnabled(false);
        }

      }
    });
  }

  @Override
  public void validateMobileFail(String errorMsg) {
    errorInfoView.setVisibility(View.VISIBLE);
    // An empty server message falls back to the generic invalid-code string; the hint is hidden as
    // in dealResponseResult.
    if (TextUtils.isEmpty(errorMsg)) {
      errorInfoView.setText(R.string.error_sns_code_invalid);
    } else {
      errorInfoView.setText(errorMsg);
    }
    pointView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void validateMobileSuccess() {
    // Only find-pass mode moves on from here, passing the mobile and the entered code to the reset
    // screen; the other types do nothing.
    if (pendingType == PENDING_TYPE_FOR_FIND_PASS) {
      //验证成功，跳转到找回密码界面
      NavigationManager.openResetPassword(this,
          getPresenter().getMobileFromIntent(getIntent()),
          codeInput.getText().toString());
    }
  }

  @Override
  protected boolean isSwipeBackEnabled() {
    return true;
  }

  @Override
  public void saveUserMobileInfoToLocalDBFail() {
  }
}
