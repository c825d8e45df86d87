/*
 * Lets a logged-in user pick personal or company certification. The help icon opens the benefits
 * screen without its apply button. A tap on either card passes type 1 or 2 to
 * onCertificateTypeSelected, which uses the cached certificateStatus to open either the apply
 * screen or the result screen. The status starts at -2 and changes only when a
 * CertificateStatusChangeEvent arrives on the bus, which the activity registers with in onCreate
 * and unregisters from in onDestroy.
 */
package com.dradenix.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.Bus;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.user.R;
import com.dradenix.user.homepage.event.CertificateStatusChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择认证类型界面
 */
public class ChoiceCertificateActivity extends MJActivity implements View.OnClickListener {
	private MJTitleBar titleBar;
	private View personalCertificateView;
	private View companyCertificateView;
	/**
	 * -2 means there is no application, so card taps open the apply screen until an event sets
	 * another status.
	 */
	private int certificateStatus = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without login the screen closes before the layout is set and before the bus
		// registration.
		if (!AccountProvider.getInstance().isLoggedIn()) {
			ToastTool.showToast(R.string.string_not_login);
			finish();
			return;
		}
		setContentView(R.layout.activity_choice_certificate);
		initView();
		setupViews();
		Bus.getInstance().register(this);
		EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATION_QUESTION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.getInstance().unregister(this);
	}

	private void onCertificateTypeSelected(int type) {
		// Statuses 0, 1 and 2 already have an application, so the chosen type is ignored and the
		// result screen opens. Statuses -1 and -2 open the apply screen with the type. Anything
		// else only shows a toast.
		switch (certificateStatus) {
			case 0:
			case 1:
				// 申请中 或 已通过
				openCertificateResult();
				break;
			case 2:
				// 未通过
				openCertificateResult();
				break;
			case -2:
			case -1:
				// 打开申请认证页面
				openApplyCertificate(type);
				break;
			default:
				ToastTool.showToast(R.string.status_error);
				break;
		}
	}

	/**
	 * 打开申请认证页面
	 */
	private void openApplyCertificate(int type) {
		Intent intent = new Intent(this, ApplyCertificateActivity.class);
		intent.putExtra("extra_data_type", type);
		startActivity(intent);
		// Applies the right-side slide animations to this transition.
		overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
	}

	/**
	 * 显示认证结果页面
	 */
	private void openCertificateResult() {
		Intent intent = new Intent(this, CertificateResultActivity.class);
		startActivity(intent);
	}

	private void setupViews() {
		titleBar.setTitleText(R.string.choice_certificate);
		titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.activity_choice_certificate_help) {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), CertificateInstructionActivity.class);
				// Passing false hides the apply button on the benefits screen.
				intent.putExtra(CertificateInstructionActivity.EXTRA_SHOW_APPLY_BTN, false);
				startActivity(intent);
				EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATION_QUESTION_CLICK);
			}
		});
		personalCertificateView.setBackgroundDrawable(new MJStateDrawable(R.drawable.activity_choice_certificate_personal));
		companyCertificateView.setBackgroundDrawable(new MJStateDrawable(R.drawable.activity_choice_certificate_company));
		personalCertificateView.setOnClickListener(this);
		companyCertificateView.setOnClickListener(this);
	}

	private void initView() {
		titleBar = findViewById(R.id.title_layout);
		personalCertificateView = findViewById(R.id.rl_personal_certificate);
		companyCertificateView = findViewById(R.id.rl_company_certificate);
	}

	/**
	 * Runs on the main thread, so the status is written on the same thread that reads it in
	 * onClick.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void connectivityChange(CertificateStatusChangeEvent event) {
		certificateStatus = event.status;
	}

	@Override
	public void onClick(View v) {
		if (!Utils.canClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.rl_personal_certificate) {
			onCertificateTypeSelected(1);
		} else if (id == R.id.rl_company_certificate) {
			onCertificateTypeSelected(2);
		}
	}
}
