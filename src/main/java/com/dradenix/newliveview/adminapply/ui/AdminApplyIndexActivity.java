/*
 * Entry screen for applying as city admin. onCreate reads the city id and creates the presenter,
 * which loads the description list into the RecyclerView adapter. Meanwhile the status layout
 * shows loading, error or no-network states, with a retry that reloads. For a logged-in user the
 * apply button asks the presenter for the current application status, and showApplyStatusDialog
 * then opens AdminApplyActivity or shows a dialog or toast; for a guest it starts login instead.
 * When the application form returns RESULT_OK, this screen finishes too.
 */
package com.dradenix.newliveview.adminapply.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.http.snsforum.entity.CityAdminApplyDescriptionResult;
import com.dradenix.http.snsforum.entity.GetCityAdminApplyStatusResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.adminapply.presenter.AdminApplyIndexPresenter;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.ToastTool;

/**
 * 申请管理员首页
 */

public class AdminApplyIndexActivity extends BaseLiveViewActivity implements View.OnClickListener {
	public static final String                BUNDLE_KEY_CITY_ID   = "bundle_key_city_id";
	/**
	 * Matched in onActivityResult to close this screen after a successful application.
	 */
	public static final int                   REQUEST_CODE_APPLY   = 108;     //申请请求
	public static final int                   REQUEST_CODE_LOGIN   = 109;//登陆
	private RecyclerView              recyclerView;
	private MJMultipleStatusLayout    statusLayout;
	private AdminIndexAdapter               adapter;
	private long                            cityId;                 //城市id
	private AdminApplyIndexPresenter presenter;

	/**
	 * Bridges presenter results to the views. showProgress and hideProgress switch the status
	 * layout between its loading view and its content view.
	 */
	private AdminApplyIndexPresenter.AdminApplyIndexPresenterCallback presenterCallback = new AdminApplyIndexPresenter.AdminApplyIndexPresenterCallback() {
		@Override
		public void showApplyStatus(GetCityAdminApplyStatusResult result) {
			showApplyStatusDialog(result);
		}

		@Override
		public void showNoNetworkError() {
			statusLayout.showNoNetworkListener(retryClickListener);
		}

		@Override
		public void showLoadError() {
			statusLayout.showErrorListener(retryClickListener);
		}

		@Override
		public void showProgress() {
			statusLayout.showLoadingView();
		}

		@Override
		public void hideProgress() {
			statusLayout.showContentView();
		}

		@Override
		public void showApplyDescription(CityAdminApplyDescriptionResult result) {
			// Hands the description list straight to the adapter.
			adapter.setData(result.description_list);
		}
	};
	/**
	 * Retry reloads only the description; the status lookup is started from the apply button.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			presenter.loadApplyDescription(cityId);
		}
	};

	@Override
	protected void initEvent() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// showApplyDescription writes into this adapter, so it must exist before the description
		// result arrives.
		adapter = new AdminIndexAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_admin_apply_index);
	}

	@Override
	protected void initView() {
		recyclerView = (RecyclerView) findViewById(R.id.rc);
		statusLayout = (MJMultipleStatusLayout) findViewById(R.id.view_status_layout);
		MJTitleBar titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);
		titleBar.setTitleText(R.string.title_recruit_city_admin);
		View applyButton = findViewById(R.id.btn_apply);
		applyButton.setOnClickListener(this);
	}


	/**
	 * 显示申请状态
	 *
	 * @param getCityAdminApplyStatusResult
	 */

	private void showApplyStatusDialog(GetCityAdminApplyStatusResult getCityAdminApplyStatusResult) {
		// Status -1 opens the form at once. Status 2 shows a two-button dialog with fail_reason
		// and a reapply option. Status 0 or 3 shows a one-button dialog that closes this screen.
		// Any other value only toasts fail_reason when it is non-empty.
		int status = getCityAdminApplyStatusResult.status;
		if (status == -1) {

			startApplyActivity();
		} else if (status == 2) {
			// 可重新申请
			MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(this);
			View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_city_admin_apply_status_tip_two_btn, null);
			builder.setCustomView(contentView);
			builder.setThemeRes(R.style.MJ_Dialog_Transparent);
			final MJDialog dialog = builder.build();
			// Touching outside does not close this dialog; its two buttons are the way to leave
			// it.
			dialog.setCanceledOnTouchOutside(false);
			TextView tipView = (TextView) contentView.findViewById(R.id.tv_des);
			tipView.setText(getCityAdminApplyStatusResult.fail_reason);
			contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// OK closes both the dialog and this screen.
					finish();
				}
			});
			contentView.findViewById(R.id.tv_apply_again).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 重新申请
					dialog.dismiss();
					// Reapplying dismisses the dialog and opens the form with the same city id.
					startApplyActivity();
				}
			});
			dialog.show();
		} else if (status == 0 || status == 3) {
			MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(this);
			View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_city_admin_apply_status_tip_single_btn, null);
			builder.setCustomView(contentView);
			builder.setThemeRes(R.style.MJ_Dialog_Transparent);
			final MJDialog dialog = builder.build();
			TextView tipView = (TextView) contentView.findViewById(R.id.tv_des);
			tipView.setText(getCityAdminApplyStatusResult.fail_reason);
			contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Finishing on dismissal means this screen closes however the single-button dialog is
			// closed.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
		} else {
			// For other status values the user stays on this screen.
			if (!TextUtils.isEmpty(getCityAdminApplyStatusResult.fail_reason)) {
				ToastTool.showMessage(getCityAdminApplyStatusResult.fail_reason);
			}
		}
	}

	/**
	 * 申请页面
	 */
	private void startApplyActivity() {
		Intent intent = new Intent(this, AdminApplyActivity.class);
		intent.putExtra(AdminApplyActivity.BUNDLE_KEY_CITY_ID, cityId);
		// Started for a result so that onActivityResult can close this screen after a successful
		// submission.
		startActivityForResult(intent, REQUEST_CODE_APPLY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A form closed without submitting returns here, and this screen stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_APPLY) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_apply) {
			// The event value is "2" for a logged-in user and "1" for a guest.
			if (AccountProvider.getInstance().isLoggedIn()) {
				presenter.loadApplyStatus(cityId);
				EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_MANAGER_APPLICATION_CLICK,"2");
			} else {
				// onActivityResult only handles REQUEST_CODE_APPLY, so after logging in the status
				// lookup begins on the next tap.
				AccountProvider.getInstance().startLoginActivityForResult(AdminApplyIndexActivity.this, REQUEST_CODE_LOGIN);
				EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_MANAGER_APPLICATION_CLICK,"1");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			cityId = getIntent().getLongExtra(BUNDLE_KEY_CITY_ID, 0L);
		}
		// The presenter is created before the first load, and the description loads as soon as the
		// screen is created.
		presenter = new AdminApplyIndexPresenter(this, presenterCallback);
		presenter.loadApplyDescription(cityId);
	}
}
