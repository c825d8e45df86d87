/*
 * Downloads an APK through the system DownloadManager into the external Download folder, shows its
 * progress, and launches the package installer when it finishes. initData reads the URL and file
 * name from the launching intent. If the system download provider is disabled, it hands the URL to
 * BrowserActivity; otherwise it reuses a running download for the same URL from the static
 * downloadIds map, or creates the target file and enqueues a new request. A Timer task polls
 * DownloadManager every second and posts the fraction to MyHandler, which updates the bar and
 * label on the main thread. The completion receiver matches downloadId, drops the map entry and
 * starts the install intent.
 */
package com.dradenix.tab.video.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dradenix.base.MJActivity;
import com.dradenix.circleprogress.HorizontalProgress;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tab.video.R;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.BrowserActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadAppActivity extends MJActivity {
    /**
     * Both extras must be non-empty, or initData does nothing and the screen stays on an empty
     * progress view.
     */
    public static final String EXTRA_DATA_DOWNLOAD_URL = "extra_data_download_url";
    public static final String EXTRA_DATA_DOWNLOAD_NAME = "extra_data_download_name";

    private HorizontalProgress progressBar;
    private TextView progressText;
    private MJTitleBar titleBar;

    private long downloadId;   // 下载任务ID
    private DownloadManager downloadManager;    // 下载器
    /**
     * Static, so it lives as long as the process and outlives this activity. It maps a download
     * URL to its DownloadManager id, so reopening the screen for the same URL resumes polling
     * instead of enqueueing a second copy. Entries are added in startDownload and removed by the
     * completion receiver.
     */
    private static HashMap<String, Long> downloadIds;  //download in process list
    /**
     * Created in setupUi, which runs before initData, so startProgressPolling can always use it.
     */
    private Handler handler;
    private Timer timer;
    /**
     * Set only by createDownloadFile; the receiver builds the install URI from it.
     */
    private File downloadFile;

    /**
     * Registered on the application context in startDownload, so it keeps working after this
     * activity is destroyed. It unregisters itself on the first completion broadcast that matches
     * downloadId.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_DOWNLOAD_COMPLETE arrives for every download on the device. The -1 default
            // also makes intents without an id fall out here.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            if (downloadIds != null) {
                String removeKey = "";
                // Reverse lookup by value, because the map is keyed by URL rather than by id.
                for (Map.Entry<String, Long> entry : downloadIds.entrySet()) {
                    if (entry.getValue() == downloadId) {
                        removeKey = entry.getKey();
                        break;
                    }
                }
                downloadIds.remove(removeKey);
            }
            // The completion broadcast also fires for failed or removed downloads, so the status
            // column is checked before installing.
            if (isDownloadSuccessful(downloadId)) {
                try {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fileUri = FileProvider.getUriForFile(AppDelegate.getAppContext(),AppDelegate.getAppContext().getPackageName() +".storage.fileprovider" ,downloadFile);
                    }else {
                        fileUri = Uri.fromFile(downloadFile);
                    }
                    installIntent.setDataAndType(
                            fileUri,
                            "application/vnd.android.package-archive" );
                    context.startActivity(installIntent);
                } catch (Throwable e) {
                    MJLogger.e("DownloadAppActivity", e);
                }

                // Shown even when starting the installer threw, because the catch only logs.
                ToastTool.showStringRes( R.string.download_done );
                EventManager.getInstance().logEventWithParams( EVENT_TAG.SMALL_VIDEO_DETAIL_DOWNLOAD_CLICK_SUCCESS, "com.tencent.weishi" );
            }
            // Runs whether or not the download succeeded, so any matching completion ends
            // listening.
            try {
                // unregister broadcast
                context.unregisterReceiver(this);
            } catch (Exception e) {
                MJLogger.e("DownloadAppActivity", e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setupUi needs the views found by initView, and initData needs the handler
        // and timer created by setupUi.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjvideotab_activity_download_app);
        initView();
        setupUi();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Only polling stops here; the download itself and its application-context receiver carry
        // on.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String downloadUrl = intent.getStringExtra(EXTRA_DATA_DOWNLOAD_URL);
        String fileName = intent.getStringExtra(EXTRA_DATA_DOWNLOAD_NAME);
        if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(fileName)) {
            // Without the system provider, enqueue cannot work, so the URL opens in the in-app
            // browser and this screen closes.
            if (!isDownloadProviderEnabled()) {
                Intent browserIntent = new Intent(this, BrowserActivity.class);
                browserIntent.putExtra("target_url", downloadUrl);
                startActivity(browserIntent);
                finish();
                return;
            }
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // A hit on the URL means a download is already running, so only polling restarts for
            // its stored id.
            if (downloadIds == null) {
                downloadIds = new HashMap<>();
            } else {
                if (downloadIds.containsKey(downloadUrl)) {
                    downloadId = downloadIds.get(downloadUrl);
                    startProgressPolling();
                    return;
                }
            }
            // Null when storage is not mounted or the name resolves outside the folder; the
            // activity then stays open with no download.
            downloadFile = createDownloadFile(fileName);
            if (downloadFile == null) {
                return;
            }
            startDownload(downloadUrl, Uri.fromFile(downloadFile));
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.title_layout);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_horizontal_progress);
    }


    // 查询当前下载进度
    private float queryProgress() {
        // Stays 0 when the row is missing or the total size is not yet known, since
        // DownloadManager reports -1 until then.
        float progress = 0.0f;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int downloadBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int aimBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (downloadBytes >= 0 && aimBytes > 0) {
                    // Example: 3,000,000 of 12,000,000 bytes gives 0.25.
                    progress = (float) downloadBytes / aimBytes;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }

    private boolean isDownloadSuccessful(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            // A missing row, for example a download removed from DownloadManager, counts as not
            // successful.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private void setupUi() {
        titleBar.setTitleText("天气微视下载");
        // A max of 100 matches MyHandler scaling the 0–1 fraction by 100.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(0xFFE9E9E9);
        progressBar.setProgressColor(0xFF4294EA);
        handler = new MyHandler(this);
        timer = new Timer();
    }

    // 判断系统下载器是否可用
    private boolean isDownloadProviderEnabled() {
        try {
            int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Any disabled state counts as unusable; DEFAULT and ENABLED count as usable. A lookup
            // failure, such as the package being absent, also returns false.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The query runs on the Timer's background thread and the float goes to the main thread
     * through the handler; what 1 is the only message MyHandler acts on. Each call schedules one
     * more task on the same timer, with no delay and a 1000 ms period.
     */
    private void startProgressPolling() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                float downloadProgress = queryProgress();
                Message msg = handler.obtainMessage(1, downloadProgress);
                handler.sendMessage(msg);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the activity. A cleared
     * reference or missing views simply drop the update.
     */
    private static class MyHandler extends Handler {
        private WeakReference<DownloadAppActivity> activityRef;

        public MyHandler(DownloadAppActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj == null) {
                        break;
                    }
                    if (activityRef == null) {
                        break;
                    }
                    DownloadAppActivity activity = activityRef.get();
                    if (activity == null) {
                        break;
                    }
                    if (activity.progressBar == null
                            || activity.progressText == null) {
                        break;
                    }
                    // Example: 0.12345 sets the bar to (int) 12.345 = 12.
                    activity.progressBar.setProgress((int) ((float) msg.obj * 100));
                    float progress = (float) msg.obj;
                    // Keeps two decimals: round(1234.5) = 1235, then 1235 / 100 = 12.35, shown as
                    // "12.35%".
                    progress = Math.round(progress * 10000) / 100f;
                    activity.progressText.setText(progress + "%");
                    break;
            }
        }
    }

    /**
     * 创建下载文件
     *
     * @param filme  文件名称
     */
    private File createDownloadFile(String filme) {

        // 检查sd卡状态
        String strState = Environment.getExternalStorageState();

        if(!strState.equals(Environment.MEDIA_MOUNTED)){

            ToastTool.showStringRes(R.string.rc_nosdcardOrProtocted);

            //如果没有插sd卡或者是其他状态，则不下载
            return null;
        }

        // The same directory is later checked canonically, so the file must end up directly under
        // it.
        String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download";

        File downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            if (!downloadDir.mkdirs()) {
                MJLogger.warn("DownloadAppActivity", "Downloading folder mkdirs failed");
            }
        }

        File file = new File(downloadPath, filme);

        // Rejects names that resolve outside the folder and returns null, so no download starts.
        if (!isInsideDirectory(downloadDir, file)) {
            MJLogger.warn("DownloadAppActivity", "Download file name is not inside downloading folder");
            return null;
        }

        // A file already at this name is deleted first, so the new download writes a fresh file. A
        // failed delete is only logged.
        if (file.exists()) {
            if (!file.delete()) {
                MJLogger.warn("DownloadAppActivity", "Existing file delete failed");
            }
        }

        return file;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as "Download2" from matching the "Download" prefix. Example: the name "../x.apk" resolves to
     * the storage root and is rejected.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    // 使用系统下载器下载
    private void startDownload(String url, Uri uriPath) {
        // Registered before enqueue, so even a very quick completion broadcast is received.
        AppDelegate.getAppContext().registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);

        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        req.setVisibleInDownloadsUi(true);

        // sdcard的目录下的download文件夹，必须设置
        req.setDestinationUri(uriPath);

        // 将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id
        downloadId = downloadManager.enqueue(req);
        // Stored under the URL so a reopened screen for the same URL finds this id.
        downloadIds.put(url, downloadId);
        ToastTool.showMessage("开始下载");
        startProgressPolling();
    }

}
