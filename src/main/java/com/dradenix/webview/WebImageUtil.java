/*
 * Adds long-press image saving to a WebView. bindWebView replaces the view's touch listener with a
 * gesture detector. A long press on an image hit passes the image address to the shared
 * ImageSaveDialog and shows it, and each new touch-down first dismisses the dialog. One dialog per
 * instance is reused, so each long press overwrites its pending URL.
 */
package com.dradenix.webview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.dradenix.tool.log.MJLogger;

/**
 * WebView 长按图片弹出保存对话框
 */
public class WebImageUtil {
    private final ImageSaveDialog saveDialog;
    private final Context context;

    public WebImageUtil(FragmentActivity activity) {
        // The gesture detector gets the application context, while the dialog is built from the
        // activity, because a dialog needs an activity window to show.
        context = activity.getApplicationContext();
        saveDialog = new ImageSaveDialog(activity);
    }

    public void dismissDialog() {
        saveDialog.dismiss();
    }

    public void bindWebView(WebView webView) {
        GestureDetector.SimpleOnGestureListener actionGuesture = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dismissDialog();
                return super.onDown(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                try {
                    WebView.HitTestResult result = webView.getHitTestResult();
                    // Only plain images and images inside links qualify; all other hit types are
                    // ignored.
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        String url = result.getExtra();
                        setImageUrl(url);
                        showDialog();
                    }
                } catch (Exception ex) {
                    MJLogger.e("WebView", ex);
                }
                super.onLongPress(e);
            }
        };
        final GestureDetector actionGestureListener = new GestureDetector(context, actionGuesture);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning the detector's result lets touches it does not consume fall through to
                // the WebView's own scrolling and clicks.
                return actionGestureListener.onTouchEvent(motionEvent);
            }
        });

    }

    public void setImageUrl(String url) {
        saveDialog.setImageUrl(url);
    }

    public void showDialog() {
        // Skips show() when the dialog is already visible, so repeated long presses only update
        // the URL.
        if (!saveDialog.isShowing()) {
            saveDialog.show();
        }
    }
}
