/*
 * Downloads an APK over HTTP into Constants.DOWNLOAD_DIR while showing a custom progress
 * notification, then opens the finished file with an ACTION_VIEW intent. download() checks
 * storage, URL and network, reports the click and starts a DownloadAsyncTask. The task's
 * constructor registers a cancel receiver, and onPreExecute posts the notification and records the
 * app in AppUtil's shared maps. doInBackground streams the bytes and publishes percentages, while
 * a separate UpdateThread repaints the notification every 500 ms from the shared progress counter.
 * onPostExecute, cancelDownload or the failure paths then clear that shared state and send a
 * finish or failure broadcast.
 */
package com.dradenix.mjappstore.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dradenix.mjappstore.R;
import com.dradenix.mjappstore.activity.AppStoreDetailActivity;
import com.dradenix.mjappstore.data.Constants;
import com.dradenix.mjappstore.receiver.AppStoreNotificationReceiver;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkUrlFactory;

public class Downloader {
    private static final String TAG = "Downloader";
    /**
     * Both fields are static, and every getInstance call overwrites context, so running tasks read
     * whichever context was passed most recently.
     */
    private static Downloader instance = null;
    private static Context context = null;
    /**
     * Next notification id to hand out; each task takes the current value and increments it, so
     * concurrent downloads get separate notifications and PendingIntent request codes.
     */
    private int notificationId = 9101;

    /**
     * Creates the single instance lazily under the class lock, and always replaces the static
     * context with c, even when the instance already exists.
     */
    public static synchronized Downloader getInstance(Context c) {
        if (instance == null) {
            instance = new Downloader();
        }
        context = c;
        return instance;
    }

    public Downloader() {
        new ArrayList<>();
    }

    /**
     * Order matters here. Missing external storage shows a toast and stops, and a null url returns
     * silently. A url that is empty or doesn't end in ".apk" goes to the system through
     * ACTION_VIEW instead of being downloaded. Only after that is the network checked, the click
     * reported and the task started on the IO thread.
     */
    @SuppressLint("NewApi")
    public void download(boolean animatedRefreshProgress, int adid, int batchId, String url, String packageName, String appId, String appName, int sourceType, int categoryId, String source, int versionCode) {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(context, R.string.rc_nosdcardOrProtocted, Toast.LENGTH_LONG).show();
            return;
        }
        if (url == null) {
            return;
        }
        if (url == null || url.equals("") || !url.endsWith(".apk")) {
            // NEW_TASK is needed because startActivity is called on a Context that need not be an
            // Activity.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse(url);
            it.setData(content_url);
            context.startActivity(it);
            return;
        }
        // Local name is packageName followed directly by appId, e.g. "com.a.b" and "12" give
        // "com.a.b12.apk"; the task writes it with a ".xxx" suffix first and renames it on
        // success.
        String filePath = packageName + appId + ".apk";

        //无网设备检查
        if (!DeviceTool.isNetworkAvailable()) {
            Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        MJLogger.debug("dev","download:"+source);
        //点击异步上报
        AsyncStasticUtil.sendDownload(categoryId, appId, sourceType, source, versionCode);

        // The URL goes to the constructor, not to execute(); doInBackground ignores its varargs
        // and reads the field.
        new DownloadAsyncTask(appId, appName, filePath, animatedRefreshProgress, adid, batchId, categoryId, source, sourceType, packageName, versionCode,url).execute(ThreadType.IO_THREAD);
    }

    /**
     * 下载监控线程：业务逻辑
     **/
    private class DownloadAsyncTask extends MJAsyncTask<String, Integer, Boolean> {
        private final String appId, appName, fileName, source, packageName;
        private final int versionCode, categoryId, sourceType, notificationId;
        /**
         * Latest published percent; written by onProgressUpdate and read by UpdateThread and
         * onPostExecute, which may run on different threads.
         */
        private final AtomicInteger progress = new AtomicInteger(0);
        private Notification notification;
        private NotificationManager notificationManager;
        private BroadcastReceiver cancelReceiver;
        private UpdateThread progressThread;
        /**
         * Keeps cancelReceiver from being unregistered twice, since success, failure, cancel and
         * the repaint thread can all call unregisterCancelReceiver.
         */
        private boolean receiverUnregistered = false;
        /**
         * Set by onPostExecute before it interrupts UpdateThread, so the thread treats the
         * interrupt as a normal stop rather than a failure.
         */
        private volatile boolean finished = false;
        private String url;

        /**
         * Runs when download() builds the task, before execute(); the receiver is registered here,
         * so cancel broadcasts are heard from that point on.
         */
        public DownloadAsyncTask(String appId, String appName, String fileName, boolean animatedRefreshProgress, int adid, int batchId, int categoryId, String source, int sourceType, String packageName, int versionCode, String url) {
            super(ThreadPriority.NORMAL);
            this.appId = appId;
            this.appName = appName;
            this.fileName = fileName;
            this.categoryId = categoryId;
            this.sourceType = sourceType;
            this.source = source;
            this.packageName = packageName;
            this.versionCode = versionCode;
            // Post-increment: the first task takes 9101 and leaves 9102 for the next.
            this.notificationId = Downloader.this.notificationId++;
            progressThread = new UpdateThread();
            this.url = url;
            //注册取消下载广播
            registerCancelReceiver();
        }

        @Override
        protected void onProgressUpdate(Integer... percent) {
            // Only the first value is kept; the notification is not touched here, because
            // UpdateThread repaints it on its own schedule.
            progress.set(percent[0]);
        }

        /**
         * Builds the ongoing notification with the custom layout, wires the cancel button and the
         * content tap, and posts it. It then stores value 4 for appId in downloadStates, maps the
         * package to the appId, and broadcasts that the download started.
         */
        @Override
        protected void onPreExecute() {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();
            notification = new Notification(android.R.drawable.stat_sys_download, context.getString(R.string.rc_downloading), when);
            notification.icon = android.R.drawable.stat_sys_download;
            // FLAG_ONGOING_EVENT keeps the notification from being swiped away during the
            // download; onPostExecute later replaces all flags with FLAG_AUTO_CANCEL.
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
            notification.contentView = new RemoteViews(context.getPackageName(), getLayoutId());
            notification.contentView.setTextViewText(R.id.rc_title, appName);

            // The cancel button targets AppStoreNotificationReceiver with action
            // "notification_action_name"; cancelReceiver below filters on
            // "notification_btn_cancle" and matches on the "appId" extra.
            Intent intentReceiver = new Intent(context, AppStoreNotificationReceiver.class);
            intentReceiver.setAction("notification_action_name");
            intentReceiver.putExtra("appId", appId);

            // notificationId is used as the request code so each download has its own
            // PendingIntent; with a shared code, FLAG_UPDATE_CURRENT would overwrite the other
            // download's appId extra.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentView.setOnClickPendingIntent(R.id.btn_cancle, pendingIntent);

            //Notification指向的View
            /**
             * PendingIntent 有四个启动Activity的Flag FLAG_ONE_SHOT FLAG_NO_CREATE FLAG_CANCEL_CURRENT FLAG_UPDATE_CURRENT 在定义为新的PendingIntent时覆盖相应的Flag
             * FLAG_ONE_SHOT 只可以用结果启动一次 用过之后就不会再用就是了
             * FLAG_CANCEL_CURRENT 如果当前的PendingIntent已经存在，则取消当前的
             * FLAG_UPDATE_CURRENT 如果当前的PendingIntent已经存在，则替换原来的
             * FLAG_NO_CREATE 直接返回null
             */

            Intent intentWeb = new Intent(context, AppStoreDetailActivity.class);
            // A tap opens this app's detail page; CLEAR_TOP reuses an existing instance in the
            // task instead of stacking a new one.
            intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentWeb.putExtra("appid", appId);
            intentWeb.putExtra("appName", appName);
            intentWeb.setPackage(context.getPackageName());
            PendingIntent pendingIntentWeb = PendingIntent.getActivity(context, notificationId, intentWeb, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntentWeb;

            //发送通知
            notificationManager.notify(notificationId, notification);

            AppUtil.downloadStates.put(appId, 4);
            AppUtil.packageAppIds.put(packageName, appId);
            Intent intent = new Intent("com.dradenix.mjweather.appstore.package_downloading");
            intent.setData(Uri.parse("package:"));
            intent.putExtra("appid", appId);
            context.sendBroadcast(intent);
        }

        /**
         * Opens the connection through the shared OkHttp client after
         * MJServerInterceptor.redirect, and streams the body into the ".xxx" file in 4 KB chunks.
         * Returns TRUE only for HTTP 200 when the byte count equals Content-Length or the length
         * is unknown. Non-200 responses and short bodies fall through to FALSE. Exceptions also
         * clean up state and broadcast failure here, and onPostExecute still runs its own failure
         * branch afterwards.
         */
        @Override
        protected Boolean doInBackground(String... urls) {
            InputStream in = null;
            FileOutputStream out = null;
            HttpURLConnection conn = null;

            try {
                URL urlPar = new URL(url);
                conn = new OkUrlFactory(RequestManagerCenter.getInstance().getClient()).open(MJServerInterceptor.redirect(urlPar));
                // 30-second connect and read timeouts; a stalled read throws and ends in the catch
                // block.
                conn.setConnectTimeout(1000 * 30);
                conn.setReadTimeout(1000 * 30);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int contentLength = conn.getContentLength();
                    File destDir = new File(Constants.DOWNLOAD_DIR);
                    // A mkdirs or createNewFile failure is only logged; opening the
                    // FileOutputStream below then throws and lands in the catch block.
                    if (!destDir.exists() && !destDir.mkdirs()) {
                        MJLogger.warn(TAG, "File mkdirs failed");
                    }
                    File destFile = new File(destDir, fileName + ".xxx");
                    if (!destFile.exists() && !destFile.createNewFile()) {
                        MJLogger.warn(TAG, "File create failed");
                    }

                    // currentSize is a double, so 100 * currentSize / contentLength is computed in
                    // floating point and can't overflow int; e.g. 2048 of 8192 bytes publishes 25.
                    byte[] buffer = new byte[4096];
                    int count;
                    double currentSize = 0d;
                    // Opened without append, so any leftover ".xxx" file from an earlier attempt
                    // is truncated.
                    out = new FileOutputStream(destFile);
                    in = conn.getInputStream();

                    // The repaint thread starts only once the body is being read; after a non-200
                    // response or an earlier exception it never starts, and onPostExecute's
                    // isAlive check skips it.
                    progressThread.start();

                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                        currentSize += count;
                        // With an unknown length (-1), no progress is published and the percent
                        // stays at 0.
                        if (contentLength > 0) {
                            publishProgress((int) (100 * currentSize / contentLength));
                        }
                    }

                    // contentLength < 0 means the server sent no length, so any stream that reads
                    // to its end counts as success.
                    if (contentLength < 0 || currentSize == contentLength) {
                        return Boolean.TRUE;
                    }
                }
            } catch (Exception e) {
                // fail to download,clear the data
                AppUtil.downloadStates.remove(appId);
                // Undoes what onPreExecute recorded, so listeners stop treating the app as
                // downloading.
                AppUtil.packageAppIds.remove(packageName);
                notificationManager.cancel(notificationId);
                sendFailureBroadcast(context, appId);
                unregisterCancelReceiver();
                MJLogger.error(TAG, e.toString());
            } finally {
                // Streams and the connection are closed on every path; close failures are only
                // logged and don't change the result.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        MJLogger.logException(TAG, e);
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        MJLogger.logException(TAG, e);
                    }
                }

                if (null != conn) {
                    conn.disconnect();
                }
            }
            return Boolean.FALSE;
        }


        /**
         * Stops the repaint thread first, then freezes the notification at the last percent with a
         * success or failure label and makes it auto-cancel. On success it renames the ".xxx"
         * file, opens it, broadcasts the finish event and reports it. On failure it clears AppUtil
         * state and broadcasts failure. Both paths end by cancelling the notification.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            unregisterCancelReceiver();
            if (progressThread.isAlive()) {
                // Must be set before interrupt(), because UpdateThread reads it in its
                // InterruptedException handler.
                finished = true;
                progressThread.interrupt();
            }
            notification.contentView.setViewVisibility(R.id.rc_progress_bar, View.GONE);
            // Shows the last published percent, which is 0% when the server sent no length.
            notification.contentView.setTextViewText(R.id.rc_progress_text, progress.get() + "%");
            notification.contentView.setViewVisibility(R.id.rc_paused_text, View.VISIBLE);

            if (result.booleanValue()) {
                notification.tickerText = context.getString(R.string.rc_download_success);
                notification.contentView.setTextViewText(R.id.rc_paused_text, context.getString(R.string.rc_download_success));
            } else {
                notification.tickerText = context.getString(R.string.rc_download_fail);
                notification.contentView.setTextViewText(R.id.rc_paused_text, context.getString(R.string.rc_download_fail));
            }
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);

            if (result.booleanValue()) {
                AppUtil.downloadStates.remove(appId);
                // f names the temporary file written by doInBackground; the rename gives it the
                // ".apk" name that FileTool.setCacheFileIntentData receives.
                File f = new File(Constants.DOWNLOAD_DIR, fileName + ".xxx");
                if (fileName != null) {

                    if (!f.renameTo(new File(Constants.DOWNLOAD_DIR, fileName))) {
                        MJLogger.warn(TAG, "File rename failed");
                    }
                    if (!f.delete()) {
                        MJLogger.warn(TAG, "File delete failed");
                    }
                    // Opens the finished file with ACTION_VIEW; FileTool.setCacheFileIntentData
                    // fills in the intent data for fileName.
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FileTool.setCacheFileIntentData(it, fileName);
                    context.startActivity(it);
                }

                Intent intent = new Intent("com.dradenix.mjweather.appstore.package_download_finish");
                intent.setData(Uri.parse("package:"));
                intent.putExtra("appid", appId);
                context.sendBroadcast(intent);

                //上报
                AsyncStasticUtil.sendDownloaded(categoryId, appId, sourceType, source, versionCode);

            } else {
                AppUtil.downloadStates.remove(appId);
                AppUtil.packageAppIds.remove(packageName);
                sendFailureBroadcast(context, appId);
            }
            notificationManager.cancel(notificationId);
        }

        /**
         * unregisterReceiver throws for a receiver that isn't registered; in that case the flag
         * stays false, and the app's AppUtil state is cleared and a failure broadcast is sent.
         */
        private void unregisterCancelReceiver() {
            if (!receiverUnregistered) {
                if (cancelReceiver != null&&!receiverUnregistered) {
                    try {
                        context.unregisterReceiver(cancelReceiver);
                        receiverUnregistered = true;
                    } catch (Exception e) {
                        MJLogger.logException(TAG, e);
                        AppUtil.packageAppIds.remove(packageName);
                        AppUtil.downloadStates.remove(appId);
                        sendFailureBroadcast(context, appId);
                    }
                }
            }
        }

        /**
         * Runs when cancelReceiver sees this appId. It unregisters first so no further cancel
         * broadcasts arrive, then calls cancel(true) and interrupts the repaint thread without
         * setting finished. That thread's handler therefore also clears downloadStates and sends
         * its own failure broadcast.
         */
        private void cancelDownload() {
            unregisterCancelReceiver();
            // 取消任务
            cancel(true);
            if (progressThread != null && progressThread.isAlive()) {
                progressThread.interrupt();
                progressThread = null;
            }

            // 取消通知
            notificationManager.cancel(notificationId);
            AppUtil.downloadStates.remove(appId);
            AppUtil.packageAppIds.remove(packageName);
            sendFailureBroadcast(context, appId);
        }

        /**
         * Repaints the bar and text every 500 ms from progress, however often bytes arrive, which
         * limits how often notify() is called. The loop leaves through its condition only if a
         * published percent exceeds 100; otherwise it ends through an interrupt. The interrupt is
         * a normal stop when finished is set, and failure cleanup otherwise.
         */
        final class UpdateThread extends Thread {

            public void run() {
                int percent = progress.get();
                while (percent <= 100) {
                    notification.contentView.setProgressBar(R.id.rc_progress_bar, 100, percent, false);
                    notification.contentView.setTextViewText(R.id.rc_progress_text, percent + "%");
                    notificationManager.notify(notificationId, notification);
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        if (finished) {
                            return;
                        }
                        MJLogger.logException(TAG, e);
                        AppUtil.downloadStates.remove(appId);
                        sendFailureBroadcast(context, appId);
                        unregisterCancelReceiver();
                        return;
                    }
                    percent = progress.get();
                }
            }
        }

        private int getLayoutId() {
            return R.layout.recommend_notification_9;
        }


        /**
         * 注册取消下载广播
         */
        private void registerCancelReceiver() {
            // Matches on the "appId" extra, so a cancel broadcast meant for another download, or a
            // null intent, is ignored.
            cancelReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    if (appId.equals(intent.getStringExtra("appId"))) {
                        cancelDownload();
                    }
                }
            };

            // From Android 13, RECEIVER_NOT_EXPORTED can be passed so that other apps can't
            // deliver the cancel action to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(cancelReceiver, new IntentFilter("notification_btn_cancle"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(cancelReceiver, new IntentFilter("notification_btn_cancle"));
            }
            // Marks the receiver as registered, so the next unregisterCancelReceiver call actually
            // unregisters it.
            receiverUnregistered = false;
        }

        /**
         * 广播下载失败
         */
        private void sendFailureBroadcast(Context context, String appId) {
            // Every caller passes the static context and this task's appId, which the parameters
            // shadow.
            Intent intent = new Intent("com.dradenix.mjweather.appstore.package_download_failure");
            intent.setData(Uri.parse("package:"));
            intent.putExtra("appid", appId);
            context.sendBroadcast(intent);
        }
    }
}
