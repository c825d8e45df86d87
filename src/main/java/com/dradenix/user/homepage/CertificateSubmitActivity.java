/*
 * Confirms that certification materials were submitted, and styles the screen for a personal or
 * company application. onCreate reads the type and applicant name from the intent and closes at
 * once if either is missing. It then runs initView to bind the views and applyTypeStyle to apply
 * colors, texts and listeners, and an analytics event records the type. The title action closes
 * the screen, and the bottom button opens the user center for the logged-in account.
 */
package com.dradenix.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateColor;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.user.R;

/**
 * 认证材料成功提交页面
 */
public class CertificateSubmitActivity extends MJActivity implements View.OnClickListener {
	/**
	 * Int extra; a value of 0, or no extra at all, makes onCreate finish the screen.
	 */
	public static final String EXTRA_DATA_TYPE = "extra_data_type";
	/**
	 * Must be non-empty, or the screen finishes. It is also the part highlighted in the tip.
	 */
	public static final String EXTRA_DATA_NAME = "extra_data_name";
	/**
	 * 0为未选择（异常结果），1为个人认证，2为企业认证
	 */
	private int certificateType;
	private String certificateName;
	private MJTitleBar titleBar;
	private ImageView iconView;
	private TextView tipText;
	private TextView backToUserCenterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_submit);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		certificateType = intent.getIntExtra(EXTRA_DATA_TYPE, 0);
		certificateName = intent.getStringExtra(EXTRA_DATA_NAME);
		boolean isTypeError = certificateType == 0;
		if (isTypeError || TextUtils.isEmpty(certificateName)) {
			finish();
			return;
		}
		// Views are bound only after validation, so applyTypeStyle never runs on a screen that is
		// already finishing.
		initView();
		applyTypeStyle();
		// The type is sent as a string, for example "2" for a company application.
		EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATION_AUDIT_SUCCESS, "" + certificateType);
	}

	/**
	 * Formats the tip with certificateName and colors the first match of the name. If the
	 * formatted text were "abc done" with the name "abc", indices 0 to 3 would be colored.
	 */
	private SpannableStringBuilder buildTipText(int color) {
		String text = DeviceTool.getStringFormatted(R.string.certificate_result_tip_1, certificateName);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int start = text.indexOf(certificateName);
		ssb.setSpan(colorSpan, start, start + certificateName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	private void applyTypeStyle() {
		// Type 1 gets orange styling; every other non-zero type gets the company blue.
		if (certificateType == 1) {
			titleBar.setTitleText(R.string.personal_certificate);
			titleBar.setActionTextColor(0xFFFF8E03);
			iconView.setBackgroundResource(R.drawable.activity_certificate_result_personal);
			tipText.setText(buildTipText(0xFFFF8E03));
			backToUserCenterButton.setTextColor(MJStateColor.createStateColor(0xFFFF8E03));
			backToUserCenterButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.bg_corner_orange));
		} else {
			titleBar.setTitleText(R.string.company_certificate);
			titleBar.setActionTextColor(0xFF4294EA);
			iconView.setBackgroundResource(R.drawable.activity_certificate_result_company);
			tipText.setText(buildTipText(0xFF4294EA));
			backToUserCenterButton.setTextColor(MJStateColor.createStateColor(0xFF4294EA));
			backToUserCenterButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.bg_corner_blue));
		}
		titleBar.addAction(new MJTitleBar.ActionText(R.string.complete) {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		backToUserCenterButton.setOnClickListener(this);
	}

	private void initView() {
		titleBar = findViewById(R.id.title_layout);
		iconView = findViewById(R.id.iv_icon);
		tipText = findViewById(R.id.tv_tip);
		backToUserCenterButton = findViewById(R.id.tv_back_to_user_center);
	}

	@Override
	public void onClick(View v) {
		if (!Utils.canClick()) {
			return;
		}
		if (v.getId() == R.id.tv_back_to_user_center) {
			// When no one is logged in, the tap does nothing.
			if (AccountProvider.getInstance().isLoggedIn()) {
				// The account key is parsed as the numeric user id. A non-numeric key is logged,
				// and 0 is passed instead.
				String sns = AccountProvider.getInstance().getAccountKey();
				long snsId = 0L;
				try {
					snsId = Long.parseLong(sns);
				} catch (NumberFormatException e) {
					MJLogger.e("CertificateSubmitActivity", e);
				}
				Intent intent = new Intent(this, UserCenterActivity.class);
				// If a UserCenterActivity is already in the task, the activities above it are
				// cleared.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("extra_data_sns_id", snsId);
				startActivity(intent);
			}
		}
	}
}
