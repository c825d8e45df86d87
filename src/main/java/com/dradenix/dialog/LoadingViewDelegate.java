/*
 * Shows a loading dialog for an Activity context and can hold it on screen for a minimum time
 * before dismissing. showWithMinDuration records the start time and minimum; dismissWithCallback
 * compares the elapsed time and either dismisses at once or posts a delayed message that the
 * handler turns into dismissDialog. The dialog and the pending callback are shared between these
 * paths and cleared once used.
 */
package com.dradenix.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.dradenix.dialog.control.MJDialogLoadingControl;

/**
 * 弹窗的 Trick 解决类
 */

public class LoadingViewDelegate {
    private MJDialog dialog;
    private ILoadingDialogCallback callback;
    private Context context;
    private long minShowTime = -1;
    private long showStartTime = -1;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the delegate must be
     * created on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the delayed dismissal posted by dismissWithCallback.
            if (msg.what == 1) {
                dismissDialog();
            }
        }
    };

    public LoadingViewDelegate(Context context) {
        this.context = context;
        if (context instanceof FragmentActivity) {
            new IllegalArgumentException("Please use right param for Context,it accept Activity type not application context");
        }
    }

    private void dismissDialog() {
        Activity activity = (FragmentActivity) context;
        if (dialog != null && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The callback fires only while the Activity is not finishing and is dropped after one
        // call.
        if (callback != null && activity != null && !activity.isFinishing()) {
            callback.onDismissed();
            callback = null;
        }
    }

    public void dismiss() {
        dismissWithCallback(null);
    }

    public void dismissWithCallback(ILoadingDialogCallback callback) {
        // Any earlier callback is replaced, and dismiss() passes null, so it clears a pending
        // callback.
        this.callback = callback;
        if (dialog != null) {
            if (minShowTime > 0 && showStartTime > 0) {
                long usingTime = System.currentTimeMillis() - showStartTime;
                // With a 1000 ms minimum and a dismiss 300 ms after show, the dialog is dismissed
                // 700 ms later.
                if (usingTime < minShowTime) {
                    handler.sendEmptyMessageDelayed(1,minShowTime - usingTime);
                } else {
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
        } else {
            dismissDialog();
        }
    }

    public void show(String content) {
        showWithMinDuration(content,0);
    }

    public void showWithMinDuration(String content,long min) {
        Activity activity = (FragmentActivity) context;
        if (activity != null && !activity.isFinishing()) {
            // An existing dialog is reused as is, so a new message text is not applied to it.
            if(dialog == null){
                MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(context);
                builder.setLoadingMessage(content);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(false);
                dialog = builder.build();
            }
            dialog.show();
        }
        this.minShowTime = min;
        // The timer is reset on every call, even when the Activity is finishing and nothing was
        // shown.
        this.showStartTime = System.currentTimeMillis();
    }

    /**
     * 隐藏弹窗后的结果回调
     */
    public interface ILoadingDialogCallback {
        void onDismissed();
    }
}
