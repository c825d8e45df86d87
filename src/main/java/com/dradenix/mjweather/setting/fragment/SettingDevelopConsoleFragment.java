/*
 * Provides a developer options screen built from a preference XML, plus static readers that other
 * code can call to query the flags it stores. initPreferences looks up the preference objects,
 * sets summaries and schedules a delayed sync of the card-keep switch, and initPreferenceViews
 * then attaches this fragment as click and change listener. onPreferenceChange applies switch
 * toggles to the matching subsystems. onPreferenceClick opens dialogs for clearing data, picking a
 * startup activity with extra parameters, choosing an ad host and sending a test push. These paths
 * share the static default SharedPreferences, and the ad-related choices end in a restart dialog
 * that schedules a relaunch and exits the process.
 */
package com.dradenix.mjweather.setting.fragment;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.card.data.WeatherCardPreference;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogListControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjad.base.network.socket.AdSocketManager;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.MainActivity;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.helper.UIHelper;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithSwitchButton;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.mvpframe.MJPreferenceFragment;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.push.AbsPushType;
import com.dradenix.push.PushData;
import com.dradenix.push.PushType;
import com.dradenix.push.PushTypeFactory;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.fps.FPSMeter;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.webview.test.WebTestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开发者选项
 */
public class SettingDevelopConsoleFragment extends MJPreferenceFragment implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Created once when the class loads, from the application context, so the static getters work
     * without an instance. The startup-activity and ad-host dialogs below write to this same
     * store.
     */
    static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext());
    MJPreferenceWithValue clearDataPref;
    MJPreferenceWithValue webTestPref;
    MJPreferenceWithValue shareLogPref;
    MJPreferenceWithSwitchButton fpsOffPref;
    MJPreferenceWithValue adTestHostIndexPref;
    MJPreferenceWithSwitchButton adTestHostPortPref;
    private MJPreferenceWithSwitchButton sceneInfoPref, scene4uiPref;

    /**
     * An absent key reads as false, so each of these flags stays off until a value is stored.
     */
    public static boolean isDevelopMode() {
        return prefs.getBoolean(AppDelegate.getAppContext().getString(R.string.setting_develop_console_develop_mode), false);
    }

    public static boolean isShowAqiCameraAllCity() {
        return prefs.getBoolean(AppDelegate.getAppContext().getString(R.string.setting_develop_show_aqi_camera_all_city), false);
    }

    public static boolean isShowMapZoom() {
        return prefs.getBoolean("setting_develop_show_map_zoom", false);
    }

    public static boolean isAlbumSaveDisabled() {
        return prefs.getBoolean("setting_develop_console_album_save_off", false);
    }

    /**
     * An empty string stands for normal startup, and the "恢复默认" choice writes exactly that value.
     */
    public static boolean hasStartActivity() {
        return !TextUtils.isEmpty(getStartActivityPref());
    }

    public static String getStartActivityPref() {
        return prefs.getString("setting_develop_console_open_activity_when_app_start", "");
    }

    /**
     * Uses the fields assigned in initPreferences, so that lookup must have run first or these
     * calls throw a NullPointerException.
     */
    @Override
    protected void initPreferenceViews() {
        super.initPreferenceViews();
        clearDataPref.setOnPreferenceClickListener(this);
        webTestPref.setOnPreferenceClickListener(this);
        shareLogPref.setOnPreferenceClickListener(this);
        fpsOffPref.setOnPreferenceClickListener(this);
        sceneInfoPref.setOnPreferenceChangeListener(this);
        scene4uiPref.setOnPreferenceChangeListener(this);
        // Clicks on the startup-activity, open-last and send-push entries are dispatched by key in
        // onPreferenceClick.
        findPreference(getString(R.string.start_app_config)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.setting_develop_console_open_last_activity)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.setting_develop_console_send_push)).setOnPreferenceClickListener(this);
        MJPreferenceWithSwitchButton blockCanaryPref = (MJPreferenceWithSwitchButton) findPreference(getString(R.string.setting_develop_console_blockcanary_off));
        // On API 26 and above the switch is forced off in the UI, and the change handler also
        // skips BlockCanary there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API26以上不再支持BlockCanary
            blockCanaryPref.setChecked(false);
        }
        blockCanaryPref.setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.setting_develop_console_leakcanary_off)).setOnPreferenceChangeListener(this);
        fpsOffPref.setOnPreferenceChangeListener(this);
        //网络测试请求
        findPreference(getString(R.string.setting_develop_console_use_test_host)).setOnPreferenceChangeListener(this);
        // The checked state of the card-keep switch is set asynchronously by the runnable posted
        // in initPreferences.
        findPreference("setting_develop_weather_running_card_keep").setOnPreferenceChangeListener(this);
        //广告环境跟端口
        adTestHostPortPref.setOnPreferenceChangeListener(this);
        adTestHostIndexPref.setOnPreferenceClickListener(this);
    }

    @Override
    protected void initPreferences() {
        super.initPreferences();
        clearDataPref = (MJPreferenceWithValue) findPreference(getString(R.string.setting_develop_console_clear_data));
        webTestPref = (MJPreferenceWithValue) findPreference("setting_develop_console_web_activity_test");
        shareLogPref = (MJPreferenceWithValue) findPreference("setting_develop_console_share_log");
        MJPreferenceWithSwitchButton setting_develop_console_h5_native_camera_enable = (MJPreferenceWithSwitchButton) findPreference("setting_develop_console_h5_native_camera_enable");
        MJPreferenceWithSwitchButton setting_develop_console_h5_native_activity_enable = (MJPreferenceWithSwitchButton) findPreference("setting_develop_console_h5_native_activity_enable");
        fpsOffPref = (MJPreferenceWithSwitchButton) findPreference(getString(R.string.setting_develop_console_fps_off));
        sceneInfoPref = (MJPreferenceWithSwitchButton) findPreference(getString(R.string.setting_develop_console_scene_info));
        scene4uiPref = (MJPreferenceWithSwitchButton) findPreference(getString(R.string.setting_develop_console_scene4ui));
        PreferenceCategory settingGroup = (PreferenceCategory) findPreference("setting_group");
        // Removing scene4uiPref from its category hides it from the screen, while the field still
        // holds the preference and gets a listener in initPreferenceViews.
        settingGroup.removePreference(scene4uiPref);

        getTitleBar().addAction(new MJTitleBar.ActionText("版本信息") {

            @Override
            public void onClick(View view) {
                UIHelper.showVersionInfo(getActivity());
            }
        });
        String startActivity = getStartActivityPref();
        // When no start activity is stored, the summary shows "正常启动" instead.
        startActivity = TextUtils.isEmpty(startActivity) ? "正常启动" : startActivity;
        findPreference(getString(R.string.start_app_config)).setSummary(startActivity);
        adTestHostPortPref = (MJPreferenceWithSwitchButton) findPreference(getString(R.string.setting_develop_console_use_ad_test_host_port));
        adTestHostIndexPref = (MJPreferenceWithValue) findPreference(getString(R.string.setting_develop_console_ad_test_host_index));
        // The summary shows the host currently resolved by AdSocketManager.
        adTestHostIndexPref.setSummary(AdSocketManager.getInstance().resolveHost());
        // 卡片常驻
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isKeepOnNotification = new WeatherCardPreference().isKeepRunning();
                MJPreferenceWithSwitchButton prefer = (MJPreferenceWithSwitchButton) findPreference("setting_develop_weather_running_card_keep");
                prefer.setChecked(isKeepOnNotification);
            }
        }, 500);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Dispatches by key, and every case casts newValue to Boolean, so a non-Boolean value
        // would throw a ClassCastException. Returning true at the end lets the framework keep the
        // new value.
        String key = preference.getKey();
        switch (key) {
            case "setting_develop_console_fps_off":
                //检查浮窗权限
                if (!applyFpsSetting((Boolean) newValue)) {
                    fpsOffPref.setChecked(false);
                }
                // preference configuration has modified means user has changed it.
                new DefaultPrefer().setUserControlFpsSettings();
                break;
            case "setting_develop_console_leakcanary_off":
                // Needs getActivity() to be non-null. The toggle reaches LeakCanary only when the
                // application object is an MJApplication.
                Context appContext = getActivity().getApplicationContext();
                if (appContext instanceof MJApplication) {
                    ((MJApplication) appContext).setLeakCanaryEnable((Boolean) newValue);
                }
                break;
            case "setting_develop_console_blockcanary_off":
                //注意：API26以上版本禁止BlockCanary使用
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    appContext = getActivity().getApplicationContext();
                    if (appContext instanceof MJApplication) {
                        ((MJApplication) appContext).setBlockCanaryEnable((Boolean) newValue);
                    }
                }
                break;
            case "setting_develop_console_scene4ui":
                // For both scene switches, an off value also unchecks the switch explicitly, and
                // either state is then stored in WeatherScenePreference.
                Boolean isEnable4ui = (Boolean) newValue;
                if (!isEnable4ui) {
                    scene4uiPref.setChecked(false);
                }
                new WeatherScenePreference().setSceneDebug4UI(isEnable4ui);
                break;
            case "setting_develop_console_scene_info":
                Boolean isEnable = (Boolean) newValue;
                if (!isEnable) {
                    sceneInfoPref.setChecked(false);
                }
                new WeatherScenePreference().setSceneDebugInfo(isEnable);
                break;
            case "setting_develop_console_use_test_host":
                // RequestManagerCenter 正式环境和测试环境的切换
                RequestManagerCenter.getInstance().setLoggingEnabled((Boolean) newValue);
                break;
            case "setting_develop_console_use_ad_test_host_port":
                //广告测试环境与正式环境的切换.
                if (MJLogger.isDebugMode()) {
                    adTestHostIndexPref.setSummary(AdSocketManager.getInstance().resolveHost());
                    showRestartDialog("不重启可能看不到效果哦(￣▽￣)~*");
                } else {
                    adTestHostPortPref.setChecked(false);
                    ToastTool.showMessage("正式包不可以打开哦[]~(￣▽￣)~*");
                }
                break;
            case "setting_develop_weather_running_card_keep":
                // 仅在页面显示时处理
                if (isAdded() && isVisible() && !isDetached()) {
                    if (MJLogger.isDebugMode()) {
                        // 开发者，测试包可以控制此开关
                        WeatherCardPreference weatherCardPreference = new WeatherCardPreference();
                        weatherCardPreference.setKeepRunning((Boolean) newValue);
                    } else {
                        // 正式包不可以控制，恢复为当前保存的值
                        ToastTool.showMessage("正式包不可以控制此开关");
                        // Non-debug builds restore the switch from the saved WeatherCardPreference
                        // value instead of storing newValue.
                        MJPreferenceWithSwitchButton prefer = (MJPreferenceWithSwitchButton) preference;
                        WeatherCardPreference weatherCardPreference = new WeatherCardPreference();
                        prefer.setChecked(weatherCardPreference.isKeepRunning());
                    }
                }

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Returns false unless a case returns early with true.
        String key = preference.getKey();
        switch (key) {
            case "setting_develop_console_fps_off":
                // Below API 16 the click is consumed and nothing else happens.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //if current version is too old, ignore the event;
                    return true;
                }
                break;
            case "setting_develop_console_clear_data":
                MJDialogDefaultControl.Builder clearDataDialogBuilder = new MJDialogDefaultControl.Builder(getActivity());
                clearDataDialogBuilder.setTitle("提示");
                clearDataDialogBuilder.setMessage("清除天气的所有应用数据");
                clearDataDialogBuilder.setPositiveText("确定");
                clearDataDialogBuilder.setCanceledOnTouchOutside(false);
                clearDataDialogBuilder.setNegativeText("取消");
                clearDataDialogBuilder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                        // clearApplicationUserData exists from API 19, hence the KitKat check. The
                        // call erases all of the app's data.
                        if (DeviceTool.isKitKatOrLater()) {
                            final ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                            am.clearApplicationUserData();
                        } else {
                            ToastTool.showMessage("该功能暂不支持 4.4 以下的机型");
                        }
                    }
                });
                clearDataDialogBuilder.show();
                break;
            case "setting_develop_console_share_log":
                // Guarded because the fragment may be detached when the click arrives.
                if (getActivity() != null) {
                    UIHelper.packAndShareLog(getActivity());
                }
                break;
            case "setting_develop_console_web_activity_test":
                Intent intent = new Intent(getActivity(), WebTestActivity.class);
                getActivity().startActivity(intent);
                break;
            case "setting_develop_console_open_activity_when_app_start":
                //设置应用启动时默认打开的Activity
                List<String> activityNames = Utils.getActivityLabels(getActivity());
                List<String> activitys = Utils.getActivityNames(getActivity());
                //按首字母排序
                Collections.sort(activityNames, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Collections.sort is stable, so labels with the same first character keep
                        // their original relative order.
                        return lhs.charAt(0) - rhs.charAt(0);
                    }
                });
                Collections.sort(activitys, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Compares the first character of the simple class name after the last
                        // dot, for example 'M' for "com.a.MainActivity".
                        String v1 = lhs.substring(lhs.lastIndexOf(".") + 1);
                        String v2 = rhs.substring(rhs.lastIndexOf(".") + 1);
                        return v1.charAt(0) - v2.charAt(0);
                    }
                });
                // Inserting the reset entry at index 0 of both lists makes row 0 mean "clear". Any
                // other row passes activitys.get(which) to the parameter dialog.
                activityNames.add(0, "恢复默认");
                activitys.add(0, "恢复默认");
                MJDialogListControl.Builder activityConfig = new MJDialogListControl.Builder(getActivity());
                activityConfig.setItemsList(activityNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String activityImport = activitys.get(which);
                        if (which == 0) {
                            clearStartActivity();
                        } else {
                            showActivityParamDialog(preference, activityImport);
                        }
                    }

                    private void clearStartActivity() {
                        // Stores an empty string, which hasStartActivity reports as having no
                        // start activity.
                        prefs.edit().putString("setting_develop_console_open_activity_when_app_start", "").apply();

                    }
                });
                activityConfig.hideSelection();
                activityConfig.setTitle("选择应用启动时打开的 Activity");
                MJDialog activityDialog = activityConfig.build();
                activityDialog.show();
                break;
            case "setting_develop_console_open_last_activity":
                String startActivity = getStartActivityPref();
                //如果没有设置要启动的Activity，提示未设置
                if (TextUtils.isEmpty(startActivity)) {
                    ToastTool.showMessage("还没有选择过要启动的Activity");
                    return true;
                } else {
                    //直接启动上一次设置的Activity
                    NavigationManager.startActivityByConfig(getActivity(), startActivity);
                }
                break;
            case "setting_develop_console_ad_test_host_index":
                MJDialogListControl.Builder choiceAdHost = new MJDialogListControl.Builder(getActivity());
                // The clicked row index is a position in AdSocketManager's hosts array and is
                // saved as an int.
                choiceAdHost.setItems(AdSocketManager.getInstance().hosts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("setting_develop_console_ad_test_host_index", which).apply();
                        // The summary is recomputed after the index is saved, and then a restart
                        // is offered.
                        adTestHostIndexPref.setSummary(AdSocketManager.getInstance().resolveHost());
                        showRestartDialog("不重启可能看不到效果哦(￣▽￣)~*");
                    }
                });
                choiceAdHost.hideSelection();
                choiceAdHost.setTitle("选择广告服务器地址");
                MJDialog dialog = choiceAdHost.build();
                dialog.show();
                break;
            case "setting_develop_console_send_push":
                final List<String> tags = new ArrayList<>();
                // Rows follow PushType declaration order, and which indexes back into tags.
                PushType[] typies = PushType.values();
                for (PushType type : typies) {
                    tags.add(type.getTag());
                }
                MJDialogListControl.Builder choicePushType = new MJDialogListControl.Builder(getActivity());
                choicePushType.setItemsList(tags, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PushData data = new PushData();
                        data.name = tags.get(which);
                        // For a tag "x" the title becomes "x推送测试title" and the alert "x推送测试alert".
                        data.title = tags.get(which) + "推送测试title";
                        data.alert = tags.get(which) + "推送测试alert";
                        AreaInfo currentArea = MJAreaManager.getCurrentArea();
                        // With no current area the city id is "-1"; an area with cityId 101 gives
                        // "101".
                        data.cityid = currentArea == null ? "-1" : String.valueOf(currentArea.cityId);
                        AbsPushType pushType = PushTypeFactory.createPushType(data);
                        // When the factory returns null for the data, no push is shown.
                        if (pushType != null) {
                            pushType.showPush(AppDelegate.getAppContext());
                        }
                    }
                });
                choicePushType.hideSelection();
                choicePushType.setTitle("选择推送类型");
                MJDialog pushTypeDialog = choicePushType.build();
                pushTypeDialog.show();
                break;
        }
        return false;
    }

    /**
     * FPS设置权限处理
     *
     * @param isOn 是否开启FPS显示
     */
    public boolean applyFpsSetting(boolean isOn) {
        // Returns false when detached, which makes the change handler uncheck the switch.
        if (getActivity() == null) {
            //fragment is not attached
            return false;
        }
        if (isOn) {
            //check the permission if possible
            boolean hasPermission = FPSMeter.getInstance().showFpsWindow(getActivity());
            if (!hasPermission) {
                //cannot show the fps window on screen
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean("setting_develop_console_fps_off", false)
                        .apply();
            }
            return hasPermission;
        } else {
            // Turning the display off always returns true.
            FPSMeter.hideFpsWindow(getActivity());
        }
        return true;
    }

    // 添加参数的视图
    private View buildAddParamView() {
        // Inflated with a null root, so the root layout params in the XML are not applied to the
        // view.
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_param, null);
    }

    // 设置启动时打开的 Activity 及其自定义参数
    private void showActivityParamDialog(Preference preference, String activityName) {
        // The config has the shape {"activityName": name, "extra": [{key: value}, ...]}. For
        // activity X with the pair id=5 it reads {"activityName":"X","extra":[{"id":"5"}]}.
        final JSONObject config = new JSONObject();
        final JSONArray extra = new JSONArray();
        try {
            config.put("activityName", activityName);
            config.put("extra", extra);
        } catch (JSONException e) {
            // A JSONException is only logged, so config may then lack a field.
            MJLogger.e("SettingDevelopConsoleFr", e);
        }
        ScrollView view = new ScrollView(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        view.addView(layout);

        View paramView = buildAddParamView();
        layout.addView(paramView);
        EditText keyInput = (EditText) paramView.findViewById(R.id.et_key);
        EditText valueInput = (EditText) paramView.findViewById(R.id.et_value);
        final TextView resultView = (TextView) paramView.findViewById(R.id.tv_result);
        MJDialogCustomControl.Builder addParamDialogBuilder = new MJDialogCustomControl.Builder(getActivity());
        addParamDialogBuilder.setCustomView(layout);
        addParamDialogBuilder.setTitle("自定义参数");
        addParamDialogBuilder.setPositiveText("增加");
        addParamDialogBuilder.setNegativeText("完成");
        // With auto-dismiss off the dialog stays open after "增加", so several pairs can be added.
        // The "完成" callback dismisses it explicitly.
        addParamDialogBuilder.setAutoDismiss(false);
        addParamDialogBuilder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                String key = keyInput.getText().toString().trim();
                String value = valueInput.getText().toString().trim();
                // Empty or whitespace-only keys are rejected with a toast and the inputs are left
                // as typed; empty values are accepted.
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(getActivity(), "key 不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                keyInput.setText("");
                valueInput.setText("");
                try {
                    // Appends at index length, which is the end of the array. Duplicate keys
                    // become separate objects in the array rather than overwriting each other.
                    int index = extra.length();
                    JSONObject pair = new JSONObject();
                    pair.put(key, value);
                    extra.put(index, pair);
                    // The result view shows the whole config text after each append.
                    resultView.setText(config.toString());
                } catch (JSONException e) {
                    MJLogger.e("SettingDevelopConsoleFr", e);
                }
            }
        });
        addParamDialogBuilder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                // On "完成" the config is saved as the start activity, shown as the summary and
                // launched right away.
                prefs.edit().putString("setting_develop_console_open_activity_when_app_start", config.toString()).apply();
                dialog.dismiss();
                preference.setSummary(config.toString());
                NavigationManager.startActivityByConfig(getActivity(), config.toString());
            }
        });
        addParamDialogBuilder.show();
    }

    @Override
    @NonNull
    protected String getTitleText() {
        return "众里寻你";
    }


    @Override
    protected int getPreferenceXmlRes() {
        return R.xml.setting_develop_console;
    }

    // 显示重启提示
    private void showRestartDialog(String message) {
        // Offers to restart the app so that changed ad host settings take effect.
        MJDialogDefaultControl.Builder restartBuilder = new MJDialogDefaultControl.Builder(getActivity());
        restartBuilder.setMessage(message);
        restartBuilder.setPositiveText("重启");
        restartBuilder.setNegativeText("稍后手动重启");
        restartBuilder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                Context context = getActivity();
                // Targets MainActivity within this package. FLAG_CANCEL_CURRENT cancels any
                // existing pending intent with the same request code before the new one is
                // created.
                Intent mStartActivity = new Intent(context, MainActivity.class);
                mStartActivity.setPackage(context.getPackageName());
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The alarm fires 100 ms later on wall-clock time. System.exit(0) then ends this
                // process, so the alarm starts the app again in a new process.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }
        });
        restartBuilder.show();
    }
}
