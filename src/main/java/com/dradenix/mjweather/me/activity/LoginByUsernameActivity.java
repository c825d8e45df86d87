/*
 * Email or phone plus password login screen, driven by LoginByUsernamePresenter through the
 * ILoginByUsernameView callbacks. Pressing login builds LoginParams from the trimmed fields. The
 * chain then runs login, onLoginSuccess, saveLoginInfo, saveLoginInfoSuccess, fetchUserInfo,
 * getUserInfoSuccess and saveUserInfo, ending in saveUserInfoSuccess, which syncs push settings,
 * remembers the username and either opens the new-account page or announces success on the Bus.
 * Server errors come back through dealResponseResult, whose codes pick field-specific messages,
 * and getErrorView maps error types 1 and 2 to the account and password views. The presenter's
 * saved username is prefilled in setUpView.
 */
package com.dradenix.mjweather.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.account.data.UserInfo;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.RealNameDialogHelper;
import com.dradenix.dialog.control.MJDialogRadioTwoControl;
import com.dradenix.dialog.type.ETypeRadio;
import com.dradenix.http.ugc.bean.account.LoginParams;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.event.ChangeAccountEvent;
import com.dradenix.mjweather.me.SimpleTextWatcher;
import com.dradenix.mjweather.me.presenter.LoginByUsernamePresenter;
import com.dradenix.mjweather.me.view.ILoginByUsernameView;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.router.annotation.Router;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router
public class LoginByUsernameActivity extends BaseAccountInputActivity<LoginByUsernamePresenter> implements View.OnClickListener, ILoginByUsernameView {
	/**
	 * 标题栏
	 */
	private MJTitleBar titleBar;
	/**
	 * 账号输入框
	 */
	private EditText accountInput;
	/**
	 * 清除账号输入
	 */
	private ImageView clearAccountButton;
	/**
	 * 密码输入框
	 */
	private EditText passwordInput;
	/**
	 * 清除密码输入
	 */
	private ImageView clearPasswordView;
	/**
	 * 密码找回
	 */
	private TextView forgotPasswordView;
	/**
	 * 登录按钮
	 */
	private TextView loginButton;
	/**
	 * 错误提示(用户名)
	 */
	private TextView accountErrorView;
	/**
	 * 错误提示（密码）
	 */
	private TextView passwordErrorView;
	/**
	 * 数据来源，用于统计
	 */
	private String dataFrom;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_account_email_phone_login;
	}
	
	@Override
	protected LoginByUsernamePresenter createPresenter() {
		return new LoginByUsernamePresenter(this);
	}
	
	@Override
	protected void addListener() {
		forgotPasswordView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		clearAccountButton.setOnClickListener(this);
		accountInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The login button is enabled as soon as either field has text and is disabled
				// only when both are empty. The other field is checked trimmed, so whitespace
				// alone counts as empty there.
				if (s.toString().length() > 0) {
					clearAccountButton.setVisibility(View.VISIBLE);
					loginButton.setEnabled(true);
				} else {
					clearAccountButton.setVisibility(View.GONE);
					String mobile = passwordInput.getText().toString().trim();
					if (TextUtils.isEmpty(mobile)) {
						loginButton.setEnabled(false);
					}
				}
			}
		});
		passwordInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					loginButton.setEnabled(true);
					clearPasswordView.setVisibility(View.VISIBLE);
				} else {
					clearPasswordView.setVisibility(View.GONE);
					String account = accountInput.getText().toString().trim();
					if (TextUtils.isEmpty(account)) {
						loginButton.setEnabled(false);
					}
				}
			}
		});
	}
	
	/**
	 * EventBus subscriber on the main thread: a ChangeAccountEvent clears the account field, and
	 * the account text watcher then reacts to the empty text.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void changeAccount(ChangeAccountEvent changeAccountEvent) {
		accountInput.setText(null);
	}
	
	@Override
	protected void setUpView() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_container);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = DeviceTool.dp2px(30f);
		titleBar = findViewById(R.id.login_by_username_titlebar);
		TextView accountText = findViewById(R.id.tv_account);
		accountInput = findViewById(R.id.et_login_input_account);
		TextView passwordText = findViewById(R.id.tv_password);
		forgotPasswordView = findViewById(R.id.tv_password_forget);
		passwordInput = findViewById(R.id.et_login_input_password);
		loginButton = findViewById(R.id.tv_action_login);
		clearAccountButton = findViewById(R.id.iv_input_clear);
		accountErrorView = findViewById(R.id.tv_error_account);
		passwordErrorView = findViewById(R.id.tv_error_password);
		clearPasswordView = findViewById(R.id.iv_input_clear_forget_pass);
		clearPasswordView.setOnClickListener(this);
		// Login starts disabled, and the text watchers enable it once a field has text.
		loginButton.setEnabled(false);
		Intent intent = getIntent();
		if (intent != null) {
			// Reads the extra under LoginBySnsCodeActivity's key, the one that screen fills when
			// it opens this one; the value is later passed to the presenter on login.
			dataFrom = intent.getStringExtra(LoginBySnsCodeActivity.EXTRA_DATA_FROM);
		}
		
		// Prefills the presenter's saved username with the cursor at the end and shows its clear
		// button.
		String lastAccount = getPresenter().getSavedUsername();
		if (!TextUtils.isEmpty(lastAccount)) {
			accountInput.setText(lastAccount);
			accountInput.setSelection(lastAccount.length());
			clearAccountButton.setVisibility(View.VISIBLE);
		}
		titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
			@Override
			public void onClick(View v) {
				// Closing from the title bar uses the same slide-down exit animation as
				// onBackPressed.
				finish();
				overridePendingTransition(R.anim.anim_empty_instead, R.anim.activity_close_bottom_out);
			}
		});
	}
	
	@Override
	protected TextView getErrorView(final int type) {
		TextView errorView;
		switch (type) {
			case 1:
				errorView = accountErrorView;
				break;
			case 2:
				errorView = passwordErrorView;
				break;
			default:
				errorView = super.getErrorView(type);
				break;
		}
		return errorView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_input_clear:
				// Clearing the account also wipes both error texts, while clearing the password
				// leaves them.
				accountInput.setText("");
				clearErrorView();
				break;
			case R.id.iv_input_clear_forget_pass:
				passwordInput.setText(null);
				break;
			case R.id.tv_password_forget:
				// 显示用邮箱/手机选择找回密码的对框
				MJDialogRadioTwoControl.Builder builder = new MJDialogRadioTwoControl.Builder(this);
				builder.setTexts(new int[] {R.string.setting_phone_find_password, R.string.setting_phone_find_password_by_email_new});
				builder.setTextColorRes(new int[] {R.color.setting_color_first, R.color.setting_color_first});
				builder.setBackgroundRes(new int[] {R.drawable.find_pass_phone_selector, R.drawable.find_pass_email_selector});
				// The first option's callback opens recovery by phone and the second opens
				// recovery by email; the dialog and radio type arguments are not used.
				builder.setOneCallback(new MJDialogRadioTwoControl.SingleRadioButtonCallback() {
					@Override
					public void onSelected(@NonNull MJDialog dialog, @NonNull ETypeRadio type) {
						NavigationManager.gotoFindPasswordByPhone(LoginByUsernameActivity.this);
					}
				});
				builder.setTwoCallback(new MJDialogRadioTwoControl.SingleRadioButtonCallback() {
					@Override
					public void onSelected(@NonNull MJDialog dialog, @NonNull ETypeRadio type) {
						NavigationManager.gotoFindPasswordByEmail(LoginByUsernameActivity.this);
					}
				});
				builder.setTitleRes(R.string.setting_email_find_pass);
				builder.show();
				break;
			case R.id.tv_action_login:
				// Without a network, the message goes to error type 1, the type getErrorView maps
				// to the account error view, and no request is sent.
				if (!DeviceTool.isConnected()) {
					// 无网络时显示无网络提醒
					onErrorShow(DeviceTool.getStringById(R.string.no_net), 1);
					return;
				}
				// Both fields are trimmed, so surrounding spaces never reach the request, and
				// userType is always 0 from this screen.
				String userName = accountInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				DeviceTool.hideSoftInput(passwordInput);
				LoginParams loginParams = new LoginParams();
				loginParams.loginName = userName;
				loginParams.loginPwd = password;
				loginParams.userType = 0;
				getPresenter().login(loginParams, dataFrom);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onLoginSuccess(LoginResultEntity loginResultEntity, int vipType) {
		// The login result and VIP type are handed to the presenter to be stored;
		// saveLoginInfoSuccess carries on the chain.
		getPresenter().saveLoginInfo(loginResultEntity, vipType);
	}
	
	@Override
	public void saveLoginInfoSuccess(LoginResultEntity loginResultEntity, int vipType) {
		// Fetches the profile with the new access token, carrying vipType through to
		// getUserInfoSuccess.
		getPresenter().fetchUserInfo(1, "", loginResultEntity.access_token, vipType);
	}
	
	public void saveLoginInfoFail() {
	}
	
	@Override
	public void getUserInfoSuccess(UserInfoEntity userInfoEntity, int vip) {
		// 保存加密后的密码
		String password = passwordInput.getText().toString().trim();
		// The password is read from the field again at this point, so it must still hold what was
		// submitted; only the presenter's encrypted form is set on the entity before saving.
		userInfoEntity.password = getPresenter().encryptPassword(password);
		getPresenter().saveUserInfo(userInfoEntity, vip);
	}
	
	@Override
	public void onLoginFailed() {
		// A failed login clears the stored account through the presenter.
		getPresenter().clearAccount();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 转发结果给微博登录
		Bundle bundle = new Bundle();
		// Same forwarding as the SMS-code screen: the result is packed under requestCode,
		// resultCode and data and posted as the named event eventWeiboOnActivityForResult.
		bundle.putInt("requestCode", requestCode);
		bundle.putInt("resultCode", resultCode);
		bundle.putParcelable("data", data);
		Bus.getInstance().postNamed("eventWeiboOnActivityForResult", bundle);
	}
	
	@Override
	public void clearErrorView() {
		// Only the texts are cleared; both views keep whatever visibility dealResponseResult gave
		// them.
		accountErrorView.setText("");
		passwordErrorView.setText("");
	}
	
	@Override
	public void dealResponseResult(IResult result, boolean needErrorView) {
		super.dealResponseResult(result, needErrorView);
		// Codes 2 and 3 show a fixed message on their field, move focus there and open the
		// keyboard. Code 10 shows the server's own description under the account field without
		// moving focus. Other codes add nothing beyond the base handling.
		switch (result.getCode()) {
			case 2:
				// 用户名错误
				accountErrorView.setText(R.string.error_username);
				accountErrorView.setVisibility(View.VISIBLE);
				focusInput(accountInput);
				DeviceTool.showSoftInput(accountInput);
				break;
			case 3:
				// 密码错误
				passwordErrorView.setText(R.string.error_password);
				passwordErrorView.setVisibility(View.VISIBLE);
				focusInput(passwordInput);
				DeviceTool.showSoftInput(passwordInput);
				break;
			case 10:
				accountErrorView.setText(result.getDesc());
				accountErrorView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void saveUserInfoSuccess(UserInfo userInfo) {
		// Push settings are synced and the keyboard hidden before navigating; only a non-empty
		// trimmed account is remembered for the next prefill.
		new PushInfoSynchronous().syncAllPushInfo();
		DeviceTool.hideSoftInput(passwordInput);
		String account = accountInput.getText().toString().trim();
		if (!TextUtils.isEmpty(account)) {
			getPresenter().saveUsername(account);
		}
		if (getPresenter().isNewAccount()) {
			NavigationManager.gotoNewAccountPage(this);
		} else {
			// A missing userInfo is treated like a missing number by using the string "null",
			// which needCheck below also tests for.
			String mobile;
			if (userInfo != null) {
				mobile = userInfo.mobile;
			} else {
				mobile = "null";
			}
			// The real-name dialog is asked to check only when the account has no number, and its
			// dismiss callback posts eventLoginSuccess. If show() returns false, the event is
			// posted right away instead of waiting for a dismiss.
			RealNameDialogHelper.Builder builder = new RealNameDialogHelper.Builder(this);
			builder.type(RealNameDialogHelper.Type.LOGIN);
			builder.positiveCallback(new RealNameDialogHelper.PositiveCallback() {
				@Override
				public void onPositive() {
				
				}
			});
			builder.dismissCallback(new RealNameDialogHelper.DismissCallback() {
				@Override
				public void onDismiss() {
					Bus.getInstance().postNamed("eventLoginSuccess", new BusEventCommon.LoginSuccessEvent(userInfo));
				}
			});
			builder.needCheck(TextUtils.isEmpty(mobile) || "null".equals(mobile));
			if (!builder.show()) {
				Bus.getInstance().postNamed("eventLoginSuccess", new BusEventCommon.LoginSuccessEvent(userInfo));
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same slide-down exit animation as the title-bar close.
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_empty_instead, R.anim.activity_close_bottom_out);
	}
	
	/**
	 * 获取焦点
	 *
	 * @param editText 编辑框对象
	 */
	private void focusInput(EditText editText) {
		// The field is made focusable in both modes first, because requestFocus does nothing on a
		// view that is not focusable.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}
}
