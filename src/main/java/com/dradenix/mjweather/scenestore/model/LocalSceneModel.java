/*
 * Works with scenes stored on the device. One method deletes a scene by removing its DAO row and
 * then its directory under the scene path. The other loads every stored scene and marks its
 * system, downloaded and in-use flags.
 */
package com.dradenix.mjweather.scenestore.model;

import com.dradenix.http.scenestore.SceneList;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.theme.LocalSceneDAO;

import java.io.File;
import java.util.List;

public class LocalSceneModel {
    public void deleteScene(String themeId) {
        new LocalSceneDAO(AppDelegate.getAppContext()).deleteByThemeId(themeId);
        // The directory path is getScenePath() + themeId + separator, the same layout the loaders
        // use to find config files.
        FileTool.deleteDirectory(FilePathUtil.getScenePath() + themeId + File.separator);
    }

    public List<SceneList.List.ChildList> getLocalScenes() {
        LocalSceneDAO dao = new LocalSceneDAO(AppDelegate.getAppContext());
        List<SceneList.List.ChildList> localThemes = dao.queryAll();
        WeatherScenePreference preference = new WeatherScenePreference();
        for (SceneList.List.ChildList scene : localThemes) {
            scene.system = "gs0001".equals(scene.themeId);
            // Rows come from the DAO itself, so hasTheme is checked again here; "gs0001" counts as
            // downloaded regardless.
            boolean downloaded = scene.system || dao.hasTheme(scene.themeId);

            scene.isDownloaded = downloaded;
            scene.isUsing = preference.getUsingThemeId().equals(scene.themeId);
        }
        return localThemes;
    }
}
