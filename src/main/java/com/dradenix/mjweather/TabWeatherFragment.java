/*
 * Runs the weather home tab: a horizontal, page-snapping RecyclerView holds one WeatherPageView
 * per saved area, and a title bar, a background scene, an avatar, a background-ad tag and a scene
 * egg ad sit around it. AreaPageChangeListener works out which page has settled and makes it
 * current through onAreaInfoSelected, which saves the area, redraws the title bar and switches the
 * scene and avatar. Each area's update state lives in mCityStates under its cache key;
 * UpdateCityStateEvent fills it, and MyHandler resets a SUCCESS back to NORMAL after a delay.
 * Weather content changes reach WeatherObserver, are debounced through MyHandler, and then reload
 * the matching page and reschedule the background-ad and notification refresh. Sharing builds a
 * ShareContentConfig and then either composes the image on a background task or opens a share
 * activity, depending on whether the language is Chinese. The event bus registration and the
 * content observer are set up in onCreate and removed in onDestroy.
 */
package com.dradenix.mjweather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.dradenix.MJLoader;
import com.dradenix.ReLinkerLoader;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.api.APIManager;
import com.dradenix.appupdate.StoragePermissionDialogManager;
import com.dradenix.appwidget.MainThreadSkinUpdate;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.db.CityTimesDAO;
import com.dradenix.base.MJActivity;
import com.dradenix.base.MJLifecycleHandler;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.base.WeatherDrawableGray;
import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.bus.Bus;
import com.dradenix.card.lastscreen.XDrawerLayout;
import com.dradenix.card.mainpage.MainPageCardManager;
import com.dradenix.card.mainpage.listener.BGADStateListener;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.external.broadcast.ExternalBroadcastManager;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjad.background.control.BgAdControl;
import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.background.event.WeatherBgAdSwitchEvent;
import com.dradenix.mjad.background.interfaces.IBgAdTagCtrl;
import com.dradenix.mjad.background.listener.IBgSwitchAvatarListener;
import com.dradenix.mjad.common.AdIntentParamsDelegate;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdBgPresenter;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.event.WeatherBottomAdCloseEvent;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.tab.data.AdTab;
import com.dradenix.mjad.tab.data.AdTabAndBlocking;
import com.dradenix.mjad.tab.event.AdUpdateRecyclerViewEvent;
import com.dradenix.mjad.tab.event.UpdateTopTabEvent;
import com.dradenix.mjad.util.AdParams;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjweather.assshop.event.AvatarDismisDialogEvent;
import com.dradenix.mjweather.assshop.event.AvatarStateChangedEvent;
import com.dradenix.mjweather.event.SplashDismissEvent;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.mjweather.scenestore.model.FreeSceneManager;
import com.dradenix.mjweather.scenestore.model.SceneSwitchHelper;
import com.dradenix.mjweather.setting.SettingAssistKey;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.mjweather.share.CaptureActivity;
import com.dradenix.mjweather.share.IMainShareAPI;
import com.dradenix.mjweather.share.MainShareActivity;
import com.dradenix.mjweather.tabme.MePresenter;
import com.dradenix.mjweather.weather.WeatherPageView;
import com.dradenix.mjweather.weather.WeatherSizeHelper;
import com.dradenix.mjweather.weather.adapter.WeatherListAdapter;
import com.dradenix.mjweather.weather.adapter.WeatherRecyclerAdapter;
import com.dradenix.mjweather.weather.avatar.AvatarBridge;
import com.dradenix.mjweather.weather.avatar.AvatarImageUtil;
import com.dradenix.mjweather.weather.avatar.BaseAvatar;
import com.dradenix.mjweather.weather.avatar.BaseAvatarView;
import com.dradenix.mjweather.weather.avatar.TabAvatarView;
import com.dradenix.mjweather.weather.event.SwitchAvatarEvent;
import com.dradenix.mjweather.weather.event.UpdateTitleBarEvent;
import com.dradenix.mjweather.weather.event.WidgetChangeCityEvent;
import com.dradenix.mjweather.weather.view.HomePagePagerSnapHelper;
import com.dradenix.mjweather.weather.window.AvatarWindowManager;
import com.dradenix.mjweather.weathercorrect.CorrectWeatherHelper;
import com.dradenix.mjweather.weathercorrect.ui.AbNormalExplainActivity;
import com.dradenix.notify.NotifyPreference;
import com.dradenix.notify.NotifyService;
import com.dradenix.novice.guide.Guide;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.push.PushType;
import com.dradenix.push.event.EveryDayWeatherEvent;
import com.dradenix.recyclerview.ScrollEnableLinearLayoutManager;
import com.dradenix.redleaves.event.ConnectivityChangeEvent;
import com.dradenix.screenmonitor.ScreenMonitorManage;
import com.dradenix.screenmonitor.ScreenshotMonitorBack;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.statistics.FunctionStat;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.fps.FPSMeter;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.viewpagerindicator.WeatherPageCircleIndicator;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.event.CITY_STATE;
import com.dradenix.weatherprovider.event.UpdateCityStateEvent;
import com.dradenix.weatherprovider.provider.WeatherDataProvider;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.WeatherUpdater;
import com.dradenix.dorsaren.AvatarResetEvent;
import com.dradenix.dorsaren.MJSceneDataManager;
import com.dradenix.dorsaren.MJSceneFragment;
import com.dradenix.dorsaren.MJSceneManager;
import com.dradenix.dorsaren.SceneClickFrameLayout;
import com.dradenix.dorsaren.SceneLoadSuccessEvent;
import com.dradenix.dorsaren.SceneSwitchEvent;
import com.dradenix.dorsaren.avatar.AvatarSkin;
import com.dradenix.dorsaren.skeletonad.LoadSkeletonAdBgCallBack;
import com.dradenix.dorsaren.skeletonad.OnSkeletonAdBgClickListener;
import com.dradenix.dorsaren.skeletonad.SkeletonAdBgAnimationPlayData;
import com.dradenix.dorsaren.skeletonad.SkeletonAdBgBridge;
import com.dradenix.dorsaren.skeletonad.SkeletonAdBgCallBack;
import com.dradenix.dorsaren.skeletonad.SkeletonAdBgResourceWrapper;
import com.dradenix.dorsaren.util.SceneLoger;
import com.dradenix.webview.EventJumpTool;
import com.garvenia.area.AreaManageActivity;
import com.garvenia.area.event.AddCityEvent;
import com.garvenia.area.event.ChangeCityEvent;
import com.garvenia.area.event.DeleteAreaEvent;
import com.rendazo.location.utils.SPUtil;
import com.squareup.picasso.Picasso;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Besides being the tab fragment, this class is the click listener for its title views, the
 * ad-background tag controller and avatar switch listener, the scene easter-egg handler, the
 * screenshot callback, the provider behind IMainShareAPI, and the source the drawer and indicator
 * query for first-city and card state.
 */
public class TabWeatherFragment extends TabFragment implements View.OnClickListener,
        IBgAdTagCtrl, AndroidFragmentApplication.Callbacks, IBgSwitchAvatarListener,
        SceneClickFrameLayout.EasterEggHandler,
        ScreenshotMonitorBack, IMainShareAPI, XDrawerLayout.IIsFirstCity,
        WeatherPageCircleIndicator.IIndicatorCount {
    /**
     * Message
     */
    private static final int HANDLER_CITY_CHANGE = 33;
    /**
     * Restarts the notification service, but only after the first-time notification setup has run.
     * Every city or data change removes any pending copy and sends a new one 1500 ms later, so a
     * burst of changes ends in a single restart.
     */
    private static final int HANDLER_NOTIFY_CHANGE = 55;
    /**
     * Re-attaches the background-ad listeners through changeAdBg. arg1 is 1 when a page switch
     * sends it and 0 when a data change sends it.
     */
    private static final int HANDLER_BG_CHANGE = 77;
    /**
     * Migrates and starts the notification once, 4000 ms after the view is created; it also sets
     * mNotificationInitialized.
     */
    private static final int HANDLER_SHOW_NOTIFICATION_FIRST_TIME = 98;
    /**
     * Developer FPS window check, sent 6000 ms after view creation.
     */
    private static final int HANDLER_CHECK_FPS_STATUS = 99;
    /**
     * Plays the avatar opening animation, 4000 ms after view creation.
     */
    private static final int HANDLER_PLAY_AVATAR_ANIMATION = 97;
    /**
     * Clears the opening-animation flag 10000 ms after view creation, which is 6000 ms after play
     * was requested, even if the animation has not ended.
     */
    private static final int HANDLER_PLAY_AVATAR_FORCE_FINISH_KAICHANG = 96;
    /**
     * Sent 1000 ms after rendering restarts while the scene is marked paused; the scene is paused
     * again if the flag is still set by then.
     */
    private static final int HANDLER_STOP_BG_ANIMATION_DELAY = 88;

    /**
     * Posted by WeatherObserver with the changed content URI in msg.obj.
     */
    private static final int HANDLER_WEATHER_DATA_CHANGE = 66;
    /**
     * Carries an AreaInfo in msg.obj and sets its state back to NORMAL 3000 ms after a SUCCESS.
     */
    private static final int UPDATE_CITY_STATE_TO_NORMAL = 988;

    /**
     * Request code for MainShareActivity; onActivityResult matches it to end the Chinese share
     * flow.
     */
    public static final int SHARE_REQUEST = 18;

    private static final String TAG = "TabWeatherFragment";
    /**
     * Static, so every instance shares one throttle timestamp through canClick.
     */
    private static long clickTime;
    /**
     * Static across instances. prepareShareData sets it with compareAndSet(false, true) before
     * registering the image listener, and ShareImageTask.onPostExecute clears it, so only one
     * non-Chinese share image is composed at a time.
     */
    private static volatile AtomicBoolean mShareInProgress = new AtomicBoolean(false);
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms; weather older than this still gets shared, but a
     * share-outdated toast is shown first.
     */
    private static final int HOUR_12 = 43200000;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms; within this window the SUCCESS status shows the
     * short-term data timestamp instead of the condition update time.
     */
    private static final long HOUR_2 = 2L * 60L * 60L * 1000L;
    private AdIntentParamsDelegate adIntentParamsDelegate;
    /**
     * 首站定位申请权限请求码
     */
    private static final int PERMISSION_CODE_LOCATION_GROUP = 331;
    /**
     * These request codes tell storage results apart from location results in onPermissionsDenied
     * and onPermissionsGranted.
     */
    private static final int PERMISSION_CODE_STORAGE_GROUP = 330;

    /**
     * 存储权限
     */
    public static final String[] STORAGE_GROUP = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    /**
     * 首站定位权限
     */
    public static final String[] LOCATION_GROUP = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    private LinearLayout llCityName;
    private WeatherPageCircleIndicator mIndicator;
    /**
     * The same list instance is handed to WeatherRecyclerAdapter, so it is cleared and refilled in
     * place, never replaced; adapter position i shows area i.
     */
    private List<AreaInfo> mAreaInfoList = new ArrayList<>();
    private RecyclerView mWeatherRecyclerView;
    private ScrollEnableLinearLayoutManager mWeatherLayoutManager;
    /**
     * Area of the current page, always taken from mAreaInfoList at currentAreaIndex; null when the
     * list is empty or the index is out of range.
     */
    private AreaInfo mCurArea;
    private WeatherRecyclerAdapter mAreaWeatherAdapter;
    private LinearLayout llWeatherUpdateStatus;
    private ImageView ivAddCity;
    private ImageView ivStatusIcon;
    private TextView tvAreaName;
    private TextView tvStatus;
    private RelativeLayout rlAbnormalArrowLayout;
    private WeatherObserver mWeatherObserver;
    private ImageView mIvShare;
    private MJThirdShareManager mShareManager;
    private boolean mFeedViewInitialed = false;
    private boolean mDynamicChecked = false;
    /**
     * Stays false until HANDLER_SHOW_NOTIFICATION_FIRST_TIME has run; until then
     * HANDLER_NOTIFY_CHANGE does nothing.
     */
    private boolean mNotificationInitialized = false;
    /**
     * Refreshed from the current area's weather on each data change; it picks the "today" or the
     * "tonight" wording in prepareShareData.
     */
    private boolean mIsDay = true;
    public boolean mIsStart;
    /**
     * setBlurBGAlpha returns at once while this is false.
     */
    private boolean mNeedBGAnimation = true;
    public ImageView mIvStatusBar;
    public ImageView mIvTitleBarBg;
    /**
     * Set by a widget city change and consumed in onResume, which reapplies the scene and clears
     * it.
     */
    private boolean mHasCityChangeByWidgetEvent = false;
    private SkeletonAdBgBridge adEggBridge;
    private long eggId;
    /**
     * Margins in pixels computed by setAdBgSign; kept as fields so the runnable it posts can reuse
     * them for the click overlay.
     */
    int topMargin;
    int leftMargin;
    private MJSceneManager mSceneManager;
    private MJSceneDataManager mSceneDataManager;
    FrameLayout sceneFrameLayout;
    private ImageView mSceneImageView;
    private ImageView mSceneImageViewBlur;
    /**
     * True after setBlurBGAlpha paused the scene at offset 0; it keeps pause and restart from
     * being called twice in a row, and HANDLER_STOP_BG_ANIMATION_DELAY checks it.
     */
    private boolean paused = false;
    private float mScreenWidth;
    private ProcessPrefer mProcessPrefer;
    private ProcessPrefer prefer;
    /**
     * Keyed by AreaInfo.getCacheKey(); a missing key is read as NORMAL by updateTitleBar. Created
     * with capacity 9 in onCreateView.
     */
    private ArrayMap<Integer, CITY_STATE> mCityStates;
    private Guide mCurrentShowingGuide;
    /**
     * Background ad last shown with a tag; onBgAdViewVisible compares the next ad against it to
     * decide whether to animate, and onBgAdViewGone clears it.
     */
    private AdBg mAdBg;
    /**
     * Page that was current on the previous weatherPageViewCallback; it is paused when a different
     * page becomes current.
     */
    private WeatherPageView mLastPageView;
    /**
     * Once getEggAdInfo passes the enabled check this becomes true, and later calls return early.
     */
    private boolean isAdBusy = false;
    private CorrectWeatherHelper correctWeatherHelper;
    /**
     * fromRecreate and fromChangeCity are set by recreateWeatherFragments and by a city-management
     * change; onResume reads them once and resets both.
     */
    private boolean fromRecreate = false;
    private boolean fromChangeCity = false;
    private TimeZone mTimeZone;

    /**
     * 分享图片生成时使用
     */
    private ArrayList<ShareImageManager.BitmapCompose> mBitmapList;
    /**
     * Set on a share tap and cleared on each early failure return and in onActivityResult; in
     * Chinese mode it blocks repeated taps while a share is being prepared.
     */
    private boolean mCnPrepareSharing = false;
    private ImageView mIvWeatherIcon;
    /**
     * 分享的图片的路径
     */
    private String mShareImgPath;
    private TextView mTvFeedsAddress;
    /**
     * True while the title bar is in feeds mode; showTitle toggles it, and feeds-mode taps on the
     * title ad are ignored.
     */
    private boolean isFeeds = false;
    private ImageView mTitleAdImageView;
    /**
     * Set once an UpdateTopTabEvent arrives; after that initData no longer loads the tab-top ad
     * image itself.
     */
    private boolean titleIsUpdate;
    private DefaultPrefer mDefaultPrefer;
    private CardShowPreferenceChangeListener mCardShowPreferenceChangeListener;
    private LinearLayout mLlRightIcon;
    private RelativeLayout mainTitleBar;
    private BGADStateListener bgadStateListener;
    /**
     * shareShowCity and shareCityName copy what controlStatusShow put in the status row, so the
     * share title bitmap shows the same city label.
     */
    private boolean shareShowCity = false;
    private String shareCityName = "";

    private CommonAdView mTitleAdView;
    private ValueAnimator mValueAnimator;
    private CommonAdControl commonAdControl;

    private TabAvatarView mTabAvatarView;
    private AdBgPresenter adBgPresenter;
    private ViewGroup mRootView;
    private ViewGroup mFeedsTitle;
    private ViewGroup mNormalTitle;
    private LinearLayout mLlAdBgSign;
    private TextView mTvAdBgSign;
    private ImageView mIvAdBgSignClick;
    /**
     * Loaded lazily on the first UPDATE state and reused afterwards.
     */
    private Animation mUpdateAnimation;
    private Handler mHandler;
    /**
     * Set when a city is added so the next page selection keeps the avatar window instead of
     * releasing it; reset after that selection.
     */
    private boolean mIsAddCity;
    /**
     * Last status reported by onBgAvatarSwitch: 1 turns the avatar on, 2 turns it off, and any
     * other value leaves the preference unchanged.
     */
    private int avatarStatus = 0;
    /**
     * The last alpha values passed to setTitleAdAlpha and setTitleBarAlpha; repeated calls with
     * the same value do nothing.
     */
    private float mTitleADLastAlpha;
    private float mTitleLastAlpha;

    /**
     * Adapter position of the current page; it is assigned together with mCurArea everywhere in
     * this class.
     */
    private int currentAreaIndex;
    private FunctionStat mFunctionStat;
    private ScreenMonitorManage mScreenMonitor;
    /**
     * Read once in onCreateView; true selects the Chinese share flow (loading dialog plus
     * MainShareActivity) over the third-party share manager.
     */
    private boolean mIsCn;
    /**
     * True between onStart and onStop; hasScreenBitmap ignores screenshots outside that window.
     */
    private boolean mIsVisible;

    /**
     * Passed as the callback of the scene data reload, so the scene is applied again only after
     * fresh data is in.
     */
    private void changeSceneToCurrentIndex() {
        changeSceneByEvent(getCurrentIndex());
    }

    /**
     * Runs 100 ms after the bottom ad closes, to reset the current page's feeds alpha.
     */
    private void restoreCurrentPageAfterAdClose() {
        WeatherPageView currentPage = getCurrentPageView();
        if (currentPage != null) {
            currentPage.updateFeedsAlphaOnce();
        }
    }

    /**
     * Adds the location marker to the right of both title texts with 4dp padding: the white marker
     * on the normal title and the black one on the feeds title.
     */
    private void addLocationFlagAppendAddressInfo() {
        tvAreaName.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen._4dp));
        tvAreaName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.location_tag, 0);
        mTvFeedsAddress.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen._4dp));
        mTvFeedsAddress.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.location_tag_black, 0);
    }

    /**
     * Showing or hiding a title child is instant, while the siblings that have to move slide over
     * 200 ms with no start delay.
     */
    private void addTitleBarAnimation() {
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(LayoutTransition.DISAPPEARING, 0);
        transition.setDuration(LayoutTransition.APPEARING, 0);
        transition.setDuration(LayoutTransition.CHANGE_APPEARING, 200);
        transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        llCityName.setLayoutTransition(transition);
    }

    /**
     * Returns true and stores the time only when more than duration ms have passed since the last
     * accepted click. Math.abs also lets it pass after the clock moves backwards. Example:
     * duration 500, last accepted at 1000, now 1400: 400 is not above 500, so false, and the stamp
     * stays at 1000, so a tap at 1501 is accepted.
     */
    public static boolean canClick(long duration) {
        if (Math.abs(System.currentTimeMillis() - clickTime) > duration) {
            clickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Does nothing for an out-of-range index. The scene switches only when the area has a weather
     * condition, but the avatar is refreshed for any valid area.
     */
    private void changeSceneByEvent(int index) {
        final AreaInfo areaInfo = getCurrentArea(index);
        if (areaInfo != null) {
            Weather mWeather = WeatherProvider.getInstance().getWeather(areaInfo);
            // The scene is chosen from the condition icon and the day/night flag of the area's own
            // time.
            if (mWeather != null && mWeather.mDetail != null && mWeather.mDetail.mCondition != null) {
                MJSceneManager.getInstance().switchScreenDefault(mWeather.mDetail.mCondition.mIcon, mWeather.mDetail.isDay());
                AvatarSkin.getInstance().changeSkin(false);
            }
            mTabAvatarView.refreshAvatar(areaInfo);
        }
    }

    /**
     * Runs the free-scene check on each resume.
     */
    private void checkFreeScene() {
        FreeSceneManager manager = new FreeSceneManager();
        manager.checkScene(getContext());
    }

    /**
     * Turns off card scrolling on every page except the current one; pages without a bound view
     * are skipped, and nothing happens while mCurArea is null.
     */
    private void checkVideo() {
        if (mAreaInfoList != null && mAreaInfoList.size() > 0) {
            for (AreaInfo areaInfo : mAreaInfoList) {
                if (mCurArea != null && !mCurArea.equals(areaInfo)) {
                    WeatherPageView pageView = getPageView(areaInfo);
                    if (pageView != null) {
                        pageView.setCardsScrollable(false);
                    }
                }
            }
        }
    }

    /**
     * Removes the compound drawables from both title texts.
     */
    private void clearLocationFlag() {
        tvAreaName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTvFeedsAddress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * The status row shows pCityName only when canShow is true, the show-city-name preference is
     * on, and the name is still non-empty after all whitespace is removed; for example "  " counts
     * as empty. The status icon is made invisible in both cases, so it keeps its space.
     */
    private void controlStatusShow(Weather weather, boolean canShow) {
        DefaultPrefer defaultPrefer = new DefaultPrefer();
        boolean isShowCityName = defaultPrefer.isShowCityName();
        // replaceAll("\\s+", "") catches names made only of spaces, tabs or newlines, which
        // TextUtils.isEmpty alone would let through.
        if (weather != null && weather.mDetail != null && !TextUtils.isEmpty(weather.mDetail.pCityName)
                && !TextUtils.isEmpty(weather.mDetail.pCityName.replaceAll("\\s+", ""))
                && canShow && isShowCityName) {
            shareShowCity = true;
            shareCityName = weather.mDetail.pCityName;
            llWeatherUpdateStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(weather.mDetail.pCityName);
            this.ivStatusIcon.setVisibility(View.INVISIBLE);
            return;
        }

        // Clearing these too keeps the share title bitmap from showing a city label that the
        // screen no longer shows.
        shareShowCity = false;
        shareCityName = "";
        MJLogger.i(TAG, "can't show city_name");
        llWeatherUpdateStatus.setVisibility(View.GONE);
        tvStatus.setText("");
        this.ivStatusIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Syncs the avatar preference with the background ad's request. Status 2 with the avatar on
     * turns it off, and status 1 with the avatar off turns it on; in those cases the three events
     * are posted. If the preference already matches, it returns without posting. Any other status
     * posts the events without changing the preference.
     */
    private void dealSwitchAvatar() {
        DefaultPrefer defaultPrefer = new DefaultPrefer();
        boolean curAvatarStatus = defaultPrefer.isAvatarSwitchOn();
        MJLogger.i("ADTESt", "adBg.avatarStatus=" + avatarStatus);
        MJLogger.i("ADTESt", "curAvatarStatus=" + curAvatarStatus);
        // SettingAssistKey is written together with the avatar switch so both preferences stay
        // equal.
        if (avatarStatus == 2 && curAvatarStatus) {
            defaultPrefer.setAvatarSwitchOn(false);
            defaultPrefer.setBoolean(new SettingAssistKey(), false);
        } else if (avatarStatus == 2 && !curAvatarStatus) {
            return;
        }
        if (avatarStatus == 1 && !curAvatarStatus) {
            defaultPrefer.setAvatarSwitchOn(true);
            defaultPrefer.setBoolean(new SettingAssistKey(), true);
        } else if (avatarStatus == 1 && curAvatarStatus) {
            return;
        }
        // These posts tell listeners to switch the avatar, close any avatar dialog and report a
        // state change with code 4.
        EventBus.getDefault().post(new SwitchAvatarEvent());
        EventBus.getDefault().post(new AvatarDismisDialogEvent());
        EventBus.getDefault().post(new AvatarStateChangedEvent(null, 4));
    }

    /**
     * Dismisses the feed guide with code 1 only if it is still showing, and drops the reference.
     */
    private void dismissFeedsPop() {
        if (mCurrentShowingGuide != null && !mCurrentShowingGuide.isDismissed()) {
            mCurrentShowingGuide.dismiss(1);
            mCurrentShowingGuide = null;
        }
    }

    /**
     * Starts a share from the current area. Outside Chinese mode, taps are throttled to one per
     * 500 ms, and a MJThirdShareManager performs the share. In Chinese mode prepareShareData shows
     * the dialog and launches the share screen itself, so this method only builds the data.
     */
    private void doShare(ShareFromType fromType) {

        // The throttle is skipped in Chinese mode, because there mCnPrepareSharing already blocks
        // repeat taps.
        if (!mIsCn && !TabWeatherFragment.canClick(500)) {
            return;
        }

        // Each failure return clears mCnPrepareSharing so that the next tap can try again.
        if (mCurArea == null || getContext() == null) {
            mCnPrepareSharing = false;
            Toast.makeText(getActivity(), getResources().getText(R.string.share_content_error), Toast.LENGTH_SHORT).show();
            return;
        }

        final Weather weather = WeatherProvider.getInstance().getWeather(mCurArea);
        if (weather == null) {
            mCnPrepareSharing = false;
            Toast.makeText(getActivity(), getResources().getText(R.string.share_content_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // prepareShareData returns null when the fragment has detached during Chinese preparation,
        // or when the data could not be built.
        final ShareContentConfig shareData = this.prepareShareData(weather);
        if (shareData == null) {
            return;
        }
        // The manager is created after prepareShareData, so the share image task may still be
        // composing when doShare runs.
        if (!mIsCn) {
            // Only a successful share completes the share-weather credit task, whose toast view is
            // added to the activity's content.
            mShareManager = new MJThirdShareManager(getActivity(), new ShareListener() {
                @Override
                public void onSuccess(ShareChannelType channelType) {
                    CreditTaskHelper.completeTask(getActivity(), CreditTaskType.SHARE_WEATHER, new ToastTool.AddViewListener() {
                        @Override
                        public void onAddView(View view, WindowManager.LayoutParams layoutParams) {
                            getActivity().getWindow().addContentView(view, layoutParams);
                        }
                    });

                }

                @Override
                public void onError(ShareChannelType channelType) {

                }

                @Override
                public void onCancel(ShareChannelType channelType) {

                }
            });
            mShareManager.doShare(fromType, shareData, true);
        }
    }

    /**
     * Runs on the share task thread. It draws a 75dp square: the day background first, then the
     * weather icon scaled to the full 75dp square. The result is written to filePath at JPEG-style
     * quality 80 and returned. Returns null when there is no weather detail for the saved current
     * area.
     */
    private Bitmap drawableShareThumb(String filePath) {
        new ProcessPrefer();
        Weather mWeather = WeatherProvider.getInstance().getWeather(
                MJAreaManager.getCurrentArea());
        if (mWeather == null || mWeather.mDetail == null) {
            return null;
        }
        boolean isDay = mWeather.mDetail.isDay();
        int icon = mWeather.mDetail.mCondition.mIcon;
        WeatherDrawable drawable = new WeatherDrawable(icon);
        Drawable weatherDrawableBackground = AppDelegate.getAppContext().getResources().getDrawable(R.drawable.wx_share_day);
        Paint shareImagePaint = new Paint();
        shareImagePaint.setAntiAlias(true);
        // The same 75dp square is used for the bitmap, the background bounds and the scaled icon.
        Bitmap shareImageBitmap = Bitmap.createBitmap(DeviceTool.dp2px(75), DeviceTool.dp2px(75), Bitmap.Config.ARGB_8888);
        Canvas shareImageCanvas = new Canvas(shareImageBitmap);
        shareImageCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

        if (weatherDrawableBackground != null) {
            weatherDrawableBackground.setBounds(0, 0, DeviceTool.dp2px(75), DeviceTool.dp2px(75));
            weatherDrawableBackground.draw(shareImageCanvas);
        }

        Bitmap weatherDrawableBitmap = BitmapFactory.decodeResource(AppDelegate.getAppContext().getResources(), drawable.getDrawableId(isDay));

        Bitmap weatherDrawableBitmapNew = Bitmap.createScaledBitmap(weatherDrawableBitmap, DeviceTool.dp2px(75), DeviceTool.dp2px(75), true);
        // The x offset is 75dp/2 - width/2; the scaled icon is exactly 75dp wide, so it is drawn
        // at x = 0.
        shareImageCanvas.drawBitmap(weatherDrawableBitmapNew, DeviceTool.dp2px(75) / 2 - weatherDrawableBitmapNew.getWidth() / 2, 0, shareImagePaint);
        // The decoded and scaled intermediate bitmaps are recycled once drawn; the composed bitmap
        // stays alive and is returned.
        if (weatherDrawableBitmap != null && !weatherDrawableBitmap.isRecycled()) {
            weatherDrawableBitmap.recycle();
            weatherDrawableBitmap = null;
        }

        if (weatherDrawableBitmapNew != null && !weatherDrawableBitmapNew.isRecycled()) {
            weatherDrawableBitmapNew.recycle();
            weatherDrawableBitmapNew = null;
        }

        // The thumbnail file is overwritten on each share, since thumbPath has no city part.
        FileTool.writeBitmap(filePath, shareImageBitmap, 80);
        return shareImageBitmap;
    }

    /**
     * Returns the saved areas, or an empty list when the manager returns null. The first location
     * area that has weather detail gets its cityId replaced by the resolved city ID, so that
     * getCurrentIndex can match it by cityId.
     */
    private List<AreaInfo> getAllAreas() {
        List<AreaInfo> areaInfos = MJAreaManager.getAllAreas();
        if (areaInfos == null) {
            areaInfos = new ArrayList<>();
        }
        // Only the first location area with detail is updated, because of the break.
        for (AreaInfo area : areaInfos) {
            if (!area.isLocation) {
                continue;
            }
            final Weather mWeather = WeatherProvider.getInstance().getWeather(area);
            if (mWeather != null && mWeather.mDetail != null) {
                area.cityId = (int) mWeather.mDetail.mCityId;
                break;
            }
        }
        return areaInfos;
    }

    /**
     * 80 ms alpha animation; fillAfter keeps the end alpha once it finishes.
     */
    private AlphaAnimation getAlphaAnimation(float start, float end) {
        AlphaAnimation animation = new AlphaAnimation(start, end);
        animation.setDuration(80);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Bounds-checked lookup: a negative index or one past the end gives null.
     */
    private AreaInfo getCurrentArea(int index) {
        if (index >= 0 && mAreaInfoList.size() > index) {
            return mAreaInfoList.get(index);
        }
        return null;
    }

    /**
     * 获取当前的日期的索引
     */
    public static int getCurrentDayIndex(Weather weather) {
        // Returns the forecast position whose date falls on the same DAY_OF_YEAR as now in the
        // city's time zone, or 1 when none matches or the list is missing. Example: a list of
        // yesterday, today, tomorrow returns 1; a list starting at today returns 0.
        int index = 1;
        if (weather != null && weather.mDetail != null && weather.mDetail.mForecastDayList != null
                && weather.mDetail.mForecastDayList.mForecastDay != null
                && !weather.mDetail.mForecastDayList.mForecastDay.isEmpty()) {
            List<ForecastDayList.ForecastDay> weatherDayDetailInfoList = weather.mDetail.mForecastDayList.mForecastDay;
            TimeZone timeZone = weather.mDetail.getTimeZone();
            Calendar date0 = Calendar.getInstance();
            Calendar currentCal = Calendar.getInstance();
            // Both calendars use the city's time zone, so the "same day" check follows the city's
            // local midnight and not the device's.
            date0.setTimeZone(timeZone);
            currentCal.setTimeZone(timeZone);
            final int sizeFinal = weatherDayDetailInfoList.size();
            for (int i = 0; i < sizeFinal; i++) {
                final ForecastDayList.ForecastDay weatherInfo = weatherDayDetailInfoList.get(i);
                if (weatherInfo != null) {
                    try {
                        date0.setTimeInMillis(weatherInfo.mPredictDate);
                        if (date0.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR)) {
                            return i;
                        }
                    } catch (Exception err) {
                        MJLogger.i(TAG, "Calendar ops error: " + err.getMessage());
                    }
                }
            }
        }
        return index;
    }

    /**
     * When weather backgrounds are disabled, the egg actor is hidden and the bridge reference
     * refreshed. Otherwise the first call only sets isAdBusy, and later calls return early.
     */
    private void getEggAdInfo() {
        if (!AdUtil.isWeatherBackgroundEnabled()) {
            adEggBridge = MJSceneManager.getInstance().getSkeletonAdBgBridge();
            if (adEggBridge != null) {
                adEggBridge.hideActor();
            }
            return;
        } else if (isAdBusy) {
            return;
        } else {
            isAdBusy = true;
        }
    }

    /**
     * Accepts the directory only if it contains enough expected files: .skel, .atlas, .png,
     * scene_blur.jpg or scene_preview.jpg. A scene folder needs 5, an egg folder needs 3. Returns
     * the folder path, or "" for a missing, empty or short folder. Example: an egg folder with one
     * each of .skel, .atlas and .png counts 3 and is accepted.
     */
    private String getLocalAdPath(File path, boolean isScene) {
        if (path != null && path.exists() && path.isDirectory()) {
            File[] mFiles = path.listFiles();
            if (mFiles != null && mFiles.length > 0) {

                int psc = 0;
                for (File file : mFiles) {
                    if (file != null && (file.getAbsolutePath().endsWith(".skel") || file.getAbsolutePath().endsWith(".atlas")
                            || file.getAbsolutePath().endsWith(".png") || file.getAbsolutePath()
                            .endsWith("scene_blur.jpg") || file.getAbsolutePath().endsWith("scene_preview.jpg"))) {
                        psc++;
                    }
                }

                // isScene picks the threshold: 5 for the scene folder, 3 for the egg folder.
                if (psc < (isScene ? 5 : 3)) {
                    MJLogger.d(TAG, "path File error---- count =" + psc);
                    return "";
                }
                return path.getPath();
            } else {
                MJLogger.d(TAG, "path File is empty");
                return "";
            }
        }
        return "";
    }

    /**
     * First location area in list order, or null.
     */
    private AreaInfo getLocationArea() {
        for (int i = 0; i < mAreaInfoList.size(); i++) {
            if (mAreaInfoList.get(i).isLocation) {
                return mAreaInfoList.get(i);
            }
        }
        return null;
    }

    /**
     * Converts to the user's temperature unit; the true argument is also used for the high
     * temperature in the share text, where the low temperature gets false.
     */
    private String getTemperature(int temperature) {
        return UNIT_TEMP.getValueStringByCurrentUnitTemp(temperature, true);
    }

    /**
     * Builds the share sentence. It needs at least two forecast days and covers days 0 to min(2,
     * size - 1): size 2 gives days 0 and 1, size 5 gives 0, 1 and 2. Only days that getShareTitle
     * labels today or tomorrow are added, each as condition, low~high and day wind. The sentence
     * ends with the publish date in month-day form. Returns "" for too little data and null when
     * an exception is caught.
     */
    private String getWeatherDspForShare(Weather weather) {

        if (weather == null) {
            return "";
        }

        // Fewer than two forecast days yields "" rather than a partial sentence.
        if (weather.mDetail == null || weather.mDetail.mForecastDayList == null || weather.mDetail.mForecastDayList.mForecastDay.size() <= 1) {
            return "";
        }

        StringBuilder shareTip = new StringBuilder(getString(R.string.mojitalk) + " " + weather.mDetail.mCityName + "，");
        try {
            MJLogger.d(TAG, " sendCity.mWeatherDayDetailInfoList.size() " + weather.mDetail.mForecastDayList.mForecastDay.size());
            int max;
            // Caps the loop at index 2, and at the last index for shorter lists.
            if (weather.mDetail.mForecastDayList.mForecastDay.size() > 2) {
                max = 2;
            } else {
                max = weather.mDetail.mForecastDayList.mForecastDay.size() - 1;
            }
            MJLogger.d(TAG, "daysCount = " + max);
            for (int i = 0; i <= max; i++) {
                MJLogger.d(TAG, " i == " + i);
                ForecastDayList.ForecastDay info = weather.mDetail.mForecastDayList.mForecastDay.get(i);
                String dayStr = getShareTitle(weather, info.mPredictDate);
                // getShareTitle returns null for days other than today and tomorrow in the city's
                // zone, so those days are skipped.
                if (!TextUtils.isEmpty(dayStr)) {
                    shareTip.append(dayStr).append(info.mConditionDay).append("，")
                            .append(UNIT_TEMP.getValueStringByCurrentUnitTemp(info.mTemperatureLow, false))
                            .append("~")
                            .append(UNIT_TEMP.getValueStringByCurrentUnitTemp(info.mTemperatureHigh, true))
                            .append("，")
                            .append(info.mWindDirDay)
                            .append(UNIT_SPEED.getCurSpeedStrFromMeterPerSecond(info.mWindSpeedDay, true))
                            .append("；");
                }
            }
            // The publish date comes from the detail timestamp, not from the current time.
            Date date = new Date();
            date.setTime(weather.mDetail.mTimeStamp);
            return shareTip.append(new SimpleDateFormat("M月d日",
                    this.getResources().getConfiguration().locale).format(date)).append(getString(R.string.publish))
                    .append("。").toString();

        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
        return null;
    }

    /**
     * Does nothing until a bridge has been obtained. Otherwise it hides the actor and tells the
     * card manager that the egg is gone for the current area.
     */
    private void hideEgg() {
        if (adEggBridge != null) {
            MJLogger.v(TAG, " onSuccess--  " + eggId + "   hideEgg ---  ");
            adEggBridge.hideActor();
            //隐藏首页按钮
            MainPageCardManager pageCardManager = MainPageCardManager.INSTANCE;
            pageCardManager.asAdEggListener();
            pageCardManager.onAdEggStateChanged(mCurArea, false);
        }
    }

    /**
     * 只有一个地区时,不显示小圆点
     */
    private void hideIndicatorWhenOnlyOneArea() {
        // With one area the indicator is hidden, unless new cards are shown and a location city
        // exists; then it stays. That single area is also saved as current. With two or more areas
        // the indicator is shown.
        mIndicator.clearAnimation();
        boolean needShowCard = isNeedShowNewCard() && hasLocationCity();
        // Saving the only area keeps the stored current area valid, for example right after the
        // others are deleted.
        if (mAreaInfoList.size() == 1) {
            if (!needShowCard) {
                mIndicator.setVisibility(View.GONE);
            }
            AreaInfo area = mAreaInfoList.get(0);
            MJAreaManager.saveCurrentArea(area);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }
        mIndicator.requestLayout();
    }

    /**
     * Sets every listed area to NORMAL and overwrites any state kept for the same keys.
     */
    private void initCityState() {
        for (AreaInfo cityInfo : mAreaInfoList) {
            mCityStates.put(cityInfo.getCacheKey(), CITY_STATE.NORMAL);
        }
    }

    /**
     * Initial load. It first starts the title ad, background ad and egg, then refills the area
     * list and states. Next it resolves the current index from the saved area, and moves the page
     * and indicator to it before the title update and the adapter refresh. The tab-top ad image is
     * loaded only if no event has set it yet.
     */
    private void initData() {
        SPUtil.init(getActivity());
        updateTitleAndBg();
        mAreaInfoList.clear();
        mAreaInfoList.addAll(getAllAreas());
        initCityState();
        // The assignment inside the argument sets currentAreaIndex and mCurArea in one step, so
        // they cannot diverge.
        mCurArea = getCurrentArea(currentAreaIndex = getCurrentIndex());
        mWeatherRecyclerView.scrollToPosition(currentAreaIndex);
        mIndicator.setCurrentItem(currentAreaIndex);
        updateTitleBar();
        mAreaWeatherAdapter.notifyDataSetChanged();
        hideIndicatorWhenOnlyOneArea();
        MainFragment mainFragment = getMainFragment();
        // The title image is loaded only for a self-priority tab ad whose top image is valid.
        if (getContext() != null && !titleIsUpdate && mTitleAdImageView != null && mainFragment != null) {
            AdTabAndBlocking adData = mainFragment.adData;
            if (adData != null) {
                AdTab adTab = adData.tab;
                if (adTab != null && adTab.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY && adTab.isTabTopValid()) {
                    Picasso.with(getContext().getApplicationContext()).load(mainFragment.adData.tab.tabTop.imageUrl).into(mTitleAdImageView);
                }
            }
        }
        // Created here, after initView, so changeAdBg has no presenter before the first initData.
        adBgPresenter = new AdBgPresenter(getContext());
        // The cache read is posted 300 ms later so it runs after the first layout.
        this.mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MePresenter.readCacheFile();
            }
        }, 300L);

    }

    /**
     * Runs once per view creation, because onCreateView resets mDynamicChecked.
     */
    private void initDynamicCheck() {
        if (mDynamicChecked) {
            return;
        }
        mDynamicChecked = true;
        DynamicLoadManager.checkOnStartSync(getActivity());
    }

    /**
     * Called from onResume. It runs the dynamic-load check on an IO thread once per view creation;
     * the flag is set before the task is queued, so quick repeated resumes do not queue it twice.
     */
    private void initFeedViewsOnThread() {
        if (mFeedViewInitialed) {
            return;
        }
        mFeedViewInitialed = true;
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {

                initDynamicCheck();
            }
        }, ThreadType.IO_THREAD);
    }

    /**
     * Wires the title views. The name, the status row and both add-city views all lead to area
     * management through onClick. mTitleAdView must already be found, which onCreateView does
     * before calling this.
     */
    private void initView(View rootView) {
        llCityName = (LinearLayout) rootView.findViewById(R.id.rl_city_name);
        llCityName.setOnClickListener(this);
        llWeatherUpdateStatus = (LinearLayout) rootView.findViewById(R.id.ll_status);
        llWeatherUpdateStatus.setOnClickListener(this);
        this.rlAbnormalArrowLayout = (RelativeLayout) rootView.findViewById(R.id.rl_abnormal_arrow_layout);
        rlAbnormalArrowLayout.setOnClickListener(this);
        addTitleBarAnimation();
        tvAreaName = (TextView) rootView.findViewById(R.id.area_name_tv);
        tvAreaName.setOnClickListener(this);
        ivAddCity = (ImageView) rootView.findViewById(R.id.iv_add_city);
        rootView.findViewById(R.id.add_city_click_area).setOnClickListener(this);
        tvStatus = (TextView) rootView.findViewById(R.id.status_text);
        mIvShare = (ImageView) rootView.findViewById(R.id.share_iv);
        mTitleAdView.setOnClickListener(this);
        mLlRightIcon = (LinearLayout) rootView.findViewById(R.id.ll_right_icon);
        ivAddCity.setOnClickListener(this);
        ivAddCity.setBackgroundDrawable(new MJStateDrawable(R.drawable.open_plus));
        mIvShare.setOnClickListener(this);
        mIvShare.setBackgroundDrawable(new MJStateDrawable(R.drawable.title_bar_share_white));

        // 标题栏高度加上状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The title bar grows by the status bar height so its background also covers the
            // status bar area.
            if (mainTitleBar != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainTitleBar.getLayoutParams();
                layoutParams.height = (int) (DeviceTool.getDimension(R.dimen.main_title_bar_height) + DeviceTool.getStatusBarHeight());
                mainTitleBar.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * UPDATE and RETRY count as in progress; updateCurPageView uses this to avoid asking a page to
     * update twice.
     */
    private boolean isInUpdateState(WeatherPageView curCityView) {
        if (curCityView == null) {
            return false;
        }
        return CITY_STATE.UPDATE == mCityStates.get(curCityView.getCityArea().getCacheKey()) ||
                CITY_STATE.RETRY == mCityStates.get(curCityView.getCityArea().getCacheKey());
    }

    /**
     * Builds the share content for the current area. Two texts are made: a two-line
     * today-or-tonight plus tomorrow summary, and a longer sentence. Image and thumbnail paths are
     * set, and the builder's config is captured by the image listeners. Non-Chinese mode waits for
     * page images and composes them on ShareImageTask. Chinese mode shows a loading dialog and
     * then launches MainShareActivity.
     */
    private ShareContentConfig prepareShareData(Weather weather) {

        // Cleared first so getBitmapList returns null until this share's images are ready.
        mBitmapList = null;
        String shortURL;
        ShareContentConfig.Builder shareBuilder = null;
        if (weather != null) {
            try {
                // Registers this fragment as the IMainShareAPI source, so the share screen can
                // read getImgPath and getBitmapList; onDestroy unregisters it.
                APIManager.register(IMainShareAPI.class, this);
                // The warning does not stop the share.
                if (System.currentTimeMillis() - weather.mDetail.mTimeStamp > HOUR_12) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.share_content_outdate), Toast.LENGTH_SHORT).show();
                }
                final String tomMojiTalk = getWeatherDspForShare(weather);
                long cityId = weather.mDetail.mCityId;
                // Falls back to index 1 when no forecast day matches today.
                int index = getCurrentDayIndex(weather);
                ForecastDayList.ForecastDay dayDetailInfo = weather.mDetail.mForecastDayList.mForecastDay.get(index);
                String cityname = weather.mDetail.mCityName + " " + weather.mDetail.mCondition.mCondition + " ";
                UNIT_TEMP.getValueStringByCurrentUnitTemp(weather.mDetail.mCondition.mTemperature, true);

                String shareDSPNotodayTmr;
                // During the day the first line is today's condition (with " to " night condition
                // when they differ) and high/low. At night it is the night condition and the low
                // only. Example: day, Sunny/Cloudy, 25/15 gives today Sunny to Cloudy 25/15 with
                // the unit on the low.
                if (mIsDay) {
                    String dayCondition = "" + getString(R.string.share_tody);
                    if (!dayDetailInfo.mConditionDay.equals(dayDetailInfo.mConditionNight)) {
                        dayCondition = dayCondition + dayDetailInfo.mConditionDay + getString(R.string.share_to)
                                + dayDetailInfo.mConditionNight;
                    } else {
                        dayCondition = dayCondition + dayDetailInfo.mConditionDay;
                    }
                    shareDSPNotodayTmr = dayCondition + " "
                            + UNIT_TEMP.getValueStringByCurrentUnitTemp(dayDetailInfo.mTemperatureHigh, false)
                            + "/" + UNIT_TEMP.getValueStringByCurrentUnitTemp(dayDetailInfo.mTemperatureLow, true) + "\n";
                } else {
                    shareDSPNotodayTmr = getString(R.string.share_tonight) + dayDetailInfo.mConditionNight + " "
                            + UNIT_TEMP.getValueStringByCurrentUnitTemp(dayDetailInfo.mTemperatureLow, true) + "\n";
                }

                // 明天
                if (index + 1 < weather.mDetail.mForecastDayList.mForecastDay.size()) {
                    // A tomorrow line is added only when a forecast day exists after the current
                    // one.
                    String tomorrow = shareDSPNotodayTmr + getString(R.string.share_tomorrow);
                    dayDetailInfo = weather.mDetail.mForecastDayList.mForecastDay.get(index + 1);
                    String dayCondition = dayDetailInfo.mConditionDay.equals(dayDetailInfo.mConditionNight)
                            ? tomorrow + dayDetailInfo.mConditionDay
                            : tomorrow + dayDetailInfo.mConditionDay + getString(R.string.share_to) + dayDetailInfo.mConditionNight;
                    shareDSPNotodayTmr = dayCondition + " "
                            + UNIT_TEMP.getValueStringByCurrentUnitTemp(dayDetailInfo.mTemperatureHigh, false)
                            + "/" + UNIT_TEMP.getValueStringByCurrentUnitTemp(dayDetailInfo.mTemperatureLow, true);
                }
                // The link carries the city ID, or a fixed default ID when the city ID is zero or
                // negative.
                shortURL = "http://m.weather-share.example/param?internal_id=" + (cityId > 0 ? cityId : 33) + "&from=app";
                String shareDspForWX = tomMojiTalk + getString(R.string.share_look_deatil);

                // The share image path is per city, so areas do not overwrite each other's image;
                // the thumbnail uses one fixed file.
                String path = FileTool.getFilesDirOrDefault(getContext(), "share").getAbsolutePath()
                        + File.separator + "MJSharePic" + weather.mDetail.mCityId + ".png";
                mShareImgPath = path;
                // Final locals so the listeners below can capture them.
                final String thumb = FileTool.getFilesDirOrDefault(getContext(), "share").getAbsolutePath()
                        + File.separator + "share_thumb.jpg";
                final WeatherPageView curCityView = getCurrentPageView();
                final ShareContentConfig.Builder builder1 = new ShareContentConfig.Builder(cityname, shareDSPNotodayTmr);
                shareBuilder = builder1;
                builder1.setShareContent(shareDspForWX);
                builder1.setDescription(shareDspForWX);
                builder1.setDescription(shareDspForWX);
                builder1.setLocalImagePath(mShareImgPath);
                builder1.setThumbImagePath(thumb);
                builder1.setShareUrl(shortURL);

                // WeChat friends get the picture form of the share; other channels keep the
                // default type.
                builder1.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);

                // Built here so the Chinese listener can pass this config to the share screen.
                final ShareContentConfig config = builder1.build();

                //长微博和微信分享的额外图片
                if (curCityView != null) {
                    // Only the caller that flips mShareInProgress from false to true registers the
                    // listener. In non-Chinese mode, a share started while one is composing
                    // registers nothing.
                    if (!mIsCn && mShareInProgress.compareAndSet(false, true)) {
                        curCityView.setShareImgListener(new WeatherListAdapter.WeatherShareImgListener() {
                            @Override
                            public void onShareImagesReady(List<ShareImageManager.BitmapCompose> bitmapList) {
                                if (!isAdded() || isDetached() || getActivity() == null) {
                                    return;
                                }

                                new ShareImageTask(mShareImgPath, thumb, getString(R.string.share_weather), bitmapList).execute(ThreadType.CPU_THREAD, new Void[0]);

                            }
                        });
                    } else {
                        // The Chinese flow is the only one that shows the dialog; it waits for the
                        // page to deliver its images.
                        if (mIsCn) {
                            if (!isAdded() || isDetached() || getActivity() == null) {
                                mCnPrepareSharing = false;
                                return null;
                            }
                            // The loading dialog content is fixed at 120dp square and has no
                            // dimmed background.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    DeviceTool.dp2px(120), DeviceTool.dp2px(120));

                            MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(getActivity());
                            builder.setLoadingMessage(getActivity().getString(R.string.capture_screen));
                            builder.setShowBackground(false);
                            builder.setContentLayoutParams(params);

                            final MJDialog dialog = builder.build();
                            dialog.show();

                            curCityView.setShareImgListener(new WeatherListAdapter.WeatherShareImgListener() {
                                @Override
                                public void onShareImagesReady(List<ShareImageManager.BitmapCompose> bitmapList) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (!isAdded() || isDetached() || getActivity() == null) {
                                        mCnPrepareSharing = false;
                                        return;
                                    }

                                    if (bitmapList != null) {
                                        mBitmapList = (ArrayList<ShareImageManager.BitmapCompose>) bitmapList;
                                    }
                                    // MainShareActivity returns with SHARE_REQUEST;
                                    // onActivityResult then clears mCnPrepareSharing and restores
                                    // the cards.
                                    MainShareActivity.Companion.launch(TabWeatherFragment.this, config, SHARE_REQUEST, mShareImgPath);

                                }
                            });
                        }
                    }
                    MJLogger.i(TAG, "share image create getShareBitmap");
                } else {
                    // Without a current page no images can be produced, so the Chinese flag is
                    // released; the config is still returned.
                    mCnPrepareSharing = false;
                }
            } catch (Exception e) {
                // On failure the flag is reset, and the share manager, if one exists, is told
                // preparation failed.
                MJLogger.e(TAG, e);
                mCnPrepareSharing = false;

                if (mShareManager != null) {
                    mShareManager.prepareSuccess(false);
                }
            }
        } else {
            mCnPrepareSharing = false;
        }

        // Returns null only if weather was null or an exception was thrown before the builder was
        // assigned.
        return shareBuilder != null ? shareBuilder.build() : null;
    }

    /**
     * Watches the whole weathers URI with notifyForDescendants true, so a change to any city's
     * entry under it fires onChange.
     */
    private void registerObserver() {
        if (getActivity() != null) {
            // The observer is bound to mHandler as it is at this moment.
            mWeatherObserver = new WeatherObserver(mHandler);
            getActivity().getContentResolver().registerContentObserver(
                    WeatherDataProvider.getWeathersUri(getActivity().getPackageName()), true, mWeatherObserver);
        }
    }

    /**
     * Same refresh as initData without resetting states or moving the list; callers scroll and
     * notify the adapter themselves.
     */
    private void reloadData() {
        mAreaInfoList.clear();
        mAreaInfoList.addAll(getAllAreas());
        mCurArea = getCurrentArea(currentAreaIndex = getCurrentIndex());
        updateTitleBar();
        hideIndicatorWhenOnlyOneArea();
    }

    /**
     * 尝试保存第一城市的 定位的日期
     */
    private void saveCurrentDate(final Weather weather) {
        // Only a location area gets the background check; any other area hides the city label at
        // once. The result true shows the label and false hides it, and onPostExecute applies it
        // on the main thread.
        if (mCurArea != null && mCurArea.isLocation) {
            new MJAsyncTask<Void, Boolean, Boolean>(ThreadPriority.NORMAL) {

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Skips the record and hides the label for unresolved cities (ID 0), for a
                        // non-zero country, and for a missing detail.
                        if (weather == null || weather.mDetail == null || weather.mDetail.mCityId == 0 || weather.mDetail.country != 0) {
                            return false;
                        }
                        // Nothing is recorded while the app is in the background.
                        if (!new MJLifecycleHandler().isForeground()) {
                            return false;
                        }

                        String areaID = String.valueOf(weather.mDetail.mCityId);
                        String results = CityTimesDAO.getInstance(AppDelegate.getAppContext()).getLocationTimes(areaID);
                        //存储格式: 1964年8月5日,1964年8月6日
                        Calendar calendar = Calendar.getInstance();
                        // Stored as year年month月day日; Calendar months start at 0, hence + 1.
                        String date = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                        if (TextUtils.isEmpty(results)) {
                            CityTimesDAO.getInstance(AppDelegate.getAppContext()).insertLocationTimes(areaID, date);
                            return true;
                        } else {
                            // Up to three distinct days are kept. Example: with "d1,d2" stored and
                            // today d3, d3 is appended and true returned. With "d1,d2,d3" and
                            // today d3, true is returned unchanged. The next day d4 finds three
                            // entries whose last is not d4, so the result is false.
                            String oldDate[] = results.split(",");
                            if (oldDate.length < 3 || oldDate[oldDate.length - 1].equals(date)) {
                                if (!oldDate[oldDate.length - 1].equals(date)) {
                                    String newDate = results + "," + date;
                                    CityTimesDAO.getInstance(AppDelegate.getAppContext()).updateLocationTimes(areaID, newDate);
                                }
                                return true;

                            }
                        }
                        return false;
                    } catch (Exception ex) {
                        MJLogger.e(TAG, ex);
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // Runs on the main thread, so updating the views is allowed here.
                    controlStatusShow(weather, aBoolean);
                }
            }.execute(ThreadType.IO_THREAD, new Void[0]);
        } else {
            // Non-location areas always hide the city label.
            controlStatusShow(weather, false);
        }


    }

    /**
     * Places the tag from the ad's fractional coordinates. Example: coordinateY 0.5 on a 2000 px
     * screen with an 80 px status bar gives topMargin 960 when not full screen and 1000 when full
     * screen; coordinateX 0.3 at 1080 px width gives leftMargin 324.
     */
    private void setAdBgSign(final AdBg adBg) {
        // On full-screen displays the status bar is part of the height the fraction is applied to.
        if (DeviceTool.isFullScreenDisplay()) {
            topMargin = (int) (adBg.coordinateY * DeviceTool.getScreenHeight());
        } else {
            topMargin = (int) (adBg.coordinateY * (DeviceTool.getScreenHeight() - DeviceTool.getStatusBarHeight()));
        }
        leftMargin = (int) (adBg.coordinateX * DeviceTool.getScreenWidth());
        if (mTvAdBgSign != null) {
            mTvAdBgSign.setText(adBg.tagContent);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlAdBgSign.getLayoutParams();
        params.topMargin = topMargin;
        params.leftMargin = leftMargin;

        mLlAdBgSign.setLayoutParams(params);

        // The overlay is sized in a posted runnable because the tag's width and height are only
        // known after the new margins are laid out.
        if (mIvAdBgSignClick != null) {
            if (adBg.isClickable) {

                // The overlay takes the tag's margins and size so taps on the tag reach
                // iv_ad_bg_sign_click.
                mIvAdBgSignClick.post(new Runnable() {
                    @Override
                    public void run() {
                        mIvAdBgSignClick.setClickable(true);
                        mIvAdBgSignClick.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvAdBgSignClick.getLayoutParams();
                        params.topMargin = topMargin;
                        params.leftMargin = leftMargin;
                        params.height = mLlAdBgSign.getHeight();
                        params.width = mLlAdBgSign.getWidth();

                        mIvAdBgSignClick.setLayoutParams(params);
                    }
                });

            } else {
                mIvAdBgSignClick.setVisibility(View.GONE);
                mIvAdBgSignClick.setClickable(false);
            }
        }
    }

    private void setAddressInfo(String temperature) {
        tvAreaName.setText(UIHelper.getLocationName(getActivity()));
        String feedTitle = temperature.trim() + " " + UIHelper.getLocationName(getActivity());
        mTvFeedsAddress.setText(feedTitle);
        // Posted because getLayout() is null until the text has been laid out; if the layout is
        // still null, nothing is logged.
        tvAreaName.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = tvAreaName.getLayout();
                int line = 0;
                if (layout != null) {
                    int ellipsisCount = layout.getEllipsisCount(line);
                    if (ellipsisCount > 0) {
                        MJLogger.d(TAG, "Text is ellipsized");
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.EXCEED_TITLE_SHOW, "0");
                    } else {
                        MJLogger.d(TAG, "Text is not ellipsized");
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.EXCEED_TITLE_SHOW, "1");
                    }
                }
            }
        });
    }

    /**
     * Inputs 0 to 1 fade the title and status bar backgrounds. The background alpha is (1 - alpha)
     * * 102, so alpha 1 gives 0 and alpha 0.5 gives 51, and the normal title is forced fully
     * opaque. Inputs of 2 or more fade the normal title itself. Values strictly between 1 and 2
     * change nothing.
     */
    private void setTitleAlpha(float alpha) {
        if (alpha <= 1) {
            alpha = 1 - alpha;
            if (mIvTitleBarBg != null) {
                // 102 is the largest background alpha, about 40% of 255.
                int bgAlpha = (int) (alpha * 102.0f);

                Drawable drawable = mIvTitleBarBg.getBackground();
                if (drawable != null) {
                    drawable.setAlpha(bgAlpha);
                }

                if (mIvStatusBar != null) {
                    Drawable statusDrawable = mIvStatusBar.getBackground();
                    if (statusDrawable != null) {
                        statusDrawable.setAlpha(bgAlpha);
                    }
                }
                if (mNormalTitle != null && mNormalTitle.getAlpha() != 1.0f) {
                    mNormalTitle.setAlpha(1);
                }
            }
        } else if (alpha >= 2) {

            // Normal title alpha is 1 - 0.8 * (3 - alpha): input 2 gives 0.2, 2.5 gives 0.6, and 3
            // gives 1.
            if (mNormalTitle != null) {
                mNormalTitle.setAlpha(1 - 0.8f * (3 - alpha));
            }
        }

    }

    /**
     * Offers the weather feedback popup when the short-term data asks for confirmation, the drawer
     * is closed and the weather tab is shown. It appears at most once in any eight days by
     * day-of-year.
     */
    private void showBottomFeed(Weather weather) {
        if (weather.mDetail != null && weather.mDetail.mShortData != null && weather.mDetail.mShortData.confirmInfo != null
                && weather.mDetail.mShortData.confirmInfo.isConfirm == 1) {
            if (getMainFragment().getDrawerLayout() != null && !getMainFragment().getDrawerLayout().isDrawerVisible(Gravity.START)) {
                if (getMainFragment().getCurrentTab() == TAB_TYPE.WEATHER_TAB) {
                    if (prefer == null) {
                        prefer = new ProcessPrefer();
                    }
                    Calendar instance = Calendar.getInstance();
                    int currentTime = instance.get(Calendar.DAY_OF_YEAR);
                    // dayCount is negative after the year rolls over. Example: last shown on day
                    // 360 and today is day 5 gives -355, which also shows the popup. Last shown on
                    // day 10 and today 15 gives 5, so no popup.
                    int dayCount = currentTime - prefer.getLastCorrectDay();
                    // More than 7 days, or a negative count, shows the popup and stores today.
                    if (dayCount > 7 || dayCount < 0) {
                        if (correctWeatherHelper == null) {
                            correctWeatherHelper = new CorrectWeatherHelper(getContext(), weather);
                        }
                        correctWeatherHelper.showFeedbackPopup(mRootView);
                        prefer.setLastCorrectDay(currentTime);
                    }
                }
            }
        }
    }

    /**
     * Loads and plays the scene egg from path. The folder must contain valid "egg" and "scene"
     * subfolders, checked by getLocalAdPath; otherwise it hides the egg, or returns quietly when
     * only the subfolders fail. The card manager is told the egg is on before loading. If both
     * paths are already loaded, it stops there without reloading.
     */
    private void showDynamicEgg(String path, boolean animationEnable_IsPlayDynamic) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            MJLogger.d(TAG, "path File doesn't exist");
            hideEgg();
            return;
        }
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            MJLogger.d(TAG, "path File is empty");
            hideEgg();
            return;
        }
        String eggPath = "";
        String scenePath = "";
        // If several children share a suffix, the last one listed wins.
        for (File child : files) {
            if (child != null) {
                if (child.getAbsolutePath().endsWith("egg") && child.isDirectory()) {
                    eggPath = getLocalAdPath(child, false);
                } else if (child.getAbsolutePath().endsWith("scene") && child.isDirectory()) {
                    scenePath = getLocalAdPath(child, true);
                }
            }
        }
        // Both resources are required; a missing one returns without hiding an egg already shown.
        if (TextUtils.isEmpty(eggPath) || TextUtils.isEmpty(scenePath)) {
            return;
        }

        SkeletonAdBgResourceWrapper skeletonAdBgResourceWrapper = new SkeletonAdBgResourceWrapper(eggPath, scenePath, eggId, animationEnable_IsPlayDynamic);
        adEggBridge = MJSceneManager.getInstance().getSkeletonAdBgBridge();
        if (adEggBridge == null) {
            return;
        }
        MJLogger.v(TAG + "dev", "----ad egg state ");
        //显示首页按钮
        MainPageCardManager pageCardManager = MainPageCardManager.INSTANCE;
        // The card manager is told the egg is on before the resource loads, and hideEgg turns it
        // off again if loading or playing fails.
        pageCardManager.asAdEggListener();
        pageCardManager.onAdEggStateChanged(mCurArea, true);
        ArrayList<String> mEggPathList = null;
        // getLoadedPaths must hold at least two entries before the already-loaded check is made.
        if (adEggBridge.getLoadedPaths() != null && adEggBridge.getLoadedPaths().length >= 2) {
            mEggPathList = new ArrayList<String>(Arrays.asList(adEggBridge.getLoadedPaths()));

            if (mEggPathList.contains(eggPath) && mEggPathList.contains(scenePath)) {
                return;
            }
        }


        // Load, then play, then register the click. Load and play errors both end in hideEgg.
        adEggBridge.loadResource(skeletonAdBgResourceWrapper, new LoadSkeletonAdBgCallBack() {
            @Override
            public void onLoadSuccess(long id) {
                MJLogger.d(TAG, "onLoadResourceSuccess success");
                // True when the ad disappears after a click and its ID is already in the dismissed
                // set.
                boolean isPlayDynamic = commonAdControl != null && commonAdControl.getAdInfo() != null &&
                        commonAdControl.getAdInfo().is_disappear == 1 && AdParams.DISAPPEARED_AD_IDS.contains(commonAdControl.getAdInfo().id);
                // After negation, true means play the dynamic animation; an already-dismissed
                // disappearing ad plays only the static form.
                isPlayDynamic = !isPlayDynamic;
                adEggBridge.playAnimation(new SkeletonAdBgAnimationPlayData(isPlayDynamic), new SkeletonAdBgCallBack() {
                    @Override
                    public void onError(long id2, @NotNull Exception error) {
                        MJLogger.d(TAG, "onPlayFailed");
                        hideEgg();
                    }

                    @Override
                    public void onSuccess(long id2) {
                        // The impression is recorded only after playback succeeds.
                        if (commonAdControl != null) {
                            commonAdControl.recordShow();
                        }
                        MJLogger.d(TAG, "onPlaySuccess success");
                        if (mLlAdBgSign != null) {
                            mLlAdBgSign.clearAnimation();
                            mLlAdBgSign.setVisibility(View.GONE);
                        }
                        if (mIvAdBgSignClick != null) {
                            mIvAdBgSignClick.setVisibility(View.GONE);
                            mIvAdBgSignClick.setClickable(false);
                        }

                        // While the egg plays, the background ad tag and its click overlay are
                        // hidden, and clicks go to the egg.
                        adEggBridge.setOnClickListener(new OnSkeletonAdBgClickListener() {
                            @Override
                            public void onClick(long id2) {

                                if (commonAdControl != null) {
                                    commonAdControl.setClick(null, adIntentParamsDelegate);
                                    // For ads that disappear after a click, the egg is cleared and
                                    // the ad ID stored, so later loads play the static form.
                                    if (commonAdControl.getAdInfo() != null && commonAdControl.getAdInfo().is_disappear == 1) {
                                        // The clear and the set update run on the main looper,
                                        // since the click may be delivered on another thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adEggBridge.clear();
                                                if (commonAdControl != null && commonAdControl.getAdInfo() != null && !AdParams.DISAPPEARED_AD_IDS.contains(commonAdControl.getAdInfo().id)) {
                                                    AdParams.DISAPPEARED_AD_IDS.add(Long.valueOf(commonAdControl.getAdInfo().id));
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onLoadError(long id, @NotNull Exception error) {
                MJLogger.d(TAG, "onLoadResourceFailed");
                hideEgg();
            }
        });
    }


    /**
     * Shows the daily weather dialog. The settings icon opens the message settings without closing
     * the dialog; only the close button dismisses it.
     */
    private void showEveryWeatherDialog(String title, String describe) {
        if (getActivity() == null) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_everyday_weather_dialog, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.WidgetTheme_Dialog);
        dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleText = (TextView) contentView.findViewById(R.id.tv_everyday_title);
        TextView describeText = (TextView) contentView.findViewById(R.id.tv_everyday_describe);
        ImageView settingIcon = (ImageView) contentView.findViewById(R.id.iv_everyday_setting);
        TextView closeBtn = (TextView) contentView.findViewById(R.id.btn_everyday_know);

        titleText.setText(title);
        describeText.setText(describe);

        // The data URI tells SettingActivity which settings item to open.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                settingIntent.setData(Uri.parse("setting_item_message"));
                startActivity(settingIntent);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the feed guide 50 ms later, and only once per user as recorded by UserGuidePrefence.
     * It is skipped if the fragment lost its activity or view in the meantime; the guide is stored
     * so dismissFeedsPop can close it.
     */
    private void showFeedsPopupwindow() {
        mIvWeatherIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                UserGuidePrefence userGuidePrefence = new UserGuidePrefence();
                // The guide is anchored by a rect at 5dp, 60dp.
                if (!userGuidePrefence.isHomepageFeed()) {
                    Rect rect = new Rect(DeviceTool.dp2px(5), DeviceTool.dp2px(60), 0, 0);
                    mCurrentShowingGuide = GuideShowManager.showMainFeedGuide(rect, getActivity());
                }
            }
        }, 50);
    }

    /**
     * Uses the same observer instance that registerObserver created.
     */
    private void unregisterObserver() {
        if (getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(mWeatherObserver);
        }
    }

    /**
     * Requests an update only when the page exists and its area is not already in UPDATE or RETRY.
     */
    private void updateCurPageView(final WeatherPageView curCityView, WeatherUpdater.UPDATE_TYPE update_type) {
        if (curCityView != null && !isInUpdateState(curCityView)) {
            MJLogger.d("pageupdate", "updateCurCity: " + curCityView.getCityArea());
            curCityView.requestWeatherUpdate(false, update_type);
        }
    }

    /**
     * Like updateCurPageView, but with the first argument true and no update type, after location
     * permission has changed.
     */
    private void updateCurPageViewAfterPermissionChange() {
        final WeatherPageView curCityView = getCurrentPageView();
        if (curCityView != null && !isInUpdateState(curCityView)) {
            MJLogger.d("pageupdate", "updateCurCity: " + curCityView.getCityArea());
            // The true argument is used only on this permission path.
            curCityView.requestWeatherUpdate(true, null);
        }


    }

    /**
     * Loads the title ad at its fixed ad position.
     */
    private void updateTitleAd() {
        if (mTitleAdView != null) {
            mTitleAdView.loadAd(null, AdCommonInterface.AdPosition.POS_GAME_GATE);
        }

    }

    /**
     * Redraws the title for mCurArea: its name, temperature, icon, location marker and the status
     * row for its update state. It returns early if the fragment is not attached or not the
     * visible tab, or the area has no name. A state with no stored entry is treated as NORMAL.
     */
    private void updateTitleBar() {
        if (getActivity() == null || isDetached() || !isAdded() || !getUserVisibleHint()) {
            MJLogger.i(TAG, "updateTitleBar fragment not visible, return");
            return;
        }
        MJLogger.i(TAG, "updateTitleBar mCurArea:" + mCurArea);
        if (mCurArea == null || mCurArea.cityName == null) {
            return;
        }

        // Defaults to NORMAL so an area never given a state shows the normal title.
        CITY_STATE state = CITY_STATE.NORMAL, temState = mCityStates.get(mCurArea.getCacheKey());
        if (temState != null) {
            state = temState;
        }

        MJLogger.i(TAG, "updateTitleBar state:" + state);
        String temp = "";
        Weather mWeather = WeatherProvider.getInstance().getWeather(mCurArea);
        if (mWeather != null && mWeather.mDetail != null && mWeather.mDetail.mCondition != null) {
            temp = getTemperature(mWeather.mDetail.mCondition.mTemperature);
        }
        String feedTemp = temp + " " + mCurArea.cityName;

        // The address form with a street name is used only for a location area in Chinese.
        boolean isChineseLanguage = SettingCenter.getInstance().getLanguage() == ELanguage.CN;
        if (mCurArea.isLocation && isChineseLanguage && !TextUtils.isEmpty(mCurArea.streetName)) {
            setAddressInfo(temp);
        } else {
            tvAreaName.setText(mCurArea.cityName);
            mTvFeedsAddress.setText(feedTemp);
        }

        if (mWeather != null && mWeather.mDetail != null && mWeather.mDetail.mCondition != null) {
            mIvWeatherIcon.setImageResource(
                    new WeatherDrawableGray(mWeather.mDetail.mCondition.mIcon).getDrawableId(true));
        }

        if (mCurArea.isLocation) {
            addLocationFlagAppendAddressInfo();
        } else {
            clearLocationFlag();
        }

        // In NORMAL the status row is decided later by saveCurrentDate. Any other state shows the
        // row with its icon, and the switch sets the text.
        if (state == CITY_STATE.NORMAL) {
            saveCurrentDate(mWeather);
        } else {
            llWeatherUpdateStatus.setVisibility(View.VISIBLE);
            this.ivStatusIcon.setVisibility(View.VISIBLE);
            tvStatus.setText("");
        }

        //无网控制
        if (state != CITY_STATE.NORMAL && state != CITY_STATE.NET_UNAVIABLE && !DeviceTool.isConnected()) {
            // Any non-NORMAL state other than NET_UNAVIABLE becomes NO_NET while offline. Example:
            // UPDATE with no connection shows the network-failure text.
            state = CITY_STATE.NO_NET;
        }

        switch (state) {
            case NORMAL:
                // 0xcc in the alpha byte is 204/255, about 80% opacity; 0xff is full opacity.
                tvStatus.setTextColor(0xccffffff);// 80%
                ivStatusIcon.clearAnimation();

                rlAbnormalArrowLayout.setVisibility(View.GONE);
                ((MainActivity) getActivity()).showRetryGuide(state);
                break;
            case UPDATE:
                tvStatus.setTextColor(0xccffffff);// 80%
                ivStatusIcon.setImageResource(R.drawable.weather_updating);
                if (mUpdateAnimation == null) {
                    mUpdateAnimation = AnimationUtils
                            .loadAnimation(getActivity(), R.anim.weather_updating);
                }

                ivStatusIcon.startAnimation(mUpdateAnimation);
                tvStatus.setText(R.string.activity_refresh_title_text);

                rlAbnormalArrowLayout.setVisibility(View.GONE);
                break;
            // RETRY changes only the text; color and icon stay as the previous state left them.
            case RETRY:
                tvStatus.setText(R.string.weather_update_retry);
                rlAbnormalArrowLayout.setVisibility(View.GONE);
                break;
            // The success line reads "update success + time + publish"; the time comes from the
            // rules below.
            case SUCCESS:
                tvStatus.setTextColor(0xccffffff);// 80%
                Weather mWeather2 = WeatherProvider.getInstance().getWeather(mCurArea);
                Date date = new Date();
                if (mWeather2 != null) {
                    // For a location area, the short-term timestamp is used when the short data
                    // has a percent, is less than 2 hours old and the short-data status preference
                    // is on. Otherwise the condition update time is used, falling back to the
                    // weather's own update time. With no weather the current time stays.
                    if (mWeather2.isLocation() && mWeather2.mDetail != null && mWeather2.mDetail.mShortData != null
                            && mWeather2.mDetail.mShortData.percent != null
                            && (System.currentTimeMillis() - mWeather2.mDetail.mShortData.timestamp < HOUR_2)
                            && mProcessPrefer.isShortDataUpdateStatus()) {
                        date.setTime(mWeather2.mDetail.mShortData.timestamp);
                    } else {
                        if (mWeather2.mDetail != null && mWeather2.mDetail.mCondition != null) {
                            date.setTime(mWeather2.mDetail.mCondition.mUpdatetime);
                        } else {
                            date.setTime(mWeather2.mUpdatetime);
                        }
                    }
                }

                // The time is formatted by DateFormatTool for the device locale.
                tvStatus.setText(String.format("%s%s%s", getString(R.string.update_success),
                        DateFormatTool.formatPublishTimeLocalized(date), getString(R.string.publish)));
                ivStatusIcon.setImageResource(R.drawable.weather_update_success);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.GONE);
                // A SUCCESS may also show the weather feedback popup.
                if (mWeather2 != null) {
                    showBottomFeed(mWeather2);
                }
                break;
            case FAIL:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xccf1b948);// 80%
                tvStatus.setText(R.string.weather_update_fail);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.GONE);

                break;
            // The arrow to the explanation page is visible for LOCATION_FAIL, LOCATION_CLOSE,
            // NET_UNAVIABLE, NO_NET, PERMISSION_FAIL and TIME_OUT, and hidden for the others.
            case LOCATION_FAIL:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xccf1b948);// 80%
                tvStatus.setText(R.string.weather_update_location_fail);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                // onClick routes this arrow to the GPS explanation page.
                rlAbnormalArrowLayout.setVisibility(View.VISIBLE);
                break;
            case LOCATION_CLOSE:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xccf1b948);// 80%
                tvStatus.setText(R.string.weather_update_location_close);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.VISIBLE);

                break;
            case NET_UNAVIABLE:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xfff1b948); //alpha=100
                tvStatus.setText(R.string.network_unaviable);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.VISIBLE);
                break;
            case NO_NET:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xfff1b948); //alpha=100
                tvStatus.setText(R.string.weather_update_net_fail);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.VISIBLE);
                break;
            case PERMISSION_FAIL:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xccf1b948);// 80%
                tvStatus.setText(R.string.weather_update_location_per);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.VISIBLE);
                break;
            case SERVER_ERROR:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xccf1b948);// 80%
                tvStatus.setText(R.string.weather_update_server_error);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.GONE);
                break;
            case TIME_OUT:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xccf1b948);// 80%
                tvStatus.setText(R.string.network_exception);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.VISIBLE);
                break;
            case SERVER_NO_DATA:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xccf1b948);// 80%
                tvStatus.setText(R.string.server_no_data);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                ((MainActivity) getActivity()).showRetryGuide(state);
                rlAbnormalArrowLayout.setVisibility(View.GONE);
                break;
            // ACCURACY_LOW is the only failure case that does not update the retry guide.
            case ACCURACY_LOW:
                llWeatherUpdateStatus.setVisibility(View.VISIBLE);
                this.ivStatusIcon.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(0xccf1b948);// 80%
                tvStatus.setText(R.string.accuracy_low);
                ivStatusIcon.setImageResource(R.drawable.weather_update_fail);
                ivStatusIcon.clearAnimation();
                rlAbnormalArrowLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Resumes the current page and marks it current. The previous page is paused only when it
     * differs, so repeated calls never pause the page that is showing.
     */
    private void weatherPageViewCallback() {
        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.onPageResume();
            currentPageView.setIsCurrentFragment(true);
            //上一个页面不同时才暂停上一个页面
            if (mLastPageView != null && mLastPageView != currentPageView) {
                // Once paused, the previous page is no longer marked as the current fragment.
                mLastPageView.onPagePause();
                mLastPageView.setIsCurrentFragment(false);
            }
            mLastPageView = currentPageView;
            currentPageView.checkFeedsEntrance();
        }
    }

    /**
     * Scrolls the page to the top and then requests an update, unless one is already running.
     */
    private void weatherTabClickPermission(boolean smoothScroll, WeatherPageView curCityView, WeatherUpdater.UPDATE_TYPE update_type) {
        if (curCityView == null) {
            return;
        }

        curCityView.scrollToTop(smoothScroll);
        updateCurPageView(curCityView, update_type);
    }

    /**
     * Replaces the tab-top ad image: an empty key clears it, and any other key is loaded as an
     * image URL. titleIsUpdate stops initData from loading its own image later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTopTitleBg(UpdateTopTabEvent event) {
        if (event != null && mTitleAdImageView != null) {
            titleIsUpdate = true;
            if (TextUtils.isEmpty(event.tabKey)) {
                mTitleAdImageView.setImageBitmap(null);
            } else {
                if (getActivity() != null) {
                    Picasso.with(getActivity().getApplicationContext()).load(event.tabKey).into(mTitleAdImageView);
                }
            }
        }
    }

    /**
     * Re-lays out the page that was last made current so its ad cards are measured again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adUpdateRecyclerViewEvent(AdUpdateRecyclerViewEvent event) {

        MJLogger.d("bugfix", "adUpdateRecyclerViewEvent-");

        mLastPageView.requestLayout();


    }

    /**
     * The fragment registers itself as both listeners, so onBgAdViewVisible, onBgAdViewGone and
     * onBgAvatarSwitch receive the presenter's callbacks.
     */
    public void changeAdBg() {
        if (adBgPresenter != null) {
            adBgPresenter.setListeners(this, this);
            adBgPresenter.attachListeners();
        }
    }

    /**
     * Re-attaches the presenter for any switch event, then runs the egg check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeBgAd(WeatherBgAdSwitchEvent bgAdSwitchEvent) {
        if (bgAdSwitchEvent != null) {
            if (adBgPresenter != null) {
                adBgPresenter.attachListeners();
            }
        }
        getEggAdInfo();
    }

    /**
     * Card scrolling follows the foreground flag; going to the background releases every video
     * player in the process, not only this page's.
     */
    public void changeVideoState(boolean isForeground) {
        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.setCardsScrollable(isForeground);
            if (!isForeground) {
                JCVideoPlayer.releaseAllVideos();
            }
        }
    }

    /**
     * Only a current page whose state is a failure is retried on a connectivity change, with no
     * smooth scroll and no update type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectivityChange(ConnectivityChangeEvent event) {
        WeatherPageView currentPageView = getCurrentPageView();
        MJLogger.d(TAG, "connectivityChange");
        if (currentPageView != null) {
            CITY_STATE state = mCityStates.get(currentPageView.getCityArea().getCacheKey());
            // A missing state reads as null and causes no retry.
            if (state != null && state.isFail()) {
                weatherTabClick(false, null);
            }
        }
    }

    /**
     * Returns null; this fragment supplies its view through onCreateView.
     */
    @Override
    public View contentView() {
        return null;
    }

    /**
     * Called after a share finishes: it drops the title bar's drawing cache and tells the cards to
     * redraw.
     */
    public void destroyShareBitmap() {
        if (mainTitleBar != null) {
            mainTitleBar.destroyDrawingCache();
        }

        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.notifyCardsChanged();
        }
    }

    /**
     * Forwards a page's scroll offset to every bound holder so all pages stay aligned.
     */
    public void disPatchScroll(WeatherPageView view, int vX, int vY) {
        mAreaWeatherAdapter.updateAllHolders(view, vX, vY);
    }

    @Override
    public void exit() {

    }

    /**
     * After a city is added, it rebuilds pages and indicator, stops card scrolling on other pages,
     * resets the title bar and title ad to full fade, shows the avatar, and updates the scene and
     * cards for the new current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAddAreaWeather(AddCityEvent addCityEvent) {
        mIsAddCity = true;
        recreateWeatherFragments();
        checkVideo();

        // Input 1 makes the title and status backgrounds transparent and the title ad image
        // transparent.
        setTitleAlpha(1f);
        setTitleAdAlpha(1f);

        AvatarSkin.getInstance().show();
        final WeatherPageView pageView = getCurrentPageView();
        changeSceneByEvent(getCurrentIndex());
        if (pageView != null) {
            pageView.checkFeedbackEntrance(addCityEvent.areaInfo);
            pageView.refreshAllCards();
            pageView.updateWeatherCardInfo(addCityEvent.areaInfo, false);
        }
    }

    /**
     * Jumps to the city picked in area management. The event index is used directly as the adapter
     * position, and card refresh waits 200 ms so the page at that position can bind first. The
     * notification refresh follows 1500 ms later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAreaManagementChange(ChangeCityEvent changeCityEvent) {
        if (changeCityEvent != null) {
            fromChangeCity = true;
            // Sets the index and the area together; an out-of-range index leaves mCurArea null and
            // skips the delayed refresh.
            mCurArea = getCurrentArea(currentAreaIndex = changeCityEvent.cityIndex);
            mWeatherRecyclerView.scrollToPosition(changeCityEvent.cityIndex);
            // Update indicator
            mIndicator.setCurrentItem(changeCityEvent.cityIndex);
            mIndicator.requestLayout();
            updateTitleBar();
            mIndicator.invalidate();
            mAreaWeatherAdapter.notifyDataSetChanged();

            changeSceneByEvent(changeCityEvent.cityIndex);
            if (mCurArea != null) {
                // The refresh passes true as the second argument to updateWeatherCardInfo.
                mWeatherRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weatherPageViewCallback();
                        WeatherPageView pageView = getCurrentPageView();
                        if (pageView != null) {
                            pageView.refreshAllCards();
                            pageView.updateWeatherCardInfo(mCurArea, true);
                        }
                    }
                }, 200);
            }
            // Sent without removing an earlier copy, unlike the other notify senders.
            mHandler.sendEmptyMessageDelayed(HANDLER_NOTIFY_CHANGE, 1500);
        }
    }

    /**
     * Rebuilds pages after a delete and broadcasts a skin update to all widgets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventDeleteAreaWeather(DeleteAreaEvent deleteAreaEvent) {
        recreateWeatherFragments();
        // Sent through the application context, so it does not depend on this fragment's activity.
        new MainThreadSkinUpdate().sendUpdateAllBroadcast(AppDelegate.getAppContext());
    }

    /**
     * Asks the current page to refresh its condition control when the page has an area.
     */
    public void eventTopBanner() {
        final WeatherPageView pageView = getCurrentPageView();
        if (pageView != null && pageView.getCityArea() != null) {
            pageView.refreshConditionControl();
        }
    }

    /**
     * A widget picked a city. It is saved first so that getCurrentIndex finds it, then the page,
     * indicator and title follow. The scene is switched now and again on the next onResume via
     * mHasCityChangeByWidgetEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventWidgetChangeCity(WidgetChangeCityEvent changeCityEvent) {
        if (changeCityEvent != null && changeCityEvent.areaInfo != null) {
            // Saved before the lookup, because getCurrentIndex reads the saved area.
            MJAreaManager.saveCurrentArea(changeCityEvent.areaInfo);
            mCurArea = getCurrentArea(currentAreaIndex = getCurrentIndex());
            mWeatherRecyclerView.scrollToPosition(currentAreaIndex);
            // Update indicator
            mIndicator.setCurrentItem(currentAreaIndex);
            mIndicator.requestLayout();
            mIndicator.invalidate();
            mAreaWeatherAdapter.notifyDataSetChanged();
            updateTitleBar();
            changeSceneByEvent(getCurrentIndex());
            // onResume reapplies the scene once and clears this flag.
            mHasCityChangeByWidgetEvent = true;
        }

    }

    /**
     * 每天一句广播推送点击
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void everyDayEvent(EveryDayWeatherEvent event) {
        // Shows the daily dialog and logs the push-open event with the push type's tag and the
        // page property.
        if (event != null) {
            String title = event.title;
            String describe = event.describe;
            String page = event.page;
            showEveryWeatherDialog(title, describe);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.PUSH_OPEN_SUCCESS, PushType.WEATHER_SUBSCRIBE.getTag(), EventParams.getProperty(page));
        }
    }

    public BaseAvatarView getAvatarView() {
        return this.mTabAvatarView;
    }

    /**
     * Images captured in the Chinese flow; null until the page reports them ready for the current
     * share.
     */
    @Override
    public ArrayList<ShareImageManager.BitmapCompose> getBitmapList() {
        return mBitmapList;
    }

    /**
     * Returns null for an area that never got a state.
     */
    public CITY_STATE getCityState(AreaInfo areaInfo) {
        return mCityStates.get(areaInfo.getCacheKey());
    }

    /**
     * Returns the pager RecyclerView itself.
     */
    @Nullable
    public View getCityView() {
        return mWeatherRecyclerView;
    }

    /**
     * Finds the saved area in the list by cityId and isLocation both. Returns 0 when nothing is
     * saved or nothing matches. Example: saved city 5 non-location with list [location 5, city 5]
     * returns 1, because position 0 is a location entry.
     */
    public int getCurrentIndex() {
        final AreaInfo selectAreaInfo = MJAreaManager.getCurrentArea();

        if (selectAreaInfo == null) {
            return 0;
        }


        // Matching on isLocation too keeps a location entry and a plain entry with the same cityId
        // apart.
        for (int i = 0; i < mAreaInfoList.size(); i++) {
            if (mAreaInfoList.get(i).cityId == selectAreaInfo.cityId && mAreaInfoList.get(i).isLocation == selectAreaInfo.isLocation) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Looks up the current page in order: the adapter's view for mCurArea, then the first fully
     * visible page, then the first partly visible page, then the last fully visible page. Returns
     * null when none is a WeatherPageView.
     */
    public WeatherPageView getCurrentPageView() {
        if (mCurArea != null) {
            WeatherPageView pageView = getPageView(mCurArea);
            if (pageView != null) {
                return pageView;
            }
        }

        // Null before onCreateView has created the layout manager.
        if (mWeatherLayoutManager == null) {
            return null;
        }
        // While a swipe is in progress no page is fully visible (-1), so the partly visible one is
        // used.
        int firstPosition = mWeatherLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstPosition == -1) {
            firstPosition = mWeatherLayoutManager.findFirstVisibleItemPosition();
        }
        View firstView = mWeatherLayoutManager.findViewByPosition(firstPosition);
        if (firstView != null && firstView instanceof WeatherPageView) {
            return (WeatherPageView) firstView;
        }

        // Tried last; findViewByPosition(-1) returns no view, so this gives null mid-swipe.
        int lastPosition = mWeatherLayoutManager.findLastCompletelyVisibleItemPosition();

        View lastView = mWeatherLayoutManager.findViewByPosition(lastPosition);
        if (lastView != null && lastView instanceof WeatherPageView) {
            return (WeatherPageView) lastView;
        }

        return null;
    }

    @Override
    public String getImgPath() {
        return this.mShareImgPath;
    }

    public boolean getIsFeeds() {
        return this.isFeeds;
    }

    /**
     * Found by the "main_fragment" tag; null when there is no activity.
     */
    public MainFragment getMainFragment() {
        if (getActivity() != null) {
            return (MainFragment) ((MainActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("main_fragment");
        } else {
            return null;
        }
    }

    public WeatherPageView getPageView(AreaInfo areaInfo) {
        if (mAreaWeatherAdapter == null) {
            return null;
        }
        return mAreaWeatherAdapter.getPageView(areaInfo);
    }

    /**
     * Returns only views that are attached right now; -1 and positions not laid out give null.
     */
    public WeatherPageView getPageViewByPosition(int position) {
        if (position == -1) {
            return null;
        }
        View itemView = mWeatherLayoutManager.findViewByPosition(position);
        if (itemView != null && itemView instanceof WeatherPageView) {
            return (WeatherPageView) itemView;
        } else {
            return null;
        }
    }

    /**
     * 获取分享天气的标题
     *
     * @param currentTime 预报日期
     * @return 今天/明天的文字，其他日期返回 null
     */
    public String getShareTitle(Weather weather, long currentTime) {
        // Returns the today label, the tomorrow label or null by comparing MM/dd strings in the
        // city's time zone. It also stores that zone in mTimeZone. Example: at 23:30 city time,
        // the tomorrow string is the next calendar day there, whatever the device zone says.
        if (weather != null && weather.mDetail != null) {
            mTimeZone = weather.mDetail.getTimeZone();
        } else {
            mTimeZone = TimeZone.getDefault();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
        sdf.setTimeZone(mTimeZone);
        Calendar calendar = Calendar.getInstance();
        long milliseconds = (calendar.getTimeInMillis());
        Date date = new Date(milliseconds);
        String todayStr = sdf.format(date);
        // Tomorrow is now plus exactly 24 hours, formatted in the city zone.
        String tomorrowStr = sdf.format(new Date(24 * 60 * 60 * 1000 + milliseconds));
        calendar.setTimeInMillis(currentTime);
        String testDayStr = sdf.format(calendar.getTime());
        // Only month and day are compared, so the year is ignored.
        if (todayStr.equals(testDayStr)) {
            return getString(R.string.share_today);
        } else if (tomorrowStr.equals(testDayStr)) {
            return getString(R.string.share_tomorrow);
        }
        return null;
    }

    @Override
    public boolean hasLocationCity() {
        return MJAreaManager.hasLocationArea();
    }

    /**
     * Opens the screenshot crop only while the fragment is started and shown. The height covers
     * the title bar and the visible card area. Example: card 1200, title 200, offset 100 gives
     * 1300 px.
     */
    @Override
    public void hasScreenBitmap(String imgPath, int captureType) {
        if (mIsVisible && isVisible()) {
            int titleBarHeight = mainTitleBar.getHeight();
            int offset = WeatherSizeHelper.getCardOffset();
            int cardHeight = WeatherSizeHelper.getCardHeight();
            // The card offset is subtracted from card height plus title height.
            int realHeight = cardHeight + titleBarHeight - offset;
            CaptureActivity.start(getActivity(), imgPath, "screenshot_weather", realHeight);
        }
    }

    @Override
    public String getCaptureType() {
        return "screenshot_weather";
    }

    /**
     * True only when the saved area is a location area and the first fully visible page is a
     * location area too. A mid-scroll -1 or an out-of-range position gives false.
     */
    @Override
    public boolean isCurrentFirstLocationCity() {
        AreaInfo selectAreaInfo = MJAreaManager.getCurrentArea();
        if (selectAreaInfo != null && selectAreaInfo.isLocation) {
            //判断第一个可见的item是否也为定位城市
            int visibleItemPosition = mWeatherLayoutManager.findFirstCompletelyVisibleItemPosition();
            // Guards against -1 during scrolling and against a list that just shrank.
            if (visibleItemPosition == -1 || visibleItemPosition < 0 || visibleItemPosition >= mAreaInfoList.size()) {
                return false;
            }
            AreaInfo visibleAreaInfo = mAreaInfoList.get(visibleItemPosition);
            return visibleAreaInfo != null && visibleAreaInfo.isLocation;
        }
        return false;
    }

    /**
     * 是否需要展示新接口的卡片
     */
    @Override
    public boolean isNeedShowNewCard() {
        return MainPageCardManager.INSTANCE.isChineseLanguage();
    }

    /**
     * Any state other than idle, dragging or settling included, counts as scrolling.
     */
    @Override
    public boolean isRecyclerViewInScrollState() {
        return mWeatherRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * SHARE_REQUEST ends the Chinese flow: taps are accepted again, cards redraw and the avatar
     * skin is restored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_REQUEST) {
            this.mCnPrepareSharing = false;
            destroyShareBitmap();
            AvatarSkin.getInstance().changeSkin(true);
        }
    }

    /**
     * Re-applies the avatar skin and refreshes it for the current area; ignored before a current
     * area exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarReset(AvatarResetEvent event) {
        if (mCurArea != null && mTabAvatarView != null) {
            AvatarSkin.getInstance().changeSkin(true);
            mTabAvatarView.refreshAvatar(mCurArea);
        }
    }

    /**
     * App从后台切回前台
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackToFront(AppIntoBackground event) {
        // Returning to the foreground rebinds all pages; going to the background does nothing
        // here.
        if (!event.inBackground) {
            if (mAreaWeatherAdapter != null) {
                mAreaWeatherAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The background ad is gone: the tag and overlay are hidden and mAdBg cleared. A non-default
     * background also applies the avatar switch. The card manager is told the ad is off.
     */
    @Override
    public void onBgAdViewGone(boolean isDefaultBg) {
        mAdBg = null;
        if (mLlAdBgSign != null) {
            mLlAdBgSign.clearAnimation();
            mLlAdBgSign.setVisibility(View.GONE);
        }

        if (mIvAdBgSignClick != null) {
            mIvAdBgSignClick.setVisibility(View.GONE);
            mIvAdBgSignClick.setClickable(false);
        }

        // Only a non-default background runs the avatar switch.
        if (!isDefaultBg) {
            dealSwitchAvatar();
        }

        if (bgadStateListener != null) {
            bgadStateListener.onBgAdStateChanged(mCurArea, false);
        }
    }

    /**
     * A background ad became visible. The card manager is told when the ad has an image. The tag
     * is hidden if a scene egg is loaded. Otherwise the tag is shown, moved or faded depending on
     * what changed since mAdBg. Finally mAdBg is updated and the avatar switch applied.
     */
    @Override
    public void onBgAdViewVisible(AdBg adBg) {

        if (adBg != null && adBgPresenter.isAdViewVisible()) {
            if (adBg.imageInfo != null) {
                if (bgadStateListener != null) {
                    bgadStateListener.onBgAdStateChanged(mCurArea, true);
                }
            }
        }

        //首页场景彩蛋正在显示时，隐藏背景广告标签
        SkeletonAdBgBridge bridge = MJSceneManager.getInstance().getSkeletonAdBgBridge();
        // While the egg has loaded paths the tag stays hidden, and the method returns before mAdBg
        // and the avatar are updated.
        if (bridge != null && bridge.getLoadedPaths() != null && bridge.getLoadedPaths().length >= 1) {
            if (mLlAdBgSign != null) {
                mLlAdBgSign.clearAnimation();
                mLlAdBgSign.setVisibility(View.GONE);
            }

            if (mIvAdBgSignClick != null) {
                mIvAdBgSignClick.setVisibility(View.GONE);
                mIvAdBgSignClick.setClickable(false);
            }
            return;
        }

        // A tag is shown only for an ad with tag text while the presenter still reports the ad
        // view visible; otherwise tag and overlay are hidden.
        if (adBg != null && !TextUtils.isEmpty(adBg.tagContent) && adBgPresenter.isAdViewVisible()) {

            EventManager.getInstance().onEventWithValue(EVENT_TAG.NEW_AD_WEATHER_BG_TAG_SHOW, String.valueOf(adBg.id));
            if (mLlAdBgSign != null) {
                // First ad since none: show at once without animation.
                if (mAdBg == null) {
                    mLlAdBgSign.clearAnimation();
                    mLlAdBgSign.setVisibility(View.VISIBLE);
                    setAdBgSign(adBg);
                } else if (!TextUtils.isEmpty(mAdBg.tagContent) && !mAdBg.tagContent.equals(adBg.tagContent) || mAdBg.coordinateX != adBg.coordinateX || mAdBg.coordinateY != adBg.coordinateY) {
                    // The move happens in onAnimationEnd, so the tag jumps only while it is
                    // invisible.
                    if (mLlAdBgSign.getVisibility() == View.VISIBLE) {
                        AlphaAnimation alpha = getAlphaAnimation(1.0f, 0.0f);
                        mLlAdBgSign.clearAnimation();
                        alpha.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AlphaAnimation alpha = getAlphaAnimation(0.0f, 1.0f);
                                mLlAdBgSign.clearAnimation();
                                mLlAdBgSign.setVisibility(View.VISIBLE);
                                mLlAdBgSign.startAnimation(alpha);
                                setAdBgSign(adBg);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mLlAdBgSign.setVisibility(View.GONE);
                        mLlAdBgSign.startAnimation(alpha);

                    } else {
                        AlphaAnimation alpha = getAlphaAnimation(0.0f, 1.0f);
                        mLlAdBgSign.clearAnimation();
                        mLlAdBgSign.setVisibility(View.VISIBLE);
                        mLlAdBgSign.startAnimation(alpha);
                        setAdBgSign(adBg);
                    }
                } else {
                    mLlAdBgSign.clearAnimation();
                    mLlAdBgSign.setVisibility(View.VISIBLE);
                    setAdBgSign(adBg);
                }
            }

        } else {
            if (mLlAdBgSign != null) {
                mLlAdBgSign.clearAnimation();
                mLlAdBgSign.setVisibility(View.GONE);
            }

            if (mIvAdBgSignClick != null) {
                mIvAdBgSignClick.setVisibility(View.GONE);
                mIvAdBgSignClick.setClickable(false);
            }
        }
        // Stored after all branches except the egg return, so the next call compares against this
        // ad.
        mAdBg = adBg;
        dealSwitchAvatar();
    }

    /**
     * Only stores the status; dealSwitchAvatar acts on it later.
     */
    @Override
    public void onBgAvatarSwitch(int status) {
        avatarStatus = status;
    }

    /**
     * Routes clicks from the title bar, feeds title, ad tag and abnormal arrow. Fast repeated
     * clicks are dropped first.
     */
    @Override
    public void onClick(View v) {
        // Utils.isFastClick returning false means the tap came too soon and is ignored.
        if (!Utils.isFastClick()) {
            return;
        }
        // Any view id not listed falls to default and does nothing.
        switch (v.getId()) {
            case R.id.iv_add_city:
            case R.id.add_city_click_area:
            case R.id.ll_status:
            case R.id.rl_city_name:
            case R.id.area_name_tv:
                // Every title area opens area management with the main-title caller and request
                // code 200.
                NavigationManager.openAreaManage(getActivity(), AreaManageActivity.CALLER.MAIN_TITLE.ordinal(), 200);
                break;
            case R.id.tv_feeds_small_text:
            case R.id.feeds_title:
            case R.id.iv_feeds_weather_icon:
                scrollToTop(true);
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEED_TITLEBAR_CLICK);
                break;
            // The overlay click goes through BgAdControl only for a clickable ad.
            case R.id.iv_ad_bg_sign_click:
                if (mAdBg != null && mAdBg.isClickable) {
                    final BgAdControl adControl = new BgAdControl(getActivity());
                    adControl.setAdInfo(mAdBg);
                    adControl.setClick(v);
                }
                break;
            //异常提示界面跳转
            case R.id.rl_abnormal_arrow_layout:
                // Network states open the network explanation, and location and permission states
                // open the GPS explanation. Server states only log.
                CITY_STATE city_state = mCityStates.get(mCurArea.getCacheKey());
                if (city_state == CITY_STATE.NET_UNAVIABLE || city_state == CITY_STATE.NO_NET) {
                    Intent intent = new Intent(getActivity(), AbNormalExplainActivity.class);
                    intent.putExtra("abnormal_type", AbNormalExplainActivity.netError);
                    startActivity(intent);
                } else if (city_state == CITY_STATE.LOCATION_FAIL || city_state == CITY_STATE.LOCATION_CLOSE
                        || city_state == CITY_STATE.PERMISSION_FAIL) {
                    Intent intent = new Intent(getActivity(), AbNormalExplainActivity.class);
                    intent.putExtra("abnormal_type", AbNormalExplainActivity.gpsError);
                    startActivity(intent);
                } else if (city_state == CITY_STATE.SERVER_ERROR || city_state == CITY_STATE.SERVER_NO_DATA
                        || city_state == CITY_STATE.TIME_OUT) {
                    MJLogger.i(TAG, "server problem");
                }
                break;
            case R.id.title_ad_iv:
                if (!isFeeds) {
                    mTitleAdView.onClick(v);
                }
            case R.id.share_iv:
                // Outside Chinese mode each tap reaches doShare, which has its own 500 ms
                // throttle. In Chinese mode a tap is ignored while mCnPrepareSharing is set.
                if (!mIsCn || !mCnPrepareSharing) {
                    mCnPrepareSharing = true;
                    doShare(ShareFromType.WeatherMainAct);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the user-operate background setting reads 2, the status is forced to 1 and the avatar
     * switched on.
     */
    @Override
    public void onCloseBgBtnAvatarSwitch() {
        if (new MojiAdPreference().getSettingUserOperateBg() == 2) {
            avatarStatus = 1;
            dealSwitchAvatar();
        }
    }

    /**
     * Registers for bus events and content changes, and creates the stats and screenshot helpers.
     * It hooks the drawer's first-city query and the card manager's ad-state listener, and watches
     * the card preferences. onDestroy undoes each registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.getInstance().register(this);
        registerObserver();
        mFunctionStat = FunctionStat.getInstance();
        mScreenMonitor = new ScreenMonitorManage();
        // The drawer asks this fragment through isCurrentFirstLocationCity.
        getMainFragment().getDrawerLayout().setIsFirstCity(this);
        MainPageCardManager pageCardManager = MainPageCardManager.INSTANCE;
        pageCardManager.asBgadListener();
        bgadStateListener = pageCardManager;
        // The listener re-lays out the indicator when either new-card preference changes.
        mCardShowPreferenceChangeListener = new CardShowPreferenceChangeListener();
        mDefaultPrefer = new DefaultPrefer();
        mDefaultPrefer.registerListener(mCardShowPreferenceChangeListener);
        mScreenMonitor.setTakeScreenshotBack(new MJActivity.MJTakeScreenshort());
    }

    /**
     * Builds the tab. It finds the title and ad views, then sets up either the OpenGL scene
     * fragment or the static image fallback. Next come the pager, snap helper and indicator, then
     * initView and initData in that order. Finally it queues the startup handler messages and the
     * first page callback after layout.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading the saved area's weather here warms the provider before the pages bind; mIsStart
        // records that a saved area existed.
        if (MJAreaManager.getCurrentArea() != null) {
            WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
            mIsStart = true;
        }
        // Decided once per view creation; a later language change needs a new view.
        mIsCn = SettingCenter.getInstance().getLanguage() == ELanguage.CN;
        // Created before any delayed message is sent; MyHandler holds the fragment only softly.
        mHandler = new MyHandler(TabWeatherFragment.this);
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_weather, container, false);
        mLlAdBgSign = (LinearLayout) mRootView.findViewById(R.id.ll_ad_bg_sign);
        mTvAdBgSign = (TextView) mRootView.findViewById(R.id.tv_ad_bg_sign);

        mIvAdBgSignClick = (ImageView) mRootView.findViewById(R.id.iv_ad_bg_sign_click);
        mIvAdBgSignClick.setOnClickListener(this);

        mTitleAdView = (CommonAdView) mRootView.findViewById(R.id.title_ad_iv);
        mIvTitleBarBg = (ImageView) mRootView.findViewById(R.id.iv_title_bar_background);
        mIvStatusBar = (ImageView) mRootView.findViewById(R.id.iv_status_bar);
        // Title and status backgrounds start fully transparent: (1 - 1) * 102 = 0.
        setTitleAlpha(1);
        mainTitleBar = (RelativeLayout) mRootView.findViewById(R.id.main_title_bar);
        mProcessPrefer = new ProcessPrefer();
        mWeatherRecyclerView = (RecyclerView) mRootView.findViewById(R.id.area_weather_recycle);
        mIndicator = (WeatherPageCircleIndicator) mRootView.findViewById(R.id.vpi_indicator);

        ivStatusIcon = (ImageView) mRootView.findViewById(R.id.iv_status_icon);
        mTabAvatarView = (TabAvatarView) mRootView.findViewById(R.id.bg_avatar_view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabAvatarView.getLayoutParams();

        // The avatar sits above the tab bar plus the two-day strip; landscape also adds a 60dp
        // right margin.
        int bottomMargin = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height);
        bottomMargin = bottomMargin + (int) DeviceTool.getDimension(R.dimen.homepage_bottom_two_day_height);

        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            params.setMargins(0, 0, DeviceTool.dp2px(60), bottomMargin);
        } else {
            params.setMargins(0, 0, 0, bottomMargin);
        }

        mIvWeatherIcon = (ImageView) mRootView.findViewById(R.id.iv_feeds_weather_icon);
        mTvFeedsAddress = (TextView) mRootView.findViewById(R.id.tv_feeds_small_text);

        mIvWeatherIcon.setOnClickListener(this);
        mTvFeedsAddress.setOnClickListener(this);

        sceneFrameLayout = (FrameLayout) mRootView.findViewById(R.id.weather_bg);
        mSceneImageView = (ImageView) mRootView.findViewById(R.id.iv_weather_bg);
        mSceneImageViewBlur = (ImageView) mRootView.findViewById(R.id.iv_weather_bg_blur);
        mSceneManager = MJSceneManager.getInstance();
        mSceneManager.updateAvatarLayout(
                BaseAvatar.avatarHeight,
                BaseAvatar.avatarWidth,
                BaseAvatar.avatarScale,
                WeatherSizeHelper.getBottomHeight(),
                143,
                366
        );
        mSceneDataManager = MJSceneDataManager.Companion.getInstance();
        // Low-end devices and devices without OpenGL support get the static image fallback.
        if (!DeviceTool.isLowEndDevice() && DeviceTool.isOpenGlSupported()) {
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                // KitKat and older load native libraries through a ReLinker-based loader.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    MJLoader.setLibraryLoader(new ReLinkerLoader(AppDelegate.getAppContext(), new SceneLoger()));
                }

                MJLogger.w(TAG, "add scene to activity");
                MJSceneFragment sceneFragment = new MJSceneFragment();
                MainPageCardManager pageCardManager = MainPageCardManager.INSTANCE;
                sceneFragment.setEggStateChangeListener(pageCardManager.asSceneEggListener());
                transaction.add(R.id.weather_bg, sceneFragment);
                // commitNow attaches the scene fragment at once, before the scene is enabled.
                transaction.commitNow();
                mSceneImageView.setImageResource(R.drawable.fake_scene_preview);
                mSceneManager.enableScene(true);

            } catch (Error e) {
                // Error, not Exception, is caught, so linkage errors raised while adding the scene
                // fall back to static images the same way.
                mRootView.removeView(sceneFrameLayout);
                mSceneManager.enableScene(false);
                mSceneManager.setImageViews(mSceneImageViewBlur, mSceneImageView);
            }
        } else {
            mRootView.removeView(sceneFrameLayout);
            mSceneManager.enableScene(false);
            mSceneManager.setImageViews(mSceneImageViewBlur, mSceneImageView);
        }

        mScreenWidth = DeviceTool.getScreenWidth();
        // Keys are area cache keys; it must exist before initData calls initCityState.
        mCityStates = new ArrayMap<>(9);
        // Adapter and fragment share mAreaInfoList, so refilling the list and calling
        // notifyDataSetChanged is enough.
        mAreaWeatherAdapter = new WeatherRecyclerAdapter(mAreaInfoList);
        mWeatherRecyclerView.setAdapter(mAreaWeatherAdapter);
        AreaPageChangeListener mAreaPageChangeListener = new AreaPageChangeListener();
        mWeatherRecyclerView.addOnScrollListener(mAreaPageChangeListener);
        mWeatherLayoutManager = new ScrollEnableLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mWeatherRecyclerView.setLayoutManager(mWeatherLayoutManager);
        mWeatherLayoutManager.findFirstCompletelyVisibleItemPosition();

        // The snap helper settles one page at a time, which the scroll listener's SETTLING-to-IDLE
        // check relies on.
        HomePagePagerSnapHelper mPagerSnapHelper = new HomePagePagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(mWeatherRecyclerView);
        mIndicator.setRecyclerView(mWeatherRecyclerView);
        mIndicator.setCentered(false);
        mIndicator.setSnap(false);
        mIndicator.setShowMainCard(this);
        initView(mRootView);
        // initData runs after initView because it uses the title views and the adapter created
        // above.
        initData();
        // Both flags are reset so the next onResume repeats the dynamic check for this view.
        mFeedViewInitialed = false;
        mDynamicChecked = false;

        // Notification setup and the avatar animation start 4 s after creation, and the FPS check
        // after 6 s.
        mHandler.sendEmptyMessageDelayed(HANDLER_SHOW_NOTIFICATION_FIRST_TIME, 4000);
        mHandler.sendEmptyMessageDelayed(HANDLER_CHECK_FPS_STATUS, 6000);
        mHandler.sendEmptyMessageDelayed(HANDLER_PLAY_AVATAR_ANIMATION, 4000);

        // Clears the opening flag 10 s in, whether or not the animation ended.
        mHandler.sendEmptyMessageDelayed(HANDLER_PLAY_AVATAR_FORCE_FINISH_KAICHANG, 10000);
        MJLogger.i("msglog", "send message");
        mFeedsTitle = (ViewGroup) mRootView.findViewById(R.id.feeds_title);
        mNormalTitle = (ViewGroup) mRootView.findViewById(R.id.normal_title);
        // After layout, the feeds title starts one normal-title height lower; showTitle slides it
        // up.
        mFeedsTitle.post(new Runnable() {
            @Override
            public void run() {
                mFeedsTitle.setTranslationY(mNormalTitle.getHeight());
            }
        });
        mFeedsTitle.setOnClickListener(this);
        mTitleAdImageView = (ImageView) mRootView.findViewById(R.id.iv_title_ad_view);
        // mTitleADLastAlpha starts at 0, so 1 passes the change check and the ad image starts at
        // alpha 0.
        setTitleAdAlpha(1f);

        // Runs after the first layout so the current page has a view to resume.
        mWeatherRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                weatherPageViewCallback();
            }
        });

        // Scene taps on this layer reach onEasterEggClick.
        SceneClickFrameLayout clickFrameLayout = (SceneClickFrameLayout) mRootView.findViewById(R.id.animation_click);
        clickFrameLayout.setEasterEggHandler(this);
        return mRootView;
    }

    /**
     * Releases holders, stops screenshot monitoring, unregisters the bus and the content observer,
     * withdraws the share API and detaches the preference listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapter holders are cleared first.
        if (mAreaWeatherAdapter != null) {
            mAreaWeatherAdapter.clearHolders();
        }

        mScreenMonitor.stopMonitoring();
        //  取消总线注册
        Bus.getInstance().unregister(this);
        unregisterObserver();
        //  取消分享API
        APIManager.unregister(IMainShareAPI.class);
        //背景广告的监听器取消
        bgadStateListener = null;
        mDefaultPrefer.unregisterListener(mCardShowPreferenceChangeListener);
    }

    @Override
    public void onEasterEggClick(int type, int id, String contentUrl) {
        EventJumpTool.dispatchEvent(type, id, contentUrl);
    }

    /**
     * Function timing 1 runs only while the tab is not hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mFunctionStat.setFunctionTime1Enabled(!hidden);
    }

    /**
     * Tells the current page it has been hidden.
     */
    @Override
    protected void onHide() {
        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.onPageHide();
        }
    }

    /**
     * After a successful member login, the saved scene is restored. On failure the user scene is
     * saved with the event message and the free scene check runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMemberSuccessEvent(VipUserLoginEvent eventOpenMember) {
        if (eventOpenMember.success) {
            SceneSwitchHelper helper = new SceneSwitchHelper();
            helper.restoreScene();
        } else {
            SceneSwitchHelper helper = new SceneSwitchHelper();
            helper.saveUserScene(eventOpenMember.message);
            FreeSceneManager sceneManager = new FreeSceneManager();
            sceneManager.checkScene(getContext());
        }
    }

    /**
     * Recomputes the avatar margins with the same rule as onCreateView. Returning to portrait with
     * an active background ad resumes the ad.
     */
    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);

        if (mTabAvatarView != null && mTabAvatarView.getLayoutParams() != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTabAvatarView.getLayoutParams();
            int bottomMargin = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height) + (int) DeviceTool.getDimension(R.dimen.homepage_bottom_two_day_height);
            if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.setMargins(0, 0, DeviceTool.dp2px(60), bottomMargin);
            } else {
                layoutParams.setMargins(0, 0, 0, bottomMargin);
            }

            // Resume only when an ad was visible and the presenter exists.
            if (mAdBg != null && adBgPresenter != null) {
                if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                    if (mHandler != null) {
                        adBgPresenter.resumeAd();
                    }
                }
            }

        }
    }

    /**
     * Hides the current page, stops screenshot monitoring, stops card videos and pauses scene
     * rendering; passing true to setSurfaceViewPause pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.onPageHide();
        }
        mScreenMonitor.stopMonitoring();
        changeVideoState(false);
        setSurfaceViewPause(true);
    }

    /**
     * Storage denial records the events. A denial within 400 ms of the request is taken as the
     * system refusing without a prompt, and app settings open. Location denial may still be a
     * grant: when the fine-location app-op reports mode 4, a one-off location fix with error code
     * 0 is handled as a grant. The current page is refreshed either way.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (requestCode == PERMISSION_CODE_STORAGE_GROUP) {
            //系统权限框被直接拒绝时跳转设置
            if (System.currentTimeMillis() - EasyPermissions.getLastPermissionRequestTime() < 400) {
                // Request code 0 for the settings screen.
                NavigationManager.openAppSettings(activity, 0);
            }
            EventManager.getInstance().onEvent(EVENT_TAG.MAIN_WEATHER_HOME_SAVEPOP_CK);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.MAIN_WEATHER_HOME_STORAGE_SW, "0");
        }
        if (requestCode == PERMISSION_CODE_LOCATION_GROUP) {
            // The app-op is checked only when the permission helper says the device needs it.
            if (EasyPermissions.shouldCheckAppOps() && EasyPermissions.getAppOpMode(getActivity(), EasyPermissions.toAppOpName("android.permission.ACCESS_FINE_LOCATION")) == 4) {
                final MJLocationManager mjLocationManager = new MJLocationManager();
                mjLocationManager.locateFrom(getActivity(), MJLocationSource.AMAP_LOCATION, new MJLocationListener() {
                    @Override
                    public void onLocateSuccess(MJLocation mjLocation) {
                        // Only a fix with error code 0 counts as a grant; errors and other data
                        // are ignored.
                        if (mjLocation != null && mjLocation.getErrorCode() == 0) {
                            onPermissionsGranted(PERMISSION_CODE_LOCATION_GROUP, Arrays.asList(LOCATION_GROUP));
                        }
                    }

                    @Override
                    public void onLocateError(MJLocation mjLocation) {

                    }

                    @Override
                    public void onOtherDataReady(MJLocation mjLocation) {

                    }
                });

            }
            // Runs right away, without waiting for the location attempt above.
            updateCurPageViewAfterPermissionChange();

        }
    }

    /**
     * Storage grants log the events; location grants refresh the current page.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == PERMISSION_CODE_STORAGE_GROUP) {
            EventManager.getInstance().onEvent(EVENT_TAG.MAIN_WEATHER_HOME_SAVEPOP_CK);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.MAIN_WEATHER_HOME_STORAGE_SW, "1");
        }
        if (requestCode == PERMISSION_CODE_LOCATION_GROUP) {
            updateCurPageViewAfterPermissionChange();
        }
    }

    /**
     * Shows the current page and restarts monitoring, videos and scene rendering. The dynamic
     * check runs once, a widget city change is applied, free scenes are checked, and GDT video
     * control is set to resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        mFunctionStat.setFunctionTime1Enabled(true);
        // After recreateWeatherFragments the page is taken by adapter position, not by area.
        if (fromRecreate) {
            if (getPageViewByPosition(currentAreaIndex) != null) {
                getPageViewByPosition(currentAreaIndex).onPageShow(fromChangeCity);
            }
        } else {
            if (getCurrentPageView() != null) {
                getCurrentPageView().onPageShow(fromChangeCity);
            }
        }
        // Both flags affect only this resume.
        fromRecreate = false;
        fromChangeCity = false;
        mScreenMonitor.startMonitoring(this);
        changeVideoState(true);
        // false restarts rendering, and schedules a re-pause if the scene was paused at offset 0.
        setSurfaceViewPause(false);
        initFeedViewsOnThread();
        // Set by eventWidgetChangeCity; the scene is applied again now that the fragment is
        // resumed.
        if (mHasCityChangeByWidgetEvent) {
            changeSceneByEvent(getCurrentIndex());
            mHasCityChangeByWidgetEvent = false;
        }
        checkFreeScene();
        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.setVideoControlType(GDTVideoControlType.ONRESUME);
        }
    }

    /**
     * Once the real scene has loaded, the placeholder image views are removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneLoadSuccess(SceneLoadSuccessEvent event) {
        mRootView.removeView(mSceneImageView);
        mRootView.removeView(mSceneImageViewBlur);
    }

    /**
     * Reloads scene data and then applies the scene for the current index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneSwitch(final SceneSwitchEvent event) {
        MJSceneDataManager.Companion.getInstance().reload(() -> changeSceneToCurrentIndex());
    }

    /**
     * Shows the current page, passing false as the city-change flag.
     */
    @Override
    protected void onShow() {
        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.onPageShow(false);
        }
    }

    /**
     * 开屏结束后弹出存储权限申请框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSplashEndEvent(SplashDismissEvent event) {
        MJLogger.v("devnewbg111", "  开屏展示结束---  ");
        // Right after the splash ends, asks for storage permission if it is missing and the dialog
        // manager allows it; the showing is then recorded.
        if (!EasyPermissions.hasPermissions(getContext(), STORAGE_GROUP)
                && StoragePermissionDialogManager.getInstance().shouldShow()) {
            EasyPermissions.requestPermissionsWithDialog(
                    this,
                    DeviceTool.getStringById(R.string.need_storage_permission),
                    DeviceTool.getStringById(R.string.we_need_storage_permission_content),
                    android.R.string.ok,
                    android.R.string.cancel,
                    PERMISSION_CODE_STORAGE_GROUP,
                    false,
                    STORAGE_GROUP
            );
            //记录展示
            StoragePermissionDialogManager.getInstance().recordShow();
            EventManager.getInstance().onEvent(EVENT_TAG.MAIN_WEATHER_HOME_SAVEPOP_SW);
        }
    }


    /**
     * mIsVisible gates screenshot handling.
     */
    @Override
    public void onStart() {
        super.onStart();
        mIsVisible = true;
    }

    /**
     * Timing 1 is disabled as well as visibility.
     */
    @Override
    public void onStop() {
        super.onStop();
        mIsVisible = false;
        mFunctionStat.setFunctionTime1Enabled(false);
    }

    /**
     * Waits 100 ms after the bottom ad closes, then restores the current page's feeds alpha.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeatherBottomAdClose(WeatherBottomAdCloseEvent event) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreCurrentPageAfterAdClose();
            }
        }, 100);
    }

    /**
     * Rebuilds after adding or deleting a city. fromRecreate is set for the next onResume, and
     * avatars are cleared before the list reloads. Then the adapter, scroll position and indicator
     * are updated, and the current position's view is attached to the adapter.
     */
    public void recreateWeatherFragments() {
        fromRecreate = true;
        AvatarBridge.getInstance().clear();
        reloadData();
        mAreaWeatherAdapter.notifyDataSetChanged();
        mWeatherRecyclerView.scrollToPosition(currentAreaIndex);
        // Update indicator
        mIndicator.setCurrentItem(currentAreaIndex);
        mIndicator.invalidate();
        mIndicator.requestLayout();
        // getPageViewByPosition may still give null here, since the list has not been laid out
        // again yet.
        mAreaWeatherAdapter.attachPageView(currentAreaIndex, getPageViewByPosition(currentAreaIndex));
    }

    /**
     * Asks for the location group with the default dialog and logs the request.
     */
    public void requestLocationPermission() {
        EasyPermissions.requestPermissionsWithDefaultDialog(
                this,
                DeviceTool.getStringById(R.string.location_permission_content),
                PERMISSION_CODE_LOCATION_GROUP,
                LOCATION_GROUP
        );

        EventManager.getInstance().onEvent(EVENT_TAG.NO_SHOWS);
    }

    /**
     * Returns false when there is no current page to scroll.
     */
    public boolean scrollToTop(boolean smoothScroll) {
        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.scrollToTop(smoothScroll);
            return true;
        } else {
            return false;
        }
    }

    public void setAvatarAlpha(float alpha) {
        if (mTabAvatarView != null) {
            mTabAvatarView.setAlpha(alpha);
        }
    }

    /**
     * The tag's alpha is 2a - 1 floored at 0, so it is fully hidden for a up to 0.5. Example: a
     * 0.75 gives 0.5, and a 1 gives 1. The overlay is GONE at 0 and clickable only above 0.8,
     * which is an input above 0.9.
     */
    public void setBgAlpha(float alpha) {
        // Inputs of 0.5 or less map to 0.
        alpha = Math.max(0, alpha * 2 - 1);
        if (mLlAdBgSign != null) {
            if (mLlAdBgSign.getVisibility() == View.VISIBLE) {
                mLlAdBgSign.setAlpha(alpha);
            }
        }

        if (mIvAdBgSignClick != null) {
            mIvAdBgSignClick.setAlpha(alpha);
            if (alpha <= 0 && mIvAdBgSignClick.getVisibility() == View.VISIBLE) {
                mIvAdBgSignClick.setVisibility(View.GONE);
            } else if (alpha > 0 && mIvAdBgSignClick.getVisibility() == View.GONE) {
                mIvAdBgSignClick.setVisibility(View.VISIBLE);
            }

            // Tapping is turned on and off only when the clickable state would change.
            if (alpha > 0.8f && !mIvAdBgSignClick.isClickable()) {
                mIvAdBgSignClick.setClickable(true);
            } else if (alpha <= 0.8f && mIvAdBgSignClick.isClickable()) {
                mIvAdBgSignClick.setClickable(false);
            }
        }
    }

    /**
     * Passes the page offset to the scene. At exactly 0 it pauses rendering once, and any non-zero
     * offset restarts it once. Inputs outside 0 to 1 are ignored.
     */
    public void setBlurBGAlpha(float alpha) {
        if (alpha < 0 || alpha > 1 || !mNeedBGAnimation) {
            return;
        }
        if (mSceneManager == null) {
            mSceneManager = MJSceneManager.getInstance();
        }

        if (mSceneDataManager == null) {
            mSceneDataManager = MJSceneDataManager.Companion.getInstance();
        }

        mSceneManager.setPageOffset(alpha);

        // Only an exact 0.0 pauses.
        if (0.0f == alpha) {
            if (!paused) {
                paused = true;
                mSceneManager.pause();
            }
        } else {
            if (paused) {
                paused = false;
                mSceneManager.restartRendering();
            }
        }
    }

    /**
     * 设置当前cityInfo 状态进行更新
     */
    public void setCityState(AreaInfo cityInfo, CITY_STATE state) {
        // Stores the state for the area. SUCCESS schedules a NORMAL reset 3000 ms later, and a
        // newer SUCCESS for any area cancels the pending reset. Only the current area's title is
        // redrawn; a null state or area is ignored.
        MJLogger.i(TAG, "setCityState cityInfo:" + cityInfo + ", CITY_STATE:" + state);
        if (state == null || cityInfo == null) {
            return;
        }
        mCityStates.put(cityInfo.getCacheKey(), state);

        // removeMessages drops the earlier reset whatever area it carried.
        if (state == CITY_STATE.SUCCESS) {
            mHandler.removeMessages(UPDATE_CITY_STATE_TO_NORMAL);
            Message msg = mHandler.obtainMessage(UPDATE_CITY_STATE_TO_NORMAL);
            msg.obj = cityInfo;
            mHandler.sendMessageDelayed(msg, 3000);
            MJLogger.i(TAG, "setCityState state=SUCCESS send delay dismiss msg");
        }

        // Other areas' states are stored without redrawing the title.
        if (mCurArea != null && mCurArea.equals(cityInfo)) {
            updateTitleBarEvent(new UpdateTitleBarEvent(mCurArea));
        }
    }

    /**
     * true pauses scene rendering and false restarts it. When restarting while paused is set, a
     * message pauses it again after 1000 ms if paused is still true then.
     */
    public void setSurfaceViewPause(boolean isForeGround) {
        if (mSceneManager == null) {
            mSceneManager = MJSceneManager.getInstance();
        }
        if (isForeGround) {
            mSceneManager.pause();
        } else {
            mSceneManager.restartRendering();
        }

        // Keeps a page at offset 0 from rendering after resume.
        if (!isForeGround && paused) {
            mHandler.sendEmptyMessageDelayed(HANDLER_STOP_BG_ANIMATION_DELAY, 1000);
        }
    }

    public void setTabAvatarLayout(boolean tabAvatarLayout) {
        if (mTabAvatarView == null) {
            return;
        }
        mTabAvatarView.isTabLayout = tabAvatarLayout;
    }

    public void setTabAvatarNeedRelayout(boolean tabAvatarNeedRelayout) {
        if (mTabAvatarView == null) {
            return;
        }
        mTabAvatarView.needRelayout = tabAvatarNeedRelayout;
    }

    /**
     * The title ad image gets 1 - alpha. It is applied when alpha is exactly 1, or when a loaded
     * drawable is wider than 10 px, so an empty or tiny placeholder is not faded in.
     */
    public void setTitleAdAlpha(float alpha) {
        if (mTitleADLastAlpha != alpha) {
            this.mTitleADLastAlpha = alpha;
            float adAlpha = 1 - alpha;
            // The && binds first: alpha == 1, or a drawable present and wider than 10.
            if (mTitleAdImageView != null && (alpha == 1 || mTitleAdImageView.getDrawable() != null && mTitleAdImageView.getDrawable().getIntrinsicWidth() > 10)) {
                mTitleAdImageView.setAlpha(adAlpha);
            }
        }
    }

    /**
     * Skips setTitleAlpha when the value is unchanged.
     */
    public void setTitleBarAlpha(float alpha) {
        if (mTitleLastAlpha != alpha) {
            this.mTitleLastAlpha = alpha;
            setTitleAlpha(alpha);
        }
    }

    public void setViewPagerScrollEnable(boolean viewPagerScrollEnable) {
        if (mWeatherLayoutManager != null) {
            mWeatherLayoutManager.setScrollEnabled(viewPagerScrollEnable);
        }
    }

    public void showMainPageNovice() {
        WeatherPageView currentPage = getCurrentPageView();
        if (currentPage != null) {
            currentPage.expandConditionCard();
        }
    }

    /**
     * The tab bar hidden flag is passed on every call, then it returns if feeds mode is unchanged.
     * Leaving feeds dismisses the guide, stops the animation and drops the feeds title out of
     * sight at once. Entering animates it in over 200 ms.
     */
    public void showTitle(boolean status) {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.setTabBarHidden(status);
        }
        // The tab bar update above runs even when the mode is unchanged.
        if (status == isFeeds) {
            return;
        }
        isFeeds = status;
        if (!isFeeds) {
            dismissFeedsPop();
        }
        final int titleHeight = mNormalTitle.getHeight();
        // Leaving feeds is instant: alpha 0 and moved one title height down.
        if (!isFeeds) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
            }
            mFeedsTitle.setAlpha(0.0f);
            mFeedsTitle.setTranslationY(titleHeight);
        } else {
            mFeedsTitle.setVisibility(View.VISIBLE);
            if (mValueAnimator == null) {
                mValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            } else {
                mValueAnimator.cancel();
            }
            mValueAnimator.setDuration(200);
            // Each frame sets alpha to the fraction and lifts the title by height times fraction.
            // Example: height 120 px at fraction 0.5 gives alpha 0.5 and translationY 60.
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    mFeedsTitle.setAlpha(fraction);
                    fraction = titleHeight * fraction;
                    mFeedsTitle.setTranslationY(titleHeight - fraction);
                }
            });
            mValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            mValueAnimator.start();
        }
    }

    /**
     * Refreshes all cards on the current page after a background ad update.
     */
    public void updateAdFromBackground() {
        WeatherPageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.refreshAllCards();
        }
    }

    /**
     * Refreshes ad positions on the current page.
     */
    public void updateBannerAdView() {
        WeatherPageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.refreshAdPositions();
        }

    }

    /**
     * Requests an update of the current page with no update type, unless one is already running.
     */
    public void updateCurCity() {
        final WeatherPageView curCityView = getCurrentPageView();

        updateCurPageView(curCityView, null);
    }

    /**
     * Same as updateCurCity, run 2500 ms later on mHandler; does nothing before the handler
     * exists.
     */
    public void updateCurCityDelay() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCurCity();
                }
            }, 2500);
        }
    }

    /**
     * Collapses the condition card only when the current page shows that area.
     */
    public void updateFrontTopView(AreaInfo areaInfo) {
        final WeatherPageView pageView = getCurrentPageView();
        if (pageView != null && pageView.getCityArea() != null && pageView.getCityArea().equals(areaInfo)) {
            pageView.collapseConditionCard();
        }
    }

    /**
     * The order is title ad, then background ad listeners, then the egg check.
     */
    public void updateTitleAndBg() {
        updateTitleAd();
        changeAdBg();
        getEggAdInfo();

    }


    /**
     * Refreshes names after new weather. For a location event, the first location area in the list
     * takes the city and street name. Otherwise the current area's name is updated if its cityId
     * matches the weather. The title is then redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTitleBarEvent(UpdateTitleBarEvent event) {
        MJLogger.i(TAG, "updateTitleBarEvent:" + event.areaInfo);
        final Weather weather = WeatherProvider.getInstance().getWeather(event.areaInfo);
        // The list's first location area is updated, not the event's own AreaInfo object.
        if (event.areaInfo.isLocation) {
            AreaInfo locationArea = getLocationArea();
            if (locationArea != null) {
                locationArea.isLocation = true;
                if (weather != null && weather.mDetail != null) {
                    locationArea.cityName = weather.mDetail.mCityName;
                    locationArea.streetName = weather.mDetail.mStreetName;
                }
            }
        } else {
            //更新当前城市的名称
            if (weather != null && weather.mDetail != null) {
                // The cast to int must match the int cityId stored on the area.
                AreaInfo curArea = getCurrentArea(currentAreaIndex);
                if (curArea != null && curArea.cityId == (int) weather.mDetail.mCityId) {
                    curArea.cityName = weather.mDetail.mCityName;
                }
            }
        }
        updateTitleBar();
    }

    /**
     * Stores the city state from the event and redraws the title when the area is current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTitleBarStateEvent(UpdateCityStateEvent updateCityStateEvent) {

        MJLogger.i(TAG, "updateTitleBarStateEvent:" + updateCityStateEvent);
        setCityState(updateCityStateEvent.areaInfo, updateCityStateEvent.cityState);
    }

    /**
     * Uses the saved current area, not mCurArea.
     */
    public void updateWeatherCard(boolean isRefresh) {
        WeatherPageView currentPage = getCurrentPageView();
        if (currentPage != null) {
            currentPage.updateWeatherCardInfo(MJAreaManager.getCurrentArea(), isRefresh);
        }
    }

    /**
     * Scrolls the current page to the top and asks for an update unless one is running. If storage
     * permission is missing, a pending item is added and the storage dialog shown when the manager
     * allows it.
     */
    public void weatherTabClick(boolean smoothScroll, WeatherUpdater.UPDATE_TYPE update_type) {
        WeatherPageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.checkFeedsEntrance();
            if (mCurArea != null && mCurArea.isLocation) {
                if (getContext() != null && EasyPermissions.hasPermissions(getContext(), LOCATION_GROUP)) {
                    weatherTabClickPermission(smoothScroll, currentPageView, update_type);
                } else {
                    currentPageView.scrollToTop(smoothScroll);
                    updateCurPageView(currentPageView, update_type);
                }

            } else {
                weatherTabClickPermission(smoothScroll, currentPageView, update_type);
            }
            // The title visibility is refreshed for the current page after the scroll.
            getCurrentPageView().updateTitleVisibility();
            // Each tab click without storage permission adds a pending item for the dialog
            // manager.
            if (!EasyPermissions.hasPermissions(getContext(), STORAGE_GROUP)) {
                StoragePermissionDialogManager.getInstance().addPendingItem();
                if (StoragePermissionDialogManager.getInstance().shouldShow()) {
                    EasyPermissions.requestPermissionsWithDialog(
                            this,
                            DeviceTool.getStringById(R.string.need_storage_permission),
                            DeviceTool.getStringById(R.string.we_need_storage_permission_content),
                            android.R.string.ok,
                            android.R.string.cancel,
                            PERMISSION_CODE_STORAGE_GROUP,
                            false,
                            STORAGE_GROUP
                    );
                    StoragePermissionDialogManager.getInstance().recordShow();
                    EventManager.getInstance().onEvent(EVENT_TAG.MAIN_WEATHER_HOME_SAVEPOP_SW);
                }
            }
        }
    }

    /**
     * Same as updateCurCity() but passes the update type, for example CHANGE_CITY after a swipe.
     */
    public void updateCurCity(WeatherUpdater.UPDATE_TYPE update_type) {
        final WeatherPageView curCityView = getCurrentPageView();

        updateCurPageView(curCityView, update_type);
    }

    /**
     * Re-lays out the indicator when either new-card key changes, so it can add or remove the card
     * dot.
     */
    private class CardShowPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
            if (DefaultPrefer.KeyConstant.NEW_CARD_FORCE_SHOW.name().equals(key) || DefaultPrefer.KeyConstant.NEED_SHOW_NEW_CARD.name().equals(key)) {
                if (mIndicator != null) {
                    mIndicator.requestLayout();
                }
            }
        }
    }


    /**
     * Handles this fragment's delayed messages on the main looper.
     */
    private static class MyHandler extends Handler {
        private SoftReference<TabWeatherFragment> fragmentRef;

        public MyHandler(TabWeatherFragment currentFragment) {
            // A SoftReference, so messages still queued do not keep the fragment alive.
            fragmentRef = new SoftReference<TabWeatherFragment>(currentFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After the fragment has been collected, each message is dropped.
            TabWeatherFragment currentFragment = fragmentRef.get();
            if (currentFragment == null) {
                return;
            }
            switch (msg.what) {
                // Page change: pending background and notify messages are replaced. The background
                // runs now with arg1 1, and the notification 1500 ms later.
                case HANDLER_CITY_CHANGE: {
                    MJLogger.d(TAG, "handleMessage: HANDLER_CITY_CHANGE");
                    this.removeMessages(HANDLER_NOTIFY_CHANGE);
                    this.removeMessages(HANDLER_BG_CHANGE);
                    // Sent right away rather than delayed.
                    Message message = this.obtainMessage(HANDLER_BG_CHANGE);
                    message.arg1 = 1;
                    this.sendMessage(message);
                    this.sendEmptyMessageDelayed(HANDLER_NOTIFY_CHANGE, 1500);
                    break;
                }
                case HANDLER_BG_CHANGE:
                    currentFragment.changeAdBg();
                    break;
                case HANDLER_NOTIFY_CHANGE:
                    if (currentFragment.mNotificationInitialized && currentFragment.getActivity() != null) {
                        NotifyPreference preference = NotifyPreference.getInstance(currentFragment.getActivity());
                        if (preference != null && preference.isNotifyWeatherSwitch()) {
                            MJLogger.d(TAG, "handleMessage: startNotify");
                            NotifyService.startNotify(currentFragment.getActivity());
                        }
                    }
                    break;
                // Content change: the URI's second path segment must be the numeric city ID. A
                // fourth segment is compared with a fixed marker to tell location data. If the
                // change is for the saved current area, or both are location, the scene is
                // updated. The background refresh follows after 1000 ms and the notification after
                // 1500 ms, the day flag is updated, and a matching page reloads its data.
                case HANDLER_WEATHER_DATA_CHANGE: {
                    MJLogger.i(TAG, "handleMessage: HANDLER_WEATHER_DATA_CHANGE");
                    Uri uri = (Uri) msg.obj;
                    if (uri != null) {
                        // URIs with fewer than two segments are ignored.
                        List<String> segments = uri.getPathSegments();
                        if (segments != null && segments.size() > 1) {
                            //获取cityId
                            String cityIdStr = uri.getPathSegments().get(1);
                            int cityIdInt = Integer.parseInt(cityIdStr);
                            boolean isLocation = false;
                            //定位城市的数据更新
                            if (segments.size() > 3) {
                                // Only a URI with at least four segments can mark location data.
                                String isLocationStr = uri.getPathSegments().get(3);
                                isLocation = isLocationStr.equals(String.valueOf(93322));
                            }
                            AreaInfo curArea = MJAreaManager.getCurrentArea();
                            // A location update matches any saved location area, even if its city
                            // ID changed.
                            if (curArea != null && (cityIdInt == curArea.cityId || (curArea.isLocation && isLocation))) {
                                currentFragment.changeSceneByEvent(currentFragment.getCurrentIndex());
                                this.removeMessages(HANDLER_BG_CHANGE);
                                this.removeMessages(HANDLER_NOTIFY_CHANGE);
                                // arg1 is 0 for data-triggered background refreshes.
                                Message message1 = this.obtainMessage(HANDLER_BG_CHANGE);
                                message1.arg1 = 0;
                                this.sendMessageDelayed(message1, 1000);
                                this.sendEmptyMessageDelayed(HANDLER_NOTIFY_CHANGE, 1500);
                                Weather mWeather = WeatherProvider.getInstance().getWeather(curArea);
                                if (mWeather != null && mWeather.mDetail != null) {
                                    currentFragment.mIsDay = mWeather.mDetail.isDay();
                                }

                                // The page is reloaded only if the current page shows the updated
                                // area.
                                WeatherPageView currentPageView = currentFragment.getCurrentPageView();
                                if (currentPageView != null && currentPageView.getCityArea() != null &&
                                        (cityIdInt == currentPageView.getCityArea().cityId || (currentPageView.getCityArea().isLocation && isLocation))) {
                                    currentPageView.getPresenter().loadWeatherData();
                                    currentPageView.getPresenter().markWeatherCardUpdatePending();
                                }

                            } else {
                                MJLogger.i(TAG, "handleMessage: HANDLER_WEATHER_DATA_CHANGE");
                            }
                        }
                    }
                    break;
                }
                // Runs once per view. Old widget settings in default shared preferences are copied
                // into NotifyPreference once, guarded by the transfer flag. The notification
                // starts if enabled, and later notify messages are allowed.
                case HANDLER_SHOW_NOTIFICATION_FIRST_TIME: {
                    if (currentFragment.getActivity() == null) {
                        return;
                    }
                    NotifyPreference preference = NotifyPreference.getInstance(currentFragment.getActivity());
                    // After the copy the transfer flag is cleared, so it does not run again.
                    if (preference != null && preference.isNeedTransfer()) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentFragment.getActivity());
                        preference.setNotifyWeatherSwitch(prefs.getBoolean("setting_personality_widget_switch", true));
                        preference.setExtendNotificationEnable(prefs.getBoolean("setting_personality_widget_extend", false));
                        preference.setNotifyTextColor(prefs.getInt("setting_personality_widget_font_color", 0));
                        preference.setNotifyBackColor(prefs.getInt("setting_personality_widget_background_color", 0));
                        preference.setNeedTransfer(false);
                    }
                    if (preference != null && preference.isNotifyWeatherSwitch()) {
                        NotifyService.startNotify(currentFragment.getActivity());
                    }
                    // Set even when the notification switch is off.
                    currentFragment.mNotificationInitialized = true;
                    break;
                }
                // Only with the developer console on. Without user control, debug builds try to
                // show the FPS window and record it on, and other builds record it off. With user
                // control, a recorded on whose window fails to show is recorded off.
                case HANDLER_CHECK_FPS_STATUS: {
                    if (currentFragment.getActivity() == null) {
                        return;
                    }

                    DefaultPrefer defPrefer = new DefaultPrefer();

                    if (defPrefer.isDeveloperConsoleOn()) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentFragment.getActivity());

                        // Without user control, the recorded value follows the build type.
                        if (!defPrefer.isUserControlFpsSettings()) {
                            if (BuildConfig.DEBUG_MODE) {

                                if (FPSMeter.getInstance().showFpsWindow(currentFragment.getActivity())) {
                                    prefs.edit().putBoolean("setting_develop_console_fps_off", true).apply();
                                }
                            } else {
                                prefs.edit().putBoolean("setting_develop_console_fps_off", false).apply();
                            }


                        } else if (prefs.getBoolean("setting_develop_console_fps_off", false) && !FPSMeter.getInstance().showFpsWindow(currentFragment.getActivity())) {
                            // Resets the stored flag when the window could not be shown.
                            prefs.edit().putBoolean("setting_develop_console_fps_off", false).apply();
                        }

                    }
                    break;
                }
                // The opening animation is played 4000 ms after view creation.
                case HANDLER_PLAY_AVATAR_ANIMATION:
                    AvatarSkin.getInstance().playKaiChang();
                    MJLogger.i("avatarskin", "handle message");
                    break;
                // Ends the opening state even if the animation is still running.
                case HANDLER_PLAY_AVATAR_FORCE_FINISH_KAICHANG:
                    AvatarSkin.getInstance().clearKaiChangFlag();
                    break;
                // Pauses again only if the scene is still marked paused.
                case HANDLER_STOP_BG_ANIMATION_DELAY:
                    if (currentFragment.paused) {
                        MJSceneManager.getInstance().pause();
                    }
                    break;
                // Sets the area from msg.obj back to NORMAL, which also redraws the title if it is
                // current.
                case UPDATE_CITY_STATE_TO_NORMAL: {
                    MJLogger.i(TAG, "message UPDATE_CITY_STATE_TO_NORMAL");
                    final AreaInfo areaInfo = (AreaInfo) msg.obj;
                    currentFragment.setCityState(areaInfo, CITY_STATE.NORMAL);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * 保存当前的分享图片到本地
     */
    private class ShareImageTask extends MJAsyncTask<Void, Void, Void> {
        /**
         * Scene bitmaps decoded in doInBackground and kept as fields.
         */
        private Bitmap sceneFileBitmap;
        private Bitmap sceneStreamBitmap;
        String picPath;
        String thumbPath;
        List<ShareImageManager.BitmapCompose> bitmapList;

        /**
         * Real-time priority; the title argument is accepted but not stored.
         */
        public ShareImageTask(String path, String thumbPath, String title, List<ShareImageManager.BitmapCompose> bitmapList) {
            super(ThreadPriority.REAL_TIME);
            this.picPath = path;
            this.thumbPath = thumbPath;
            this.bitmapList = bitmapList;
        }

        /**
         * Inflates the share title layout and renders it to a bitmap of screen width minus 92dp by
         * the title bar height. It carries the name the title shows, the status row label, and the
         * location marker for a location area. Returns null without a current area or when any
         * Throwable is caught.
         */
        private Bitmap createShareTitleBitmap() {
            Bitmap shareBitmap = null;
            try {
                View titleView = View.inflate(getActivity(), R.layout.share_title_layout, null);
                TextView lastUpdate = (TextView) titleView.findViewById(R.id.status_text);
                TextView cityName = (TextView) titleView.findViewById(R.id.area_name_tv);
                if (mCurArea == null) {
                    return null;
                }

                String areaNameStr = null;
                if (tvAreaName != null) {
                    areaNameStr = tvAreaName.getText().toString();
                }

                // Falls back to the area's own name when the title text is empty.
                if (TextUtils.isEmpty(areaNameStr)) {
                    areaNameStr = mCurArea.cityName;
                }
                // The label appears only when the status row showed it.
                if (!TextUtils.isEmpty(shareCityName) && shareShowCity) {
                    lastUpdate.setVisibility(View.VISIBLE);
                    lastUpdate.setText(shareCityName);
                } else {
                    lastUpdate.setVisibility(View.GONE);
                }
                cityName.setText(areaNameStr);
                if (mCurArea.isLocation) {
                    cityName.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen._6dp));
                    cityName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.location_tag, 0);
                }
                // The width subtracts 92dp from the screen width.
                shareBitmap = ShareImageManager.captureView(titleView, DeviceTool.getScreenWidth() - DeviceTool.dp2px(92), (int) DeviceTool.getDimension(R.dimen.main_title_bar_height), false);
            } catch (Throwable e) {
                MJLogger.e(TAG, e);
            }
            return shareBitmap;
        }

        /**
         * Back on the main thread: the share manager is told preparation succeeded, cards and
         * avatar are restored, and the in-progress flag is released for the next share.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MJLogger.i(TAG, "share image create onPostExecute");
            if (mShareManager != null) {
                mShareManager.prepareSuccess(true);
            }
            destroyShareBitmap();
            AvatarSkin.getInstance().changeSkin(true);
            // The flag should be true here; a failed reset is only logged.
            if (!mShareInProgress.compareAndSet(true, false)) {
                MJLogger.w(TAG, "share image create mShareInProgress change value failed");
            }
        }

        /**
         * Composes the share image. The title bitmap and the middle page images form the body, the
         * last one or two page images form the footer, and both are stacked at a fixed width. The
         * scene is drawn from the blur file, or from the preview image when that is missing, and
         * the thumbnail is written last.
         */
        @Override
        protected Void doInBackground(Void... params) {
            MJLogger.i(TAG, "share image create doInBackground");
            List<ShareImageManager.BitmapCompose> listsBitmap = new ArrayList<>();
            List<ShareImageManager.BitmapCompose> footers = new ArrayList<>();
            //添加TitleBitmap
            Bitmap shareTitleBitmap = createShareTitleBitmap();
            if (shareTitleBitmap != null && !shareTitleBitmap.isRecycled()) {
                listsBitmap.add(ShareImageManager.BitmapCompose.createWithMargins(shareTitleBitmap, DeviceTool.dp2px(10), 0));
            }

            // Example: 5 images put #5 and #4 in the footer (in that order) and #1 to #3 in the
            // body. 2 images put #2 in the footer and #1 in the body. 1 image goes to the footer
            // only.
            if (bitmapList != null && !bitmapList.isEmpty()) {
                footers.add(bitmapList.get(bitmapList.size() - 1));
                bitmapList.remove(bitmapList.size() - 1);

                if (bitmapList.size() > 1) {
                    footers.add(bitmapList.get(bitmapList.size() - 1));
                    bitmapList.remove(bitmapList.size() - 1);
                }

                if (!bitmapList.isEmpty()) {
                    listsBitmap.addAll(bitmapList);
                }
            }
            // 720 px wide for portrait, or 1280 when the device is landscape or the scene sits
            // further right than down on screen.
            float width = 720;
            int[] location = new int[2];
            if (sceneFrameLayout != null) {
                sceneFrameLayout.getLocationOnScreen(location);
            }
            // Resources.getSystem() gives the device orientation, not this activity's own
            // configuration.
            if (Resources.getSystem().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                    || Resources.getSystem().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT && location[0] > location[1]) {
                width = 1280;
            }
            Bitmap bitmapComposite = ShareImageManager.composeBitmapsVertical(listsBitmap, width);
            Bitmap footerComposite = ShareImageManager.composeBitmapsVertical(footers, width);
            FragmentActivity activity = getActivity();
            InputStream inputStream = null;
            try {
                // If reading fails, the bitmaps stay null and the preview fallback below is used.
                inputStream = ShareImageManager.openUriStream(Uri.fromFile(new File(MJSceneManager.getInstance().getShareImagePath())));
                sceneFileBitmap = BitmapFactory.decodeFile(MJSceneManager.getInstance().getBlurImageUri().getPath());
                sceneStreamBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        MJLogger.e(TAG, e);
                    }
                }
            }

            // With the blur image the share is composed at once; otherwise the scene preview is
            // loaded synchronously, which is allowed on this worker thread.
            if (sceneFileBitmap != null) {
                MJLogger.i(TAG, "share image create after call doshare");
                ShareImageManager.createShareImage(bitmapComposite, footerComposite, picPath, sceneFileBitmap, sceneStreamBitmap, null, false, true);
            } else {
                try {
                    // An IOException here writes no share image; the thumbnail is still drawn.
                    sceneFileBitmap = Picasso.with(activity).load(MJSceneManager.getInstance().getScenePreviewUri()).get();
                    ShareImageManager.createShareImage(bitmapComposite, footerComposite, picPath, sceneFileBitmap, sceneStreamBitmap, null, false, true);
                } catch (IOException e) {
                    MJLogger.e(TAG, e);
                }
                MJLogger.i(TAG, "share image create after bitmap null");
            }

            // The thumbnail is written whether or not the main image succeeded.
            drawableShareThumb(thumbPath);
            return null;
        }

    }


    /**
     * Forwards content changes to mHandler as messages.
     */
    private class WeatherObserver extends ContentObserver {
        public WeatherObserver(Handler handler) {
            super(handler);
        }

        /**
         * Debounces changes: pending background, notify and data messages are removed, and the
         * newest URI is posted 200 ms later. A burst is handled once, for its last URI.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Removing the background and notify messages lets the data handler reschedule them.
            mHandler.removeMessages(HANDLER_BG_CHANGE);
            mHandler.removeMessages(HANDLER_NOTIFY_CHANGE);
            mHandler.removeMessages(HANDLER_WEATHER_DATA_CHANGE);
            Message msg = mHandler.obtainMessage(HANDLER_WEATHER_DATA_CHANGE);
            msg.obj = uri;
            mHandler.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * Turns RecyclerView scroll callbacks into page selection. A drag start selects the page under
     * the finger without switching the scene. Settling selects the resting page fully, and avatar
     * alpha follows the drag distance.
     */
    private class AreaPageChangeListener extends RecyclerView.OnScrollListener {

        /**
         * Pixels dragged since the drag began; reset on each new drag and on each selection.
         */
        private int scrollDistance;
        private int previousState;
        private int firstVisibleItem;
        private float previousOffset;
        /**
         * Last settled position; a city update is requested only when a new selection differs.
         * Starts at 0.
         */
        private int mLastPosition = 0;
        private boolean isScrolling = false;
        /**
         * Set from the sign of the first dx in a drag and cleared when a page is selected.
         */
        private Boolean mIsScrollToLeft = null; //当前页是否在向左移动
        private SelectCurrent selectCurrent = new SelectCurrent();

        /**
         * 当前的选择项发生了改变
         */
        private void onCurrentSelected(int position) {
            // Logs the slide direction, "1" for a higher position and "2" for a lower one. It then
            // makes the page current, stops the avatar window and releases it unless a city was
            // just added. The city-change message is rescheduled, the default city broadcast, the
            // area updated if it changed, and the page's cards and scroll state reset.
            if (currentAreaIndex != position) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.WEATHER_SLIDE, (position > currentAreaIndex) ? "1" : "2");
            }
            onAreaInfoSelected(position, true);
            eventTopBanner();
            AvatarWindowManager.getInstance().stopPlay();
            // After an add the window is kept for this one selection; mIsAddCity is then cleared.
            if (!mIsAddCity) {
                AvatarWindowManager.getInstance().release();
            }
            mIsAddCity = false;
            // Replaces pending messages so only the newest selection triggers the background and
            // notification refresh, 100 ms later.
            mHandler.removeMessages(HANDLER_CITY_CHANGE);
            mHandler.removeMessages(HANDLER_NOTIFY_CHANGE);
            mHandler.removeMessages(HANDLER_BG_CHANGE);

            mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_CITY_CHANGE), 100);
            ExternalBroadcastManager.sendDefaultCityBroadcast();

            // No update is requested for settling back on the same page.
            if (mLastPosition != position) {
                updateCurCity(WeatherUpdater.UPDATE_TYPE.CHANGE_CITY);
            }

            // The page's avatar alpha goes back to 1 after the drag dimmed it.
            WeatherPageView weatherPageView = getCurrentPageView();
            if (weatherPageView != null) {
                getCurrentArea(position);
                weatherPageView.refreshAllCards();
                //滑动后需要重置此处的状态
                weatherPageView.setAvatarAlphaHorizontalScroll(1f);
                weatherPageView.refreshScrollState();
            }

            isScrolling = false;
            mLastPosition = position;
        }

        /**
         * Makes position current: it stores index and area, saves it, redraws the title, sets the
         * avatar skin, resumes the page and asks for VIP data. applyScene false at drag start
         * leaves the scene as it is until the page settles. A position outside the list is
         * ignored.
         */
        private void onAreaInfoSelected(int position, boolean applyScene) {
            final AreaInfo areaInfo = getCurrentArea(position);
            if (areaInfo == null) {
                return;
            }
            currentAreaIndex = position;
            mCurArea = areaInfo;
            MJAreaManager.saveCurrentArea(areaInfo);
            updateTitleBar();
            Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
            if (weather != null && weather.mDetail != null && weather.mDetail.mCondition != null) {
                // The scene switches only when applyScene is true and the area has a condition;
                // with no condition the avatar is just shown.
                if (applyScene) {
                    MJLogger.d("scenelog", "updateCityInfo: " + applyScene);
                    MJSceneManager.getInstance().switchScreenDefault(weather.mDetail.mCondition.mIcon, weather.mDetail.isDay());
                }
                AvatarSkin.getInstance().changeSkin(false);
            } else {
                AvatarSkin.getInstance().show();
            }
            weatherPageViewCallback();
            mTabAvatarView.refreshAvatar(areaInfo);
            FragmentActivity mFragmentActivity = getActivity();
            if (mFragmentActivity != null && mFragmentActivity instanceof MainActivity) {
                ((MainActivity) mFragmentActivity).requestMainVipEvent(areaInfo);
            }
        }

        /**
         * IDLE after SETTLING means a fling or snap has finished, so selection runs now. IDLE
         * after a drag that did not settle is confirmed 300 ms later, replacing any pending
         * confirm. The start of a drag resets the counters and selects the page being dragged
         * without switching the scene.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            MJLogger.i(TAG, "AreaPageChangeListener onScrollStateChanged state:" + scrollState);
            super.onScrollStateChanged(recyclerView, scrollState);
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // A snap that ends in IDLE has already come to rest, so no delay is needed.
                    if (previousState == RecyclerView.SCROLL_STATE_SETTLING) {
                        selectCurrent.run();
                        break;
                    }
                    // 延迟确认选中项，确保页面已停稳
                    mHandler.removeCallbacks(selectCurrent);
                    // Replaces an earlier pending confirm so that only one runs.
                    mHandler.postDelayed(selectCurrent, 300);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Only the first DRAGGING after another state resets the counters.
                    if (previousState != RecyclerView.SCROLL_STATE_DRAGGING) {
                        isScrolling = true;
                        scrollDistance = 0;
                        previousOffset = 0;
                        firstVisibleItem = mWeatherLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (firstVisibleItem == -1) {
                            firstVisibleItem = mWeatherLayoutManager.findFirstVisibleItemPosition();
                        }

                        WeatherPageView pageView = getCurrentPageView();
                        if (pageView != null) {
                            pageView.restoreScrollState();
                        }
                        // Selecting without the scene keeps the background steady while the finger
                        // moves.
                        onAreaInfoSelected(firstVisibleItem, false);
                    }
                    break;
                default:
                    break;
            }

            // Stored after the switch, so the checks above compare against the state before this
            // callback.
            if (previousState != scrollState) {
                previousState = scrollState;
            }
        }

        /**
         * Only counts while a drag sequence is active. The offset is distance over screen width,
         * and avatar alpha is 1 - |offset|. Example: 270 px on a 1080 px screen gives 0.25, so
         * alpha 0.75.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scrolls made from code (scrollToPosition) arrive with isScrolling false and are
            // ignored.
            if (!isScrolling) {
                return;
            }
            if (mIsScrollToLeft == null) {
                mIsScrollToLeft = dx > 0;
            }

            // dx adds up across callbacks, so dragging back toward the start lowers the offset
            // again.
            scrollDistance += dx;
            previousOffset = scrollDistance / mScreenWidth;
            if (mWeatherLayoutManager.findFirstCompletelyVisibleItemPosition() == -1) {
                mWeatherLayoutManager.findFirstVisibleItemPosition();
            }
            WeatherPageView pageView = getCurrentPageView();

            // A page dragged fully off gives offset 1 and alpha 0.
            if (pageView != null) {
                pageView.setAvatarAlphaHorizontalScroll(1 - Math.abs(previousOffset));
            }
        }

        /**
         * Confirms the fully visible page as current.
         */
        class SelectCurrent implements Runnable {

            @Override
            public void run() {
                scrollDistance = 0;
                previousOffset = 0;
                // With no fully visible page (-1), nothing is selected and the counters stay
                // reset.
                int currentPosition = mWeatherLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (currentPosition == -1) {
                    return;
                }
                mIsScrollToLeft = null;
                firstVisibleItem = currentPosition;
                // The bounds check guards against a list that shrank; removing callbacks drops any
                // delayed copy of this runnable.
                if (currentPosition >= 0 && currentPosition < mAreaWeatherAdapter.getItemCount()) {
                    mHandler.removeCallbacks(selectCurrent);
                    onCurrentSelected(currentPosition);
                }
            }
        }
    }
}
