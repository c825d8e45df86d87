/*
 * Runs an auto-scrolling team introduction. Once the root layout has been laid out,
 * adjustSpacerRunnable sizes the top and bottom spacers to the root's height and sends two
 * messages to the static MyHandler. The handler builds linear ObjectAnimators on the text
 * ScrollView and on the background ScrollView. Touching the text pauses its animator, and lifting
 * the finger or returning from onPause resumes it from the current scroll position with a
 * shortened duration. The animators and the handler are static fields shared by the class, so
 * onDestroy cancels them, removes their listeners and clears pending messages.
 */
package com.dradenix.mjweather.me.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;
import com.dradenix.titlebar.MJTitleBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 团队介绍界面
 */
public class MojiTeamIntroduceActivity extends MJActivity {
    /*
     * 介绍文字与背景图分别放在两个ScrollView中，由属性动画自动循环滚动展示
     */
    private ScrollView scrollView = null;
    private ScrollView scrollBackView;
    private LinearLayout rootLayout;
    private LinearLayout textLayout;// 放置介绍文字的内容

    private ImageView backImage;// 底层背景图
    private View bottomView; // 底部占位视图
    private View topView; // 顶部占位视图

    /** 文字ScrollView暂停时的滚动位置，用于继续滚动 **/
    private float savedScrollY = 0;

    /**
     * Target scrollY for the text animator: the text layout height plus the top spacer height. It
     * is recomputed on each content message and is also read by the resume animator's end listener
     * to detect a finished pass.
     */
    private static int contentHeight; // 滚动内容的总长度

    /**
     * Skips the resume logic on the first onResume, because adjustSpacerRunnable starts the first
     * scroll.
     */
    private boolean firstResume = true;

    /**
     * 固定滚动过程的时间
     */
    private static int scrollDuration = 30 * 1000; // 30秒的滚动时间
    /**
     * The current text animator. Each start or resume message replaces it, and it is cancelled by
     * arg1 103, by onPause and by onDestroy.
     */
    static ObjectAnimator contentAnimator;
    static ObjectAnimator scrollBackAnimator;
    /**
     * Message what values: 0 drives the text ScrollView, with arg1 choosing 101 (start), 102
     * (resume) or 103 (stop); 1 drives the background ScrollView and ignores arg1.
     */
    public static final int mStateScrollContent = 0;
    public static final int mStateScrollBack = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moji_team_introduce);
        MJTitleBar titleBar = findViewById(R.id.about_team_titlebar);
        titleBar.setTitleText(R.string.setting_about_moji_team);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The handler holds only a weak reference to this activity, and it must exist before the
        // posted runnable or the touch listener sends messages.
        scrollHandler = new MyHandler(new WeakReference<>(this));
        textLayout = findViewById(R.id.layout_team_introduce_text);
        rootLayout = findViewById(R.id.root_layout);
        scrollView = findViewById(R.id.scrollView);
        scrollBackView = findViewById(R.id.scroll_back);

        backImage = findViewById(R.id.image_back);
        bottomView = findViewById(R.id.view_bottom);
        topView = findViewById(R.id.view_top);

        // Posted so that it runs after the first layout pass, when rootLayout.getHeight() returns
        // the real height rather than 0.
        rootLayout.post(adjustSpacerRunnable);
        scrollView.setOnTouchListener(touchListener);// 为展示文字的ScrollView添加监听
        setScrollViewNoFling(scrollView); // 为展示文字的ScrollView禁止惯性滑动
    }

    /**
     * 将上下占位视图的高度设为根布局的高度，然后开始两个ScrollView的滚动
     */
    Runnable adjustSpacerRunnable = new Runnable() {
        @Override
        public void run() {
            // bottomView's LayoutParams object is reused for topView, so both spacers share one
            // params instance and one height.
            LinearLayout.LayoutParams lt = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
            lt.height = rootLayout.getHeight();// 与根布局等高
            bottomView.setLayoutParams(lt);// 修改底部的占位
            topView.setLayoutParams(lt); // 顶部的占位与底部保持一样
            /*
             * 自动开始滚动内容
             */
            Message msg = Message.obtain();
            msg.what = mStateScrollContent;
            // 101 starts the looping scroll from savedScrollY, which is still 0 at this point.
            msg.arg1 = 101;
            scrollHandler.sendMessage(msg);
            Message msg2 = Message.obtain();
            msg2.what = mStateScrollBack;
            msg2.arg1 = 101;
            scrollHandler.sendMessage(msg2);
        }
    };

    /**
     * 按下时停止滚动，抬起时继续滚动
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Message msg = Message.obtain();
                    msg.what = mStateScrollContent;
                    msg.arg1 = 103;
                    scrollHandler.sendMessage(msg);
                    break;
                case MotionEvent.ACTION_UP:
                    // 抬起时记录ScrollView当前Y轴位置
                    savedScrollY = scrollView.getScrollY();
                    // 并且重新开始滚动
                    Message msg1 = Message.obtain();
                    msg1.what = mStateScrollContent;
                    msg1.arg1 = 102;
                    scrollHandler.sendMessage(msg1);
                    break;
            }
            // Returning false passes the event on to the ScrollView, so the user can still drag
            // the text while the animator is paused.
            return false;
        }
    };

    private static MyHandler scrollHandler;

    private static class MyHandler extends Handler {

        private WeakReference<MojiTeamIntroduceActivity> activityRef;

        private MyHandler(WeakReference<MojiTeamIntroduceActivity> ref) {
            this.activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            MojiTeamIntroduceActivity parent = activityRef.get();
            // Messages that arrive after the activity has been collected or has begun finishing
            // are dropped.
            if (null != parent && !parent.isFinishing()) {
                switch (msg.what) {
                    case mStateScrollContent:
                        contentHeight = parent.textLayout.getMeasuredHeight() + parent.topView.getMeasuredHeight();
                        scrollToPosition(msg.arg1, contentHeight, parent.scrollView, parent.savedScrollY);
                        break;
                    case mStateScrollBack:
                        // The background scrolls from 0 to the image height minus one spacer
                        // height.
                        scrollBackToPosition(parent.backImage.getMeasuredHeight() - parent.topView.getMeasuredHeight(), parent.scrollBackView);
                        break;
                }
            }
        }
    }

    /**
     * 将背景ScrollView循环滚动到设定的位置
     */
    public static void scrollBackToPosition(int height, ScrollView scrollView2) {
        // Repeats forever over scrollDuration at constant speed, restarting from 0 on each cycle;
        // the touch listener never pauses this animator.
        scrollBackAnimator = ObjectAnimator.ofInt(scrollView2, "scrollY", 0, height);
        scrollBackAnimator.setRepeatCount(ValueAnimator.INFINITE);// 重复
        scrollBackAnimator.setDuration(scrollDuration);
        scrollBackAnimator.setInterpolator(new LinearInterpolator());
        scrollBackAnimator.start();
    }

    /**
     * 将第一个ScrollView的滚动位置滚动到设定的位置
     */
    public static void scrollToPosition(final int what, final int height, final ScrollView scorllView,
                                        float lastScrollY) {

        // what is the arg1 code: 101 starts an endless loop from lastScrollY, 102 runs once for
        // the remaining time only, and 103 cancels the current animator.
        switch (what) {
            case 101:
                // 从指定位置开始循环滚动
                contentAnimator = ObjectAnimator.ofInt(scorllView, "scrollY", (int) lastScrollY, height);
                contentAnimator.setRepeatCount(ValueAnimator.INFINITE);// 重复
                contentAnimator.setDuration(scrollDuration);
                contentAnimator.setInterpolator(new LinearInterpolator());
                contentAnimator.start();
                break;
            case 102: // 手动触屏停止后重新滚动
                // Has no repeat count, so it runs once, from the paused position to height.
                contentAnimator = ObjectAnimator.ofInt(scorllView, "scrollY", (int) lastScrollY, height);
                // 当前进度的比例*滚动总时间就等于当前还需要多长时间的进度
                long left = (int) ((height - lastScrollY) * 1.0 / height * scrollDuration);
                // 根据当前暂停的位置，自动调整需要完成的进度以保证可以继续从暂停的地方滚动
                if (left <= 0) {
                    // 剩余时长不大于0时，从头开始循环滚动
                    scrollToPosition(101, height, scorllView, 0);
                    // The recursive 101 call has already replaced contentAnimator, so the resume
                    // animator built above is left unstarted and gets no end listener.
                    return;
                } else {
                    contentAnimator.setDuration(left);
                }
                contentAnimator.setInterpolator(new LinearInterpolator());// 速度不变
                /*
                 * 动画结束时，如果已经滚动到底，就从初始位置继续循环滚动
                 */
                contentAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A cancel() from a touch or from onPause also reaches onAnimationEnd;
                        // comparing scrollY with contentHeight restarts the loop only when the
                        // pass actually reached the end.
                        if (scorllView.getScrollY() >= contentHeight) {
                            scrollToPosition(101, height, scorllView, 0);
                        }
                    }
                });
                contentAnimator.start();
                break;
            case 103: // 手动触屏停止滚动
                // This is null before the first start message has been handled.
                if (null != contentAnimator) {
                    contentAnimator.cancel();
                }
                break;
        }

    }

    /**
     * 禁止ScrollView的惯性滑动
     */
    public static void setScrollViewNoFling(ScrollView scrollView) {
        try {
            // Uses reflection to set ScrollView's private mMinimumVelocity to 100000, so a release
            // counts as a fling only above that speed. getDeclaredField searches only the runtime
            // class, and any exception is just printed, leaving the normal fling in place.
            Field mField = scrollView.getClass().getDeclaredField("mMinimumVelocity");
            mField.setAccessible(true);
            mField.setInt(scrollView, 100000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animators are static, so they are cancelled, stripped of listeners and set to null
        // here so that they no longer reference the views.
        if (null != contentAnimator) {
            contentAnimator.cancel();
            contentAnimator.removeAllListeners();
            contentAnimator = null;
        }
        if (null != scrollBackAnimator) {
            scrollBackAnimator.cancel();
            scrollBackAnimator.removeAllListeners();
            scrollBackAnimator = null;
        }

        if (null != scrollHandler) {
            // Removes any start or resume messages still queued for this activity.
            scrollHandler.removeCallbacksAndMessages(null);
        }
        if (null != scrollView) {
            scrollView.clearAnimation();
        }
        if (null != scrollBackView) {
            scrollBackView.clearAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the text animator is paused; onResume restarts it with a 102 message.
        if (null != contentAnimator) {
            contentAnimator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstResume) {
            // Resumes from wherever the view was left when the activity paused.
            savedScrollY = scrollView.getScrollY();
            // 自动开始滚动内容
            Message msg = Message.obtain();
            msg.what = mStateScrollContent;
            msg.arg1 = 102;
            scrollHandler.sendMessage(msg);
        }
        firstResume = false;
    }
}
