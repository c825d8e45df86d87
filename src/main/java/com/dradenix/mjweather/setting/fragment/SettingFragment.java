/*
 * Builds the settings screen from the setting_index preference XML and routes each entry's click
 * to a statistics event plus an activity or a NavigationManager route. onCreate sets the isChinese
 * flag from the chosen language and starts the cache-size calculation. initListView adds the
 * voice-clock footer. initView and initEvent look up the preferences, attach this fragment as
 * their click listener and remove entries that do not apply. onResume refreshes the on/off and
 * language summaries each time the page is shown. Two nested callbacks serve dialog buttons: one
 * only dismisses, the other downloads an APK and launches its installer, with downloads in
 * progress tracked in a static list.
 */
package com.dradenix.mjweather.setting.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeUtil;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.forum.ui.TopicListActivity;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.activity.MojiAboutActivity;
import com.dradenix.mjweather.me.activity.MojiTeamIntroduceActivity;
import com.dradenix.mjweather.me.control.MeClearCacheViewControl;
import com.dradenix.mjweather.setting.MessagePushKey;
import com.dradenix.mjweather.setting.SettingAssistKey;
import com.dradenix.mjweather.setting.SettingFootPrintKey;
import com.dradenix.mjweather.setting.activity.FeedBackActivity;
import com.dradenix.mjweather.setting.activity.InternalTestApplicationActivity;
import com.dradenix.mjweather.setting.activity.SettingVoiceAlarmActivity;
import com.dradenix.mjweather.setting.task.MemorySizeTask;
import com.dradenix.mjweather.setting.task.callback.MemoryCallBack;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceCategory;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithLeftIcon;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.OperationEventUpdateListener;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.webview.BrowserActivity;
import com.dradenix.webview.EventJumpTool;

import java.io.File;
import java.util.ArrayList;

/**
 * @function 首选项中的“设置”页面
 */

public class SettingFragment extends MJPreferenceFragment implements Preference.OnPreferenceClickListener, View.OnClickListener {
    /**
     * Drives the cache-clearing flow; created in onCreate and released in onDestroyView, so it
     * exists before initView calls createView on it.
     */
    private MeClearCacheViewControl clearCacheControl;
    /**
     * File names (the last path segment of a download URL) whose download is in progress. It is
     * static, so it is shared by every fragment instance and outlives them;
     * DownloadWallpaperCallback adds a name before a download starts and removes it when the
     * download completes or fails.
     */
    public static final ArrayList<String> downloadingFiles = new ArrayList<String>();
    /**
     * Assigned in initEvent and read by the asynchronous size callback, which checks it for null
     * because refreshMemorySize can start in onCreate, before this lookup.
     */
    private Preference cleanCachePreference;
    String logTag = "SettingFragment";
    private MJPreferenceWithLeftIcon feedBackPreference;
    private MJPreferenceWithLeftIcon messagePreference;
    private MJPreferenceWithLeftIcon assistPreference;
    private MJPreferenceWithLeftIcon footPrintPreference;
    private MJPreferenceWithLeftIcon languagePreference;
    private MJPreferenceCategory settingCategory;
    private MJPreferenceWithLeftIcon cooperationPreference;
    /**
     * Link parameter of the cooperation operation event, filled only by a successful event lookup;
     * the cooperation click passes it to EventJumpTool.
     */
    private String cooperationUrl = "";
    //非中国区的过滤
    private boolean isChinese;
    /**
     * Only bound when the footer is added, so it stays null for the channel that skips the footer;
     * initEvent repeats the same channel check before using it.
     */
    private TextView shortcutClockView;
    /**
     * Starts at 0, so the first check in isIntervalElapsed passes.
     */
    private long lastClickTime;

    /**
     * Debounces clicks: returns true and records the current time only when more than duration ms
     * have passed since the last accepted click. With duration 500, an accepted click at t,
     * another at t+300 is rejected and leaves the timestamp unchanged, and one at t+600 is
     * accepted. Math.abs means a clock set backwards still counts as elapsed once the gap exceeds
     * duration.
     */
    private boolean isIntervalElapsed(long duration) {
        long timeInterval = Math.abs(System.currentTimeMillis() - lastClickTime);

        if (timeInterval > duration) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    private View createFooterView() {
        // Inflated with a null parent because ListView.addFooterView attaches it.
        return LayoutInflater.from(getActivity()).inflate(R.layout.setting_layout_footer_index, null);
    }

    /**
     * Turns a preference key into a settings route by stripping the pref_key_ prefix, e.g.
     * pref_key_setting_permission opens setting_permission. String.replace removes every
     * occurrence of the prefix, not only a leading one.
     */
    private void navigateByKey(Preference preference) {
        NavigationManager.openSetting(getActivity(), preference.getKey().replace("pref_key_", ""));
    }

    private void bindShortcutClock(View footerView) {
        shortcutClockView = footerView.findViewById(R.id.tv_shortcut_clock);
    }

    /**
     * 加载合作事件
     */
    private void loadCooperationEvent() {
        // With no current area no events can be requested, so the cooperation entry is removed at
        // once.
        final AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        if (areaInfo == null) {
            settingCategory.removePreference(cooperationPreference);
            return;
        }
        // The result arrives through the listener. The entry is removed on failure and when no
        // event with a non-empty link exists for this city, page and region. Otherwise the entry
        // stays and the link is kept for the click.
        OperationEventManager.getInstance().requestEvents(areaInfo, OperationEventPage.P_SETTING_FRAGMENT.getPageStr(), new OperationEventUpdateListener() {
            @Override
            public void onFailed() {
                settingCategory.removePreference(cooperationPreference);
            }

            @Override
            public void onSuccess() {
                OperationEventPosition operationEventPosition = new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_SETTING_FRAGMENT, OperationEventRegion.R_SETTING_COOPERATION);

                OperationEvent operationEvent = OperationEventManager.getInstance().findEvent(operationEventPosition);
                if (operationEvent != null && !TextUtils.isEmpty(operationEvent.linkParam)) {
                    cooperationUrl = operationEvent.linkParam;
                } else {
                    settingCategory.removePreference(cooperationPreference);
                }
            }
        });
    }

    private void refreshMemorySize() {
        // Computes the cache size on a background thread and shows it as the clean-cache summary,
        // prefixed with the point_used string.
        MemorySizeTask memorySizeTask = new MemorySizeTask(ThreadPriority.NORMAL, new MemoryCallBack() {
            @Override
            public void onMemoryResult(final String summary) {
                if (cleanCachePreference != null) {
                    cleanCachePreference.setSummary(Utils.getString(R.string.point_used) + summary);
                }
            }
        });
        // Called from onCreate (Chinese only) and again after each finished cache clear, so the
        // summary reflects the new size.
        memorySizeTask.execute(ThreadType.NORMAL_THREAD, new Void[0]);
    }

    @Override
    protected void initListView(ListView l) {
        super.initListView(l);
        // The footer with the voice-clock shortcut is added for every channel except 5029.
        // initEvent applies the same test before wiring the footer's listener, and it needs this
        // method to have run first so that shortcutClockView is set.
        if (!"5029".equals(MJApplication.mPKGChannel)) {
            View footer = createFooterView();
            l.addFooterView(footer);
            bindShortcutClock(footer);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        settingCategory = (MJPreferenceCategory) findPreference("setting_key");
        PreferenceCategory notifySettingCategory = (MJPreferenceCategory) findPreference("pref_key_setting_weather_switch");

        MJPreferenceWithLeftIcon accountPreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_setting_item_account_manage");
        accountPreference.setOnPreferenceClickListener(this);
        // feedBackPreference is looked up in initView, so this line needs initView to have run
        // before initEvent.
        feedBackPreference.setOnPreferenceClickListener(this);
        messagePreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_setting_item_message");
        messagePreference.setOnPreferenceClickListener(this);

        Preference productFeedBackPreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_product_feed_back");
        Preference aboutTeamPreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_about_moji_team");
        Preference permission = findPreference("pref_key_setting_permission");
        permission.setOnPreferenceClickListener(this);

        //个性化助手
        assistPreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_setting_item_personality_assist");
        assistPreference.setOnPreferenceClickListener(this);

        //足迹
        footPrintPreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_setting_item_foot_print");
        footPrintPreference.setOnPreferenceClickListener(this);

        MJPreferenceWithLeftIcon widgetPreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_setting_item_launcher_widget");
        widgetPreference.setOnPreferenceClickListener(this);
        Preference aboutMojiPreference = findPreference("pref_key_about_moji");
        aboutMojiPreference.setOnPreferenceClickListener(this);
        Preference userHelpPreference = findPreference("pref_key_user_help");
        userHelpPreference.setOnPreferenceClickListener(this);
        Preference personalityWidgePreference = findPreference("pref_key_setting_personality_widget");
        personalityWidgePreference.setOnPreferenceClickListener(this);
        cooperationPreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_cooperation");
        languagePreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_setting_item_language");
        languagePreference.setOnPreferenceClickListener(this);
        Preference setUnitPreference = findPreference("pref_key_setting_item_units");
        setUnitPreference.setOnPreferenceClickListener(this);
        Preference setWeatherBackgroundPreference = findPreference("pref_key_setting_weather_background");
        setWeatherBackgroundPreference.setOnPreferenceClickListener(this);
        Preference setAutoUpdate = findPreference("pref_key_setting_weather_auto_update");
        setAutoUpdate.setOnPreferenceClickListener(this);
        cleanCachePreference = findPreference("pref_key_clean_cache");
        MJPreferenceWithLeftIcon internalTest = (MJPreferenceWithLeftIcon) findPreference("pref_key_internal_test");
        //非中国区的过滤
        if (isChinese) {
            cleanCachePreference.setOnPreferenceClickListener(this);
            productFeedBackPreference.setOnPreferenceClickListener(this);
            aboutTeamPreference.setOnPreferenceClickListener(this);
            cooperationPreference.setOnPreferenceClickListener(this);
            internalTest.setOnPreferenceClickListener(this);
            //灰度内测入口展示、点击埋点
            EventManager.getInstance().onEvent(EVENT_TAG.ME_SET_ALPHA_APPLICATION_ENTRANCE_SHOW);
        } else {
            settingCategory.removePreference(cleanCachePreference);
            settingCategory.removePreference(productFeedBackPreference);
            settingCategory.removePreference(aboutTeamPreference);
            settingCategory.removePreference(cooperationPreference);
            settingCategory.removePreference(internalTest);
        }
        if (!"5029".equals(MJApplication.mPKGChannel)) {
            shortcutClockView.setOnClickListener(this);
        }
        // The push-message entry is removed from the notify category unless process preferences
        // say the push setting should be shown; onResume null-checks messagePreference but it
        // stays assigned even when the entry is removed.
        boolean showPushSwitch = new ProcessPrefer().isShowPushSetting();
        if (!showPushSwitch) {
            notifySettingCategory.removePreference(messagePreference);
        }
        // Runs last, after cooperationPreference and settingCategory are assigned, because its
        // callbacks may remove that entry.
        loadCooperationEvent();
    }


    @Override
    protected void initView() {
        super.initView();
        // Builds the clear-cache controller's view, which the clean-cache click later hands back
        // to the controller's onClick.
        clearCacheControl.createView();
        feedBackPreference = (MJPreferenceWithLeftIcon) findPreference("pref_key_help_feed_back");
        int count = BadgeUtil.getBadgeNum(getActivity(), BadgeEvent.TYPE.MESSAGE_FEED_BACK);
        // The feedback entry shows a badge when the stored count is positive or equals -65534.
        // Nothing here hides the badge, so it stays until the view is built again.
        if (count == -65534 || count > 0) {
            feedBackPreference.setShowBadge(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //非中国区的过滤
        isChinese = SettingCenter.getInstance().getLanguage() == ELanguage.CN;
        if (isChinese) {
            refreshMemorySize();
        }

        // The controller is given a finish callback so that clearing the cache triggers a fresh
        // size calculation.
        clearCacheControl = new MeClearCacheViewControl(getActivity(), 1);
        clearCacheControl.setOnClearFinish(new MeClearCacheViewControl.OnClearFinish() {
            @Override
            public void onFinish() {
                refreshMemorySize();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the controller release its resources together with the view that createView built.
        clearCacheControl.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks are dispatched on the preference key. Most branches log a statistics event and
        // then open an activity or a settings route. Keys not listed do nothing.
        MJLogger.debug(logTag, preference.getKey());
        String key = preference.getKey();
        switch (key) {
            case "pref_key_about_moji": {
                EventManager.getInstance().onEvent(EVENT_TAG.SET_ABOUTMOJI_CLICK);
                Intent aboutMojiIntent = new Intent();
                aboutMojiIntent.setClass(getActivity().getApplicationContext(), MojiAboutActivity.class);
                startActivity(aboutMojiIntent);
                break;
            }
            case "pref_key_product_feed_back": {
                EventManager.getInstance().onEvent(EVENT_TAG.SET_PFZ_CLICK);
                // Red point 22 is cleared from the product-discussion, team and feedback entries
                // alike.
                RedPointManager.getInstance().clearRedPoint(22);
                Intent intent = new Intent(getActivity().getApplicationContext(), TopicListActivity.class);
                // The forum topic list is opened on a fixed circle, given by the id, name and
                // colour extras.
                intent.putExtra("coterie_id", "17");
                intent.putExtra("coterie_name", "\u4ea7\u54c1\u8ba8\u8bba");
                intent.putExtra("coterie_color", "ff8e5b");
                getActivity().startActivity(intent);
                break;
            }
            case "pref_key_about_moji_team":
                EventManager.getInstance().onEvent(EVENT_TAG.SET_TP_CLICK);
                RedPointManager.getInstance().clearRedPoint(22);
                // This case has no braces, so intent is in scope for the whole switch; that is why
                // the other cases use differently named locals.
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(), MojiTeamIntroduceActivity.class);
                startActivity(intent);
                break;
            case "pref_key_internal_test": {
                EventManager.getInstance().onEvent(EVENT_TAG.ME_SET_ALPHA_APPLICATION_ENTRANCE_CLICK);
                Intent internalTestIntent = new Intent();
                internalTestIntent.setClass(getActivity().getApplicationContext(), InternalTestApplicationActivity.class);
                startActivity(internalTestIntent);
                break;
            }
            case "pref_key_cooperation":
                EventManager.getInstance().onEvent(EVENT_TAG.SET_COOPERATION_CLICK);
                // cooperationUrl is still empty when the event lookup has not succeeded yet;
                // failed lookups remove the entry.
                EventJumpTool.dispatchEvent(1, 1, cooperationUrl);
                break;
            case "pref_key_user_help":
                Intent helpIntent = new Intent(getActivity(), BrowserActivity.class);
                // Opens the in-app browser on the help page, passing the installed version name as
                // a query parameter.
                helpIntent.putExtra("title",
                        ResUtil.getString(R.string.pref_key_user_help));
                helpIntent.putExtra("target_url",
                        "http://weather-help.example/waphelp/index_new.php?Version=" + DeviceTool.getVersionName() +
                                "&appshare=0");
                startActivity(helpIntent);
                break;
            case "pref_key_help_feed_back":
                EventManager.getInstance().onEvent(EVENT_TAG.SET_FEEDBACK_CLICK);
                RedPointManager.getInstance().clearRedPoint(22);
                Intent feedBackIntent = new Intent();
                feedBackIntent.setClass(getActivity().getApplicationContext(), FeedBackActivity.class);
                startActivity(feedBackIntent);
                break;
            case "pref_key_clean_cache":
                // Delegates to the controller as if its own view were clicked; its finish callback
                // then refreshes the size summary.
                clearCacheControl.onClick(clearCacheControl.getView());
                EventManager.getInstance().onEvent(EVENT_TAG.ME_CLEAN_CLICK);
                break;
            case "pref_key_setting_item_account_manage":
                EventManager.getInstance().onEvent(EVENT_TAG.SET_ACCOUNT_CLICK);
                // Logged-in users go to the account-management route. Others get the login screen,
                // which slides in from the bottom; the activity is null-checked before the
                // transition is overridden.
                if (AccountProvider.getInstance().isLoggedIn()) {
                    navigateByKey(preference);
                } else {
                    NavigationManager.openLogin(getActivity());
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.empty_instead_time_0);
                    }
                }
                break;
            case "pref_key_setting_item_message":
                EventManager.getInstance().onEvent(EVENT_TAG.SET_PUSH_CLICK);
                navigateByKey(preference);
                break;
            case "pref_key_setting_permission":
                navigateByKey(preference);
                break;
            case "pref_key_setting_item_personality_assist":
                //个性化助手
                EventManager.getInstance().onEvent(EVENT_TAG.SET_ASSISTANT_CLICK);
                navigateByKey(preference);
                break;
            case "pref_key_setting_item_foot_print":
                //足迹
                EventManager.getInstance().onEvent(EVENT_TAG.SET_FOOTPRINT_CLICK);
                navigateByKey(preference);
                break;
            // These four entries need no event and go straight to their settings route.
            case "pref_key_setting_item_launcher_widget":
            case "pref_key_setting_weather_auto_update":
            case "pref_key_setting_weather_background":
            case "pref_key_setting_personality_widget":
                navigateByKey(preference);
                break;
            case "pref_key_setting_item_units":
                EventManager.getInstance().onEvent(EVENT_TAG.SET_UNIT);
                startActivity(new Intent(getActivity(), SettingCommonUnitsActivity.class));
                break;
            case "pref_key_setting_item_language":
                EventManager.getInstance().onEvent(EVENT_TAG.SET_LANGUAGE);
                startActivity(new Intent(getActivity(), SettingCommonLanguageActivity.class));
                break;
        }
        // Returns false in every case, so the click is never reported as fully handled and default
        // preference click handling still applies.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are rebuilt on each resume so that changes made on the sub-pages appear on
        // return.
        clearCacheControl.onResume();
        //主动获取预设的信息
        BasePreferences basePreferences = new DefaultPrefer();
        // Each switch counts as on when no value has been stored yet, because true is the default.
        final boolean isMessageOpen = basePreferences.getBoolean(new MessagePushKey(), true);
        final boolean isAssistOpen = basePreferences.getBoolean(new SettingAssistKey(), true);
        final boolean isFootPrintOpen = basePreferences.getBoolean(new SettingFootPrintKey(), true);
        // Only the message entry is null-checked; assistPreference, footPrintPreference and
        // languagePreference are used directly and rely on initEvent having assigned them.
        if (messagePreference != null) {
            if (isMessageOpen) {
                // An enabled push switch shows an empty summary; only the disabled state shows a
                // status text.
                messagePreference.setSummary("");
            } else {
                messagePreference.setSummary(getString(R.string.setting_item_message_status));
            }
        }
        if (isAssistOpen) {
            assistPreference.setSummary(getString(R.string.setting_item_assist_open));
        } else {
            assistPreference.setSummary(getString(R.string.setting_item_assist_close));
        }
        if (isFootPrintOpen) {
            // The footprint entry reuses the assistant's open and closed strings.
            footPrintPreference.setSummary(getString(R.string.setting_item_assist_open));
        } else {
            footPrintPreference.setSummary(getString(R.string.setting_item_assist_close));
        }
        updateLanguageSummary();
    }

    @NonNull
    @Override
    protected String getTitleText() {
        return getString(R.string.title_setting);
    }

    /**
     * Maps the chosen language to its description; a value outside these four cases leaves the
     * current summary unchanged.
     */
    private void updateLanguageSummary() {
        ELanguage language = SettingCenter.getInstance().getLanguage();
        switch (language) {
            case DEFAULT:
                languagePreference.setSummary(R.string.follow_os);
                break;
            case CN:
                languagePreference.setSummary(R.string.language_desc_cn);
                break;
            case HK:
                languagePreference.setSummary(R.string.language_desc_hk);
                break;
            case TW:
                languagePreference.setSummary(R.string.language_desc_tw);
                break;
        }
    }

    @Override
    protected int getPreferenceResId() {
        return R.xml.setting_index;
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped, so a double tap starts the
        // alarm screen once.
        if (!isIntervalElapsed(500)) {
            return;
        }
        if (v.getId() == R.id.tv_shortcut_clock) {
            EventManager.getInstance().onEvent(EVENT_TAG.SET_VOICE_CLOCK_CLICK);
            startActivity(new Intent(getActivity(), SettingVoiceAlarmActivity.class));
        }
    }

    /**
     * Dialog button callback that only closes the dialog.
     */
    static class DismissDialogCallback implements MJDialogDefaultControl.SingleButtonCallback {
        @Override
        public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which)
        {
            dialog.dismiss();
        }
    }

    /**
     * Dialog button callback that downloads an APK to the download directory and opens the system
     * installer when it finishes. It reads its URL and owning fragment from the two fields below.
     */
    static class DownloadWallpaperCallback implements MJDialogDefaultControl.SingleButtonCallback {
        String downloadUrl;
        SettingFragment fragment;
        @Override
        public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which)
        {if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToastText(fragment.getActivity(), fragment.getString(R.string.rc_nosdcardOrProtocted), Toast.LENGTH_LONG);
            return;
        }
            // The in-progress key is the text after the last slash, e.g. a URL ending in
            // /files/wp.apk gives wp.apk. The file written to disk is always WeatherWallPaper.apk,
            // whatever the key.
            final  String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            // A second request for a name already in the shared list only shows the downloading
            // toast.
            if (SettingFragment.downloadingFiles.contains(fileName)) {
                ToastUtil.showToast(fragment.getActivity(), R.string.rc_downloading);
                return;
            }
            if (!DeviceTool.isConnected()) {
                ToastUtil.showToast(fragment.getActivity(), R.string.network_exception);
                return;
            }

            // Creates the download directory if needed and deletes any earlier
            // WeatherWallPaper.apk before the new download begins.
            File parent = new File(FilePathUtil.getDownloadDir());
            if (!parent.exists())
                parent.mkdirs();
            final File apkFile = new File(FilePathUtil.getDownloadDir() + "WeatherWallPaper.apk");
            if (apkFile.exists()) {
                apkFile.delete();
            }
          // The name is registered before the request starts so that repeat taps are caught at
          // once. Both the completion path and the failure path remove it again.
          SettingFragment.downloadingFiles.add(fileName);
            ToastUtil.showToast(fragment.getActivity(), R.string.setting_start_download);

            DownloadRequest downloadRequest = new DownloadRequest(FilePathUtil.getDownloadDir() + "WeatherWallPaper.apk", downloadUrl, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize, boolean done) {
                    // Progress calls before completion are ignored. On done the name is released
                    // and an install intent for the APK is started; NEW_TASK is added to it, and
                    // any error from starting it is logged instead of thrown.
                    if (done) {
                        SettingFragment.downloadingFiles.remove(fileName);
                        try {
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            fragment.startActivity(installIntent);
                        } catch (Throwable e) {
                            MJLogger.e(fragment.logTag, e);
                        }
                    }
                }
            });
            downloadRequest.download(new DownloadRequest.DownloadCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    // Only releases the name so that a later tap can retry; no message is shown to
                    // the user.
                    SettingFragment.downloadingFiles.remove(fileName);
                }
            });
        }


    }
}
