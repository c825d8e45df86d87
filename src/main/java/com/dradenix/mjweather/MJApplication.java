/*
 * Sets up each of the app's processes in its own way. attachBaseContext stores the process name,
 * the package name and whether this process belongs to the main family (the package process or a
 * ":mj…" process) in fields that onCreate and the preload task read later. onCreate first binds
 * APIManager to a service class chosen by process. It then installs the Picasso singleton,
 * device-id refresh, request listener and HTTPDNS, and branches by process: main-family processes
 * get notification channels, the event bus, the router and a background preload of areas and
 * weather; the push process unblocks CTAInitialBlocker once agreement is given; any other process
 * only gets the download listener. The static helpers enable or disable manifest components
 * according to the agreement preference.
 */
package com.dradenix.mjweather;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.dradenix.api.APIManager;
import com.dradenix.api.service.MainProcessAPIService;
import com.dradenix.api.service.ProcessQSAPIService;
import com.dradenix.api.service.ProcessmjskinAPIService;
import com.dradenix.api.service.ProcessmonitorServiceAPIService;
import com.dradenix.api.service.ProcesspushserviceAPIService;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.appwidget.core.WidgetWeatherObserver;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJLifecycleHandler;
import com.dradenix.base.notify.MJNotifationChannelManager;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.helper.ContextLanguageHelper;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.httpdns.MJHttpDnsSdk;
import com.dradenix.httpdns.config.HttpDnsConfig;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.mjweather.setting.language.LanguageHelper;
import com.dradenix.notify.NotifyLifeCycleHelper;
import com.dradenix.notify.NotifyPreference;
import com.dradenix.preferences.ActivityLifePrefer;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.dradenix.router.Logger;
import com.dradenix.router.MJRouter;
import com.dradenix.skinshop.impl.SKinLifeCycle;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.schedulers.MJSchedulersHelper;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.weatherprovider.provider.WeatherDataProvider;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.weatherprovider.update.AutoUpdateManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.Dispatchers;

import moji.com.service_loader_lib.MJServiceLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class MJApplication extends Application implements DeviceTool.IAgreementHelper {
    public static String mPKGChannel = "20003";
    /**
     * Set in attachBaseContext to the base context, so it is available before onCreate runs.
     */
    public static Context sContext;
    public static String sProcessName;
    /**
     * True for the package process and for any process whose name starts with the package name
     * plus ":mj", e.g. "pkg:mjskin"; "pkg:pushservice" and "pkg:QS" give false, and so does an
     * empty process name.
     */
    public boolean sIsMJProcess;
    public static String sPackageName;
    /**
     * Stays -1 until the main process passes its timing block in onCreate; from then on it holds
     * the milliseconds measured there.
     */
    public static long sStartTime = -1;
    public static long sStartTimeSplash = -1L;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long HOUR24 = 24 * 60 * 60 * 1000L;   // 一天的时间
    /**
     * Evaluated during class initialization, which happens before attachBaseContext and onCreate
     * run.
     */
    public static final String PICASSO_CACHE = FilePathUtil.getRootDir() + FilePathUtil.SEPARATOR + "picassoCache";
    /**
     * One background thread; onCreate queues the device-id refresh on it so that work stays off
     * the main thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final int VERSION_2 = 1007070002;

    /**
     * Assigned in onCreate before the push-process branch schedules its unblock, so that runnable
     * never sees null unless shouldSkipInit returned early.
     */
    private CTAInitialBlocker ctaBlocker;
    /**
     * Reads Dispatchers.Main and an enum constant's name and discards both; the effect is that
     * those classes are loaded and initialized on the calling thread, which here is the preload
     * worker.
     */
    private void initCoroutines() {
        Dispatchers.getMain();
        EVENT_TAG.AD_NEW_FEED2_MESSAGE_CLICK.name();
    }
    /**
     * Walks the running processes for the entry whose pid equals this process's pid and returns
     * its name. Returns "" when the list is null or empty or when no entry matches.
     */
    private String getProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningApps == null || runningApps.isEmpty()) return "";
        int pid = android.os.Process.myPid();
        for (int i = 0, size = runningApps.size(); i < size; ++i) {

            ActivityManager.RunningAppProcessInfo procInfo = runningApps.get(i);
            if (procInfo.pid == pid){
               return procInfo.processName;
            }
        }
        return "";
    }

    public static String getChannel() {
        return mPKGChannel;
    }

    public static boolean isAlpha() {
        return false;
    }

    public static boolean isDevelopMode() {
        return BuildConfig.DEBUG;
    }


    public void setLeakCanaryEnable(boolean enabled) {


    }

    public void setBlockCanaryEnable(boolean enabled) {

    }

    protected boolean shouldSkipInit() {
        return false;
    }

    protected void onInitHook() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        initProcessInfo(base);
    }

    private void initProcessInfo(Context context) {
        sContext = context;
        //初始化设置全局进程信息
        sProcessName = getProcessName(context);
        sPackageName = getPackageName();
        // AppDelegate is told whether this is the main process: true only when the process name
        // equals the package name exactly.
        AppDelegate.init(context, sPackageName.equals(sProcessName));
        sIsMJProcess = sPackageName.equals(sProcessName) || sProcessName.startsWith(sPackageName + ":mj");
    }
    @Override
    public boolean hasAgreement() {
        return new DefaultPrefer().isTutorialAgreeShown();
    }

    private void initLanguage() {
        LanguageHelper.applyCurrentLanguage();
    }

    private void startPreloadTask() {
        // Runs the preload on a high-priority CPU thread. Areas are loaded before the current
        // area's weather is requested, and the coroutine classes and language are set up first.
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.HIGH) {
            @Override
            public void run() {
                initCoroutines();
                initLanguage();
                MJAreaManager.getAllAreas();
                MJLogger.debug("APPStart", "preload weather");
                WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
                LocationUtil.setDebugLocation(MJApplication.isDevelopMode());
                // Only the process whose name equals the package exactly does the
                // notification/widget check and resets the update schedule; other ":mj" processes
                // skip both.
                if(sPackageName.equals(sProcessName)){
                    checkNotificationsAndWidgets();
                    AutoUpdateManager.resetUpdateSchedule();
                }
                onInitHook();
                // In main-family processes the download listener is set only here, on the worker
                // thread, after the preload steps have finished.
                MJDownLoadManager.setStatusListener(new MJDownloadListener());
            }
        }, ThreadType.CPU_THREAD);
    }
    private void initSchedulers() {
        MJSchedulersHelper.installSchedulerHandlers();
    }

    /**
     * A null preference counts as the weather-notification switch being on.
     */
    private void checkNotificationsAndWidgets() {
        boolean hasNotifySwitch = false;
        NotifyPreference notifyPreference = NotifyPreference.getInstance(getApplicationContext());
        if (notifyPreference == null){
            hasNotifySwitch = true;
        }else{
            hasNotifySwitch = notifyPreference.isNotifyWeatherSwitch();
        }
        if(hasNotifySwitch){
            NotificationManagerCompat manager = NotificationManagerCompat.from(getApplicationContext());
            try{
                boolean stuck = manager.areNotificationsEnabled();
            }catch (Exception e){
            }
        }

        int length = MJAppWidgetProvider.getWidgetProviders().length;
    }

    /**
     * Enables the named component of this package when the tutorial agreement has been shown and
     * disables it otherwise. DONT_KILL_APP keeps the running app alive while the state changes.
     */
    private static void setComponentEnabled(String path) {
        ComponentName componentName = new ComponentName(AppDelegate.getAppContext().getPackageName(), path);
        boolean canUseLocation = new DefaultPrefer().isTutorialAgreeShown();
        int enable = canUseLocation ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        AppDelegate.getAppContext().getPackageManager().setComponentEnabledSetting(componentName, enable, PackageManager.DONT_KILL_APP);
    }

    /**
     * 设置CTA敏感权限下，第三方SDK模块的组件是否开启
     */
    public static void settingCtaComponentThirdEnable() {
        //头条
        setComponentEnabled("com.dradenix.mjad.TouTiaoFileProvider");
        setComponentEnabled("com.bytedance.sdk.openadsdk.service.TTDownloadProvider");
        setComponentEnabled("com.dradenix.mjad.download.TouTiaoAppDownService");
        setComponentEnabled("com.dradenix.mjad.common.receiver.NetChangeReceiver");

        //百度
        setComponentEnabled("com.baidu.mobads.openad.FileProvider");

        //广点通
        setComponentEnabled("com.dradenix.mjad.GDTFileProvider");
        setComponentEnabled("com.qq.e.comm.DownloadService");
        setComponentEnabled("com.qq.e.ads.ADActivity");


        //魅族推送
        setComponentEnabled("com.meizu.cloud.pushsdk.NotificationService");
        //小米推送
        setComponentEnabled("com.xiaomi.mipush.sdk.PushMessageHandler");
        setComponentEnabled("com.xiaomi.mipush.sdk.MessageHandleService");
        //易观监测
        setComponentEnabled("com.lorvatec.monitor.receiver.SystemStartReceiver");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ContextLanguageHelper.setLocaleList(newConfig.getLocales());
        }
    }

    private void initMojipadDirectory() {
        FilePathUtil.init("mojipad", "Mojipad");
    }

    /**
     * The API service class is chosen before super.onCreate. Without agreement, every process uses
     * MainProcessAPIService. With agreement, the exact process name picks the class. A name that
     * matches none of the four suffixes leaves APIManager uninitialized, and so does "" when the
     * process was not found.
     */
    @Override
    public void onCreate() {
        Class cls = null;
        if (this.hasAgreement()) {
            String processName = getCurrentProcessName(this);
            String packgeName = getPackageName();
            // Process names are the package name plus a suffix, e.g. "com.dradenix.mjweather:QS"
            // selects ProcessQSAPIService.
            if (!packgeName.equals(processName)) {
                if ((new StringBuffer()).append(packgeName).append(":mjskin").toString().equals(processName)) {
                    cls = ProcessmjskinAPIService.class;
                    APIManager.init(this, cls, false);
                } else if ((new StringBuffer()).append(packgeName).append(":pushservice").toString().equals(processName)) {
                    cls = ProcesspushserviceAPIService.class;
                    APIManager.init(this, cls, false);
                } else if ((new StringBuffer()).append(packgeName).append(":QS").toString().equals(processName)) {
                    cls = ProcessQSAPIService.class;
                    APIManager.init(this, cls, false);
                } else if ((new StringBuffer()).append(packgeName).append(":monitorService").toString().equals(processName)) {
                    cls = ProcessmonitorServiceAPIService.class;
                    APIManager.init(this, cls, false);
                }
            } else {
                cls = MainProcessAPIService.class;
                APIManager.init(this, cls, false);
            }
        } else {
            cls = MainProcessAPIService.class;
            APIManager.init(this, cls, false);
        }
        super.onCreate();
        // Pictures are fetched like the app's requests, so the setting that points its hosts
        // elsewhere (MJServerInterceptor) holds for them too; a later application of the same
        // process (the tests) keeps the first one's.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(
                    new okhttp3.OkHttpClient.Builder().addInterceptor(new MJServerInterceptor()).build())).build());
        } catch (IllegalStateException alreadySet) {
            MJLogger.debug("MJApplication", "Picasso already set up");
        }
        // Queued before the shouldSkipInit check, so the device-id refresh runs even when the rest
        // of the setup is skipped.
        executor.execute(DeviceTool::refreshDeviceIds);
        // When a subclass returns true, onCreate stops here. APIManager, Picasso and the device-id
        // refresh are already in place, but StrictMode, HTTPDNS, the request listener and all
        // per-process setup are not.
        if (shouldSkipInit()){
            return;
        }
        // In debug builds StrictMode logs every thread and VM violation it can detect, without
        // crashing.
        if (isDevelopMode()){
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());
        }
        // Must come before the process branches below, because the push-process runnable calls
        // unblock on this instance.
        ctaBlocker = CTAInitialBlocker.getInstance();

        initMojipadDirectory();
        initSchedulers();

        // 初始化传递 agreement helper
        DeviceTool.setAgreementHelper(this);
        // The common parameters of every request need the listener.
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
        // The weather hosts resolve through HTTPDNS; every other host through the system.
        MJHttpDnsSdk.getInstance().init(this, new HttpDnsConfig.Builder().setDomains(new HashSet<>(Arrays.asList(
                "weather.skycast.example", "v1.weather.skycast.example", "v2.weather.skycast.example"))).build());

        if (sIsMJProcess) {
            // Start of the startup timing measured for the main process.
            long timeInit = System.currentTimeMillis();
            // 注册 channel
            MJNotifationChannelManager.createNotificationChannels();

            initEventBusIndex();
            // Sends router logs to MJLogger: throwables and errors go to error, info goes to info.
            MJRouter.setLogger(new Logger() {
                @Override
                public void logThrowable(@Nullable String tag, @Nullable String logInfo, @Nullable Throwable throwable) {
                    MJLogger.error(tag, logInfo, throwable);
                }

                @Override
                public void e(@Nullable String tag, @Nullable String logInfo) {
                    MJLogger.error(tag, logInfo);
                }

                @Override
                public void i(@Nullable String tag, @Nullable String logInfo) {
                    MJLogger.info(tag, logInfo);
                }
            });

            MJRouter.init(this);
            // Only the exact package process records start time, resets activity-life state and
            // registers the lifecycle handler.
            if (sPackageName.equals(sProcessName)) {


                // The timing covers channel creation, the event-bus index and router setup only.
                // For example, a timeInit of 1000 and a current time of 1040 give 40 ms, which is
                // copied into sStartTimeSplash as well.
                sStartTime = System.currentTimeMillis() - timeInit;
                sStartTimeSplash = sStartTime;
                // Resets the activity-life flags for a fresh start: first create is set, the app
                // counts as backgrounded, and the entry time is set to 0. The instance is then
                // released.
                ActivityLifePrefer prefer = ActivityLifePrefer.getInstance();
                prefer.setFirstCreate(true);
                prefer.setAppBackground(true);
                prefer.setIntoAppTime(0L);
                ActivityLifePrefer.getInstance().release();
                registerActivityLifecycleCallbacks(new MJLifecycleHandler());
                NotifyPreference notifyPreference = NotifyPreference.getInstance(this);
                // If the flag for closing during this start is set, the weather switch is turned
                // back on and the flag cleared, so this restore happens once per setting of the
                // flag.
                if(notifyPreference != null && notifyPreference.isCloseDuringThisStart()){
                    notifyPreference.setNotifyWeatherSwitch(true);
                    notifyPreference.setCloseDuringThisStart(false);
                }
            } else if (sProcessName.equals(sPackageName + ":mjskin")) {
                ContentResolver contentResolver = getContentResolver();
                if (contentResolver != null) {
                    // The observer watches the weather URI and its descendants, and its callbacks
                    // run on the main looper through the handler.
                    contentResolver.registerContentObserver(WeatherDataProvider.getWeathersUri(getPackageName()), true, new WidgetWeatherObserver(new Handler(Looper.getMainLooper())));
                }
                (new SKinLifeCycle()).registerApi();
            }
            NotifyLifeCycleHelper.INSTANCE.register();
            // The preload and the weather updates read the weather store, also when a screen
            // other than the launcher opens first.
            WeatherProvider.init(this.getApplicationContext(), isDevelopMode());
            startPreloadTask();
        } else if ((sPackageName + ":pushservice").equals(sProcessName)) {
            // The push process also initializes the weather store, but it gets none of the event
            // bus, router or preload.
            WeatherProvider.init(this.getApplicationContext(), isDevelopMode());
            // The agreement check and unblock run on a pool thread, so onCreate does not wait for
            // them; without agreement the blocker stays blocked.
            MJPools.execute(new Runnable() {
                @Override
                public void run() {
                    if (new DefaultPrefer().isTutorialAgreeShown()) {
                        ctaBlocker.unblock();
                    }
                }
            });
            MJDownLoadManager.setStatusListener(new MJDownloadListener());
        } else {
            // Processes that are neither main-family nor the push process only get the download
            // listener.
            MJDownLoadManager.setStatusListener(new MJDownloadListener());
        }
    }

    /**
     * Builds the default EventBus from every SubscriberInfoIndex that the service loader finds. A
     * null set is skipped without logging. An empty set throws, and the catch below only logs it,
     * so in both cases no indexed default bus is installed here.
     */
    private void initEventBusIndex() {
        try {
            final EventBusBuilder builder = EventBus.builder();
            Set<SubscriberInfoIndex> eventBusList = MJServiceLoader.getServices(SubscriberInfoIndex.class);
            if (eventBusList != null) {
                MJLogger.info("SubscriberInfoIndex", "found eventBusList " + eventBusList.size());
                if (eventBusList.size() == 0) {
                    throw new RuntimeException("found eventbus index error");
                }
                for (SubscriberInfoIndex index : eventBusList) {
                    builder.addIndex(index);
                }
                builder.installDefaultEventBus();
            }
        } catch (Exception e) {
            MJLogger.error("initEventBusIndex", e);
        }

    }

    /**
     * Looks the current process up by pid, just as getProcessName does. It returns "" when the
     * list is missing or empty or when nothing matches.
     */
    private String getCurrentProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningApps == null || runningApps.isEmpty()) return "";
        int pid = android.os.Process.myPid();
        for (int i = 0, size = runningApps.size(); i < size; ++i) {

            ActivityManager.RunningAppProcessInfo procInfo = runningApps.get(i);
            if (procInfo.pid == pid){
                return procInfo.processName;
            }
        }
        return "";
    }
}
