/*
 * Announcement list that reads messages through MoAnnouncementPresenter, built with a city id
 * chosen from the saved areas, and shows each message as a MsgAnnouncementCell. The presenter
 * reports back through fillMsgToList, noMoreData and onLoadComplete. Tapping a cell routes by the
 * message's goto type to the built-in browser or to an in-app page. Clearing and long-press do
 * nothing here.
 */
package com.dradenix.user.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.ugc.bean.MoMsgInfo;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.open.OpenNewPage;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.cell.MsgAnnouncementCell;
import com.dradenix.user.message.presenter.MoAnnouncementPresenter;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.webview.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * MO管家公告
 */

public class MoAnnouncementFragment extends BaseMsgFragment<MoAnnouncementPresenter> implements
		MoAnnouncementPresenter.MoMsgCallBack,
		IMsgDetailCallBack<MoMsgInfo> {



	/**
	 * 数据加载完毕
	 *
	 * @param isSuccess
	 * @param isNoNet
	 */
	@Override
	public void onLoadComplete(boolean isSuccess, boolean isNoNet) {
		refreshLayout.onComplete();
		showStatusView(isSuccess, isNoNet);
	}

	/**
	 * Starts from the current area's city id, or -1 without one. A location area overrides it with
	 * the city id of its cached weather when that weather exists; without a location area the
	 * first saved area is used. Example: current area 101 and a location area whose weather has
	 * city 202 give 202.
	 */
	private int getCityId() {
		AreaInfo areaInfo = MJAreaManager.getCurrentArea();
		int cityId =  areaInfo != null ? areaInfo.cityId : -1;
		if (MJAreaManager.hasLocationArea()) {
			Weather weather = WeatherProvider.getInstance().getWeather(
					MJAreaManager.getLocationArea());
			if (weather != null) {
				cityId = (int) weather.mDetail.mCityId;
			}
		} else {
			final List<AreaInfo> all = MJAreaManager.getAllAreas();
			if (all != null && all.size() != 0) {
				cityId = MJAreaManager.getAllAreas().get(0).cityId;
			}
		}
		return cityId;
	}

	@Override
	protected boolean isClearActionEnabled() {
		return false;
	}

	@Override
	protected String getTitle() {
		return DeviceTool.getStringById(R.string.me_mo_message);
	}

	@Override
	protected void loadData(boolean isRefresh) {
		presenter.loadMessages(isRefresh);
	}

	@Override
	protected MoAnnouncementPresenter createPresenter() {
		// Runs from initViews, so the city id is fixed when the view is created and not recomputed
		// on later loads.
		return new MoAnnouncementPresenter(this, getCityId());
	}

	@Override
	public void onClearAll() {
	}

	/**
	 * 点击详情
	 *
	 * @param position
	 * @param value
	 */
	@Override
	public void onItemClick(int position, MoMsgInfo value) {
		// Messages without a target are not clickable and are not logged.
		if (value == null || TextUtils.isEmpty(value.gotoParam)) {
			return;
		}
		// Login state picks which detail-click event records the message id; the target itself is
		// logged under a separate event.
		if (AccountProvider.getInstance().isLoggedIn()) {
			EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_NOTICE_DETAIL_CLICK, String.valueOf(value.id));
		} else {
			EventManager.getInstance().onEvent(EVENT_TAG.NOTLOGGED_NEWS_DETAIL_CLICK, String.valueOf(value.id));
		}
		EventManager.getInstance().onEvent(EVENT_TAG.MESSAGE_DETAIL_CLICK, String.valueOf(value.gotoParam));
		// gotoType 0 opens the target as a URL in the built-in browser and 1 passes it to
		// OpenNewPage; other values open nothing but still mark the message as looked.
		if (value.gotoType == 0) {
			Intent intent = new Intent(getContext(), BrowserActivity.class);
			Bundle bundle = new Bundle(5);
			bundle.putString("target_url", value.gotoParam);
			bundle.putString("title", value.title);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (value.gotoType == 1) {
			OpenNewPage openNewPage = new OpenNewPage(AppDelegate.getAppContext());
			openNewPage.jumpToNewPage(value.gotoParam);
		}
		value.isLooked = true;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 动态填充数据到列表
	 *
	 * @param values 加载的数据
	 */
	@Override
	public void fillMsgToList(ArrayList<MoMsgInfo> values) {
		// A null or empty batch keeps the current list instead of clearing it.
		if (values == null || values.size() == 0) {
			return;
		}
		// Each call replaces the whole list, and the footer is appended last.
		adapter.clearData();
		for (MoMsgInfo moMsgInfo : values) {
			MsgAnnouncementCell cell = new MsgAnnouncementCell(moMsgInfo, this);
			adapter.addCell(cell);
		}
		//if fill data more than 0 need show footer
		showFooter(values.size() > 0);
	}

	/**
	 * 无更多数据
	 *
	 * @param noMore
	 */
	@Override
	public void noMoreData(boolean noMore) {
		// A true flag also stops bottom-scroll loads in the base class.
		updateFooterState(noMore);
	}

	@Override
	public void onItemLongClick(BaseCell item) {
		//nothing
	}
}
