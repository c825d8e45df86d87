/*
 * Keeps one shared meter that adds a TextView as an overlay window and registers itself as a
 * Choreographer frame callback. doFrame counts frames, and each time a second has passed it writes
 * the count into the view; it then re-posts itself. hideFpsWindow removes both the callback and
 * the view. fpsView doubles as the shown flag: when it is non-null the window is up and doFrame
 * keeps counting.
 */
package com.dradenix.tool.fps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradenix.tool.fps.ui.FPSTouchListener;

/**
 * Developer console frame meter: a draggable floating window that shows the frames drawn in the
 * last second. Needs the overlay permission; without it nothing is shown.
 */
public class FPSMeter implements Choreographer.FrameCallback {

    private static FPSMeter sInstance;

    private TextView fpsView;
    private long windowStartNanos;
    private int frames;

    public static synchronized FPSMeter getInstance() {
        if (sInstance == null) {
            sInstance = new FPSMeter();
        }
        return sInstance;
    }

    /**
     * @return true when the window shows (already or now), false without the overlay permission
     */
    public boolean showFpsWindow(Context context) {
        // Before Android M there is no runtime permission check, so only a null context stops it
        // there.
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return false;
        }
        // A second call while the window is shown adds no second window.
        if (fpsView != null) {
            return true;
        }
        // The application context keeps the window independent of the calling activity.
        Context app = context.getApplicationContext();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is required from Android O on, and FLAG_NOT_FOCUSABLE lets keys
        // and focus go to the app beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        fpsView = new TextView(app);
        fpsView.setTextColor(Color.WHITE);
        fpsView.setBackgroundColor(0x99000000);
        fpsView.setText("-- fps");
        fpsView.setOnTouchListener(new FPSTouchListener(params, windowManager,
                new GestureDetector(app, new GestureDetector.SimpleOnGestureListener())));
        windowManager.addView(fpsView, params);
        // The counters are reset before the first callback, so a new showing doesn't reuse the
        // last window's count.
        frames = 0;
        windowStartNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
        return true;
    }

    public static void hideFpsWindow(Context context) {
        FPSMeter meter = getInstance();
        if (meter.fpsView == null || context == null) {
            return;
        }
        // The callback is removed before the view, and the null check in doFrame covers a frame
        // that was already queued.
        Choreographer.getInstance().removeFrameCallback(meter);
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(meter.fpsView);
        meter.fpsView = null;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (fpsView == null) {
            return;
        }
        // 0 marks that no counting window has started, so the first frame opens one.
        if (windowStartNanos == 0) {
            windowStartNanos = frameTimeNanos;
        }
        frames++;
        // At 60 Hz the first readout also counts the frame that opened the window, so it shows
        // about 61. After that, the closing frame opens the next window without being counted
        // again, so readings are about 60.
        if (frameTimeNanos - windowStartNanos >= 1000000000L) {
            fpsView.setText(frames + " fps");
            frames = 0;
            windowStartNanos = frameTimeNanos;
        }
        // A frame callback fires once, so the meter posts itself again every frame until it is
        // removed.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
