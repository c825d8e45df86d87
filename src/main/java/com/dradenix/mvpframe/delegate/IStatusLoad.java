/*
 * Contract for the view that AbsStatusViewDelegate drives: loading, empty, error and request-error
 * states. isLoading lets checkHideLoading skip a hide when nothing is showing.
 */
package com.dradenix.mvpframe.delegate;

import androidx.annotation.StringRes;

import com.dradenix.requestcore.MJException;

/**
 * <p>
 * create the IStatusLoad。 <br>
 */

public interface IStatusLoad {
	boolean isLoading();

	void hideLoadingView();

	void showLoading(String loadingText);

	void showEmptyView(@StringRes int strTipsRes);

	void showEmptyView(String str);

	void showErrorView(@StringRes int strTipsRes);

	void showErrorView(String type);

	void showRequestError(MJException e);
}
