package com.dradenix.mjweather.setting.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.mjweather.R;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;

import java.io.File;

class SettingFragment$4 implements MJDialogDefaultControl.SingleButtonCallback {
    String downloadUrl;
    SettingFragment fragment;
    @Override
    public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which)
    {if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
        ToastUtil.showToastText(fragment.getActivity(), fragment.getString(R.string.rc_nosdcardOrProtocted), Toast.LENGTH_LONG);
        return;
    }
        final  String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        if (SettingFragment.downloadingFiles.contains(fileName)) {
            ToastUtil.showToast(fragment.getActivity(), R.string.rc_downloading);
            return;
        }
        if (!DeviceTool.isConnected()) {
            ToastUtil.showToast(fragment.getActivity(), R.string.network_exception);
            return;
        }

        File parent = new File(FilePathUtil.getDownloadDir());
        if (!parent.exists())
            parent.mkdirs();
        final File apkFile = new File(FilePathUtil.getDownloadDir() + "WeatherWallPaper.apk");
        if (apkFile.exists()) {
            apkFile.delete();
        }
      SettingFragment.downloadingFiles.add(fileName);
        ToastUtil.showToast(fragment.getActivity(), R.string.setting_start_download);

        DownloadRequest downloadRequest = new DownloadRequest(FilePathUtil.getDownloadDir() + "WeatherWallPaper.apk", downloadUrl, new ProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean done) {
                if (done) {
                    SettingFragment.downloadingFiles.remove(fileName);
                    try {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        fragment.startActivity(installIntent);
                    } catch (Throwable e) {
                        MJLogger.e(fragment.logTag, e);
                    }
                }
            }
        });
        downloadRequest.download();
    }


}
