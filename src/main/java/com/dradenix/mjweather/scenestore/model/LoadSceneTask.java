/*
 * Background task that fetches the scene store list synchronously and enriches it with local
 * state. The request carries the current membership flag, and errors are reported through
 * view.showErrorView. The task yields null on failure, on an empty list, or when preparation
 * throws. prepareList mutates every child: it picks the active topic resource, sets the system,
 * downloaded and in-use flags, writes downloaded scenes and their previews to local storage, and
 * fetches the scene's JSON config if absent. It then lists the config's files as missing and
 * estimates their size.
 */
package com.dradenix.mjweather.scenestore.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.http.scenestore.SceneList;
import com.dradenix.http.scenestore.SceneListRequest;
import com.dradenix.mjweather.scenestore.list.SceneListPresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.dorsaren.data.ThemeConfig;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.predistributed.PreviewModel;
import com.dradenix.dorsaren.predistributed.ScenePreviewModel;
import com.dradenix.dorsaren.predistributed.ScenePreviewUpdate;
import com.dradenix.dorsaren.predistributed.ThemePreviewRepository;
import com.dradenix.dorsaren.theme.LocalSceneDAO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadSceneTask extends MJAsyncTask<Void, Void, SceneList> {
    private SceneListPresenter.SceneShopView view;

    protected LoadSceneTask(SceneListPresenter.SceneShopView view) {
        super(ThreadPriority.NORMAL);
        this.view = view;
    }

    @Override
    protected SceneList doInBackground(Void... params) {
        SceneListRequest request = new SceneListRequest(new ProcessPrefer().isVip());
        SceneList list = request.executeSync(new MJBaseHttpCallback<SceneList>() {
            @Override
            protected void onSuccess(SceneList list) {
                // A null or not-OK body reports error 602 from inside the callback. The returned
                // list is still checked again below.
                if (list == null || !list.OK()) {
                    LoadSceneTask.this.view.showErrorView(602);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                LoadSceneTask.this.view.showErrorView(e.getCode());
            }
        });
        // Any failed, not-OK or empty response ends the task with null rather than a partial list.
        if (list == null || !list.OK() || list.list == null || list.list.size() <= 0) {
            return null;
        }
        try {
            // prepareList works in place. Any exception thrown there, for example from parsing
            // sizes, is logged and discards the whole result.
            prepareList(list);
        } catch (Exception e) {
            MJLogger.e("LoadSceneTask", e);
            return null;
        }
        return list;
    }


    @NonNull
    private SceneList prepareList(SceneList list) {
        LocalSceneDAO localSceneDAO = new LocalSceneDAO(AppDelegate.getAppContext());
        // Captured once so that every child is compared against the same instant.
        Long mCurrentTime = System.currentTimeMillis();
        for (SceneList.List parentItem : list.list) {
            for (SceneList.List.ChildList child : parentItem.childList) {
                if (child.topic_resource != null && child.topic_resource.getResource() != null) {
                    // Only the first resource whose window strictly contains now is used, because
                    // of the break. Its URL, MD5 and size replace the child's package fields, and
                    // the MD5 later names the config file.
                    for (PreviewModel.Resource res : child.topic_resource.getResource()) {
                        if (res.getStartTime() < mCurrentTime && res.getEndTime() > mCurrentTime) {
                            child.packageUrl = res.getResourceUrl();
                            child.packageMd5 = res.getResourceJsonMd5();
                            child.packageZip = res.getResourceSize();
                            break;
                        }
                    }
                }

                // Only themeId "gs0001" is a system scene, and a system scene always counts as
                // downloaded.
                child.system = "gs0001".equals(child.themeId);
                boolean downloaded = localSceneDAO.hasTheme(child.themeId);
                // "s0001" also counts as downloaded when a file or directory of that name exists
                // under the scene path, even without a DAO entry.
                if ("s0001".equals(child.themeId)) {
                    File assetScene = new File(FilePathUtil.getScenePath(), "s0001");
                    downloaded = downloaded || assetScene.exists();
                }

                child.isDownloaded = child.system || downloaded;
                child.isUsing = new WeatherScenePreference().getUsingThemeId().equals(child.themeId);
                if (child.isDownloaded) {
                    // Downloaded children are written back to the DAO with insertOrReplace, and
                    // their previews are saved, before the file check below.
                    saveScenePreview(localSceneDAO, child);
                }
                if (child.isDownloaded) {
                    // check missing files
                    String scenePath = FilePathUtil.getScenePath() + child.themeId + File.separator;
                    // The config path is getScenePath() + themeId + separator + packageMd5 +
                    // ".json", so theme "t1" with MD5 "abc" reads t1/abc.json under the scene
                    // path.
                    String target = scenePath + child.packageMd5 + ".json";
                    File targetFile = new File(target);
                    if (!targetFile.exists()) {
                        // The download is synchronous. A false result skips this child and leaves
                        // its missing-file fields untouched, while an IOException is only printed
                        // and parsing is still attempted.
                        MJDownloadRequest request = new MJDownloadRequest(child.packageUrl, target);
                        try {
                            boolean isSuccess = MJDownLoadManager.getInstance().downloadSync(request);
                            if (!isSuccess) {
                                continue;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ThemeConfig config = ThemeConfig.ThemeConfigFactory.fromFile(targetFile
                            .getAbsolutePath());
                    // An unreadable config or one without file_arr skips this child.
                    if (config == null || config.file_arr == null) {
                        continue;
                    }
                    List<String> missingFileList = new ArrayList<>();
                    for (String resource : config.file_arr) {
                        File file = new File(scenePath, resource);
                        if (!file.exists() || (targetFile.exists() && !file.isDirectory())) {
                            missingFileList.add(resource);
                        }
                    }
                    child.missingFileList = missingFileList;
                    // With no file_size table the estimate is 1.1 per missing file, so 3 files
                    // give 3.3 and then "3MB". Otherwise byte counts are summed and divided by
                    // 1024 twice, so 5,767,168 bytes give 5.5 and then "5MB", because the int cast
                    // truncates.
                    float packageSize;
                    if (config.file_size == null || config.file_size.size() == 0) {
                        packageSize = missingFileList.size() * 1.1f;
                    } else {
                        float totalSize = 0;
                        for (String fileName : missingFileList) {
                            totalSize += Float.parseFloat(config.file_size.get(fileName));
                        }
                        packageSize = totalSize / 1024 / 1024;
                    }
                    child.missingFileSize = String.valueOf((int) (packageSize) + "MB");
                }
            }
        }
        return list;
    }

    /**
     * Stores the child, then, if it has topic resources, saves their preview models keyed by
     * themeId together with the MD5 of their Gson JSON.
     */
    private void saveScenePreview(LocalSceneDAO localSceneDAO, SceneList.List.ChildList child) {
        localSceneDAO.insertOrReplace(child);
        if (child.topic_resource == null) {
            return;
        }
        List<ScenePreviewModel> models = child.topic_resource.toModelList();
        String json = new Gson().toJson(models);
        ScenePreviewUpdate content = new ScenePreviewUpdate(child.themeId, MD5Util.getMD5(json));
        ThemePreviewRepository.INSTANCE.saveScenePreviews(child.themeId, models, content);
    }
}
