/*
 * Refreshes local flags on scene objects already fetched, without any network or download work.
 * fillStatus sets system, downloaded, in-use and missing-file state for every child and copies
 * live progress from SceneSwitchHelper's download table. markStatus sets only the system and
 * in-use flags on a flat list. Both mutate and return the same list they receive.
 */
package com.dradenix.mjweather.scenestore.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.scenestore.SceneList;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.dorsaren.data.ThemeConfig;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.theme.LocalSceneDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalScene {

    @NonNull
    public SceneList fillStatus(SceneList list) {
        LocalSceneDAO localSceneDAO = new LocalSceneDAO(AppDelegate.getAppContext());
        for (SceneList.List parentItem : list.list) {
            for (SceneList.List.ChildList child : parentItem.childList) {
                // Only "gs0001" is system, and it counts as downloaded without a DAO entry.
                child.system = "gs0001".equals(child.themeId);
                boolean downloaded = child.system || localSceneDAO.hasTheme(child.themeId);
                child.isDownloaded = downloaded;
                child.isUsing = new WeatherScenePreference().getUsingThemeId().equals(child.themeId);
                // Must follow the isDownloaded assignment, because getMissingFiles returns null
                // for scenes that are not downloaded.
                child.missingFileList = getMissingFiles(child);
                // The progress lookup is keyed by package URL. isDownloading and downloadProgress
                // are written only for an unfinished item, so with no item or a finished one they
                // keep whatever values they already had.
                SceneSwitchHelper.DownloadItem item = SceneSwitchHelper.getDownloadItem(child.packageUrl);
                if (item != null) {
                    if (!item.finished) {
                        child.isDownloading = child.packageUrl.equals(item.url);
                        if (child.isDownloading) {
                            child.downloadProgress = item.progress;
                        }
                    }
                }
            }
        }
        return list;
    }

    @Nullable
    private List<String> getMissingFiles(SceneList.List.ChildList child) {
        // Returns null when the scene is not downloaded or its config is missing or has no
        // file_arr. Otherwise it returns a list, which may be empty. Nothing is downloaded here.
        if (!child.isDownloaded) {
            return null;
        }
        String scenePath = FilePathUtil.getScenePath() + child.themeId + File.separator;
        String target = scenePath + child.packageMd5 + ".json";
        File targetFile = new File(target);
        ThemeConfig config = ThemeConfig.ThemeConfigFactory.fromFile(targetFile.getAbsolutePath());
        if (config == null || config.file_arr == null) {
            return null;
        }
        List<String> missingFileList = new ArrayList<>();
        for (String resource : config.file_arr) {
            File file = new File(scenePath, resource);
            if (!file.exists() || (targetFile.exists() && !file.isDirectory())) {
                missingFileList.add(resource);
            }
        }
        return missingFileList;
    }

    @NonNull
    public List<SceneList.List.ChildList> markStatus(List<SceneList.List.ChildList> list) {
        for (SceneList.List.ChildList child : list) {
            child.system = "gs0001".equals(child.themeId);
            // A new WeatherScenePreference is read for each child; isDownloaded and missing files
            // are left unchanged.
            child.isUsing = new WeatherScenePreference().getUsingThemeId().equals(child.themeId);
        }
        return list;
    }
}
