/*
 * Presenter for the weather page: for the area in currentArea it builds an ordered list of cards
 * from the weather cached in WeatherProvider, starts network refreshes through WeatherUpdater, and
 * turns their results into city states, dialogs and error views. setCurrentArea must run before
 * loadWeatherData or refreshWeather, because both read currentArea. The parent fragments are
 * looked up once and cached in mainFragment and weatherFragment. Two flags carry requests forward:
 * updateWeatherCardWaiting is consumed by checkUpdateWeatherCard, and locationPermissionPending by
 * the ShowLocationDialogInNeedEvent handler. EventBus registration is added in onStart and removed
 * in unregisterEventBus; after a load, area names, the scene skin and the avatar are synced on a
 * pool thread.
 */
package com.dradenix.mjweather.weather;

import android.Manifest;
import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.account.data.fillpitplan.SnsUserInfoSqliteManager;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.card.card.WeatherServiceCard;
import com.dradenix.card.data.WeatherCardPreference;
import com.dradenix.card.manager.WeatherCardViewModule;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.mjweather.TabWeatherFragment;
import com.dradenix.mjweather.aqi.event.EventAqiValueIsDifferent;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.AccountUtils;
import com.dradenix.mjweather.weather.avatar.TabAvatarView;
import com.dradenix.mjweather.weather.entity.ForecastDaysCard;
import com.dradenix.mjweather.weather.entity.IndexCard;
import com.dradenix.mjweather.weather.entity.MainWeatherCard;
import com.dradenix.mjweather.weather.entity.WeatherAdCard;
import com.dradenix.mjweather.weather.event.UpdateTitleBarEvent;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.DefaultApi;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.preferences.ActivityLifePrefer;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.viewcontrol.CardType;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.ForecastHourList;
import com.dradenix.weatherprovider.data.IndexList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.event.CITY_STATE;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.dorsaren.MJSceneManager;
import com.dradenix.dorsaren.avatar.AvatarSkin;
import com.garvenia.area.FootStepManager;
import com.garvenia.area.event.ShowLocationDialogInNeedEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherPagePresenter extends BasePresenter<DefaultApi, IWeatherPageView> implements WeatherServiceCard.EventWeatherCardListener {

    private static final String TAG = "WeatherPagePresenter";

    /**
     * Area whose weather this page shows. refreshWeather dereferences it without a null check, so
     * it must be set first.
     */
    private AreaInfo currentArea;

    /**
     * Fine and coarse location permissions; refreshWeather treats a location area as allowed only
     * when every entry is granted.
     */
    public static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Found by tag on first use and then reused; see getMainFragment.
     */
    private MainFragment mainFragment;
    /**
     * Cached weather tab fragment. Besides getTabWeatherFragment, executeRefresh reassigns it
     * directly on the null-type path.
     */
    private TabWeatherFragment weatherFragment;



    /**
     * Makes notifyFirstDisplay act only on the first successful loadWeatherData of this presenter.
     */
    private boolean isFirstLoad = true;

    /**
     * Set when a location refresh asked for location immediately but permissions were missing; the
     * next ShowLocationDialogInNeedEvent clears it and asks the view to check permissions.
     */
    private boolean locationPermissionPending;

    /**
     * Set by markWeatherCardUpdatePending. It makes the next checkUpdateWeatherCard update the
     * weather card whatever the update type is, then it is cleared.
     */
    private boolean updateWeatherCardWaiting = false;

    public WeatherPagePresenter(IWeatherPageView view) {
        super(view);
    }

    @Override
    protected DefaultApi createApi() {
        return new DefaultApi();
    }

    @Override
    public void onViewAttached() {
        // mView is cast to the concrete WeatherPageView, so this presenter only works with that
        // view class.
        if (mView == null) return;
        final WeatherPageView pageView = (WeatherPageView) mView;
        // The service card refresh is posted 300 ms later, and only when the view is already
        // attached to a window; otherwise nothing is scheduled.
        if (ViewCompat.isAttachedToWindow(pageView)) {
            pageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageView.updateServiceCard(true);
                }
            }, 300);
        }
    }



    /**
     * 页面使用到的数据都从这里取
     *
     * @return 是否有天气数据可显示
     */
    public boolean loadWeatherData() {
        // Cards are appended in a fixed order: condition, forecast, middle ad, optional service
        // card, life index, bottom ad. Returning false leaves the view's current cards unchanged.
        List<BaseCard> cards = new ArrayList<>();
        Weather weather = WeatherProvider.getInstance().getWeather(currentArea);
        MJLogger.info(TAG, currentArea + " has data " + (weather != null));
        if (weather == null) {
            return false;
        }
        // The provider's city id is narrowed from long to int by this cast.
        int cityId = (int) weather.mDetail.mCityId;
        if (null == mView) {
            MJLogger.error(TAG, "mView is null");
            return false;
        }


        AreaInfo areaInfo;
        // A located area whose cityId is still negative, while it is also the app's current area,
        // takes the city id from the weather and is saved. Later lookups by city id then find it.
        if (weather.isLocation()) {
            areaInfo = MJAreaManager.getLocationArea();
            if (areaInfo != null && areaInfo.cityId < 0 && areaInfo.equals(MJAreaManager.getCurrentArea())) {
                areaInfo.cityId = (int) weather.mDetail.mCityId;
                MJAreaManager.saveCurrentArea(areaInfo);
            }
        } else {
            areaInfo = MJAreaManager.getAreaByCityId(cityId);
        }







        //主体天气情况
        MainWeatherCard mainWeatherCard = new MainWeatherCard(weather.mDetail, areaInfo);
        mainWeatherCard.card_type = CardType.CONDITION.ordinal();
        cards.add(mainWeatherCard);

        //天气预报
        ForecastDaysCard forecastCard = new ForecastDaysCard();
        forecastCard.card_type = CardType.FORECAST_15_DAYS_24_HOURS.ordinal();
        forecastCard.cityId = cityId;

        // The forecast card gets new list objects filled with the same day and hour entries, so
        // replacing the card's lists does not touch the cached weather's list objects.
        forecastCard.forecastDayList = new ForecastDayList();
        forecastCard.forecastDayList.mUpdatetime = weather.mDetail.mForecastDayList.mUpdatetime;
        forecastCard.forecastDayList.setEmpty(weather.mDetail.mForecastDayList.isEmpty());
        forecastCard.forecastDayList.mForecastDay.addAll(weather.mDetail.mForecastDayList.mForecastDay);

        forecastCard.forecastHourList = new ForecastHourList();
        forecastCard.forecastHourList.mUpdatetime = weather.mDetail.mForecastHourList.mUpdatetime;
        forecastCard.forecastHourList.setEmpty(weather.mDetail.mForecastHourList.isEmpty());
        forecastCard.forecastHourList.mForecastHour.addAll(weather.mDetail.mForecastHourList.mForecastHour);
        forecastCard.forecastHourList.mHasAqi = weather.mDetail.mForecastHourList.mHasAqi;


        //兼容时区不同，取日出日落
        int index = 1;
        for (int i = 0; i < forecastCard.forecastDayList.mForecastDay.size(); i++) {
            ForecastDayList.ForecastDay forecastDay = forecastCard.forecastDayList.mForecastDay.get(i);
            if (isSameDay(new Date(forecastDay.mPredictDate), weather.mDetail.getTimeZone())) {
                index = i;
                break;
            }
        }

        long sunRiseTime;
        long sunSetTime;
        // Falls back to the current condition's sunrise and sunset when the chosen index is the
        // last entry or beyond it. This covers lists of one or two days and lists where only the
        // final day is today.
        if (index < forecastCard.forecastDayList.mForecastDay.size() - 1) {
            sunRiseTime = forecastCard.forecastDayList.mForecastDay.get(index).mSunRise;
            sunSetTime = forecastCard.forecastDayList.mForecastDay.get(index).mSunSet;
        } else {
            sunRiseTime = weather.mDetail.mCondition.mSunRise;
            sunSetTime = weather.mDetail.mCondition.mSunSet;
        }
        forecastCard.sunRise = sunRiseTime;
        forecastCard.sunSet = sunSetTime;
        forecastCard.timeZone = weather.mDetail.getTimeZone();

        cards.add(forecastCard);

        //插入中间广告卡片
        WeatherAdCard middleAdCard = new WeatherAdCard();
        middleAdCard.card_type = CardType.MIDDLE_AD.ordinal();
        middleAdCard.adPosition = AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_MIDDLE;
        cards.add(middleAdCard);

        //天气服务卡片
        DefaultPrefer prefer = new DefaultPrefer();
        WeatherCardPreference preference = new WeatherCardPreference();
        // The service card is added only when all hold: the card setting is off, the language is
        // CN, the card was not dismissed, there is either no A/B test or test type 1, and the tab
        // fragment is attached to an activity.
        if (!preference.isCardSettingOn() && SettingCenter.getInstance().getLanguage() == ELanguage.CN && !prefer.isDismissWeatherServiceCard()) {
            if (!prefer.isAbTest() || prefer.getAbTestType() == 1) {
                TabWeatherFragment fragment = getTabWeatherFragment(((WeatherPageView) mView).getActivity());
                if (fragment != null && fragment.getActivity() != null) {
                    MJLogger.info(TAG, "adding weather card list item for area:" + currentArea);
                    WeatherServiceCard weatherServiceCard = new WeatherServiceCard();
                    weatherServiceCard.card_type = CardType.WEATHER_CARD.ordinal();
                    weatherServiceCard.cityInfo = currentArea;
                    // The view model is scoped to the tab fragment. refreshCards starts loading
                    // service cards for this area, and listener = this routes their arrival to
                    // onEventWeatherCard.
                    weatherServiceCard.module = ViewModelProviders.of(fragment).get(WeatherCardViewModule.class);
                    weatherServiceCard.fragment = fragment;
                    weatherServiceCard.listener = this;
                    cards.add(weatherServiceCard);
                    weatherServiceCard.module.refreshCards(currentArea, false);
                } else {
                    MJLogger.error(TAG, "loadWeatherData fragment not attach to activity");
                }
            }
        }



        //生活指数
        replaceIndexUrls(weather);
        IndexCard indexCard = new IndexCard();
        indexCard.areaInfo = areaInfo;
        indexCard.card_type = CardType.INDEX.ordinal();
        indexCard.indexList = weather.mDetail.mIndexList;
        cards.add(indexCard);

        //底部广告
        WeatherAdCard bottomAdCard = new WeatherAdCard();
        bottomAdCard.card_type = CardType.BOTTOM_AD.ordinal();
        bottomAdCard.adPosition = AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_BOTTOM;
        cards.add(bottomAdCard);


        mView.updateCards(cards);

        // Only the page showing the app's current area posts a title bar update, so pages for
        // other areas do not retitle the bar.
        if (currentArea != null && currentArea.equals(MJAreaManager.getCurrentArea())) {
            EventBus.getDefault().post(new UpdateTitleBarEvent(currentArea));
        }

        // Runs asynchronously; the card list above is already delivered and does not wait for it.
        updateAreaFromWeather(weather);

        // 告诉外层，第一次加载成功了
        notifyFirstDisplay();

        return true;
    }


    /**
     * 检查在给定时区内 date 是否为今天
     */
    private boolean isSameDay(Date date, TimeZone timeZone) {
        // A null date or zone counts as not today, so the forecast search above keeps its default
        // index.
        if (date == null || timeZone == null) {
            return false;
        }
        Calendar calendarToday = Calendar.getInstance(timeZone);
        Calendar calendarDate = Calendar.getInstance(timeZone);
        calendarToday.setTime(new Date());
        calendarDate.setTime(date);
        // Compares calendar year, month and day in the given zone. Example: 23:30 UTC is already
        // the next day in a zone at UTC+8, so the same instant can be today in one zone and not in
        // another.
        return calendarToday.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR) && calendarToday.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH) && calendarToday.get(Calendar.DAY_OF_MONTH) == calendarDate.get(Calendar.DAY_OF_MONTH);
    }

    private void notifyLocationClosed() {
        if (mView != null) {
            mView.showLocationClosedDialog();
        }
    }

    private void notifyLocationError(boolean isEnable) {
        if (mView != null) {
            mView.showLocationAccuracyDialog(isEnable);
        }
    }

    private void notifyPermissionFailed() {
        if (mView != null) {
            mView.showNoLocationPermissionDialog();
        }
    }

    private void notifyRefreshFinished() {
        if (mView != null) {
            mView.refreshAdPositions();
        }
    }

    private void notifyFirstDisplay() {
        // The flag is cleared before the view check, so even if mView is null at that moment the
        // dialog is never attempted again.
        if (isFirstLoad) {
            isFirstLoad = false;
            if (mView != null) {
                mView.showNotifyDialogIfNeeded();
            }
        }
    }


    /**
     * Empty and null URLs are skipped. Only URLs beginning with "$" are changed, by
     * replaceDomainPlaceholder.
     */
    private void replaceIndexUrls(Weather weather) {
        IndexList indexList = weather.mDetail.mIndexList;
        if (indexList != null) {
            for (IndexList.Index idx : indexList.mIndex) {
                if (idx.mIconUrl != null && !idx.mIconUrl.equals("")) {
                    idx.mIconUrl = replaceDomainPlaceholder(weather, idx.mIconUrl);
                }
                if (idx.mUrl != null && !idx.mUrl.equals("")) {
                    idx.mUrl = replaceDomainPlaceholder(weather, idx.mUrl);
                }
            }
        }
    }

    @NonNull
    private String replaceDomainPlaceholder(Weather weather, String url) {
        // "$2/icon.png" parses 2 and returns mDomain.get(2) + "/icon.png". A URL with no "/" or a
        // non-numeric or out-of-range index throws inside the try and is returned unchanged.
        if (url.startsWith("$")) {
            try {
                int index = Integer.parseInt(url.substring(1, url.indexOf("/")));
                return weather.mDomain.get(index) + url.substring(url.indexOf("/"));
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }

        }
        return url;
    }




    /**
     * For a location area, refreshing requires both location permissions. Without them it either
     * asks the view to check permissions, or, when location was requested now, shows location
     * error 7 and remembers the request in locationPermissionPending. Other areas refresh
     * directly.
     */
    public void refreshWeather(final boolean isRequestLocationNow, final WeatherUpdater.UPDATE_TYPE type) {
        if (currentArea.isLocation) {
            MJLogger.debug("TmpTest2", "doRefresh:mCurrentArea isLocation    areaInfo =  " + currentArea);
            boolean allGranted = EasyPermissions.hasPermissions(MJApplication.sContext, locationPermissions);
            if (allGranted) {
                executeRefresh(type);
            } else {
                if (!isRequestLocationNow) {
                    mView.checkLocationPermission();
                } else {
                    locationPermissionPending = true;
                    mView.showLocationError(7);
                }
            }
        } else {
            executeRefresh(type);
        }
    }

    private void executeRefresh(WeatherUpdater.UPDATE_TYPE type) {
        MJLogger.info("++++", "executeRefresh");
        // Without a network no request is made; the area is marked NET_UNAVIABLE in the else
        // branch below.
        if (DeviceTool.isNetworkAvailable()) {
            if (mView == null) {
                MJLogger.error(TAG, "mView is null ");
                return;
            }
            // The loading indicator is shown only if it is not already up, so repeated refreshes
            // do not stack loaders.
            if (!mView.isLoading()) {
                mView.showLoading(DeviceTool.getString(R.string.loading));
            }
            // A null type becomes START_APP only on the first refresh after the tab fragment's
            // mIsStart flag was set. The flag is cleared here, so later null-type refreshes keep
            // type null.
            if (null == type && (null != mView)) {
                weatherFragment = getTabWeatherFragment((Activity) ((WeatherPageView) mView).getContext());
                if (weatherFragment != null) {
                    if (weatherFragment.mIsStart) {
                        weatherFragment.mIsStart = false;
                        type = WeatherUpdater.UPDATE_TYPE.START_APP;
                    }
                }

            }
            WeatherUpdater updater = new WeatherUpdater();
            MJLogger.info("doRefreshWeatherData", " mCurrentArea = " + currentArea + ", type:" + type);
            // Copied into a final local so the listener callbacks can pass the resolved type to
            // checkUpdateWeatherCard.
            final WeatherUpdater.UPDATE_TYPE updateType = type;
            updater.updateWeatherWithType(currentArea, new WeatherUpdateListener() {
                @Override
                public void onWeatherUpdated(final AreaInfo areaInfo, final Weather weather) {
                    MJLogger.info("doRefreshWeatherData", " on Success = " + areaInfo);
                    // Success only restores the content view, checks the weather card and
                    // refreshes ad positions; the cards themselves are rebuilt by a separate
                    // loadWeatherData call.
                    mView.showContentView();
                    checkUpdateWeatherCard(updateType);
                    notifyRefreshFinished();
                }

                @Override
                public void onLocationUpdated(AreaInfo areaInfo, MJLocation location) {
                    // A low-accuracy location triggers the ACCURACY_LOW state and the accuracy
                    // dialog (with false) only when Wi-Fi is off and no location warning is
                    // already on screen.
                    if (location != null && location.isLocAccuracyLow()) {
                        if (!DeviceTool.isWifiEnabled()) {
                            if (mView != null && !mView.isLocationWarningShowing()) {
                                if (weatherFragment == null) {
                                    weatherFragment = getTabWeatherFragment(((WeatherPageView) mView).getActivity());
                                }
                                if (weatherFragment != null) {
                                    weatherFragment.setCityState(getCurrentArea(), CITY_STATE.ACCURACY_LOW);
                                }
                                notifyLocationError(false);
                            }
                        }
                    }
                }

                @Override
                public void onUpdateFailed(final AreaInfo areaInfo, final Result result) {
                    MJLogger.info("doRefreshWeatherData", " onFailure = " + areaInfo + ", errCode:" + result.code);
                    // Result code 3 takes the success path, with a null weather, and skips all
                    // failure handling below.
                    if (result.code == 3) {
                        this.onWeatherUpdated(areaInfo, null);
                        return;
                    }
                    if (weatherFragment == null) {
                        weatherFragment = getTabWeatherFragment(((WeatherPageView) mView).getActivity());
                    }
                    // Codes 14 and 2 with Wi-Fi off mark LOCATION_FAIL and open the accuracy
                    // dialog with true. This check runs before the switch, so code 14 reaches its
                    // own case only when Wi-Fi is on.
                    if ((result.code == 14 || result.code == 2) && !DeviceTool.isWifiEnabled()) {
                        if (weatherFragment != null) {
                            weatherFragment.setCityState(getCurrentArea(), CITY_STATE.LOCATION_FAIL);
                            mView.showLocationError(2);
                        }
                        notifyLocationError(true);
                    } else {
                        switch (result.code) {
                            case 2:
                                if (weatherFragment != null) {
                                    weatherFragment.setCityState(getCurrentArea(), CITY_STATE.LOCATION_FAIL);
                                    mView.showLocationError(2);
                                }
                                break;
                            case 7:
                                if (weatherFragment != null) {
                                    weatherFragment.setCityState(getCurrentArea(), CITY_STATE.PERMISSION_FAIL);
                                    mView.showLocationError(7);
                                }
                                notifyPermissionFailed();
                                break;
                            // Code 9 returns at once: the loading state is left as it is and
                            // checkUpdateWeatherCard is not called.
                            case 9:
                                return;
                            case 14:
                                if (weatherFragment != null) {
                                    weatherFragment.setCityState(getCurrentArea(), CITY_STATE.LOCATION_CLOSE);
                                    mView.showLocationError(14);
                                }
                                notifyLocationClosed();
                                break;
                        }
                    }
                    // If the loader is still up, the content view is shown and no error is raised.
                    // Otherwise the error view appears after hiding finishes, unless a new load
                    // started meanwhile: 15 maps to 602, 17 to 603, and any other code to 198.
                    if (mView.isLoading()) {
                        mView.showContentView();
                    } else {
                        mView.hideLoading(new ILoadingCallback() {
                            @Override
                            public void onLoadingHidden() {
                                if (mView.isLoading()) {
                                    return;
                                }
                                MJLogger.info("doRefreshWeatherData", "onDialogDismiss errorCode:" + result.code);
                                switch (result.code) {
                                    case 15:
                                        mView.dealRequestError(new MJException(602));
                                        break;
                                    case 17:
                                        mView.dealRequestError(new MJException(603));
                                        break;
                                    default:
                                        mView.dealRequestError(new MJException(198));
                                        break;
                                }
                            }
                        });
                    }

                    checkUpdateWeatherCard(updateType);
                }
            }, type);
            // Runs once the request has been issued, whether it later succeeds or fails.
            FootStepManager.getInstance().checkFootStep();
        } else {
            if (weatherFragment == null) {
                weatherFragment = getTabWeatherFragment(((WeatherPageView) mView).getActivity());
            }
            if (weatherFragment != null) {
                weatherFragment.setCityState(getCurrentArea(), CITY_STATE.NET_UNAVIABLE);
            }
            // The offline error 1001 is shown only when no loader is up, and again only if none
            // started by the time hiding finishes.
            if (!mView.isLoading()) {
                mView.hideLoading(new ILoadingCallback() {
                    @Override
                    public void onLoadingHidden() {
                        if (!mView.isLoading()) {
                            mView.dealRequestError(new MJException(1001));
                        }
                    }
                });
            }
        }
    }

    /**
     * The delayed run reads currentArea when it fires, not when it was scheduled, and it runs on
     * the view's thread.
     */
    public void refreshWeatherDelayed(final boolean isRequestLocationNow, final WeatherUpdater.UPDATE_TYPE type, long delay) {
        ((WeatherPageView) mView).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshWeather(isRequestLocationNow, type);
            }
        }, delay);
    }


    private void checkUpdateWeatherCard(WeatherUpdater.UPDATE_TYPE type) {
        MJLogger.info(TAG, "checkUpdateWeatherCard type:" + type + ", updateWeatherCardWait4WeatherUpdate:" + updateWeatherCardWaiting);
        // Updates the weather card when an update was marked pending, or when the refresh type is
        // START_APP or CHANGE_CITY. The pending flag is cleared even if no tab fragment is found.
        if (updateWeatherCardWaiting || (type != null && (type == WeatherUpdater.UPDATE_TYPE.START_APP || type == WeatherUpdater.UPDATE_TYPE.CHANGE_CITY))) {
            if (weatherFragment == null) {
                weatherFragment = getTabWeatherFragment((Activity) ((WeatherPageView) mView).getContext());
            }
            if (weatherFragment != null) {
                weatherFragment.updateWeatherCard(false);
            }
            updateWeatherCardWaiting = false;
        }
    }

    private void updateAreaFromWeather(final Weather currentWeather) {
        // Runs on a pool thread at real-time priority; loadWeatherData does not wait for it.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                if (currentWeather == null || currentWeather.mDetail == null) {
                    return;
                }
                AreaInfo area = null;
                // 自动定位的地区，同步定位详情
                if (currentWeather.isLocation()) {
                    // A located area is rebuilt from the weather's city id, city name and street
                    // name, stamped with the current time, and written back.
                    area = new AreaInfo();
                    area.cityId = (int) currentWeather.mDetail.mCityId;
                    area.cityName = currentWeather.mDetail.mCityName;
                    area.streetName = currentWeather.mDetail.mStreetName;
                    area.timestamp = "" + System.currentTimeMillis();
                    area.isLocation = true;
                    MJAreaManager.updateArea(area);
                } else {
                    // 防止服务器修改了地区名字
                    area = MJAreaManager.getAreaByCityId((int) currentWeather.mDetail.mCityId);
                    // A saved area is renamed only when its stored name differs from the name in
                    // the weather data.
                    if (area != null && !area.cityName.equals(currentWeather.mDetail.mCityName)) {
                        area.cityName = currentWeather.mDetail.mCityName;
                        MJAreaManager.updateArea(area);
                    }
                }
                // Scene skin and avatar are changed only for the app's current area, so loading a
                // background page leaves the visible skin alone.
                if (area != null && area.equals(MJAreaManager.getCurrentArea())) {
                    // 设置皮肤
                    MJSceneManager.getInstance()
                            .switchScreenDefault(currentWeather.mDetail.mCondition.mIcon, currentWeather.mDetail.isDay());
                    // Without forcing, the skin is repainted only when the avatar's animations
                    // changed, so the same change is not applied a second time.
                    AvatarSkin.getInstance().changeSkin(false);
                    final AreaInfo avatarArea = area;
                    // Posted to the main looper because this code runs on a pool thread and the
                    // avatar view must be changed on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            TabWeatherFragment fragment = getTabWeatherFragment((Activity) getContext());
                            if (fragment != null) {
                                ((TabAvatarView) fragment.getAvatarView())
                                        .setAreaInfo(avatarArea);
                            }
                        }
                    });
                }
            }
        }, ThreadType.NORMAL_THREAD, ThreadPriority.REAL_TIME);
    }

    public AreaInfo getCurrentArea() {
        return currentArea;
    }

    public MainFragment getMainFragment(Activity activity) {
        // The activity is cast to MainActivity. Once a fragment tagged "main_fragment" is found it
        // is cached, and later activity arguments are ignored.
        if (mainFragment == null && activity != null) {
            MainActivity mainActivity = (MainActivity) activity;
            mainFragment = (MainFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("main_fragment");

        }
        return mainFragment;
    }

    public TabWeatherFragment getTabWeatherFragment(Activity activity) {
        // Looks up the weather tab through the main fragment's child fragment manager by the
        // weather tab's id. A null result is not cached, so later calls try again.
        if (weatherFragment == null) {
            Fragment mainFragment = getMainFragment(activity);
            if (mainFragment != null) {
                weatherFragment = (TabWeatherFragment) mainFragment.getChildFragmentManager().findFragmentByTag(TAB_TYPE.WEATHER_TAB.mTabID);
            }
        }
        return weatherFragment;
    }

    private void requestUserInfo() {
        final DefaultPrefer defaultPrefer = new DefaultPrefer();
        boolean isUpgradeUserDbSuccess = defaultPrefer.isUpgradeUserDbSuccess();
        // Runs only while the user database upgrade flag is unset and an SNS user is logged in.
        // The user's row is deleted on a background thread and then saved again from the fetched
        // info.
        if (!isUpgradeUserDbSuccess && SnsUserInfoSqliteManager.isLoggedIn(getContext())) {
            AccountApi accountApi = new AccountApi();
            accountApi.getUserInfo(1, "", new ProcessPrefer().getUserId(), new MJHttpCallback<UserInfoEntity>() {
                @Override
                protected void onSuccess(UserInfoEntity userInfoEntity) {
                    final UserInfo userInfo = AccountUtils.toUserInfo(userInfoEntity);
                    final UserInfoSQLiteManager userInfoSqLiteManager = UserInfoSQLiteManager.getInstance(MJApplication.sContext);

                    new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL) {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            Boolean isDelete = false;
                            // If deletion returns false or throws SQLiteException, nothing is
                            // saved and the flag stays unset, so a later onCreate repeats the
                            // whole upgrade.
                            try {
                                isDelete = userInfoSqLiteManager.deleteUserInfo(userInfo.sns_id);
                            } catch (SQLiteException e) {
                                isDelete = false;
                            }

                            return isDelete;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            if (aBoolean) {
                                userInfoSqLiteManager.saveUserInfo(userInfo);
                                defaultPrefer.setUpgradeUserDbSuccess(true);
                                MJLogger.error(TAG, "升级用户信息成功 " + userInfo.toString());
                            }
                        }
                    }.execute(ThreadType.NORMAL_THREAD);
                }

                // Failures are ignored; the unset flag lets a later onCreate try again.
                @Override
                protected void onFailed(MJException e) {

                }
            });

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MJLogger.debug(TAG, "onCreate");
        requestUserInfo();
    }

    /**
     * 同步推送token
     */
    public void syncPushToken() {
        // Syncs only while recorded activity starts exceed stops, and only for weather of a
        // located area; otherwise it does nothing.
        if (ActivityLifePrefer.getInstance().getStartCount() > ActivityLifePrefer.getInstance().getStopCount()) {
            Weather weather = WeatherProvider.getInstance().getWeather(currentArea);
            if (weather != null && weather.isLocation()) {
                MJLogger.info("PushToken", "WeatherPagePresenter");
                PushInfoSynchronous pushInfoSynchronous = new PushInfoSynchronous();
                pushInfoSynchronous.updatePushToken(weather);
            }
        }
    }

    /**
     * The service cards of the page's city arrived: the page measures its cards again.
     */
    @Override
    public void onEventWeatherCard() {
        if (mView != null) {
            ((WeatherPageView) mView).notifyCardsChanged();
        }
    }

    /**
     * Consumed by the next checkUpdateWeatherCard, which runs after a refresh succeeds or fails.
     */
    public void markWeatherCardUpdatePending() {
        updateWeatherCardWaiting = true;
    }

    /**
     * Delivered on the main thread; it does nothing unless a location refresh is waiting for
     * permissions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAddAreaWeather(ShowLocationDialogInNeedEvent event) {
        if (locationPermissionPending) {
            locationPermissionPending = false;
            mView.checkLocationPermission();
        }
    }


    /**
     * Refreshes with a null type, which skips the permission check in refreshWeather and may turn
     * into START_APP in executeRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLogoutSuccess(EventAqiValueIsDifferent event) {
        executeRefresh(null);
    }

    /**
     * Pairs with the registration in onStart; the isRegistered check makes repeated calls
     * harmless.
     */
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setCurrentArea(AreaInfo areaInfo) {
        currentArea = areaInfo;
        MJLogger.debug("TestCityIdAdded", " areaInfo = " + areaInfo);
    }

    /**
     * Returns null when the provider has no weather cached for the current area.
     */
    public Weather getWeather() {
        return WeatherProvider.getInstance().getWeather(currentArea);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws if the same subscriber is registered twice, which
        // repeated onStart calls would otherwise do.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
