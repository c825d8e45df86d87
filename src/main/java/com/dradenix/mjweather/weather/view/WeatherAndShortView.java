/*
 * Shows one city's current weather at the top of the weather home page: temperature, condition
 * text, the wind, humidity and pressure row, AQI, warnings, a short-term rain curve or text
 * banner, an avatar with its window and cards, and several ad slots. updateAreaData is the entry
 * point. It stores the city and detail, calls refreshData to fill each section, then binds the
 * card module. getData falls back to WeatherProvider when no detail was given. Optional sections
 * live in ViewStubs and are inflated the first time they are needed. EventBus subscriptions,
 * registered on attach and dropped on detach, handle avatar, voice and city changes, and the ad
 * listeners started by initAdListeners all feed updateAdPosition.
 */
package com.dradenix.mjweather.weather.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.AlertInfo;
import com.dradenix.base.AqiValueProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.card.avatar.AvatarAnimation;
import com.dradenix.card.mainpage.MainPageCardManager;
import com.dradenix.card.mainpage.data.MainPageCardViewModule;
import com.dradenix.card.mainpage.listener.MainPageCardStateListener;
import com.dradenix.card.mainpage.listener.NavigateIconStateListener;
import com.dradenix.card.mainpage.view.MainPageCardViewGroup;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sfc.forecast.ShortDataResp;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.avatar.control.AvatarAdComCardCallBack;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.avatar.data.AvatarProperty;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.CommonAdView;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.MainFragment;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.TAB_TYPE;
import com.dradenix.mjweather.TableScreenFragment;
import com.dradenix.mjweather.TabWeatherFragment;
import com.dradenix.mjweather.assshop.event.AvatarAdCardResumeEvent;
import com.dradenix.mjweather.assshop.event.AvatarSuitChangeEvent;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarManager;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.assshop.weather.listener.WeatherAvatarListViewListener;
import com.dradenix.mjweather.orientation.OrientationChangeEvent;
import com.dradenix.mjweather.shorttime.entity.ShortCurveDataPoint;
import com.dradenix.mjweather.shorttime.view.ShortTimeCurveView;
import com.dradenix.mjweather.shorttime.view.ShortTimeRainDropDrawView;
import com.dradenix.mjweather.shorttime.view.UmbrellaView;
import com.dradenix.mjweather.shorttimedetail.ShortTimeCastActivity;
import com.dradenix.mjweather.voice.PlayerUtil;
import com.dradenix.mjweather.voice.VoiceAnimationEvent;
import com.dradenix.mjweather.voice.VoicePlayer;
import com.dradenix.mjweather.weather.WeatherPageView;
import com.dradenix.mjweather.weather.avatar.AvatarBridge;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.mjweather.weather.avatar.BaseAvatar;
import com.dradenix.mjweather.weather.control.CacheViewControlManager;
import com.dradenix.mjweather.weather.control.MJWhetherViewControl;
import com.dradenix.mjweather.weather.event.ChangeAssistPropsAdvert;
import com.dradenix.mjweather.weather.event.ChangeAvatarEvent;
import com.dradenix.mjweather.weather.event.ChangeCurCityEvent;
import com.dradenix.mjweather.weather.event.SwitchAvatarEvent;
import com.dradenix.mjweather.weather.window.AvatarWindowManager;
import com.dradenix.mjweather.weathercorrect.ui.WeatherCorrectActivity;
import com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity;
import com.dradenix.novice.guide.Guide;
import com.dradenix.novice.guide.GuideBuilder;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_PRESSURE;
import com.dradenix.preferences.units.UNIT_SPEED;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.share.ShareImageManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.data.AlertList;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.dorsaren.MJSceneManager;
import com.dradenix.dorsaren.avatar.AvatarSkin;
import com.dradenix.dorsaren.avatar.AvatarTouchListener;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.screen.SensorHolder;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Custom RelativeLayout that handles its own clicks and long clicks. It is also the avatar list
 * callback, the avatar ad card callback and the main page card state listener, so the avatar, ad
 * and card parts all call back into this one view.
 */
public class WeatherAndShortView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        WeatherAvatarListViewListener, AvatarAdComCardCallBack, MainPageCardStateListener {
    private static final String TAG = "WeatherAndShortView";
    /**
     * Static, so every instance shares it: maps a city id to whether the operation banner show
     * statistic has already been sent for that city. updateTopIconBanner sets it to true while the
     * banner is shown and to false when the banner is hidden, so each continuous showing sends the
     * statistic once.
     */
    private static SparseBooleanArray cardShownByCity = new SparseBooleanArray();
    /*个人天气 温度*/
    private TextView temperatureText;
    /*个人天气 天气描述*/
    private TextView weatherDescText;
    /*个人天气 风描述*/
    private TextView windLevelText;
    /*个人天气 湿度描述*/
    private TextView humidityText;
    /*个人天气 气压描述*/
    private TextView pressureText;
    /*个人天气 风向*/
    private ImageView windDirImage;
    /*个人天气 湿度*/
    private ImageView humidityImage;
    /*个人天气 气压*/
    private ImageView pressureImage;
    /*个人天气 AQI*/
    private LinearProgress aqiProgress;
    /*个人天气 AQI值*/
    private TextView aqiValueText;
    /*个人天气 AQI级别*/
    private TextView aqiText;
    /*个人天气 AQI图片*/
    private ImageView aqiImage;

    /**
     * Debug-only label. bindViews shows it with Y or N for SensorHolder.ready when the scene debug
     * UI preference is set, and clicking it switches to the next scene.
     */
    private TextView testSceneText;

    private MJStateDrawable voiceDrawable;
    /**
     * While true, updateAdPosition reports any visible ad slot as shown, whatever its screen
     * position. updateAllAds clears it, and nothing in this class sets it back to true.
     */
    private boolean forceAdShow = true;
    /*广播*/
    private ImageView voiceImage;
    ImageView conditionHelpImage;
    private AvatarView avatarView;
    private WeatherAvatarManager avatarManager;
    private ViewStub shortCurveTextStub;
    private ViewStub shortCurveStub;
    private ViewStub aqiAreaStub;
    private ViewStub warnAreaStub;
    private AlphaViewFlipper warnFlipper;
    private AlphaViewFlipper conditionOtherFlipper;
    private ViewStub conditionOtherFlipperStub;
    private ShortTimeCurveView shortTimeCurveView;
    private ShortTimeRainDropDrawView rainDropView;
    private UmbrellaView umbrellaView;
    private RelativeLayout shortTimeLayout;
    private RelativeLayout shortBannerLayout;
    private TextView shortText;
    private TextView shortBannerText;
    @Nullable
    private LinearLayout bannerLayout;
    private View contentView;
    private View rightImageView;
    private View aqiArea;
    private ProcessPrefer processPrefer;
    /**
     * True only for a location city with the Chinese language and short data present. When false,
     * updateShortBannerVisibility hides every short-term area.
     */
    private boolean hasShortData = false;
    /**
     * Set at the start of initAdListeners, so refreshAvatarWindow starts the ad listeners at most
     * once on its own path. refreshAds can still call initAdListeners again.
     */
    private boolean adVisibilityInited;
    /**
     * True when the short data type is 2 or 3. It is passed to the rain drop view's startDrops and
     * picks the property of the shower banner show statistic.
     */
    private boolean isShowerType = false;
    /**
     * showerBannerShown and showDefaultBanner hold the state computed by the latest
     * updateShortWeatherState. The two last* flags below hold the state at the previous
     * updateShortBannerVisibility, which uses them to choose between an animated switch and a
     * plain one.
     */
    private boolean showerBannerShown = false;
    private boolean lastShowerBanner = false;
    private boolean showDefaultBanner = false;
    private boolean lastShowDefaultBanner = false;
    /**
     * Read by the touch listener set in bindListeners. When false, that listener returns true and
     * swallows every touch on this view.
     */
    private boolean scrollEnabled = true;
    private MainPageCardViewGroup cardViewGroup;
    private MainPageCardViewModule cardViewModule;
    private CardShowPreferenceChangeListener cardShowPrefListener;
    private DefaultPrefer defaultPrefer;
    private TabWeatherFragment tabWeatherFragment;
    private MainFragment mainFragment;
    private WeatherPageView weatherPageView;
    private ShowMainPageLater showMainPageLater;
    private LinearLayout conditionLayout;
    private LinearLayout rightIconsLayout;
    private RelativeLayout conditionRootLayout;
    private AreaInfo areaInfo;
    private Detail detail;
    private Guide userGuide = null;
    private CacheViewControlManager cacheViewControlManager;
    private ListView parentListView;
    private LinearLayout frontTopButton;
    private CommonAdView frontTopAdView;
    private CommonAdView shareAdView;
    private CommonAdView voiceAboveAdView;
    private CommonAdView voiceUnderAdView;
    private CommonAdView discountAdView;
    private CommonAdView topIconAdView;
    private ProcessPrefer feedbackPrefer;
    private TextView feedbackBubbleText;
    private TextView frontTopText;
    private ImageView frontTopImage;
    private RelativeLayout avatarWindowLayout;
    /**
     * Set only by showUserGuideIfNeeded(true). Until it is set, the delayed retries return without
     * showing the main page guide.
     */
    private boolean pendingShowMainPage = false;
    /**
     * These three heights are filled lazily by initDimensions. updateAdPosition uses them to find
     * the band of screen between the title bar and the bottom tabs.
     */
    private float titleBarHeight = 0;
    private float statusBarHeight = 0;
    private float tabHeight = 0;
    private boolean isLocation;
    private Paint measurePaint;
    private String humidityString = null;
    private String windString = null;
    private String pressureString = null;
    /**
     * True while the condition details are shown in the flipper instead of the inline row.
     * updateConditionDetails toggles it when the text width crosses the limit in either direction.
     */
    private boolean conditionOtherShown = false;
    /**
     * conditionTextMinWidth, conditionPaddingWidth and screenWidth are pixel values fixed once in
     * initView and used by isConditionTextTooLong.
     */
    private int conditionTextMinWidth;
    private int conditionPaddingWidth;
    private int screenWidth;
    /**
     * Milliseconds each warning stays on screen in the warning flipper before the next one fades
     * in.
     */
    private int flipInterval = 6000;
    private boolean discountAdVisible = false;
    private TwoDaysForecastView twoDaysForecastView;
    UserGuidePrefence userGuidePrefence;
    /**
     * 当前屏幕方向
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Text sizes in pixels. The small variants are 90% of the normal sizes and are computed in
     * initView.
     */
    private int temperatureTextSize;
    private int temperatureSmallTextSize;
    private int weatherDescTextSize;
    private int weatherDescSmallTextSize;
    private Typeface numberTypeface;

    /**
     * All three constructors go through initView, so the views bound there are set only when
     * inflating the layout succeeded.
     */
    public WeatherAndShortView(Context context) {
        super(context);
        initView(context);
    }

    public WeatherAndShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeatherAndShortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Starts loading each ad slot with a visibility listener, and every callback feeds
     * updateAdPosition for that slot, so the reported show state follows the slot's real
     * visibility. The front top and voice-above slots are skipped on low-end devices. When data
     * exists, the avatar windows are loaded and refreshed. The avatar itself is redrawn only when
     * needNotifyViewModule is also true.
     */
    private void initAdListeners(boolean needNotifyViewModule) {
        adVisibilityInited = true;
        if (null != discountAdView) {
            discountAdView.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(discountAdView) {
                @Override
                public void onAdCommonViewGone(MojiAdGoneType goneType) {
                    // Recorded so that updateShortWeatherState does not show the feedback bubble
                    // while the discount ad is visible.
                    discountAdVisible = false;
                    updateAdPosition(AdCommonInterface.AdPosition.POS_DISCOUNT_ENTRY);
                }

                @Override
                public void onAdCommonViewVisible() {
                    discountAdVisible = true;
                    updateAdPosition(AdCommonInterface.AdPosition.POS_DISCOUNT_ENTRY);
                }
            }, AdCommonInterface.AdPosition.POS_DISCOUNT_ENTRY);
        }

        if (null != topIconAdView) {
            topIconAdView.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(topIconAdView) {
                @Override
                public void onAdCommonViewGone(MojiAdGoneType goneType) {
                    MJLogger.verbose("devtopicon", " onAdCommonViewGone---- updateAdInfo   POS_WEATHER_TOP_ICON ");
                    updateAdPosition(AdCommonInterface.AdPosition.POS_WEATHER_TOP_ICON);
                }

                @Override
                public void onAdCommonViewVisible() {
                    MJLogger.verbose("devtopicon", " onAdCommonViewVisible---- updateAdInfo   POS_WEATHER_TOP_ICON");
                    updateAdPosition(AdCommonInterface.AdPosition.POS_WEATHER_TOP_ICON);
                }
            }, AdCommonInterface.AdPosition.POS_WEATHER_TOP_ICON);
        }

        if (frontTopAdView != null && !DeviceTool.isLowEndDevice()) {
            frontTopAdView.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(frontTopAdView) {
                @Override
                public void onAdCommonViewGone(MojiAdGoneType goneType) {
                    // The front top ad and the operation banner button take the same place. When
                    // the ad goes away, updateTopIconBanner may bring the banner back, and the
                    // temperature returns to full size because the small size needs this ad to be
                    // visible.
                    updateAdPosition(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP);
                    updateTemperatureTextSize();
                    if (frontTopButton != null && frontTopButton.getVisibility() == View.GONE) {
                        updateTopIconBanner();
                    }
                }

                @Override
                public void onAdCommonViewVisible() {
                    // When the ad appears, the banner button is hidden so the two never show
                    // together. The temperature shrinks if the shower banner is also shown.
                    updateAdPosition(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP);
                    updateTemperatureTextSize();
                    if (frontTopButton != null && frontTopButton.getVisibility() == View.VISIBLE) {
                        frontTopButton.setVisibility(GONE);
                    }
                }
            }, AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP);
        }

        if (null != shareAdView) {
            shareAdView.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(shareAdView) {
                @Override
                public void onAdCommonViewGone(MojiAdGoneType goneType) {
                    updateAdPosition(AdCommonInterface.AdPosition.POS_SHARE_ENTRANCE);
                }

                @Override
                public void onAdCommonViewVisible() {
                    updateAdPosition(AdCommonInterface.AdPosition.POS_SHARE_ENTRANCE);
                }
            }, AdCommonInterface.AdPosition.POS_SHARE_ENTRANCE);
        }

        if (null != voiceAboveAdView && !DeviceTool.isLowEndDevice()) {
            voiceAboveAdView.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(voiceAboveAdView) {
                @Override
                public void onAdCommonViewGone(MojiAdGoneType goneType) {
                    updateAdPosition(AdCommonInterface.AdPosition.POS_VOICE_BROADCAST_ABOVE);
                }

                @Override
                public void onAdCommonViewVisible() {
                    updateAdPosition(AdCommonInterface.AdPosition.POS_VOICE_BROADCAST_ABOVE);
                }
            }, AdCommonInterface.AdPosition.POS_VOICE_BROADCAST_ABOVE);
        }

        if (null != voiceUnderAdView) {
            voiceUnderAdView.loadAdAtPosition(new AbsCommonViewVisibleListenerImpl(voiceUnderAdView) {
                @Override
                public void onAdCommonViewGone(MojiAdGoneType goneType) {
                    updateAdPosition(AdCommonInterface.AdPosition.POS_VOICE_BROADCAST_UNDER);
                }

                @Override
                public void onAdCommonViewVisible() {
                    updateAdPosition(AdCommonInterface.AdPosition.POS_VOICE_BROADCAST_UNDER);
                }
            }, AdCommonInterface.AdPosition.POS_VOICE_BROADCAST_UNDER);
        }

        // refreshAvatarWindow passes false here because it has just shown the avatar itself.
        if (avatarView != null && getData() != null && needNotifyViewModule) {
            avatarView.showAvatar(areaInfo);
        }
        if (getData() != null) {
            AvatarWindowManager.getInstance().loadWindows(getContext(), areaInfo, avatarWindowLayout);
            AvatarWindowManager.getInstance().refreshWindows(getContext(), areaInfo, avatarWindowLayout);
        }

    }

    /**
     * Works only for a location city when the language is Chinese. It registers a navigation icon
     * listener for this city, tells NegtiveIconPresenter the left icon is showing, and looks up
     * the operation event for the negative icon region.
     */
    private void refreshNegativeIcon() {
        MainPageCardManager cardManager = MainPageCardManager.INSTANCE;
        cardManager.canShowCard(areaInfo);
        if (cardManager.isChineseLanguage()) {

            // 仅当前城市是定位城市才注册监听
            if (areaInfo != null && areaInfo.isLocation) {
                cardManager.registerNaviIconListener(areaInfo, new NavigateIconStateListener() {
                    @Override
                    public void onNavigateIconHidden(@NotNull AreaInfo naviAreaInfo) {
                        naviAreaInfo.equals(areaInfo);
                    }

                    @Override
                    public void onNavigateIconShown(@NotNull AreaInfo naviAreaInfo) {
                        // The listener can be called for any registered area, so only events for
                        // this view's city forward the card data update.
                        if (naviAreaInfo.equals(areaInfo)) {
                            NegtiveIconPresenter.INSTANCE.onCardDateUpdate();
                        }
                    }
                });
                NegtiveIconPresenter.INSTANCE.onLeftIconShow();
                int cityId = areaInfo == null ? -1 : areaInfo.cityId;
                OperationEventManager.getInstance().findEvent(new OperationEventPosition(cityId, OperationEventPage.P_WEATHER_MAIN, OperationEventRegion.R_MAIN_NEGATIVE_ICON));
            }
        }
    }

    /**
     * Sizes the short time area to reach from the content left margin to the right edge of the
     * condition row, and narrows it by 36dp when the avatar crowds it. It then fills either the
     * curve and text (normal devices) or a text-only banner with a rain icon (low-end devices).
     */
    private void updateShortCurveData(Vector<ShortCurveDataPoint> dataPoints, String bannerText) {
        if (null == shortTimeLayout) {
            return;
        }
        RelativeLayout.LayoutParams shortTimeLayoutLayoutParams = (RelativeLayout.LayoutParams) shortTimeLayout.getLayoutParams();
        int[] avatarViewLoc = new int[2];
        int[] shortTimeLayoutLoc = new int[2];
        avatarView.getLocationOnScreen(avatarViewLoc);
        shortTimeLayout.getLocationOnScreen(shortTimeLayoutLoc);
        // 底色顶部到人物底部的距离
        float bannerToAvatarBottom = avatarViewLoc[1] - shortTimeLayoutLoc[1];
        // Example: a condition row right edge of 900px with a 48px left margin gives 852px. With a
        // 300px avatar on a 1080px screen, the overflow is 852+300-1080 = 72px. So when the
        // avatar's top is less than 30dp below the area's top, the width drops by 36dp.
        int shortTimeWidth = (int) (conditionLayout.getRight() - DeviceTool.getDimension(R.dimen.main_content_left_margin));
        float overflowWidth = shortTimeWidth + BaseAvatar.avatarWidth - DeviceTool.getScreenWidth();
        boolean shortToBig = bannerToAvatarBottom < DeviceTool.dpToPx(30);

        // Assuming a positive avatar width, the ratio is positive exactly when the overflow is
        // positive.
        if (overflowWidth / BaseAvatar.avatarWidth > 0 && shortToBig) {
            shortTimeWidth -= DeviceTool.dpToPx(36);
        }

        // The width always grows when the new value is larger. It shrinks only when the new value
        // still exceeds 50dp, so a tiny computed width never replaces a wider one.
        if (shortTimeWidth > shortTimeLayoutLayoutParams.width || (shortTimeWidth != shortTimeLayoutLayoutParams.width && shortTimeWidth > DeviceTool.dpToPx(50))) {
            shortTimeLayoutLayoutParams.width = shortTimeWidth;
            shortTimeLayout.setLayoutParams(shortTimeLayoutLayoutParams);
            shortText.setMaxWidth(shortTimeWidth);
        }

        if (!DeviceTool.isLowEndDevice()) {
            // Nothing changes when the point list is null or empty, so the previous curve and text
            // stay on screen.
            if (null != shortTimeCurveView && dataPoints != null && !dataPoints.isEmpty()) {
                shortTimeCurveView.setDataPoints(dataPoints);
                shortText.setText(bannerText);
                shortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shortText.getLayoutParams();
                layoutParams.bottomMargin = 0;
                shortText.setLayoutParams(layoutParams);
            }
        } else {

            // Low-end devices show only the banner text, with an x14-sized rain icon on its left
            // and a 10dp bottom margin. An empty banner leaves the text untouched.
            if (!TextUtils.isEmpty(bannerText)) {
                Drawable midDrawable = ContextCompat.getDrawable(getContext(), R.drawable.short_time_entry_rain_selector);
                midDrawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.x14),
                        getResources().getDimensionPixelOffset(R.dimen.x14));
                shortText.setText(bannerText);
                shortText.setCompoundDrawables(midDrawable, null, null, null);
                shortText.setCompoundDrawablePadding(DeviceTool.dpToPx(2));
                shortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceTool.getDimension(R.dimen.x16));

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shortText.getLayoutParams();
                layoutParams.bottomMargin = DeviceTool.dpToPx(10);
                shortText.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Chooses the short-term area for a location city with Chinese language and short data. The
     * rain curve is shown when it rains, the data is under two hours old with the update flag set,
     * the network is up and the banner is non-empty; otherwise the default text banner is shown.
     * It then refreshes banner visibility, the condition text and its size, the feedback button
     * and guide, and possibly the daily feedback bubble.
     */
    private void updateShortWeatherState() {
        isShowerType = false;
        int curLang = SettingCenter.getInstance().getLanguage() == ELanguage.CN ? 1 : 0;
        if (isLocation) {
            if (getData() != null && getData().mHasShort == 1 && curLang != 0 && getData().mShortData != null) {
                hasShortData = true;
                if (processPrefer == null) {
                    processPrefer = new ProcessPrefer();
                }
                int rain = getData().mShortData.rain == 1 ? 1 : 0;
                // Two hours is 60*60*1000*2 = 7,200,000 ms. Data stamped 90 minutes ago (5,400,000
                // ms) counts as fresh only if processPrefer also reports the update status flag.
                int cache = (System.currentTimeMillis() - getData().mShortData.timestamp) < (60 * 60 * 1000 * 2) &&
                        processPrefer.isShortDataUpdateStatus() ? 1 : 0;
                if (rain == 1 && cache == 1 && DeviceTool.isNetworkAvailable() && !TextUtils.isEmpty(getData().mShortData.banner)) {
                    inflateShortTimeArea();
                    showerBannerShown = true;
                    isShowerType = getData().mShortData.type == 2 || getData().mShortData.type == 3;
                    loadShortData();
                    showDefaultBanner = false;
                } else {
                    showerBannerShown = false;
                    showDefaultBanner = true;
                    inflateShortBannerArea();
                    updateShortBannerText();
                }
            } else {
                hasShortData = false;
            }
        } else {
            hasShortData = false;
        }

        // While the view is not visible, onVisibilityChanged applies the banner state once it
        // becomes visible.
        if (getVisibility() == VISIBLE) {
            updateShortBannerVisibility(true);
        }

        if (weatherDescText != null) {
            // The condition text comes from the current condition, or else from the short data's
            // day icon convention. Texts longer than four characters use the 90% size.
            if (getData() != null && getData().mCondition != null) {
                weatherDescText.setText(getData().mCondition.mCondition);
            } else if (getData() != null
                    && getData().mShortData != null
                    && getData().mShortData.iconConvention != null) {
                weatherDescText.setText(getData().mShortData.iconConvention.conditionDay);
            }
            if (weatherDescText.getText().length() > 4) {
                weatherDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherDescSmallTextSize);
            } else {
                if (weatherDescText.getTextSize() != weatherDescTextSize) {
                    weatherDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherDescTextSize);
                }
            }
        }
        //首页天气反馈按钮
        if (conditionHelpImage != null) {
            // The feedback button shows only for a location city. getContext() must be an
            // MJActivity for the cast below.
            if (areaInfo.isLocation) {
                conditionHelpImage.setVisibility(VISIBLE);
                conditionHelpImage.setImageResource(R.drawable.main_condition_feedback_selector);
                // The weather-short guide points at the button once its layout is done, until it
                // has been seen.
                MJActivity activity = (MJActivity) getContext();
                if (!new UserGuidePrefence().isWeatherCorrect() && getTabWeatherFragment(activity) != null) {
                    conditionHelpImage.getViewTreeObserver().addOnGlobalLayoutListener(new GuideLayoutListener(this, getTabWeatherFragment(activity),
                            (TableScreenFragment) activity.getSupportFragmentManager().findFragmentByTag("splash_fragment"), activity));
                }
            } else {
                conditionHelpImage.setVisibility(GONE);
            }
        }
        // 首页精准天气
        if (feedbackBubbleText != null && getData() != null && getData().mShortData != null && getData().mShortData.isFeedback == 1) {

            if (feedbackPrefer == null) {
                feedbackPrefer = new ProcessPrefer();
            }
            long showedTimeStamp = feedbackPrefer.getFeedbackBubbleTime();
            long timeStamp = System.currentTimeMillis();
            if (userGuidePrefence == null) {
                userGuidePrefence = new UserGuidePrefence();
            }
            // The bubble shows at most once a day. It needs more than AlarmManager.INTERVAL_DAY
            // (86,400,000 ms) since the stored time, no visible discount ad, and a location city.
            // The new time is stored before showing, so another refresh the same day skips it.
            if (timeStamp - showedTimeStamp > AlarmManager.INTERVAL_DAY && !discountAdVisible && areaInfo.isLocation) {
                feedbackPrefer.setFeedbackBubbleTime(timeStamp);
                feedbackBubbleText.setVisibility(VISIBLE);
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_BUBBLE_SHOW);
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDBACK_ENTRANCE_SHOW, "3");
            }
        }
    }

    private void initVoiceButton() {
        // voiceDrawable is the idle background, and stopVoiceAnimation puts it back after the
        // broadcasting animation.
        voiceDrawable = new MJStateDrawable(R.drawable.main_voice_1);
        voiceImage.setBackgroundDrawable(voiceDrawable);
    }

    /**
     * 更新短时降雨、默认状态的Banner、温度描述显示状态
     */
    private void updateShortBannerVisibility(boolean isEnterTab) {

        // The last* flags choose the transition. Switching into the shower banner from anything
        // else animates the banner out. Staying in it only shows the curve. Switching back from it
        // animates the banner in. Each branch then tells MainPageCardManager whether the short
        // curve is showing, which is true only for the shower banner on a non-low-end device.
        if (hasShortData) {
            if (showerBannerShown) {
                if (!lastShowerBanner) {//当上次不是显示降雨banner时，执行动画
                    animateBannerOut();
                } else {
                    updateTemperatureTextSize();
                    showShortTimeArea();
                }
                // isEnterTab is true from updateShortWeatherState and false from
                // onVisibilityChanged, so the banner show statistic is sent only on a data
                // refresh.
                if (isEnterTab) {
                    if (isShowerType) {
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.SHOWER_BANNER_SHOW, "3");
                    } else {
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.SHOWER_BANNER_SHOW, "2");
                    }
                }
                if (!DeviceTool.isLowEndDevice()) {
                    MainPageCardManager cardManager = MainPageCardManager.INSTANCE;
                    cardManager.asShortCurveListener();
                    cardManager.onShortCurveStateChanged(areaInfo, true);
                } else {
                    MainPageCardManager cardManager = MainPageCardManager.INSTANCE;
                    cardManager.asShortCurveListener();
                    cardManager.onShortCurveStateChanged(areaInfo, false);
                }
            } else {
                if (lastShowerBanner) {
                    animateBannerIn();
                } else {
                    updateTemperatureTextSize();
                    if(null != shortTimeLayout) {
                        shortTimeLayout.setVisibility(GONE);
                    }
                    if(null != bannerLayout) {
                        bannerLayout.setVisibility(VISIBLE);
                    }
                    if (showDefaultBanner && null != shortBannerLayout) {
                        shortBannerLayout.clearAnimation();
                        shortBannerLayout.setVisibility(VISIBLE);
                    }
                }

                // Leaving the shower state closes the umbrella at full opacity and stops the
                // drops.
                if (umbrellaView != null) {
                    umbrellaView.setAlpha(1.0f);
                    umbrellaView.setOpen(false);
                }
                if (rainDropView != null) {
                    rainDropView.stopDrops();
                }

                if (isEnterTab) {
                    if (showDefaultBanner) {
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.SHOWER_BANNER_SHOW, "4");
                    } else {
                        EventManager.getInstance().onEventWithProperty(EVENT_TAG.SHOWER_BANNER_SHOW, "1");
                    }
                }
                MainPageCardManager cardManager = MainPageCardManager.INSTANCE;
                cardManager.asShortCurveListener();
                cardManager.onShortCurveStateChanged(areaInfo, false);
            }

            // Recorded only while hasShortData is true. With no short data, the previous state is
            // kept for the next time data returns.
            lastShowerBanner = showerBannerShown;
            lastShowDefaultBanner = showDefaultBanner;
        } else {
            // No short data: every short-term area is hidden without animation.
            updateTemperatureTextSize();
            if(null != bannerLayout) {
                bannerLayout.setVisibility(GONE);
            }
            if(null != shortTimeLayout) {
                shortTimeLayout.setVisibility(GONE);
            }
            if(null != shortBannerLayout) {
                shortBannerLayout.setVisibility(GONE);
            }
            MainPageCardManager cardManager = MainPageCardManager.INSTANCE;
            cardManager.asShortCurveListener();
            cardManager.onShortCurveStateChanged(areaInfo, false);
        }

    }

    /**
     * Needs bindViews to have run, because it uses avatarView, voiceImage, testSceneText,
     * avatarWindowLayout, cardViewGroup and frontTopButton without null checks.
     */
    private void bindListeners() {
        //打开首页天气详情
        if (null != conditionRootLayout) {
            conditionRootLayout.setOnClickListener(this);
        }

        avatarView.setAvatarAdComCardCallBack(this);
        // The avatar touch listener is installed through post, so it takes effect after the
        // current main-thread message.
        avatarView.post(new Runnable() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void run() {
                avatarView.setOnTouchListener(new AvatarTouchListener());
            }
        });
        avatarView.getmAvatarIV().setOnLongClickListener(this);
        voiceImage.setOnClickListener(this);
        testSceneText.setOnClickListener(this);

        avatarWindowLayout.setOnClickListener(this);
        cardViewGroup.setOnClickListener(this);

        frontTopButton.setOnClickListener(this);
        // This view listens to its own clicks, and onClick turns a click on it into
        // handleClickScroll(false).
        setOnClickListener(this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollEnabled) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Refreshes the text sections first, then the short-term state, voice icon, operation banner
     * and negative icon. The layout is redone only when the orientation differs from the cached
     * one. Nothing happens without data.
     */
    private void refreshData() {
        if (getData() != null) {
            updateTemperature();
            updateConditionDetails();
            updateAqi();
            updateWarnAlerts();
            updateShortWeatherState();
            updateBroadcastVoice();
            updateTopIconBanner();
            refreshNegativeIcon();
            // Resources.getSystem() is only a fallback; the view's own resources replace it when
            // present.
            int currentOrientation = Resources.getSystem().getConfiguration().orientation;
            if (getResources() != null) {
                currentOrientation = getResources().getConfiguration().orientation;
            }
            if (currentOrientation != orientation) {
                orientation = currentOrientation;
                updateLayoutForOrientation(orientation);
            }
        }
    }

    /**
     * Inflates one warning row: a colored bar and its text. alert.mIcon must be a decimal integer
     * string, since Integer.parseInt throws otherwise. AlertInfo turns that number into the bar's
     * color resource and progress value.
     */
    private void addWarnView(AlertList.Alert alert) {
        View child = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_warn, null);
        LinearProgress lp_main_condition_warn = (LinearProgress) child.findViewById(R.id.main_condition_warn_lp);
        TextView ly_main_condition_warn = (TextView) child.findViewById(R.id.main_condition_warn_text);
        AlertInfo alertInfo = new AlertInfo(Integer.parseInt(alert.mIcon), alert.mName);
        lp_main_condition_warn.setColorAndProgress(ContextCompat.getColor(getContext(), alertInfo.bgColorIndex), alertInfo.bgColorValue);
        ly_main_condition_warn.setText(alert.mIconDesc);
        warnFlipper.addView(child);
    }

    /**
     * CacheViewControlManager holds the city id whose voice broadcast is playing, or -1. The icon
     * animates only when that id matches this view's city, so other city pages stay idle. areaInfo
     * must be set.
     */
    private void updateBroadcastVoice() {
        //查询广播是否正在播放
        int temPos = cacheViewControlManager.getVoicePos();
        if (temPos != -1 && temPos == areaInfo.cityId) {
            startVoiceAnimation();
        } else {
            stopVoiceAnimation();
        }
    }

    /**
     * When data exists, prepares the avatar window data and shows the avatar for the given area.
     * The ad listeners start here only for the current area and only once; other pages start them
     * through refreshAds.
     */
    private void refreshAvatarWindow(AreaInfo areaInfo) {

        if (getData() != null) {
            AvatarWindowManager.getInstance().prepareAvatarData(getContext(), areaInfo, avatarWindowLayout);
            if (avatarView != null) {
                avatarView.showAvatar(areaInfo);
            }
            if (processPrefer == null) {
                processPrefer = new ProcessPrefer();
            }
            if (!adVisibilityInited) {
                boolean immediately = areaInfo.equals(MJAreaManager.getCurrentArea());
                if (immediately) {
                    initAdListeners(false);
                }
            }
        }
    }

    private void inflateAqiArea() {
        // Each inflate method returns early when its view already exists, because a ViewStub can
        // be inflated only once and a second call throws.
        if (aqiArea != null) {
            return;
        }
        aqiArea = aqiAreaStub.inflate();
        bindAqiViews(aqiArea);
    }

    private void inflateShortTimeArea() {
        if (shortTimeLayout != null) {
            return;
        }
        shortTimeLayout = (RelativeLayout) shortCurveStub.inflate();
        bindShortTimeViews(shortTimeLayout);
        // The avatar needs the inflated layout to position itself; bindViews could only pass null
        // before the stub was inflated.
        if (avatarView != null) {
            avatarView.setShortTimeLayout(shortTimeLayout);
        }
    }

    private void inflateShortBannerArea() {
        if (shortBannerLayout == null) {
            shortBannerLayout = (RelativeLayout) shortCurveTextStub.inflate();
            // Banner taps go to onClick, which opens the short time forecast page.
            shortBannerLayout.setOnClickListener(this);
            bindShortBannerViews(shortBannerLayout);
        }
    }

    private void inflateWarnArea() {
        if (warnFlipper != null) {
            return;
        }
        warnFlipper = (AlphaViewFlipper) warnAreaStub.inflate();
        warnFlipper.setOnClickListener(this);
        initWarnFlipperAnimation();
    }

    /**
     * The smaller temperature is used only when the front top ad is visible and the shower banner
     * is showing at the same time. Otherwise the normal size is set, and only if it differs from
     * the current size.
     */
    private void updateTemperatureTextSize() {
        if (frontTopAdView != null && frontTopAdView.getVisibility() == VISIBLE && hasShortData && showerBannerShown) {
            temperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, temperatureSmallTextSize);
        } else {
            if (temperatureText != null) {
                if (temperatureText.getTextSize() != temperatureTextSize) {
                    temperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, temperatureTextSize);
                }
            }
        }
    }

    /**
     * Captures the page for sharing. It hides the ad slots, banner, voice icon and front top
     * button, hides the curve unless the shower banner is showing, and pauses both flippers. It
     * makes the avatar opaque and the window and cards transparent, then renders contentView's
     * drawing cache. The finally block restores everything. The listener gets the compose list, or
     * null only when contentView is null.
     */
    final void captureShareBitmaps(AvatarView.AvatarBitmap avatarBitmap, final MJWhetherViewControl.ShareBitmapsListener listener) {
        if (contentView != null) {
            //先隐藏所有不想显示出来的控件

            int visibilityVoiceUp = voiceAboveAdView.getVisibility();
            int visibilityVoiceDown = voiceUnderAdView.getVisibility();
            int visibilityDiscount = discountAdView.getVisibility();
            int visibilityWarning = bannerLayout == null ? View.INVISIBLE : bannerLayout.getVisibility();
            int visibilityTopIcon = topIconAdView.getVisibility();
            int visibilityVoice = voiceImage.getVisibility();
            int visibilityGoShare = shareAdView.getVisibility();
            int visibilityFrontTop = frontTopAdView.getVisibility();
            int visibilityFrontTopBtn = frontTopButton.getVisibility();
            float visibilityAvatar = avatarView.getAlpha();
            float visibilityAvatarWindow = avatarWindowLayout.getAlpha();
            float visibilityCard = cardViewGroup.getAlpha();

            List<ShareImageManager.BitmapCompose> composeList = new ArrayList<ShareImageManager.BitmapCompose>(2);
            try {
                if (visibilityVoiceUp == View.VISIBLE) {
                    voiceAboveAdView.setVisibility(INVISIBLE);
                }

                if (visibilityVoiceDown == View.VISIBLE) {
                    voiceUnderAdView.setVisibility(INVISIBLE);
                }

                if (visibilityTopIcon == View.VISIBLE) {
                    topIconAdView.setVisibility(INVISIBLE);
                }

                if (visibilityDiscount == View.VISIBLE) {
                    discountAdView.setVisibility(INVISIBLE);
                }

                if (bannerLayout != null && visibilityWarning == View.VISIBLE) {
                    bannerLayout.setVisibility(INVISIBLE);
                }

                if (visibilityVoice == View.VISIBLE) {
                    voiceImage.setVisibility(INVISIBLE);
                }

                if (visibilityGoShare == View.VISIBLE) {
                    shareAdView.setVisibility(INVISIBLE);
                }

                if (visibilityFrontTop == View.VISIBLE) {
                    frontTopAdView.setVisibility(INVISIBLE);
                }

                if (visibilityFrontTopBtn == View.VISIBLE) {
                    frontTopButton.setVisibility(INVISIBLE);
                }

                if (shortTimeLayout != null && !showerBannerShown) {
                    shortTimeLayout.setVisibility(GONE);
                }

                if (conditionOtherFlipper != null) {
                    conditionOtherFlipper.pauseFlipping();
                }

                if (warnFlipper != null) {
                    warnFlipper.pauseFlipping();
                }
                avatarView.setAlpha(1.0f);
                avatarWindowLayout.setAlpha(0.0f);
                cardViewGroup.setAlpha(0.0f);

                if (twoDaysForecastView != null) {
                    twoDaysForecastView.saveBgAlpha();
                }

                //渲染contentView的内容到bitmap中
                if (contentView != null) {
                    // The drawing cache is built without autoscale. If getDrawingCache still
                    // returns null, only the avatar bitmap is added.
                    contentView.buildDrawingCache(false);
                }
                int[] contentViewLoc = new int[2];
                Bitmap contentBitmap = contentView != null ? contentView.getDrawingCache() : null;
                // The city view's screen y is the top of the share image, and the avatar rect
                // below is shifted by it.
                View cityView = getTabWeatherFragment((Activity) getContext()).getCityView();
                if (cityView != null) {
                    cityView.getLocationOnScreen(contentViewLoc);
                    if (contentBitmap != null) {
                        // The content bitmap is placed with a top margin of -12dp.
                        ShareImageManager.BitmapCompose contentCompose = ShareImageManager.BitmapCompose.createWithMargins(contentBitmap,
                                0, -DeviceTool.dpToPx(12f));
                        composeList.add(contentCompose);
                    }
                    if (avatarBitmap != null) {
                        Rect newAvatarRect = new Rect(avatarBitmap.rect);
                        // The avatar rect is in screen coordinates, and subtracting the city
                        // view's y makes it relative to the share image. Example: an avatar top of
                        // 900 with the city view at 200 gives a top of 700.
                        newAvatarRect.top = newAvatarRect.top - contentViewLoc[1];
                        newAvatarRect.bottom = newAvatarRect.bottom - contentViewLoc[1];
                        ShareImageManager.BitmapCompose avatarCompose = ShareImageManager.BitmapCompose.createWithRect(avatarBitmap.bitmap, newAvatarRect);
                        composeList.add(avatarCompose);
                    }
                }
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            } finally {
                if (visibilityVoiceUp == View.VISIBLE) {
                    voiceAboveAdView.setVisibility(visibilityVoiceUp);
                }

                if (visibilityVoiceDown == View.VISIBLE) {
                    voiceUnderAdView.setVisibility(visibilityVoiceDown);
                }

                if (visibilityTopIcon == View.VISIBLE) {
                    topIconAdView.setVisibility(visibilityTopIcon);
                }

                if (visibilityDiscount == View.VISIBLE) {
                    discountAdView.setVisibility(visibilityDiscount);
                }
                if (bannerLayout != null && visibilityWarning == View.VISIBLE) {
                    bannerLayout.setVisibility(visibilityWarning);
                }

                if (visibilityVoice == View.VISIBLE) {
                    voiceImage.setVisibility(visibilityVoice);
                }

                if (visibilityGoShare == View.VISIBLE) {
                    shareAdView.setVisibility(visibilityGoShare);
                }

                if (visibilityFrontTop == View.VISIBLE) {
                    frontTopAdView.setVisibility(visibilityFrontTop);
                }

                if (visibilityFrontTopBtn == View.VISIBLE) {
                    frontTopButton.setVisibility(visibilityFrontTopBtn);
                }

                // voiceImage is set again unconditionally, in addition to the conditional restore
                // above.
                voiceImage.setVisibility(visibilityVoice);
                avatarView.setAlpha(visibilityAvatar);
                avatarWindowLayout.setAlpha(visibilityAvatarWindow);
                cardViewGroup.setAlpha(visibilityCard);
                avatarView.showPendingViews();
                if (twoDaysForecastView != null) {
                    twoDaysForecastView.restoreBgAlpha();
                }
                if (conditionOtherFlipper != null) {
                    conditionOtherFlipper.resumeFlipping();
                }
                if (warnFlipper != null) {
                    warnFlipper.resumeFlipping();
                }
            }
            // Also reached after a caught exception, with whatever compose entries were added
            // before it.
            listener.onBitmapsReady(composeList);
            return;
        }
        listener.onBitmapsReady(null);
    }

    /**
     * @param showOrHide      是展示还是隐藏该广告位
     * @param targetView      广告位对应的控件
     */
    private void setAdViewVisible(boolean showOrHide, View targetView, boolean immediatelySend) {
        // CommonAdView and AvatarView report their show state in their own ways, and any other
        // view type is ignored.
        if (targetView instanceof CommonAdView) {
            ((CommonAdView) targetView).updateShowState(showOrHide, immediatelySend, false, true);
        } else if (targetView instanceof AvatarView) {
            ((AvatarView) targetView).updateAdVisibility(showOrHide, immediatelySend);
        }
    }

    /**
     * Returns [height, screen y], not [x, y], because index 0 is overwritten with the height. A
     * visible CommonAdView still at height 0 reports its adHeight instead, and an AvatarView
     * reports one pixel less than its height. A null view gives [0, 0].
     */
    private int[] getViewScreenLocation(View view) {
        int[] topBottom = new int[2];
        if (null != view) {
            view.getLocationOnScreen(topBottom);
            int height = view.getHeight();
            if (height == 0 && view.getVisibility() == VISIBLE && view instanceof CommonAdView) {
                topBottom[0] = ((CommonAdView) view).adHeight;
            } else if (view instanceof AvatarView) {
                topBottom[0] = height - 1;
            } else {
                topBottom[0] = height;
            }
        }
        return topBottom;
    }

    final MainFragment getMainFragment(Activity activity) {
        // Found once by the main_fragment tag and cached. The activity must be a MainActivity or
        // null.
        if (mainFragment == null) {
            MainActivity mainActivity = (MainActivity) activity;
            if (null == mainActivity) {
                return null;
            }
            mainFragment = (MainFragment) mainActivity.getSupportFragmentManager().findFragmentByTag
                    ("main_fragment");
        }
        return mainFragment;
    }

    private String getStringRes(int id) {
        return getContext().getResources().getString(id);
    }

    /**
     * 获取天气主子tab的fragment（当前首页）
     */
    private TabWeatherFragment getTabWeatherFragment(Activity activity) {
        // Cached once found. While the main fragment or the weather tab child is missing it stays
        // null, and the next call tries again.
        if (null == tabWeatherFragment) {
            Fragment tabWeatherFragmentFrag = getMainFragment(activity);
            if (tabWeatherFragmentFrag != null) {
                tabWeatherFragment = (TabWeatherFragment) tabWeatherFragmentFrag.getChildFragmentManager().findFragmentByTag
                        (TAB_TYPE.WEATHER_TAB.mTabID);
            }
        }
        return tabWeatherFragment;
    }

    private void initView(Context context) {
        // Inflates the layout into this view. If inflation fails it returns early and leaves every
        // view field null. A font that fails to load is only logged, so temperatureText keeps its
        // default typeface.
        View rootView = null;
        try {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_weather_and_short, this, true);
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }

        if (rootView == null) {
            return;
        }
        try{
            numberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/mjnumber.otf");
        } catch (RuntimeException e) {
            MJLogger.e(TAG, e);
        }
        ((ViewGroup) rootView).setClipChildren(false);

        // Example: a 100px temperature size gives a 90px small size.
        temperatureTextSize = (int) getResources().getDimension(R.dimen.main_temperature_text_size);
        temperatureSmallTextSize = (int) (temperatureTextSize * 0.9);
        weatherDescTextSize = (int) getResources().getDimension(R.dimen.main_weather_desc_text_size);
        weatherDescSmallTextSize = (int) (weatherDescTextSize * 0.9);

        conditionTextMinWidth = DeviceTool.dpToPx(91);
        conditionPaddingWidth = DeviceTool.dpToPx(95);
        screenWidth = DeviceTool.getScreenWidth();
        //        对齐计算最小长度也放在这里，只需计算一次
        measurePaint = new Paint();
        measurePaint.setTextSize(DeviceTool.dpToPx(16));

        // Order matters: bindViews sets the fields that bindListeners and initVoiceButton use.
        bindViews(rootView);

        bindListeners();
        initVoiceButton();

        cacheViewControlManager = CacheViewControlManager.getInstance();
    }

    private void bindAqiViews(View rootView) {
        // The AQI bar runs from 0 to 6 and updateAqi passes the AQI level as progress, so level 3
        // fills half the bar. The value text is set larger on MIUI 8 and later when the device is
        // not low-end.
        aqiProgress = (LinearProgress) rootView.findViewById(R.id.main_condition_aqi_lp);
        aqiProgress.setMaxProgress(6.0f);
        aqiValueText = (TextView) rootView.findViewById(R.id.main_condition_aqi_val_text);
        if (!DeviceTool.isLowEndDevice() && DeviceTool.getMiuiVersion() >= 8) {
            aqiValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        aqiText = (TextView) rootView.findViewById(R.id.main_condition_aqi_text);
        aqiImage = (ImageView) rootView.findViewById(R.id.main_condition_aqi_img);
        aqiArea.setOnClickListener(this);
    }

    /**
     * 标题栏等高度延迟初始化，任一值为0时重新读取
     */
    private void initDimensions() {
        // All three values are read again while any one of them is still zero.
        if (titleBarHeight == 0 || statusBarHeight == 0 || tabHeight == 0) {
            titleBarHeight = getContext().getResources().getDimension(R.dimen.main_title_bar_height);
            statusBarHeight = DeviceTool.getStatusBarHeightLegacy();
            tabHeight = getContext().getResources().getDimension(R.dimen.main_fragment_tab_height);
        }
    }

    /**
     * Binds the wind, humidity and pressure fields inside rootView. It is called with contentView
     * or with conditionOtherFlipper, so the same fields point at whichever copy of the row is in
     * use. The right image shows only on non-low-end devices.
     */
    private void bindConditionViews(View rootView) {
        if (rootView != null) {
            windDirImage = (ImageView) rootView.findViewById(R.id.main_condition_wind_dir);
            windLevelText = (TextView) rootView.findViewById(R.id.main_condition_wind_level);
            humidityText = (TextView) rootView.findViewById(R.id.main_condition_humidity);
            humidityImage = (ImageView) rootView.findViewById(R.id.main_condition_humidity_img);
            pressureText = (TextView) rootView.findViewById(R.id.main_condition_pressure);
            rightImageView = rootView.findViewById(R.id.iv_main_condition_right_image);
            if (DeviceTool.isLowEndDevice()) {
                rightImageView.setVisibility(GONE);
            } else {
                rightImageView.setVisibility(VISIBLE);
            }
            pressureImage = (ImageView) rootView.findViewById(R.id.main_condition_pressure_img);
            windDirImage.setBackgroundDrawable(new MJStateDrawable(R.drawable.main_wind_direction, 0));
            humidityImage.setBackgroundDrawable(new MJStateDrawable(R.drawable.main_humidity, 0));
            pressureImage.setBackgroundDrawable(new MJStateDrawable(R.drawable.main_pressure, 0));
        }
    }

    /**
     * Pressing dims the curve to 70%, and release or cancel restores it. Release also calls
     * performClick, so onClick opens the short forecast. Returning false leaves each event to the
     * view's own handling as well.
     */
    private void bindShortTimeViews(View rootView) {
        shortTimeCurveView = (ShortTimeCurveView) rootView.findViewById(R.id.short_time_view);
        rainDropView = (ShortTimeRainDropDrawView) rootView.findViewById(R.id.rain_drop_view);
        shortText = (TextView) rootView.findViewById(R.id.main_short_text);
        ImageView rightIcon = (ImageView) rootView.findViewById(R.id.iv_main_short_right);
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        v.performClick();
                        shortTimeCurveView.setAlpha(1.0f);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        shortTimeCurveView.setAlpha(1.0f);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        shortTimeCurveView.setAlpha(0.7f);
                        break;
                    }
                }
                return false;
            }
        });
    }

    private void bindShortBannerViews(View rootView) {
        shortBannerText = (TextView) rootView.findViewById(R.id.main_short_text_banner);
    }

    /**
     * Binds every fixed view, shows the debug controls when their preferences are set, and sizes
     * the avatar window and card group. Both of those start hidden.
     */
    private void bindViews(View rootView) {
        shortCurveTextStub = (ViewStub) rootView.findViewById(R.id.short_curve_stub_text);
        shortCurveStub = (ViewStub) rootView.findViewById(R.id.short_curve_stub);
        aqiAreaStub = (ViewStub) rootView.findViewById(R.id.aqi_area_stub);
        warnAreaStub = (ViewStub) rootView.findViewById(R.id.warn_area_stub);
        ViewStub shortAreaStub = (ViewStub) rootView.findViewById(R.id.short_area_stub);
        conditionOtherFlipperStub = (ViewStub) rootView.findViewById(R.id.condition_other_flipper_stub);

        //首页天气详情
        conditionLayout = (LinearLayout) rootView.findViewById(R.id.layout_main_condition_ll);
        conditionLayout.setOnClickListener(this);
        rightIconsLayout = (LinearLayout) rootView.findViewById(R.id.ll_right_icons);
        conditionRootLayout = (RelativeLayout) rootView.findViewById(R.id.main_condition);
        conditionRootLayout.setOnClickListener(this);
        bindConditionViews(rootView);

        conditionHelpImage = (ImageView) rootView.findViewById(R.id.main_condition_help);
        conditionHelpImage.setOnClickListener(this);
        feedbackBubbleText = (TextView) rootView.findViewById(R.id.tv_guide_to_feed);
        feedbackBubbleText.setOnClickListener(this);

        weatherDescText = (TextView) rootView.findViewById(R.id.tv_weather_des);
        temperatureText = (TextView) rootView.findViewById(R.id.weather_info);
        if(numberTypeface != null) {
            temperatureText.setTypeface(numberTypeface);
        }

        voiceImage = (ImageView) rootView.findViewById(R.id.iv_voice);

        testSceneText = (TextView) rootView.findViewById(R.id.iv_test_scene);
        // The gravity config button shows only when the scene debug info preference is set.
        if (new WeatherScenePreference().isSceneDebugInfo()) {
            View gravityBtn = rootView.findViewById(R.id.gravity_config);
            gravityBtn.setVisibility(View.VISIBLE);
            gravityBtn.setOnClickListener(this);
        }
        if (new WeatherScenePreference().isSceneDebug4UI()) {
            testSceneText.setVisibility(View.VISIBLE);
            testSceneText.setText(SensorHolder.ready ? "Y" : "N");
        } else {
            testSceneText.setVisibility(View.GONE);
        }

        //首页顶部第一个按钮
        frontTopAdView = (CommonAdView) rootView.findViewById(R.id.ad_front_top);
        frontTopButton = (LinearLayout) rootView.findViewById(R.id.btn_front_top);
        frontTopText = (TextView) rootView.findViewById(R.id.txt_front_top);
        frontTopImage = (ImageView) rootView.findViewById(R.id.img_front_top);

        //开启参与分享入口
        shareAdView = (CommonAdView) rootView.findViewById(R.id.ad_share_under);

        //语音播报上方广告
        voiceAboveAdView = (CommonAdView) rootView.findViewById(R.id.ad_voice_broadcast_above);
        //语音播报下方广告
        voiceUnderAdView = (CommonAdView) rootView.findViewById(R.id.ad_voice_broadcast_under);
        //打折广告
        discountAdView = (CommonAdView) rootView.findViewById(R.id.ca_discount);
        //角落运营位
        topIconAdView = (CommonAdView) rootView.findViewById(R.id.ad_weather_top_icon);
        //形象按钮
        avatarView = (AvatarView) rootView.findViewById(R.id.avatar_view);

        avatarWindowLayout = (RelativeLayout) rootView.findViewById(R.id.window);
        cardViewGroup = (MainPageCardViewGroup) rootView.findViewById(R.id.main_page_weather_card);
        avatarWindowLayout.setVisibility(GONE);
        cardViewGroup.setVisibility(GONE);

        twoDaysForecastView = (TwoDaysForecastView) rootView.findViewById(R.id.main_two_days_forecast);
        //下层的滑层"二"的背景
        View twoDaysViewBg = findViewById(R.id.main_view_twodays_bg);
        if (null != twoDaysForecastView) {
            twoDaysForecastView.setSecondBG(twoDaysViewBg);
        }

        contentView = rootView;
        int margin = 0;
        // The right margin is 20dp when DeviceTool.isAvailable() is true, plus 60dp in landscape.
        // In landscape the card group also gets a 200dp left margin.
        if (DeviceTool.isAvailable()) {
            margin = DeviceTool.dpToPx(20);
        }

        int rootViewPaddingTop = 0;

        orientation = Resources.getSystem().getConfiguration().orientation;
        if (getResources() != null) {
            orientation = getResources().getConfiguration().orientation;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootViewPaddingTop = DeviceTool.dpToPx(200);
            margin += DeviceTool.dpToPx(60);
        }

        RelativeLayout.LayoutParams avatarWindowLayoutParams = (RelativeLayout.LayoutParams) avatarWindowLayout.getLayoutParams();
        // Example: on a 1080px screen with avatarWidth 300 and avatarSmallHeight 200, the window
        // is 1080-250 = 830px wide. After a 60px margin (20dp at 3x density) it is 770px. Its
        // height is 0.8 of avatarHeight.
        int windowWidth = DeviceTool.getScreenWidth() - (int) (0.5 * (BaseAvatar.avatarWidth + BaseAvatar.avatarSmallHeight));
        int windowHeight = (int) (0.8 * BaseAvatar.avatarHeight);

        avatarWindowLayoutParams.height = windowHeight;
        avatarWindowLayoutParams.width = windowWidth - margin;
        avatarWindowLayout.setLayoutParams(avatarWindowLayoutParams);

        RelativeLayout.LayoutParams avatarCardViewGroupLayoutParams = (RelativeLayout.LayoutParams) cardViewGroup.getLayoutParams();

        avatarCardViewGroupLayoutParams.height = windowHeight;
        avatarCardViewGroupLayoutParams.width = windowWidth - margin;
        avatarCardViewGroupLayoutParams.leftMargin = rootViewPaddingTop;
        cardViewGroup.setLayoutParams(avatarCardViewGroupLayoutParams);

        // shortTimeLayout is still null here. inflateShortTimeArea passes the real layout once the
        // stub is inflated.
        avatarView.setShortTimeLayout(shortTimeLayout);
        RelativeLayout rlAvatarArea = (RelativeLayout) rootView.findViewById(R.id.rl_avatar_area);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlAvatarArea.getLayoutParams();
        params.setMargins(0, 0, margin, 0);
        rlAvatarArea.setLayoutParams(params);

        // updateAreaData and onDetachedFromWindow use defaultPrefer to add and drop the card
        // preference listener.
        defaultPrefer = new DefaultPrefer();
    }

    private void initWarnFlipperAnimation() {
        // Both animations fade. setWarnView starts flipping only when there are at least two
        // warnings.
        final Animation animInMain = AnimationUtils.loadAnimation(
                getContext(), R.anim.main_weather_alpha_in);
        final Animation animOutMain = AnimationUtils.loadAnimation(
                getContext(), R.anim.main_weather_alpha_out);
        warnFlipper.setInAnimation(animInMain);
        warnFlipper.setOutAnimation(animOutMain);
        warnFlipper.setFlipInterval(flipInterval);
    }

    /**
     * Returns true only when the page list is at its top and not scrolling. With no page view it
     * returns false, so onLongClick scrolls instead of opening the avatar list.
     */
    private boolean isHomePageScrolling() {
        WeatherPageView weatherPageView = getWeatherPageView();
        if (weatherPageView == null) {
            return false;
        }
        return weatherPageView.isListAtTop()
                && !weatherPageView.isScrolling();
    }

    private Detail getData() {
        // Returns the stored detail, or fetches it once from WeatherProvider for areaInfo and
        // keeps it. It returns null when no weather is cached, and the next call tries again.
        if (detail == null) {
            Weather weatherEntity = WeatherProvider.getInstance().getWeather(areaInfo);
            if (null != weatherEntity) {
                Detail weather = weatherEntity.mDetail;
                if (null != weather) {
                    detail = weather;
                }
            }
        }
        return detail;
    }

    final WeatherPageView getWeatherPageView() {
        // Cached after the first success. The context must be an MJActivity.
        if (weatherPageView != null) {
            return weatherPageView;
        }
        MJActivity mjActivity = (MJActivity) getContext();
        if (null == mjActivity) {
            return null;
        }
        TabWeatherFragment tabWeatherFragment = getTabWeatherFragment(mjActivity);
        if (tabWeatherFragment == null) {
            return null;
        }
        weatherPageView = tabWeatherFragment.getCurrentPageView();
        if (weatherPageView == null) {
            return null;
        }
        return weatherPageView;
    }

    /**
     * 气压、风、湿度的描述过长的处理
     */
    private boolean isConditionTextTooLong() {

        if (measurePaint == null) {
            return false;
        }


        // Example at 3x density: a 273px minimum and 285px padding on a 1080px screen mean the
        // text counts as too long once its measured width at 16dp passes 522px.
        float textLength = measurePaint.measureText(humidityString + windString + pressureString);

        return conditionTextMinWidth + textLength > screenWidth - conditionPaddingWidth;
    }

    /**
     * Applies the same size rules as bindViews for the new orientation; portrait resets the card
     * group's left margin to zero. An open user guide is dismissed 500 ms later, and its shown
     * flag is cleared so it can appear again in the new layout.
     */
    private void updateLayoutForOrientation(int orientation) {

        int contentViewMarginRight = 0;
        int rootViewPaddingTop = 0;
        if (DeviceTool.isAvailable()) {
            contentViewMarginRight = DeviceTool.dpToPx(20);
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentViewMarginRight += DeviceTool.dpToPx(60);
            rootViewPaddingTop = DeviceTool.dpToPx(200);
        } else {
            rootViewPaddingTop = 0;
        }


        RelativeLayout.LayoutParams avatarWindowLayoutParams = (RelativeLayout.LayoutParams) avatarWindowLayout.getLayoutParams();
        int windowWidth = DeviceTool.getScreenWidth() - (int) (0.5 * (BaseAvatar.avatarWidth + BaseAvatar.avatarSmallHeight));
        int windowHeight = (int) (0.8 * BaseAvatar.avatarHeight);

        avatarWindowLayoutParams.height = windowHeight;
        avatarWindowLayoutParams.width = windowWidth - contentViewMarginRight;
        avatarWindowLayout.setLayoutParams(avatarWindowLayoutParams);


        RelativeLayout.LayoutParams avatarCardViewGroupLayoutParams = (RelativeLayout.LayoutParams) cardViewGroup.getLayoutParams();
        avatarCardViewGroupLayoutParams.height = windowHeight;
        avatarCardViewGroupLayoutParams.width = windowWidth - contentViewMarginRight;

        avatarCardViewGroupLayoutParams.leftMargin = rootViewPaddingTop;
        cardViewGroup.setLayoutParams(avatarCardViewGroupLayoutParams);

        avatarView.setShortTimeLayout(shortTimeLayout);
        RelativeLayout rlAvatarArea = (RelativeLayout) findViewById(R.id.rl_avatar_area);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlAvatarArea.getLayoutParams();
        params.setMargins(0, 0, contentViewMarginRight, 0);
        rlAvatarArea.setLayoutParams(params);
        // getHandler() is null while detached, and then the guide is left as it is.
        if (userGuide != null && !userGuide.isDismissed() && getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    userGuide.dismiss(1);
                    UserGuidePrefence userGuidePrefence = null;
                    userGuidePrefence = new UserGuidePrefence();
                    userGuidePrefence.setMainPageGuideShowed(false);
                }
            }, 500);
        }
    }


    /**
     * Maps the slot to its view and returns for unknown slots. A visible slot is reported shown
     * when forceAdShow is set, or when it lies in the content band: its bottom below the title bar
     * and its top above the bottom tabs. Example: a 48px title bar plus a 24px status bar gives
     * 72px. A slot at y 50 with height 40 has bottom 90 > 72 and top 50 < 1920-56, so it is shown.
     */
    private void updateAdPosition(AdCommonInterface.AdPosition type) {
        initDimensions();
        View targetAdView;
        switch (type) {
            case POS_DISCOUNT_ENTRY:
                targetAdView = discountAdView;
                break;
            case POS_VOICE_BROADCAST_ABOVE:
                targetAdView = voiceAboveAdView;
                break;
            case POS_VOICE_BROADCAST_UNDER:
                targetAdView = voiceUnderAdView;
                break;
            case POS_WEATHER_TOP_ICON:
                targetAdView = topIconAdView;
                break;
            case POS_DRESS_ASSISTANT:
                 targetAdView = avatarView;
                 break;
            case POS_SHARE_ENTRANCE:
                targetAdView = shareAdView;
                break;
            case POS_WEATHER_FRONT_PAGE_TOP:
                targetAdView = frontTopAdView;
                break;
            default:
                targetAdView = null;
                break;
        }

        if (targetAdView == null) {
            return;
        }

        boolean showOrHide = targetAdView.getVisibility() == View.VISIBLE;
        float titleHeight = titleBarHeight + statusBarHeight;

        int[] adViewTopBottom = getViewScreenLocation(targetAdView);

        float adViewTop = adViewTopBottom[1] + adViewTopBottom[0];
        boolean adShow = showOrHide && ((adViewTop > titleHeight && adViewTopBottom[1] < DeviceTool.getScreenHeight() - tabHeight) || forceAdShow);

        if (adShow) {
            // immediatelySend carries showOrHide, which is true here. A hidden report is never
            // sent immediately.
            setAdViewVisible(true, targetAdView, showOrHide);
        } else {
            setAdViewVisible(false, targetAdView, false);
        }
    }

    /**
     * Runnable posted by scheduleShowMainPage. Each run counts one attempt, and only the first
     * five after a reset call showUserGuideIfNeeded, which may schedule another run. After the
     * fifth the chain stops until resetRetryCount is called.
     */
    private class ShowMainPageLater implements Runnable {
        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        @Override
        public void run() {
            if (retryCount < 5) {
                // 最多尝试5次
                showUserGuideIfNeeded(false);
            }
            // Incremented even past the limit, so later runs keep doing nothing.
            retryCount++;

        }
    }

    /**
     * 延迟1.5秒后再尝试展示首页引导
     */
    private void scheduleShowMainPage() {
        // A detached view cannot post reliably, so nothing is scheduled.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }

        if (showMainPageLater == null) {
            showMainPageLater = new ShowMainPageLater();
        }

        // Removing first keeps at most one run pending. Repeated calls push it back to 1.5 s after
        // the latest call.
        removeCallbacks(showMainPageLater);
        postDelayed(showMainPageLater, 1500);
    }

    private void updateAqi() {
        // getData() must be non-null here, which refreshData ensures. The AQI area shows only when
        // the value is above zero.
        if (getData().mAqi != null && getData().mAqi.mValue > 0) {//大于0才显示
            inflateAqiArea();
            if (null == getData().mAqi || aqiArea == null || aqiProgress == null || aqiText == null || aqiValueText == null) {
                return;
            }
            aqiArea.setVisibility(VISIBLE);
            int aqiLevel = getData().mAqi.mLevel;
            aqiProgress.setColorAndProgress(ContextCompat.getColor(getContext(),
                    AqiValueProvider.getAqiMainColor(aqiLevel)), aqiLevel);
            aqiValueText.setText(String.valueOf(getData().mAqi.mValue));
            String tempDesc = getData().mAqi.mDescription;
            // The description is shortened: a fixed substring is removed, and one exact
            // description is replaced with a shorter label.
            if (tempDesc.contains("污染")) {
                tempDesc = tempDesc.replace("污染", "");
            }
            if (tempDesc.equals("非常不良")) {
                tempDesc = "很差";
            }
            aqiText.setText(tempDesc);
            if (null != aqiImage) {
                aqiImage.setImageResource(AqiValueProvider.getAqiMainIcon(aqiLevel));
            }
        } else {
            if (aqiArea != null) {
                aqiArea.setVisibility(GONE);
            }
        }
    }

    private void updateTemperature() {
        if (temperatureText != null) {
            // Formats the temperature in the user's unit through the temperature_drgree format
            // string. mCondition must be non-null.
            String currentTemp = String.format(getStringRes(R.string.temperature_drgree), UNIT_TEMP.getValueStringByCurrentUnitTemp(getData()
                    .mCondition.mTemperature, false));
            temperatureText.setText(currentTemp);
        }
    }

    private void updateConditionDetails() {
        // Builds the humidity, wind and pressure strings. When their combined width crosses the
        // limit, it switches between the inline row and the flipper and rebinds the fields to the
        // visible copy before the texts are written. The flipper is inflated once and uses the
        // same fades as the warnings.
        humidityString = getData().mCondition.mHumidity + "%";
        windString = UNIT_SPEED.getWindDescription(String.valueOf(getData().mCondition.mWindLevel),
                getData().mCondition.mWindSpeeds);
        pressureString = UNIT_PRESSURE.getValueStringByCurrentUnitPressure(getData().mCondition.mPressure, true);
        boolean isTextTooLong = isConditionTextTooLong();
        // This unbraced if covers the whole if/else-if chain below, so the row switch happens only
        // while pressureText is bound.
        if (pressureText != null)
            if (!conditionOtherShown && isTextTooLong) {
                if (conditionOtherFlipper == null) {
                    conditionOtherFlipper = (AlphaViewFlipper) conditionOtherFlipperStub.inflate();
                    final Animation animInShortBanner = AnimationUtils.loadAnimation(
                            getContext(), R.anim.main_weather_alpha_in);
                    final Animation animOutShortBanner = AnimationUtils.loadAnimation(
                            getContext(), R.anim.main_weather_alpha_out);
                    conditionOtherFlipper.setInAnimation(animInShortBanner);
                    conditionOtherFlipper.setOutAnimation(animOutShortBanner);
                } else {
                    conditionOtherFlipper.setVisibility(View.VISIBLE);
                }
                conditionLayout.setVisibility(View.GONE);
                bindConditionViews(conditionOtherFlipper);
                conditionOtherFlipper.startFlipping();
                conditionOtherShown = true;
            } else if (conditionOtherShown && !isTextTooLong) {
                conditionOtherFlipper.stopFlipping();
                conditionOtherFlipper.setVisibility(View.GONE);
                conditionLayout.setVisibility(View.VISIBLE);
                bindConditionViews(contentView);
                conditionOtherShown = false;
            }
        if (humidityText != null && !TextUtils.isEmpty(humidityString)) {
            humidityText.setText(humidityString);
        }

        if (windLevelText != null && !TextUtils.isEmpty(windString)) {
            windLevelText.setText(windString);
        }

        if (pressureText != null && !TextUtils.isEmpty(pressureString)) {
            pressureText.setText(pressureString);
        }

        // The wind direction image is set last, on whichever row the fields now point to.
        setWindDir(getData().mCondition.mWindDir);
    }

    private void loadShortData() {
        // Does anything only after inflateShortTimeArea has bound the curve view. Normal devices
        // build the points off the main thread; low-end devices show only the banner text.
        if (shortTimeCurveView == null) {
            return;
        }
        // 中低端机去掉曲线图
        if (!DeviceTool.isLowEndDevice()) {
            // load data
            new LoadShortDataTask().execute(ThreadType.CPU_THREAD);
        } else {
            ShortDataResp.RadarData shortData = getData().mShortData;
            if (shortData != null) {
                updateShortCurveData(null, shortData.banner);
            }
        }

    }

    /**
     * Widens the default banner to the condition row's right edge and never narrows it. Shows the
     * short data banner when it is fresh (under two hours with the update flag) and the network is
     * up, and a default string otherwise. Sends a statistic when both confirm info fields are 1.
     */
    private void updateShortBannerText() {
        if (shortBannerText == null) {
            return;
        }
        boolean cache = (System.currentTimeMillis() - getData().mShortData.timestamp) < (60 * 60 * 1000 * 2) &&
                processPrefer.isShortDataUpdateStatus();
        ShortDataResp.RadarData shortData = getData().mShortData;
        if (shortData != null) {
            RelativeLayout.LayoutParams shortTimeLayoutLayoutParams = (RelativeLayout.LayoutParams) shortBannerLayout.getLayoutParams();
            int shortDescMaxWidth = conditionLayout.getRight();
            if (shortDescMaxWidth > shortTimeLayoutLayoutParams.width) {
                shortTimeLayoutLayoutParams.width = shortDescMaxWidth;
                shortBannerText.setMaxWidth(shortDescMaxWidth);
                shortBannerLayout.setLayoutParams(shortTimeLayoutLayoutParams);
            }

            if (!TextUtils.isEmpty(shortData.banner) && cache && DeviceTool.isNetworkAvailable()) {
                shortBannerText.setText(shortData.banner);
            } else {
                MJLogger.info("WeatherAndShortView", "mShortTextView show default " + cache + " network is " + DeviceTool.isNetworkAvailable());
                shortBannerText.setText(R.string.short_banner_default_msg);
            }
            ShortDataResp.ConfirmInfo cInfo = shortData.confirmInfo;
            if (null != cInfo) {
                if (cInfo.isConfirm == 1 && cInfo.confirmType == 1) {
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_TEXT_SHOW);
                }
            }
            shortBannerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    private void showShortTimeArea() {
        // Both banner layouts have their animations cleared before hiding, so a fill-after end
        // state does not keep drawing them. The curve and drops then show and the drops start on
        // normal devices; low-end devices hide both.
        if (bannerLayout != null) {
            bannerLayout.clearAnimation();
            bannerLayout.setVisibility(View.GONE);
        }

        if (shortBannerLayout != null) {
            shortBannerLayout.clearAnimation();
            shortBannerLayout.setVisibility(View.GONE);
        }
        if (shortTimeLayout == null) {
            return;
        }
        shortTimeLayout.setVisibility(View.VISIBLE);
        if (!DeviceTool.isLowEndDevice()) {
            shortTimeCurveView.setVisibility(View.VISIBLE);
            rainDropView.setVisibility(View.VISIBLE);
            rainDropView.startDrops(isShowerType);
        } else {
            shortTimeCurveView.setVisibility(View.GONE);
            rainDropView.setVisibility(View.GONE);
        }
    }

    private void setOutLayoutEnable(boolean isEnable) {
        // Enables or disables touches on this view, scrolling of the page list, and paging of the
        // view pager together, and caches tabWeatherFragment.
        scrollEnabled = isEnable;
        setEnabled(isEnable);
        setClickable(isEnable);


        WeatherPageView weatherPageView = getWeatherPageView();
        if (weatherPageView != null) {
            weatherPageView.setHomePageCanScroll(isEnable);
        }
        MJActivity mjActivity = (MJActivity) getContext();
        if (null == mjActivity) {
            return;
        }
        tabWeatherFragment = getTabWeatherFragment(mjActivity);
        if (tabWeatherFragment == null) {
            return;
        }
        tabWeatherFragment.setViewPagerScrollEnable(isEnable);
    }

    /**
     * Rebuilds the flipper: stops it, hides and removes the old rows, adds one row per alert, and
     * flips only for two or more alerts. An empty list leaves the flipper empty.
     */
    private void setWarnView(List<AlertList.Alert> alertList) {
        int size = alertList.size();
        if (warnFlipper == null) {
            warnFlipper = (AlphaViewFlipper) warnAreaStub.inflate();
            warnFlipper.setOnClickListener(this);
            initWarnFlipperAnimation();
        }
        warnFlipper.stopFlipping();
        int count = warnFlipper.getChildCount();
        if (count > 0) {
            for (int i = 0; i < warnFlipper.getChildCount(); i++) {
                View childview = warnFlipper.getChildAt(i);
                if (childview != null) {
                    childview.clearAnimation();
                    childview.setVisibility(View.GONE);
                }
            }
        }
        warnFlipper.removeAllViews();
        if (size > 0) {
            MJLogger.info("WeatherAndShortView", "setWarnView alertList size:" + size);
            if (size == 1) {
                addWarnView(alertList.get(0));
                warnFlipper.stopFlipping();
            } else {
                for (int i = 0; i < size; i++) {
                    addWarnView(alertList.get(i));
                }
                warnFlipper.startFlipping();
            }
        }
    }

    public void refreshAds() {
        // Public way to start the ad listeners and redraw the avatar, for pages that were not
        // current when refreshAvatarWindow ran.
        initAdListeners(true);
    }

    private void setWindDir(String windDirection) {
        // Calm or variable wind uses a no-direction icon, and rotating wind its own icon.
        // Otherwise the arrow turns by getWindDirectionDegrees, through RotateDrawable on API 21
        // and later or by rotating the image view.
        if (windDirImage == null) {
            return;
        }
        if (getStringRes(R.string.trend_wind_breeze).equals(windDirection)
                || getStringRes(R.string.trend_wind_nofixd).equals(windDirection)) {
            windDirImage.setBackgroundDrawable(new MJStateDrawable(R.drawable.main_wind_no, 0));
        } else if (getStringRes(R.string.trend_wind_rotate).equals(windDirection)) {
            windDirImage.setBackgroundDrawable(new MJStateDrawable(R.drawable.main_wind_rotate, 0));
        } else {
            Drawable rotateDrawable = getContext().getResources().getDrawable(
                    R.drawable.main_wind_direction);
            int degrees = getWindDirectionDegrees(windDirection);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rotateDrawable instanceof RotateDrawable) {
                RotateDrawable rv = (RotateDrawable) rotateDrawable;
                rv.setFromDegrees(degrees);
            } else {
                windDirImage.setRotation(degrees);
            }
            windDirImage.setBackgroundDrawable(new MJStateDrawable(rotateDrawable, 0));
        }
    }

    private void updateWarnAlerts() {
        // mAlertList must be non-null. A copy is passed so setWarnView works on its own list.
        List<AlertList.Alert> newAlert = getData().mAlertList.mAlert;
        if (newAlert != null && newAlert.size() > 0) {
            inflateWarnArea();
            if (warnFlipper == null) {
                return;
            }
            warnFlipper.setVisibility(View.VISIBLE);
            setWarnView(new ArrayList<>(newAlert));
            EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_DISASTER_SHOW);
        } else {
            if (warnFlipper != null) {
                warnFlipper.stopFlipping();
                warnFlipper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches back from the curve to the banner. On normal devices the curve shrinks over 1.2 s
     * while the banner fades in from 1.5 s to 2.7 s. Both keep their end state through fillAfter
     * until the end listeners clear the animations and set final visibility. Low-end devices show
     * the banner at once.
     */
    private void animateBannerIn() {
        if (!DeviceTool.isLowEndDevice()) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(1200);
            alphaAnimation.setStartOffset(1500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (bannerLayout != null) {
                        bannerLayout.clearAnimation();
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                    if (showDefaultBanner) {
                        if (shortBannerLayout != null) {
                            shortBannerLayout.clearAnimation();
                            shortBannerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }


            });
            // Y scales from 1 to 0 around the view's bottom edge, with the pivot at 1.0 of its own
            // size, while X stays at 1.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAnimation.setDuration(1200);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (shortTimeLayout != null) {
                        shortTimeLayout.clearAnimation();
                        shortTimeLayout.setVisibility(View.GONE);
                    }
                    if (bannerLayout != null) {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                    if (showDefaultBanner) {
                        if (shortBannerLayout != null) {
                            shortBannerLayout.clearAnimation();
                            shortBannerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    updateTemperatureTextSize();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }


            });
            // Animations start only when the short area was inflated, so the end listeners run
            // only in that case.
            if (shortTimeLayout != null) {
                rainDropView.stopDrops();
                if (bannerLayout != null) {
                    bannerLayout.startAnimation(alphaAnimation);
                }
                shortTimeCurveView.startAnimation(scaleAnimation);
                if (showDefaultBanner) {
                    if (shortBannerLayout != null) {
                        shortBannerLayout.startAnimation(alphaAnimation);
                    }
                }
            }
        } else {
            if (bannerLayout != null) {
                bannerLayout.clearAnimation();
                bannerLayout.setVisibility(View.VISIBLE);
            }
            if (showDefaultBanner) {
                if (shortBannerLayout != null) {
                    shortBannerLayout.clearAnimation();
                    shortBannerLayout.setVisibility(View.VISIBLE);
                }
            }
            updateTemperatureTextSize();
        }
    }

    /**
     * Reverse transition: the banner fades out over 1.2 s and then showShortTimeArea runs. The
     * curve grows from 0 to 1 between 1.5 s and 2.7 s, and the drops start only when that ends.
     */
    private void animateBannerOut() {
        updateTemperatureTextSize();
        if (!DeviceTool.isLowEndDevice()) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1200);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showShortTimeArea();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAnimation.setDuration(1200);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setStartOffset(1500);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (rainDropView != null) {
                        rainDropView.startDrops(isShowerType);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            if (bannerLayout != null) {
                bannerLayout.startAnimation(alphaAnimation);
            }
            // Uses the previous default-banner flag, because the banner to fade out is the one
            // shown before.
            if (lastShowDefaultBanner) {
                if (shortBannerLayout != null) {
                    shortBannerLayout.startAnimation(alphaAnimation);
                }
            }
            if (shortTimeCurveView != null) {
                shortTimeCurveView.startAnimation(scaleAnimation);
            }
        } else {
            showShortTimeArea();
        }
    }

    private void startVoiceAnimation() {
        // Swaps the idle background for the broadcasting AnimationDrawable and starts it; any
        // error is logged.
        try {
            if (null == voiceImage) {
                return;
            }
            voiceImage.setBackgroundResource(R.drawable.broadcasting_anim);
            ((AnimationDrawable) voiceImage.getBackground()).start();
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }

    }

    /**
     * If an avatar window animation is playing, a tap only releases it. Otherwise it finds and
     * caches the enclosing ListView and, when its first item is visible, scrolls: a long press
     * goes back to the top, a tap goes down while keeping the two-day strip. The duration is
     * max(200, |delta|/density), so 1500px at density 3 takes 500 ms and 300px takes 200 ms.
     */
    private void handleClickScroll(boolean longPress) {
        if (AvatarWindowManager.getInstance().isPlaying()) {
            AvatarWindowManager.getInstance().release();
        } else {

            if (parentListView == null) {
                ViewGroup viewGroup = this;
                // Each parent is cast to ViewGroup. The walk stops at the first ListView or at the
                // root.
                while (viewGroup.getParent() != null) {
                    if (viewGroup.getParent() instanceof ListView) {
                        parentListView = (ListView) (viewGroup.getParent());
                        MJLogger.debug("WeatherAndShortView", "onClick: find ListView");
                        break;
                    }

                    viewGroup = (ViewGroup) viewGroup.getParent();
                }
            }

            if (parentListView != null && parentListView.getFirstVisiblePosition() == 0 && parentListView.getChildAt(0) != null) {
                if (longPress) {
                    // The first child's top is zero or negative once scrolled, so scrolling by it
                    // brings the list back to the top.
                    parentListView.smoothScrollBy(parentListView.getChildAt(0).getTop(), Math.max(200, (int) (Math.abs(parentListView.getChildAt(0).getTop()) / DeviceTool
                            .getScreenDensity())));
                } else {
                    int delta = parentListView.getChildAt(0).getBottom() - (twoDaysForecastView != null ? twoDaysForecastView.getHeight() : 0);
                    parentListView.smoothScrollBy(delta, Math.max(200, (int) (Math.abs(delta) / DeviceTool.getScreenDensity())));

                    try {
                        JSONObject ject = new JSONObject();
                        ject.put("property1", "1");
                        EventManager.getInstance().onEventWithParams(EVENT_TAG.WEATHER_SLIDE_TO_UP, "1", ject);
                    } catch (Exception e) {
                        MJLogger.e(TAG, e);
                    }
                }
            }
        }
    }

    public void updateTopIconBanner() {
        // Looks up the operation event for the main banner region. The top button shows only when
        // the name and link are both set and the front top ad is not visible. Names longer than 14
        // characters become their first 13 plus "...", so a 20-character name shows as 16
        // characters.
        int cityId = areaInfo == null ? -1 : areaInfo.cityId;
        OperationEventManager operationEventManager = OperationEventManager.getInstance();
        OperationEventPosition position = new OperationEventPosition(
                cityId, OperationEventPage.P_WEATHER_MAIN, OperationEventRegion.R_MAIN_BANNER);
        OperationEvent event = operationEventManager.findEvent(position);
        if (frontTopButton != null && event != null && !TextUtils.isEmpty(event.entranceName)
                && !TextUtils.isEmpty(event.linkParam) && (frontTopAdView == null || frontTopAdView.getVisibility() != VISIBLE)) {
            String iconBannerText;
            if (event.entranceName.length() > 14) {
                iconBannerText = event.entranceName.substring(0, 13) + "...";
            } else {
                iconBannerText = event.entranceName;
            }
            frontTopText.setText(iconBannerText);
            frontTopButton.setVisibility(View.VISIBLE);
            frontTopButton.setTag(event);
            if (frontTopImage != null && !TextUtils.isEmpty(event.picturePath)) {
                Picasso.with(getContext()).load(event.picturePath).into(frontTopImage);
            }
            // 同一个城市不再进行show事件上传
            if(!cardShownByCity.get(cityId, false)) {
                recordBannerShowStat();
            }
            cardShownByCity.put(cityId, true);

        } else {
            if (frontTopButton != null) {
                frontTopButton.setVisibility(GONE);
                // Clearing the flag lets the show statistic be sent again the next time this
                // city's banner appears.
                cardShownByCity.put(cityId, false);
            }
        }
    }

    public void refreshCardModule(AreaInfo areaInfo) {
        // Releases the card module this view bound for the area.
        MainPageCardManager.INSTANCE.releaseModule(areaInfo, cardViewModule);
    }

    public int getWindDirectionDegrees(String windDirection) {
        // Maps the eight compass strings, in order, to 0, 45, ... 315 degrees. Empty, null or
        // unknown text gives 0.
        int direction = 0;
        if (TextUtils.isEmpty(windDirection) || windDirection.equals(getStringRes(R.string.trend_wind_1))) {
            direction = 0;

        } else if (windDirection.equals(getStringRes(R.string.trend_wind_2))) {
            direction = 45;
        } else if (windDirection.equals(getStringRes(R.string.trend_wind_3))) {
            direction = 90;
        } else if (windDirection.equals(getStringRes(R.string.trend_wind_4))) {
            direction = 135;
        } else if (windDirection.equals(getStringRes(R.string.trend_wind_5))) {
            direction = 180;
        } else if (windDirection.equals(getStringRes(R.string.trend_wind_6))) {
            direction = 225;
        } else if (windDirection.equals(getStringRes(R.string.trend_wind_7))) {
            direction = 270;
        } else if (windDirection.equals(getStringRes(R.string.trend_wind_8))) {
            direction = 315;
        }
        return direction;
    }

    public void clearDrawingCache() {
        // Frees the bitmap built by buildDrawingCache in captureShareBitmaps.
        if (null == contentView) {
            return;
        }
        contentView.destroyDrawingCache();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orientationChangeEvent(OrientationChangeEvent orientationChangeEvent) {
    }

    public void recordBannerShowStat() {
        // Sends the show statistic, keyed by entranceId, only when the button is visible and an
        // event exists.
        int cityId = areaInfo == null ? -1 : areaInfo.cityId;
        OperationEventPosition position = new OperationEventPosition(
                cityId, OperationEventPage.P_WEATHER_MAIN, OperationEventRegion.R_MAIN_BANNER);
        OperationEvent event = OperationEventManager.getInstance().findEvent(position);

        // 首页顶部控制区的banner，显示的时候发出统计，以event.id作为统计值
        if (frontTopButton != null && event != null && frontTopButton.getVisibility() == VISIBLE) {

            EventManager.getInstance().onEventWithProperty(EVENT_TAG.WEATHER_ICON_BANNER_SHOW, String.valueOf(event.entranceId));
        }
    }

    /**
     * @param shareBitmapsListener 分享的图片
     */
    public void shareAvatarSnapshot(final MJWhetherViewControl.ShareBitmapsListener shareBitmapsListener) {
        // The avatar rect is the tab fragment's avatar view in screen coordinates, so the tab
        // fragment must exist. ShareBitmapPreparer carries on with the capture.
        int[] avatarViewLoc = new int[2];
        View avatarViewView = getTabWeatherFragment((Activity) getContext()).getAvatarView();
        avatarViewView.getLocationOnScreen(avatarViewLoc);

        Rect avatarRect = new Rect(
                avatarViewLoc[0],
                avatarViewLoc[1],
                avatarViewLoc[0] + avatarViewView.getWidth(),
                avatarViewLoc[1] + avatarViewView.getHeight());
        // No avatar bitmap (avatar off or not captured): the share goes on without it.
        avatarView.prepareShare(avatarRect, avatarViewLoc, new ShareBitmapPreparer(this, shareBitmapsListener));
    }

    /**
     * 广告 动画 暂停后恢复事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void avatarAdCardResumeEvent(AvatarAdCardResumeEvent ev) {
        MJLogger.verbose("devnative", "  -------que checkAndChangeAdCardVideoState event bus receiver   ");
        // Only the page for the current area refreshes its avatar window; other pages ignore the
        // event.
        if (areaInfo != null && areaInfo.equals(MJAreaManager.getCurrentArea())) {
            refreshAvatarWindow(areaInfo);
        }
    }

    /*****个性形象 事件类监听回调 *****/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void avatarChangeEvent(ChangeAssistPropsAdvert ev) {
        if (ev != null) {
            AvatarProperty property = ev.avatarProperty;
        }
    }

    /*****穿装事件监听回调（不同于开启关闭事件！） *****/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void avatarSuitChangeEvent(AvatarSuitChangeEvent ev) {
        // Redraws the avatar with the new suit when data exists.
        if (getData() != null) {
            avatarView.showAvatar(areaInfo);
        }
    }

    @Override
    public void onError(ERROR_CODE errorCode, String type) {

    }

    @Override
    public void onMainPageCardStateChanged(@NotNull AreaInfo areaInfo, boolean shown) {
        // When this city's cards show, the retry counter is reset, a guide attempt is scheduled,
        // and the avatar ad animation plays if enabled. When they hide, an open guide is dismissed
        // and its shown flag cleared so it can appear later.
        if (areaInfo.equals(this.areaInfo) && shown) {
            if (showMainPageLater != null) {
                showMainPageLater.resetRetryCount();
            }
            scheduleShowMainPage();
            if(new AvatarAnimation().isEnabled()) {
                AvatarSkin.getInstance().playAdAnimation();
            }
        }else if (areaInfo.equals(this.areaInfo) && !shown) {
            if (userGuide != null && userGuide.isDismissed() == false) {
                userGuide.dismiss(1);
                UserGuidePrefence userGuidePrefence = null;
                userGuidePrefence = new UserGuidePrefence();
                userGuidePrefence.setMainPageGuideShowed(false);
            }
        }

    }

    @Override
    public void onSuccess(AvatarCard card, String type, boolean autoClose) {
        // Hands the loaded card to the avatar window manager for this city's window.
        AvatarWindowManager.getInstance().showAvatar(getContext(), areaInfo, avatarWindowLayout, card, type, autoClose);
    }

    /**
     * 城市修改事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeCurCityEvent(ChangeCurCityEvent event) {

        if (getData() != null && areaInfo != null) {
            if (processPrefer == null) {
                processPrefer = new ProcessPrefer();
            }

            // Only the current area prepares its avatar window data again.
            if (areaInfo.equals(MJAreaManager.getCurrentArea())) {
                AvatarWindowManager.getInstance().prepareAvatarData(
                        getContext(),
                        areaInfo,
                        avatarWindowLayout);
            }
        }
    }


    /**
     * update voice animation
     *
     * @param voiceEvent VoiceAnimationEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventVoiceAnimation(VoiceAnimationEvent voiceEvent) {
        if (voiceEvent != null && areaInfo != null) {
            // Records the playing city in the shared manager, so updateBroadcastVoice on later
            // refreshes knows which page animates; stopping sets it back to -1.
            if (voiceEvent.playing) {
                startVoiceAnimation();
                cacheViewControlManager.setVoicePos(areaInfo.cityId);
            } else {
                stopVoiceAnimation();
                cacheViewControlManager.setVoicePos(-1);
            }
        }
    }


    /**
     * 返回包含顶部view和contentView的距离
     */
    public int[] getScrollRange() {
        // Returns [condition root height, content height minus the two-day strip height], for
        // example 200 and 1800-300 = 1500. A missing view counts as zero.
        int topViewHeight = conditionRootLayout == null ? 0 : conditionRootLayout.getHeight();
        int contentViewHeight = contentView == null ? 0 : contentView.getHeight();
        //topview要一并显示出来，同时隐藏掉两日天气二级界面
        return new int[]{topViewHeight, contentViewHeight - (twoDaysForecastView != null ? twoDaysForecastView.getHeight() : 0)};
    }

    public int getTwoDaysHeight() {
        return twoDaysForecastView == null ? 0 : twoDaysForecastView.getHeight();
    }

    /**
     * 做更新
     */
    public void updateAreaData(AreaInfo areaInfo, Detail weather) {
        // Main entry for new data. It stores the area, the location flag and the detail (a null
        // detail makes getData load from the provider), becomes visible, refreshes every section
        // and the avatar window, binds the two-day strip, then registers for card state and binds
        // the card module.
        this.areaInfo = areaInfo;
        this.isLocation = areaInfo != null && areaInfo.isLocation;
        detail = weather;
        // Set before refreshData; a change here may run onVisibilityChanged with the earlier
        // banner state first.
        setVisibility(VISIBLE);
        refreshData();

        refreshAvatarWindow(areaInfo);

        if (twoDaysForecastView != null) {
            twoDaysForecastView.bindData(areaInfo, weather);
        }

        // 刷新卡片模块
        MainPageCardManager cardManager = MainPageCardManager.INSTANCE;
        cardManager.registerCardStateListener(this.areaInfo, this);
        cardViewModule = cardManager.bindCardModule(getTabWeatherFragment((Activity) getContext()), this.areaInfo, cardViewGroup);
        AvatarWindowManager avatarWindowManager = AvatarWindowManager.getInstance();
        cardManager.reindexCities();
        avatarWindowManager.setStateListener(cardManager);
        // When no card module could be bound, a preference listener is added once, so a later
        // preference change can bind it.
        if (cardViewModule == null && cardShowPrefListener == null) {
            cardShowPrefListener = new CardShowPreferenceChangeListener();
            defaultPrefer.registerListener(cardShowPrefListener);
        }
    }

    public void updateAllAds() {
        // Turns off forceAdShow for good and recomputes the show state of all seven slots from
        // their current screen positions.
        forceAdShow = false;
        updateAdPosition(AdCommonInterface.AdPosition.POS_WEATHER_FRONT_PAGE_TOP);
        updateAdPosition(AdCommonInterface.AdPosition.POS_SHARE_ENTRANCE);
        updateAdPosition(AdCommonInterface.AdPosition.POS_DISCOUNT_ENTRY);
        updateAdPosition(AdCommonInterface.AdPosition.POS_WEATHER_TOP_ICON);
        updateAdPosition(AdCommonInterface.AdPosition.POS_VOICE_BROADCAST_ABOVE);
        updateAdPosition(AdCommonInterface.AdPosition.POS_VOICE_BROADCAST_UNDER);
        updateAdPosition(AdCommonInterface.AdPosition.POS_DRESS_ASSISTANT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A view attached before any updateAreaData loads the current area itself, but only when
        // the provider has weather for it.
        if (null == areaInfo) {
            if (processPrefer == null) {
                processPrefer = new ProcessPrefer();
            }
            areaInfo = MJAreaManager.getCurrentArea();
            Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
            if (weather != null) {
                updateAreaData(areaInfo, weather.mDetail);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The two checks after the switch handle the avatar image and this
        // view itself, which have no case.
        switch (v.getId()) {
            case R.id.main_condition_help: {
                WeatherNewCorrectActivity.open(getContext(), WeatherNewCorrectActivity.CALLER.MAIN_PAGE);
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_CLICK);
                // Both feedback entries hide the bubble and count a bubble click when it was
                // showing.
                if (feedbackBubbleText.getVisibility() == VISIBLE) {
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_BUBBLE_CLICK);
                    feedbackBubbleText.setVisibility(GONE);
                }
                break;
            }
            //打开首页详情
            case R.id.main_condition:
            case R.id.layout_main_condition_ll: {
                WeatherCorrectActivity.open(getContext(), WeatherCorrectActivity.CALLER.MAIN_PAGE);
                break;
            }
            case R.id.main_condition_warn: {
                NavigationManager.openAlertPage(getContext());
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_DISASTER);
                break;
            }
            case R.id.rl_main_short_text:
            case R.id.iv_main_short_right:
            case R.id.main_short_text_banner: {
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_TEXT_CLICK);
                getContext().startActivity(new Intent(getContext(), ShortTimeCastActivity.class)
                        .putExtra(ShortTimeCastActivity.sCaller, ShortTimeCastActivity.CALLER.INDEX.ordinal()));
                break;
            }
            case R.id.iv_voice: {
                //打开播放语音
                PlayerUtil.playVoiceWithListener(getContext(), new VoicePlayer.OnVoiceFinishedListener() {
                    @Override
                    public void onVoiceFinished() {
                        PlayerUtil.setPlaying(false);
                    }
                });
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_VOICE_PLAY);
                break;
            }
            case R.id.iv_test_scene: {
                MJSceneManager.getInstance().switchToNextScene();
                break;
            }
            case R.id.gravity_config: {
                ComponentName componentName = new ComponentName("com.dradenix.mjweather", "com.example.scenedebugmodule.SceneDebugActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                getContext().startActivity(intent);
                break;
            }

            case R.id.main_condition_aqi: {
                if (null != getData()) {
                    NavigationManager.openAqiPage(getContext(), areaInfo, getData().mAqi, "main");
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_AQI);
                }
                break;
            }
            case R.id.btn_front_top: {
                // The tag is the OperationEvent stored by updateTopIconBanner; its link fields
                // drive the jump.
                if (v.getTag() != null && v.getTag() instanceof OperationEvent) {
                    OperationEvent event = (OperationEvent) v.getTag();
                    EventJumpTool.dispatchEvent(event.linkType, event.linkSubType, event.linkParam);
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.WEATHER_ICON_BANNER_CLICK, String.valueOf(event.entranceId));
                }
                break;
            }
            case R.id.tv_guide_to_feed: {
                WeatherNewCorrectActivity.open(getContext(), WeatherNewCorrectActivity.CALLER.FEED_BUBBLE);
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_CLICK);
                if (feedbackBubbleText.getVisibility() == VISIBLE) {
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_FEEDBACK_BUBBLE_CLICK);
                    feedbackBubbleText.setVisibility(GONE);
                }
                break;
            }

            default: {
                break;
            }
        }
        // Clicking the avatar image records a replace click and replays the avatar window.
        if (null != avatarView && v == avatarView.getmAvatarIV()) {
            avatarView.recordAdEvent(EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_CLICK, true);
            AvatarWindowManager.getInstance().replayAvatar();
        }

        //处理外矩形事件点击事件
        if (v == this) {
            handleClickScroll(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from EventBus, clears the window manager's state listener, and drops the
        // card preference listener.
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The state listener is global, so detaching any page clears it until the next
        // updateAreaData sets it again.
        AvatarWindowManager.getInstance().setStateListener(null);
        if (null != cardShowPrefListener) {
            defaultPrefer.unregisterListener(cardShowPrefListener);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Always returns true, so a long click is consumed. For the avatar image it shows a toast
        // when offline and scrolls back when not at the top of the page. Otherwise it creates the
        // avatar list manager once, stops the voice and shows the list.
        if (v == avatarView.getmAvatarIV()) {
            if (avatarManager == null && getData() == null) {
                return true;
            }
            if (!DeviceTool.isNetworkAvailable()) {
                ToastTool.showStringRes(R.string.network_unaviable);
                return true;
            }
            // 此时没有处于天气item
            if (!isHomePageScrolling()) {
                handleClickScroll(true);
                return true;
            }
            if (getData() == null) {
                return true;
            }
            if (avatarManager == null) {
                // Created once per view, with the tab fragment's avatar view and this view as
                // listener.
                avatarManager = new WeatherAvatarManager((MJActivity) getContext(), getTabWeatherFragment((Activity) getContext()).getAvatarView(),
                        rightIconsLayout, areaInfo, this);

            }
            // Tells the manager whether the voice-under ad is visible.
            avatarManager.setBotomVoiceVisible(voiceUnderAdView.getVisibility() == View.VISIBLE);
            EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_PRESS);
            PlayerUtil.stopVoice(getContext());
            avatarManager.show();
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Passes false so no banner show statistic is sent for a plain visibility change.
        if (visibility == VISIBLE) {
            updateShortBannerVisibility(false);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // Applies alpha to the avatar, window, cards and right icons instead of to this whole
        // view, and gives the two-day background the inverse; for example 0.3 gives the background
        // 0.7. Does nothing until all four views exist.
        if (avatarView == null || avatarWindowLayout == null || rightIconsLayout == null || cardViewGroup == null) {
            return;
        }
        avatarView.setAlpha(alpha);
        avatarWindowLayout.setAlpha(alpha);
        if (cardViewGroup.getVisibility() == View.VISIBLE &&
                (cardViewGroup.getAnimator() == null || !cardViewGroup.getAnimator().isRunning())) {
            // 动画执行过程中，不更新透明度，这样动画时，不会出现闪的情形
            cardViewGroup.setAlpha(alpha);
        }
        rightIconsLayout.setAlpha(alpha);
        if (twoDaysForecastView != null) {
            twoDaysForecastView.setBGAlpha(1 - alpha);
        }
    }

    //设置单个卡片的透明度
    public void setCardAlpha(float alpha) {
        if(cardViewGroup != null) {
            if(cardViewGroup.getVisibility() == View.VISIBLE) {
                cardViewGroup.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setScrollEnable(boolean isEnable) {
        // Interface callback that forwards to setOutLayoutEnable.
        setOutLayoutEnable(isEnable);
    }

    public void setWindowAlpha(float alpha) {
        if (avatarWindowLayout == null) {
            return;
        }
        avatarWindowLayout.setAlpha(alpha);
    }

    /**
     * 形象切换
     *
     * @param switchAvatarEv
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchAvatarEvent(SwitchAvatarEvent switchAvatarEv) {
        // Redraws the avatar for this area after a switch.
        avatarView.showAvatar(areaInfo);
    }

    /**
     *
     * @param isFromGuide true 时只记录待展示状态，并延迟后再尝试弹出本引导框
     */
    public void showUserGuideIfNeeded(boolean isFromGuide) {
        // A request from the guide only marks the main page guide pending and schedules the first
        // attempt; the checks below run in those later attempts.
        if (isFromGuide) {
            pendingShowMainPage = true;
            if (showMainPageLater != null) {
                showMainPageLater.resetRetryCount();
            }
            scheduleShowMainPage();
            return;
        }

        if (!pendingShowMainPage) {
            return;
        }
        //如果本地引导页展示过，则不弹窗
        if(new UserGuidePrefence().isMainPageGuideShowed()) {
            return;
        }

        // Gates that can clear later (activity not resumed, drawer open, another tab, cards not
        // ready) schedule another try. Gates that will not change (guide already shown, not a
        // location city, no window or title bar) just return.
        final AreaInfo curArea = areaInfo;
        // 只有定位城市才展示
        if (curArea == null || !curArea.isLocation) {
            return;
        }

        MJActivity mjAct = (MJActivity) getContext();
        if (mjAct == null || !mjAct.isResum()) {
            scheduleShowMainPage();
            return;
        }
        MainFragment mainFragmentFrag = getMainFragment(mjAct);
        if (   (mainFragmentFrag != null && mainFragmentFrag.getDrawerLayout() != null && (mainFragmentFrag.getDrawerLayout().isDrawerOpen(Gravity.START) || mainFragmentFrag.getDrawerLayout().isDrawerVisible(Gravity.START)))
                || (mainFragmentFrag != null && mainFragmentFrag.getCurrentTab() != TAB_TYPE.WEATHER_TAB)) {
            scheduleShowMainPage();
            return;
        }

        if (cardViewGroup == null || cardViewGroup.getVisibility() != View.VISIBLE || cardViewGroup.getChildCount() <= 0 || !MainPageCardManager.INSTANCE.canShowLocationCard(areaInfo)) {
            scheduleShowMainPage();
            return;
        }

        Window window = mjAct.getWindow();
        if (window == null) {
            return;
        }
        View rootView = window.getDecorView();
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) rootView;
        final View mainTitleBarLayout = viewGroup.findViewById(R.id.main_title_bar);
        if (mainTitleBarLayout == null) {
            return;
        }
        /*获取顶部bar数据*/
        Bitmap barFullBitmap = null;
        final View rightIconsLayout = viewGroup.findViewById(R.id.ll_right_icon);
        // The right icons are hidden while the title bar is captured and restored in finally, even
        // when capturing throws.
        int temVisibility = View.INVISIBLE;
        if (rightIconsLayout != null) {
            //这个数据要恢复设置
            temVisibility = rightIconsLayout.getVisibility();
            if (temVisibility == View.VISIBLE) {
                rightIconsLayout.setVisibility(View.INVISIBLE);
            }
        }
        try {
            mainTitleBarLayout.buildDrawingCache();
            final Bitmap cacheBitmap = mainTitleBarLayout.getDrawingCache();
            final boolean validBitmapSexy = cacheBitmap != null && cacheBitmap.getWidth() > 0 && cacheBitmap.getHeight() >= 0 && !cacheBitmap.isRecycled();
            if (validBitmapSexy) {
                // A copy is kept because destroyDrawingCache just below releases the cache bitmap.
                barFullBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            mainTitleBarLayout.destroyDrawingCache();
        } catch (Throwable e) {
            MJLogger.e(TAG, e);
        } finally {
            if (rightIconsLayout != null && temVisibility == View.VISIBLE) {
                rightIconsLayout.setVisibility(temVisibility);
            }
        }
        if (barFullBitmap == null || barFullBitmap.isRecycled() || barFullBitmap.getHeight() <= 0 || barFullBitmap.getWidth() <= 0) {
            return;
        }

        // The highlight covers the union of the first and last card. For example, cards at
        // (40,900)-(1040,1100) and (40,1120)-(1040,1300) give (40,900)-(1040,1300).
        View titleView = cardViewGroup.getChildAt(0);
        View titleView2 = cardViewGroup.getChildAt(cardViewGroup.getChildCount() - 1);
        if (titleView == null || titleView.getMeasuredHeight() == 0) {
            scheduleShowMainPage();
            return;
        }
        // 卡片区域取第一个与最后一个子卡片的合并区域
        int[] titleViewLoc = new int[2];
        titleView.getLocationInWindow(titleViewLoc);
        final Rect titleCardRect = new Rect(titleViewLoc[0], titleViewLoc[1], titleViewLoc[0] + titleView.getMeasuredWidth(), titleViewLoc[1] + titleView.getMeasuredHeight());

        if (titleView2 != null && titleView != titleView2 && titleView2.getMeasuredHeight() != 0) {
            int[] titleViewLoc2 = new int[2];
            titleView2.getLocationInWindow(titleViewLoc2);
            titleCardRect.left = Math.min(titleCardRect.left, titleViewLoc2[0]);
            titleCardRect.top = Math.min(titleCardRect.top, titleViewLoc2[1]);
            titleCardRect.right = Math.max(titleCardRect.right, titleViewLoc2[0] + titleView2.getMeasuredWidth());
            titleCardRect.bottom = Math.max(titleCardRect.bottom, titleViewLoc2[1] + titleView2.getMeasuredHeight());
        }
        int[] avatarViewLoc = new int[2];
        // The arrow area is the avatar view's bounds in the window.
        avatarView.getLocationInWindow(avatarViewLoc);
        final Rect arrowsRect = new Rect(avatarViewLoc[0], avatarViewLoc[1], avatarViewLoc[0] + avatarView.getMeasuredWidth(), avatarViewLoc[1] + avatarView.getMeasuredHeight());
        int[] titleBarViewLoc = new int[2];
        mainTitleBarLayout.getLocationInWindow(titleBarViewLoc);
        final Rect titleBarRect = new Rect(titleBarViewLoc[0], titleBarViewLoc[1],
                titleBarViewLoc[0] + mainTitleBarLayout.getMeasuredWidth(), titleBarViewLoc[1] + mainTitleBarLayout.getMeasuredHeight());


        if (titleBarRect.width() == 0 || titleBarRect.height() == 0 ||
                titleCardRect.width() == 0 || titleCardRect.height() == 0 ||
                arrowsRect.height() == 0 || arrowsRect.width() == 0 ||
                barFullBitmap.getWidth() <= 0 || barFullBitmap.getHeight() <= 0 || barFullBitmap.isRecycled()
                ) {
            return;
        }

        // 此处二次确认，发现侧边栏打开
        MainFragment mainFragmentRecheck = getMainFragment(mjAct);
        if (   (mainFragmentRecheck != null && mainFragmentRecheck.getDrawerLayout() != null && (mainFragmentRecheck.getDrawerLayout().isDrawerOpen(Gravity.START) || mainFragmentRecheck.getDrawerLayout().isDrawerVisible(Gravity.START)))
                || (mainFragmentRecheck != null && mainFragmentRecheck.getCurrentTab() != TAB_TYPE.WEATHER_TAB)) {
            scheduleShowMainPage();
            return;
        }
        // The previous guide is passed back in, and the returned one is kept so
        // updateLayoutForOrientation and onMainPageCardStateChanged can dismiss it.
        userGuide = GuideShowManager.showWeatherMainPageGuide(titleBarRect,
                titleCardRect,
                arrowsRect,
                barFullBitmap,
                mjAct,
                userGuide);
        if (userGuide != null) {
            userGuide.addListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onDismissed(int dismissType) {
                }

                @Override
                public void onShown() {
                    // Once the guide shows, the avatar ad animation plays only if the location
                    // card can show.
                    if (MainPageCardManager.INSTANCE.canShowLocationCard(areaInfo)) {
                        AvatarSkin.getInstance().playAdAnimation();
                    }
                }
            });
        }
    }

    /**
     * 单纯停止语音播报的动画效果
     */
    public void stopVoiceAnimation() {
        // Puts back the idle voiceDrawable; any error is logged.
        try {
            if (null == voiceImage) {
                return;
            }
            if (voiceImage.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) voiceImage.getBackground();
                animation.stop();
            }
            voiceImage.setBackgroundDrawable(voiceDrawable);
        }catch (Exception e){
            MJLogger.e(TAG,e);
        }
    }

    /**
     * Reacts only while attached and only to the two card-show keys. It binds the card module when
     * none exists, the language is Chinese and the tab fragment is added and not detached, then
     * refreshes the negative icon.
     */
    private class CardShowPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (ViewCompat.isAttachedToWindow(WeatherAndShortView.this) && (DefaultPrefer.KeyConstant.NEW_CARD_FORCE_SHOW.name().equals(key) || DefaultPrefer.KeyConstant.NEED_SHOW_NEW_CARD.name().equals(key))) {
                Fragment fragment;
                MainPageCardManager cardManager = MainPageCardManager.INSTANCE;
                if (cardViewModule == null && cardManager.isChineseLanguage()) {
                    if ((fragment = getTabWeatherFragment((Activity) getContext())) != null && fragment.isAdded() && !fragment.isDetached()) {
                        cardViewModule = cardManager.bindCardModule(fragment, areaInfo, cardViewGroup);
                    }
                }
                refreshNegativeIcon();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void avatarChangeEvent(ChangeAvatarEvent ev) {
        // Clears the avatar bridge, and the avatar util state when the avatar was enabled, then
        // sets the default avatar from preferences and reloads the windows.
        AvatarBridge.getInstance().clear();
        if (ev.enabled) {
            WeatherAvatarUtil.getInstance().clearState();

        }
        avatarView.setDefaultAvatar(new DefaultPrefer().getAvatarName());
        AvatarWindowManager.getInstance().loadWindows(
                getContext(),
                areaInfo, avatarWindowLayout);
    }

    /**
     * Builds the curve points from short data on a high-priority worker thread. onPostExecute
     * passes them and the banner text to updateShortCurveData on the main thread.
     */
    private class LoadShortDataTask extends MJAsyncTask<Void, Void, Vector<ShortCurveDataPoint>> {

        /**
         * Written in doInBackground and read in onPostExecute; stays null when there is no percent
         * list.
         */
        private String bannerText;

        LoadShortDataTask() {
            super(ThreadPriority.HIGH);
        }

        @Override
        protected Vector<ShortCurveDataPoint> doInBackground(Void... unused) {

            ShortDataResp.RadarData shortData = getData().mShortData;
            if (shortData == null || shortData.percent == null) {
                return null;
            }

            bannerText = shortData.banner;

            Vector<ShortCurveDataPoint> dataPoints = new Vector<ShortCurveDataPoint>(shortData.percent.size());

            // Index i is the x position, so null entries are skipped but leave a gap: entries [a,
            // null, b] give points at 0 and 2. Each percent is used as both value and weight.
            for (int i = 0; i < shortData.percent.size(); i++) {
                ShortDataResp.Percent dataPercent = shortData.percent.get(i);

                if (dataPercent != null) {
                    ShortCurveDataPoint point = new ShortCurveDataPoint(i, dataPercent.percent);
                    point.setWeight(dataPercent.percent);
                    point.setLabel(dataPercent.desc);
                    point.setText(String.valueOf(dataPercent.icon));
                    point.setTimestamp(dataPercent.timestamp);

                    dataPoints.add(point);
                }
            }
            return dataPoints;
        }

        @Override
        protected void onPostExecute(Vector<ShortCurveDataPoint> dataPoints) {
            // A null result still reaches updateShortCurveData, which resizes the area but keeps
            // the old curve.
            super.onPostExecute(dataPoints);
            updateShortCurveData(dataPoints, bannerText);
        }

    }


}
