/*
 * Plays a splash video ad full screen and closes itself with result code 99 when the video ends,
 * the countdown runs out, or the user skips, taps the ad, or playback fails. onCreate loads the ad
 * from the launch Intent, then sizes the tap area and the skip label, loads the optional logo and
 * starts the player. The player reports back through the OnVideoStatListener callbacks. onPrepared
 * records the impression and starts a one-second Timer whose ticks go to countdownHandler, which
 * updates the skip label and ends the splash at zero. Every exit path goes through finishSplash,
 * which the isFinished flag makes run only once.
 */
package com.dradenix.mjad.splash.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.mjad.R;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.splash.control.SplashAdControl;
import com.dradenix.mjad.splash.data.AdSplashVideo;
import com.dradenix.mjad.splash.view.videoplayer.AbsAdVideoPlayer;
import com.dradenix.mjad.splash.view.videoplayer.AdSplashVideoPlayer;
import com.dradenix.mjad.splash.view.videoplayer.AdTextureVideoPlayer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashVideoActivity extends MJActivity implements AbsAdVideoPlayer.OnVideoStatListener {
    public static final int VIDEO_RESULT_CODE = 99;
    private RelativeLayout rootLayout;
    private AdSplashVideoPlayer videoPlayer;
    private ImageView splashLogo;
    private LinearLayout clickContainer;
    private RelativeLayout clickView;
    private RelativeLayout bottomLayout;
    private TextView skipTextView;
    private RelativeLayout skipLayout;
    private boolean isFinished;
    /**
     * All four coordinates start at -999, which means that no touch has been recorded yet; the
     * click handler checks for this value.
     */
    private int downX = -999;
    private int downY = -999;
    private int upX = -999;
    private int upY = -999;
    /**
     * Any message it receives ends the splash; onError sends one after a 500 ms delay.
     */
    private Handler handler; //播放出错时延时关闭页面
    private ImageView backgroundImage; //播放未开始或出错时 展示背景图片
    private ImageView adLogoImage;
    private LinearLayout adLogoContainer;

    private AdSplashVideo splashAd; //广告内容
    private SplashAdControl adControl; //广告操作相关
    private boolean isVideoStarted; //视频是否开始
    /**
     * Kept at 3000 ms when the ad's showTime is negative; it becomes the countdown length in whole
     * seconds.
     */
    private int splashDuration = 3000; //开屏显示时间
    private boolean showDefaultImage = true;//是否显示默认启动页
    private boolean canClick = true;//是否能点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // The call order below matters: initView reads the ad from the Intent and builds the
        // player, and initData needs both the ad and the views.
        setContentView(R.layout.activity_splash_video);
        handler = new MyHandler(this);
        initView();
        initListeners();
        initData();
    }


    /**
     * Seconds still to show on the skip label; onPrepared sets it to splashDuration / 1000, so
     * fractions are dropped (2500 ms gives 2).
     */
    int countdownSeconds = 3;
    Timer countdownTimer = new Timer(); //时间到，关闭页面
    /**
     * Created on the activity's thread, so the Timer's background ticks are handled here on that
     * thread and can touch views safely.
     */
    final Handler countdownHandler = new Handler() {
        private boolean isViewsInitialized; //三个控件同时初始化

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Each tick at or below zero ends the splash. For showTime 5000, the ticks at 0 to
                // 4 s show 5, 4, 3, 2, 1, and the tick at 5 s calls finishSplash(true). Any
                // showTime below 1000 ends the splash on the first tick.
                if (countdownSeconds <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    finishSplash(true);
                } else {
                    // The logo and tap area appear on the first tick, so they never show before
                    // the countdown begins.
                    if (!isViewsInitialized) {
                        isViewsInitialized = true;
                        if (backgroundImage != null && (isVideoStarted || !showDefaultImage)) {
                            backgroundImage.setVisibility(View.GONE);
                        }
                        if (splashLogo != null) {
                            splashLogo.setVisibility(View.VISIBLE);
                        }
                        if (clickContainer != null) {
                            clickContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    //显示跳过
                    if (skipTextView != null && countdownSeconds > 0) {
                        // When the ad sign is shown, a different skip text is used, together with
                        // the narrower padding set in initData.
                        if (splashAd != null && splashAd.isShowAdSign) { //需要有广告标识且开屏跳过文案不能裁剪了
                            skipTextView.setText(new StringBuffer()//跳过文案
                                .append(countdownSeconds).append(" ").append(getResources().getString(R.string.ad_skip_ad_notrim)));
                        } else {
                            skipTextView.setText(new StringBuffer()//跳过文案
                                .append(countdownSeconds).append(" ").append(getResources().getString(R.string.ad_skip)));
                        }
                        if (skipLayout != null) {
                            skipLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    countdownSeconds--;
                }
            }
        }
    };

    /**
     * handler in activity to avoid leak
     */
    private static class MyHandler extends Handler {

        /**
         * Holding only a weak reference lets the activity be collected while a delayed message is
         * still queued; if it is gone, the message is ignored.
         */
        private WeakReference<SplashVideoActivity> activityRef;

        public MyHandler(SplashVideoActivity activity) {
            activityRef = new WeakReference<SplashVideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.skipSplash();
            }

        }
    }

    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            // Sent to the front of the queue so the countdown is not delayed behind other pending
            // UI messages.
            countdownHandler.sendMessageAtFrontOfQueue(message);
        }
    };

    @Override
    public void onBackPressed() {
    }

    private void skipSplash() {
        finishSplash(false);
    }

    private void finishSplash(boolean isComplete) {
        // Guard against running twice, because the countdown, completion, skip, tap and error
        // paths can each reach this method.
        if (isFinished) {
            return;
        }
        isFinished = true;
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        //释放背景图
        if (backgroundImage != null) {
            // Drops the background bitmap as the activity closes.
            backgroundImage.setImageBitmap(null);
        }
        // The show event is logged only when the splash ran its full length (countdown or video
        // completion), never on skip, tap or error.
        if (isComplete && splashAd != null) {
            EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_SPLASH_SHOW_FORAPPLE, String.valueOf(splashAd.id));
        }

        setResult(VIDEO_RESULT_CODE);
        finish();
        overridePendingTransition(R.anim.empty_instead, R.anim.ad_activity_alpha_out);
    }


    private void initData() {
        // Without an ad or a local video file there is nothing to play, so the activity closes at
        // once.
        if (splashAd == null || TextUtils.isEmpty(splashAd.filePath)) {
            skipSplash();
            return;
        }
        if (splashAd.isShowAdSign) { //需要有广告标识且开屏跳过文案不能裁剪了
            // With the ad sign, the horizontal padding is 4 dp instead of 15 dp, so the longer,
            // untrimmed skip text fits.
            skipTextView.setPadding(DeviceTool.dpToPx(4.0F), DeviceTool.dpToPx(5.0F), DeviceTool.dpToPx(4.0F),
                DeviceTool.dpToPx(5.0F));
            skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DeviceTool.getDimension(R.dimen.mj_ad_live_tag_height));
        } else {
            skipTextView.setPadding(DeviceTool.dpToPx(15.0F), DeviceTool.dpToPx(5.0F), DeviceTool.dpToPx(15.0F),
                DeviceTool.dpToPx(5.0F));
            skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DeviceTool.getDimension(R.dimen.mj_ad_live_tag_height));
        }
        adControl = new SplashAdControl(getApplicationContext());
        adControl.setAdInfo(splashAd);

        applyClickArea();
        if (splashAd.isShowLogo == 1 && splashAd.logo != null && !TextUtils.isEmpty(splashAd.logo.imageUrl)) {
            // The logo is resized to a 10 dp square, and its container is shown only if the load
            // succeeds; on failure it is hidden.
            RequestCreator requestCreator = Picasso.with(this).load(splashAd.logo.imageUrl);
            requestCreator.resize(DeviceTool.dpToPx(10.0F), DeviceTool.dpToPx(10.0F));
            requestCreator
                .into(adLogoImage, new Callback() {
                    @Override
                    public void onError() {
                        adLogoContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        adLogoContainer.setVisibility(View.VISIBLE);
                    }
                });
        } else {
            adLogoContainer.setVisibility(View.GONE);
        }
        if (videoPlayer != null) {
            videoPlayer.setShowDefaultImage(showDefaultImage);
            videoPlayer.playVideo(splashAd);
        } else {
            skipSplash();
        }
    }

    private void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_video);
        skipTextView = (TextView) findViewById(R.id.tv_splash_skip);
        clickContainer = (LinearLayout) findViewById(R.id.ll_click_container);
        skipLayout = (RelativeLayout) findViewById(R.id.rl_layout_skip);
        backgroundImage = (ImageView) findViewById(R.id.imageView_bg);
        clickView = (RelativeLayout) findViewById(R.id.click_view);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        splashLogo = (ImageView) findViewById(R.id.iv_splash_logo);
        adLogoContainer = (LinearLayout) findViewById(R.id.ll_ad_logo);
        adLogoImage = (ImageView) findViewById(R.id.iv_ad_logo);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Both extras are optional: with no bundle, splashAd stays null and initData
                // closes the screen, and showDefaultImage stays true.
                splashAd = (AdSplashVideo) extras.getSerializable("ad_splash");
                showDefaultImage = extras.getBoolean("if_show_default", true);
            }
        }
        if (showDefaultImage) {
            // The default image covers the screen until playback is prepared.
            backgroundImage.setImageResource(R.drawable.splash_layers);
            backgroundImage.setVisibility(View.VISIBLE);
        } else {
            backgroundImage.setVisibility(View.GONE);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        MJLogger.debug("SplashVideoActivity", "sea SplashVideoActivity AdTextureVideoPlayer");
        isVideoStarted = false;
        videoPlayer = new AdTextureVideoPlayer(this);
        videoPlayer.setOnVideoStatListener(this);
        // The video view takes the portrait screen width and the full parent height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DeviceTool.getPortraitWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(videoPlayer.getVideoView(), layoutParams);
    }


    private void initListeners() {
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adControl != null) {
                    // Records the close with the ad control before leaving, but only if initData
                    // got far enough to create it.
                    adControl.recordClose();
                }
                skipSplash();
            }
        });
        clickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getX();
                        upY = (int) event.getY();
                        break;
                }
                // Returns false so the touch is not consumed and the click listener below still
                // fires; this listener only stores the coordinates.
                return false;
            }
        });
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canClick makes the tap count once; it is set to false before the click is
                // reported, so later taps do nothing.
                if (canClick && splashAd != null) {
                    if (TextUtils.isEmpty(splashAd.clickUrl)) {
                        return;
                    }
                    if (adControl != null) {
                        canClick = false;
                        // With addCoordinate 1, the down and up points and the tapped view's size
                        // are written into the ad data before setClick reports the click.
                        if (adControl.getAdInfo().addCoordinate == 1) {//类型为1的时候追加点击坐标信息
                            AdSplashVideo data = adControl.getAdInfo();
                            int viewWidth = v.getWidth();
                            int adViewHeight = v.getHeight();
                            // If no UP coordinate was stored (still -999) but a DOWN was, the DOWN
                            // point is reused. For example, down (120, 300) with no up gives up
                            // (120, 300).
                            if (upX == -999 && downX != upX) {
                                upX = downX;
                            }
                            if (upY == -999 && downY != upY) {
                                upY = downY;
                            }
                            data.up_x = upX;
                            data.up_y = upY;
                            data.down_x = downX;
                            data.down_y = downY;
                            data.adViewHeight = adViewHeight;
                            data.viewWidth = viewWidth;
                            adControl.setAdInfo(data);
                        }
                        adControl.setClick(v);
                        skipSplash();
                        // Called after finishSplash, so this slide animation is the transition
                        // requested last.
                        overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
                    }
                }
            }
        });
    }

    private void incrementShowCount(MojiAdPreference mojiAdPreference) {
        // The count goes up only while the need-stat flag is set, and the flag is cleared here, so
        // each time it is set allows only one increment.
        if (mojiAdPreference.isSplashAdNeedStatCount()) {
            mojiAdPreference.setSplashAdNeedStatCount(false);
            int splashAdShowCount = mojiAdPreference.getSplashAdShowCount() + 1;
            mojiAdPreference.setSplashAdShowCount(splashAdShowCount);
            MJLogger.info("SplashVideoActivity", "sea splash 轮播-SplashVideoActivity-当前展示个数" + splashAdShowCount);
        }
    }

    /**
     * 记录展示过的开屏广告id 当前展示个数等
     */
    private void recordShownId(long mShowAdId) {
        // Saves the shown id as the last one shown and adds it, without duplicates, to today's
        // list and to the all-time list. A list that is null is started with this id alone.
        MojiAdPreference mojiAdPreference = new MojiAdPreference();
        incrementShowCount(mojiAdPreference); //递增显示个数
        mojiAdPreference.setSplashAdLastShowId(mShowAdId);
        List<Long> tadayShownIds = mojiAdPreference.getSplashAdTodayShowIds();
        List<Long> shownIds = mojiAdPreference.getSplashAdShowedIds();
        // An id already in the list leaves the stored list untouched.
        if (tadayShownIds != null && !tadayShownIds.contains(mShowAdId)) { //将显示过的id添加到列表中
            tadayShownIds.add(mShowAdId);
            mojiAdPreference.setSplashAdTodayShowIds(tadayShownIds);
        } else if (tadayShownIds == null) {
            List<Long> ids = new ArrayList<>();
            ids.add(mShowAdId);
            mojiAdPreference.setSplashAdTodayShowIds(ids);
        }
        if (shownIds != null && !shownIds.contains(mShowAdId)) {
            shownIds.add(mShowAdId);
            mojiAdPreference.setSplashAdShowedIds(shownIds);
        } else if (shownIds == null) {
            List<Long> ids = new ArrayList<>();
            ids.add(mShowAdId);
            mojiAdPreference.setSplashAdShowedIds(ids);
        }
        MJLogger.info("SplashViewCreater", "sea splash 轮播-SplashViewCreater-今天展示的ID：" + mShowAdId + "--" + mojiAdPreference.getSplashAdTodayShowIds() + "--" + mojiAdPreference.getSplashAdShowedIds());
    }

    /**
     * 根据广告的配置提供可点击广告区域的高度
     * 这里有两个区域 第一个是广告可点击部分 第二个是空隙部分
     */
    private void applyClickArea() {
        if (splashAd != null)
        {
            int mSplashPercent = splashAd.clickArea;
            MJLogger.debug("sea", "sea splash mSplashPercent:" + mSplashPercent);
            // A value from 1 to 100 splits the vertical space by weight between the tap area and
            // the bottom gap. For example, 70 gives weight 70 to the tap area and 30 to the gap.
            // Any other value leaves the layout from the XML as it is.
            if (mSplashPercent > 0 && mSplashPercent <= 100) {
                clickView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, mSplashPercent));
                bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 100 - mSplashPercent));
            }
        }
    }


    @Override
    public void onReadyStart() {
        // Makes the video container visible once the player is about to start.
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared() {
        // Hides the default image now that the first video frame can be shown.
        if (backgroundImage != null && !isVideoStarted && showDefaultImage) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (splashAd != null && splashAd.showTime >= 0) {//如果没传，则默认为3秒
            splashDuration = splashAd.showTime;
        }
        MJLogger.debug("SplashViewCreater", "SplashViewCreater--splash--showtime:" + splashDuration);
        if (splashAd != null) {
            // The impression is stored only once playback is prepared, not when the activity
            // opens.
            recordShownId(splashAd.id);
        }
        if (adControl != null) {
            adControl.recordShow();
        }
        // countdownTask is a single TimerTask, and a Timer accepts a given task only once, so this
        // must run once per activity.
        countdownSeconds = splashDuration / 1000;
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    //播放出错 展示图片并计时关闭
    @Override
    public void onError(boolean isPlaying) {
        // If the video was already playing and the default image is enabled, the screen closes
        // after 500 ms; otherwise it closes at once.
        if (isPlaying && showDefaultImage) {
            handler.sendEmptyMessageDelayed(1, 500);
        } else {
            skipSplash();
        }
    }

    @Override
    public void onDataError() {//数据有问题的时候，需要直接关闭开屏页
        skipSplash();
    }


    @Override
    public void onCompletion() {
        // Counts as a full show, like the countdown reaching zero; whichever comes first closes
        // the screen.
        finishSplash(true);
    }
}
