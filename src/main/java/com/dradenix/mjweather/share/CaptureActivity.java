/*
 * Shows a full-screen sheet that previews a saved screenshot and lets the user share it to
 * whichever channels are available. start() passes the file path, screen type and image height as
 * extras. onCreate reads them, builds the channel grid, loads the file with Picasso and slides
 * both panels in. When the bitmap arrives it is cropped and shown, then written on an IO thread as
 * two share images, and the grid adapter is told whether saving succeeded. close(), called from
 * the cancel button or a grid click, slides the panels out, fades the root view and finishes the
 * activity when the bottom panel's animation ends.
 */
package com.dradenix.mjweather.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.GridView;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.StatusManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.share.view.ScreenPreView;
import com.dradenix.share.view.SharePlatform;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.dorsaren.MJSceneManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class CaptureActivity extends Activity implements View.OnClickListener {
    /**
     * Output files of the two share images built in showCapturedBitmap. The adapter reads the same
     * paths when it builds share content, so both sides must keep to these constants.
     */
    public static final String CAPTURE_PATH = FilePathUtil.getImageDir() + "capture_share.png";
    public static final String CAPTURE_WX_PATH = FilePathUtil.getImageDir() + "capture_wx_share.png";

    private ScreenPreView shotPreview;
    private String captureUrl;
    private ViewGroup bottomContainer;
    private ViewGroup shotContainer;
    /**
     * Distances in pixels that the panels slide. They are set in onCreate before slideIn, and
     * close reuses them so the panels slide out by the same amount.
     */
    private int shotContainerOffset;
    private int bottomContainerOffset;

    private String screenType;


    /**
     * Filled only by initShareChannels and handed to the adapter as it is, so the grid shows these
     * entries in this order.
     */
    private ArrayList<SharePlatform.ShareType> shareTypes = new ArrayList<>();
    private GridView gridView;
    private Resources resources;
    private View rootView;

    private int imageHeight;
    private CaptureGridAdapter adapter;
    /**
     * Picasso holds its Targets by weak reference, so this field keeps the load callback strongly
     * referenced until the bitmap arrives.
     */
    private Target captureTarget;

    /**
     * Scrolls the container's content from 0 to -height over 300 ms, which moves it down by height
     * pixels and out of view. With needFade the root view's alpha follows 1 - fraction, for
     * example 0.75 at fraction 0.25. Without it, the activity finishes when the animation ends.
     * close passes false only for the bottom panel, so that panel's end triggers finish.
     */
    private void slideOut(final ViewGroup container, int height, final boolean needFade) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -height).setDuration(300);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                container.scrollTo(0, (Integer) valueAnimator.getAnimatedValue());
                if (needFade) {
                    rootView.setAlpha(1 - fraction);
                }
            }
        });
        if (!needFade) {
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    finish();
                }
            });
        }
        valueAnimator.start();
    }

    /**
     * Scrolls the content to -height, pushing it down out of view, before making the container
     * visible, so it never flashes at its final position. It then animates back to 0 over 400 ms.
     */
    private void slideIn(final ViewGroup container, int height) {
        container.scrollTo(0, -height);
        container.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(-height, 0).setDuration(400);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                container.scrollTo(0, (Integer) valueAnimator.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * Adds one entry per available channel, in the order WX_FRIEND, WX_TIMELINE, QQ, WB, each with
     * its icon and label. It needs gridView and resources set first, as onCreate does. The column
     * count equals the entry count, so all channels sit in one row: three available channels give
     * three columns. With none available, the empty hint replaces the grid, though an adapter is
     * still set.
     */
    private void initShareChannels() {
        StatusManager statusManager = new StatusManager();

        ShareChannelType channelType = ShareChannelType.WX_FRIEND;
        if (statusManager.isShareChannelAvailable(channelType, this)) {
            SharePlatform.ShareType type = new SharePlatform.ShareType();
            type.iconRes = R.drawable.share_wxfriend;
            type.label = resources.getString(R.string.weixin_friends);
            type.channelType = channelType;
            shareTypes.add(type);
        }
        channelType = ShareChannelType.WX_TIMELINE;
        if (statusManager.isShareChannelAvailable(channelType, this)) {
            SharePlatform.ShareType type = new SharePlatform.ShareType();
            type.iconRes = R.drawable.share_wxgroup;
            type.label = resources.getString(R.string.weixin_friends_circle);
            type.channelType = channelType;
            shareTypes.add(type);
        }
        channelType = ShareChannelType.QQ;
        if (statusManager.isShareChannelAvailable(channelType, this)) {
            SharePlatform.ShareType type = new SharePlatform.ShareType();
            type.iconRes = R.drawable.share_qq;
            type.label = resources.getString(R.string.share_platform3);
            type.channelType = channelType;
            shareTypes.add(type);
        }
        channelType = ShareChannelType.WB;
        if (statusManager.isShareChannelAvailable(channelType, this)) {
            SharePlatform.ShareType type = new SharePlatform.ShareType();
            type.iconRes = R.drawable.share_sina;
            type.label = resources.getString(R.string.manual_share_type0);
            type.channelType = channelType;
            shareTypes.add(type);
        }
        if (shareTypes.isEmpty()) {
            findViewById(R.id.share_empty).setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.share_empty).setVisibility(View.GONE);
            gridView.setNumColumns(shareTypes.size());
        }
        adapter = new CaptureGridAdapter(this, shareTypes, screenType);
        gridView.setAdapter(adapter);
    }

    private TextView cancelButton;


    /**
     * Keeps the top of the bitmap, at the display height scaled from screen width to bitmap width.
     * A 540 px wide bitmap on a 1080 px screen with imageHeight 1600 gives h = 540 / 1080 × 1600 =
     * 800, clamped to the bitmap's own height.
     */
    private void showCapturedBitmap(final Bitmap dstBitmap) {
        int w = dstBitmap.getWidth();
        int h = (int)((float) w / DeviceTool.getScreenWidth() * imageHeight);
        if (h > dstBitmap.getHeight()) {
            h = dstBitmap.getHeight();
        }
        final Bitmap bitmap = Bitmap.createBitmap(dstBitmap, 0, 0, w, h);
        shotPreview.setWidthByRatio(w, h);
        shotPreview.setImageBitmap(bitmap);
        // Writing the two share image files runs on an IO thread, so the UI thread only shows the
        // preview.
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.HIGH) {
            @Override
            public void run() {
                ShareImageControl imageControl = new ShareImageControl(bitmap, MJSceneManager.getInstance().getCurrentScene(), false, CAPTURE_PATH);
                ShareImageControl wxControl = new ShareImageControl(bitmap,MJSceneManager.getInstance().getCurrentScene(), false, CAPTURE_WX_PATH);
                wxControl.setQrCodeRes(R.drawable.screen_shot_wx_qr);
                // The non-short-circuit & means both files are always attempted even if the first
                // fails; saved is true only if both succeed.
                boolean saved = ShareImageManager.createShareImage(CaptureActivity.this, imageControl) &
                                ShareImageManager.createShareImage(CaptureActivity.this, wxControl);
                // This callback into the adapter runs on the IO thread, not the UI thread.
                if (adapter != null) {
                    adapter.onImagesSaved(saved);
                }
            }
        }, ThreadType.IO_THREAD);
    }

    /**
     * Opens the sheet only for a non-empty path and a caller that is not finishing. The zero
     * transition turns off the system animation because the sheet animates its own panels in.
     */
    public static void start(Activity context, String url, String screenType, int height) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (context != null && !context.isFinishing()) {
            Intent intent = new Intent(context, CaptureActivity.class);
            // SINGLE_TOP reuses an instance already on top instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("capture_url", url);
            intent.putExtra("screen_type", screenType);
            intent.putExtra("img_height", height);

            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        }
    }

    /**
     * Both animations take 300 ms. Only the bottom panel's animation ends the activity, while the
     * shot panel's fades the whole root view.
     */
    public void close() {
        slideOut(bottomContainer, bottomContainerOffset, false);
        slideOut(shotContainer, shotContainerOffset, true);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, so leaving the activity also skips the system transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.capture_cancel:
                close();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, which Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        captureUrl = intent.getStringExtra("capture_url");
        // finish() only marks the activity to close; the rest of onCreate still runs.
        if (TextUtils.isEmpty(captureUrl)) {
            finish();
        }
        screenType = intent.getStringExtra("screen_type");
        // Without the extra, the full screen height is used, so the crop keeps a height in screen
        // proportion.
        imageHeight = intent.getIntExtra("img_height", DeviceTool.getScreenHeight());

        EventManager.getInstance().onEvent(EVENT_TAG.SCREENSHOT_SHARE_ALERT_SHOW, screenType);
        setContentView(R.layout.activity_capture);
        rootView = findViewById(R.id.capture_root);
        resources = AppDelegate.getAppContext().getResources();

        gridView = findViewById(R.id.gv_capture);
        cancelButton = findViewById(R.id.capture_cancel);
        cancelButton.setOnClickListener(this);
        shotPreview = findViewById(R.id.shot_view);
        bottomContainer = findViewById(R.id.bottom);
        shotContainer = findViewById(R.id.shot_container);
        MJLogger.debug("CaptureActivity", "onCreate: " + imageHeight);

        initShareChannels();

        Picasso.with(AppDelegate.getAppContext())
                .load("file://" + captureUrl)
                .into(captureTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        showCapturedBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        MJLogger.warn("CaptureActivity", "onBitmapFailed:" + drawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        MJLogger.warn("CaptureActivity", "onBitmapFailed:" + drawable);
                    }
                });
        shotContainerOffset = DeviceTool.dpToPx(35.0F);
        // The bottom panel slides by the summed heights of its tip, grid and cancel rows, so it
        // starts out of view.
        bottomContainerOffset = resources.getDimensionPixelOffset(R.dimen.capture_tip)
                + resources.getDimensionPixelOffset(R.dimen.capture_gv)
                + resources.getDimensionPixelOffset(R.dimen.capture_cancel);
        // Both panels start together and move over the same 400 ms: the shot panel by 35 dp, the
        // bottom panel by its summed offset.
        slideIn(shotContainer, shotContainerOffset);
        slideIn(bottomContainer, bottomContainerOffset);

    }
}
