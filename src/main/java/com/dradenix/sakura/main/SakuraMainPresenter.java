/*
 * Fetches one tab's home data and combines it with the operation events already loaded by the
 * activity presenter, then pushes the result to a SakuraMainView. Two independent signals must
 * both arrive: the home request's callback sets homeLoaded, and onOperationLoaded sets
 * operationLoaded. Whichever arrives second triggers showData or showError. The flags are never
 * reset, so after the first round a refreshing home result or any later operation signal can show
 * data on its own. homeInfo keeps the last valid response.
 */
package com.dradenix.sakura.main;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sakura.entity.SakuraHomeInfo;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.sakura.main.data.MainDataRepository;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.sakura.main.data.SakuraMainFragmentData;
import com.dradenix.sakura.presenter.SakuraSubPresenter;
import com.dradenix.tool.DeviceTool;

public class SakuraMainPresenter extends MJPresenter<SakuraMainView> {

	private MainDataSource dataSource = new MainDataRepository();
	private boolean operationLoaded;
	private boolean homeLoaded;
	@Nullable
	private SakuraHomeInfo homeInfo;

	@Nullable
	private OperationEvent getOperationEvent(OperationEventRegion region, int cityId) {
		OperationEventPosition position = new OperationEventPosition(cityId, OperationEventPage.P_SAKURA_MAIN, region);
		OperationEvent event = OperationEventManager.getInstance().findEvent(position);
		if (event != null && event.entranceResList != null && !event.entranceResList.isEmpty()) {
			return event;
		}
		return null;
	}

	SakuraMainPresenter(SakuraMainView callback) {
		super(callback);
	}

	public void requestHomeInfo(Context context, final MainDataSource.SAKURA_TAB_TYPE tabType, final boolean refresh) {
		MJLocation location = null;
		// The stored location is sent only when the area manager has a location area; otherwise
		// the request goes out with null.
		if (MJAreaManager.hasLocationArea()) {
			location = dataSource.getHistoryLocation(context);
		}
		dataSource.requestHomeInfo(location, tabType, new MJBaseHttpCallback<SakuraHomeInfo>() {
			@Override
			protected void onSuccess(SakuraHomeInfo model) {
				homeLoaded = true;
				// 判断是否是合法的数据
				if (dataSource.isValidHomeInfo(model)) {
					// 订阅状态只对china有效
					if (tabType == MainDataSource.SAKURA_TAB_TYPE.CHINA) {
						SakuraSubPresenter.getInstance().setSubscribed(model.is_sub);
					}
					homeInfo = model;
					// When operations are not loaded yet, showing is left to onOperationLoaded,
					// which will find homeLoaded true and the stored homeInfo.
					if (operationLoaded && refresh) {
						callback.showData(buildFragmentData(model));
					}
				} else if (refresh) {
					callback.showError(new MJException(600));
				}
			}

			@Override
			protected void onFailed(MJException e) {
				// Home counts as loaded even on failure, so onOperationLoaded can report the error
				// instead of waiting.
				homeLoaded = true;
				if (refresh) {
					callback.showError(e);
				}
			}
		});
	}

	private SakuraMainFragmentData buildFragmentData(SakuraHomeInfo homeInfo) {
		SakuraMainFragmentData data = new SakuraMainFragmentData();
		data.homeInfo = homeInfo;
		// Without a current area, the data carries the home info but no banner events.
		AreaInfo info = MJAreaManager.getCurrentArea();
		if (info == null) {
			return data;
		}
		int cityId = info.cityId;
		data.bannerEvent = getOperationEvent(OperationEventRegion.R_SAKURA_TOP_BANNER, cityId);
		data.guideEvent = getOperationEvent(OperationEventRegion.R_SAKURA_MIDDLE_BANNER, cityId);
		getOperationEvent(OperationEventRegion.R_SAKURA_COUNTRY, cityId);
		getOperationEvent(OperationEventRegion.R_SAKURA_COUNTRY, cityId);
		getOperationEvent(OperationEventRegion.R_SAKURA_HOT_SPOT, cityId);
		return data;
	}

	public void onOperationLoaded(boolean success) {
		// Set whether the operation request succeeded or not.
		operationLoaded = true;
		if (homeLoaded) {
			// A null homeInfo here means no valid response has arrived yet; the error code depends
			// on the network, 600 when it is available and 1001 when it is not.
			if (homeInfo != null) {
				callback.showData(buildFragmentData(homeInfo));
			} else {
				if (DeviceTool.isNetworkAvailable()) {
					callback.showError(new MJException(600));
				} else {
					callback.showError(new MJException(1001));
				}
			}
		}
	}

	public void onLiveViewLoaded(SakuraMainActivityPresenter.SakuraLiveViewLoadEvent event) {
		// Live-view results are dropped until valid home data exists, since the view builds its
		// rows from that data.
		if (homeInfo != null) {
			callback.onLiveViewLoaded(event);
		}
	}
}
