/*
 * Wraps an IStatusLoad built by the subclass and forwards show, empty, error and request-error
 * calls to it, doing nothing when it is null. The timed showLoading overloads record a start time
 * and a minimum display time. hideLoading compares the elapsed time with that minimum: it either
 * hides at once or posts message 1 to the handler, which later runs performHideLoading.
 * performHideLoading hides the view and notifies any callback set through
 * hideLoading(ILoadingCallback), but only while the activity is not finishing.
 */
package com.dradenix.mvpframe.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.base.R;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.tool.log.MJLogger;

/**
 * <p>
 * create the AbsStatusViewDelegate。 <br>
 * 加载时长不足最少显示时间时，用延时handler延后隐藏加载 <br>
 */

public abstract class AbsStatusViewDelegate<S extends IStatusLoad> implements IStatusViewDelegate {
	private Context context;                                     //上下文环境
	private S       statusLoad;                                 //加载

	/**
	 * Both start at -1, so hideLoading takes the immediate path until a timed showLoading call
	 * sets them to positive values.
	 */
	private long loadingStartTime = -1; //加载开始时间
	private long minLoadingTime = -1;   //显示加载的最少时间


	/**
	 * Set by hideLoading(ILoadingCallback) and read in performHideLoading, including when that
	 * hide runs later from the handler.
	 */
	private ILoadingCallback loadingCallback = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this delegate, so
	 * the delayed hide runs on that thread.
	 */
	private Handler          handler         = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				performHideLoading();
			}
		}
	};

	public AbsStatusViewDelegate(Context context) {
		this.context = context;
		// Called from the constructor, so a subclass's createStatusLoad runs before that
		// subclass's own field initialisers.
		statusLoad = createStatusLoad();
	}

	protected abstract S createStatusLoad();

	private void performHideLoading() {
		//判断当前activity是否还存在
		final Activity activity = (FragmentActivity) context;
		// Casting context to FragmentActivity requires the delegate to be built with such an
		// activity. The finishing check stops the view and the callback from being touched once
		// the activity is closing.
		if (statusLoad != null && activity != null && !activity.isFinishing()) {
			statusLoad.hideLoadingView();
		}
		if (loadingCallback != null && activity != null && !activity.isFinishing()) {
			loadingCallback.onLoadingHidden();
		}
	}


	@Override
	public void dealResponseResult(IResult result, boolean isResultSuccess) {

	}

	public void setStatusLoad(S statusLoad) {
		this.statusLoad = statusLoad;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void dealRequestError(MJException e) {
		if (statusLoad != null) {
			statusLoad.showRequestError(e);
		}
	}

	/**
	 * check wheather the loading view is show
	 * if the loadingView is show, we hide it.
	 */
	public void checkHideLoading() {
		// Hides only when the view reports it is loading, so a repeated call does not post extra
		// delayed hides.
		if (statusLoad != null && statusLoad.isLoading()) {
			hideLoading();
		}
	}

	/**
	 * get the MJ Context.
	 */
	@Override
	public Context getMJContext() {
		return context;
	}

	/*************************** show and hide ******************************/

	@Override
	public void hideLoading() {
		if (statusLoad != null) {
			// Example: a minimum of 1000 ms and a start 300 ms ago gives loadingTime 300, so the
			// hide is posted with a 700 ms delay. A start 1200 ms ago hides at once.
			if (minLoadingTime > 0 && loadingStartTime > 0) {
				long nowTime = System.currentTimeMillis();
				long loadingTime = nowTime - loadingStartTime;
				if (loadingTime < minLoadingTime) {
					handler.sendEmptyMessageDelayed(1, minLoadingTime - loadingTime);
					MJLogger.info("AbsStatusViewDelegate", "Loading time is short,Just delay it! --> " + hashCode());
				} else {
					performHideLoading();
				}
			} else {
				performHideLoading();
			}
		} else {
			// Still runs performHideLoading without a status view, so a pending callback is still
			// notified.
			performHideLoading();
		}

	}

	@Override
	public void showEmptyView(String tips) {
		if (statusLoad != null) {
			statusLoad.showEmptyView(tips);
		}
	}

	@Override
	public void showErrorView(String tips) {
		if (statusLoad != null) {
			statusLoad.showErrorView(tips);
		}
	}


	@Override
	public void showLoading(String loadingText) {
		if (statusLoad != null) {
			statusLoad.showLoading(loadingText);
		}
	}


	@Override
	public void showEmptyView(@StringRes int strTipsRes) {
		if (statusLoad != null) {
			statusLoad.showEmptyView(strTipsRes);
		}
	}

	@Override
	public void showErrorView(@StringRes int strTipsRes) {
		if (statusLoad != null) {
			statusLoad.showErrorView(strTipsRes);
		}
	}

	@Override
	public void showLoading(String loadingText, long minLoading) {
		showLoading(loadingText);
		minLoadingTime = minLoading;
		// The start time is taken after the view is shown, so the minimum counts from this call.
		loadingStartTime = System.currentTimeMillis();
	}

	@Override
	public void showLoading(@StringRes int strLoadingtext, long minLoading) {
		showLoading(getMJContext().getString(strLoadingtext), minLoading);
	}

	@Override
	public void showLoading(long minLoading) {
		showLoading(getMJContext().getString(R.string.loading), minLoading);
	}

	@Override
	public void showLoading() {
		showLoading(getMJContext().getString(R.string.loading));
	}

	@Override
	public void hideLoading(final ILoadingCallback loadingCallback) {
		this.loadingCallback = loadingCallback;
		hideLoading();
	}

}
