/*
 * On first creation the home screen refreshes the start config and adds MainFragment. Unless
 * restarted for a language change, it also adds a splash fragment whose splash ad is requested
 * here. The splash stays until a PermissionChangeEvent arrives. processPermission then removes it,
 * posts SplashDismissEvent, sends a user without cities to the first-run add-city page and opens
 * the page of a tapped push. Bus events, registered in onCreate and dropped in onDestroy, drive
 * tab ads, city updates, the upgrade dialog and push syncing. Most go through MainFragment found
 * by its tag, so each handler allows it to be absent.
 */
package com.dradenix.mjweather;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dradenix.account.data.event.OpenMemberSuccess;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.appupdate.GetTuiPushStatsEvent;
import com.dradenix.appupdate.DynamicConfigManager;
import com.dradenix.appupdate.HomeUpdateDialogEvent;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.base.UpdateSplashAdEvent;
import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.splash.data.AdMojiSplash;
import com.dradenix.mjad.splash.network.AdSplashRequestCallback;
import com.dradenix.mjad.common.receiver.NetWorkChangeEvent;
import com.dradenix.mjad.service.MJAdService;
import com.dradenix.mjweather.alert.WeatherAlertActivity;
import com.dradenix.mjweather.aqi.AQIActivity;
import com.dradenix.mjweather.assshop.activity.AssistShopActivity;
import com.dradenix.mjweather.event.SplashDismissEvent;
import com.dradenix.mjweather.setting.language.LanguageHelper;
import com.dradenix.mjweather.shorttimedetail.ShortTimeCastActivity;
import com.dradenix.novice.MonaClickEvent;
import com.dradenix.open.OpenNewPage;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.push.PushType;
import com.dradenix.push.event.EveryDayWeatherEvent;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.tool.DeviceTool;
import com.dradenix.weatherprovider.event.CITY_STATE;
import com.garvenia.area.AddAreaFirstRunActivity;
import com.garvenia.area.event.AddCityEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home screen (route weather/mainActivity): MainFragment with the tabs, and over it the
 * splash TableScreenFragment until it hands on the permission result.
 */
public class MainActivity extends MJActivity {

    /**
     * Tag under which MainFragment is added, and by which getMainFragment finds it again,
     * including after recreation.
     */
    public static final String TAG_MAIN_FRAGMENT = "main_fragment";
    private static final String TAG_SPLASH_FRAGMENT = "splash_fragment";
    /** 没有城市时打开的首次添加城市页，其默认结果码也是它 */
    private static final int REQUEST_FIRST_RUN_ADD_CITY = 222;
    /** 首次添加城市页连按两次返回：退出 */
    private static final int RESULT_FIRST_RUN_EXIT = 1001;

    /** 首页创建时间，闪屏统计启动耗时用 */
    public static long sOnCreateTime;

    private String splashType = "none";
    /** 应用从后台返回 */
    private boolean pressedBG;
    private View retryGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate and the layout, as the earliest point of this screen's
        // creation.
        sOnCreateTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        retryGuide = findViewById(R.id.retry_guide);
        // Registered before any fragment is added, so events posted while the splash runs, such as
        // PermissionChangeEvent, reach this activity.
        Bus.getInstance().register(this);
        // The ad service shows the splash again when the app comes back from the background.
        startService(new Intent(this, MJAdService.class));
        // Only on the first creation. On recreation the fragment manager restores the fragments
        // itself, so adding them again would duplicate them.
        if (savedInstanceState == null) {
            // The start config, with the check for a newer version (HomeUpdateDialogEvent).
            new DynamicConfigManager().refreshConfig(true, false);
            // Both fragments go in one transaction, so they are attached together.
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new MainFragment(), TAG_MAIN_FRAGMENT);
            // A restart for a language change comes back straight to the tabs.
            if (!getIntent().getBooleanExtra("changeLanguage", false)) {
                TableScreenFragment splash = new TableScreenFragment();
                transaction.add(R.id.splash_content, splash, TAG_SPLASH_FRAGMENT);
                requestSplashAd(splash);
            }
            transaction.commit();
        }
    }

    /**
     * The splash asks the ad service for its ad; the answer (none on a failure) goes to the
     * splash on the main thread, whose pending show then shows it or goes straight on.
     */
    private void requestSplashAd(final TableScreenFragment splash) {
        new MojiAdRequest(this).requestSplashAd(new AdSplashRequestCallback() {
            @Override
            public void onResult(final AdMojiSplash ad, final String sessionId) {
                // A failure also calls setSplashAd, with a null ad, so the splash gets an answer
                // on either path. runOnUiThread runs at once on the main thread and posts
                // otherwise.
                runOnUiThread(() -> splash.setSplashAd(ad, sessionId, false));
            }

            @Override
            public void onFailure(ERROR_CODE code, final String sessionId) {
                runOnUiThread(() -> splash.setSplashAd(null, sessionId, false));
            }
        });
    }

    /** 应用运行时点开推送：欢迎页经路由交来推送的参数，打开推送的页面 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this push, so the later call in processPermission sees
        // the latest one.
        setIntent(intent);
        // openPushPage removes push_type from the intent, so the same push is not opened a second
        // time by processPermission.
        openPushPage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refreshes the current tab's ad and the weather page's operation events for
        // the current city.
        requestMainVipEvent(MJAreaManager.getCurrentArea());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    private MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN_FRAGMENT);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the splash fragment is attached.
        if (getSupportFragmentManager().findFragmentByTag(TAG_SPLASH_FRAGMENT) != null) {
            return;
        }
        MainFragment mainFragment = getMainFragment();
        // MainFragment gets the first chance; only when it does not consume back does the activity
        // close.
        if (mainFragment != null && mainFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public boolean hasAreas() {
        List<AreaInfo> areas = MJAreaManager.getAllAreas();
        // A null list and an empty list both count as no city.
        return areas != null && !areas.isEmpty();
    }

    public void setSplashType(String splashType) {
        this.splashType = splashType;
    }

    public String getSplashType() {
        return splashType;
    }

    public boolean isPressedBG() {
        return pressedBG;
    }

    public void setPressedBG(boolean pressedBG) {
        this.pressedBG = pressedBG;
    }

    /**
     * The weather tab's icon and the retry guide follow the current city's state: a failed update
     * shows them, a normal or running one hides them.
     */
    public void showRetryGuide(CITY_STATE state) {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.updateWeatherTabIcon(state);
        }
        // Any state outside these four, null included, counts as failed and shows the guide.
        boolean failed = state != CITY_STATE.NORMAL && state != CITY_STATE.SUCCESS
                && state != CITY_STATE.UPDATE && state != CITY_STATE.RETRY;
        if (retryGuide != null) {
            retryGuide.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 刷新当前 tab 的广告；首页运营位：请求该城市首页（w）的运营活动，返回后刷新天气页顶部的运营 banner
     */
    public void requestMainVipEvent(final AreaInfo areaInfo) {
        MainFragment current = getMainFragment();
        // The tab ad is only refreshed with a known city and an attached MainFragment. The event
        // request below runs in either case.
        if (areaInfo != null && current != null) {
            current.refreshCurrentTabAd();
        }
        OperationEventManager.getInstance().requestEvents(areaInfo, OperationEventPage.P_WEATHER_MAIN.getPageStr(), new OperationEventUpdateListener() {
            @Override
            public void onSuccess() {
                // Looked up again when the answer arrives, since the fragment may be gone by then.
                // A failure leaves the banner as it was.
                MainFragment mainFragment = getMainFragment();
                if (mainFragment != null) {
                    mainFragment.updateFrontTopView(areaInfo);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 闪屏结束，移除闪屏并展示首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processPermission(PermissionChangeEvent event) {
        Fragment splash = getSupportFragmentManager().findFragmentByTag(TAG_SPLASH_FRAGMENT);
        if (splash != null) {
            // commitAllowingStateLoss, because the event can arrive after onSaveInstanceState,
            // where commit would throw IllegalStateException.
            getSupportFragmentManager().beginTransaction().remove(splash).commitAllowingStateLoss();
        }
        // Posted even when the splash was already removed, e.g. by an earlier event.
        Bus.getInstance().post(new SplashDismissEvent());
        if (!hasAreas()) {
            // The result comes back in onActivityResult under REQUEST_FIRST_RUN_ADD_CITY.
            startActivityForResult(new Intent(this, AddAreaFirstRunActivity.class), REQUEST_FIRST_RUN_ADD_CITY);
        }
        MainFragment mainFragment = getMainFragment();
        // The current city is only updated when the event carries a granted location permission.
        if (mainFragment != null && event.permissionEntity != null && event.permissionEntity.locationGranted) {
            mainFragment.updateCurCity();
        }
        // A push that started the app is opened only now, after the splash.
        openPushPage(getIntent());
    }

    /**
     * 点开通知栏推送启动时，闪屏结束后打开推送的页面：带 openjson 的按它跳转，其余按推送类型
     */
    private void openPushPage(Intent intent) {
        // Without push_type nothing happens, which also covers a push already handled.
        String pushType = intent.getStringExtra("push_type");
        if (TextUtils.isEmpty(pushType)) {
            return;
        }
        // Removed before anything else, so even a push that opens no page is not handled again.
        intent.removeExtra("push_type");
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            bundle = new Bundle();
        }
        String openJson = bundle.getString("openjson");
        // openjson takes priority over the push type; with it set, the type is not looked at.
        if (!TextUtils.isEmpty(openJson)) {
            new OpenNewPage(this).jumpToNewPage(openJson);
            return;
        }
        String cityId = bundle.getString("notifyication_city_id");
        Intent page = null;
        if (PushType.WEATHER_ALERT.getTag().equals(pushType)) {
            page = new Intent(this, WeatherAlertActivity.class).putExtra("where", "push")
                    .putExtra("cityid", cityId).putExtra("alert_icon", bundle.getString("alert_icon"));
        } else if (PushType.WEATHER_AQI.getTag().equals(pushType) && cityId != null && TextUtils.isDigitsOnly(cityId)) {
            // The AQI page needs a numeric city id: "abc" or a missing id opens nothing.
            page = new Intent(this, AQIActivity.class).putExtra("CITY_ID", Integer.parseInt(cityId));
        } else if (PushType.SHORT_FORECAST.getTag().equals(pushType)) {
            page = new Intent(this, ShortTimeCastActivity.class).putExtra("where", "push")
                    .putExtra(ShortTimeCastActivity.sCaller, ShortTimeCastActivity.CALLER.PUSH.ordinal());
        } else if (PushType.AVATAR_SHOP.getTag().equals(pushType)) {
            page = new Intent(this, AssistShopActivity.class).putExtra("where", "push");
        } else if (PushType.WEATHER_SUBSCRIBE.getTag().equals(pushType)) {
            // The daily subscription opens no page; it posts an event instead, leaving page null.
            Bus.getInstance().post(new EveryDayWeatherEvent(bundle.getString("subscribe_title"), bundle.getString("subscribe_content"), pushType));
        }
        if (page != null) {
            startActivity(page);
        }
    }

    /**
     * 首次添加城市页关闭：连按两次返回则退出，否则天气页载入添加（或定位）的城市
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of any other request are ignored here.
        if (requestCode != REQUEST_FIRST_RUN_ADD_CITY) {
            return;
        }
        // Read after the page closed, so it is the city that page left as current. A null area
        // posts nothing.
        AreaInfo area = MJAreaManager.getCurrentArea();
        if (resultCode == RESULT_FIRST_RUN_EXIT) {
            finish();
        } else if (area != null) {
            Bus.getInstance().post(new AddCityEvent(0, area, area.cityName));
        }
    }

    @Subscribe
    public void onLanguageChange(BusEventCommon.LanguageChangeEvent event) {
        // No thread mode is given, so EventBus calls this on the posting thread. onCreate skips
        // the splash when the restart's intent has changeLanguage set to true.
        LanguageHelper.restartToMain(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventOnNetWorkChange(NetWorkChangeEvent event) {
        MainFragment mainFragment = getMainFragment();
        // The current city is only updated once a connection is present.
        if (mainFragment != null && DeviceTool.isConnected()) {
            mainFragment.updateCurCity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventUpgradeDialog(HomeUpdateDialogEvent event) {
        // Not shown on a closing activity or without an upgrade centre.
        if (event.upgradeCenter != null && !isFinishing()) {
            event.upgradeCenter.showUpgradeDialog(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventSyncClientID(AppIntoBackground event) {
        if (event.inBackground) {
            // pressedBG is not cleared here, so once the app has been in the background, every
            // return posts the splash ad update until setPressedBG(false) is called.
            pressedBG = true;
        } else {
            if (pressedBG) {
                Bus.getInstance().post(new UpdateSplashAdEvent().setType(1));
            }
            // Push info is synced on every return to the foreground, whether or not the app had
            // been in the background before.
            new PushInfoSynchronous().syncAllPushInfo(PushInfoSynchronous.FROM_MAIN_ACTIVITY);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventPushLock(GetTuiPushStatsEvent event) {
        // A sync runs only when the event reports push as disabled.
        if (!event.enabled) {
            new PushInfoSynchronous().syncAllPushInfo(PushInfoSynchronous.FROM_OTHER_SWITCH);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMemberSuccessEvent(OpenMemberSuccess event) {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.updateCurrentFragmentAd();
        }
    }

    /**
     * Same name as the handler above; EventBus dispatches by parameter type, and this one acts
     * only on a successful login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMemberSuccessEvent(VipUserLoginEvent event) {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null && event.success) {
            mainFragment.updateCurrentFragmentAd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonaClick(MonaClickEvent event) {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            // A Mona click always switches to the weather tab when MainFragment is present.
            mainFragment.selectWeatherTab();
        }
    }
}
