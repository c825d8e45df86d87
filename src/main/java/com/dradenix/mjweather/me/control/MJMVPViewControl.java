/*
 * Installs SingleStatusLoadingDelegate as the loading-view delegate, so every subclass's
 * showLoading and hideLoading calls go through that delegate.
 */
package com.dradenix.mjweather.me.control;

import android.content.Context;

import com.dradenix.mjweather.common.SingleStatusLoadingDelegate;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.MVPViewControl;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;

public abstract class MJMVPViewControl<T, P extends BasePresenter> extends MVPViewControl<T, P> {
	public MJMVPViewControl(Context context) {
		super(context);
	}

	@Override
	protected AbsStatusViewDelegate instanceLoadingViewDelegate() {
		return new SingleStatusLoadingDelegate(getContext());
	}
}
