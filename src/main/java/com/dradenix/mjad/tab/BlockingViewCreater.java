/*
 * Builds the full-screen blocking pop-up in two steps that the caller chains. First,
 * createBlockingView inflates the pop-up layout, sizes the main image from the loaded AdBlocking
 * drawable, binds the ad tag, and adds a 35dp close button placed by close_button_position.
 * Second, createBlockingDialog or createDialog puts the returned root into a borderless,
 * full-screen Dialog. Before the first step, AdBlocking.blocking must already be loaded, and
 * mBlockingControl must be set whenever the layout has a tag view. Every method is static and
 * keeps no state between calls.
 */
package com.dradenix.mjad.tab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.mjad.view.AdTagViewResize;
import com.dradenix.tool.DeviceTool;

public class BlockingViewCreater {

    /**
     * Only delegates to createDialog; the annotation silences the lint InlinedApi check for this
     * method.
     */
    @SuppressLint("InlinedApi")
    public static Dialog createBlockingDialog(Context context, View dialogContent) {
        return createDialog(context, dialogContent);
    }

    /**
     * Uses the alarm-alert theme, clears the decor padding and sets MATCH_PARENT on both axes so
     * the content fills the whole window. A touch outside does not dismiss the dialog, so the
     * close button or back key must do it.
     */
    public static Dialog createDialog(Context context, View dialogContent) {
        Dialog dialog = new Dialog(context, R.style.Theme_alarm_alert);
        Window window = dialog.getWindow();
        DeviceTool.setTranslucentStatusBar(window);
        if (window != null) {
            // Without zero padding, the decor's default insets would leave a margin around content
            // that is meant to cover the screen.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        dialog.setContentView(dialogContent);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The caller gets the views in a BlockingView holder so it can attach click handlers and hand
     * root to createDialog.
     */
    @Nullable
    public static BlockingView createBlockingView(Context context, AdBlocking adBlocking) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so root gets no layout params of its own. The children keep
        // their RelativeLayout params, and later code relies on that by casting them.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dialog_ad_blocking, null);
        ImageView blockingImage = root.findViewById(R.id.iv_blocking);
        AdTagView adTagView = (AdTagViewResize) root.findViewById(R.id.adTextWithTagView);
        RelativeLayout.LayoutParams layoutParams;
        ImageView closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = DeviceTool.dpToPx(35.0F);
        layoutParams.height = DeviceTool.dpToPx(35.0F);
        // Rules point at R.id.iv_blocking, so they only take effect because the button is added to
        // the same RelativeLayout root as the image.
        applyClosePosition(adBlocking.close_button_position, layoutParams);

        // set close
        if (adBlocking.close != null) {
            closeButton.setImageDrawable(adBlocking.close);
        } else {
            closeButton.setImageResource(R.drawable.icon_ad_close_white);
        }

        if (adTagView != null) {
            // When the layout has a tag view, mBlockingControl must be non-null, because its ad
            // info feeds the tag.
            AdCommon adCommon = adBlocking.mBlockingControl.getAdInfo();
            adTagView.setAdCommon(adCommon);
            adTagView.refresh();
        }

        closeButton.setLayoutParams(layoutParams);
        root.addView(closeButton);

        if (blockingImage.getLayoutParams() != null) {
            layoutParams = ((RelativeLayout.LayoutParams) blockingImage.getLayoutParams());
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            blockingImage.setLayoutParams(layoutParams);
        }
        // The width is capped at BLOCKING_WIDTH, otherwise it is half the intrinsic width times
        // screen density. Example: intrinsic 600 at density 3 gives 900, so with BLOCKING_WIDTH
        // 780 the width is 780.
        layoutParams.width = (int) Math.min(AdBlocking.BLOCKING_WIDTH, adBlocking.blocking.getIntrinsicWidth() * DeviceTool.getScreenDensity() / 2.0F);
        // The height keeps the drawable's aspect ratio using integer math. Continuing the example,
        // with intrinsic height 800: 780*800/600 = 1040.
        layoutParams.height = layoutParams.width * adBlocking.blocking.getIntrinsicHeight() / adBlocking.blocking.getIntrinsicWidth();
        blockingImage.setImageDrawable(adBlocking.blocking);

        BlockingView viewHolder = new BlockingView();
        viewHolder.root = root;
        viewHolder.blockingImage = blockingImage;
        viewHolder.closeButton = closeButton;
        return viewHolder;
    }

    /**
     * Position 0 puts the button above the image's right edge, pulled 40dp back over it. Position
     * 1 mirrors this on the left. Position 2 centres it 20dp below the image. Any other value adds
     * no rules or margins.
     */
    private static void applyClosePosition(int position, RelativeLayout.LayoutParams layoutParams) {
        switch (position) {
            case 0:
                layoutParams.setMargins(-DeviceTool.dpToPx(40.0F), 0, 0, DeviceTool.dpToPx(10.0F));
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_blocking);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.iv_blocking);
                break;
            case 1:
                layoutParams.setMargins(0, 0, -DeviceTool.dpToPx(40.0F), DeviceTool.dpToPx(10.0F));
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_blocking);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.iv_blocking);
                break;
            case 2:
                layoutParams.addRule(RelativeLayout.BELOW, R.id.iv_blocking);
                layoutParams.setMargins(0, DeviceTool.dpToPx(20.0F), 0, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.iv_blocking);
                break;
        }
    }

    /**
     * Plain holder for the three views that createBlockingView returns.
     */
    public static class BlockingView {
        public View root;
        public ImageView blockingImage;
        public ImageView closeButton;
    }
}
