/*
 * Final screen of phone binding. It shows the mobile number passed in INTENT_MOBILE and offers
 * only a finish action in the title bar, which calls NavigationManager.finishBindPhone.
 */
package com.dradenix.mjweather.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.DefaultAccountPresenter;
import com.dradenix.titlebar.MJTitleBar;

public class ResultForBindPhoneActivity extends BaseAccountInputActivity<DefaultAccountPresenter> {
    public static final String INTENT_MOBILE = "intent_mobile";
	private TextView mobileView;
	private MJTitleBar titleBar;
	@Override
	protected void setUpView() {
		titleBar = findViewById(R.id.title_bar);
		titleBar.setActionTextColor(ContextCompat.getColor(this, R.color.color_ff4294ea));
		// With the back icon hidden, the finish action is the title bar's only way out.
		titleBar.hideBackIcon();
		titleBar.addAction(new MJTitleBar.ActionText(R.string.action_finish) {
			@Override
			public void onClick(View view) {
				NavigationManager.finishBindPhone(ResultForBindPhoneActivity.this);
			}
		});
		mobileView = (TextView)findViewById(R.id.mobile);
		Intent intent = getIntent();
		// If the extra is missing, setText receives null and the view shows no text.
		if (intent != null) {
			String mobile = intent.getStringExtra(INTENT_MOBILE);
			mobileView.setText(mobile);
		}
	}

	/**
	 * No listeners or clicks are handled here; the title bar action is wired in setUpView.
	 */
	@Override
	protected void addListener() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_account_result_bind_phone;
	}

	@Override
	protected DefaultAccountPresenter createPresenter() {
		return new DefaultAccountPresenter(this);
	}
}
