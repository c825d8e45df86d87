/*
 * Drives a share either to a channel the caller names or to one the user picks from a platform
 * dialog, and holds the actual share back until the content is ready. State is shared across
 * calls: prepared says whether the content is ready, channelType holds the chosen channel, and
 * fromType and shareContentConfig hold the request. A share runs at once when prepared is true;
 * otherwise it waits for onDataPrepared. shareToChannel registers an IAPIShareImpl for the
 * outcome, checks the channel with StatusManager, and hands the content to that channel's activity
 * or to the SMS control, on the UI thread.
 */
package com.dradenix.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradenix.api.APIManager;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.share.activity.QQShareActivity;
import com.dradenix.share.activity.SMSShareControl;
import com.dradenix.share.activity.WBShareActivity;
import com.dradenix.share.activity.WXLoginAndShareActivity;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.share.listener.DataPrepareListener;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.share.view.SharePlatform;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;

/**
 * 第3方分享
 */

public class MJThirdShareManager implements DataPrepareListener {
    private ShareListener shareListener;
    private Activity activity;
    /**
     * The chosen channel awaiting a share. Null means no channel is chosen, so onDataPrepared only
     * stores the flag. It is cleared once a share is handed to an available channel.
     */
    private ShareChannelType channelType;

    private ShareFromType fromType;
    private StatusManager statusManager;
    private ShareRecordManager shareRecordManager;
    /**
     * True once the content is ready. It is set by onDataPrepared or by a request that needs no
     * loading. It is reset to false when a share is handed to an available channel, so the next
     * request waits again unless it opts out.
     */
    private boolean prepared;
    /** Whether the user may close the loading dialog; off unless a caller allows it. */
    private boolean cancelable;
    private MJDialog loadingDialog;
    /**
     * The platform picker. Its dismiss listener nulls this field, which makes
     * isPlatformDialogShowing return false.
     */
    private SharePlatform sharePlatform;
    private ShareContentConfig shareContentConfig;

    public MJThirdShareManager(Activity activity, ShareListener shareListener) {
        this.shareListener = shareListener;
        this.activity = activity;
        statusManager = new StatusManager();
        shareRecordManager = new ShareRecordManager();
    }

    /**
     * Closes whichever of the two dialogs is showing. showLoadingDialog and showPlatformDialog
     * both call it first, so at most one of their dialogs is open at a time.
     */
    private void dismissDialogs() {
        if (sharePlatform != null && sharePlatform.isShowing()) {
            sharePlatform.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 分享到指定渠道
     */
    private void shareToChannel(final Activity activity, final ShareChannelType shareChannelType, final ShareRealContent
            realContent, final ShareListener shareListener) {
        // fromType is read here, outside the try, so a public entry point must set it before any
        // share reaches this method.
        MJLogger.logInfo("MJThirdShareManager", "ShareFromType:" + fromType.toString());
        channelType = shareChannelType;
        shareRecordManager.recordShareContent(realContent, shareChannelType, fromType);
        try {

            // Registered before the availability check, so the outcome callback reports with this
            // channel and source type. It wraps the shareListener field weakly, not the parameter.
            APIManager.register(IAPIShare.class, new IAPIShareImpl(new WeakReference<>(this.shareListener),
                    shareChannelType, fromType));
            boolean isShareChannelAvailable = statusManager.isShareChannelAvailable(shareChannelType, activity);
            if (isShareChannelAvailable) {
                // Resetting both fields means a later onDataPrepared call, which needs a non-null
                // channelType, cannot share this content a second time.
                prepared = false;
                channelType = null;
                switch (shareChannelType) {
                    case QQ: {
                        Intent intent = new Intent(activity, QQShareActivity.class);
                        intent.putExtra("shareContent", realContent);
                        activity.startActivity(intent);
                    }
                    break;
                    case WB: {
                        Intent intent = new Intent(activity, WBShareActivity.class);
                        intent.putExtra("shareContent", realContent);
                        activity.startActivity(intent);
                    }
                    break;
                    case WX_FRIEND: {
                        Intent intent = new Intent(activity, WXLoginAndShareActivity.class);
                        intent.putExtra("shareContent", realContent);
                        // shareType tells WXLoginAndShareActivity the target: 0 for friends here,
                        // 1 for the timeline below.
                        intent.putExtra("shareType", 0);
                        activity.startActivity(intent);
                    }
                    break;
                    case WX_TIMELINE: {
                        Intent intent = new Intent(activity, WXLoginAndShareActivity.class);
                        intent.putExtra("shareContent", realContent);
                        intent.putExtra("shareType", 1);
                        activity.startActivity(intent);
                    }
                    break;
                    case MESSAGE: {
                        SMSShareControl smsControl = new SMSShareControl();
                        smsControl.share(activity, realContent, fromType);
                    }
                    break;
                    default:
                        break;
                }

            } else {
                // An unavailable channel gets a toast, shown only on a Looper thread, and an error
                // for that channel. prepared and channelType keep their values.
                if (Looper.myLooper() != null) {
                    Toast.makeText(AppDelegate.getAppContext(), AppDelegate.getAppContext().getText(R.string.share_app_failed)
                            , Toast.LENGTH_SHORT).show();
                }
                if (shareListener != null) {
                    shareListener.onError(shareChannelType);
                }
            }
        } catch (Exception ex) {
            MJLogger.logException(MJThirdShareManager.class.getSimpleName(), ex);
            if (shareListener != null) {
                shareListener.onError(shareChannelType);
            }
        }

    }

    /**
     * 主线程分享
     *
     * @param activity
     * @param shareChannelType
     * @param realContent
     * @param shareListener
     */
    private void shareOnUiThread(final Activity activity, final ShareChannelType shareChannelType, final ShareRealContent
            realContent, final ShareListener shareListener) {
        // runOnUiThread runs the share at once when already on the UI thread and posts it
        // otherwise, so callers on any thread reach shareToChannel on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareToChannel(activity, shareChannelType, realContent, shareListener);
            }
        });
    }

    private void showLoadingDialog() {
        dismissDialogs();

        // A fixed 120 dp square loading box, converted to pixels for the current screen.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(DeviceTool.dpToPx(120.0F), DeviceTool
                .dpToPx(120.0F));
        MJDialogLoadingControl.Builder build = new MJDialogLoadingControl.Builder(activity);
        build.setLoadingMessage(activity.getString(R.string.capture_screen));
        // Unless setCancelable allowed it, the user cannot cancel it. It closes through
        // dismissDialogs once data succeeds or fails, or a share starts.
        build.setCancelable(cancelable);
        build.setContentLayoutParams(contentParams);
        loadingDialog = build.build();
        loadingDialog.show();
    }

    private void showPlatformDialog() {
        dismissDialogs();
        // The dialog is not shown on a finishing or destroyed activity, and isDestroyed is
        // consulted only above JELLY_BEAN_MR1. In that case the listener gets onError with a null
        // channel, since none was chosen yet.
        boolean isActive = activity != null && !activity.isFinishing();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isActive = isActive && !activity.isDestroyed();
        }
        if (!isActive) {
            if (shareListener != null) {
                shareListener.onError(null);
            }
            return;
        }

        sharePlatform = new SharePlatform(activity, shareContentConfig.mShareType, new SharePlatform.IShareClickCallback() {
            @Override
            public void onShareClick(ShareChannelType shareChannelType) {
                channelType = shareChannelType;
                MJLogger.logInfo("MJThirdShareManager", "showPlatformDialog:"+prepared);
                // If the content is ready, the pick shares at once. Otherwise the loading dialog
                // replaces the picker, and channelType, already stored, lets onDataPrepared finish
                // the share.
                if (prepared) {
                    MJLogger.logInfo("MJThirdShareManager", "showPlatformDialog:----------"+prepared);
                    shareOnUiThread(activity, shareChannelType, shareContentConfig.getRealContent(shareChannelType),
                            shareListener);
                    dismissDialogs();
                } else {
                    showLoadingDialog();
                }
            }
        });

        sharePlatform.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Calling releaseCallback and then nulling the field drops the picker and its
                // click callback once it closes.
                if (sharePlatform != null) {
                    sharePlatform.releaseCallback();
                    sharePlatform = null;
                }
            }
        });
        sharePlatform.show();

    }

    /**
     * 主动分享到某个渠道
     *
     * @param fromType
     * @param channelType
     * @param shareContentConfig
     */
    public void share(ShareFromType fromType, ShareChannelType channelType, ShareContentConfig shareContentConfig,
                      boolean needShowLoadingDialog) {
        shareInternal(fromType, channelType, shareContentConfig, needShowLoadingDialog, false);
    }

    /**
     * Example: needShowLoadingDialog false sets prepared to true, so the content for channelType
     * is shared now and the dialogs close. With true and prepared still false, only the request is
     * stored, and onDataPrepared(true) shares it later. showLoading shows the loading dialog
     * first. The click is recorded only when showLoading is false.
     */
    public void shareInternal(ShareFromType fromType, ShareChannelType channelType, ShareContentConfig shareContentConfig,
                              boolean needShowLoadingDialog, boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }
        if (!needShowLoadingDialog) {
            prepared = true;
        }
        this.fromType = fromType;
        this.channelType = channelType;
        this.shareContentConfig = shareContentConfig;
        if (prepared) {
            shareOnUiThread(activity, channelType, this.shareContentConfig.getRealContent(channelType), shareListener);
            dismissDialogs();
        }
        if (!showLoading) {
            shareRecordManager.recordShareClick(fromType);
        }
    }

    public void shareFromPlatform(ShareFromType fromType, ShareContentConfig shareContentConfig, boolean
            needShowLoadingDialog) {
        // A true needShowLoadingDialog leaves prepared as it was; only false forces it to true.
        if (!needShowLoadingDialog) {
            prepared = true;
        }
        // 先赋空值，选择渠道后再赋值
        this.channelType = null;
        this.fromType = fromType;
        this.shareContentConfig = shareContentConfig;
        // The picker is shown before the click is recorded. If the activity is gone, the listener
        // gets an error, yet the click is still recorded.
        showPlatformDialog();
        shareRecordManager.recordShareClick(fromType);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isPlatformDialogShowing() {
        return sharePlatform != null && sharePlatform.isShowing();
    }

    @Override
    public void onDataPrepared(boolean success) {
        MJLogger.logInfo("MJThirdShareManager", "prepareSuccess:" + success);
        // The flag is kept even when no channel is chosen, so a later pick from the picker can
        // share without waiting.
        prepared = success;
        // 已选择渠道时才继续分享
        if (channelType != null) {
            if (success) {
                MJLogger.logInfo("MJThirdShareManager", "prepareSuccess:=========="+success);
                shareOnUiThread(activity, channelType, shareContentConfig.getRealContent(channelType), shareListener);
                dismissDialogs();
            } else {
                if (Looper.myLooper() != null) {
                    Toast.makeText(activity, R.string.share_data_failed, Toast.LENGTH_LONG).show();
                }
                dismissDialogs();
            }
        }
    }

    /**
     * doShare, doShareWithChannel, prepareSuccess, setImagePrepared and setImageReady below only
     * delegate to shareFromPlatform, share or onDataPrepared.
     */
    public void doShare(ShareFromType fromType, ShareContentConfig shareContentConfig, boolean needShowLoadingDialog) {
        shareFromPlatform(fromType, shareContentConfig, needShowLoadingDialog);
    }

    public void doShare(ShareFromType fromType, ShareChannelType channelType, ShareContentConfig shareContentConfig,
                        boolean needShowLoadingDialog) {
        share(fromType, channelType, shareContentConfig, needShowLoadingDialog);
    }

    public void doShareWithChannel(ShareFromType fromType, ShareChannelType channelType,
                                   ShareContentConfig shareContentConfig, boolean needShowLoadingDialog) {
        share(fromType, channelType, shareContentConfig, needShowLoadingDialog);
    }

    public void prepareSuccess(boolean success) {
        onDataPrepared(success);
    }

    public void setImagePrepared(boolean success) {
        onDataPrepared(success);
    }

    public void setImageReady(boolean success) {
        onDataPrepared(success);
    }

    /**
     * Reports on the platform picker only; an open loading dialog still gives false.
     */
    public boolean isShowing() {
        return isPlatformDialogShowing();
    }
}
