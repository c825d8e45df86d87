/*
 * Entry screen that decides at creation whether the user has already accepted the agreement
 * dialog. On a first run it shows AgreeDialog. Cancel closes the screen, and confirm records the
 * acceptance through initApp and then moves on. On later runs it goes straight to component
 * enabling, common parameter setup and SDK init before leaving. In both paths initCommParams runs
 * before initSdk, because initCommParams stores the channel that initSdk reads back. Leaving
 * always goes through launchLauncherAndFinish.
 */
package com.dradenix.mjweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.mjweather.sdk.SDKInit;
import com.dradenix.mjweather.view.AgreeDialog;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.router.MJRouter;
import com.dradenix.statistics.EventCommBody;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.garvenia.area.AreaManagePrefer;

/**
 * 欢迎页面
 * 首次启动，展示协议对话框
 * 非首次启动，直接进入LauncherActivity
 *
 */
public class WelcomeActivity extends Activity {
    /**
     * 渠道号
     */
    public static   String mPKGChannel = "20003";
    // 是否为初始新安装后的第一次启动
    private boolean     isFirstRun;


    /**
     * Build version code stored under ProcessPrefer VERSION by initCommParams; it also serves as
     * the default when nothing is stored yet.
     */
    public static final int VERSION = 1007070002;

    /**
     * 以下为完成引导后初始化app数据信息
     */
    private void initApp() {
        MJApplication.settingCtaComponentThirdEnable();
        // Persisting this flag makes checkFirstRun return false on every later launch, so the
        // dialog is shown only until confirm is pressed once.
        new DefaultPrefer().setTutorialAgreeShown();
        MJApplication.settingCtaComponentThirdEnable();
        initAreaManager();
        SystemClock.sleep(100);
        initCommParams();
        initSdk();
    }

    // 显示协议对话框
    private AgreeDialog agreeDialog;

    /**
     * Called once from onCreate; it branches on the stored agreement flag read by checkFirstRun.
     */
    private void checkAgreement() {
        isFirstRun = checkFirstRun();
        if (isFirstRun) {
            agreeDialog = new AgreeDialog(this, R.style.CustomDialog);
            agreeDialog.show();
            agreeDialog.setListener(new AgreeDialog.OnAgreeDialogListener() {
                // Cancelling finishes without calling initApp, so the flag stays unset and the
                // dialog appears again on the next launch.
                public void onCancel() {
                    agreeDialog.dismiss();
                    finish();
                }


                // Confirm runs the full first-run setup before leaving, so preferences and the SDK
                // are ready when the next screen starts.
                public void onConfirm() {
                    agreeDialog.dismiss();
                    initApp();
                    launchLauncherAndFinish();
                }
            });
        } else {
            // Only this returning-user branch releases CTAInitialBlocker here; the first-run
            // branch goes through initApp instead.
            CTAInitialBlocker.getInstance().release();
            MJApplication.settingCtaComponentThirdEnable();
            initCommParams();
            initSdk();
            launchLauncherAndFinish();
        }
    }

    private void initSdk() {
        ProcessPrefer mPrefer = new ProcessPrefer();
        // The "4999" default applies only if no channel was ever stored; both callers run
        // initCommParams first, which writes mPKGChannel.
        String sChannel = mPrefer.getString(ProcessPrefer.KeyConstant.CHANNEL, "4999");
        SDKInit.initSdkIfConsented(this, sChannel, MJLogger.isDebugMode());
    }

    private boolean checkFirstRun() {
        // A first run lasts until initApp records the agreement with setTutorialAgreeShown.
        boolean isFirstRun = !new DefaultPrefer().isTutorialAgreeShown();
        return isFirstRun;
    }

    private void initAreaManager() {
        final AreaManagePrefer prefer = AreaManagePrefer.getInstance();
        prefer.setHideFirstRunPermissionDialogForever(1);
    }

    private void launchLauncherAndFinish() {
        try {
            // The launcher starts only when this is the task root. Either way this screen
            // finishes, so a non-root welcome just closes back to the existing task. The extras a
            // tapped notification brings go on with it: to the launcher, or, while the app runs,
            // to the home screen, which opens the push's page.
            if (isTaskRoot()){
                startActivity(new Intent(this, LauncherActivity.class).putExtras(getIntent()));
            } else if (getIntent().getBooleanExtra("from_push", false)) {
                MJRouter.getInstance().build("weather/mainActivity").withExtras(getIntent().getExtras()).navigate(this);
            }
        } catch (Throwable e) {
            // Any failure while starting the next screen is logged and swallowed, so finish below
            // still runs.
            MJLogger.e("LauncherActivity", e);
        }
        finish();
    }

    public static boolean isDevelopMode() {
        return BuildConfig.DEVELOP_MODE;
    }

    /**
     * 初始化各种常用信息
     */
    public void initCommParams() {
        WeatherProvider.init(this.getApplicationContext(), isDevelopMode());
        BaseProcessSafePreference preference = new ProcessPrefer();
        // Example: an install that stored 1007000050 reads that value, which is below 1007000099,
        // so the push city is written. A fresh install has nothing stored, reads the default
        // 1007070002 and skips the write.
        int ver = preference.getInt(ProcessPrefer.KeyConstant.VERSION, VERSION);
        if (ver < 1007000099) {
            //升级至1.7.00.99以上的版本才回写默认城市
            SettingNotificationPrefer.getInstance().setPushCity(MJAreaManager.getCurrentArea());
        }
        // Overwriting with the current version means later launches of this build never repeat the
        // push city write.
        preference.setInt(ProcessPrefer.KeyConstant.VERSION, VERSION);
        preference.setString(ProcessPrefer.KeyConstant.CHANNEL, mPKGChannel);

        EventCommBody.setParam();
        DeviceTool.refreshDeviceIds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        checkAgreement();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
