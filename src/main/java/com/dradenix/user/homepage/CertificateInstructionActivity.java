/*
 * Shows the certification-benefits screen with two remote pictures and an optional apply button,
 * and routes the apply tap by the user's certification status. On each resume of a logged-in user,
 * loadCertificateDetail fetches the status into certificateStatus. onClick then reads that field
 * through navigateByStatus to open either the result screen or the type-choice screen. Callers can
 * hide the apply button by passing EXTRA_SHOW_APPLY_BTN as false.
 */
package com.dradenix.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.http.snsforum.UserCertificateDetailRequest;
import com.dradenix.http.snsforum.entity.UserCertificateDetailResp;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.user.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 认证说明（认证权益）
 */
@Router
public class CertificateInstructionActivity extends MJActivity implements View.OnClickListener {
	/**
	 * Boolean extra read in initView; when it is absent or true the apply button is visible, and
	 * when it is false the button is hidden.
	 */
	public static final String EXTRA_SHOW_APPLY_BTN = "extra_show_apply_btn";
	private MJTitleBar titleBar;
	/**
	 * 是否显示申请认证按钮
	 */
	private boolean showApplyButton = true;
	private View applyButton;
	/**
	 * Placeholder value until a successful detail load sets it. While it stays -999, an apply tap
	 * falls through navigateByStatus to the status_error toast.
	 */
	private int certificateStatus = -999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_instruction);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets the status pick up a login made from the apply tap once
		// the user returns here.
		if (AccountProvider.getInstance().isLoggedIn()) {
			loadCertificateDetail();
		}
	}

	/**
	 * Maps the cached status to a screen. Statuses 0, 1 and 2 open CertificateResultActivity, and
	 * -1 and -2 open ChoiceCertificateActivity. Any other value, including the initial -999, only
	 * shows a toast.
	 */
	private void navigateByStatus() {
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
			case -2: // 不存在
			case -1:
				// 打开选择认证类型页面
				openChoiceCertificate();
				break;
			default:
				ToastTool.showToast(R.string.status_error);
				break;
		}
	}

	/**
	 * 显示认证结果页面
	 */
	private void openCertificateResult() {
		Intent intent = new Intent(this, CertificateResultActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示选择认证类型
	 */
	private void openChoiceCertificate() {
		Intent intent = new Intent(this, ChoiceCertificateActivity.class);
		startActivity(intent);
	}

	private void initView() {
		titleBar = findViewById(R.id.title_layout);
		applyButton = findViewById(R.id.bt_apply);
		applyButton.setOnClickListener(this);
		applyButton.setBackgroundDrawable(new MJStateDrawable(R.color.d_ff_4294ea));
		titleBar.setTitleText(R.string.certificate_privilege);
		ImageView iv1 = findViewById(R.id.iv_picture_1);
		ImageView iv2 = findViewById(R.id.iv_picture_2);
		int defaultDrawable = ImageUtils.getDefaultDrawableRes();
		RequestCreator create=Picasso.with(this).load("http://images.example/2017/11/09/71385a48a117521bb4cb021ad62aa30c.jpg");
		  create.centerInside();
		create.fit();
		// NO_CACHE skips the memory-cache lookup and NO_STORE keeps the decoded bitmap out of it,
		// so each creation of the screen requests the picture through Picasso again.
		create.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE);
		create.placeholder(defaultDrawable);
		create.error(defaultDrawable);
		create.into(iv1);
		RequestCreator create1=Picasso.with(this).load("http://images.example/2017/11/09/02187ca864fe8713c08204189aca52b7.jpg");
		create1.centerInside();
		create1.fit();
		create1.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE);
		create1.placeholder(defaultDrawable);
		create1.error(defaultDrawable);
		create1.into(iv2);
		Intent intent = getIntent();

		// With no intent the method returns before touching visibility, so the button keeps the
		// state it has in the layout.
		if (intent == null) {
			return;
		}
		showApplyButton = intent.getBooleanExtra(EXTRA_SHOW_APPLY_BTN, true);
		if (!showApplyButton) {
			applyButton.setVisibility(View.GONE);
		} else {
			applyButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取认证详情
	 */
	private void loadCertificateDetail() {
		new UserCertificateDetailRequest().execute(new MJBaseHttpCallback<UserCertificateDetailResp>() {

			private void showError(String message) {
				if (TextUtils.isEmpty(message)) {
					ToastTool.showToast(R.string.network_exception);
				} else {
					ToastTool.showToast(message);
				}
			}

			@Override
			protected void onSuccess(UserCertificateDetailResp resp) {
				if (resp == null) {
					showError(null);
					return;
				}
				if (resp.OK() && resp.offical_qua_detail != null) {
					UserCertificateDetailResp.QuaDetail quaDetail = resp.offical_qua_detail;
					// An id of 0 is treated as no application on record and stored as -2, which
					// navigateByStatus sends to the type-choice screen. Otherwise the server
					// status is kept as is.
					if (quaDetail.offical_qua_id == 0L) {
						certificateStatus = -2;
					} else {
						certificateStatus = quaDetail.status;
					}
				} else {
					// A response that is not OK, or that lacks the detail, leaves
					// certificateStatus unchanged and toasts the server description, or the
					// network text when that description is empty.
					showError(resp.getDesc());
				}
			}

			@Override
			protected void onFailed(MJException e) {
				showError(null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Utils.canClick gates repeated taps; a rejected tap does nothing at all.
		if (!Utils.canClick()) {
			return;
		}
		if (v.getId() == R.id.bt_apply) {
			if (AccountProvider.getInstance().isLoggedIn()) {
				navigateByStatus();
			} else {
				AccountProvider.getInstance().startLoginActivity(this);
			}
			// The event is sent for every accepted apply tap, whether it navigated or opened
			// login.
			EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATION_APPLICATION);
		}
	}
}
