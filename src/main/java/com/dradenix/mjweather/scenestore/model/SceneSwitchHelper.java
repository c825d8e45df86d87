/*
 * Downloads, updates, switches and restores weather background scenes, and tracks download
 * progress for the UI. A download starts in startDownload on an IO thread, fetches a JSON package
 * config and then one zip per listed file key into a per-theme directory, reporting progress both
 * as EventBus SceneDownloadEvents and in the static downloadItems map. On success the theme is
 * recorded in the local database, its previews are saved, and the main thread switches to the new
 * scene and may offer a VIP dialog. updateScene reuses the stored config to fetch only the files
 * the model lists as missing. Every scene change goes through switchScene, which stores the theme
 * id and posts SceneSwitchEvent.
 */
package com.dradenix.mjweather.scenestore.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.member.MojiVipManage;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.SceneStatChangeEvent;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.dorsaren.SceneSwitchEvent;
import com.dradenix.dorsaren.data.ThemeConfig;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.predistributed.ScenePreviewModel;
import com.dradenix.dorsaren.predistributed.ScenePreviewUpdate;
import com.dradenix.dorsaren.predistributed.ThemePreviewRepository;
import com.dradenix.dorsaren.theme.LocalSceneDAO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class SceneSwitchHelper {
    /**
     * Static, so progress is shared by every helper instance and read back through
     * getDownloadItem; keyed by package URL, written from IO threads and removed when a download
     * or update ends, which is why a concurrent map is used.
     */
    private static ConcurrentHashMap<String, DownloadItem> downloadItems = new ConcurrentHashMap<>();
    /**
     * Set only in startDownload; showFreeUseDialog and onOpenVipClick build the dialog and open
     * the VIP page with it, so the free-use dialog relies on startDownload having run first on
     * this instance.
     */
    private Context context;

    public SceneSwitchHelper() {
    }

    /**
     * 恢复用户设置过的皮肤
     */
    private void restoreUserScene() {
        // Applies only to VIP users: the theme saved under the current account key is switched
        // back in if it differs from the theme in use and is still installed locally.
        ProcessPrefer processPrefer = new ProcessPrefer(AppDelegate.getAppContext());
        if (processPrefer.isVip()) {
            UserSceneRecoder recoder = new UserSceneRecoder();
            String oldScene = recoder.getScene(AppDelegate.getAppContext(), AccountProvider.getInstance().getAccountKey());
            String currentScene = new WeatherScenePreference().getUsingThemeId();

            MJLogger.d("SceneSwitchHelper", "restoreScene  old " + oldScene + " current is " + currentScene);

            if (!TextUtils.isEmpty(oldScene)) {
                if (!currentScene.equals(oldScene)) {
                    if (new LocalSceneDAO(AppDelegate.getAppContext()).hasTheme(oldScene)) {
                        switchScene(oldScene);
                    }
                    // The record is cleared to an empty string once it differs from the current
                    // theme, whether or not the theme was found, so a restore is tried at most
                    // once per saved value.
                    recoder.saveScene(AppDelegate.getAppContext(), AccountProvider.getInstance().getAccountKey(), "");
                }
            }
        }
    }

    /**
     * Runs on an IO thread; the downloads are synchronous and the result is reported back through
     * the main looper.
     */
    private void downloadScene(BgStoreModel model) {
        String sceneDir = FilePathUtil.getSceneDir() + model.mChildListbean.themeId + File.separator;
        String sceneConfigPath = sceneDir + model.mChildListbean.packageMd5 + ".json";
        MJDownloadRequest request = new MJDownloadRequest(model.mChildListbean.packageUrl, sceneConfigPath);
        boolean isLoadSuccess = false;
        try {
            // Canonical paths are compared, so a theme id that resolves outside the scene root,
            // such as one containing "..", throws and ends as a failed download.
            if (!isInsideDir(FilePathUtil.getSceneDir(), sceneDir)) {
                throw new IOException("scene dir out of scene root: " + sceneDir);
            }
            // Registers progress 0 before any network call so getDownloadItem reports the download
            // as running; the finally block removes the entry on success, failure or exception.
            downloadItems.put(model.mChildListbean.packageUrl, new DownloadItem(model.mChildListbean.packageUrl, 0, false));
            EventBus.getDefault().post(new SceneDownloadEvent(0, model.mChildListbean.packageUrl, false));

            // isLoadSuccess only becomes true if the package config downloads, topic_resource is
            // set, the config parses and its file_arr is non-empty; any other path leaves it false
            // and shows the failure toast.
            if (MJDownLoadManager.getInstance().downloadSync(request)) {
                if (model.mChildListbean.topic_resource != null) {
                    ThemeConfig config = ThemeConfig.ThemeConfigFactory.fromFile(sceneConfigPath);
                    if (config != null) {
                        ArrayList<String> fileArr = config.file_arr;
                        if (fileArr != null && fileArr.size() > 0) {
                            // Each file key is treated as an all-or-nothing step: the first key
                            // that escapes the theme directory, fails to download or fails to
                            // unzip sets the result false and stops the loop.
                            int index = 0;
                            int size = config.file_arr.size();
                            //整体isDownloadSuccess, 如果走到这里就就认为是success, 每download一个file, 判断一下,这个是一个“and”的判断
                            isLoadSuccess = true;
                            //循环分别下载相关的文件
                            for (String fileKey : config.file_arr) {
                                String sceneUrl = config.base_url + fileKey + ".zip";
                                String sceneSavePath = sceneDir + fileKey + File.separator + "scene.zip";
                                if (!isInsideDir(sceneDir, sceneSavePath)) {
                                    MJLogger.w("SceneSwitchHelper", "invalid scene file " + fileKey);
                                    isLoadSuccess = false;
                                    break;
                                }
                                File temFile = new File(sceneSavePath);
                                boolean isSuccess = false;
                                //在此处判断是否是损坏的文件,进行zip包的md5 检查
                                if (temFile.exists()) {
                                    // A zip already on disk whose MD5 equals its file key is
                                    // reused without downloading, so a retried download only
                                    // fetches files that are missing or corrupt.
                                    String md5 = MD5Util.getFileMD5(temFile);
                                    if (fileKey.equals(md5)) {
                                        isSuccess = true;
                                    }
                                }
                                if (!isSuccess) {
                                    isSuccess = MJDownLoadManager.getInstance().downloadSync(new MJDownloadRequest(sceneUrl, sceneSavePath));
                                }
                                if (isSuccess) {
                                    // Unzipping happens for cached and new zips alike, into a
                                    // directory named after the file key.
                                    isSuccess = FileTool.unzipFile(sceneSavePath, sceneDir + fileKey + File.separator);
                                    if(!isSuccess){
                                        isLoadSuccess = false;
                                        break;
                                    }
                                } else {
                                    MJLogger.w("SceneSwitchHelper", "download fail "+sceneSavePath);
                                    isLoadSuccess = false;
                                    break;
                                }
                                //更新下载状态
                                float curProgress = index / (float) size;
                                // Progress is computed before index is incremented, so with 4
                                // files the reported values are 0, 0.25, 0.5 and 0.75.
                                EventBus.getDefault().post(new SceneDownloadEvent(curProgress, model.mChildListbean.packageUrl, false));
                                downloadItems.put(model.mChildListbean.packageUrl, new DownloadItem(model.mChildListbean.packageUrl, curProgress, false));
                                index++;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            isLoadSuccess = false;
            MJLogger.e("SceneSwitchHelper", e);
        } finally {
            //一定会执行
            downloadItems.remove(model.mChildListbean.packageUrl);
        }


        // On success the theme row goes into LocalSceneDAO before the previews are saved, so the
        // theme already counts as installed when the switch happens.
        if (isLoadSuccess) {
            //数据库保存对应的主题名称 dir 和位置
            LocalSceneDAO localSceneDAO = new LocalSceneDAO(AppDelegate.getAppContext());
            localSceneDAO.insertOrReplace(model.mChildListbean);
            List<ScenePreviewModel> previewModels = model.mChildListbean.topic_resource.toModelList();
            String ppJsonStr = new Gson().toJson(previewModels);
            // The MD5 of the preview list serialized to JSON is stored with the previews as their
            // update marker.
            ScenePreviewUpdate update = new ScenePreviewUpdate(model.mChildListbean.themeId, MD5Util.getMD5(ppJsonStr));
            ThemePreviewRepository.INSTANCE.saveScenePreviews(model.mChildListbean.themeId, previewModels, update);
            // Posted to the main looper because showFreeUseDialog builds a dialog; it also
            // performs the scene switch.
            new Handler(Looper.getMainLooper()).post(() -> showFreeUseDialog(model));
        } else {
            // The toast needs the main thread; the SceneStatChangeEvent is posted from there so
            // listeners can refresh the item state after the failure.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppDelegate.getAppContext(), R.string.scene_download_fail, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new SceneStatChangeEvent());
                }
            });
        }
    }

    @Nullable
    public static DownloadItem getDownloadItem(String url) {
        // Returns null when no download or update for this package URL is in progress.
        return downloadItems.get(url);
    }

    /**
     * True when path equals baseDir or lies below it after both are resolved canonically; the
     * separator is appended before the prefix test so a base of "/a/scene" does not match
     * "/a/scene2".
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Calendar months are zero based, hence the +1. If the end year is after the begin year, for
     * example begin month 12 day 20 and end month 1 day 5 of the next year, the year-gap string
     * gets (12, 20, endYear, 1, 5); otherwise only months and days are passed.
     */
    private String getFreeUseTimeText(BgStoreModel model) {
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTimeInMillis(model.mChildListbean.beginTime);
        Integer beginMonth = beginCalendar.get(Calendar.MONTH) + 1;
        Integer beginDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
        Integer beginYear = beginCalendar.get(Calendar.YEAR);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(model.mChildListbean.endTime);
        Integer endMonth = endCalendar.get(Calendar.MONTH) + 1;
        Integer endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        Integer endYear = endCalendar.get(Calendar.YEAR);
        String message;
        //判断结束日志是否是跨年了
        if (endYear > beginYear) {
            message = AppDelegate.getAppContext().getString(R.string.scene_free_use_time_year_gap, beginMonth, beginDay, endYear, endMonth, endDay);
        } else {
            message = AppDelegate.getAppContext().getString(R.string.scene_free_use_time, beginMonth, beginDay, endMonth, endDay);
        }
        return message;
    }

    /**
     * Logs "0" for the open-VIP choice; the cancel callback logs "1" for the same event.
     */
    private void onOpenVipClick(MJDialog dialog, ETypeAction eTypeAction) {
        MojiVipManage.openVip(context, MojiVipManage.OpenVipFrom.BACKGROUND_SHOP);
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_BACKGROUND_USE_BLOCKING, "0");
    }

    /**
     * The new scene is applied before any dialog, so the dialog never blocks the switch.
     */
    private void showFreeUseDialog(BgStoreModel model) {
        switchScene(model.mChildListbean.themeId);
        ProcessPrefer processPrefer = new ProcessPrefer();
        // The free-use notice is shown only to non-VIP users, and only when both classType and
        // lableType are 1.
        if (!processPrefer.isVip() && model.mChildListbean.classType == 1 && model.mChildListbean.lableType == 1) {
            MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
            builder.setMessage(getFreeUseTimeText(model));
            builder.setPositiveText("立即开通");
            builder.setPositiveCallback((dialog, eTypeAction) -> onOpenVipClick(dialog, eTypeAction));
            builder.setNegativeTextRes(R.string.cancel);
            builder.setNegativeCallback((dialog, eTypeAction) -> {
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_BACKGROUND_USE_BLOCKING, "1");
                dialog.dismiss();
            });
            builder.build().show();
        }
    }

    /**
     * Posts the initial 0 progress on the caller's thread so the UI updates at once, then runs
     * downloadScene on an IO thread, which posts 0 again.
     */
    public void startDownload(Context context, final BgStoreModel model) {
        EventBus.getDefault().post(new SceneDownloadEvent(0, model.mChildListbean.packageUrl, false));
        this.context = context;
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                downloadScene(model);
            }
        }, ThreadType.IO_THREAD);
    }

    /**
     * Writes the theme id already in use back and reposts SceneSwitchEvent, so listeners reload
     * the current scene.
     */
    void applyCurrentScene() {
        WeatherScenePreference weatherScenePreference = new WeatherScenePreference();
        switchScene(weatherScenePreference.getUsingThemeId());
    }

    /**
     * Moves the preference and database reads of restoreUserScene onto an IO thread.
     */
    public void restoreScene() {
        MJLogger.d("SceneSwitchHelper", "restoreScene");
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                restoreUserScene();
            }
        }, ThreadType.IO_THREAD);
    }

    /**
     * Stores the theme currently in use under the given argument as its preference key;
     * restoreUserScene reads it back with the account key.
     */
    public void saveUserScene(String themeID) {
        String sceneID = new WeatherScenePreference().getUsingThemeId();
        UserSceneRecoder recoder = new UserSceneRecoder();
        recoder.saveScene(AppDelegate.getAppContext(), themeID, sceneID);
    }

    public void switchScene(String scene) {
        // Locks on the class, not the instance, because callers create fresh helpers; the
        // preference write and event post from different threads are kept in order.
        synchronized (SceneSwitchHelper.class) {
            WeatherScenePreference weatherScenePreference = new WeatherScenePreference();
            weatherScenePreference.setUsingThemeId(scene);
            EventBus.getDefault().post(new SceneSwitchEvent());
        }
    }

    /**
     * Reads the package config saved by an earlier download and fetches only the keys in
     * missingFileList; the third SceneDownloadEvent and DownloadItem argument is true to mark an
     * update run.
     */
    public void updateScene(final BgStoreModel model) {
        EventBus.getDefault().post(new SceneDownloadEvent(0, model.mChildListbean.packageUrl, true));
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                boolean isSuccess = true;
                try {
                    String sceneDir = FilePathUtil.getSceneDir() + model.mChildListbean.themeId + File.separator;
                    String sceneConfigPath = sceneDir + model.mChildListbean.packageMd5 + ".json";
                    if (!isInsideDir(FilePathUtil.getSceneDir(), sceneDir)) {
                        throw new IOException("scene dir out of scene root: " + sceneDir);
                    }
                    final ThemeConfig config = ThemeConfig.ThemeConfigFactory.fromFile(sceneConfigPath);
                    // A missing or unparsable config ends the run quietly: no map entry was added,
                    // and neither a toast nor SceneStatChangeEvent is posted.
                    if (config != null) {
                        downloadItems.put(model.mChildListbean.packageUrl, new DownloadItem(model.mChildListbean.packageUrl, 0, true));
                        //只更新missingList中的内容
                        int size = model.mChildListbean.missingFileList.size();
                        // An empty list skips the loop and counts as success; a null list throws
                        // inside the try and counts as failure.
                        for (int index = 0; index < model.mChildListbean.missingFileList.size(); index++) {
                            String fileKey = model.mChildListbean.missingFileList.get(index);
                            String sceneUrl = config.base_url + fileKey + ".zip";
                            String sceneSavePath = sceneDir + fileKey + File.separator + "scene.zip";
                            if (!isInsideDir(sceneDir, sceneSavePath)) {
                                MJLogger.w("SceneSwitchHelper", "invalid scene file " + fileKey);
                                isSuccess = false;
                                break;
                            }
                            // No MD5 reuse here: every missing key is downloaded again before
                            // unzipping.
                            isSuccess = MJDownLoadManager.getInstance().downloadSync(new MJDownloadRequest(sceneUrl, sceneSavePath));
                            if (isSuccess) {
                                isSuccess = FileTool.unzipFile(sceneSavePath, sceneDir + fileKey + File.separator);
                            }
                            if (!isSuccess) {
                                break;
                            }

                            // As in downloadScene, progress runs from 0 and stops below 1; with 3
                            // missing files it reports 0, 0.33 and 0.67.
                            float progress = index / (float) size;
                            EventBus.getDefault().post(new SceneDownloadEvent(progress, model.mChildListbean.packageUrl, true));
                            downloadItems.put(model.mChildListbean.packageUrl, new DownloadItem(model.mChildListbean.packageUrl, progress, true));
                        }
                    } else {
                        //解析配置文件错误
                        return;
                    }
                } catch (Exception e) {
                    // Any exception, including an escaped scene directory, turns the run into a
                    // failure with the update-failed toast.
                    e.printStackTrace();
                    isSuccess = false;
                } finally {
                    downloadItems.remove(model.mChildListbean.packageUrl);
                }

                if (isSuccess) {
                    //更新成功
                    model.mChildListbean.missingFileList = null;
                    // On success missingFileList has just been set to null and the event is posted
                    // from the IO thread, unlike the failure path, which posts through the main
                    // looper.
                    EventBus.getDefault().post(new SceneStatChangeEvent());
                } else {
                    //更新失败
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppDelegate.getAppContext(), R.string.scene_update_fail, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new SceneStatChangeEvent());
                        }
                    });
                }
            }
        }, ThreadType.IO_THREAD);
    }

    /**
     * Snapshot of one running download stored in downloadItems; progress lies from 0 up to but not
     * including 1.
     */
    public static class DownloadItem {
        DownloadItem(String url, float progress, boolean isUpdate) {
            this.url = url;
            this.progress = progress;
            // finished holds the isUpdate argument, true for updateScene runs and false for
            // startDownload runs.
            this.finished = isUpdate;
        }

        public float progress;
        public String url;
        public boolean finished;
    }
}
