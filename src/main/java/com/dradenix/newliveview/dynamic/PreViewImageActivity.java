/*
 * Shows a full-screen, swipeable gallery of the IPicture list passed in the intent, starting at
 * the given position. initView reads the extras and calls startEnterTransition, which animates
 * thumbView and only creates the pager adapter once that animation ends. dispatchTouchEvent turns
 * a vertical drag into shrinking and moving the pager and thumbnail, and exits through
 * exitWithAnimation when the drag is released far enough. A single tap also exits, after handleTap
 * waits out a double-tap window. exitWithAnimation relies on exitTransition, which is only
 * assigned in startEnterTransition.
 */
package com.dradenix.newliveview.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.imageview.TouchImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.prelollipop.ActivityTransition;
import com.dradenix.prelollipop.ExitActivityTransition;
import com.dradenix.prelollipop.ViewState;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;
import com.dradenix.tool.thread.MJPools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PreViewImageActivity extends BaseLiveViewActivity implements PreViewImageAdapter.OnLoadFinishListener {
    /**
     * The position extra defaults to 0 when absent.
     */
    public static final String EXTRA_DATA_POSITION = "extra_data_position";
    public static final String EXTRA_DATA_PICTURE_LIST = "extra_data_picture_list";

    /**
     * First page shown; page offsets for the exit transition are measured from it, and only its
     * image load reports loadFinish.
     */
    private int initialPosition;
    private ArrayList<IPicture> pictures = new ArrayList<>();
    /**
     * Page the download button saves; updated on each page selection.
     */
    private int currentPosition;

    private ViewPager viewPager;
    private PreViewImageAdapter pagerAdapter;
    private TextView indicatorView;
    private ProgressBar progressBar;
    private ExitActivityTransition exitTransition;
    /**
     * Held until startEnterTransition passes it to ActivityTransition.start.
     */
    private Bundle savedState;
    private View bottomView;
    private ImageView downloadButton;
    private View contentLayout;
    private ImageView thumbView;

    /**
     * 多指操作
     */
    private boolean isMultiTouch = false;

    /**
     * Zero means no drag is in progress; otherwise twice the vertical drag distance over screen
     * height, and also used as the drag's scale and alpha via 1 - dragProgress.
     */
    private float dragProgress;
    private float downX;
    private float downY;
    private long downTime;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        setContentView(R.layout.layout_pre_view_image);
    }

    @Override
    protected void initView() {
        downloadButton = (ImageView) findViewById(R.id.download_picture);
        bottomView = findViewById(R.id.bottom_view);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        progressBar = findViewById(R.id.pb_progress);
        contentLayout = findViewById(R.id.content_layout);
        viewPager = findViewById(R.id.vp_image);
        indicatorView = findViewById(R.id.view_indicator);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        pictures = intent.getParcelableArrayListExtra(EXTRA_DATA_PICTURE_LIST);
        currentPosition = initialPosition = intent.getIntExtra(EXTRA_DATA_POSITION, 0);
        // The page indicator is only shown for more than one picture.
        if (pictures != null && pictures.size() > 1) {
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.setText("1/" + pictures.size());
        }
        startEnterTransition();
    }

    @Override
    protected void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pictures != null && pictures.size() > 0) {
                    indicatorView.setText(position + 1 + "/" + pictures.size());
                }
                // thumbView follows the selected page so the exit animation shows the current
                // picture rather than the first one.
                Picasso.with(PreViewImageActivity.this).load(pictures.get(position).url()).config(Bitmap.Config.RGB_565).centerInside().fit().noFade().noPlaceholder().into(thumbView);
                // Passes the distance from the first page to the exit transition, e.g. now on page
                // 4 after opening on page 2 gives 2.
                exitTransition.setMoveOffset(position - initialPosition);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastClick()) {
                    return;
                }
                IPicture iPicture = pictures.get(currentPosition);
                // The progress bar stays visible until the Runnable given to
                // saveImageWithWatermark hides it.
                progressBar.setVisibility(View.VISIBLE);
                ImageUtils.saveImageWithWatermark(iPicture.url(), R.drawable.water_mark_moji_logo_v1, ImageUtils.WATERMARK_STYLE, iPicture.getNick(), new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                // A JSONException only leaves property3 out; the save event is still sent.
                JSONObject logJson = new JSONObject();
                try {
                    logJson.put("property3", iPicture.id());
                } catch (JSONException e) {

                }
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PIC_SAVE_CLICK, "2", logJson);
            }
        });
    }

    /**
     * A zoomed image must keep its own gestures, so drag-to-dismiss is skipped then. The page is
     * found as the child under the pager's horizontal centre, because child order need not match
     * adapter positions.
     */
    private boolean isCurrentImageZoomed() {
        // Example: scrollX 2160 and width 1080 give centre 2700, so the child whose left is at
        // most 2700 and whose right is above 2700 is the visible page.
        int child = viewPager.getChildCount();
        int center = viewPager.getScrollX() + viewPager.getWidth() / 2;
        for (int index = 0; index < child; index++) {
            View view = viewPager.getChildAt(index);
            if (view instanceof TouchImageView && view.getLeft() <= center && center < view.getRight()) {
                return ((TouchImageView) view).isZoomed();
            }
        }
        return false;
    }

    /**
     * alpha doubles as the scale factor, and pager and thumbnail get the same translation and
     * scale so they move as one; calling it with (1, 0, 0) restores the rest state.
     */
    private void applyDragTransform(float alpha, float dx, float dy) {
        bottomView.setAlpha(alpha);

        viewPager.setTranslationX(dx);
        viewPager.setTranslationY(dy);

        viewPager.setScaleX(alpha);
        viewPager.setScaleY(alpha);

        thumbView.setTranslationX(dx);
        thumbView.setTranslationY(dy);

        thumbView.setScaleX(alpha);
        thumbView.setScaleY(alpha);
    }

    /**
     * Hides the controls, swaps the pager content for thumbView, and lets the exit transition
     * animate thumbView back to its starting state.
     */
    private void exitWithAnimation() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
        if (bottomView != null) {
            bottomView.setBackgroundResource(R.color.transparent);
        }
        thumbView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        exitTransition.exitToState(this, new ViewState(thumbView));
    }

    /**
     * Returns true when the touch point lies within the download button's bounds, edges included;
     * ACTION_UP uses it to let presses on the button reach it.
     */
    private boolean isInsideImage(MotionEvent ev) {
        float touchX = ev.getX();
        float touchY = ev.getY();

        int left = downloadButton.getLeft();
        int right = downloadButton.getRight();
        int top = downloadButton.getTop();
        int bottom = downloadButton.getBottom();

        return (touchX >= left && touchX <= right && touchY >= top && touchY <= bottom);
    }

    /**
     * A nonzero lastTapTime means a tap is waiting out its 300 ms window. A nonzero lastTouchTime,
     * set by a second tap or by a touch on a zoomed image, cancels that pending exit.
     */
    long lastTapTime = 0;
    long lastTouchTime = 0;

    /**
     * The first tap starts a background wait. If nothing sets lastTouchTime within 300 ms, the
     * exit runs; either way both timestamps are reset afterwards.
     */
    private void handleTap() {

        // 双击事件
        if (lastTapTime > 0) {
            lastTouchTime = SystemClock.uptimeMillis();
            return;
        }
        lastTapTime = SystemClock.uptimeMillis();
        // 检测双击
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    if (lastTouchTime == 0) {
                        // The exit is posted to bottomView so the view changes run on the UI
                        // thread, not the pool thread.
                        bottomView.post(new Runnable() {
                            @Override
                            public void run() {
                                // 触发返回事件
                                exitWithAnimation();
                            }
                        });
                    }
                    lastTapTime = 0;
                    lastTouchTime = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Before initView has bound the views, events go through unchanged.
        if (bottomView == null || viewPager == null) {
            return super.dispatchTouchEvent(ev);
        }

        // 放大实情况下，Viewpager的滑动事件会拦截Touchimageview的事件
        // Viewpager把事件交由PreViewImageActivity处理
        // 缩放情况下，上下滑需要交由Touchimageview处理
        if (isCurrentImageZoomed()) {
            // Touching a zoomed image also cancels a pending single-tap exit.
            lastTouchTime = SystemClock.uptimeMillis();
            return super.dispatchTouchEvent(ev);
        }

        lastTouchTime = 0;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = System.currentTimeMillis();
                break;

            // Once a second finger lands, single-finger drag handling is off until ACTION_UP
            // clears the flag.
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouch = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // 双指操作，由父控件处理
                if (isMultiTouch) {
                    // With no drag under way the gesture goes to the children, for pinch zoom;
                    // mid-drag the event is withheld, so the drag freezes.
                    if (dragProgress == 0) {
                        return super.dispatchTouchEvent(ev);
                    } else {
                        return false;
                    }
                }

                float moveX = ev.getX();
                float moveY = ev.getY();
                float absMoveX = Math.abs(moveX - downX);
                float absMoveY = Math.abs(moveY - downY);
                if (dragProgress == 0) {
                    // A drag starts only when horizontal movement is under 2 dp and vertical
                    // movement exceeds 1.8 times the horizontal, e.g. 1 px across and 5 px down.
                    // The first transform is applied on the next move.
                    if (absMoveX < DeviceTool.dpToPx(2f) && absMoveX * 1.8f < absMoveY) {
                        dragProgress = absMoveY * 2f / DeviceTool.getScreenHeight();
                    }
                } else {
                    // Example: a 480 px vertical drag on a 1920 px screen gives 0.5, so the views
                    // shrink to half size and half alpha.
                    dragProgress = absMoveY * 2f / DeviceTool.getScreenHeight();
                    applyDragTransform(1f - dragProgress, moveX - downX, moveY - downY);
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release over the download button resets any drag and dispatches normally, so
                // the button's click fires.
                if (isInsideImage(ev)) {
                    applyDragTransform(1f, 0, 0);
                    dragProgress = 0;
                    isMultiTouch = false;
                    return super.dispatchTouchEvent(ev);
                }

                float upX = ev.getX();
                float upY = ev.getY();
                // A tap is under 300 ms and within 8 dp on both axes. Otherwise a progress above
                // 0.25, meaning a vertical drag over an eighth of the screen height, exits, and
                // anything less snaps back.
                if (System.currentTimeMillis() - downTime < 300 && Math.abs(upX - downX) < DeviceTool.dpToPx(8f) && Math.abs(upY - downY) < DeviceTool.dpToPx(8f)) {
                    handleTap();
                } else if (dragProgress > 0.25f) {
                    exitWithAnimation();
                } else {
                    applyDragTransform(1f, 0, 0);
                }
                dragProgress = 0;
                isMultiTouch = false;
                break;
        }
        // While dragging, events are kept from the pager so it does not also page sideways.
        if (dragProgress == 0) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public void loadFinish() {
        thumbView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the adapter's pending image requests, drops its listener, and detaches it from
        // the pager.
        if (viewPager != null && pagerAdapter != null) {
            pagerAdapter.release();
            viewPager.setAdapter(null);
            pagerAdapter = null;
        }
    }

    /**
     * Animates thumbView from the transition data carried in the intent over 300 ms. The pager is
     * only filled in onAnimationEnd, so page images start loading after the animation, and the
     * returned exit transition is kept for exitWithAnimation.
     */
    private void startEnterTransition() {
        ActivityTransition activityTransition = ActivityTransition.from(getIntent());
        activityTransition.setDuration(300);
        activityTransition.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.VISIBLE);
                pagerAdapter = new PreViewImageAdapter(getApplicationContext(), pictures, initialPosition);
                pagerAdapter.setOnLoadFinishListener(PreViewImageActivity.this);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(initialPosition);
            }
        })
                .setTargetView(thumbView)
                .enableFixedRatio();
        exitTransition = activityTransition.start(savedState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back triggers the animated exit; every key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        } else {
            return true;
        }
    }
}
