/*
 * Shows the user's saved cities in a drag-sortable list and lets them pick the current city,
 * reorder or delete cities, open the add-city page and run a one-tap location lookup. Cities come
 * from MJAreaManager and cached weather from WeatherProvider. They fill the parallel areas and
 * weathers lists that CityAdapter draws, with a placeholder entry (cityId -199) at index 0 while
 * no located city is stored. Deletions made in delete mode wait in removedAreas and are written
 * back when editing ends or the page pauses. Locating goes through WeatherUpdater with a
 * LocationHandler timeout, and its outcome drives dialogs, toasts and bus events before the page
 * closes.
 */
package com.garvenia.area;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.Bus;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjad.common.view.CityMangerAdView;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.AfterPermissionGranted;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.webview.BrowserActivity;
import com.garvenia.area.adapter.CityAdapter;
import com.garvenia.area.dragsortlistview.DragSortController;
import com.garvenia.area.dragsortlistview.DragSortListView;
import com.garvenia.area.event.AddCityEvent;
import com.garvenia.area.event.ChangeCityEvent;
import com.garvenia.area.event.DeleteAreaEvent;
import com.garvenia.area.view.ListViewItemTag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 城市管理页面
 */
public class AreaManageActivity extends MJActivity implements View.OnClickListener {
	private static final String TAG = AreaManageActivity.class.getSimpleName();
	/**
	 * Created on the first requestWeatherUpdate call and reused for every later locating request.
	 */
	private WeatherUpdater weatherUpdater;

	/**
	 * Passed to CityAdapter; a message with what == 1 carrying a ListViewItemTag makes it redraw
	 * the matching visible row.
	 */
	private AreaManageActivity.AreaManagerHandler managerHandler;

	private DragSortListView dragListView;
	private AreaInfo selectedArea;
	private CityAdapter cityAdapter;
	/**
	 * areas and weathers are parallel: weathers at index i belongs to areas at index i. Every
	 * insert or remove must touch both lists at the same index, as addLocationItem,
	 * removeLocationItem and the drop and remove listeners do.
	 */
	private List<AreaInfo> areas = new ArrayList<AreaInfo>();
	/**
	 * Cities removed in delete mode but not yet deleted from MJAreaManager; applyPendingRemovals
	 * deletes them for real and then clears this list.
	 */
	private List<AreaInfo> removedAreas = new ArrayList<AreaInfo>();
	private List<Weather> weathers = new ArrayList<Weather>();
	/**
	 * Set when a drag or remove changes the list. onPause commits the changes when it is set, and
	 * finishEditing then posts DeleteAreaEvent.
	 */
	private boolean needsRefresh;
	/**
	 * True when the list holds either the placeholder or a located city; addLocationItem checks it
	 * so a second placeholder is never added.
	 */
	private boolean hasLocationItem;
	private View footerView;
	private DragSortController dragController;
	/**
	 * Stays -1 until postChangeCityEvent, changeCity or the remove listener assigns it.
	 */
	private int currentIndex = -1;
	private Dialog locationSuccessDialog;
	private Dialog locatingDialog;
	private boolean currentAreaRemoved;
	private boolean finishing;
	private AreaInfo currentArea;
	/**
	 * When true, finish() skips posting ChangeCityEvent; onActivityResult sets it for result code
	 * 100.
	 */
	private boolean finishedByResult = false;
	/**
	 * False only while a locate request is in flight; handleLocationCancel and onLocatingTimeout
	 * act only in that state.
	 */
	private boolean locatingFinished = true;
	/**
	 * Set by onAddArea, so a cancel after an automatic locate takes the failure branch in
	 * handleLocationCancel instead of the plain cancel toast.
	 */
	private boolean autoLocating = false;
	/**
	 * locateFailed, noLocationPermission and locationClosed are set by onUpdateFailed from the
	 * result code and reset by each startLocating; handleLocationCancel reads them to choose which
	 * dialog to show.
	 */
	private boolean locateFailed;
	private boolean noLocationPermission = false;
	private boolean locationClosed = false;
	private CityMangerAdView adView;

	private void requestWeatherUpdate(AreaInfo areaInfo, WeatherUpdateListener updateListener) {
		if (weatherUpdater == null) {
			weatherUpdater = new WeatherUpdater();
		}
		this.weatherUpdater.updateWeather(areaInfo, updateListener);
	}

	/**
	 * 增加定位城市的占位数据
	 */
	private void addLocationItem() {
		// The placeholder is added only when no location entry exists and fewer than 9 entries are
		// present, the same cap addCityClick uses. For example, 8 saved cities plus the
		// placeholder make 9, while 9 saved cities get no placeholder. A Weather with a null
		// mDetail goes in at index 0 at the same time so both lists stay aligned.
		if (!hasLocationItem && this.areas.size() < 9) {
			AreaInfo info = new AreaInfo();
			info.city_index = 0;
			info.cityId = -199;
			info.cityName = this.getResources().getString(R.string.location_at_once);
			this.areas.add(0, info);
			Weather weather = new Weather();
			weather.mDetail = null;
			this.weathers.add(0, weather);
			hasLocationItem = true;
		}

	}

	/**
	 * Looks up currentArea by both cityId and isLocation, since a located copy and a manually
	 * added copy of the same city are separate entries. If nothing matches, currentIndex keeps its
	 * previous value.
	 */
	private void postChangeCityEvent() {
		if (this.areas == null || this.areas.isEmpty() || currentArea == null) {
			return;
		}
		for (int i = 0; i < this.areas.size(); i++) {
			if ((this.areas.get(i).cityId == currentArea.cityId) && (areas.get(i).isLocation == currentArea.isLocation)) {
				currentIndex = i;
				break;
			}
		}
		int pos = 0;
		// The posted position leaves out the placeholder. With areas = [placeholder, A, B] and B
		// current at index 2, position 1 is posted. In delete mode removeLocationItem has already
		// taken the placeholder out, so no shift is applied.
		if (mIsDeletingMode || areas.get(0).cityId != -199) { //  正在删除  或者  不在定位城市 的情况下
			pos = this.currentIndex;
		} else {
			pos = this.currentIndex - 1;
		}
		Bus.getInstance().post(new ChangeCityEvent(pos));
	}

	/**
	 * Returns true when EasyPermissions reports LOCATION_GROUP as granted. Otherwise it asks
	 * through the default request dialog when a rationale should be shown, or shows the custom
	 * go-to-settings dialog, and returns false so the caller stops.
	 */
	private boolean checkLocationPermission() {
		if (!EasyPermissions.hasPermissions(this, LOCATION_GROUP)) {
			if (shouldShowPermissionRationale(LOCATION_GROUP)) {
				requestLocationPermission();
			} else {
				showLocationPermissionDialog();
			}
			return false;
		}
		return true;
	}

	/**
	 * Reached from the locating dialog's dismiss listener and from the permission-denied paths,
	 * and it acts only while a locate is pending. It first clears the stored location city. A
	 * recorded failure, an automatic locate, a missing permission on API 23+, or a closed location
	 * service leads to a dialog or event value "2"/"3"; any other case is a plain user cancel with
	 * toast and value "1".
	 */
	private void handleLocationCancel() {
		if (!locatingFinished) {
			clearLocation();
			if (locateFailed || autoLocating || (noLocationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || locationClosed) {
				autoLocating = false;
				if (noLocationPermission) {
					noLocationPermDialog();
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.CANCEL_LOCATION_SHOW, "2", EventParams.getProperty(Build.MODEL));
				} else if (locationClosed) {
					locationClosedDialog();
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.CANCEL_LOCATION_SHOW, "2", EventParams.getProperty(Build.MODEL));
				} else {
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.CANCEL_LOCATION_SHOW, "3", EventParams.getProperty(Build.MODEL));
				}
			} else {
				ToastTool.showStringRes(R.string.cancle_locating);
				EventManager.getInstance().onEventWithProperty(EVENT_TAG.CANCEL_LOCATION_SHOW, "1", EventParams.getProperty(Build.MODEL));
			}
		}
		// Always marks locating as finished, so a later dismissal of the same dialog does not
		// repeat the cancel handling.
		locatingFinished = true;
	}

	/**
	 * Shared by locationClosedDialog and noLocationPermDialog; each dismisses the showing one
	 * before building its own, so at most one of them is visible.
	 */
	private MJDialog locationDialog;

	public void locationClosedDialog() {
		if (null != locationDialog && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
		MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
		builder.setTitleRes(R.string.location_closed);
		builder.setMessageRes(R.string.location_closed_notice);
		builder.setNegativeTextRes(android.R.string.cancel);
		builder.setPositiveTextRes(R.string.open_location_setting);
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				dialog.dismiss();
				// 去系统设置处修改位置信息
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// resolveActivity returns null when no activity handles the location-settings
				// action; the toast then replaces a startActivity call that would have thrown
				// ActivityNotFoundException.
				ComponentName cn = intent.resolveActivity(getPackageManager());
				if (cn != null) {
					intent.setComponent(cn);
					startActivity(intent);
				} else {
					ToastTool.showStringRes(R.string.open_location_setting_failed);
				}
			}
		});
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		locationDialog = builder.build();
		locationDialog.show();
	}

	public void noLocationPermDialog() {
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
		MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
		builder.setTitleRes(R.string.no_location_permission);
		builder.setMessageRes(R.string.no_location_permission_notice);
		builder.setNegativeTextRes(R.string.cancel);
		builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				dialog.dismiss();
				EventManager.getInstance().onEventWithValue(EVENT_TAG.CANCEL_OPEN_CLICK, "1");
			}
		});
		builder.setPositiveTextRes(R.string.open_location_permission);
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				dialog.dismiss();
				// Opens the in-app BrowserActivity on a help page about enabling location
				// permission, passing a title and target_url extra.
				Intent intent = new Intent(AreaManageActivity.this, BrowserActivity.class);
				intent.putExtra("title", getResources().getString(R.string.how_open_location_permission));
				intent.putExtra("target_url", "http://cdn2.moji002.com/webpush/h5/app/position/position04.html");
				startActivity(intent);
				EventManager.getInstance().onEventWithValue(EVENT_TAG.CANCEL_OPEN_CLICK, "2");
			}
		});
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		locationDialog = builder.build();
		locationDialog.show();

	}

	/**
	 * Message codes that LocationHandler dispatches: timeout, failure cleanup, and closing the
	 * page after a successful locate.
	 */
	private static final int MSG_LOCATING_TIMEOUT = 102;
	private static final int MSG_LOCATE_FAILED = 103;
	private static final int MSG_DISMISS_LOCATE_SUCCESS_DIALOG = 104;
	/**
	 * Cleared by dismissLocatingDialog before it calls dismiss, so the dialog is dismissed at most
	 * once per show.
	 */
	private boolean locatingDialogShowing;
	/**
	 * Replaced with a new LocationHandler on every startLocating call that passes the permission
	 * check.
	 */
	private Handler locationHandler;

	private void exitEditMode() {
		this.setDeletingMode(false);
	}

	/**
	 * Holds the activity weakly, so the delayed 35 s timeout and 1 s close messages do not keep a
	 * destroyed activity alive; a message that arrives after collection is dropped.
	 */
	static class LocationHandler extends Handler {

		private WeakReference<AreaManageActivity> activityRef;

		public LocationHandler(AreaManageActivity activity) {
			activityRef = new WeakReference<AreaManageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.what) {
				case MSG_LOCATING_TIMEOUT:
					activityRef.get().onLocatingTimeout();
					break;
				case MSG_LOCATE_FAILED:
					activityRef.get().clearLocation();
					break;
				case MSG_DISMISS_LOCATE_SUCCESS_DIALOG:
					activityRef.get().finish();
					break;
			}
		}

	}

	/**
	 * The order matters: the push city is reported, pending removals are applied, then
	 * saveAreaOrder writes city_index for the remaining entries. Only after that does the page
	 * post DeleteAreaEvent if anything changed, leave edit mode and reset the adapter rows.
	 */
	private void finishEditing() {

		MJAreaManager.notifyPushCityChanged(selectedArea);

		this.applyPendingRemovals();
		this.saveAreaOrder();

		if (needsRefresh) { // 删除了城市数据 需要刷新主界面显示
			this.postDeleteAreaEvent();
			needsRefresh = false;
		}

		this.exitEditMode();
		this.cityAdapter.resetItems();

		// The ad is refreshed with the new list height only while the ad view is GONE.
		if (adView != null && adView.getVisibility() == View.GONE) {
			adView.updateAd(getListHeight());
		}
	}

	private void postDeleteAreaEvent() {
		Bus.getInstance().post(new DeleteAreaEvent());
	}

	/**
	 * Turns a Result code into a toast. Codes 15 and 17 share the server message, and 16 and any
	 * unlisted code show the network message.
	 */
	private void showLocationError(int errorCode) {
		switch (errorCode) {
			case 2:
				ToastTool.showStringRes(R.string.location_failure);
				break;
			case 7:
				ToastTool.showStringRes(R.string.location_failure_no_permission);
				break;
			case 14:
				ToastTool.showStringRes(R.string.location_failure_no_service);
				break;
			case 15:
			case 17:
				ToastTool.showStringRes(R.string.server_exception);
				break;
			case 16:
				ToastTool.showStringRes(R.string.network_exception);
				break;
			default:
				ToastTool.showStringRes(R.string.network_exception);
				break;
		}
	}

	private void deleteAreaFromManager(AreaInfo area) {
		MJAreaManager.deleteArea(area);
	}

	private void deleteWeatherCache(AreaInfo area) {
		WeatherProvider.getInstance().removeWeather(area);
	}

	/**
	 * Does what finishEditing does, except that it neither reports the push city nor leaves edit
	 * mode, and it always posts DeleteAreaEvent; onPause calls it when needsRefresh is set.
	 */
	private void commitChanges() {
		//真正删除数据
		this.applyPendingRemovals();
		//保存数据顺序
		this.saveAreaOrder();

		// 通知主界面刷新数据
		this.postDeleteAreaEvent();
		this.cityAdapter.resetItems();
		if (adView != null && adView.getVisibility() == View.GONE) {
			adView.updateAd(getListHeight());
		}
	}

	/**
	 * Scans from the top, and the first entry that is either the placeholder or a located city
	 * decides the result. A placeholder is removed from both lists and 0 is passed to setFixItem.
	 * A located city is kept, 1 is passed to setFixItem and hasLocationItem stays true.
	 */
	private void removeLocationItem() {
		for (int i = 0; i < this.areas.size(); i++) {
			if (this.areas.get(i).cityId == -199) {
				this.areas.remove(i);
				this.weathers.remove(i);
				this.hasLocationItem = false;
				this.dragListView.setFixItem(0);
				break;
			} else if (this.areas.get(i).isLocation) {
				this.dragListView.setFixItem(1);
				this.hasLocationItem = true;
				break;
			}
		}
	}

	private void dismissLocatingDialog() {
		// Dismissing fires the OnDismissListener set in showLocatingDialog, which runs
		// handleLocationCancel; any exception from dismiss is logged and swallowed.
		if (locatingDialog != null && locatingDialog.isShowing() && locatingDialogShowing) {
			locatingDialogShowing = false;
			try {
				locatingDialog.dismiss();
			} catch (Exception e) {
				MJLogger.e(TAG, e);
			}
		}
	}

	/**
	 * 清除定位的数据
	 */
	private void clearLocation() {
		dismissLocatingDialog();
		// A bare AreaInfo with only isLocation set is passed to MJAreaManager.deleteArea to drop
		// the stored located city. The locating dialog is closed first, which runs
		// handleLocationCancel if locating is still pending.
		AreaInfo area = new AreaInfo();
		area.isLocation = true;
		MJAreaManager.deleteArea(area);
	}

	private void showLocationSuccessDialog(Weather weather) {
		// Does nothing once onFinish has set finishing. With a weather the success dialog is
		// shown; with null the location is cleared and a failure toast appears.
		if (finishing) {
			return;
		}
		dismissLocatingDialog();
		if (weather != null) {
			// locationDone is also set by the timeout and by onFinish, so a result that arrives
			// after either of them shows no dialog.
			if (locationDone.get()) {
				return;
			}
			locationDone.set(true);
			View contentView = View.inflate(this, R.layout.pop_firstrun_succeed_location, null);
			locationSuccessDialog = new Dialog(this, R.style.myDialogTheme);
			locationSuccessDialog.setContentView(contentView);
			locationSuccessDialog.setCanceledOnTouchOutside(false);
			// The dialog is 200 dp square; at a screen density of 3.0 that gives 600 px each way.
			locationSuccessDialog.getWindow().getAttributes().height = (int) (200 * DeviceTool.getScreenDensity());
			locationSuccessDialog.getWindow().getAttributes().width = (int) (200 * DeviceTool.getScreenDensity());
			if (!this.isFinishing()) {
				locationSuccessDialog.show();
			}
			EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_ADD, "5");
		} else {
			clearLocation();
			ToastTool.showStringRes(R.string.location_failure);
		}
	}

	/**
	 * Runs 35 s after startLocating if no result came. It marks locating finished and done so late
	 * callbacks show nothing, drops the location city and shows the timeout toast.
	 */
	private void onLocatingTimeout() {
		if (!locatingFinished) {
			locatingFinished = true;
			locationDone.set(true);
			clearLocation();
			ToastTool.showStringRes(R.string.locating_timeout);
		}
	}

	/**
	 * what == 1 carries a ListViewItemTag in msg.obj and redraws the matching visible row through
	 * refreshItemView.
	 */
	public static class AreaManagerHandler extends Handler {

		WeakReference<AreaManageActivity> activityRef = null;

		public AreaManagerHandler(AreaManageActivity activity) {
			activityRef = new WeakReference<AreaManageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				activityRef.get().refreshItemView((ListViewItemTag) msg.obj);
			}
		}
	}

	private void enterEditMode() {
		this.setDeletingMode(true);
	}

	/**
	 * 获取当前的城市，并优先设置成这个城市
	 */
	public void changeCity(int position) {
		// Sends the default-city broadcast only when the chosen city's id differs from
		// currentArea's. It then saves the choice as the current area and moves the adapter
		// highlight to it.
		AreaInfo areaInfo = this.areas.get(position);
		if (currentArea != null && areaInfo != null && currentArea.cityId != areaInfo.cityId) {
			ExternalBroadcastManager.sendDefaultCityBroadcast();
		}
		this.currentIndex = position;
		this.currentArea = areaInfo;
		MJAreaManager.saveCurrentArea(currentArea);
		if (this.cityAdapter != null) {
			this.cityAdapter.setSelectedInfo(this.currentArea);
			this.cityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 提交用户的删除操作
	 */
	private void applyPendingRemovals() {
		// Each queued city is deleted from MJAreaManager, and its cached weather is dropped only
		// when findWeatherForArea finds one. Matches against currentArea and originalArea use both
		// cityId and isLocation. Deleting a located city is recorded in AreaManagePrefer, and a
		// deleted footprint city is logged.
		if (!removedAreas.isEmpty()) {
			List<Weather> entities = new ArrayList<Weather>();
			boolean deleteDefaultCity = false;
			for (int i = 0; i < removedAreas.size(); i++) {
				AreaInfo info = removedAreas.get(i);
				if (info.isLocation) {
					AreaManagePrefer.getInstance().setHasDeletedLocation(true);
				}
				if (currentArea != null && (info.cityId == currentArea.cityId) && info.isLocation == currentArea.isLocation) {
					currentAreaRemoved = true;
				}
				if (originalArea != null && (info.cityId == originalArea.cityId) && info.isLocation == originalArea.isLocation) {
					deleteDefaultCity = true;
				}
				if (info.isFootStep) {  //脚印城市数据
					EventManager.getInstance().onEvent(EVENT_TAG.CITY_DELETE_FOOTPRINT);
				}
				this.deleteAreaFromManager(info);
				Weather weather = findWeatherForArea(info);
				if (weather != null) {
					entities.add(weather);
					this.deleteWeatherCache(info);
				}
			}
			this.weathers.removeAll(entities);
			this.areas.removeAll(removedAreas);
			this.removedAreas.clear();
			if (currentAreaRemoved) {
				checkCityCount();
			}

			// When the city that was current on entry is deleted, the default-city broadcast is
			// sent and originalArea moves to the first remaining entry.
			if (deleteDefaultCity) {
				ExternalBroadcastManager.sendDefaultCityBroadcast();
				this.originalArea = this.areas.get(0);
			}
			ExternalBroadcastManager.sendDeleteCityBroadcast();
		}

	}

	/**
	 * 通知SDK 保存排序之后的数据
	 */
	private void saveAreaOrder() {
		// The move event is logged on every call, whether or not anything moved.
		EventManager.getInstance().onEvent(EVENT_TAG.CITY_MANAGE_MOVE);
		AreaInfo areaInfo;
		for (int i = 0; i < this.areas.size(); i++) {
			areaInfo = this.areas.get(i);
			if (areaInfo.cityId == -199) {
				continue;//定位城市
			}
			// city_index is the list position, and the placeholder's slot still counts:
			// [placeholder, A, B] saves A as 1 and B as 2.
			areaInfo.city_index = i;
			MJAreaManager.updateAreaAsync(areaInfo, true);
		}
	}

	/**
	 * 获取已经保存的城市数据
	 */
	private List<AreaInfo> loadSavedAreas() {
		return MJAreaManager.getAllAreas();
	}

	private int getListHeight() {
		// Height is the city row height times one more than areas.size(), plus the title bar, the
		// status bar and 10dp. With 3 areas that is 4 row heights plus the fixed parts.
		return (int) (DeviceTool.getDimension(R.dimen.city_item_height) * (areas.size() + 1) + DeviceTool.getDimension(R.dimen.title_bar_height_48) + DeviceTool.getStatusBarHeightLegacy() + DeviceTool.getDimension
				(R.dimen._10dp));
	}

	/**
	 * 找到当前城市的index
	 *
	 * @return 找不到硬编码为--》定位城市
	 */
	private int findCurrentIndex() {
		// Returns the index of the stored current area, matched by cityId and isLocation, and
		// returns 0 when there is no current area or no match.
		AreaInfo defaultCity = MJAreaManager.getCurrentArea();
		if (defaultCity == null) {
			return 0;
		}
		for (int i = 0; i < areas.size(); i++) {
			if (areas.get(i).cityId == defaultCity.cityId && areas.get(i).isLocation == defaultCity.isLocation) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Created false in initData and set true once a locate outcome is final: the success dialog,
	 * the timeout, or onFinish.
	 */
	private AtomicBoolean locationDone;

	private void startLocating() {
		// On API 23+ a missing permission stops here; checkLocationPermission has already started
		// the request or shown the settings dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean hasPermission = checkLocationPermission();
			if (!hasPermission) {
				return;
			}
		}

		if (locationHandler != null) {
			// Removes a pending timeout from the previous handler before a new handler replaces
			// it.
			locationHandler.removeMessages(MSG_LOCATING_TIMEOUT);
		}
		locationHandler = new LocationHandler(AreaManageActivity.this);
		// Without a network it shows a toast, marks locating finished and clears the location.
		// With one it resets the failure flags, shows the locating dialog, arms the 35 s timeout
		// and locates with the stored location area or a bare isLocation one.
		if (DeviceTool.isNetworkAvailable()) {
			showLocatingDialog();
			locatingFinished = false;
			noLocationPermission = false;
			locationClosed = false;
			locateFailed = false;
			scheduleLocatingTimeout(35 * 1000);

			AreaInfo locationArea = MJAreaManager.getLocationArea();
			if (locationArea == null) {
				locationArea = new AreaInfo();
				locationArea.isLocation = true;
			}

			// 定位
			requestWeatherUpdate(locationArea, new WeatherUpdateListener() {

				@Override
				public void onUpdateFailed(AreaInfo location, Result result) {
					// Code 7 and code 14 set the flags handleLocationCancel reads. Code 3 falls
					// back to the cached weather and finishes with no error toast. Any other code
					// marks a general failure. The error toast follows, and MSG_LOCATE_FAILED then
					// clears the location on the handler's thread, whose dialog dismissal reaches
					// handleLocationCancel while locating is still unfinished.
					if (result.code == 7) {
						noLocationPermission = true;
					} else if (result.code == 14) {
						locationClosed = true;
					} else if (result.code == 3) {
						// 如果定位失败，读取之前缓存
						Weather weather = WeatherProvider.getInstance().getWeather(location);
						locatingFinished = true;
						onLocationWeatherReady(location, weather);
						return;
					} else {
						locateFailed = true;
					}
					showLocationError(result.code);
					locationHandler.sendEmptyMessage(MSG_LOCATE_FAILED);
				}

				@Override
				public void onWeatherUpdated(AreaInfo location, Weather weather) {
					// locatingFinished is set before the success handling, so closing the locating
					// dialog there does not count as a user cancel.
					locatingFinished = true;
					onLocationWeatherReady(location, weather);
				}

				@Override
				public void onLocationUpdated(AreaInfo location, MJLocation mjLocation) {
				}
			});

		} else {
			ToastTool.showStringRes(R.string.network_unaviable);
			locatingFinished = true;
			clearLocation();
		}

	}

	/**
	 * With a weather, every placeholder is removed and a located AreaInfo built from the weather
	 * detail is put first. weathers slot 0, where the placeholder's empty weather sat, is
	 * overwritten, and the city is stored and broadcast. AddCityEvent is posted, index 0 becomes
	 * current, and the page finishes 1 s later through MSG_DISMISS_LOCATE_SUCCESS_DIALOG.
	 */
	private void onLocationWeatherReady(AreaInfo area, Weather weather) {
		showLocationSuccessDialog(weather);
		if (weather == null || areas == null || areas.isEmpty()) {
			return;
		}
		for (int i = areas.size() - 1; i >= 0; i--) {
			if (areas.get(i).cityId == -199) {
				areas.remove(i);
			}
		}
		AreaInfo result = new AreaInfo();
		Detail detail = weather.mDetail;
		result.cityName = detail.mCityName;
		result.streetName = detail.mStreetName;
		result.cityId = (int) detail.mCityId;
		result.isLocation = true;
		result.timestamp = "" + System.currentTimeMillis();

		areas.add(0, result);
		weathers.set(0, weather);
		MJAreaManager.addArea(result);

		// 通知定位信息，切换default city
		ExternalBroadcastManager.sendDefaultCityBroadcast();

		// A push city the user picked by hand (isSetByManual) is kept; otherwise the push city
		// follows the new location.
		if (selectedArea != null && !selectedArea.isSetByManual) {
			selectedArea = result;
			cityAdapter.setNotificationArea(selectedArea);
			MJAreaManager.notifyPushCityChanged(selectedArea);
		}

		Bus.getInstance().post(new AddCityEvent(0, result, result.cityName));
		changeCity(0);
		// 1秒后关闭当前界面
		locationHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOCATE_SUCCESS_DIALOG, 1000);
	}

	@Nullable
	private Weather findWeatherForArea(AreaInfo area) {
		Weather found = null;
		for (Weather weather : this.weathers) {
			if (weather.mDetail == null) {
				continue;
			}
			if (area.isLocation) {
				if (!weather.isLocation()) {
					continue;
				}
				found = weather;
			} else if (weather.isLocation()) {
				continue;
			} else if (area.cityId == weather.mDetail.mCityId) {
				found = weather;
			}
		}
		return found;
	}

	/**
	 * 显示对号按钮
	 */
	private void showDoneTitleBar() {
		// While editing, the back icon is hidden and the action text shows OK, so the same action
		// ends edit mode.
		titleBar.hideBackIcon();
		titleBar.setActionTextRes(R.string.title_bar_ok, 0);
	}

	/**
	 * 刷新与标签匹配的列表项
	 */
	private void refreshItemView(ListViewItemTag tag) {
		// Walks the list's child views; getChildAt only returns rows currently on screen, so null
		// children are skipped. The tag is read from the first child inside each row's ViewGroup.
		ViewGroup itemView;
		View convertView;
		for (int i = 0; i < this.dragListView.getCount(); i++) {
			itemView = (ViewGroup) this.dragListView.getChildAt(i);
			if (itemView == null || (itemView.getChildCount() == 0)) {
				continue;
			}
			convertView = itemView.getChildAt(0);
			if (convertView != null && (convertView.getTag() != null)) {
				if (!(convertView.getTag() instanceof ListViewItemTag)) {
					continue;
				}
				if (tag.isSameItem((ListViewItemTag) convertView.getTag())) {
					this.cityAdapter.refreshItem(convertView);
				}
			}
		}
	}

	/**
	 * Request code 128 ties this method to requestLocationPermission and onPermissionsDenied.
	 */
	@AfterPermissionGranted(128)
	private void onAddArea() {
		this.autoLocating = true;
		this.startLocating();
	}

	/**
	 * Adapter edit mode, controller remove and sort, and list dragging are switched together, so
	 * the list can only be dragged while in delete mode.
	 */
	private void setDeletingMode(boolean deleting) {
		this.mIsDeletingMode = deleting;
		cityAdapter.setEditMode(deleting);
		dragController.setRemoveEnabled(deleting);
		dragController.setSortEnabled(deleting);
		dragListView.setDragEnabled(deleting);
		cityAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求获取定位权限
	 */
	private void requestLocationPermission() {
		EasyPermissions.requestPermissionsWithDefaultDialog(
				this,
				getResources().getString(R.string.location_permission_content),
				128, LOCATION_GROUP);
		EventManager.getInstance().onEvent(EVENT_TAG.NO_SHOWS);
	}

	/**
	 * 启动城市管理页面
	 */
	public static void startMe(Activity context, int flag, int request) {
		// flag is read in onCreate as a CALLER ordinal, not as its code: LIVE_VIEW must be passed
		// as 3, while its code is 4. Exceptions while starting are logged and dropped.
		if (context == null) {
			return;
		}
		try {
			Intent intent = new Intent(context, AreaManageActivity.class);
			intent.putExtra(sCaller, flag);
			context.startActivityForResult(intent, request);
			context.overridePendingTransition(R.anim.activity_open_top_in, R.anim.empty_instead);
		} catch (Exception e) {
			MJLogger.error("AreaManageActivity", "startMe: " + e.getMessage());
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean shouldShowPermissionRationale(String[] perms) {
		// When app ops are checked and the fine-location app-op mode equals 4, it returns true at
		// once. Otherwise the result is true if the system asks for a rationale for any permission
		// in the array.
		boolean show = false;
		for (String perm : perms) {
			// 精确定位权限被系统权限管理禁止时，直接需要提示
			if (perm.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) && EasyPermissions.shouldCheckAppOps()
					&& EasyPermissions.getAppOpMode(this, EasyPermissions.toAppOpName(perm)) == 4) {
				return true;
			}
			show = show || shouldShowRequestPermissionRationale(perm);
		}
		return show;
	}

	/**
	 * 显示编辑按钮
	 */
	private void showEditTitleBar() {

		titleBar.showBackIcon();
		titleBar.setActionTextRes(R.string.title_bar_edit, 0);
	}

	/**
	 * Public and read by postChangeCityEvent, the item click listener and toggleDeleteMode.
	 */
	public boolean mIsDeletingMode;// 是否处于删除模式
	/**
	 * Extra added to the result intent when an add-city flow opened from the live view finishes
	 * with result code 100.
	 */
	public final static String KEY_IS_ADD_ATTENTION_CITY = "Key_is_add_attention_city";

	private void showLocatingDialog() {
		try {
			// The cancel text only dismisses the dialog. Every dismissal, whatever its cause, goes
			// through handleLocationCancel, which decides from the state flags whether it was a
			// real cancel.
			View contentView = View.inflate(this, R.layout.pop_firstrun_auto_location, null);
			locatingDialog = new Dialog(this, R.style.myDialogTheme);
			locatingDialog.setContentView(contentView);
			// The width is 210 dp converted to pixels with the screen density.
			locatingDialog.getWindow().getAttributes().width = (int) (210 * DeviceTool.getScreenDensity());
			TextView pop_cancel = (TextView) contentView.findViewById(R.id.pop_cancle);
			ImageView locating_view = (ImageView) contentView.findViewById(R.id.locating_icon);
			locating_view.bringToFront();

			ImageView bigView = (ImageView) contentView.findViewById(R.id.iv_location_big);
			ImageView smallView = (ImageView) contentView.findViewById(R.id.iv_location_small);
			startLocatingAnimation(locating_view, bigView, smallView);

			pop_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissLocatingDialog();
				}
			});
			locatingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					handleLocationCancel();
				}
			});
			locatingDialog.setCanceledOnTouchOutside(false);
			locatingDialog.show();
			locatingDialogShowing = true;
		} catch (Exception e) {
			// If building or showing fails, the exception is logged and locatingDialogShowing
			// stays false.
			MJLogger.e("ERROR", e);
		}
	}

	/**
	 * Used when no rationale should be shown. The message formats the title and the explanation
	 * into one template string. Open goes to this app's settings page and logs 2; cancel shows a
	 * toast and logs 1.
	 */
	private void showLocationPermissionDialog() {
		MJLogger.debug("processPermission", "未授予定位权限，弹出定位授权框");
		String title = getResources().getString(R.string.first_permission_location);
		String message = getResources().getString(R.string.first_permission_location_info);
		String final_msg = String.format(getResources().getString(R.string.first_permission_will_exit), title, message);

		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_permission_setting, null);
		TextView mTxtTitle = (TextView) contentView.findViewById(R.id.rational_text_title);
		TextView mTxtContent = (TextView) contentView.findViewById(R.id.rational_text_content);
		TextView mTxtOpen = (TextView) contentView.findViewById(R.id.rational_positive);
		TextView mTxtNotOpen = (TextView) contentView.findViewById(R.id.rational_negative);
		mTxtTitle.setText(R.string.location_permission_can_not_run);
		mTxtContent.setText(final_msg);
		mTxtOpen.setText(R.string.permission_go_setting);
		mTxtNotOpen.setText(R.string.action_cancel);
		final MJDialog dialog = new MJDialogDefaultControl.Builder(this).build();
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		mTxtOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// SystemClock.sleep blocks the calling UI thread for 100 ms after the dismiss and
				// before the next step.
				SystemClock.sleep(100);
				// 前往权限设置
				openAppSettings();
				postPromptSettingEvent(2);
			}
		});

		mTxtNotOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SystemClock.sleep(100);
				// 关闭
				ToastTool.showStringRes(R.string.request_location_permission);
				postPromptSettingEvent(1);
			}
		});
		SystemClock.sleep(100);
		dialog.show();
		EventManager.getInstance().onEvent(EVENT_TAG.SETTING_SHOWS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData uses cityAdapter and adView, which
		// initView creates. originalArea is recorded only after the list has loaded.
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
				.SOFT_INPUT_ADJUST_PAN);
		this.setContentView(R.layout.fragment_city_manage);
		managerHandler = new AreaManageActivity.AreaManagerHandler(this);
		initView();
		initListeners();
		initData();

		Intent intent = getIntent();
		CALLER caller = CALLER.AREA_MANAGE;
		// A missing extra defaults to AREA_MANAGE's ordinal 0, and the statistics event logs the
		// caller's code, for example "4" for LIVE_VIEW.
		int callerCode = intent != null ? intent.getIntExtra(sCaller, caller.ordinal()) : caller.ordinal();
		caller = CALLER.values()[callerCode];
		fromLiveView = caller == CALLER.LIVE_VIEW;
		originalArea = MJAreaManager.getCurrentArea();
		EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_CLICK_CITY, String.valueOf(caller.getCode()));

	}

	@Override
	protected boolean useEventBus() {
		return true;
	}

	@Override
	public void finish() {
		// onFinish stops locating and its dialogs. ChangeCityEvent is posted unless
		// finishedByResult is set. finishWithoutAnimation calls super.finish directly, so it skips
		// these steps.
		super.finish();
		this.onFinish();
		if (!this.finishedByResult) {
			postChangeCityEvent();
		}
		this.overridePendingTransition(R.anim.empty_instead, R.anim.activity_close_top_out);
	}

	public void finishWithoutAnimation() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}

	protected void initListeners() {
		this.dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In normal mode, positions beyond either list are ignored; the placeholder row
				// starts locating and any other row becomes current, returns RESULT_OK and closes.
				// In delete mode any tap ends editing the same way the title action does.
				if (!mIsDeletingMode) {
					if (position < weathers.size() && position < areas.size()) {
						EventManager.getInstance().logEventWithDuration(EVENT_TAG.CITY_MANAGE_CLICK, (position + 1) + "", areas.get(position).cityId);
						if (areas.get(position).cityId == -199) {
							startLocating();
						} else {
							changeCity(position);
							setResult(RESULT_OK);
							finish();
						}
					}
				} else {
					showEditTitleBar();
					addLocationItem();
					finishEditing();
				}
			}
		});
		this.dragListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on the footer returns false so the event is not consumed; other
				// rows toggle delete mode and log edit source 2.
				if (view == footerView) {
					return false;
				}
				toggleDeleteMode();
				postEditClickEvent(2);
				return true;
			}
		});
	}

	/**
	 * Picking the push city needs a network. isSetByManual is set so a later location result in
	 * onLocationWeatherReady does not replace the choice.
	 */
	private CityAdapter.OnSetNotificationListener notificationListener = new CityAdapter.OnSetNotificationListener() {

		@Override
		public void onSetNotification(AreaInfo areaInfo) {
			if (areaInfo != null) {
				if (DeviceTool.isNetworkAvailable()) {
					AreaManageActivity.this.selectedArea = areaInfo;
					AreaManageActivity.this.selectedArea.isSetByManual = true;
					cityAdapter.setNotificationArea(selectedArea);
					cityAdapter.notifyDataSetChanged();
					EventManager.getInstance().onEvent(EVENT_TAG.CITY_PUSHSETTINGS_CLICK);
				} else {
					ToastTool.showStringRes(R.string.network_unaviable);
				}
			}
		}
	};

	private void initData() {
		// The push city is read before the list loads, so the adapter can mark it when
		// refreshNotificationArea runs.
		this.selectedArea = SettingNotificationPrefer.getInstance().getPushCity();
		this.loadAreas();
		this.cityAdapter.refreshNotificationArea();
		this.cityAdapter.notifyDataSetChanged();
		adView.updateAd(getListHeight());
		AdStatistics.getInstance().flushPositionAsync(1001);
		// 获取热门城市
		CityManager.getInstance().requestHotCitys();

		locationDone = new AtomicBoolean(false);
	}

	private boolean fromLiveView = false;
	private AreaInfo originalArea;

	/**
	 * Appends the saved cities and one weather per city, using an empty Weather with a null
	 * mDetail when nothing is cached, so both lists stay aligned. hasLocationItem reflects whether
	 * a saved city is located before addLocationItem adds a placeholder. A null list leaves both
	 * lists empty and adds no placeholder.
	 */
	private void loadAreas() {
		List<AreaInfo> areaList = this.loadSavedAreas();
		if (areaList == null) {
			return;
		}

		this.areas.addAll(areaList);
		this.hasLocationItem = false;
		Weather weather;

		for (int i = 0; i < this.areas.size(); i++) {
			weather = WeatherProvider.getInstance().getWeather(this.areas.get(i));
			if (weather == null) {
				weather = new Weather();
				weather.mDetail = null;
			}

			this.weathers.add(weather);
			if (areas.get(i).isLocation) {
				this.hasLocationItem = true;
			}
		}
		this.addLocationItem();
	}

	protected void initView() {
		adView = (CityMangerAdView) findViewById(R.id.cmav_ad);
		// currentArea is read here because initListView passes it to the adapter as the selected
		// city.
		currentArea = MJAreaManager.getCurrentArea();
		footerView = LayoutInflater.from(this).inflate(R.layout.add_city_btn, null, false);
		TextView addCityBtn = (TextView) footerView.findViewById(R.id.add_city_textview);
		addCityBtn.setOnClickListener(this);
		StateListDrawable stateListDrawable = new MJStateDrawable(R.drawable.add_city_btn, 1);
		// setCompoundDrawables draws nothing without bounds, so the intrinsic size is set first.
		stateListDrawable.setBounds(0, 0, stateListDrawable.getIntrinsicWidth(), stateListDrawable.getIntrinsicHeight());
		addCityBtn.setCompoundDrawables(stateListDrawable, null, null, null);
		initTitleBar();
		this.initListView();
	}

	private void initListView() {
		dragListView = (DragSortListView) this.findViewById(android.R.id.list);
		dragListView.addFooterView(footerView);
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);
		cityAdapter = new CityAdapter(this, weathers, areas, managerHandler, notificationListener);
		cityAdapter.setSelectedInfo(currentArea);
		dragListView.setAdapter(cityAdapter);

		this.initDragSortController(dragListView);
		dragListView.setFloatViewManager(dragController);
		dragListView.setOnTouchListener(dragController);
		// Dragging starts off and is enabled only by setDeletingMode(true).
		dragListView.setDragEnabled(false);
		dragListView.setScrollContainer(false);
	}

	private MJTitleBar titleBar;

	private void initTitleBar() {
		titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);
		titleBar.addAction(editAction);

		titleBar.setBackIconResource(R.drawable.city_manage_close);

	}

	private MJTitleBar.ActionText editAction = new MJTitleBar.ActionText(R.string.title_bar_edit) {

		@Override
		public void onClick(View v) {
			AreaManageActivity.this.toggleDeleteMode();
			postEditClickEvent(1);
		}
	};

	public void initDragSortController(DragSortListView dragSortListView) {
		// The drag handle and the delete button inside each row are given by their view ids;
		// remove and sort start enabled, but setDeletingMode switches them with edit mode.
		dragController = new DragSortController(dragSortListView);
		dragController.setRemoveEnabled(true);
		dragController.setSortEnabled(true);
		dragController.setDragHandleId(R.id.btn_drag_feed);
		dragController.setClickRemoveId(R.id.item_delete_button);
		dragController.setDragInitMode(0);
		dragController.setRemoveMode(0);
	}

	private final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

		@Override
		public void drop(int oldPos, int newPos) {
			// Out-of-range positions and drops in place are ignored; the bounds check runs on the
			// positions before getRealPosition maps them.
			if (oldPos >= weathers.size() || newPos >= weathers.size() || oldPos == newPos) {
				return;
			}

			AreaManageActivity.this.needsRefresh = true;
			oldPos = cityAdapter.getRealPosition(oldPos);
			// Remove then insert at the mapped position, in both lists. With areas [A, B, C, D], a
			// move from 0 to 2 gives [B, C, A, D].
			Weather item1 = weathers.remove(oldPos);
			AreaInfo areaInfo = areas.remove(oldPos);
			newPos = cityAdapter.getRealPosition(newPos);
			weathers.add(newPos, item1);
			areas.add(newPos, areaInfo);
			cityAdapter.notifyDataSetChanged();

			// Moving the located city is recorded in AreaManagePrefer.
			if (areaInfo.isLocation) { // 如果移动了定位城市
				AreaManagePrefer.getInstance().setHasMovedLocation(true);
			}
			postEditClickEvent(3);
		}
	};

	private final DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			// Runs only while cityAdapter.pendingTag is non-null. The current index is taken from
			// the stored current area before anything is removed.
			if (AreaManageActivity.this.cityAdapter.pendingTag == null) {
				return;
			}
			currentIndex = AreaManageActivity.this.findCurrentIndex();
			if (which < areas.size()) {
				AreaManageActivity.this.needsRefresh = true;
				cityAdapter.clearPendingTag();

				// The entry leaves both lists now and is queued in removedAreas, so the real
				// deletion happens later in applyPendingRemovals.
				weathers.remove(which);
				AreaInfo info = areas.remove(which);

				// Removing the located city clears hasLocationItem and passes 0 to setFixItem.
				if (info.isLocation) {
					AreaManageActivity.this.hasLocationItem = false;
					AreaManageActivity.this.dragListView.setFixItem(0);
				}
				// When the removed entry equals the push city and other cities remain, the push
				// city moves to the first remaining entry.
				if (info.equals(selectedArea) && !areas.isEmpty()) {//当前城市 是手动设置的.
					selectedArea = areas.get(0);
					// 更新adapter
					cityAdapter.setNotificationArea(selectedArea);
				}
				AreaManageActivity.this.removedAreas.add(info);
				postDeleteEvent(info.cityId);

			}

			// If the removed row was the current city, index 0 becomes current; otherwise only the
			// rows are redrawn.
			if (currentIndex == which && !areas.isEmpty()) {
				currentIndex = 0;
				changeCity(currentIndex);
			} else if (cityAdapter != null) {
				cityAdapter.notifyDataSetChanged();
			}

		}

	};

	private void postDeleteEvent(int which) {
		EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_DELETE, which + "");
	}

	private void postEditClickEvent(int type) {
		EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_EDIT_CLICK, type + "");
	}

	private void postPromptSettingEvent(int mSetResult) {
		EventManager.getInstance().onEventWithValue(EVENT_TAG.CITY_PROMPT_SETTING, mSetResult + "");
	}

	/**
	 * Set by the VIP login event and used once in onResume to refresh the ad again, then cleared.
	 */
	private boolean memberLoginPending = false;

	@Override
	protected void onResume() {
		super.onResume();

		// When a location entry exists, 1 is passed to setFixItem again on every resume.
		if (hasLocationItem) {
			this.dragListView.setFixItem(1);
		}

		if (memberLoginPending) {
			if (adView != null) {
				MJLogger.info("zdxvip", " -----   \u4f1a\u5458\u8bf7\u6c421");
				adView.updateAd(getListHeight());
			}
		}
		memberLoginPending = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing, which includes opening AddAreaActivity, writes pending deletions and the new
		// order to storage.
		if (this.needsRefresh) {
			this.commitChanges();
			this.needsRefresh = false;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOpenMemberSuccessEvent(VipUserLoginEvent event) {
		MJLogger.info("zdxvip", "          onOpenMemberSuccessEvent city " + new ProcessPrefer().isVip());
		if ((event) != null) {
			if (adView != null) {
				adView.updateAd(getListHeight());
			}
		}
		memberLoginPending = true;
	}

	/**
	 * 切换删除模式
	 */
	private void toggleDeleteMode() {
		// Entering resets needsRefresh and takes the placeholder out before edit mode starts.
		// Leaving puts the placeholder back before finishEditing, so saveAreaOrder counts its
		// slot.
		if (!mIsDeletingMode) {
			this.needsRefresh = false;
			showDoneTitleBar();
			removeLocationItem();
			enterEditMode();
		} else {
			showEditTitleBar();
			addLocationItem();
			finishEditing();
		}
	}

	public void dismissLocationDialog() {
		// Dismisses the success dialog only once locationDone is true; exceptions are logged.
		if (locationSuccessDialog != null && locationSuccessDialog.isShowing() && locationDone.get()) {
			try {
				locationSuccessDialog.dismiss();
			} catch (Exception e) {
				MJLogger.e(TAG, e);
			}
		}
	}

	public void addCityClick() {
		// Fewer than 9 entries opens the add page normally. Exactly 9 with the placeholder first,
		// which means 8 real cities, opens it with hasPlaceHolder true. Anything else shows the
		// 9-city limit toast.
		if (areas.size() < 9) {
			openAddCity(false);
		} else if (areas.size() == 9 && areas.get(0).cityId == -199) {
			openAddCity(true);
		} else {
			ToastTool.showMessage(getResources().getString(R.string.add_city_over_max, 9));
		}
	}

	private void openAddCity(boolean hasPlaceHolder) {
		Intent addChargeAttention = new Intent(AreaManageActivity.this, AddAreaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("hasPlaceHolder", hasPlaceHolder);
		addChargeAttention.putExtras(bundle);
		// Request code 200; onActivityResult checks only the result code.
		AreaManageActivity.this.startActivityForResult(addChargeAttention, 200);
		AreaManageActivity.this.overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.anim_empty_instead);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 marks finishedByResult and returns RESULT_OK, adding
		// KEY_IS_ADD_ATTENTION_CITY when opened from the live view; result 1001 is passed straight
		// through. Both close through finishWithoutAnimation, which skips onFinish and the
		// ChangeCityEvent post.
		if (resultCode == 100) {
			finishedByResult = true;
			if (fromLiveView) {
				Intent intent = new Intent();
				intent.putExtra(KEY_IS_ADD_ATTENTION_CITY, true);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_OK);
			}
			finishWithoutAnimation();
		} else if (resultCode == 1001) {
			setResult(1001);
			finishWithoutAnimation();
		}
	}

	public void onFinish() {
		// finishing stops later success dialogs; locationDone set to true and the handler purge
		// drop the pending timeout and the delayed close. If the page closes while still in delete
		// mode, the push city is reported.
		this.finishing = true;
		this.locatingFinished = true;
		this.dismissLocatingDialog();
		this.dismissLocationDialog();

		if (mIsDeletingMode) {
			MJAreaManager.notifyPushCityChanged(selectedArea);
		}

		this.locationDone.set(true);
		if (locationHandler != null) {
			locationHandler.removeCallbacksAndMessages(null);
		}
	}

	private void checkCityCount() {
		areas.size();
	}

	/**
	 * Fine and coarse location are checked and requested together.
	 */
	public static final String[] LOCATION_GROUP = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Intent extra key carrying the CALLER ordinal into onCreate.
	 */
	public static final String sCaller = "caller";

	/**
	 * The ordinal travels in the intent extra, and the code is the value sent to statistics.
	 */
	public enum CALLER {
		AREA_MANAGE(1),
		MAIN_TITLE(2),
		SLIDE(3),
		LIVE_VIEW(4);
		private int code = 1;

		CALLER(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the footer's add-city button is handled here.
		if (v.getId() == R.id.add_city_textview) {
			EventManager.getInstance().onEvent(EVENT_TAG.CITY_ADD_CLICK);
			AreaManageActivity.this.addCityClick();
		}

	}

	private void scheduleLocatingTimeout(long timeOut) {
		// Relies on startLocating having just created locationHandler.
		locationHandler.sendEmptyMessageDelayed(MSG_LOCATING_TIMEOUT, timeOut);
	}

	private void startLocatingAnimation(ImageView locating_view, ImageView imgLayerBig, ImageView imgLayerSmall) {
		//手机位移动画
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 10, 0.1f);
		translateAnimation.setDuration(600);
		locating_view.setAnimation(translateAnimation);
		locating_view.startAnimation(translateAnimation);
		translateAnimation.setRepeatCount(Integer.MAX_VALUE);
		translateAnimation.setRepeatMode(Animation.REVERSE);

		// 波纹动画
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.4f, 1.0f);
		alphaAnimation1.setDuration(550);
		alphaAnimation1.setRepeatCount(Integer.MAX_VALUE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		imgLayerBig.setAnimation(alphaAnimation1);
		imgLayerBig.startAnimation(alphaAnimation1);

		// 波纹动画
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.8f, 0.1f);
		alphaAnimation2.setDuration(1200);
		alphaAnimation2.setRepeatCount(Integer.MAX_VALUE);
		alphaAnimation2.setRepeatMode(Animation.RESTART);
		imgLayerSmall.setAnimation(alphaAnimation2);
		imgLayerSmall.startAnimation(alphaAnimation2);

		alphaAnimation1.startNow();
		alphaAnimation2.startNow();
		translateAnimation.startNow();
	}

	/**
	 * 打开应用详情设置页面
	 */
	private void openAppSettings() {
		try {
			// Opens this app's details page in system settings; if no activity handles it, the
			// ActivityNotFoundException is ignored.
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + AppDelegate.getAppContext().getPackageName()));
			startActivityForResult(intent, 111);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		// For request 128, each fallback path first sets locatingFinished to false so that
		// handleLocationCancel actually runs.
		if (128 == requestCode) {

			if (!EasyPermissions.shouldCheckAppOps()) {
				locatingFinished = false;
				handleLocationCancel();
			} else {
				int res = EasyPermissions.getAppOpMode(this, EasyPermissions.toAppOpName(Manifest.permission.ACCESS_FINE_LOCATION));
				// When the fine-location app-op mode equals 4, a direct location attempt serves as
				// a probe. A result with error code 0 is treated as granted and locating restarts
				// through onAddArea; any other outcome takes the cancel path.
				if (res == 4) {
					MJLocationManager mjLocationManager = new MJLocationManager();
					mjLocationManager.locateFrom(this, MJLocationSource.AMAP_LOCATION, new MJLocationListener() {
						@Override
						public void onLocateSuccess(MJLocation location) {
							if (location != null && location.getErrorCode() == 0) {
								onPermissionsGranted(128, Arrays.asList(LOCATION_GROUP));
								onAddArea();
							} else {
								locatingFinished = false;
								handleLocationCancel();
							}
						}

						@Override
						public void onLocateError(MJLocation location) {
							locatingFinished = false;
							handleLocationCancel();
						}

						@Override
						public void onOtherDataReady(MJLocation location) {

						}
					});
				} else {
					locatingFinished = false;
					handleLocationCancel();
				}
			}
		}
	}
}
