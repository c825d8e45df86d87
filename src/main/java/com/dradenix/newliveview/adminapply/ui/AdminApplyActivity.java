/*
 * Form where the user enters name, age, job, phone and an introduction to apply as admin for the
 * city id passed in the intent. Age and job are filled in by SelectInputActivity, whose result
 * comes back through onActivityResult, keyed by request code. Text watchers cut each field down to
 * its maximum length. submitApply checks the fields in order, uses the submitting flag against
 * double submission and sends CityAdminApplyRequest. On success it shows a dialog whose dismissal
 * returns RESULT_OK and closes the screen. The title-bar back button asks for confirmation when
 * any of the checked fields has text.
 */
package com.dradenix.newliveview.adminapply.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.dialog.LoadingViewDelegate;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.snsforum.CityAdminApplyRequest;
import com.dradenix.http.snsforum.entity.CityAdminApplyResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.RegexUtil;
import com.dradenix.tool.ToastTool;

/**
 * 管理员申请编辑
 */

public class AdminApplyActivity extends BaseLiveViewActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the city id; AdminApplyIndexActivity puts the id under its own key of
	 * the same value.
	 */
	public static final String                BUNDLE_KEY_CITY_ID   = "bundle_key_city_id";
	private MJTitleBar titleBar;
	private EditText   nameEdit;
	private TextView   ageView;
	private TextView   jobView;
	private EditText   phoneEdit;
	private EditText   introduceEdit;
	private View       applyButton;
	private LoadingViewDelegate loadingDelegate;
	private long                cityId;             //城市id
	/**
	 * True from the moment the request is sent until either callback runs, so repeated taps on
	 * apply are ignored meanwhile.
	 */
	private boolean             submitting;         //是否提交申请

	/**
	 * Reads name, age, job and introduction but not the phone field, so a form holding only a
	 * phone number exits without asking.
	 */
	private MJTitleBar.OnClickBack backListener = new MJTitleBar.OnClickBack() {
		@Override
		public void onClick(View view) {
			String name = nameEdit.getText().toString();
			String age = ageView.getText().toString();
			String job = jobView.getText().toString();
			String introduce = introduceEdit.getText().toString();
			// 姓名、年龄、职业、简介为空，直接退出
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(age) && TextUtils.isEmpty(job) && TextUtils.isEmpty(introduce)) {
				finish();
			} else {// 提示是否退出
				String message = DeviceTool.getString(R.string.are_you_sure_for_back);
				MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(AdminApplyActivity.this);
				// The message is padded with a blank line above and below inside the dialog.
				builder.setMessage("\n" + message + "\n");
				builder.setNegativeText(DeviceTool.getString(R.string.cancel));
				builder.setCancelable(true);
				builder.setPositiveText(DeviceTool.getString(R.string.sure));
				builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
						dialog.dismiss();
						finish();
					}
				});
				builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	};

	@Override
	protected void initEvent() {
		ageView.setOnClickListener(this);
		jobView.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		// Example: typing a ninth character into the name field leaves the first 8 and shows the
		// toast.
		nameEdit.addTextChangedListener(getTextLengthLimitTextWatcher(8, DeviceTool.getString(R.string.text_input_limit_8)));
		ageView.addTextChangedListener(getTextLengthLimitTextWatcher(4, DeviceTool.getString(R.string.text_input_limit_3)));
		jobView.addTextChangedListener(getTextLengthLimitTextWatcher(12, DeviceTool.getString(R.string.text_input_limit_12)));
		phoneEdit.addTextChangedListener(getTextLengthLimitTextWatcher(11, DeviceTool.getString(R.string.text_input_limit_11)));
		introduceEdit.addTextChangedListener(getTextLengthLimitTextWatcher(200, DeviceTool.getString(R.string.text_input_limit_200)));

		titleBar.setTitleText(R.string.apply_admin);
		titleBar.setOnClickBackListener(backListener);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_admin_apply);
	}

	/**
	 * 获取字符长度限制，超过长度时截掉多余字符并提示
	 *
	 * @param length
	 * @param toast
	 * @return
	 */
	public TextWatcher getTextLengthLimitTextWatcher(final int length, final String toast) {
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete below fires afterTextChanged again, this time with len equal to
				// length. That call skips the branch, so trimming does not loop and shows only one
				// toast.
				int len = s.length();
				if (len > length) {
					s.delete(length, s.length());
					ToastTool.showMessage(toast);
				}
			}
		};
		return textWatcher;
	}

	@Override
	protected void initView() {
		titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);
		nameEdit = (EditText) findViewById(R.id.et_name);
		ageView = (TextView) findViewById(R.id.et_age);
		jobView = (TextView) findViewById(R.id.et_job);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		introduceEdit = (EditText) findViewById(R.id.et_introduce);
		applyButton = findViewById(R.id.btn_apply);
	}


	/**
	 * 申请管理员
	 */
	private void submitApply() {
		if (submitting) {
			return;
		}
		String name = nameEdit.getText().toString();
		// Whitespace-only input fails because of trim, but the untrimmed text is what gets sent.
		if (TextUtils.isEmpty(name.trim())) {
			ToastTool.showStringRes(R.string.please_input_all_info);
			return;
		}
		String age = ageView.getText().toString();
		if (TextUtils.isEmpty(age.trim())) {
			ToastTool.showStringRes(R.string.please_input_all_info);
			return;
		}
		String job = jobView.getText().toString();
		if (TextUtils.isEmpty(job.trim())) {
			ToastTool.showStringRes(R.string.please_input_all_info);
			return;
		}
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone.trim())) {
			ToastTool.showStringRes(R.string.please_input_all_info);
			return;
		}
		//   判断手机合法性
		if (!RegexUtil.isPhoneNumber(phone)) {
			ToastTool.showStringRes(R.string.input_11_phone_number);
			return;
		}
		String introduce = introduceEdit.getText().toString();
		if (TextUtils.isEmpty(introduce.trim())) {
			ToastTool.showStringRes(R.string.please_input_all_info);
			return;
		}
		// 无网络
		if (!DeviceTool.isNetworkAvailable()) {
			ToastTool.showStringRes(R.string.no_net_work);
			return;
		}
		// Set only after every check has passed, so a failed validation does not block the next
		// tap.
		submitting = true;
		if (loadingDelegate == null) {
			loadingDelegate = new LoadingViewDelegate(this);
		}
		loadingDelegate.show(DeviceTool.getString(R.string.loading));
		// cityId is 0 when the intent carried no city id.
		CityAdminApplyRequest request = new CityAdminApplyRequest(cityId, name, age, job, phone, introduce);
		request.execute(new MJSimpleCallback<CityAdminApplyResult>() {
			@Override
			protected void onError(int errorCode, @NonNull String errorMessage) {
				submitting = false;
				// The flag is cleared first so the user can resubmit after an error.
				loadingDelegate.dismiss();
				ToastTool.showMessage(errorMessage);
			}

			@Override
			protected void onSuccess(CityAdminApplyResult result) {
				submitting = false;
				loadingDelegate.dismiss();
				showApplySuccessDialog();
			}
		});
	}

	/**
	 * 申请成功弹框
	 */
	private void showApplySuccessDialog() {
		MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_city_admin_apply_success, null);
		builder.setCustomView(contentView);
		builder.setThemeRes(R.style.MJ_Dialog_Transparent);
		final MJDialog dialog = builder.build();
		contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Finishing is tied to dismissal rather than to the OK button, so any way of closing the
		// dialog sets RESULT_OK. AdminApplyIndexActivity finishes when it receives that result for
		// its apply request.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setResult(RESULT_OK);
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the age and job fields as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 100 and 101 match the request codes used in onClick for age and job; the picked text
		// comes back under "typ_key_content".
		if (requestCode == 100) {
			if (data != null) {
				String text = data.getStringExtra("typ_key_content");
				ageView.setText(text);
			}
		} else if (requestCode == 101) {
			if (data != null) {
				String text = data.getStringExtra("typ_key_content");
				jobView.setText(text);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_apply) {
			// The click event is logged on every tap, including taps where submitApply returns
			// early.
			submitApply();
			EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MANAGER_APPLICATION_SUBMIT_CLICK);
		} else if (id == R.id.et_age) {
			Intent intent = new Intent(this, SelectInputActivity.class);
			// Opens the picker with typ_key 10 and request code 100; onActivityResult writes its
			// answer into ageView.
			intent.putExtra("typ_key", 10);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.empty_instead_time_0, R.anim.empty_instead_time_0);

		} else if (id == R.id.et_job) {
			Intent intent = new Intent(this, SelectInputActivity.class);
			// Same picker with typ_key 11 and request code 101; the answer goes into jobView.
			intent.putExtra("typ_key", 11);
			startActivityForResult(intent, 101);
			overridePendingTransition(R.anim.empty_instead_time_0, R.anim.empty_instead_time_0);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// Falls back to 0 when the extra is missing.
			cityId = getIntent().getLongExtra(BUNDLE_KEY_CITY_ID, 0L);
		}
		EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MANAGER_APPLICATION_DETAIL_SHOW);
	}
}
