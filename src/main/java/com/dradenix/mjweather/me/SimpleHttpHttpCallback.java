/*
 * Wraps an HTTP callback so that responses reach a presenter held only weakly; once the presenter
 * is gone, both success and failure are dropped. On success the presenter's checkResult decides
 * whether the data goes to onDataReceived or to onResultFailure. Failures go to handleFailure.
 * Both presenter calls pass the showLoading flag chosen at construction.
 */
package com.dradenix.mjweather.me;

import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.AbsBaseEntity;

import java.lang.ref.WeakReference;

public abstract class SimpleHttpHttpCallback<M extends AbsBaseEntity> extends MJHttpCallback<M> {
	/**
	 * Weak, so a pending request does not by itself keep the presenter reachable.
	 */
	private WeakReference<BasePresenter> presenterRef;
	private boolean showLoading = false;

	public SimpleHttpHttpCallback(BasePresenter presenter) {
		this(presenter, false);
	}

	public SimpleHttpHttpCallback(BasePresenter presenter, boolean showLoading) {
		this.presenterRef = new WeakReference<BasePresenter>(presenter);
		this.showLoading = showLoading;
	}

	@Override
	protected final void onSuccess(M data) {
		BasePresenter presenter = presenterRef.get();
		if (presenter == null) {
			return;
		}
		boolean shouldContinue = presenter.checkResult(data, showLoading);
		if (shouldContinue) {
			onDataReceived(data);
		} else {
			onResultFailure(data == null ? null : data.getResult());
		}
	}

	/**
	 * 数据没有通过校验; result is null when no data came back.
	 */
	protected void onResultFailure(IResult result) {
	}

	/**
	 * 数据通过了校验
	 *
	 * @param data 返回的数据
	 */
	protected abstract void onDataReceived(M data);

	@Override
	protected void onFailed(MJException e) {
		BasePresenter presenter = presenterRef.get();
		if (presenter == null) {
			return;
		}
		presenter.handleFailure(e, showLoading);
	}
}
