/*
 * Shows the current cache size in a clickable row and clears the cache when the row is tapped.
 * ClearCacheTask and MemorySizeTask do the work and report back through callbacks. onResume
 * fetches app info through ClearCachePresenter into a static field and refreshes the size. After a
 * clear finishes, that app info decides whether a dialog offering the app is shown. The dialog's
 * buttons route back into the same onClick, where the app is launched, installed from an already
 * downloaded APK, or downloaded first. The owning Activity is held weakly and checked for null
 * before use.
 */
package com.dradenix.mjweather.me.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.ast.entity.ClearAppInfoEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.presenter.ClearCachePresenter;
import com.dradenix.mjweather.setting.task.ClearCacheTask;
import com.dradenix.mjweather.setting.task.MemorySizeTask;
import com.dradenix.mjweather.setting.task.callback.ClearCacheCallBack;
import com.dradenix.mjweather.setting.task.callback.MemoryCallBack;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.dorsaren.MJSceneDataManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The same object handles clicks on the row and on both dialog buttons, telling them apart only by
 * view id.
 */
public class MeClearCacheViewControl extends MJMVPViewControl<Object, ClearCachePresenter> implements View.OnClickListener {
    private TextView clearSizeView;
    private ImageView iconCircleView;
    private TextView memoryPercentView;
    /**
     * Last size text reported by MemorySizeTask, which is also inserted into the dialog text; it
     * is null until the first refresh completes.
     */
    private String cacheSize;
    private OnClearFinish finishListener;
    /**
     * Created anew on every showClearDialog call, so the cancel button and onDestroy act on
     * whichever instance was last assigned.
     */
    private AlertDialog clearDialog;
    private WeakReference<Activity> activityRef;
    /**
     * True while a ClearCacheTask is running, so repeated taps on the row do not start a second
     * clear; onCacheCleared resets it.
     */
    private boolean clearing = false;
    /**
     * A value of 2 selects the alternate layout in getResLayoutId, and any other value selects the
     * default one.
     */
    private int styleType = 1;
    /**
     * Static, so the result of the latest onResume request is shared by every instance. It is set
     * to null when the request fails, which suppresses the post-clear dialog.
     */
    private static ClearAppInfoEntity clearAppInfo;

    public MeClearCacheViewControl(Context context, int type) {
        super(context);
        // The cast requires an Activity context and throws ClassCastException for any other. The
        // weak reference lets that Activity be collected while tasks or downloads still hold this
        // control.
        activityRef = new WeakReference<Activity>((Activity) context);
        this.styleType = type;
    }

    @Override
    protected ClearCachePresenter instancePresenter() {
        return new ClearCachePresenter(this);
    }

    public void setOnClearFinish(OnClearFinish listener) {
        this.finishListener = listener;
    }

    @Override
    protected int getResLayoutId() {
        if (styleType == 2) {
            return R.layout.layout_me_clear_mine;
        }
        return R.layout.layout_me_clear;
    }

    @Override
    protected void onCreatedView(View view) {
        clearSizeView = (TextView) view.findViewById(R.id.clear_size);
        // The whole row is the click target. Its id matches neither dialog button, so taps on it
        // fall to the default branch of onClick.
        view.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the screen that created it.
        if (clearDialog != null && clearDialog.isShowing()) {
            clearDialog.dismiss();
        }
    }

    @Override
    public void dealResponseResult(IResult result, boolean fromMemory) {
    }

    @Override
    public void dealRequestError(MJException e) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume, so the dialog offer follows the latest server answer. This
        // request and refreshCacheSize run independently, with no ordering between them.
        getPresenter().loadAppInfo(new MJHttpCallback<ClearAppInfoEntity>() {
            @Override
            protected void onSuccess(ClearAppInfoEntity result) {
                try {
                    clearAppInfo = result;
                } catch (Exception e) {
                    MJLogger.log("getapp", "清理缓存接口数据转换异常" + e.getMessage());
                    clearAppInfo = null;
                }
            }

            @Override
            protected void onFailed(MJException e) {
                clearAppInfo = null;
            }
        });
        refreshCacheSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_cancle:
                clearDialog.dismiss();
                break;
            case R.id.btn_clear_clear:
                // With no app info, nothing is launched or downloaded, but the scene cleanup after
                // this block still runs.
                if (clearAppInfo == null || clearAppInfo.app == null) {
                    // 接口请求异常
                } else {
                    if (isAppInstalled(clearAppInfo.app.pkgName)) {
                        // 需要打开
                        try {
                            // These views are assigned only in showClearDialog, which is also the
                            // only place this button gets its listener.
                            memoryPercentView.setVisibility(View.VISIBLE);
                            iconCircleView.setVisibility(View.VISIBLE);
                            startRotateAnimation(iconCircleView);
                            Activity activity = getActivity();
                            // getLaunchIntentForPackage returns null for a package without a
                            // launcher activity; in that case the dialog is only dismissed.
                            Intent launchIntent = activity != null ? activity.getPackageManager().getLaunchIntentForPackage(clearAppInfo.app.pkgName) : null;
                            if (launchIntent != null) {
                                activity.startActivity(launchIntent);
                            }
                            dismissClearDialog();
                        } catch (Exception e) {
                            MJLogger.e("MeClearCacheViewControl", e);
                            dismissClearDialog();
                        }
                    } else {
                        // 需要下载安装
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        // The package name from the app info is joined into a file name inside the
                        // download directory.
                        File file = new File(FilePathUtil.getDownloadDir() + clearAppInfo.app.pkgName + ".apk");
                        // isInsideDir compares canonical paths, so a name that resolves outside
                        // the directory, such as one containing ../, is refused with an error
                        // toast.
                        if (!isInsideDir(new File(FilePathUtil.getDownloadDir()), file)) {
                            ToastTool.showToast("下载出错");
                            return;
                        }
                        final String apkName = clearAppInfo.app.pkgName + ".apk";
                        final String apkPath = FilePathUtil.getDownloadDir() + clearAppInfo.app.pkgName + ".apk";
                        // An APK left from an earlier download is handed straight to the installer
                        // through an ACTION_VIEW intent, and no new download starts.
                        if (file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            FileTool.setFileIntentData(intent, file, null);
                            activity.startActivity(intent);
                        } else {
                            ToastTool.showToast("正在下载");
                            File downloadFile = new File(FilePathUtil.getDownloadDir());
                            // The directory is created on demand before DownloadRequest writes
                            // apkPath into it.
                            if (!downloadFile.exists()) {
                                downloadFile.mkdirs();
                            }
                            // The listener looks up the Activity again on every progress call,
                            // because the user may leave the screen while the download runs.
                            DownloadRequest downloadRequest = new DownloadRequest(apkPath, clearAppInfo.app.url, new ProgressListener() {
                                @Override
                                public void onProgress(long finish, long total, boolean done) {
                                    Activity currentActivity = getActivity();
                                    if (currentActivity == null) {
                                        ToastTool.showToast("下载出错");
                                        return;
                                    }
                                    if (done) {
                                        // Installation starts only when the transfer reports done
                                        // and the counts match, for example 4000000 of 4000000
                                        // bytes. A transfer that reports done while short does
                                        // nothing.
                                        if (total == finish) {
                                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                            FileTool.setFileIntentData(installIntent, file, null);
                                            // resolveActivity finds the component that will handle
                                            // the install intent. If none exists, an error toast
                                            // replaces the launch, and a SecurityException on
                                            // launch gives the install-error toast.
                                            ComponentName componentName = installIntent.resolveActivity(currentActivity.getPackageManager());
                                            if (componentName != null) {
                                                installIntent.setComponent(componentName);
                                                try {
                                                    currentActivity.startActivity(installIntent);
                                                } catch (SecurityException e) {
                                                    ToastTool.showToast("安装出错");
                                                }
                                            } else {
                                                ToastTool.showToast("下载出错");
                                            }
                                        }
                                    }
                                }
                            });
                            downloadRequest.download();
                        }
                    }
                }
                // Runs on every tap of the dialog's clear button, whichever path above was taken,
                // unless that path returned early.
                MJSceneDataManager.Companion.getInstance().deleteUnusedScenes();
                break;
            default:
                // Ignores taps while a clear is already in progress.
                if (clearing) {
                    return;
                }
                // The loading view comes from the delegate installed by MJMVPViewControl, and
                // hideLoading in onCacheCleared removes it.
                showLoading(getString(R.string.Setting_clear_dialog_msg));
                startClearCache();
                clearing = true;
                break;
        }
    }

    /**
     * Runs the clear on a normal-priority thread. On completion it resets the flag, notifies the
     * listener, starts a size refresh and hides the loading view, in that order.
     */
    private void startClearCache() {
        new ClearCacheTask(ThreadPriority.NORMAL, new ClearCacheCallBack() {
            @Override
            public void onCacheCleared() {
                clearing = false;
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                refreshCacheSize();
                hideLoading();
                // The dialog is offered only when the latest app-info request returned an app. It
                // receives cacheSize as it stands now, because the refresh started above updates
                // the field only when its own callback fires.
                if (clearAppInfo != null && clearAppInfo.app != null) {
                    showClearDialog(cacheSize);
                }
            }
        }).execute(ThreadType.NORMAL_THREAD);
    }

    private void dismissClearDialog() {
        if (clearDialog != null && clearDialog.isShowing()) {
            clearDialog.dismiss();
        }
    }

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Adding the separator to the base stops a sibling directory such as /dl-other from passing
     * the prefix test against /dl. Any IOException while resolving paths counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The callback stores the size in cacheSize and writes the point_used string followed by that
     * size into the row label.
     */
    private void refreshCacheSize() {
        new MemorySizeTask(ThreadPriority.NORMAL, new MemoryCallBack() {
            @Override
            public void onMemoryResult(String total) {
                cacheSize = total;
                clearSizeView.setText(Utils.getString(R.string.point_used) + total);
            }
        }).execute(ThreadType.NORMAL_THREAD);
    }

    @Override
    public void onBindViewData(Object data) {
    }

    /**
     * Builds a fresh dialog on each call. It returns without showing anything when the Activity is
     * gone or finishing, so no window is attached to a closing screen.
     */
    private void showClearDialog(String cacheSize) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        View clearDialogView = LayoutInflater.from(activity).inflate(R.layout.layout_clear_memory_dialog, null);
        clearDialog = new AlertDialog.Builder(activity).create();
        // The content view and the width are applied after show(), to the window that show() has
        // set up.
        clearDialog.show();
        clearDialog.setContentView(clearDialogView);
        WindowManager.LayoutParams lp = clearDialog.getWindow().getAttributes();

        // Width is the screen width minus 100 dp. On a 1080 px screen with density 3, that gives
        // 1080 − 300 = 780 px.
        int width = DeviceTool.getScreenWidth() - (int) (100 * DeviceTool.getScreenDensity());
        lp.width = width;
        clearDialog.getWindow().setAttributes(lp);
        TextView clearCanncel = (TextView) clearDialogView.findViewById(R.id.btn_clear_cancle);
        TextView clearDes = (TextView) clearDialogView.findViewById(R.id.tv_describe);
        TextView clearBtn = (TextView) clearDialogView.findViewById(R.id.btn_clear_clear);
        ImageView iconView = (ImageView) clearDialogView.findViewById(R.id.iv_icon_background);
        iconCircleView = (ImageView) clearDialogView.findViewById(R.id.iv_icon_circle);
        memoryPercentView = (TextView) clearDialogView.findViewById(R.id.tv_icon_memory_percent);
        // Stays invisible until the clear button is tapped on the launch-installed-app path.
        memoryPercentView.setVisibility(View.INVISIBLE);

        clearDes.setText(getString(R.string.clear_app_dialog_des_pre) + cacheSize + getString(R.string.clear_app_dialog_des_last));
        // Both buttons use this control as their listener, so the matching cases in onClick handle
        // their clicks.
        clearCanncel.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

        // A non-empty icon URL is loaded with the default drawable as placeholder; otherwise the
        // default drawable is shown directly.
        if (clearAppInfo != null && clearAppInfo.app != null && clearAppInfo.app.icon != null && !TextUtils.isEmpty(clearAppInfo.app.icon)) {
            RequestCreator requestCreator = Picasso.with(activity).load(clearAppInfo.app.icon);
            requestCreator.placeholder(R.drawable.clear_app_icon_default);
            requestCreator.into(iconView);
        } else {
            Picasso.with(activity).load(R.drawable.clear_app_icon_default).into(iconView);
        }
    }

    public interface OnClearFinish {
        void onFinish();
    }

    /**
     * Spins the view about its centre from 0 to 359 degrees every 500 ms, repeating forever. The
     * linear interpolator keeps the speed constant across each turn.
     */
    public static void startRotateAnimation(View imageView) {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * Scans every installed application for an exact package-name match. A missing Activity, or
     * any exception from PackageManager, yields false, which sends the click down the download
     * path.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }
            PackageManager packageManager = activity.getPackageManager();
            List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : apps) {
                if (appInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
            return false;

        } catch (Exception e) {
            MJLogger.e("checkIsInstalledApk", e);
            return false;
        }
    }
}
