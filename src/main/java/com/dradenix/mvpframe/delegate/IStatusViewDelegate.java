package com.dradenix.mvpframe.delegate;

import com.dradenix.mvpframe.IMJMvpView;

/**
 * <p>
 * create the IStatusViewDelegate。 <br>
 * 加载代理层 <br>
 * 注意：接口里面的方法，由子类扩展定义 <br>
 */

public interface IStatusViewDelegate extends IViewDelegate,IMJMvpView {

	/**
	 * Lifecycle hook for releasing resources when the owning view is destroyed.
	 */
	void onDestroy();

}
