/*
 * Callbacks through which SakuraMainPresenter drives the fragment: content, live-view results and
 * errors.
 */
package com.dradenix.sakura.main;

import com.dradenix.base.MJPresenter;
import com.dradenix.requestcore.MJException;
import com.dradenix.sakura.main.data.SakuraMainFragmentData;

public interface SakuraMainView extends MJPresenter.ICallback {
	void showData(SakuraMainFragmentData data);
	void onLiveViewLoaded(SakuraMainActivityPresenter.SakuraLiveViewLoadEvent event);
	void showError(MJException e);
}
