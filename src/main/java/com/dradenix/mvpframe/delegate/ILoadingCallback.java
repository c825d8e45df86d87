package com.dradenix.mvpframe.delegate;

/**
 * <p>
 * create the ILoadingCallback。 <br>
 */

public interface ILoadingCallback {
	/**
	 * Called after the loading view is hidden, possibly delayed to honour the minimum loading
	 * time.
	 */
	void onLoadingHidden();
}
