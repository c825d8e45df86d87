/*
 * Binds activity_update_pass to an UpdatePassPresenter; setUpView, addListener and onClick are
 * empty, so no views are looked up, no listeners are registered and no clicks are handled.
 */
package com.dradenix.mjweather.me.activity;

import android.view.View;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.UpdatePassPresenter;
import com.dradenix.mjweather.me.view.IUpdatePassView;

public class UpdatePassActivity extends BaseAccountInputActivity<UpdatePassPresenter> implements IUpdatePassView{
	@Override
	protected void setUpView() {

	}

	@Override
	protected void addListener() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_update_pass;
	}

	@Override
	protected UpdatePassPresenter createPresenter() {
		return new UpdatePassPresenter(this);
	}
}
