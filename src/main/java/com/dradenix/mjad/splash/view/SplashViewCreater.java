/*
 * Drives a splash ad screen. It inflates one layout, binds its views and listeners, then shows one
 * of three things: the app's own full-screen image, a full-screen third-party (GDT) slot, or a
 * half-screen card on a random background. The ad's position stat and splashShowType decide which.
 * createView must run before any show method, because later code uses the bound views without null
 * checks, and every third-party path also needs setActivity. Once content is visible, a worker
 * thread and countdownHandler tick a per-second countdown into the skip text. Every exit goes
 * through finishSplash, while show, click and close records go to SplashAdControl or
 * SplashSmallGdtAdControl.
 */
package com.dradenix.mjad.splash.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.MojiRecordData;
import com.dradenix.mjad.base.view.AbsAdViewCreater;
import com.dradenix.mjad.base.view.AdPressImageView;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.MojiAdShowType;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.splash.control.SplashAdControl;
import com.dradenix.mjad.splash.control.SplashSmallGdtAdControl;
import com.dradenix.mjad.splash.data.AdMojiSplash;
import com.dradenix.mjad.splash.data.AdSplash;
import com.dradenix.mjad.splash.data.AdSplashThird;
import com.dradenix.mjad.splash.data.AdSplashVideo;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.permission.group.PermissionGroupCompat;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The AdMojiSplash bundle carries both the own splash (mojiSpalsh) and the third-party splash
 * (thirdSpalsh). The public show methods choose between them using adPositionStat.
 */
public class SplashViewCreater extends AbsAdViewCreater<AdMojiSplash> {
    /*布局控件*/
    private View rootView;
    /**
     * This is the tap target whose clicks open the own ad. Its share of the parent's height is set
     * from the splash's clickArea by updateClickArea.
     */
    private RelativeLayout clickView;
    /**
     * Skip label of the full-screen third-party layout. updateSkipText writes the same countdown
     * text here as into splashSkipText.
     */
    private TextView gdtSkipText;
    private RelativeLayout bottomLayout;
    private ImageView bgImage;
    private ImageView splashLogoImage;
    private ImageView adLogoImage;
    private LinearLayout adLogoContainer;
    private RelativeLayout fullSplashLayout;
    /*大图广告控件*/
    private LinearLayout clickContainer;
    /**
     * Skip label for own and half-screen ads. Its horizontal padding is set to 4dp when the ad
     * sign is shown and 15dp otherwise.
     */
    private TextView splashSkipText;
    /**
     * Container of the skip label. Clicking it records a close and ends the splash with isAd
     * false.
     */
    private RelativeLayout skipLayout;
    private ViewGroup splashRoot;

    /*第二快闪屏*/
    private LinearLayout gdtContentContainer;
    /**
     * Button on the half-screen card. showSplashContent picks its image from pageType, and its
     * click is forwarded to clickView.
     */
    private AdPressImageView smallGdtClickImage;
    private TextView smallGdtTitle;
    private StarBar starBar;
    private RelativeLayout smallSplashLayout;
    private ImageView smallGdtSplashImage;
    private LinearLayout halfAdLogoContainer;
    private ImageView halfAdLogoImage;

    /**
     * The own splash being shown. It is set only by showMojiSplashWithRecord and read by click
     * handling, the skip text and the countdown start.
     */
    private AdSplash currentSplash;
    /**
     * -999 marks a coordinate not yet captured by handleTouch. The click listener relies on that
     * value to spot a missing ACTION_UP.
     */
    private int downX = -999;
    private int downY = -999;
    private int upX = -999;
    private int upY = -999;

    /*逻辑对象*/
    private Activity activity;
    /**
     * Set only by showThirdSplash. The click listener uses it to recognise a half-screen
     * third-party card.
     */
    private AdSplashThird thirdSplash;
    private OnFinishListener finishListener;
    private OnViewShowListener viewShowListener;

    /**
     * Duration in milliseconds. The half-screen card always counts down from 3000 / 1000 = 3
     * seconds, and bindViews also uses this as the default showTime.
     */
    private int splashDuration = 3000;
    /**
     * Read both in bindViews and in showMojiSplashWithRecord, so it must be set before createView
     * to affect the placeholder background.
     */
    private boolean showBackground = true;
    /**
     * One-shot guard: the first handled click sets it to false, so later taps on clickView are
     * ignored.
     */
    private boolean clickable = true;
    /**
     * Either 0 or 1, the index of the background drawable picked in showBitmapAd. It is reported
     * with the background show and click events.
     */
    private int bgImageIndex;

    /**
     * 管理广告回调和点击
     */
    private SplashAdControl adControl;
    /**
     * Created only for the half-screen third-party card. When set, it takes precedence over
     * adControl for recording the show, while adControl is checked first for closes.
     */
    private SplashSmallGdtAdControl smallGdtControl;

    /*保证每个界面都finish一次*/
    private boolean finished;

    public SplashViewCreater(Context context) {
        super(context);
    }

    /**
     * Reports the end of the splash at most once. The finished flag drops later calls, and the
     * listener reference is cleared after use. isAd is true only from a tap on the own splash's
     * click area; every other path passes false.
     */
    private void finishSplash(boolean isAd) {
        if (finished) {
            return;
        }

        finished = true;
        if (finishListener != null) {
            finishListener.onSplashFinish(isAd);
            finishListener = null;
        }

    }


    /**
     * Display time in milliseconds. bindViews defaults it to splashDuration,
     * showMojiSplashWithRecord replaces it with the splash's showTime, and startCountdown divides
     * it by 1000.
     */
    private long showTime;

    /**
     * Makes the full-screen layout and the skip container visible, then writes the current
     * countdown into both skip labels that exist.
     */
    private void updateSkipText() {
        StringBuffer sb = new StringBuffer();
        if (fullSplashLayout != null) {
            fullSplashLayout.setVisibility(View.VISIBLE);
        }
        if (skipLayout != null) {
            skipLayout.setVisibility(View.VISIBLE);
        }
        String skipText;

        boolean isAdSign = false;
        // The ad-sign flag used depends on splashShowType. Type 3 reads the own splash, type 4
        // reads adSignShown (captured when the half-screen card loaded), and any other value keeps
        // the plain skip label.
        if (splashShowType == 3 && currentSplash != null) {
            isAdSign = currentSplash.isShowAdSign;
        } else if (splashShowType == 4) {
            isAdSign = adSignShown;
        }

        if (splashSkipText != null) {
            if (isAdSign) {
                // The text is the remaining seconds, a space, then the label resource. For
                // example, countdown 2 gives "2 " followed by the ad_skip_ad_notrim string.
                sb.setLength(0);
                sb.append(countdown).append(" ").append(context.getResources().getString(R.string.ad_skip_ad_notrim));
                skipText = sb.toString();
            } else {
                sb.setLength(0);
                sb.append(countdown).append(" ").append(context.getResources().getString(R.string.ad_skip));
                skipText = sb.toString();
            }
            splashSkipText.setText(skipText);
        }

        if (gdtSkipText != null) {
            if (isAdSign) {
                sb.setLength(0);
                sb.append(countdown).append(" ").append(context.getResources().getString(R.string.ad_skip_ad_notrim));
                skipText = sb.toString();
            } else {
                sb.setLength(0);
                sb.append(countdown).append(" ").append(context.getResources().getString(R.string.ad_skip));
                skipText = sb.toString();
            }
            gdtSkipText.setText(skipText);
        }

    }

    /**
     * The countdown value for which the worker thread last posted a tick. Comparing against it
     * makes the worker send exactly one message per value.
     */
    private volatile int lastTick = 0;
    /**
     * Seconds left. The handler changes it while the worker thread reads it, which is why both
     * counters are volatile.
     */
    volatile int countdown = 3;
    private boolean adSignShown = false;

    /**
     * A Handler built without a Looper argument, so it runs on the looper of the thread that
     * constructed this object. Each message with what == 1 advances the countdown by one step.
     */
    final Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // While seconds remain, the label is refreshed and then decremented. At 0 the
                // splash ends and countdown becomes -1, which stops the worker loop. Starting from
                // 3, messages show 3, 2 and 1, and the fourth ends the splash about three seconds
                // after the start.
                if (countdown <= 0) {
                    finishSplash(false);
                    countdown--;
                } else {
                    updateSkipText();
                    countdown--;
                }
            }
        }
    };

    /**
     * Wires skip, touch and click handling. bindViews must have run first, because skipLayout,
     * clickView, splashRoot and smallGdtClickImage are used without null checks.
     */
    private void bindClickListeners() {
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adControl is checked first, so a close is recorded through smallGdtControl only
                // when no own-splash control exists.
                if (adControl != null) {
                    adControl.recordClose();
                } else if (smallGdtControl != null) {
                    smallGdtControl.recordClose();
                }
                finishSplash(false);
            }
        });

        // Returning false lets the view's normal click handling continue after the touch
        // coordinates are captured.
        clickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(v, event);
                return false;
            }
        });

        // The splash root captures coordinates too, so touches it receives also update the stored
        // down and up points.
        splashRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(v, event);
                return false;
            }
        });

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own-splash branch. It needs a current splash with a non-empty click URL and an
                // adControl. Setting clickable to false here makes the click count only once.
                if (clickable && currentSplash != null && !TextUtils.isEmpty(currentSplash.clickUrl) && adControl != null) {
                    clickable = false;
                    if (currentSplash.splashShowType == 4) {
                        EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_SPLASH_NATIVE_BG_CLICK, String.valueOf(bgImageIndex));
                    }
                    // When addCoordinate is 1, the touch points and the tapped view's size are
                    // written into the ad info before the click is reported.
                    if (adControl.getAdInfo().addCoordinate == 1) {
                        AdSplashVideo recordData = adControl.getAdInfo();
                        int viewWidth = v.getWidth();
                        int viewHeight = v.getHeight();
                        // If no ACTION_UP was captured but an ACTION_DOWN was, the up point copies
                        // the down point. For example, a down at (120, 300) with no up sends up
                        // (120, 300). If neither was captured, all four values stay -999.
                        if (upX == -999 && downX != upX) {
                            upX = downX;
                        }
                        if (upY == -999 && downY != upY) {
                            upY = downY;
                        }
                        recordData.up_x = upX;
                        recordData.up_y = upY;
                        recordData.down_x = downX;
                        recordData.down_y = downY;
                        recordData.adViewHeight = viewHeight;
                        recordData.viewWidth = viewWidth;
                        adControl.setAdInfo(recordData);
                    }
                    // The click is handed to the control with the tapped view and the constant
                    // 101. Finishing with true tells the listener the splash ended through an ad
                    // click.
                    adControl.setClick(v, 101);
                    finishSplash(true);
                }else if(clickable && thirdSplash != null && thirdSplash.partener == ThirdAdPartener.PARTENER_GDT
                        && thirdSplash.tencentAd != null && smallGdtSplashImage != null && smallGdtControl != null
                        &&thirdSplash.splashShowType == 4){
                    // Half-screen third-party branch, taken only for a GDT card of splashShowType
                    // 4 with its Tencent ad object and control. The click is reported against the
                    // card image rather than the tapped view, and the finish passes false.
                    clickable = false;
                    // Same coordinate rule as the own-splash branch, written into the third-party
                    // ad info instead.
                    if (smallGdtControl.getAdInfo().addCoordinate == 1) {
                        AdSplashThird recordData = smallGdtControl.getAdInfo();
                        int viewWidth = v.getWidth();
                        int viewHeight = v.getHeight();
                        if (upX == -999 && downX != upX) {
                            upX = downX;
                        }
                        if (upY == -999 && downY != upY) {
                            upY = downY;
                        }
                        recordData.up_x = upX;
                        recordData.up_y = upY;
                        recordData.down_x = downX;
                        recordData.down_y = downY;
                        recordData.adViewHeight = viewHeight;
                        recordData.viewWidth = viewWidth;
                        smallGdtControl.setAdInfo(recordData);
                    }
                    // Reports which of the two backgrounds was on screen when the card was tapped.
                    EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_SPLASH_NATIVE_BG_CLICK, String.valueOf(bgImageIndex));
                    smallGdtControl.setClick(smallGdtSplashImage);
                    finishSplash(false);
                }
            }
        });
        // Delegates to clickView.performClick, so the card's button runs the same click logic. The
        // coordinates used are whatever handleTouch last captured.
        smallGdtClickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MJLogger.d("sea", "sea splash onClick " + "mIvSmallGdtClick");

                if (clickView != null) {
                    clickView.performClick();
                }
            }
        });
    }

    /**
     * Before Marshmallow, runtime permissions do not apply, so it returns true without checking
     * SPLASH_AD_PERMISSIONS.
     */
    private boolean hasPermissions(Context context) {
        final String[] permissions = PermissionGroupCompat.SPLASH_AD_PERMISSIONS;
        return !DeviceTool.isMarshmallowOrLater() || EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * Counts a show only while the need-stat flag is set, and clears the flag before counting.
     * Repeated shows therefore add one until the flag is set again elsewhere.
     */
    private void increaseShowCount(MojiAdPreference adPreference) {
        if (adPreference.isSplashAdNeedStatCount()) {
            adPreference.setSplashAdNeedStatCount(false);
            int count = adPreference.getSplashAdShowCount() + 1;
            adPreference.setSplashAdShowCount(count);
            MJLogger.i("SplashViewCreater", "sea splash 轮播-SplashViewCreater-当前展示个数" + count);
        }
    }

    /**
     * Persists the id as the last shown one and appends it to today's list and the all-time list,
     * skipping ids already present. A null list is replaced by a new one-element list, so both
     * lists exist after the first call.
     */
    private void recordShownId(long id) {
        MojiAdPreference adPreference = new MojiAdPreference();
        increaseShowCount(adPreference);
        adPreference.setSplashAdLastShowId(id);

        List<Long> splashAdTodayShowIds = adPreference.getSplashAdTodayShowIds();
        List<Long> splashAdShowedIds = adPreference.getSplashAdShowedIds();

        // An id already in the list leaves that list unchanged and unsaved.
        if (splashAdTodayShowIds != null && !splashAdTodayShowIds.contains(id)) {
            splashAdTodayShowIds.add(id);
            adPreference.setSplashAdTodayShowIds(splashAdTodayShowIds);
        } else if (splashAdTodayShowIds == null) {
            splashAdTodayShowIds = new ArrayList<>();
            splashAdTodayShowIds.add(id);
            adPreference.setSplashAdTodayShowIds(splashAdTodayShowIds);
        }

        if (splashAdShowedIds != null && !splashAdShowedIds.contains(id)) {
            splashAdShowedIds.add(id);
            adPreference.setSplashAdShowedIds(splashAdShowedIds);
        } else if (splashAdShowedIds == null) {
            splashAdShowedIds = new ArrayList<>();
            splashAdShowedIds.add(id);
            adPreference.setSplashAdShowedIds(splashAdShowedIds);
        }

        MJLogger.i("SplashViewCreater", "sea splash 轮播-SplashViewCreater-今天展示的ID：" + id + "--" + adPreference.getSplashAdTodayShowIds() + "--" + adPreference.getSplashAdShowedIds());
    }

    /**
     * Captures only ACTION_DOWN and ACTION_UP, truncating the float positions to int.
     * MotionEvent.getX and getY are relative to the view that delivered the event.
     */
    private void handleTouch(View v, MotionEvent event) {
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
    }

    /**
     * Builds the half-screen card. The random background loads first, and only its success
     * callback fills in the title and card image, starts the logo load, records the show and
     * starts the countdown. A failed background load ends the splash.
     */
    private void showBitmapAd(final AdSplash mojiSplash, final Bitmap splashBitmap) {
        if (splashBitmap == null) {
            finishSplash(false);
            return;
        }

        // Without bound views or a context nothing can be drawn, so the splash ends as a non-ad
        // finish.
        if (bgImage == null || context == null) {
            finishSplash(false);
            return;
        }
        // 展示背景图
        int[] splash_bg = {R.drawable.small_gdt_img_bg, R.drawable.small_gdt_img_bg_two};
        Random random = new Random();


        // nextInt(2) yields 0 or 1, picking one of the two backgrounds. The index is kept for the
        // show and click events.
        bgImageIndex = random.nextInt(2);

        RequestCreator requestCreator = Picasso.with(context.getApplicationContext()).load(splash_bg[bgImageIndex]);
        requestCreator.noFade();
        // RGB_565 decodes the background at two bytes per pixel, with no alpha channel.
        requestCreator.config(Bitmap.Config.RGB_565);
        requestCreator.into(bgImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                //只有有title的时候才显示
                if (mojiSplash != null) {
                    if (smallGdtTitle != null) {
                        if (TextUtils.isEmpty(mojiSplash.desc)) {
                            smallGdtTitle.setVisibility(View.GONE);
                        } else {
                            smallGdtTitle.setText(mojiSplash.desc);
                            smallGdtTitle.setVisibility(View.VISIBLE);
                        }
                    }
                    // The id is recorded as shown only after the background actually loaded.
                    // adSignShown is what updateSkipText reads for splashShowType 4.
                    recordShownId(mojiSplash.id);
                    adSignShown = mojiSplash.isShowAdSign;
                }
                if (bgImage != null) {
                    bgImage.setVisibility(View.VISIBLE);
                }
                EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_SPLASH_NATIVE_BG_SHOW, String.valueOf(bgImageIndex));
                //展示底部可点击区域
                if (clickContainer != null) {
                    clickContainer.setVisibility(View.VISIBLE);
                }
                //显示跳过按钮

                if (skipLayout != null) {
                    skipLayout.setVisibility(View.VISIBLE);
                }
                //粗闪屏
                if (smallGdtSplashImage != null && splashBitmap != null) {
                    smallGdtSplashImage.setImageBitmap(splashBitmap);

                    // The card height keeps the bitmap's aspect ratio at the fixed card width. For
                    // a 640x360 bitmap and a 300px width, the height is 300 * 360 / 640 = 168. It
                    // is applied only when below the max height; taller images keep the layout's
                    // own size.
                    int width = splashBitmap.getWidth();
                    int height = splashBitmap.getHeight();
                    int imgWidth = (int) DeviceTool.getDimension(R.dimen.ad_small_gdt_img_width);
                    int imgHeight = (int) (imgWidth * height / (float) width);
                    //只有当高度小于预定值的情况下，才恢复宽高之比
                    int maxImgHeight = (int) DeviceTool.getDimension(R.dimen.ad_small_gdt_img_height);
                    if (imgHeight < maxImgHeight) {
                        ViewGroup.LayoutParams layoutParams = smallGdtSplashImage.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = imgWidth;
                            layoutParams.height = imgHeight;
                            smallGdtSplashImage.setLayoutParams(layoutParams);
                            if (smallGdtSplashImage.getParent() != null) {
                                // The parent is asked to lay out again so the new size takes
                                // effect.
                                smallGdtSplashImage.getParent().requestLayout();
                            }
                        }
                    }
                    //Logo
                    if (mojiSplash != null && mojiSplash.isShowLogo == 1 && mojiSplash.logo != null && !TextUtils.isEmpty(mojiSplash.logo.imageUrl)) {
                        RequestCreator rc = Picasso.with(context).load(mojiSplash.logo.imageUrl);
                        rc.resize(DeviceTool.dp2px(10.0F), DeviceTool.dp2px(10.0F));
                        rc.into(halfAdLogoImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                //显示LOGO
                                halfAdLogoContainer.setPadding(DeviceTool.dp2px(4f), DeviceTool.dp2px(5f), DeviceTool.dp2px(4f), DeviceTool.dp2px(5f));
                                halfAdLogoContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                //隐藏LOGO
                                halfAdLogoContainer.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        halfAdLogoContainer.setVisibility(View.GONE);
                    }
                }

                if (smallSplashLayout != null) {
                    smallSplashLayout.setVisibility(View.VISIBLE);
                }
                //真是展示回调
                if (viewShowListener != null) {
                    viewShowListener.onViewShow();
                }
                //确保在上面的逻辑运行之后运行
                if (smallGdtControl != null) {
                    smallGdtControl.recordShow(smallGdtSplashImage);
                } else if (adControl != null) {
                    adControl.recordShow();
                }


                // The card counts down from splashDuration rather than the ad's showTime: 3000 ms
                // gives 3.
                countdown = splashDuration / 1000;
                updateSkipText();
                // The worker posts one tick per countdown value and then sleeps a second. Between
                // ticks it re-checks without sleeping until the handler has decremented countdown.
                // Any exception, such as an interrupt, ends the splash from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (countdown >= 0) {
                                if (lastTick == countdown) {
                                    continue;
                                }
                                lastTick = countdown;
                                countdownHandler.obtainMessage(1).sendToTarget();
                                Thread.sleep(1000);
                            }
                        } catch (Exception e) {
                            finishSplash(false);
                        }
                    }
                }).start();

            }

            @Override
            public void onError() {
                finishSplash(false);
            }
        });

    }

    /**
     * Splits the vertical space between clickView and bottomLayout according to the splash's
     * clickArea percentage, clamped to 0..100.
     */
    private void updateClickArea() {
        if (currentSplash == null) {
            return;
        }

        int splashPercent = currentSplash.clickArea;
        MJLogger.d("sea", "sea splash " + "mSplashPercent:" + splashPercent);
        if (splashPercent < 0) {
            splashPercent = 0;
        } else if (splashPercent > 100) {
            splashPercent = 100;
        }

        if (clickView != null) {
            // -1 is MATCH_PARENT for the width. A height of 0 with weight p splits the parent's
            // height, so clickArea 80 gives clickView 80 parts and bottomLayout 20. A value of 130
            // is clamped to 100, leaving bottomLayout a weight of 0.
            LinearLayout.LayoutParams clickParams = new LinearLayout.LayoutParams(-1, 0, splashPercent);
            clickView.setLayoutParams(clickParams);
        }

        if (bottomLayout != null) {
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(-1, 0, 100 - splashPercent);
            bottomLayout.setLayoutParams(bottomParams);
        }
    }

    /**
     * Shows the own splash without any valid or invalid statistics record.
     */
    private void showMojiSplash(AdSplash splash) {
        showMojiSplashWithRecord(splash, false);
    }

    /**
     * A missing splash, an empty filePath or a null context ends the splash before anything is set
     * up. needStatReq adds a valid or invalid record keyed by session id, depending on showType.
     */
    private void showMojiSplashWithRecord(AdSplash mojiSplash, boolean needStatReq) {
        if (mojiSplash == null || TextUtils.isEmpty(mojiSplash.filePath) || context == null) {
            finishSplash(false);
            return;
        }

        this.currentSplash = mojiSplash;
        // The control is built on the root view's context when the view exists, and otherwise on
        // this creater's context.
        if (rootView != null) {
            adControl = new SplashAdControl(rootView.getContext());
        } else {
            adControl = new SplashAdControl(context);
        }
        adControl.setAdInfo(mojiSplash);

        // Image shows load in place, video is handed to the listener, and any other show type ends
        // the splash.
        if (currentSplash.showType == MojiAdShowType.SPLASH_IMAGE) {
            if (needStatReq) {
                AdStatistics.getInstance().recordSplashValid(mojiSplash.sessionId);
            }
            if (splashSkipText != null) {
                if (mojiSplash.isShowAdSign) {
                    splashSkipText.setPadding(DeviceTool.dp2px(4f), DeviceTool.dp2px(5f), DeviceTool.dp2px(4f), DeviceTool.dp2px(5f));
                } else {
                    splashSkipText.setPadding(DeviceTool.dp2px(15f), DeviceTool.dp2px(5f), DeviceTool.dp2px(15f), DeviceTool.dp2px(5f));
                }
            }
            // The click area and showTime are taken from the splash before the image loads.
            // fullSplashLayout is hidden here, and updateSkipText makes it visible again once the
            // countdown starts.
            updateClickArea();
            showTime = currentSplash.showTime;
            // 初始化背景，显示或隐藏
            if (showBackground) {
                bgImage.setVisibility(View.VISIBLE);
            }
            fullSplashLayout.setVisibility(View.GONE);
            loadSplashImage();
        } else if (currentSplash.showType == MojiAdShowType.SPLASH_VIDEO) {
            if (needStatReq) {
                AdStatistics.getInstance().recordSplashValid(mojiSplash.sessionId);
            }
            // For video, the root view is hidden and the splash goes to onSplashVideo instead of
            // onSplashFinish. Without a listener the splash simply ends.
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            if (finishListener != null) {
                finishListener.onSplashVideo(currentSplash);
            } else {
                finishSplash(false);
            }
        } else {
            if (needStatReq) {
                AdStatistics.getInstance().recordSplashInvalid(mojiSplash.sessionId);
            }
            finishSplash(false);
        }
    }

    /**
     * Routes by splashShowType. Type 4 becomes the half-screen card, type 3 the full-screen image
     * from a cached bitmap or a verified file, and anything else ends the splash.
     */
    private void loadSplashImage() {
        if (currentSplash == null || bgImage == null) {
            finishSplash(false);
            return;
        }

        try {
            if (currentSplash.splashShowType == 4) {
                showSplashContent(currentSplash);
            } else if (currentSplash.splashShowType == 3) {
                if (currentSplash.bitmap != null && !currentSplash.bitmap.isRecycled()) {
                    // post runs showBackgroundImage later through bgImage's message queue instead
                    // of inside this call.
                    bgImage.post(new Runnable() {
                        @Override
                        public void run() {
                            MJLogger.d("adjustsplash", "加载内存中的 bitmap  " + Thread.currentThread().getName());
                            showBackgroundImage();
                        }
                    });

                } else {
                    final File file = new File(currentSplash.filePath);
                    // The file must exist and its MD5 must match the expected value. A missing
                    // file or an empty expected MD5 ends the splash.
                    if (!file.exists() || !isMd5Match(file, currentSplash.md5)) {
                        finishSplash(false);
                    } else {
                        MJLogger.d("adjustsplash", "加载本地文件22222   " + Thread.currentThread().getName());
                        // Picasso's get() decodes synchronously and blocks, so it runs on an
                        // MJAsyncTask. The result is stored on currentSplash, so a later call
                        // takes the cached-bitmap path.
                        new MJAsyncTask<Void, Bitmap, Bitmap>(ThreadPriority.HIGH) {
                            @Override
                            protected Bitmap doInBackground(Void... params) {
                                try {
                                    return Picasso.with(context.getApplicationContext()).load(file).get();
                                } catch (Exception e) {
                                    MJLogger.w("adjustsplash", "  -----doInBackground  Exception -- " + e.toString());

                                    return null;
                                }

                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                if (result == null || result.isRecycled()) {
                                    finishSplash(false);
                                } else {
                                    currentSplash.bitmap = result;
                                    showBackgroundImage();
                                }

                            }
                        }.execute(ThreadType.NORMAL_THREAD);
                    }
                }
            } else {
                finishSplash(false);
            }
        } catch (Exception e) {
            MJLogger.e("SplashAdFragment", e);
            finishSplash(false);
        }
    }

    /**
     * Shows a third-party ad as a half-screen card. A missing splash or a missing Tencent ad
     * object ends the splash.
     */
    private void showThirdSplash(AdSplashThird thirdSplash) {
        if (thirdSplash == null || thirdSplash.tencentAd == null) {
            finishSplash(false);
            return;
        }

        this.thirdSplash = thirdSplash;

        // From here smallGdtControl is non-null, which routes show recording to it in
        // showBitmapAd.
        smallGdtControl = new SplashSmallGdtAdControl(context);
        smallGdtControl.setAdInfo(thirdSplash);

        if (splashSkipText != null) {
            if (thirdSplash.isShowAdSign) {
                splashSkipText.setPadding(DeviceTool.dp2px(4f), DeviceTool.dp2px(5f), DeviceTool.dp2px(4f), DeviceTool.dp2px(5f));
            } else {
                splashSkipText.setPadding(DeviceTool.dp2px(15f), DeviceTool.dp2px(5f), DeviceTool.dp2px(15f), DeviceTool.dp2px(5f));
            }
        }
        showSplashContent(thirdSplash);
    }

    /**
     * Hides the full-screen parts, sets the card button and rating, then shows the card from a
     * cached bitmap or from the image URL. If neither is available, the splash ends.
     */
    private void showSplashContent(final AdSplash adSplash) {
        adLogoContainer.setVisibility(View.GONE);
        bgImage.setVisibility(View.GONE);
        fullSplashLayout.setVisibility(View.GONE);
        splashLogoImage.setVisibility(View.GONE);
        // pageType 1 shows the download button, plus the star rating when appStar is above 0. Any
        // other page type shows the start button. INVISIBLE keeps the rating bar's space in the
        // layout.
        if (adSplash.pageType == 1) {
            //星级
            if (adSplash.appStar > 0) {
                starBar.setStarMark(adSplash.appStar);
                starBar.setVisibility(View.VISIBLE);
            } else {
                starBar.setVisibility(View.INVISIBLE);
            }
            smallGdtClickImage.setImageResource(R.drawable.small_gdt_button_download);
        } else {
            starBar.setVisibility(View.INVISIBLE);
            smallGdtClickImage.setImageResource(R.drawable.small_gdt_button_start);
        }

        if (adSplash.bitmap != null && !adSplash.bitmap.isRecycled()) {
            showBitmapAd(adSplash, adSplash.bitmap);
        } else if (adSplash.imageInfo != null && !TextUtils.isEmpty(adSplash.imageInfo.imageUrl)) {
            // imageTarget is a field because Picasso holds Targets only weakly, so a local target
            // could be collected before the image arrives. The splash is stored on it first so the
            // callbacks know which splash the bitmap belongs to.
            imageTarget.setSplash(adSplash);
            AdStatistics.getInstance().recordImageLoadStart(adSplash.sessionId, System.currentTimeMillis());
            Picasso.with(context.getApplicationContext())
                    .load(adSplash.imageInfo.imageUrl)
                    .into(imageTarget);
        } else {
            finishSplash(false);
        }
    }

    /**
     * Reveals the full-screen own image, notifies the show listener, records the shown id and the
     * show, then starts the countdown from showTime.
     */
    private void startCountdown() {
        if (bgImage != null) {
            bgImage.setVisibility(View.VISIBLE);
        }
        if (splashLogoImage != null) {
            splashLogoImage.setVisibility(View.VISIBLE);
        }
        if (clickContainer != null) {
            clickContainer.setVisibility(View.VISIBLE);
        }

        if (viewShowListener != null) {
            viewShowListener.onViewShow();
        }
        if (currentSplash != null) {
            recordShownId(currentSplash.id);
        }
        if (adControl != null) {
            adControl.recordShow();
        }
        // Integer seconds: showTime 5000 gives 5, and 2500 gives 2. Setting lastTick to -1 makes
        // sure the first value is posted even if it equals the last tick of an earlier run.
        countdown = (int) (showTime / 1000);
        lastTick = -1;
        updateSkipText();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (countdown >= 0) {
                        if (lastTick == countdown) {
                            continue;
                        }
                        lastTick = countdown;
                        countdownHandler.obtainMessage(1).sendToTarget();
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    finishSplash(false);
                }
            }
        }).start();
    }

    /**
     * Scales the cached bitmap to the screen width and starts the countdown. Only then does it try
     * to load the ad logo.
     */
    private void showBackgroundImage() {
        final Bitmap bitmap = currentSplash.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            finishSplash(false);
            return;
        }
        // 按屏幕宽度缩放展示背景图
        float rate = (float) (currentSplash.bitmap.getWidth()) / DeviceTool.getPortraitWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(1.0f / rate, 1.0f / rate);

        bgImage.setBackgroundColor(Color.WHITE);
        bgImage.setImageBitmap(currentSplash.bitmap);
        // MATRIX scale type applies the matrix as-is, anchoring the image at the top-left.
        // Anything taller than the view is clipped.
        bgImage.setScaleType(ImageView.ScaleType.MATRIX);
        bgImage.setImageMatrix(matrix);

        // The countdown starts before the logo request, so logo loading never delays it.
        startCountdown();

        // The logo is shown only when isShowLogo is 1 and a logo URL exists. Otherwise its
        // container is hidden and nothing more happens.
        if (currentSplash == null || currentSplash.isShowLogo != 1 || currentSplash.logo == null || TextUtils.isEmpty(currentSplash.logo.imageUrl)) {
            adLogoContainer.setVisibility(View.GONE);
            return;
        }

        RequestCreator rc = Picasso.with(context).load(currentSplash.logo.imageUrl);
        rc.resize(DeviceTool.dp2px(10.0F), DeviceTool.dp2px(10.0F));
        rc.into(adLogoImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                adLogoContainer.setPadding(DeviceTool.dp2px(4f), DeviceTool.dp2px(5f), DeviceTool.dp2px(4f), DeviceTool.dp2px(5f));
                adLogoContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                adLogoContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflates the splash layout, binds the views and wires the listeners. The splash and
     * positionId arguments are not used here. It must run before any show or load call.
     */
    public View createView(AdMojiSplash splash, String positionId) {
        rootView = inflateLayout(R.layout.layout_splash_ad);

        bindViews(rootView);

        bindClickListeners();

        return rootView;
    }

    /**
     * Same as loadSplash with no statistics requests.
     */
    public void showSplash(AdMojiSplash splash, String tag) {
        loadSplash(splash, tag,false);
    }

    /**
     * Checks the bundle first. For third-SDK priority, it only logs a GDT request for a
     * full-screen (type 3) slot; every other third-party case ends the splash. It never renders
     * the third-party ad itself. Other positions show the own splash.
     */
    public void loadSplash(AdMojiSplash splash, String tag, boolean needStatRequest) {
        if (splash == null || !splash.isValid()) {
            finishSplash(false);
        } else if (splash.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
            if (context != null) {
                new SplashAdControl(context).setAdInfo(splash.thirdSpalsh);
                if (splash.thirdSpalsh.partener == ThirdAdPartener.PARTENER_GDT) {
                    //GDT广告
                    if (TextUtils.isEmpty(splash.thirdSpalsh.appId) || TextUtils.isEmpty(splash.thirdSpalsh.adRequeestId)) {
                        finishSplash(false);

                    } else {
                        // Stored for updateSkipText, which picks its ad-sign flag from this value.
                        splashShowType = splash.thirdSpalsh.splashShowType;
                        if (activity != null && splashShowType == 3) {
                            EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_GDT_SPLASH_REQUEST, "time:1050");
                            if (needStatRequest) {
                                AdStatistics.getInstance().recordThirdRequestStart(splash.thirdSpalsh.sessionId, System.currentTimeMillis());
                            }
                        } else {
                            finishSplash(false);
                        }
                    }

                } else {
                    finishSplash(false);
                }
            } else {
                finishSplash(false);
            }
        } else {
            showMojiSplashWithRecord(splash.mojiSpalsh, needStatRequest);
        }
    }

    /**
     * Renders the ad once loading is done. For GDT priority, isSuccessLoad with type 3 switches to
     * the full-screen third-party layout, type 4 shows the half-screen card, and otherwise it
     * falls back to the own splash if there is one. Non-GDT partners and a missing activity end
     * the splash.
     */
    public void showSplashAd(AdMojiSplash splash, boolean isSuccessLoad) {
        MJLogger.d("SplashViewCreater", "sea" + "--splash--" + "ready show ad");
        if (splash == null || !splash.isValid()) {
            finishSplash(false);
        } else {
            MJLogger.d("SplashViewCreater", "sea" + "--splash--" + "data vaild-adPositionStat:" + splash.adPositionStat.name());
            if (splash.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                if (context != null) {
                    final SplashAdControl splashAdControl = new SplashAdControl(context);
                    splashAdControl.setAdInfo(splash.thirdSpalsh);

                    if (activity != null && splash.thirdSpalsh.partener == ThirdAdPartener.PARTENER_GDT) {

                        MJLogger.d("SplashViewCreater", "sea" + "--splash--" + "show gdt ad-isLoadThirdAd:" + isSuccessLoad);
                        // This local variable shadows the field, so the field keeps whatever own
                        // splash was already set.
                        AdSplashThird currentSplash = splash.thirdSpalsh;
                        splashShowType = currentSplash.splashShowType;
                        if (isSuccessLoad && splashShowType == 3) {
                            EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_GDT_SPLASH_SHOW, String.valueOf(splash.thirdSpalsh.id));
                            //显示开屏广告
                            bgImage.setImageDrawable(null);
                            bgImage.setVisibility(View.GONE);
                            adLogoContainer.setVisibility(View.GONE);
                            splashLogoImage.setVisibility(View.VISIBLE);
                            fullSplashLayout.setVisibility(View.VISIBLE);
                            clickContainer.setVisibility(View.GONE);
                            skipLayout.setVisibility(View.GONE);
                            if (gdtSkipText != null) {
                                if (splash.thirdSpalsh.isShowAdSign) {
                                    gdtSkipText.setPadding(DeviceTool.dp2px(4f), DeviceTool.dp2px(5f), DeviceTool.dp2px(4f), DeviceTool.dp2px(5f));
                                } else {
                                    gdtSkipText.setPadding(DeviceTool.dp2px(15f), DeviceTool.dp2px(5f), DeviceTool.dp2px(15f), DeviceTool.dp2px(5f));
                                }
                            }

                            // The id is recorded before the show listener runs. The show is
                            // recorded through a fresh SplashAdControl holding the third-party
                            // splash.
                            recordShownId(splash.thirdSpalsh.id);
                            if (viewShowListener != null) {
                                viewShowListener.onViewShow();
                            }
                            splashAdControl.recordShow();
                        } else if (splashShowType == 4 && currentSplash.tencentAd != null) {
                            showThirdSplash(currentSplash);

                        } else if (splash != null && splash.mojiSpalsh != null) {
                            MJLogger.d("SplashViewCreater", "sea" + "--splash--" + "gdt failed-ready show moji ad");
                            showMojiSplash(splash.mojiSpalsh);
                        } else {
                            finishSplash(false);
                        }
                    } else {
                        finishSplash(false);
                    }
                } else {
                    //显示墨迹广告
                    MJLogger.d("SplashViewCreater", "sea" + "--splash--" + "ready show moji ad");
                    showMojiSplash(splash.mojiSpalsh);
                }
            } else {
                //显示墨迹广告
                MJLogger.d("SplashViewCreater", "sea" + "--splash--" + "ready show moji ad");
                showMojiSplash(splash.mojiSpalsh);
            }
        }
    }

    /**
     * Logs the GDT request start and checks splash permissions. With permissions granted it only
     * logs timing. Missing permissions, a missing activity or a missing context each report
     * onLoadFailed(-1), and missing permissions also hide the full-screen layout.
     */
    public void loadThirdAd(AdMojiSplash splash, SplashAdView.OnLoadThirdAdListener onSplashView) {
        MJLogger.d("SplashViewCreater", "sea" + "--splash--" + "gdt splash-onLoadThirdAdListener:");
        if (context != null) {
            final SplashAdControl splashAdControl = new SplashAdControl(context);
            splashAdControl.setAdInfo(splash.thirdSpalsh);
            if (activity != null) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_GDT_SPLASH_REQUEST, "time:1050");
                AdStatistics.getInstance().recordThirdRequestStart(splash.sessionId, System.currentTimeMillis());
                MJLogger.d("splashtime---", "time2 " + System.currentTimeMillis());
                if (hasPermissions(context)) {
                    MJLogger.d("splashtime---", "time3 " + System.currentTimeMillis());
                } else {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_GDT_SPLASH_GET_STAT, "No Permissions");
                    if (fullSplashLayout != null) {
                        fullSplashLayout.setVisibility(View.GONE);
                    }
                    MJLogger.d("SplashViewCreater", "sea" + "--splash--" + "GDT-Splash-No Permissions:");
                    if (onSplashView != null) {
                        onSplashView.onLoadFailed(-1);
                    }
                }
            } else {
                if (onSplashView != null) {
                    onSplashView.onLoadFailed(-1);
                }
            }
        } else {
            if (onSplashView != null) {
                onSplashView.onLoadFailed(-1);
            }
        }
    }

    /**
     * Drops the bitmap from bgImage so the view no longer references it.
     */
    public void clearBitmap(){
        if(bgImage != null){
             bgImage.setImageBitmap(null);
        }
    }

    /**
     * Every third-party path (loadSplash, showSplashAd, loadThirdAd) requires this to be set, or
     * it ends or fails the load.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before createView, because bindViews reads the flag when choosing the
     * placeholder background.
     */
    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    /**
     * finishSplash clears this listener after calling it once.
     */
    public void setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Looks up every view used later. It also sets the default showTime, the placeholder
     * background and the full portrait width of the third-party content container.
     */
    protected void bindViews(View rootView) {

        RelativeLayout rl_gdt_skip = (RelativeLayout) rootView.findViewById(R.id.rl_gdt_skip);
        gdtSkipText = (TextView) rootView.findViewById(R.id.tv_gdt_skip);
        splashSkipText = (TextView) rootView.findViewById(R.id.tv_splash_skip);

        fullSplashLayout = (RelativeLayout) rootView.findViewById(R.id.rl_gdt_full_splash);

        smallGdtTitle = (TextView) rootView.findViewById(R.id.tv_small_gdt_title);
        smallGdtClickImage = (AdPressImageView) rootView.findViewById(R.id.iv_small_gdt_click);
        smallSplashLayout = (RelativeLayout) rootView.findViewById(R.id.rl_gdt_small_splash);
        starBar = (StarBar) rootView.findViewById(R.id.starBar);
        smallGdtSplashImage = (ImageView) rootView.findViewById(R.id.iv_small_gdt_splash);
        clickContainer = (LinearLayout) rootView.findViewById(R.id.ll_click_container);
        skipLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_skip);
        splashRoot = (ViewGroup) rootView.findViewById(R.id.rl_gdt_splash);

        bgImage = (ImageView) rootView.findViewById(R.id.imageView_bg);
        clickView = (RelativeLayout) rootView.findViewById(R.id.click_view);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.layout_bottom);
        splashLogoImage = (ImageView) rootView.findViewById(R.id.iv_splash_logo);
        adLogoContainer = (LinearLayout) rootView.findViewById(R.id.ll_ad_logo);
        adLogoImage = (ImageView) rootView.findViewById(R.id.iv_ad_logo);

        halfAdLogoContainer = (LinearLayout) rootView.findViewById(R.id.ll_half_ad_logo);
        halfAdLogoImage = (ImageView) rootView.findViewById(R.id.iv_half_ad_logo);
        gdtContentContainer = (LinearLayout) rootView.findViewById(R.id.ll_gdt_content);
        // Own images later replace this default with the splash's own showTime.
        showTime = splashDuration;    // 显示时间
        // 初始化背景，显示或隐藏

        if (showBackground) {
            bgImage.setImageResource(R.drawable.splash_layers);
            bgImage.setVisibility(View.VISIBLE);
        } else {
            bgImage.setVisibility(View.GONE);
        }

        int width = DeviceTool.getPortraitWidth();

        // The params object is changed in place without setLayoutParams, so the new width is
        // picked up on the next layout pass.
        ViewGroup.LayoutParams layoutParams = gdtContentContainer.getLayoutParams();
        layoutParams.width = width;
    }


    public void onTick(int millisUntilFinished) {

    }

    /**
     * Called when ad content becomes visible: the own image in startCountdown, the card after its
     * background loads, and the full-screen third-party slot in showSplashAd.
     */
    public interface OnViewShowListener {
        void onViewShow();
    }

    public interface OnFinishListener {
        /**
         * isAd is true only when the own splash's click area was tapped.
         */
        void onSplashFinish(boolean isAd);

        /**
         * Called instead of onSplashFinish when the own splash is a video.
         */
        void onSplashVideo(AdSplashVideo splashVideo);
    }

    /**
     * Defaults to 3 and is replaced only on the third-party paths of loadSplash and showSplashAd.
     * updateSkipText reads it.
     */
    private int splashShowType = 3;

    public void setOnViewShowListener(OnViewShowListener viewShowListener) {
        this.viewShowListener = viewShowListener;
    }


    /**
     * 判断下载的文件MD5是否匹配
     */
    private boolean isMd5Match(File file, String fileMd5) {
        // An empty expected MD5 fails the check, so such files are never shown. Otherwise the
        // comparison is an exact, case-sensitive string match against AdFileUtil's digest.
        if (TextUtils.isEmpty(fileMd5)) {
            return false;
        }
        return fileMd5.equals(AdFileUtil.getFileMd5(file));
    }

    /**
     * Picasso target for card images loaded by URL. It records image-load statistics, then hands
     * the bitmap to showBitmapAd.
     */
    public class MyTarget implements Target {
        private AdSplash adSplash;

        public void setSplash(AdSplash adSplash) {
            this.adSplash = adSplash;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Records the failure by session id, then ends the splash.
            if (adSplash != null) {
                AdStatistics.getInstance().recordImageLoadFailed(adSplash.sessionId);
            }
            finishSplash(false);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (adSplash != null) {
                // Third-SDK priority splashes additionally log a small-splash show event. All
                // splashes record the load end time.
                if (adSplash.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_GDT_SMALL_SPLASH_SHOW, "time:1050");
                }
                AdStatistics.getInstance().recordImageLoadEnd(adSplash.sessionId, System.currentTimeMillis());
            }
            showBitmapAd(adSplash, bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * Held as a field so the weakly held Picasso target stays reachable for the whole load.
     */
    private SplashViewCreater.MyTarget imageTarget = new MyTarget();

}
