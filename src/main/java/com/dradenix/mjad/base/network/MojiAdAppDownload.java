/*
 * Turns an ad click into either an APK download through the system DownloadManager or a view
 * intent for any other link, and tracks the download until the installer opens. handleAdClick
 * stores the click's conversion data by URL. downloadApp checks storage, network and whether the
 * same file is already downloading, and asks for confirmation when not on Wi-Fi. enqueueDownload
 * queues the request, maps the download id to its local path and moves the conversion data to
 * storage keyed by that path. downloadReceiver is registered on the first enqueue and unregistered
 * once no tracked ids remain; on completion it reports finish events, opens the installer and
 * calls the success listener.
 */
package com.dradenix.mjad.base.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.AdDialogActivity;
import com.dradenix.mjad.gdt.GdtAdConversionEventMananger;
import com.dradenix.mjad.gdt.data.AdAppConversionEventData;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.statistics.EVENT_RECEIVER;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MojiAdAppDownload {

    /**
     * Keyed by the download URL string as passed to handleAdClick. It is created on the first
     * handleAdClick. Entries are removed when downloadApp bails out, when the user cancels the
     * dialog, for non-APK links, and after a successful enqueue in reportConversion.
     */
    private HashMap<String, AdAppConversionEventData> conversionDataMap;

    /**
     * The holder class is loaded, and the single instance built, only on the first call here.
     */
    public static MojiAdAppDownload getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 下载成功的回调
     */
    private OnDownloadSuccessListener successListener;


    /**
     * Called from downloadReceiver only after the install intent for a finished download has been
     * started without an exception.
     */
    public interface OnDownloadSuccessListener {

        void onSuccess();
    }

    private static class SingletonHolder {
        private static MojiAdAppDownload instance = new MojiAdAppDownload();
    }

    /**
     * The instance initializer below runs as part of construction, so AppDelegate must already
     * have an application context before the first getInstance call.
     */
    private MojiAdAppDownload() {

    }

    /**
     * registerReceiver的标志位,
     */
    private boolean registered;

    /**
     * ACTION_DOWNLOAD_COMPLETE is broadcast for every finished download, including other apps'
     * downloads and failed ones. Ids not in downloadPaths are skipped. A missing file is the only
     * sign of failure checked here.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                return;
            }

            MJLogger.d("zdxgdtload", "sea download app:" + intent.getAction());
            // A missing extra yields 0, which is treated as "no id" and returns before the
            // unregister check.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (id == 0) {
                return;
            }

            if (downloadPaths.containsKey(id)) {
                // The id is removed before any work, so a repeated broadcast for the same id is
                // ignored, and the map can drain to empty for the unregister check below.
                String fileName = downloadPaths.remove(id);
                File apkFile = new File(fileName);
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) && apkFile.exists()) {
                    try {
                        if (MJLogger.isDebugMode()) {
                            MJLogger.d("zdxgdtload", "下载完成的文件名为：" + fileName);
                        }

                        // reportConversion saved this data under the local file path, because the
                        // broadcast only gives an id and the id maps to that path. The cast
                        // assumes the preference returns a HashMap.
                        HashMap<String, AdAppConversionEventData> adAppConversionEventDatas = (HashMap<String, AdAppConversionEventData>) new MojiAdPreference().getAdAppConversionEventDatas();
                        AdAppConversionEventData adAppConversionEventData = adAppConversionEventDatas.get(fileName);
                        if (adAppConversionEventData != null) {
                            if (adAppConversionEventData.downloadMonitors != null) {
                                EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_DOWNLOAD_END,
                                        String.valueOf(adAppConversionEventData.id),
                                        new EventParams()
                                                .setParams(EVENT_RECEIVER.AD_MONITOR, adAppConversionEventData.downloadMonitors.adStatDownFinishUrl)
                                                .setNewAdParams(adAppConversionEventData.downloadMonitors.adStatDownFinishParams));
                            }

                            if ("gdt".equals(adAppConversionEventData.type)) {
                                MJLogger.i("zdxgdtload", " ----- 上报类型  7");
                                // The same GDT report call as at enqueue time, which passes 5;
                                // here it passes 7, after completion.
                                GdtAdConversionEventMananger.reportConversion(adAppConversionEventData, 7);
                            }

                        }


                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(AppDelegate.getAppContext(), AppDelegate.getAppContext().getPackageName() + ".storage.fileprovider", apkFile);
                        } else {
                            uri = Uri.fromFile(apkFile);
                        }

                        if (uri != null) {
                            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            //打开软件安装界面
                            context.startActivity(installIntent);
                        }

                        // Reached only if the conversion reporting and startActivity above did not
                        // throw.
                        if (successListener != null) {
                            successListener.onSuccess();
                        }
                    } catch (Exception e) {
                        MJLogger.e("MojiAdAppDownload", e);
                    }
                }
            }

            MJLogger.d("zdxgdtload", "sea download app downloadIds size:" + downloadPaths.size());
            // When the last tracked download finishes, the flag is cleared before unregistering,
            // so the next enqueueDownload registers again.
            if (downloadPaths.isEmpty() && registered) {
                MJLogger.d("zdxgdtload", "sea download app unregisterReceiver");
                registered = false;
                if (context != null) {
                    context.unregisterReceiver(this);
                }
            }
        }


    };

    /**
     * 关联 DownloadId 与文件路径(文件名为url 的MD5值)
     */
    private HashMap<Long, String> downloadPaths = new HashMap<>();

    /**
     * 下载服务
     */
    private DownloadManager downloadManager;

    {
        // Fetched once per instance and reused by every query and enqueue.
        downloadManager = (DownloadManager) AppDelegate.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * @param downloadId ：下载id
     * @param fileName   ：文件名
     */
    private void recordDownloadPath(long downloadId, String fileName) {
        // Download ids come from enqueue and are unique, so an existing entry is not overwritten.
        downloadPaths.put(downloadId, fileName);
    }

    /**
     * bytes 转16进制 字符串
     */
    private String bytesToHex(byte[] bytes) {
        // Each byte is masked with 0xFF to drop sign extension: byte -1 would print as "ffffffff",
        // but 255 prints as "ff". Single digits are padded: 10 gives "a", then "0a". The result is
        // upper case, and null input gives an empty string.
        StringBuffer md5str = new StringBuffer("");

        int b = 0;
        int i;

        if (bytes != null) {
            for (byte mDigest : bytes) {
                b = mDigest;
                i = b & 0xFF;

                if (Integer.toHexString(i).length() == 1)
                    md5str.append("0" + Integer.toHexString(i));
                else
                    md5str.append(Integer.toHexString(i));
            }
        }
        return md5str.toString().toUpperCase();
    }

    /**
     * 上报转化
     *
     * @param url      : 下载url
     * @param filePath ：文件名
     */
    private void reportConversion(String url, String filePath) {
        // This moves the data from the in-memory URL map to storage keyed by filePath, so the
        // completion receiver, which knows only the path, can find it. The GDT report happens once
        // per enqueue because the URL entry is removed afterwards.
        if (conversionDataMap != null && conversionDataMap.containsKey(url)) {
            GdtAdConversionEventMananger.saveConversionEvent(filePath, conversionDataMap.get(url));

            if (conversionDataMap.get(url) != null && "gdt".equals(conversionDataMap.get(url).type)) {
                GdtAdConversionEventMananger.reportConversion(conversionDataMap.get(url), 5);
            }
            conversionDataMap.remove(url);
        }
    }

    /**
     * url 生成MD5 然后转为String 文件名
     */
    private String apkFileName(String url) {
        byte[] bytes = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(url.getBytes(Charset.forName("UTF-8")));
            bytes = md5.digest();
        } catch (Exception e) {
            MJLogger.e("MojiAdAppDownload", e);
        }
        // The same URL always yields the same name. Clicking one link twice therefore hits the
        // in-progress check in downloadApp, and the old file is deleted in enqueueDownload.
        return bytesToHex(bytes) + ".apk";
    }

    /***
     * 获取下载的id
     * @param downloadManager 下载服务
     * @param situation 状态
     */
    @SuppressLint("Range")
    private List<Long> queryDownloadIds(DownloadManager downloadManager, int situation) {
        DownloadManager.Query q = new DownloadManager.Query();
        // setFilterByStatus accepts OR-ed status flags, so one query covers several states.
        q.setFilterByStatus(situation);

        List<Long> downloadIds = new ArrayList<>();
        Cursor c = null;
        try {
            c = downloadManager.query(q);
            if (c != null) {
                long downloadId = 0;
                while (c.moveToNext()) {
                    // The annotation silences lint about getColumnIndex possibly returning -1.
                    // COLUMN_ID is a standard DownloadManager column.
                    downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    MJLogger.d("sea", "sea download app filename:" + downloadId);
                    downloadIds.add(downloadId);
                }
            }
        } catch (SQLiteException e) {
            MJLogger.e("MojiAdAppDownload", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloadIds;
    }

    /**
     * 服务里面是否有正在进行的下载
     *
     * @param copyPath ：文件名
     * @return true : 是  false ：不是
     */
    @SuppressLint("Range")
    private boolean isDownloadInProgress(DownloadManager downloadManager, String copyPath) {
        // Pending and running downloads are checked by comparing each row's local path with
        // copyPath. A path still listed in downloadPaths also counts as in progress, which covers
        // systems whose query misses the row.
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);

        Cursor c = null;
        try {
            c = downloadManager.query(q);
            if (c != null) {
                String path;
                while (c.moveToNext()) {
                    path = "";
                    // From Android N, reading COLUMN_LOCAL_FILENAME throws a SecurityException, so
                    // the path is taken from COLUMN_LOCAL_URI instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (!TextUtils.isEmpty(localUri)) {
                            Uri uri = Uri.parse(localUri);
                            if (uri != null) {
                                path = uri.getPath();
                                MJLogger.d("sea", "sea MojiAdAppDownload path:" + path);
                            }
                        }
                    } else {
                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    MJLogger.d("sea", "sea MojiAdAppDownload path2:" + path);
                    // The comparison is exact, so copyPath must be built the same way as the
                    // destination given to enqueue.
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(copyPath) && copyPath.equals(path)) {
                        return true;
                    }

                    if (downloadPaths.containsValue(copyPath)) {//某些没拿到正在下载集合的文件，检查当前list
                        return true;
                    }
                }
            } else {
                if (downloadPaths.containsValue(copyPath)) {//某些手机系统支持不好查不到，检查当前list
                    MJLogger.d("sea", "sea dowanload app ids6:");
                    return true;
                }
            }
        } catch (SQLiteException e) {
            // If the query fails, the method falls back to the ids recorded in this process.
            MJLogger.e("MojiAdAppDownload", e);
            // 查询失败时，检查当前list
            if (downloadPaths.containsValue(copyPath)) {
                MJLogger.d("sea", "sea dowanload app ids6:");
                return true;
            }
        } finally {

            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * 下载APP
     *
     * @param url ：下载url
     */
    private synchronized void downloadApp(final String url, final Context context, final AdAppConversionEventData conversionEventData) {
        final Uri source = Uri.parse(url);
        // Each early exit also drops the click's conversion data, so a later click starts clean.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastTool.showStringRes(R.string.rc_nosdcardOrProtocted);
            removeConversionData(url);
            return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_exception);
            removeConversionData(url);
            return;
        }
        // This is plain concatenation, so AdUtil.cacheDir must end with a separator. For example,
        // "dir/" plus the hex name gives "dir/<HEX>.apk".
        final String filePath = AdUtil.cacheDir + apkFileName(url);
        // Downloads that paused, succeeded or failed are dropped from downloadPaths, so that their
        // paths do not count as in progress through the containsValue fallback.
        List<Long> list = queryDownloadIds(downloadManager, DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED);
        if (list != null && !list.isEmpty()) {
            for (long key : list) {
                if (downloadPaths.containsKey(key)) {
                    MJLogger.d("sea", "sea download app id:" + key);
                    downloadPaths.remove(key);
                }
            }
        }
        if (isDownloadInProgress(downloadManager, filePath)) {//判断当前文件是否正在进行
            MJLogger.d("sea", "sea download app ids4");
            ToastTool.showStringRes(R.string.ad_network_downloading);
            removeConversionData(url);
            return;
        }

        // On mobile data the user confirms first. An AlertDialog needs a live Activity window.
        // Otherwise the URL, path and data go to AdDialogActivity as extras, and
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        if (!DeviceTool.isWifiNetwork()) {//非WIFI进行提示
            if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                AlertDialog alert = new AlertDialog.Builder(context)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.download_no_wifi)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This runs later, on the dialog's click, after downloadApp has
                                // already returned.
                                enqueueDownload(source, filePath, conversionEventData);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeConversionData(url);
                                if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        }).create();
                alert.show();
            } else {
                Intent intent = new Intent(context, AdDialogActivity.class);
                intent.putExtra("moji_ad_app_download_url", url);
                intent.putExtra("moji_ad_app_download_name", filePath);
                if (conversionEventData != null) {
                    intent.putExtra("moji_ad_app_download_monitor", conversionEventData);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            enqueueDownload(source, filePath, conversionEventData);
        }
    }

    /**
     * Before the first handleAdClick the map is null, and nothing happens.
     */
    public void removeConversionData(String url) {
        if (conversionDataMap == null) {
            return;
        }

        conversionDataMap.remove(url);
    }

    /**
     * @param source             ：下载URI
     * @param filePath：下载文件目录
     * @param data               : 请求下载开始的监测
     */
    public synchronized void enqueueDownload(Uri source, String filePath, AdAppConversionEventData data) {
        // The receiver is registered with the application context, so it outlives the calling
        // Activity. The flag keeps it from being registered twice.
        if (!registered) {
            registered = true;
            AppDelegate.getAppContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(source);
            request.setMimeType("application/vnd.android.package-archive");
            request.setAllowedOverRoaming(true);// 可以被漫游网络下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);// 可以被流量和wifi下载
            request.setVisibleInDownloadsUi(true);// 在系统下载界面内可见
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载中及下载完成后都在通知栏显示
            // A failed mkdirs is only logged, and the request is still queued.
            File fileDire = new File(AdUtil.cacheDir);
            if (!fileDire.exists() && !fileDire.mkdirs()) {
                MJLogger.d("MojiAdDownLoadApp", "File mkdirs failed");
            }
            File apkFile = new File(filePath);
            // An earlier APK with the same name is deleted, so the file the receiver installs
            // comes from this download.
            if (apkFile.exists()) {
                if (apkFile.delete()) {
                    MJLogger.v("MojiAdDownLoadApp", "File delete success");
                }
            }
            // The path recorded below is the same string later compared in isDownloadInProgress
            // and used as the conversion key.
            Uri destinationUri = Uri.fromFile(new File(filePath));
            request.setDestinationUri(destinationUri);

            // 将下载请求加入下载队列
            long downloadId = downloadManager.enqueue(request);

            //记录文件名
            recordDownloadPath(downloadId, filePath);
            ToastTool.showStringRes(R.string.ad_start_download);
            if (data != null && data.downloadMonitors != null) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_DOWNLOAD_START,
                        String.valueOf(data.id),
                        new EventParams().setParams(EVENT_RECEIVER.AD_MONITOR, data.downloadMonitors.adStatDownStartUrl)
                                .setNewAdParams(data.downloadMonitors.adStatDownStartParams));
            }
            // source.toString() returns the string that was parsed, so it matches the URL key
            // stored by handleAdClick.
            reportConversion(source.toString(), filePath);
        } catch (Exception e) {
            // Any failure while building or queuing the request drops the click's conversion data.
            // The receiver stays registered until some tracked download completes.
            removeConversionData(source.toString());
            MJLogger.e("MojiAdAppDownload", e);
        }
    }


    /**
     * 打开或者下载apk
     * <p>
     * url ：下载的链接或者打开的scheme
     *
     * @param conversionEventData : 请求下载开始的监测
     */
    public synchronized void openOrDownload(final String url, AdAppConversionEventData conversionEventData, final Context context) {
        if (url.endsWith(".apk") || url.contains("download=MJWeather")) {
            downloadApp(url, context, conversionEventData);
        } else {
            removeConversionData(url);
            Uri scheme = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, scheme);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            try {
                AppDelegate.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MJLogger.e("MojiAdAppDownload", e);
            }
        }

    }

    /**
     * 处理app下载
     * <p>
     * url ：下载的链接
     *
     * @param data : 请求下载开始的监测
     */
    public synchronized void handleAdClick(String url, AdAppConversionEventData data, Context context) {
        // data is dereferenced at the type check, so it must not be null. A second click on the
        // same URL replaces its earlier entry.
        if (this.conversionDataMap == null) {
            this.conversionDataMap = new HashMap<>();
        }
        this.conversionDataMap.put(url, data);
        // For "gdt" data the link is always treated as a download, whatever its form. Other types
        // go through the URL test in openOrDownload.
        if ("gdt".equals(data.type)) {
            downloadApp(url, context, data);
        } else {
            openOrDownload(url, data, context);
        }
    }

}
