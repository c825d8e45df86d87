/*
 * Shows a full-screen image preview with a close button by adding an inflated view straight to the
 * activity's window manager, outside the normal layout. show builds the window parameters,
 * inflates the view and loads the image into it. The close button calls dismiss, which removes the
 * view and clears all window state, so the next show starts from scratch. The showing flag stops a
 * second preview from stacking on an open one.
 */
package com.dradenix.mjweather.weathercorrect.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dradenix.mjweather.R;
import com.squareup.picasso.Picasso;

public class DetailImagePreview {
    private Activity activity;
    private String imageUrl;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View previewView;
    private boolean showing;

    public DetailImagePreview(Activity activity) {
        this.activity = activity;
    }

    /**
     * The window manager, layout parameters and view are all cleared, so show rebuilds each of
     * them on its next call.
     */
    private void dismiss() {
        showing = false;
        if (previewView != null) {
            windowManager.removeView(previewView);
        }
        windowManager = null;
        layoutParams = null;
        previewView = null;
    }

    private void createPreviewView() {
        previewView = LayoutInflater.from(activity).inflate(R.layout.view_correct_photo_preview, null);
        ClickListner clickListner = new ClickListner();
        View closeBtn = previewView.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(clickListner);
        ImageView photoView = previewView.findViewById(R.id.iv_preview);
        Picasso.with(activity).load(imageUrl).into(photoView);
    }

    public void show(String imageUrl) {
        // With no activity there is no window to add to, so the call returns without showing
        // anything.
        if (activity == null) {
            showing = false;
            return;
        }
        // While a preview is open, later calls are ignored, including calls with a different URL.
        if (showing) {
            return;
        }
        this.imageUrl = imageUrl;
        showing = true;
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The preview fills the whole window in both directions from the top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        createPreviewView();
        try {
            // A finishing activity is skipped, so the view is not added to a window that is going
            // away.
            if (!activity.isFinishing()) {
                windowManager.addView(previewView, layoutParams);
                previewView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles only the close button. Clicks on any other view are ignored.
     */
    class ClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_close) {
                dismiss();
            }
        }
    }
}
