package com.dradenix.mjweather.weather.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.esotericsoftware.spine.Event;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.card.mainpage.MainPageCardManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.avatar.AvatarAdControl;
import com.dradenix.mjad.avatar.AvatarClothesAdControl;
import com.dradenix.mjad.avatar.AvatarPropsAdControl;
import com.dradenix.mjad.avatar.control.AvatarAdComCardCallBack;
import com.dradenix.mjad.avatar.control.AvatarAdCombinedCallBack;
import com.dradenix.mjad.avatar.data.AvatarAdInfo;
import com.dradenix.mjad.avatar.data.AvatarClothInfo;
import com.dradenix.mjad.avatar.data.AvatarDynamicMona;
import com.dradenix.mjad.avatar.data.AvatarProperty;
import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.mjad.common.data.AdSuitClothesReqMsg;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.mjweather.weather.WeatherSizeHelper;
import com.dradenix.mjweather.weather.window.AvatarWindowManager;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.statistics.RT_EVENT_TYPE;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Condition;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.dorsaren.MJSceneManager;
import com.dradenix.dorsaren.adavatar.LoadAdMonaResourceCallback;
import com.dradenix.dorsaren.adavatar.PlayCallBack;
import com.dradenix.dorsaren.adavatar.PlayControlData;
import com.dradenix.dorsaren.avatar.AvatarConfig;
import com.dradenix.dorsaren.avatar.IClickEventHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AvatarView extends BaseAvatarView implements View.OnTouchListener {
    /**
     * Message codes for AvatarHandler: code 0 carries the rendered avatar bitmap, or null when
     * rendering failed; code 1 carries an AssistDataEntity holding the prop overlay views.
     */
    private static final int HANDLER_UPDATE_AVATAR = 0;
    private static final int HANDLER_UPDATE_AVATAR_PROP = 1;
    // 形象根目录
    private static final String avatarDir;
    private final Context context;
    /**
     * City whose avatar is shown, set by showAvatar. It keys the scene model in AvatarBridge, the
     * AvatarConfig area cache and the per-city ad id map in preferences.
     */
    protected volatile AreaInfo areaInfo;
    private CityImageView avatarImageView;
    /**
     * Created in initView; every view change produced by the background rendering task is routed
     * through it.
     */
    private volatile AvatarHandler handler;
    /**
     * Avatar type preference read in showAvatar; getAvatar uses it to choose between the official
     * branch and the local-avatar branch.
     */
    private int avatarType;
    // 记录当前的形象
    private volatile BaseAvatar currentAvatar;
    /**
     * Avatar built only by getShareBitmap, kept separate from currentAvatar so a share render does
     * not replace the avatar that is shown.
     */
    private BaseAvatar shareAvatar;
    /**
     * pressing tracks a press inside avatarRect and pressed tracks a press inside the prop click
     * rect; each decides which highlight image is reset when the finger leaves its area.
     */
    private boolean pressing, pressed;
    /**
     * Remembers the avatar rect for each cache key, so a cached bitmap file is reused only when
     * its rect is also known.
     */
    private volatile AvatarRectManager rectManager;
    /**
     * Touch target of the avatar, tested in onTouch and onInterceptTouchEvent and also stored as
     * the tag of pressImageView.
     */
    private volatile AdRect avatarRect;
    private volatile ImageView pressImageView;
    /**
     * Becomes true once showWithDrawable runs; from then on setPressedClear also removes
     * pressImageView from this view.
     */
    private boolean hasDrawable;
    /**
     * Prop click views placed by AvatarHandler; prepareShare hides them and showPendingViews shows
     * them again.
     */
    private List<View> extraViews;
    private long pressTime = 0L;//区分点击和长按
    /**
     * Weather snapshot loaded in showAvatar; setAvatarData does nothing while it is null, and the
     * avatar classes are built from it.
     */
    private Weather weather;
    // 换装模式
    private boolean changeMode;
    /**
     * The first showAvatar call that finds weather builds the avatar without an ad request; after
     * that, every call requests the ad first.
     */
    private volatile boolean firstLoad = true;
    private volatile MojiAdRequest adRequest;
    /**
     * Current combined-ad result; null means no ad. onSuccess replaces it as a whole object, and
     * it is set to null on first load or when adRequest is missing.
     */
    private volatile AvatarAdControl adControl;
    /**
     * Props ad of a local suit avatar. Only getAvatar's suit branch sets it, and every other
     * branch of getAvatar clears it.
     */
    private AvatarPropsAdControl propsAdControl;
    /**
     * While this layout is visible, dispatchTouchEvent refuses touches that land on it.
     */
    private RelativeLayout shortTimeLayout;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rectManager = new AvatarRectManager(context);
        float scale = BaseAvatar.avatarScale;
        // Each of the four coordinates is multiplied by BaseAvatar.avatarScale and truncated; with
        // a scale of 1.5 they become 214, 250, 549 and 834.
        avatarRect = new AdRect((int)(143.0f * scale), (int)(167.0f * scale),
                (int)(366.0f * scale), (int)(556.0f * scale));
        // Runs after context and rectManager are assigned, because the views and the ad request it
        // creates need the context.
        initView();
    }

    static {
        // Resolved once when the class loads; avatarFilePath appends file names to it directly,
        // with no separator added.
        avatarDir = FilePathUtil.getAvatarDir();
    }

    /**
     * Key of the last avatar that rendered successfully, written under this view's monitor.
     * setDefaultAvatar sets it to "" so the next setAvatarData never takes the unchanged-avatar
     * shortcut.
     */
    private volatile String mLastAvatarMD5;

    /**
     * Avatar id from preferences. The value 8 takes the branches that use the "mona" default image
     * and the AvatarConfig area cache.
     */
    private volatile int avatarMode;

    public CityImageView getmAvatarIV() {
        return avatarImageView;
    }

    /**
     * Set by the first background ad request and never cleared in this class, so loadAdAvatar
     * starts at most one request; showAvatar still calls requestAdSuit directly.
     */
    private volatile boolean requesting;
    /**
     * Clothes of a local suit ad, set only by getAvatar's suit branch. recordAdEvent reports only
     * while it is non-null, and setAvatarData drops a build whose suit belongs to another area
     * object.
     */
    public AvatarClothInfo clothInfo;

    /**
     * Set to true by the first ad response, success or error, and never set back to false in this
     * class, so the five-second throttle in requestAdSuit only applies before the first response.
     */
    private volatile boolean adLoaded = false;
    private volatile AvatarAdComCardCallBack adCardCallBack;
    private volatile MojiAdPreference prefernece;

    public void setAvatarAdComCardCallBack(AvatarAdComCardCallBack callback) {
        adCardCallBack = callback;
    }

    public void setShortTimeLayout(RelativeLayout shortTimeLayout) {
        this.shortTimeLayout = shortTimeLayout;
    }

    /**
     * 是否处于显示模式
     */
    private volatile boolean avatarVisible = true;
    /**
     * Start time of the last ad request, written on the worker thread inside doInBackground.
     */
    private volatile long lastRequestTime;

    /**
     * Bound to the main looper so bitmap installation and view changes run on the UI thread. The
     * weak reference lets the view be collected while messages are still pending; messages that
     * arrive after that are dropped.
     */
    private static class AvatarHandler extends Handler {
        WeakReference<AvatarView> viewRef = null;

        AvatarHandler(AvatarView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() == null)
                return;
            AvatarView mAvatar = viewRef.get();
            /* 更新形象 */
            switch (msg.what) {
                case HANDLER_UPDATE_AVATAR:
                     // Show events are logged on every update before the bitmap is checked, so
                     // they also fire when the default avatar ends up being shown.
                     if (mAvatar == null) return;
                    //记录形象事件
                    EventManager.getInstance()
                            .onEventWithParams(EVENT_TAG.AVATAR_SHOW, "" + mAvatar.avatarMode, new EventParams().setRTParams(10, mAvatar.avatarMode, RT_EVENT_TYPE.SHOW, 1));
                    //触出：展示
                    mAvatar.recordAdEvent(EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_SHOW, false);
                    //道具换装触出
                    if (mAvatar.propsAdControl != null && mAvatar.propsAdControl.getAdInfo() != null) {
                        EventManager.getInstance().onEventWithParams(EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_EQUIP_SHOW, String.valueOf(mAvatar.propsAdControl.getAdInfo().id), new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, mAvatar.propsAdControl.getAdInfo().showStaticsUrl).setNewAdParams(mAvatar.propsAdControl.getAdInfo().adShowParams));
                    }
                    /* 更新形象 */
                    Bitmap bitmap = (Bitmap)msg.obj;
                    MJLogger.verbose("avtprops", "     handleMessage-- HANDLER_UPDATE_AVATAR " + (bitmap == null));
                    if (bitmap == null) {// 如果本次形象为空，显示默认形象

                        // For avatar mode 8 on a device that is not low-end, the area is marked
                        // false in the AvatarConfig cache and the image view is left as it is;
                        // every other case loads the default image for the saved avatar name.
                        if (mAvatar.avatarMode == 8 && !DeviceTool.isLowEndDevice()) {
                            AvatarConfig.getInstance().updateAreaCache(mAvatar.areaInfo, false);
                        } else {
                            mAvatar.setDefaultAvatar(new DefaultPrefer().getAvatarName());
                        }
                    } else {
                        int bmpW = bitmap.getWidth();
                        int bmpH = bitmap.getHeight();
                        // Fits the bitmap inside avatarWidth by avatarHeight while keeping its
                        // aspect ratio. For example, a 500x1000 bitmap with a 400x600 box gives
                        // min(0.6, 0.8) = 0.6 and a 300x600 rect.
                        float scale = Math.min(BaseAvatar.avatarHeight * 1.0f / bmpH, BaseAvatar.avatarWidth * 1.0f / bmpW);

                        AdRect rect = new AdRect(0, 0, (int)(bmpW * scale), (int)(bmpH * scale));
                        // The area cache flag follows hasClothesAd, the same condition the
                        // rendering task used to choose its image.
                        AvatarConfig.getInstance().updateAreaCache(mAvatar.areaInfo, mAvatar.hasClothesAd());
                        mAvatar.avatarImageView.setTag(rect);
                        mAvatar.avatarImageView.setImageBitmap(bitmap);
                        // Cancels any Picasso load into this view started by setDefaultAvatar, so
                        // a late default image cannot overwrite the bitmap just set.
                        Picasso.with(mAvatar.getContext()).cancelRequest(mAvatar.avatarImageView);
                        if (mAvatar.hasClothesAd()) {
                            // 换装广告形象记录显示
                            AdStatistics.getInstance().setShownAndSent(mAvatar.adControl.clothesControl.getAdInfo().sessionId, 211);
                        }
                    }
                    mAvatar.avatarImageView.invalidate();

                    // Called after every avatar update. The requesting flag stops a loop in which
                    // ad success rebuilds the avatar, the rebuild reaches this line, and this line
                    // requests the ad again.
                    mAvatar.loadAdAvatar();
                    break;
                case HANDLER_UPDATE_AVATAR_PROP:
                    AssistDataEntity event = (AssistDataEntity)msg.obj;
                    if (event != null) {
                        // A View can have only one parent, so the click view is detached from its
                        // old parent and removed from extraViews before updateModelView places it
                        // again.
                        ImageView assClick = event.clickView;
                        /* 更新点击广告的View */
                        if (assClick != null) {
                            if (assClick.getParent() != null) {
                                ((ViewGroup)event.clickView.getParent()).removeView(event.clickView);
                                if (mAvatar.extraViews != null && mAvatar.extraViews.contains(event.clickView)) {
                                    mAvatar.extraViews.remove(event.clickView);
                                }
                            }
                            // A viewRect whose up value is 0 passes 0 to updateModelView; a null
                            // viewRect or any other value passes -1.
                            if (event.viewRect != null && event.viewRect.up == 0) {
                                if (mAvatar.areaInfo != null) {
                                    AvatarBridge.getInstance().updateModelView(mAvatar.areaInfo, event.clickView, 0);
                                }
                            } else {
                                if (mAvatar.areaInfo != null)
                                    AvatarBridge.getInstance().updateModelView(mAvatar.areaInfo, event.clickView, -1);

                            }
                            // The contains check keeps each click view in extraViews only once,
                            // even when the same prop message is handled twice.
                            if (mAvatar.extraViews != null && !mAvatar.extraViews.contains(event.clickView)) {
                                mAvatar.extraViews.add(event.clickView);
                            }
                            //道具换装 展示上报
                            if (mAvatar.hasPropsAd()) {
                                AdStatistics.getInstance().setShownAndSent(mAvatar.adControl.propsControl.getAdInfo().sessionId, 208);
                            }
                        }
                        /* 更新道具展示的View */
                        ImageView assShow = event.frontView;
                        // The front view showing the prop is moved into this view, and
                        // requestLayout then lays out the new children.
                        if (assShow != null) {
                            if (assShow.getParent() != null) {
                                ((ViewGroup)event.frontView.getParent()).removeView(event.frontView);
                            }
                            mAvatar.addView(event.frontView);
                        }
                        mAvatar.requestLayout();
                        break;
                    }
            }
        }
    }

    /**
     * Compares calendar year, month and day in the default time zone. For example, 23:59 yesterday
     * and 00:01 today differ in their day and return false. The +1 on both months does not change
     * the result.
     */
    public boolean isSameDay(long time) {
        Date someDate = new Date(time);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(someDate);
        int someY = nowCalendar.get(Calendar.YEAR);
        int someM = nowCalendar.get((Calendar.MONTH)) + 1;
        int someD = nowCalendar.get(Calendar.DATE);

        //当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int currentY = calendar.get(Calendar.YEAR);
        int currentM = calendar.get((Calendar.MONTH)) + 1;
        int currentD = calendar.get(Calendar.DATE);

        return someY == currentY && someM == currentM && someD == currentD;
    }

    /**
     * 获取广告配置
     */
    private void requestAdSuit(AreaInfo cityId) {
        // Guards run in order: missing city, avatar switch off, a request started within the last
        // 5000 ms while no response has arrived yet, and a city that is not the current area. For
        // example, a request at t=10000 and a call at t=14000 differ by 4000 ms and are skipped.
        if (cityId == null) {
            return;
        }
        if (!new DefaultPrefer().isAvatarSwitchOn()) {
            {
                MJLogger.verbose("avtcom33", "   形象关闭不请求三件套广告  ");
                return;
            }
        }

        if (!adLoaded && System.currentTimeMillis() - lastRequestTime <= 5000L) {
            MJLogger.verbose("avtcom3", "   上一次网络请求还未结束，不重复请求广告 ");
            return;
        }
        if (!cityId.equals(MJAreaManager.getCurrentArea())) {
            MJLogger.verbose("avtcom3", "    当前cityid 与默认不一致，不请求广告  ");
            return;
        }
        new MJAsyncTask<Void, Void, AdSuitClothesReqMsg>(ThreadPriority.NORMAL) {
            @Override
            protected AdSuitClothesReqMsg doInBackground(Void... params) {
                AdSuitClothesReqMsg msg = new AdSuitClothesReqMsg();
                // Both flags are written on the worker thread; firstLoad is cleared here too, so a
                // later showAvatar call also goes through requestAdSuit.
                requesting = true;
                firstLoad = false;
                // adRequest is created in initView. Without it the ad is cleared and a plain
                // avatar is built directly from this worker thread.
                if (adRequest != null) {
                    lastRequestTime = System.currentTimeMillis();
                    msg.suitClothesIds = prefernece.getSuitClothesIds();
                    Map<String, Long> map = null;
                    try {
                        // A NumberFormatException while reading the stored map leaves map null,
                        // which makes cityClothesId 0.
                        map = prefernece.getSuitClothesIdWithCity();
                    } catch (NumberFormatException e) {
                    }
                    if (areaInfo == null) {
                        return null;
                    }
                    // The key combines cityId and isLocation, the same key onSuccess uses when it
                    // saves the id, so the last ad shown in this city is sent back with the
                    // request.
                    String cityIdStr = String.valueOf(AreaInfo.getCacheKey(areaInfo.cityId, areaInfo.isLocation));
                    Long id = null;
                    if (map != null && map.containsKey(cityIdStr)) {
                    /* map 内有值 */
                        id = map.get(cityIdStr);
                        if (id == null) {
                            id = Long.valueOf(0);
                        }
                    }
                    // A missing key and a stored null value both send 0.
                    msg.cityClothesId = id == null ? 0 : id;
                    msg.showAdIndex = prefernece.getShowAdIndex();
                    long lastSuccessTime = prefernece.getLastSuitClothSuccessTime();
                    // The stored ad index is kept only while the last success was today; a success
                    // on an earlier day resets it to 0, and a stored time of 0 keeps the stored
                    // index.
                    if (lastSuccessTime > 0 && !isSameDay(lastSuccessTime)) {
                        msg.showAdIndex = 0;
                    }
                    msg.firstStart = prefernece.isFirstStart();
                    int count = prefernece.getCombinedAvatarCount();
                    // On the first start the stored count is written back unchanged, the flag is
                    // cleared and the message carries one more; a stored 3 stays 3 and the request
                    // carries 4.
                    if (msg.firstStart) {
                        prefernece.setCombinedAvatarCount(count);
                        prefernece.setFirstStart(false);
                        count++;
                    }
                    msg.combinedAvatarCount = count;
                } else {
                    adControl = null;
                    setAvatarData();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(AdSuitClothesReqMsg msg) {
                super.onPostExecute(msg);

                // Both callbacks mark adLoaded and rebuild the avatar; the card callback hears the
                // outcome in either case.
                adRequest.loadCombinedAvatarAd(msg, new AvatarAdCombinedCallBack() {
                    @Override
                    public void onError(ERROR_CODE code, String msg) {
                        adLoaded = true;
                        resetDynamicMona();
                        setAvatarData();
                        if (adCardCallBack != null) {
                            adCardCallBack.onError(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(AvatarAdInfo adInfo, String position) {
                        MainPageCardManager.INSTANCE.asAvatarSuitADListener();
                        // The card state is set to false when the response has no clothes, card or
                        // property, and to true when it has any of them; a null adInfo leaves it
                        // unchanged.
                        if (adInfo != null && adInfo.avatarClothes == null && adInfo.avatarCard == null && adInfo.avatarProperty == null) {
                            MainPageCardManager.INSTANCE.onSuitADStateChanged(areaInfo, false);
                        } else if (adInfo != null) {
                            MainPageCardManager.INSTANCE.onSuitADStateChanged(areaInfo, true);
                        }
                        MJLogger.verbose("avtprops", "   loadCombinedAdData 三件套请求  onSuccess ");
                        adLoaded = true;
                        AvatarAdControl control = null;

                        if (adInfo != null) {
                            // Resetting these flags lets updateAdVisibility record a show once for
                            // each new ad.
                            clothesShowRecorded = false;
                            propsShowRecorded = false;
                            control = new AvatarAdControl();
                            control.clothesControl = new AvatarClothesAdControl(context);
                            control.clothesControl.setAdInfo(adInfo.avatarClothes);
                            control.propsControl = new AvatarPropsAdControl(context);
                            control.propsControl.setAdInfo(adInfo.avatarProperty);
                            control.id = adInfo.id;
                            // Remembers this city's ad id so the next request can report it as
                            // cityClothesId.
                            Map<String, Long> map = prefernece.getSuitClothesIdWithCity();
                            if (map == null) {
                                map = new HashMap<>();
                            }
                            if (areaInfo == null) {
                                return;
                            }
                            String key = String.valueOf(AreaInfo.getCacheKey(areaInfo.cityId, areaInfo.isLocation));
                            map.put(key, control.id);
                            prefernece.setSuitClothesIdWithCity(map);
                            List<Long> ids = prefernece.getSuitClothesIds();
                            if (ids == null) {
                                ids = new ArrayList<>();
                            }
                            // When the list already holds eight or more ids, index 7 is dropped
                            // before the new id is appended, so a list of eight stays at eight.
                            if (ids.size() >= 8) {
                                ids.remove(7);
                            }
                            ids.add(control.id);
                            prefernece.setSuitClothesIds(ids);
                            prefernece.setLastSuitClothSuccessTime(System.currentTimeMillis());
                        }

                        // A null adInfo leaves control null, which clears any earlier ad.
                        adControl = control;
                        // Runs before setAvatarData because a dynamic ad that fails its file
                        // checks is turned into a static clothes ad by resetDynamicMona, and
                        // getAvatar then sees it through hasClothesAd.
                        loadDynamicMona();

                        setAvatarData();
                        // The new ad's shows are recorded only if the avatar is in visible mode
                        // and this view is VISIBLE.
                        updateAdVisibility(avatarVisible, getVisibility() == VISIBLE);
                        if (adCardCallBack != null) {
                            // Tells the card whether a static clothes ad is worn, alongside the
                            // card data or null.
                            boolean avatarAd = hasClothesAd();
                            if (adInfo != null && adInfo.avatarCard != null) {
                                adCardCallBack.onSuccess(adInfo.avatarCard, position, avatarAd);
                            } else {
                                adCardCallBack.onSuccess(null, position, avatarAd);
                            }
                        }
                    }
                });
            }
        }.execute(ThreadType.NORMAL_THREAD, new Void[0]);
    }

    private void loadAdAvatar() {
        if (!requesting) {
            /** 官方形象的场景下请求三件套 */
            if (new DefaultPrefer().getInt(DefaultPrefer.KeyConstant.AVATAR_TYPE, AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id) == AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id) {
                requestAdSuit(areaInfo);
            }
        }
    }

    /**
     * 更新广告可见性并记录展示
     */
    public void updateAdVisibility(boolean show, boolean needText) {
        // Each ad's show is recorded at most once per visible period. Two calls with show true
        // record once, while a call with show false clears both flags so the next visible call
        // records again.
        avatarVisible = show;
        if (show && needText) {
            if (adControl != null) {
                if (!clothesShowRecorded) {
                    if (adControl.clothesControl != null && hasClothesAd()) {
                        clothesShowRecorded = true;
                        adControl.clothesControl.recordShow();
                    }
                }
                if (!propsShowRecorded) {
                    if (adControl.propsControl != null && hasPropsAd()) {
                        propsShowRecorded = true;
                        adControl.propsControl.recordShow();
                    }
                }
            }
        } else {
            clothesShowRecorded = false;
            propsShowRecorded = false;
        }

        recordShowStat(show);
    }

    private volatile boolean clothesShowRecorded;
    private volatile boolean propsShowRecorded;
    private volatile boolean showRecorded;

    /**
     * Flushes statistics for position 211 once per visible period and re-arms when the avatar is
     * hidden.
     */
    private void recordShowStat(boolean visible) {
        if (visible) {
            if (!showRecorded) {
                showRecorded = true;
                AdStatistics.getInstance().flushPositionAsync(211);
            }
        } else {
            showRecorded = false;
        }
    }

    public void recordEquipClick(boolean isTouching, boolean isPointerOut) {
        // Reports the click only when both flags are true and a local-suit props ad with ad info
        // exists.
        if (isTouching && isPointerOut) {
            if (propsAdControl != null && propsAdControl.getAdInfo() != null) {
                //道具换装 点击上报
                EventManager.getInstance()
                        .onEventWithParams(EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_EQUIP_CLICK,
                                String.valueOf(propsAdControl.getAdInfo().id),
                                new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR,
                                        propsAdControl.getAdInfo().clickStaticsUrl).setNewAdParams(propsAdControl.getAdInfo().adClickParams));
            }
        }
    }

    private boolean hasAdAvatar() {
        // True when the weather's ad avatar id equals avatarMode and its first layer code starts
        // with "http". It reads weather's detail, advertisement and layer list without null
        // checks.
        return avatarMode == weather.mDetail.mAdvertisement.mAvatar.mAvatarId
                && !weather.mDetail.mAdvertisement.mAvatar.mLayer.isEmpty()
                && weather.mDetail.mAdvertisement.mAvatar.mLayer.get(0).mCode.startsWith("http");
    }

    private boolean hasPropsAd() {
        // A props ad counts only when its image URL is non-empty.
        return adControl != null && adControl.propsControl != null && adControl.propsControl.getAdInfo() != null
                && adControl.propsControl.getAdInfo().imageInfo != null
                && !TextUtils.isEmpty(adControl.propsControl.getAdInfo().imageInfo.imageUrl);
    }

    private boolean hasClothesAd() {
        // Dynamic clothes ads are excluded. resetDynamicMona clears isDynamicMona, so a failed
        // dynamic ad with an image URL then counts here as a static ad.
        if (adControl != null && adControl.clothesControl != null && adControl.clothesControl.getAdInfo() != null
                && adControl.clothesControl.getAdInfo().imageInfo != null
                && !TextUtils.isEmpty(adControl.clothesControl.getAdInfo().imageInfo.imageUrl)
                && !adControl.clothesControl.getAdInfo().isDynamicMona) {

            return true;
        } else {
            return false;
        }
    }

    protected CityImageView createFrontImage() {
        // The image view is created here so it can be replaced; showAvatar passes the city id only
        // when it is a FrontAvatarImage.
        return new FrontAvatarImage(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        prefernece = new MojiAdPreference();
        // Guarded because onAttachedToWindow registers too, and registering twice is an error in
        // EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        extraViews = new ArrayList<>(1);
        adRequest = new MojiAdRequest(context);
        avatarMode = new DefaultPrefer().getAvatarId();
        avatarImageView = createFrontImage();
        avatarImageView.setOnTouchListener(this);
        avatarImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        avatarImageView.setAdjustViewBounds(true);
        addView(avatarImageView);
        // pressImageView is created here but not added; setAvatarData and showWithDrawable add it.
        pressImageView = new ImageView(context);
        pressImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pressImageView.setAdjustViewBounds(true);
        handler = new AvatarHandler(this);
    }

    private String avatarFilePath(String suffix) {
        // With avatarMode 8 and suffix "abc", the path is avatarDir followed by
        // "avatar_7_a8_abc.png".
        return avatarDir + "avatar_7_a" + avatarMode + "_" + suffix + ".png";
    }

    // 按当前温度选择保底形象图片
    private String defaultAvatarPath(String avatarName) {
        // Reads the weather stored for areaInfo, not the weather field. A temperature of 23 or
        // more picks the _2 image and below -5 picks the _1 image, so 25 gives
        // avatarDefault7_8_2.png, -10 gives _1, and 10 or exactly -5 gives the base file; missing
        // weather also gives the base file.
        Weather cityWeather = WeatherProvider.getInstance().getWeather(areaInfo);
        String fileName = "avatarDefault7_8.png";
        if (cityWeather != null) {
            Detail detail = cityWeather.mDetail;
            if (detail != null) {
                Condition condition = detail.mCondition;
                if (condition != null) {
                    int temperature = condition.mTemperature;
                    if (temperature >= 23) {
                        fileName = "avatarDefault7_8_2.png";
                    } else if (temperature < -5) {
                        fileName = "avatarDefault7_8_1.png";
                    }
                }
            }
        }
        // The folder is rootPath, then "avatar" plus the avatar name, then the chosen file.
        return AvatarImageUtil.rootPath + "avatar" + avatarName + File.separator + fileName;
    }

    public void showAvatar(AreaInfo cityId) {
        areaInfo = cityId;
        // The city is set on the image view before the switch is checked, so it is updated even
        // when the avatar is being hidden.
        final boolean weatherViewActive = avatarImageView instanceof FrontAvatarImage;
        if (weatherViewActive) {
            ((FrontAvatarImage)avatarImageView).setCityId(cityId);
        }
        boolean showAvatar = new DefaultPrefer().isAvatarSwitchOn();
        {
            MJLogger.debug("AvatarView", "showAvatar: " + showAvatar);
        }
        // Switched off: the page is told the avatar is gone, a playing avatar window is released,
        // and this view fades out over 200 ms.
        if (!showAvatar) {
            EventBus.getDefault().post(new OnPageAvatarViewChange(View.GONE));
            if (AvatarWindowManager.getInstance().isPlaying()) {
                AvatarWindowManager.getInstance().release();
            }
            AdUtil.fadeOutView(this, 200L);
        } else {
            avatarMode = new DefaultPrefer().getAvatarId();
            weather = WeatherProvider.getInstance().getWeather(cityId);
            avatarType = new DefaultPrefer().getInt(DefaultPrefer.KeyConstant.AVATAR_TYPE,
                    AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id);
            // Without weather nothing is built. The first call with weather builds a plain avatar
            // and skips the ad request; later calls request the ad, which then rebuilds.
            if (weather != null) {
                if (!firstLoad) {
                    requestAdSuit(cityId);
                } else {
                    firstLoad = false;
                    adControl = null;
                    setAvatarData();
                }
            }
        }
    }

    /**
     * 加载动态莫娜资源并播放，资源不完整时重置
     */
    private void loadDynamicMona() {
        // Only a dynamic clothes ad is played. Every failed check, including a missing directory,
        // no files, or a missing skel, atlas or png, falls through to resetDynamicMona.
        if (adControl != null && adControl.clothesControl != null && adControl.clothesControl.getAdInfo() != null && adControl.clothesControl.getAdInfo().isDynamicMona) {

            AvatarDynamicMona mona = adControl.clothesControl.getAdInfo().avatarDynamicMona;
            if (mona == null) {
                resetDynamicMona();
                return;
            }
            File finalMonaDir = new File(mona.localPath);
            if (!finalMonaDir.exists() || !finalMonaDir.isDirectory()) {
                resetDynamicMona();
                return;
            }
            File[] files = finalMonaDir.listFiles();
            if (files == null || files.length <= 0) {
                resetDynamicMona();
                return;
            }
            String skelPath = null;
            String atlasPath = null;
            String pngPath = null;
            // If a directory holds several files with the same extension, the last one listed wins
            // for that extension.
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                if (file.getAbsolutePath().endsWith(".skel")) {
                    skelPath = file.getAbsolutePath();
                } else if (file.getAbsolutePath().endsWith(".atlas")) {
                    atlasPath = file.getAbsolutePath();
                } else if (file.getAbsolutePath().endsWith(".png")) {
                    pngPath = file.getAbsolutePath();
                }
            }
            if (TextUtils.isEmpty(skelPath) || TextUtils.isEmpty(atlasPath) || TextUtils.isEmpty(pngPath)) {
                resetDynamicMona();
                return;
            }
            if (adControl.clothesControl.getAdInfo().isDynamicMona && mona.dynamic != null && MJSceneManager.getInstance() != null && MJSceneManager.getInstance().getAdAvatarControl() != null) {
                // Resources are loaded only when the scene's skeleton path differs from skelPath;
                // the same path plays again without a reload.
                if (TextUtils.isEmpty(MJSceneManager.getInstance().getAdAvatarControl().getSkeletonPath()) || !MJSceneManager.getInstance().getAdAvatarControl().getSkeletonPath().equals(skelPath)) {
                    MJSceneManager.getInstance().getAdAvatarControl().load(skelPath, atlasPath, new LoadAdMonaResourceCallback() {
                        @Override
                        public void onLoaded(String skelPath) {
                            // The card notification is posted to this view's message queue, and
                            // playback starts from the loader callback.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    MainPageCardManager mainPageCardManager = MainPageCardManager.INSTANCE;
                                    mainPageCardManager.asAvatarDynamicADListener();
                                    mainPageCardManager.onDynamicADStateChanged(areaInfo, true);
                                }
                            });
                            playDynamicMona(mona);
                        }

                        @Override
                        public void onError() {
                            resetDynamicMona();
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            MainPageCardManager mainPageCardManager = MainPageCardManager.INSTANCE;
                            mainPageCardManager.asAvatarDynamicADListener();
                            mainPageCardManager.onDynamicADStateChanged(areaInfo, true);
                        }
                    });
                    playDynamicMona(mona);
                }

            } else {
                resetDynamicMona();
            }
        } else {
            resetDynamicMona();
        }
    }

    private void playDynamicMona(AvatarDynamicMona mona) {
        // Each action adds one animation and its loopDelay at the same index; null actions are
        // skipped in both lists so the indices stay aligned.
        List<Avatar.DynamicAnimation> dynamicAnimations = new ArrayList<>();
        List<Integer> loopDelays = new ArrayList<>();
        if (mona.dynamic.actions != null && !mona.dynamic.actions.isEmpty()) {
            for (AvatarDynamicMona.DynamicAction action : mona.dynamic.actions) {
                if (action == null) {
                    continue;
                }
                Avatar.DynamicAnimation da = new Avatar.DynamicAnimation();
                da.animationName = action.animationName;
                da.isRandom = action.isRandom;
                da.isRepeat = action.isRepeat;
                da.isSurprise = action.isSurprise;
                dynamicAnimations.add(da);
                loopDelays.add(action.loopDelay);
            }
        }
        // slots stays null unless replaceSlots is set; with replaceSlots but no slot data it is an
        // empty list.
        List<Avatar.Slot> slots = null;
        if (mona.dynamic.replaceSlots) {
            slots = new ArrayList<>();
            if (mona.dynamic.slots != null && !mona.dynamic.slots.isEmpty()) {
                for (AvatarDynamicMona.DynamicSlots slot : mona.dynamic.slots) {
                    if (slot == null) {
                        continue;
                    }
                    Avatar.Slot avatarSlot = new Avatar.Slot();
                    avatarSlot.name = slot.name;
                    avatarSlot.skin = slot.skin;
                    avatarSlot.slot = slot.slot;
                    slots.add(avatarSlot);
                }
            }
        }
        PlayControlData playControlData = new PlayControlData(
                mona.dynamic.isGroupAnimationsRepeat, mona.dynamic.skinName, dynamicAnimations, slots,
                loopDelays, mona.dynamic.playInterval);
        if (MJSceneManager.getInstance() != null && MJSceneManager.getInstance().getAdAvatarControl() != null) {
            MJSceneManager.getInstance().getAdAvatarControl().play(playControlData, new PlayCallBack() {
                @Override
                public void onError(String error) {
                    resetDynamicMona();
                }

                @Override
                public void onEventArrive(Event event) {
                }

                @Override
                public void onComplete() {
                    // Logs the dynamic show with adControl's id each time playback completes.
                    EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_WEATHER_AVATAR_DYNAMIC_SHOW, String.valueOf(adControl.id));
                }
            });
        } else {
            resetDynamicMona();
        }

    }

    public void showWithDrawable(Drawable drawable, AreaInfo cityId) {
        // Set before the null check, so setPressedClear removes pressImageView even when the call
        // falls back to showAvatar.
        hasDrawable = true;
        if (drawable == null) {
            showAvatar(cityId);
            return;
        }
        //取消渐消的动画
        clearAnimation();
        setVisibility(View.VISIBLE);
        removeAllViews();
        addView(avatarImageView);
        addView(pressImageView);
        avatarImageView.setImageDrawable(drawable);
        avatarImageView.setAdjustViewBounds(true);
        avatarImageView.requestLayout();
        // The press view gets the avatar rect as its tag, the same value setAvatarData's task
        // stores.
        pressImageView.setTag(avatarRect);
        pressImageView.requestLayout();
    }



    /**
     * 设置形象（核心代码）
     */
    // 设置记录当前本次的AvatarData
    private void setAvatarData() {
        // The whole build runs under this view's monitor, which it shares with the mLastAvatarMD5
        // writes in the rendering task and in setDefaultAvatar.
        synchronized (this) {
            if (weather == null) {
                return;
            }

            // The view is made visible and the page notified only outside change mode, when the
            // avatar activity is not showing and the switch is on.
            if (!changeMode && !WeatherAvatarUtil.getInstance().isActivityShowing()) {
                if (new DefaultPrefer().isAvatarSwitchOn()) {
                    clearAnimation();
                    setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new OnPageAvatarViewChange(View.VISIBLE));
                }
            }

            // 获取当前的形象
            BaseAvatar avatar = getAvatar();
            {
                MJLogger.verbose("avtprops", " setAvatarData 位置信息  " + areaInfo.toString());
            }
            String avatarKey;
            // The key is the avatar's own property image URL, or else the props ad image URL, or
            // else "". The area cache key is then appended, so the same prop in another city gives
            // a different key.
            if (avatar != null && avatar.getProperty() != null && avatar.getProperty().imageInfo != null
                    && !TextUtils.isEmpty(avatar.getProperty().imageInfo.imageUrl)) {
                avatarKey = avatar.getProperty().imageInfo.imageUrl;
                {
                    MJLogger.verbose("avtprops", " 替换穿衣助手 道具图片链接 " + avatarKey);
                }
            } else {//这里是假如有三件套的道具图片，里面四件套是空的或者没有图片就用它
                if (hasPropsAd()) {
                    avatarKey = adControl.propsControl.getAdInfo().imageInfo.imageUrl;
                    {
                        MJLogger.verbose("avtprops", " 三件套 道具图片链接 " + avatarKey);
                    }
                } else {
                    avatarKey = "";
                    {
                        MJLogger.verbose("avtprops", " 道具图片链接为空 ");
                    }
                }
            }
            String md5 = avatar.resolveKey(avatarKey + (areaInfo != null ? String.valueOf(areaInfo.getCacheKey()) : ""));
            // The area check compares object identity; a suit built for a different AreaInfo
            // instance stops the build here.
            if (clothInfo != null) {
                AreaInfo clothInfoAreaInfo = clothInfo.mAreaInfo;
                if (clothInfoAreaInfo != null && clothInfoAreaInfo != areaInfo) {
                    {
                        MJLogger.verbose("avtprops", "   setAvatarData return 111 " + clothInfo.mAreaInfo.cityName + "    " + areaInfo.cityName);
                    }
                    return;
                }
            }
            // 判断形象是否换了
            synchronized (this) {
                // When the key matches the last successful render and AvatarBridge still holds a
                // model for this area, nothing changes.
                if (!TextUtils.isEmpty(mLastAvatarMD5) && mLastAvatarMD5.equals(md5)
                        && AvatarBridge.getInstance().getModel(areaInfo) != null) {
                    {
                        MJLogger.verbose("avtprops", "   setAvatarData return 22222 mLastAvatarMD5-> " + mLastAvatarMD5 + "    md5-> " + md5);
                    }
                    return;
                }
            }
            currentAvatar = avatar;
            // Clears the model before rendering. pressImageView is added first so the avatar image
            // is drawn above it.
            removeAllViews();
            AvatarBridge.getInstance().putModel(areaInfo, null);
            addView(pressImageView);
            addView(avatarImageView);
            final String url = avatarKey;
            MJPools.execute(new Runnable() {

                @Override
                public void run() {

                    Message message = handler.obtainMessage(HANDLER_UPDATE_AVATAR);
                    // The disk cache and rect are keyed by resolveKey(""), which leaves out the
                    // prop URL and city used by the change check.
                    String md5 = currentAvatar.resolveKey("");
                    File file = new File(avatarFilePath(md5));
                    boolean makeAvatar = false;
                    AdRect rect = rectManager.queryRect(md5);
                    // Mode 8 with no clothes ad on a device that is not low-end uses the
                    // temperature default image, with its rect computed from the decoded bounds.
                    if (avatarMode == 8 && !hasClothesAd() && !DeviceTool.isLowEndDevice()) {
                        //在没有衣服广告的时候，用保底的莫娜
                        String url = defaultAvatarPath("mona");
                        file = new File(url);
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(url, opt);
                        if (opt.outWidth > 0 && opt.outHeight > 0) {
                            float scale = Math.min(BaseAvatar.avatarHeight * 1.0f / opt.outHeight, BaseAvatar.avatarWidth * 1.0f / opt.outWidth);
                            rect = new AdRect(0, 0, (int)(opt.outWidth * scale), (int)(opt.outHeight * scale));
                        }
                    }
                    // A cached file is reused only when a rect is known for it; Picasso's get
                    // blocks, which is acceptable here on the IO thread.
                    if (file.exists() && rect != null) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = Picasso.with(context).load(file).get();
                        } catch (Throwable e) {
                            MJLogger.error("AvatarView", e);
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            makeAvatar = true;
                            {
                                MJLogger.debug("AvatarView", "run: catch avatar");
                            }
                            message.obj = bitmap;
                            currentAvatar.setAvatarRect(avatarRect);
                        }
                    }
                    // Draws the avatar, caches it as PNG at quality 100 and saves its rect. When
                    // drawing fails while a clothes ad is active, the scene's ad avatar is
                    // released and the area is marked false.
                    if (!makeAvatar) {
                        {
                            MJLogger.debug("AvatarView", "run: draw avatar");
                        }
                        Bitmap bitmap = currentAvatar.loadAvatarBitmap();
                        {
                            MJLogger.verbose("avtprops", "  绘制莫娜形象 bitmap==null?  " + (bitmap == null));
                        }
                        if (bitmap != null) {
                            FileTool.writeBitmap(avatarFilePath(md5), bitmap, 100);
                        } else {
                            //假如绘制失败并且有换装广告，关闭场景中的广告形象
                            if (hasClothesAd()) {
                                AvatarConfig.getInstance().updateAreaCache(areaInfo, false);
                                if (MJSceneManager.getInstance() != null && MJSceneManager.getInstance().getAdAvatarControl() != null) {
                                    MJSceneManager.getInstance().getAdAvatarControl().release();
                                }
                            }
                        }
                        message.obj = bitmap;
                        rect = currentAvatar.getAvatarRect();
                        rectManager.saveRect(md5, rect);
                    }
                    // A null rect, for example from a failed draw, leaves the avatar's rect
                    // unscaled.
                    if (rect != null) {
                        currentAvatar.scaleRect(rect);
                    }

                    pressImageView.setTag(avatarRect);
                    handler.sendMessage(message);
                    //处理标签的部分
                    if (hasPropsAd()) {
                        AvatarProperty avatarProperty = adControl.propsControl.getAdInfo();
                        currentAvatar.refreshAssist(avatarProperty);
                        Message msg = handler.obtainMessage(HANDLER_UPDATE_AVATAR_PROP);
                        msg.obj = currentAvatar.getAssistData();
                        handler.sendMessage(msg);
                    }
                    //有些形象是用自己的标签的
                    if (currentAvatar != null && currentAvatar.getProperty() != null) {
                        currentAvatar.refreshAssist(currentAvatar.getProperty());
                        Message msg = handler.obtainMessage(HANDLER_UPDATE_AVATAR_PROP);
                        msg.obj = currentAvatar.getAssistData();
                        handler.sendMessage(msg);
                    }
                    // The key is recorded only after a bitmap was produced, built from the same
                    // URL and city as the check above, so a failed render is tried again on the
                    // next call.
                    if (message.obj != null) {
                        synchronized (AvatarView.this) {
                            String cityIdStr = areaInfo != null ? String.valueOf(areaInfo.getCacheKey()) : "";
                            mLastAvatarMD5 = currentAvatar.resolveKey(url + cityIdStr);
                        }
                    }
                }
            }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int touchX = (int)ev.getRawX();
        int touchY = (int)ev.getRawY();
        // Touches over the visible shortTimeLayout are reported as unhandled, so neither this view
        // nor its children see them.
        if (shortTimeLayout != null && shortTimeLayout.getVisibility() == View.VISIBLE) {
            int shortTimeLayoutLocate[] = new int[2];
            shortTimeLayout.getLocationInWindow(shortTimeLayoutLocate);
            Rect rect = new Rect(shortTimeLayoutLocate[0], shortTimeLayoutLocate[1], shortTimeLayoutLocate[0] + shortTimeLayout.getWidth(), shortTimeLayoutLocate[1] + shortTimeLayout.getHeight());
            if (rect.contains(touchX, touchY)) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach; initView's registration covers the first attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MJLogger.debug("AvatarView", "onDetachedFromWindow: ");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches inside avatarRect are never intercepted. When prop data exists, a touch is
        // intercepted unless it lands in the prop click rect; otherwise the superclass result is
        // inverted.
        int eventX = (int)ev.getX();
        int eventY = (int)ev.getY();
        boolean ret = avatarRect.contains(eventX, eventY);
        if (ret) return false;
        if (currentAvatar != null && currentAvatar.getAssistData() != null) {
            ret = currentAvatar.getAssistData().clickRect.contains(eventX, eventY);
            return !ret;
        }
        return !super.onInterceptTouchEvent(ev);
    }

    @Nullable
    public void prepareShare(final Rect targetRect, final int[] position, final PrepareShareListener listener) {
        if (listener == null) {
            return;
        }
        try {
            // The extra views are hidden at once; the three-second fade keeps them transparent
            // through fillAfter until showPendingViews.
            if (extraViews != null && !extraViews.isEmpty()) {
                for (final View view : extraViews) {
                    view.setVisibility(INVISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(3000L);
                    animation.setFillAfter(true);
                    view.startAnimation(animation);
                }
            }

            if (!new DefaultPrefer().isAvatarSwitchOn()) {
                listener.onPrepared(null);
                return;
            }
            // The view goes transparent so the screenshot captures the scene without this overlay.
            setAlpha(0.0f);
            final Rect sharePosition = new Rect();
            // The share rect is this view's size placed at the given position.
            sharePosition.left = position[0];
            sharePosition.bottom = position[1] + getHeight();
            sharePosition.top = position[1];
            sharePosition.right = sharePosition.left + getWidth();
            boolean clothesDynamicAD = avatarMode == 8 && hasClothesAd();
            boolean lowEndDevice = DeviceTool.isLowEndDevice();
            final String filePath = MJSceneManager.getInstance().getShareImagePath();
            {
                // 删除旧的分享截图
                File oldScreenShotFile = new File(filePath);
                if (oldScreenShotFile.exists()) {
                    if (!oldScreenShotFile.delete()) {
                        String msg = "delete old avatar Share file failed";
                        {
                            MJLogger.warn("AvatarView", msg);
                        }
                    }
                }
            }
            // Low-end devices, and areas the scene would not show unless a mode-8 clothes ad is
            // active, use a locally drawn bitmap instead of a screenshot.
            if (lowEndDevice || (!AvatarConfig.getInstance().shouldShow(areaInfo) && !clothesDynamicAD)) {
                Bitmap shareBitmap = getShareBitmap();
                listener.onPrepared(new AvatarBitmap(shareBitmap, sharePosition));
                return;
            }
            // Whichever finishes first, the screenshot or the five-second timeout, sets the flag
            // and answers; the other path then does nothing.
            final AtomicBoolean cheat = new AtomicBoolean(false);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!cheat.get()) {
                        cheat.set(true);
                        listener.onPrepared(null);
                    }
                }
            };
            MJSceneManager.getInstance().takeAvatarScreenShot(filePath, targetRect, WeatherSizeHelper.getScreenShotSize(), new MJSceneManager.AvatarScreenShotListener() {
                @Override
                public void onScreenShot(Bitmap bitmap) {
                    // The timeout is removed before answering, so it cannot fire later.
                    AvatarView.this.removeCallbacks(runnable);
                    if (!cheat.get()) {
                        cheat.set(true);
                        if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
                            listener.onPrepared(null);
                        } else {
                            listener.onPrepared(new AvatarBitmap(bitmap, sharePosition));
                        }
                    }
                }
            });
            postDelayed(runnable, 5000L);
        } catch (Exception e) {
            MJLogger.error("AvatarView", e);
            listener.onPrepared(null);
        }
    }

    public void showPendingViews() {
        if (extraViews != null && !extraViews.isEmpty()) {
            for (View view : extraViews) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In change mode touches are consumed unless a press is already in progress.
        if (changeMode && !pressing) {
            return true;
        }
        if (currentAvatar != null && currentAvatar.getAssistData() != null) {
            AssistDataEntity event1 = currentAvatar.getAssistData();
            AdRect rect = event1.clickRect;
            ImageView imageView = event1.frontView;
            // A touch inside the prop click rect drives the pressed image and, on ACTION_UP, the
            // prop click. A touch outside it while pressed resets the image and is consumed.
            if (rect != null && rect.contains((int)event.getX(), (int)event.getY())) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        if (imageView != null) {
                            try {
                                imageView.setImageResource(R.drawable.avatar_click_pressed);
                            } catch (Error e) {
                                MJLogger.error("AvatarView", e);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        if (imageView != null) {
                            try {
                                imageView.setImageResource(R.drawable.clear);
                            } catch (Error e) {
                                MJLogger.error("AvatarView", e);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        pressed = false;
                        if (imageView != null) {
                            try {
                                imageView.setImageResource(R.drawable.clear);
                            } catch (Error e) {
                                MJLogger.error("AvatarView", e);
                            }
                        }
                        if (event1.clickView != null) {
                            onAssistClick(event1.clickView);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            } else if (pressed) {
                pressed = false;
                if (imageView != null) {
                    try {
                        imageView.setImageResource(R.drawable.clear);
                    } catch (Error e) {
                        MJLogger.error("AvatarView", e);
                    }
                }
                return true;
            }
        }
        // A release within the long-press timeout counts as a tap; the scene click handler hears
        // only ACTION_UP.
        if (avatarRect != null) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            if (avatarRect.contains(x, y)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressing = true;
                        pressTime = System.currentTimeMillis();
                        try {
                            pressImageView.setImageResource(R.drawable.avatar_click_pressed);
                        } catch (Error error) {
                            MJLogger.error("AvatarView", error);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        final long time = System.currentTimeMillis() - pressTime;
                        if (time < ViewConfiguration.getLongPressTimeout()) {
                            try {
                                pressImageView.setImageResource(R.drawable.clear);
                            } catch (Error error) {
                                MJLogger.error("AvatarView", error);
                            }
                            IClickEventHandler clickEventHandler = MJSceneManager.getInstance().getClickEventHandler();
                            if (null != clickEventHandler && event.getAction() == MotionEvent.ACTION_UP) {
                                clickEventHandler.handleTouch(event.getRawX(), event.getRawY(), true);
                            }
                            // A tap is reported only if the press started inside avatarRect. It
                            // replays the avatar, logs the click and records a clothes ad click
                            // for a MojiAdAvatar.
                            if (pressing && event.getAction() == MotionEvent.ACTION_UP) {
                                recordAdEvent(EVENT_TAG.NEW_AD_WEATHER_AVATAR_REPLACE_CLICK, true);
                                AvatarWindowManager.getInstance().replayAvatar();
                                //记录形象点击时间
                                EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_CLICK, String.valueOf(avatarMode));
                                if (currentAvatar != null && currentAvatar instanceof MojiAdAvatar && adControl != null && adControl.clothesControl != null) {
                                    adControl.clothesControl.recordClick();
                                }
                            }
                            //取消点击
                            pressing = false;
                        }
                        // Posted for both taps and long presses; setPressedClear resets the press
                        // image and the pressing flag.
                        EventBus.getDefault().post(new AvatarPressClearEvent());
                        break;
                }
            } else if (pressing) {
                pressing = false;
                try {
                    pressImageView.setImageResource(R.drawable.clear);
                } catch (Error error) {
                    MJLogger.error("AvatarView", error);
                }
                EventBus.getDefault().post(new AvatarPressClearEvent());
            }
        }
        return false;
    }

    public void recordAdEvent(EVENT_TAG tag, boolean localAvatar) {
        // Reports only for a local suit ad. localAvatar true logs a plain event, otherwise the
        // show URL and parameters go to the ad monitor.
        if (clothInfo != null) {
            if (localAvatar) {
                EventManager.getInstance().onEvent(tag, String.valueOf(clothInfo.mId));
            } else {
                EventManager.getInstance().onEventWithParams(tag, String.valueOf(clothInfo.mId),
                        new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, clothInfo.showUrl).setNewAdParams(clothInfo.showParams));
            }
        }
    }

    @Override
    public void setChangeMode(boolean changeMode) {
        this.changeMode = changeMode;
    }

    public void setDefaultAvatar(String avatarName) {
        // The path is the avatar's _default_7.png under rootPath; "mona" uses the
        // temperature-based image instead.
        String save = AvatarImageUtil.rootPath + "avatar" + avatarName + File.separator + avatarName + "_default_7.png";
        if (avatarName.equals("mona")) {
            save = defaultAvatarPath(avatarName);
        }
        {
            MJLogger.info("mona_default", "getMonaDefaultPath: " + save);
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(save, opt);
        // Reads only the bounds, and loads nothing when the file is missing or undecodable.
        if (!opt.mCancel && !(opt.outWidth <= 0 || opt.outHeight <= 0)) {
            float scale = Math.min(BaseAvatar.avatarHeight * 1.0f / opt.outHeight, BaseAvatar.avatarWidth * 1.0f / opt.outWidth);
            AdRect rect = new AdRect(0, 0, (int)(opt.outWidth * scale), (int)(opt.outHeight * scale));
            avatarImageView.setTag(rect);
            // The image is resized to the fitted size before loading; a size that truncates to 0
            // skips the load.
            int w = (int)(opt.outWidth * scale);
            int h = (int)(opt.outHeight * scale);
            if (w > 0 && h > 0) {
                RequestCreator creator = Picasso.with(context).load(new File(save));
                creator.resize(w, h);
                creator.into(avatarImageView);
                synchronized (this) {
                    // Clearing the key makes the next setAvatarData rebuild instead of taking the
                    // unchanged-avatar shortcut.
                    mLastAvatarMD5 = "";
                }
            }
        }
        //移除俩标签
        if (currentAvatar != null) {
            currentAvatar.clearAssistImages();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPressedClear(AvatarPressClearEvent clearEvent) {
        // Resets the press image and the pressing flag; after showWithDrawable the press view is
        // also removed.
        if (pressImageView != null) {
            pressImageView.setImageResource(R.drawable.clear);
            pressing = false;
            if (hasDrawable) {
                removeView(pressImageView);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPressedPress(AvatarPressPutEvent clearEvent) {
        if (pressImageView != null) {
            // Puts the avatar into the pressed state when told by an event.
            pressing = true;
            pressImageView.setImageResource(R.drawable.avatar_click_pressed);
        }
    }

    /**
     * 三件套道具广告 点击
     */
    private void onAssistClick(ImageView clickView) {

        // A local suit avatar with props sends the click to its own props control and reports it.
        // Otherwise the click goes to the combined ad's props control, if any.
        if (currentAvatar != null && currentAvatar.getProperty() != null) {
            if (propsAdControl != null) {
                propsAdControl.setClick(clickView);
                recordEquipClick(true, true);
                return;
            }
        }
        if (adControl != null && adControl.propsControl != null) {
            adControl.propsControl.setClick(clickView);
        }
    }

    /**
     * 设置三件套道具是否可见
     */
    @Override
    public void setAssistVisiblity(boolean visible) {
        if (currentAvatar != null) {
            currentAvatar.setAssistVisibility(visible);
        }
    }

    private void resetDynamicMona() {
        // Turns the clothes ad into a static one for hasClothesAd, releases the scene's ad avatar,
        // and posts a false state to the card manager.
        if (adControl != null && adControl.clothesControl != null && adControl.clothesControl.getAdInfo() != null) {
            adControl.clothesControl.getAdInfo().isDynamicMona = false;
        }
        if (MJSceneManager.getInstance() != null && MJSceneManager.getInstance().getAdAvatarControl() != null) {
            MJSceneManager.getInstance().getAdAvatarControl().release();
        }
        post(new Runnable() {
            @Override
            public void run() {
                MainPageCardManager mainPageCardManager = MainPageCardManager.INSTANCE;
                mainPageCardManager.asAvatarDynamicADListener();
                mainPageCardManager.onDynamicADStateChanged(areaInfo, false);
            }
        });

    }

    private BaseAvatar getAvatar() {
        // Official type: a clothes ad gives MojiAdAvatar, otherwise NormalAvatar. Other types try
        // the local suit when getAvatarFlag is not -1 and matches the suit id, then AdAvatar or
        // NormalAvatar.
        if (avatarType == AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id) {
            // 官方形象
            if (hasClothesAd()) {
                // 有广告
                propsAdControl = null;
                clothInfo = null;
                return new MojiAdAvatar(context, weather, adControl.clothesControl.getAdInfo());
            } else {
                // 无广告
                propsAdControl = null;
                clothInfo = null;
                return new NormalAvatar(context, weather);
            }
        } else {
            //判断本地形象是否支持套装广告的形象
            int avatarFlag = AvatarImageUtil.getAvatarFlag();
            // -1 means no flag, which skips the suit lookup.
            if (avatarFlag != -1) {
                AvatarSuitAdInfo avatarSuitAdInfo = AvatarImageUtil.getSuitAdInfo(areaInfo);
                {
                    MJLogger.verbose("avtprops", " ----赋值---mAreaInfo------- " + areaInfo.cityName);
                }
                if (avatarSuitAdInfo != null && avatarSuitAdInfo.avatarInfo != null
                        && avatarFlag == avatarSuitAdInfo.avatarInfo.id) {
                    clothInfo = avatarSuitAdInfo.avatar;
                    {
                        MJLogger.verbose("avtprops", " ----赋值---avatarSuitAdInfo--------- " + avatarSuitAdInfo.avatar.mAreaInfo.cityName);
                    }
                    AdReplaceAvatar adReplaceAvatar = new AdReplaceAvatar(context, weather, clothInfo);
                    adReplaceAvatar.setProperty(avatarSuitAdInfo.avatarProperty);
                    propsAdControl = new AvatarPropsAdControl(getContext());
                    propsAdControl.setAdInfo(avatarSuitAdInfo.avatarProperty);
                    {
                        MJLogger.verbose("avtprops", "   cccccccc  mAvatarPropsAdControl getavatr中赋值--- ");
                    }
                    return adReplaceAvatar;
                }
            }

            if (hasAdAvatar()) {
                // 有广告
                propsAdControl = null;
                clothInfo = null;
                return new AdAvatar(context, weather);
            } else {
                // 无广告
                propsAdControl = null;
                clothInfo = null;
                return new NormalAvatar(context, weather);
            }
        }

    }

    private Bitmap getShareBitmap() {
        // Ignores clothes ads and the local suit, and uses only the weather-ad or plain avatar
        // with the same disk cache as setAvatarData.
        if (hasAdAvatar()) {
            shareAvatar = new AdAvatar(context, weather);
        } else {
            shareAvatar = new NormalAvatar(context, weather);
        }
        Bitmap bitmap = null;
        AdRect rect;
        String md5 = shareAvatar.resolveKey("");
        File file = new File(avatarFilePath(md5));
        boolean makeAvatar = false;
        rect = rectManager.queryRect(md5);
        if (file.exists() && rect != null) {
            //本地分享直接调用内置图片
            bitmap = BitmapFactory.decodeFile(avatarFilePath(md5));
            if (bitmap != null && !bitmap.isRecycled()) {
                makeAvatar = true;
                {
                    MJLogger.debug("AvatarView", "run: catch avatar");
                }
                shareAvatar.setAvatarRect(avatarRect);
            }
        }
        if (!makeAvatar) {
            {
                MJLogger.debug("AvatarView", "run: draw avatar");
            }
            // A fresh drawing is written to the cache and its rect saved, as in setAvatarData.
            bitmap = shareAvatar.loadAvatarBitmap();
            FileTool.writeBitmap(avatarFilePath(md5), bitmap, 100);
            rect = shareAvatar.getAvatarRect();
            rectManager.saveRect(md5, rect);
        }
        if (rect != null) {
            shareAvatar.scaleRect(rect);
        }
        return bitmap;
    }

    public static class AvatarPressClearEvent {
    }

    public static class AvatarPressPutEvent {
    }

    /**
     * Share result: the bitmap and its position in window coordinates from prepareShare.
     */
    public static class AvatarBitmap {
        public Bitmap bitmap;
        public Rect rect;

        AvatarBitmap(Bitmap bitmap, Rect rect) {
            this.bitmap = bitmap;
            this.rect = rect;
        }

        @Override
        public String toString() {
            return "AvatarBitmap{"
                    + "mBitmap w ="
                    + bitmap.getWidth()
                    + "mBitmap h ="
                    + bitmap.getHeight()
                    + ", mRect="
                    + rect
                    + '}';
        }
    }

    /**
     * Receives the share bitmap, or null when sharing is off, the screenshot fails or the timeout
     * expires.
     */
    public interface PrepareShareListener {
        void onPrepared(AvatarBitmap avatarBitmap);
    }

}
