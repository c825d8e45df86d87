/*
 * Shows a full-screen pager of pictures passed in by intent, with a position indicator, a save
 * button and animated entry and exit. onCreate keeps the saved state, and initView reads the views
 * and extras and starts the enter transition. When that transition ends, it creates
 * PreViewImageAdapter and pages to the start index; the adapter reports when the start image has
 * loaded so the placeholder thumbnail and progress bar can go. dispatchTouchEvent sits in front of
 * every touch: a one-finger vertical drag scales and moves the pager and thumbnail and dismisses
 * past a threshold, and a quick tap exits unless a second tap follows within 300 ms. Each exit
 * goes through exitWithAnimation, which plays the ExitActivityTransition kept from the entry,
 * offset by how far the user paged.
 */
package com.dradenix.mjweather.typhoon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

import com.dradenix.base.MJActivity;
import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.imageview.TouchImageView;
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
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 预览大图
 */
public class PreViewImageActivity extends MJActivity implements PreViewImageAdapter.OnLoadFinishListener {


    /**
     * Extra keys shared with LiveTabFragment, which puts the picture list and the tapped position
     * under them.
     */
    public static final String EXTRA_DATA_PICTURE_LIST = "extra_data_picture_list";
    public static final String EXTRA_DATA_POSITION = "extra_data_position";

    private ArrayList<IPicture> pictures = new ArrayList<>();
    private int startIndex;
    /**
     * currentIndex is the page shown now, used by the save button; startIndex stays the entry
     * position, from which the exit offset is measured.
     */
    private int currentIndex;
    private Bundle savedState;
    private ImageView saveButton;
    private View bottomView, contentLayout;
    private ImageView thumbView;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private TextView indicator;
    private PreViewImageAdapter pagerAdapter;
    private ExitActivityTransition exitTransition;
    /**
     * dragProgress is 0 when no drag is active; any other value means the pager and thumbnail
     * follow the finger and touches are not passed to the children.
     */
    private float downX, downY, dragProgress;
    /**
     * Set when a second finger goes down, cleared on release.
     */
    private boolean dragging = false;
    private long downTime;
    /**
     * firstTapTime marks a pending single tap; lastTapTime turns non-zero when a second tap or a
     * touch on a zoomed image arrives before the pending exit runs.
     */
    long firstTapTime = 0;
    long lastTapTime = 0;

    protected void setupListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pictures != null && pictures.size() > 0) {
                    indicator.setText(position + 1 + "/" + pictures.size());
                }
                // thumbView keeps the current page's picture, loaded with no placeholder or fade,
                // so exitWithAnimation can show it in place of the pager.
                RequestCreator requestCreator = Picasso.with(PreViewImageActivity.this).load(pictures.get(position).url());
                requestCreator.config(Bitmap.Config.RGB_565);
                requestCreator.centerInside();
                requestCreator.fit();
                requestCreator.noFade();
                requestCreator.noPlaceholder();
                requestCreator.into(thumbView);
                // Example: entering at page 2 and swiping to page 4 sets the offset to 2.
                exitTransition.setMoveOffset(position - startIndex);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save goes ahead only when Utils.isFastClick() returns true.
                if (!Utils.isFastClick()) {
                    return;
                }
                final IPicture waterMarkPicture = pictures.get(currentIndex);
                progressBar.setVisibility(View.VISIBLE);
                // The progress bar stays up until saveWithWatermark runs the given Runnable.
                ImageUtils.saveWithWatermark(waterMarkPicture.url(), R.drawable.water_mark_moji_logo_v1,
                        ImageUtils.WATERMARK_TYPE, waterMarkPicture.getNick(), new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                JSONObject jsonObject = new JSONObject();
                // If put fails, the event is still sent, with an empty object.
                try {
                    jsonObject.put("property3", waterMarkPicture.id());
                } catch (JSONException e) {}
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PIC_SAVE_CLICK, "2",jsonObject);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until initView has found the views, touches go straight through.
        if (bottomView == null || viewPager == null) {
            return super.dispatchTouchEvent(ev);
        }
        // While the current image is zoomed, each touch goes to the children unchanged so the
        // image can pan, and lastTapTime is set so a pending single-tap exit is dropped.
        if (isCurrentImageZoomed()) {
            lastTapTime = SystemClock.uptimeMillis();
            return super.dispatchTouchEvent(ev);
        } else {
            lastTapTime = 0;
        }
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // With two fingers down, moves pass through while no drag is active and are
                // swallowed if a drag had already begun.
                if (dragging) {
                    if (dragProgress != 0) {
                        return false;
                    }
                    break;
                }
                float x = ev.getX();
                float y = ev.getY();
                float xMove = Math.abs(x - downX);
                float yMove = Math.abs(y - downY);
                // A drag starts only when the finger has moved under 2 dp sideways and more than
                // 1.8 times as far vertically; the starting move only sets dragProgress, and the
                // transform comes from the next move.
                if (dragProgress == 0) {
                    if (xMove < DeviceTool.dpToPx(2.0F)) {
                        if (xMove * 1.8f < yMove) {
                            dragProgress = yMove * 2 / DeviceTool.getScreenHeight();
                        }
                    }
                } else {
                    // Progress is twice the vertical distance over the screen height; example: 300
                    // px down on a 2000 px screen gives 0.3, so pager and thumbnail scale to 0.7
                    // and the bottom view fades to 0.7 alpha.
                    dragProgress = yMove * 2 / DeviceTool.getScreenHeight();
                    applyDragTransform(1.0f - dragProgress, x - downX, y - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release inside the save button's bounds resets any drag and is dispatched
                // normally so the button gets its click.
                if (isTouchOnImage(ev)) {
                    applyDragTransform(1.0f, 0.0f, 0.0f);
                    dragProgress = 0;
                    dragging = false;
                    return super.dispatchTouchEvent(ev);
                }
                x = ev.getX();
                y = ev.getY();
                long timeMove = System.currentTimeMillis() - downTime;
                // A release within 300 ms and within 8 dp of the down point on both axes counts as
                // a tap.
                if (timeMove < 300 && Math.abs(x - downX) < DeviceTool.dpToPx(8.0F) && Math.abs(y - downY) < DeviceTool.dpToPx(8.0F)) {
                    handleTapGesture();
                } else {
                    // Past 0.25 (0.3 in the example above) the release starts the exit; below it,
                    // everything snaps back to full size.
                    if (dragProgress > 0.25f) {
                        exitWithAnimation();
                    } else {
                        applyDragTransform(1.0f, 0.0f, 0.0f);
                    }
                }
                dragProgress = 0;
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = true;
                break;
        }
        // While a drag is active, events are kept from the children and false is returned;
        // ACTION_UP resets dragProgress first, so the release itself still reaches them.
        return dragProgress == 0 && super.dispatchTouchEvent(ev);
    }

    /**
     * progress serves both as the bottom view's alpha and as the scale of pager and thumbnail; (1,
     * 0, 0) restores the untouched layout.
     */
    private void applyDragTransform(float progress, float translationX, float translationY) {
        bottomView.setAlpha(progress);
        viewPager.setTranslationX(translationX);
        viewPager.setTranslationY(translationY);
        viewPager.setScaleX(progress);
        viewPager.setScaleY(progress);
        thumbView.setTranslationX(translationX);
        thumbView.setTranslationY(translationY);
        thumbView.setScaleX(progress);
        thumbView.setScaleY(progress);
    }

    private void exitWithAnimation() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (saveButton != null) {
            saveButton.setVisibility(View.GONE);
        }
        if (bottomView != null) {
            bottomView.setBackgroundResource(R.color.transparent);
        }
        // The pager is hidden and thumbView, holding the current picture from onPageSelected, is
        // shown; the exit starts from a ViewState built from thumbView as it now stands.
        thumbView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        exitTransition.exitToState(this, new ViewState(thumbView));
    }

    private boolean isCurrentImageZoomed() {
        // The center is in the pager's scroll coordinates, the same space as each child's left and
        // right.
        int center = viewPager.getScrollX() + viewPager.getWidth() / 2;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            // The child that covers the middle of the visible area is the current page. A
            // TouchImageView there is checked; anything else counts as not zoomed.
            View child = viewPager.getChildAt(i);
            if (child instanceof TouchImageView && child.getLeft() <= center && center < child.getRight()) {
                return ((TouchImageView) child).isZoomed();
            }
        }
        return false;
    }

    /**
     * The single-tap exit waits so a double tap can zoom instead. Example: a tap at 0 ms sets
     * firstTapTime and starts a 300 ms wait; a second tap at 200 ms only sets lastTapTime, so no
     * exit is posted and both times are cleared.
     */
    private void handleTapGesture() {
        if (firstTapTime > 0) {
            lastTapTime = SystemClock.uptimeMillis();
            return;
        }
        firstTapTime = SystemClock.uptimeMillis();
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    if (lastTapTime == 0) {
                        // The wait runs on a pool thread, so the exit is posted back to the UI
                        // thread through bottomView.
                        bottomView.post(new Runnable() {
                            @Override
                            public void run() {
                                exitWithAnimation();
                            }
                        });
                    }
                    firstTapTime = 0;
                    lastTapTime = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isTouchOnImage(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The event's coordinates are compared with the save button's left, top, right and bottom,
        // which are relative to the button's parent.
        int minX = saveButton.getLeft();
        int maxX = saveButton.getRight();
        int minY = saveButton.getTop();
        int maxY = saveButton.getBottom();
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    protected void initView() {
        saveButton = (ImageView) findViewById(R.id.download_picture);
        bottomView = findViewById(R.id.bottom_view);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        contentLayout = findViewById(R.id.content_layout);
        viewPager = (ViewPager) findViewById(R.id.vp_image);
        indicator = (TextView) findViewById(R.id.view_indicator);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // pictures is null when the extra is missing; the adapter's getCount then gives 0.
        pictures = intent.getParcelableArrayListExtra(EXTRA_DATA_PICTURE_LIST);
        // A missing position defaults to 0.
        currentIndex = startIndex = intent.getIntExtra(EXTRA_DATA_POSITION, 0);
        if (pictures != null && pictures.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            // The indicator appears only for more than one picture; it starts at 1 and
            // onPageSelected rewrites it on each page change.
            indicator.setText(1 + "/" + pictures.size());
        }
        startEnterTransition();
    }

    private void startEnterTransition() {
        ActivityTransition transition = ActivityTransition.from(getIntent());
        transition.setDuration(300);
        transition.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The pager is built only after the entry animation ends, so the animated
                // thumbnail is all that shows until then; the progress bar stays up until
                // loadFinish.
                progressBar.setVisibility(View.VISIBLE);
                pagerAdapter = new PreViewImageAdapter(getApplicationContext(), pictures, startIndex);
                pagerAdapter.setLoadFinishListener(PreViewImageActivity.this);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(startIndex);
            }
        });
        transition.setTargetView(thumbView);
        transition.enableFixedRatio();
        // The returned exit transition is kept for onPageSelected and exitWithAnimation;
        // savedState comes from onCreate.
        exitTransition = transition.start(savedState);
    }

    @Override
    public void loadFinish() {
        thumbView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        setContentView(R.layout.layout_pre_view_image);
        initView();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the adapter's pending image requests and drops its listener, then detaches it
        // from the pager.
        if (viewPager != null && pagerAdapter != null) {
            pagerAdapter.release();
            viewPager.setAdapter(null);
            pagerAdapter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the animated exit instead of finishing at once; true is returned for every
        // key, so none reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
        }
        return true;
    }
}
