/*
 * Phone-number step of password recovery, built on the base mobile input screen. initExtraViews
 * retitles the screen, hides the email link and the login-only hints, and relabels the action
 * button. When the code request succeeds, the SMS code screen opens in find-pass mode with the
 * entered number. The screen finishes itself on bus events for an account change, a cancelled
 * mobile recovery or a successful reset, the same events InputSnsCodeActivity listens for.
 */
package com.dradenix.mjweather.me.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.event.ChangeAccountEvent;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindPassUsePhoneActivity extends BaseMobileInputActivity {

  @Override
  protected void initExtraViews() {
    titleBar.setTitleText(getString(R.string.title_find_pass));
    findPassByEmailView.setVisibility(View.GONE);
    // The link is hidden but still given this listener; onClick opens email recovery for its id.
    findPassByEmailView.setOnClickListener(this);

    findViewById(R.id.know_cool).setVisibility(View.GONE);
    findViewById(R.id.tv_point).setVisibility(View.GONE);
    actionButton.setText(getString(R.string.get_pass_now));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void changeAccount(ChangeAccountEvent event) {
    finish();
  }

  @Override
  public void dealResponseResult(IResult result, boolean isFirstPage) {
    super.dealResponseResult(result, isFirstPage);
    // After the base handling, the server's description for any result is shown in the error
    // label.
    errorInfoView.setVisibility(View.VISIBLE);
    errorInfoView.setText(result.getDesc());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void eventCancelFindPass(
      BusEventCommon.CancelFindPassByMobile event) {
    finish();
  }

  /**
   * 重置密码成功，关闭当前界面
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void eventResetPassSuccess(
      BusEventCommon.ResetPassSuccessEvent event) {
    finish();
  }

  @Override
  public void getValidateCodeSuccess(MJBaseRespRc result) {
    // PENDING_TYPE_FOR_FIND_PASS makes the code screen load its find-pass layout and verify
    // through checkMobileAvailable.
    NavigationManager.openInputSnsCode(this, getInputText(), InputSnsCodeActivity.PENDING_TYPE_FOR_FIND_PASS);
  }

  @Override
  protected void onBackClicked() {
  }

  @Override
  protected boolean isSwipeBackEnabled() {
    return true;
  }

  @Override
  protected TextView getErrorView() {
    return errorInfoView;
  }

  @Override
  public void getValidateCodeSuccessThirdPart(MJBaseRespRc baseRespRc) {
    //no-ops
  }

  @Override
  public void onClick(View view) {
    // The base class handles its own views first; only the email link's id is handled here.
    super.onClick(view);
    int id = view.getId();
    if (id == R.id.tv_find_pass_by_email) {
      NavigationManager.openFindPassByEmail(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The clear icon is hidden again on resume when the phone field is empty.
    if (TextUtils.isEmpty(phoneInput.getText().toString())) {
      clearInput.setVisibility(View.GONE);
    }
  }
}
