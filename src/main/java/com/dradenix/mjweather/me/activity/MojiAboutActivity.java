/*
 * Runs the settings "About" screen. onCreate inflates the layout, then initView binds the views
 * and builds the clickable link texts, bindClickListeners wires the taps, and initData sets the
 * title; initView must run first because the other two read the fields it fills. Each link text is
 * a span whose click opens a web page, an agreement page, the dialer or a mail app. Timed tap
 * counting on the version label, the logo and two hidden door views shows the saved channel, dumps
 * the installed package list on a worker thread, or opens a hidden page. Upgrade results and
 * opt-out arrive as EventBus events handled on the main thread.
 */
package com.dradenix.mjweather.me.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.appupdate.DynamicConfigManager;
import com.dradenix.appupdate.SettingNoUpgradeEvent;
import com.dradenix.appupdate.SettingUpdateDialogEvent;
import com.dradenix.appupdate.UpgradeBaseCenter;
import com.dradenix.appupdate.callback.CheckUpgradeCallBack;
import com.dradenix.base.MJActivity;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.helper.MJTipHelper;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.helper.AgreementHelper;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.event.OptOutEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * “关于”界面activity
 */
public class MojiAboutActivity extends MJActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it through canClick. It starts at 0, so the first canClick
     * call always passes.
     */
    private static long lastClickTime;
    private static final String TAG = MojiAboutActivity.class.getSimpleName();
    /**
     * Filled by initAboutTexts and read there for the version label.
     */
    private PackageInfo packageInfo;
    private TextView serviceText;//用户协议文本框
    private TextView privacyText;//隐私政策文本框
    private TextView weiboText;//微博文本框
    private TextView forumText;//线上论坛文本框
    private ImageView logoView;//logo
    private MJTitleBar titleBar;//标题栏
    private TextView contactText;//客服电话(可点击拨打)文本框
    private TextView phoneText;//电话文本框
    private TextView emailText;//邮箱文本框
    private RelativeLayout yearFlashLayout;  //过年 开屏背景图 整个 RelativeLayout布局
    private RelativeLayout tellFriendLayout;  //告诉好友RelativeLayout布局
    private RelativeLayout checkVersionLayout;  //检查新版本RelativeLayout布局
    /**
     * Created lazily in initView or optOut, whichever runs first.
     */
    private UserGuidePrefence userGuidePrefence;
    /**
     * Logo点击计数
     */
    private int logoClickCount = 0;
    /**
     * 版本点击计数
     */
    private int versionClickCount = 0;

    /**
     * Time of the previous tap on the version label. A new tap within 1000 ms of it extends the
     * streak.
     */
    private long lastVersionClickTime = 0;

    /**
     * 门是否开了
     */
    private boolean doorUnlocked = false;
    /**
     * 左门点击计数
     */
    private int leftDoorCount = 0;
    /**
     * 右门点击计数
     */
    private int rightDoorCount = 0;

    /**
     * Time of the previous logo tap. A new tap within 500 ms of it extends the logo streak.
     */
    long lastLogoClickTime = 0;

    /**
     * Builds every link text on the screen. It reads the text views that initView assigns just
     * before calling it. Each block wraps a string in a span: the whole string for the site and
     * agreement links, and only the appended number or address for the contact lines.
     */
    private void initAboutTexts() {
        PackageManager pm = getPackageManager();
        try {
            // Flags 0 asks only for the basic package entry, which is enough for versionName.
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MJLogger.error(TAG, "NameNotFoundException");
        }
        TextView versionTextView = (TextView) findViewById(R.id.about_text_version);
        // Label format is "V", the version name, "_" and the channel; for example, version 8.0 on
        // channel abc shows "V8.0_abc".
        versionTextView.setText("V" + packageInfo.versionName + "_" + MJApplication.mPKGChannel);
        // Taps go to onClick, which counts them to reveal the channel.
        versionTextView.setOnClickListener(this);

        //初始化weiboText
        SpannableString styledText = new SpannableString(getResources().getString(R.string.setting_about_weibo));
        // The span runs from 0 to the full string length, so the whole text is the link. The 500
        // ms interval check drops repeated taps.
        styledText.setSpan(new AgreementClickSpan(getResources().getColor(R.color.setting_about_weibo)) {
            @Override
            public void onClick(@NonNull View widget) {
                if (!Utils.isClickIntervalElapsed(500)) {
                    return;
                }
                openWebUrl("http://weibo.com/exampleapp");
            }
        }, 0, getResources().getString(R.string.setting_about_weibo).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        weiboText.setText(styledText);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without this
        // line the text would render but not react.
        weiboText.setMovementMethod(LinkMovementMethod.getInstance());

        //初始化forumText
        styledText = new SpannableString(getResources().getString(R.string.setting_about_forum));
        styledText.setSpan(new AgreementClickSpan(getResources().getColor(R.color.setting_about_weibo)) {
            @Override
            public void onClick(@NonNull View widget) {
                if (!Utils.isClickIntervalElapsed(500)) {
                    return;
                }
                openWebUrl("http://bbs.app.example");
            }
        }, 0, getResources().getString(R.string.setting_about_forum).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        forumText.setText(styledText);
        forumText.setMovementMethod(LinkMovementMethod.getInstance());

        //隐私政策
        String privacy = DeviceTool.getString(R.string.moji_user_agree_privacy);
        styledText = new SpannableString(privacy);
        styledText.setSpan(new AgreementClickSpan(getResources().getColor(R.color.setting_about_weibo)) {
            @Override
            public void onClick(View widget) {
                if (!Utils.isClickIntervalElapsed(500)) {
                    return;
                }
                AgreementHelper.openPrivacyPolicy(MojiAboutActivity.this);
            }
        }, 0, privacy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyText.setText(styledText);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        //服务条款
        String agreeService = DeviceTool.getString(R.string.moji_user_agree_service);
        styledText = new SpannableString(agreeService);
        styledText.setSpan(new AgreementClickSpan(getResources().getColor(R.color.setting_about_weibo)) {
            @Override
            public void onClick(View widget) {
                if (!Utils.isClickIntervalElapsed(500)) {
                    return;
                }
                AgreementHelper.openUserAgreement(MojiAboutActivity.this);
            }
        }, 0, agreeService.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        serviceText.setText(styledText);
        serviceText.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder styledText2 = new SpannableStringBuilder();
        styledText2.append(DeviceTool.getString(R.string.setting_about_contact_prefix));

        // start is taken after the prefix is appended, so only the number is clickable. With a
        // 5-character prefix, the 12-character number gets a span from 5 to 17.
        int start = styledText2.length();
        String phone = "400-555-0100";
        styledText2.append(phone);
        styledText2.setSpan(new AgreementClickSpan(getResources().getColor(R.color.setting_about_weibo)) {
            @Override
            public void onClick(@NonNull View widget) {
                if (!Utils.isClickIntervalElapsed(500)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                // resolveActivity returns null when no app handles the dial intent; the tap then
                // does nothing, with no toast, unlike openWebUrl.
                ComponentName resolved = intent.resolveActivity(getPackageManager());
                if (resolved != null) {
                    intent.setComponent(resolved);
                    startActivity(intent);
                }
            }
        }, start, styledText2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contactText.setText(styledText2);
        contactText.setMovementMethod(LinkMovementMethod.getInstance());


        styledText2 = new SpannableStringBuilder();
        styledText2.append(getString(R.string.moji_user_agree_phone));
        start = styledText2.length();
        String officePhone = "010-55550100";
        styledText2.append(officePhone);
        styledText2.setSpan(new AgreementClickSpan(this.getResources().getColor(
                R.color.setting_about_weibo)) {
            @Override
            public void onClick(View widget) {
                // This span gates on Utils.isFastClick instead of the interval check used above.
                // The dial intent is built only when it returns true.
                if (!Utils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-55550100"));
                ComponentName resolved = intent.resolveActivity(getPackageManager());

                if (resolved != null) {
                    intent.setComponent(resolved);
                    startActivity(intent);
                }
            }
        }, start, styledText2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        phoneText.setText(styledText2);
        phoneText.setMovementMethod(LinkMovementMethod.getInstance());

        styledText2 = new SpannableStringBuilder();
        styledText2.append(getString(R.string.moji_user_agree_email));
        start = styledText2.length();
        String email = "service@app.example";
        styledText2.append(email);
        styledText2.setSpan(new AgreementClickSpan(this.getResources().getColor(
                R.color.setting_about_weibo)) {
            @Override
            public void onClick(View widget) {
                if (!Utils.isFastClick()) {
                    return;
                }
                // The address goes into the mailto URI, which is what ACTION_SENDTO uses to pick a
                // mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                // NEW_TASK and CLEAR_TOP are added before the handler is resolved and started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Intent.EXTRA_EMAIL,
                        email);
                ComponentName resolved = intent.resolveActivity(getPackageManager());
                if (resolved != null) {
                    intent.setComponent(resolved);
                    startActivity(intent);
                }
            }
        }, start, styledText2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        emailText.setText(styledText2);
        emailText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Opens the URL with ACTION_VIEW when some app can handle it; otherwise it shows a short toast
     * instead of throwing ActivityNotFoundException.
     */
    private void openWebUrl(String url) {
        Intent webIntent = new Intent();
        webIntent.setAction(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        if (webIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(webIntent);
        } else {
            Toast.makeText(MojiAboutActivity.this, R.string.about_activity_no_web_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开门成功后跳转并提示
     */
    private void enableDebugMode() {
        // Reached only from the right-door runnable, after the full left-then-right tap sequence.
        NavigationManager.openHiddenPage(this);
        MJTipHelper.showSuccessTip(this, "开门成功");
    }

    /**
     * The title is the app name and the description comes from resources. There are five channels:
     * QQ and both WX channels share as a web page, while WB and MESSAGE are added without an
     * explicit content type.
     */
    private ShareContentConfig buildShareConfig() {
        String desc = getString(R.string.setting_about_share);
        String title = getString(R.string.app_name);
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, desc);
        builder.shareUrl("https://promo.app.example/app_download/download.html");
        builder.addChannel(ShareChannelType.WB);
        builder.addChannelWithType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.addChannelWithType(ShareChannelType.WX_FRIEND, ShareContentType.WEBPAGE);
        builder.addChannelWithType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        builder.addChannel(ShareChannelType.MESSAGE);
        return builder.build();
    }

    /**
     * 是否可以继续操作
     */
    public static boolean canClick(long deletedInMs) {
        // Allows a call only when more than deletedInMs has passed since the last allowed one;
        // rejected calls leave the timestamp unchanged. Example: last allowed at 1000 with a 500
        // ms window; a call at 1400 fails (400 is not over 500), and a call at 1600 passes and
        // records 1600. Math.abs also lets a call through after the clock moves backward by more
        // than the window.
        long curClickTime = System.currentTimeMillis();
        if ((Math.abs(curClickTime - lastClickTime)) > deletedInMs) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }


    public static String getProtocalUrl() {
        // Appends the name() of the current language enum and ".html" to a fixed agreement path,
        // so the language decides which page is returned.
        return "http://www.app.example/agreement/agreement-zh_" + SettingCenter.getInstance().getLanguage().name() + ".html";

    }

    private void shareApp() {
        // Uses the static gate shared by every instance, so a share tap within 500 ms of any other
        // allowed canClick call is ignored.
        if (!canClick(500)) {
            return;
        }
        MJThirdShareManager shareManager = new MJThirdShareManager(this, null);

        ShareContentConfig shareContentConfig = buildShareConfig();

        // Shares only when a config was built; the share comes from the About origin type.
        if (shareContentConfig != null) {
            shareManager.doShare(ShareFromType.MojiAbout, shareContentConfig, false);
        }
    }

    /**
     * Keeps its own per-instance lastClickTime, separate from the static one used by canClick. url
     * and activity must be set before a click, because onClick dereferences both.
     */
    private class NoLineClickSpan extends ClickableSpan {
        String url;
        MojiAboutActivity activity;
        private long lastClickTime;

        /**
         * Same window logic as canClick, but scoped to this span instance.
         */
        private boolean isClickAllowed(long deletedInMs) {
            long curClickTime = System.currentTimeMillis();
            if ((Math.abs(curClickTime - lastClickTime)) > deletedInMs) {
                lastClickTime = System.currentTimeMillis();
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View widget) {
            if (!isClickAllowed(500)) {
                return;
            }
            Intent webIntent = new Intent();
            webIntent.setAction(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(webIntent);
            } else {
                Toast.makeText(activity, R.string.about_activity_no_web_tips, Toast.LENGTH_SHORT).show();

            }


        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
            super.updateDrawState(ds);
        }
    }

    /**
     * Subclasses supply only onClick. A null color falls back to the paint's link color.
     * updateDrawState does not call super, so underline stays off.
     */
    abstract class AgreementClickSpan extends ClickableSpan {
        final Integer color;


        AgreementClickSpan(Integer color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (color == null) {
                ds.setColor(ds.linkColor);
            } else {
                ds.setColor(color);
            }
            ds.setUnderlineText(false);
        }
    }

    /**
     * Lists every installed package and splits the entries by the FLAG_SYSTEM bit into system and
     * user groups. Each entry reads "App:" or "System:", then
     * label|package|versionName|versionCode, one per line. It prints both groups to standard
     * output, system first. It is called only from the logo tap streak, on a worker thread.
     */
    private void dumpInstalledPackages() {
        // 获取手机上安装的全部App
        List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);
        StringBuilder systemInfo = new StringBuilder();
        StringBuilder appInfo = new StringBuilder();
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pf = packageInfoList.get(i);
            StringBuilder strBuf;
            // 判断是否为系统App
            if ((pf.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                strBuf = appInfo;
                strBuf.append("App:");
            } else {
                strBuf = systemInfo;
                strBuf.append("System:");
            }
            // 区分app名称，包名，版本号，版本code
            strBuf.append(pf.applicationInfo.loadLabel(getPackageManager()).toString())
                    .append("|").append(pf.packageName)
                    .append("|").append(pf.versionName)
                    .append("|").append(pf.versionCode).append("\n");
        }
        // 输出到控制台
        System.out.println(systemInfo.toString());
        System.out.println(appInfo.toString());
        // The reported exception carries only its fixed message, not the collected package lines.
        MJLogger.reportException(new Exception("主动获取用户手机信息"));
    }

    /**
     * Must run after initView, because logoView and the three layouts are assigned there.
     */
    protected void bindClickListeners() {
        logoView.setOnClickListener(this);
        // 左门快速连点三次后，短时间内快速连点右门三次即开门
        findViewById(R.id.left_door).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The first left-door tap opens a 380 ms window. When it closes, exactly 3 taps
                // unlock the right door for 700 ms. Example: taps at 0, 100 and 200 ms leave a
                // count of 3 at 380 ms, so the door stays unlocked until about 1080 ms. Four taps
                // leave a count of 4, so nothing unlocks.
                if (leftDoorCount == 0) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (leftDoorCount == 3) {
                                doorUnlocked = true;
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doorUnlocked = false;
                                        leftDoorCount = 0;
                                    }
                                }, 700);

                            }
                            // The count resets after every window whether or not it unlocked, so
                            // the next tap starts a fresh window.
                            leftDoorCount = 0;
                        }
                    }, 380);
                }
                leftDoorCount += 1;
            }
        });

        findViewById(R.id.right_door).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the left-door sequence unlocked the door. A right-door
                // window that starts just before the lock expires still counts its earlier taps,
                // but any taps after expiry are dropped.
                if (!doorUnlocked) {
                    return;
                }
                if (rightDoorCount == 0) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Exactly 3 taps within 380 ms open the hidden page; 2 or 4 taps only
                            // reset the count.
                            if (rightDoorCount == 3) {
                                enableDebugMode();
                            }
                            rightDoorCount = 0;
                        }
                    }, 380);
                }
                rightDoorCount += 1;
            }
        });

        // All three route to onClick. yearFlashLayout has no case there, so its taps fall to
        // default and do nothing.
        yearFlashLayout.setOnClickListener(this);
        tellFriendLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
    }

    protected void initLayout() {
        this.setContentView(R.layout.setting_about);
    }

    /**
     * Delivered on the main thread, so the dialog can be shown directly with this activity as
     * host.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void eventUpgradeDialog(SettingNoUpgradeEvent event) {
        if (event != null) {
            event.showNoUpgradeDialog(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void initData() {
        // Needs titleBar, which initView assigns.
        titleBar.setTitleText(R.string.about_us);
    }

    protected void initView() {
        serviceText = (TextView) findViewById(R.id.setting_about_service);
        privacyText = (TextView) findViewById(R.id.setting_about_privacy);
        weiboText = (TextView) findViewById(R.id.weibo);
        forumText = (TextView) findViewById(R.id.forum);
        logoView = (ImageView) findViewById(R.id.moji_logo);
        titleBar = (MJTitleBar) findViewById(R.id.about_titlebar);
        contactText = (TextView) findViewById(R.id.setting_about_contact);
        phoneText = (TextView) findViewById(R.id.setting_about_phone);
        emailText = (TextView) findViewById(R.id.setting_about_email);
        yearFlashLayout = (RelativeLayout) this.findViewById(R.id.year_flash_screen_layout);
        tellFriendLayout = (RelativeLayout) this.findViewById(R.id.tell_friend_layout);
        checkVersionLayout = (RelativeLayout) this.findViewById(R.id.checkout_version_layout);
        if (userGuidePrefence == null) {
            userGuidePrefence = new UserGuidePrefence();
        }
        // Runs last in initView, because it writes into the text views bound above.
        initAboutTexts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_text_version:
                // A tap within 1000 ms of the previous one extends the streak; a slower tap
                // restarts it at 1. Example: taps at 0, 800, 1500 and 2300 ms count 1, 2, 3 and 4,
                // and the fourth shows the saved channel, or a fallback text when it is empty,
                // then resets the count to 0.
                if (System.currentTimeMillis() - lastVersionClickTime <= 1000) {
                    versionClickCount += 1;
                    if (versionClickCount >= 4) {
                        versionClickCount = 0;
                        String channel = new DefaultPrefer().getPreChannel();
                        if (TextUtils.isEmpty(channel)) {
                            channel = "未获取到";
                        }
                        ToastTool.showMessage(channel);
                    }
                } else {
                    versionClickCount = 1;
                }
                // Updated on every tap, so the gap is measured between consecutive taps, not from
                // the first one.
                lastVersionClickTime = System.currentTimeMillis();
                break;
            case R.id.moji_logo: {
                // Same streak rule with a 500 ms gap. The check is "> 6", so the seventh quick tap
                // in a row triggers the dump and resets the count.
                if (System.currentTimeMillis() - lastLogoClickTime <= 500) {
                    logoClickCount += 1;
                    if (logoClickCount > 6) {
                        logoClickCount = 0;
                        // Runs the package enumeration on a new thread, keeping it off the main
                        // thread; any exception is logged instead of crashing the screen.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    dumpInstalledPackages();
                                } catch (Exception e) {
                                    MJLogger.e("Get App Info", e);
                                }
                            }
                        }.start();
                    }
                } else {
                    logoClickCount = 1;
                }
                lastLogoClickTime = System.currentTimeMillis();
            }
            break;
            case R.id.tell_friend_layout:
                shareApp();
                break;
            case R.id.checkout_version_layout: {
                // The statistics event is recorded before the network check, so offline taps are
                // counted too.
                EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_SET_CHECK);
                if (DeviceTool.isNetworkAvailable()) {
                    final MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(MojiAboutActivity.this);
                    String checkVersionText = getString(R.string.alert_loading);
                    builder.setLoadingMessage(checkVersionText);
                    // The loading dialog stays up until the upgrade check calls back, and it is
                    // dismissed whatever the result.
                    final MJDialog dialog = builder.build();
                    dialog.show();
                    final DynamicConfigManager dynamicConfigManager = new DynamicConfigManager();
                    //开始检查版本更新
                    dynamicConfigManager.checkUpgrade(new CheckUpgradeCallBack() {
                        @Override
                        public void onResult(boolean show) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Uses the application context for the offline toast.
                    Toast.makeText(AppDelegate.getAppContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initView looks views up, and listeners and
        // the title need the bound fields.
        initLayout();
        initView();
        bindClickListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void optOut(OptOutEvent event) {
        // Created here if needed, because the event can be handled before initView has made it.
        // The tutorial protocol flag is then cleared.
        if (userGuidePrefence == null) {
            userGuidePrefence = new UserGuidePrefence();
        }
        userGuidePrefence.setTutorialProtocol(false);
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void eventUpgradeDialog(SettingUpdateDialogEvent event) {
        if (event != null) {
            // Shows the upgrade dialog only when both the event and its upgrade center are
            // present.
            UpgradeBaseCenter upgradeCenter = event.upgradeCenter;
            if (upgradeCenter != null) {
                upgradeCenter.showUpgradeDialog(this);
            }
        }
    }

    @Override
    protected boolean useStatusBarImmersion() {
        return true;
    }

    @Override
    protected boolean useEventBus() {
        // Returns true so the three @Subscribe handlers in this activity take part in event
        // delivery.
        return true;
    }

}
