/*
 * Picks the scene folder to show for a weather code and day/night flag, and fetches missing scene
 * packages in the background. matchScene turns the weather code into a match key and refreshes the
 * active ThemeConfig from the preview model whose time window contains now. It then looks up the
 * dynamic scene's md5, falling back to a static preview package and finally to a built-in folder
 * from iconSceneMap. ThemeConfigs are cached by resource md5, and SceneData objects by folder name
 * or md5. When a dynamic package fails validation and a network is up, downloadTheme fetches,
 * checks, unzips and blurs it on a pool thread, then autoSwitchScene caches it and posts a
 * SceneSwitchEvent on the default EventBus.
 */
package com.dradenix.dorsaren;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.dorsaren.data.SceneData;
import com.dradenix.dorsaren.data.ThemeConfig;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.predistributed.ScenePreviewModel;
import com.dradenix.dorsaren.util.WeatherIconToLocalMatchKey;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

/**
 * 目前的逻辑已经统一为：
 * <p>
 * 1. 所有天气对应的 MatchKey 都是通过 WeatherIconToLocalMatchKey 算出来的
 * 2. MatchKey 充当逻辑标识: 比如 0_0 代表 晴天白天
 * 3. 当 currentConfig.match_arr[MatchKey] 为空时，使用本地静态场景
 * 4. 使用 sceneDataCache 来保证同一时刻每个场景目录只拥有一个 SceneData 对象
 */
public class SceneTheme {

    public static String testGravityPath = "/sdcard/sampleapp/scene/test0007/gravity";
    /**
     * Holds the md5s whose download task is in flight, so a second request for the same package is
     * dropped. It is static, so it is shared by every SceneTheme instance, and it is a Vector, so
     * each contains, add and remove call is synchronized on the list.
     */
    private static Vector<String> downloadingThemes = new Vector<>();
    /**
     * Asset URL of the bundled gs0001 folder, the same folder name that defaultSceneDirName
     * returns.
     */
    public static final String assetScenePath = "file:///android_asset/gs0001" + File.separator;

    /**
     * Maps each local match key to a built-in scene folder name: the weather code, an underscore,
     * then 0 for day or 1 for night. Several codes share one folder, and key 99 has no day/night
     * suffix. matchScene and loadStaticScene use it as the last fallback, and get returns null for
     * a key not listed here.
     */
    public static Map<String, String> iconSceneMap = new HashMap<String, String>() {
        {
            put("0_0", "weather_sunny_day"); //晴天
            put("0_1", "weather_sunny_night"); //晴天
            put("1_0", "weather_cloudy_day"); //多云
            put("1_1", "weather_cloudy_night"); //多云
            put("2_0", "weather_overcast"); //阴天
            put("2_1", "weather_overcast"); //阴天
            put("3_0", "weather_rain_day"); //阵雨
            put("3_1", "weather_rain_night"); //阵雨
            put("4_0", "weather_thunder_storm"); //雷阵雨
            put("4_1", "weather_thunder_storm"); //雷阵雨
            put("5_0", "weather_thunder_storm"); //雷阵雨伴有冰雹
            put("5_1", "weather_thunder_storm"); //雷阵雨伴有冰雹
            put("6_0", "weather_snow_day"); //雨夹雪
            put("6_1", "weather_snow_night"); //雨夹雪
            put("7_0", "weather_rain_day"); //小雨
            put("7_1", "weather_rain_night"); //小雨
            put("8_0", "weather_rain_day"); //中雨
            put("8_1", "weather_rain_night"); //中雨
            put("9_0", "weather_rain_day"); //大雨
            put("9_1", "weather_rain_night"); //大雨
            put("10_0", "weather_rain_day"); //暴雨
            put("10_1", "weather_rain_night"); //暴雨
            put("13_0", "weather_snow_day"); //小雪
            put("13_1", "weather_snow_night"); //小雪
            put("14_0", "weather_snow_day"); //中雪
            put("14_1", "weather_snow_night"); //中雪
            put("15_0", "weather_snow_day"); //大雪
            put("15_1", "weather_snow_night"); //大雪
            put("16_0", "weather_snow_day"); //暴雪
            put("16_1", "weather_snow_night"); //暴雪
            put("17_0", "weather_snow_day"); //雨雪
            put("17_1", "weather_snow_night"); //雨雪
            put("18_0", "weather_fog"); //雾
            put("18_1", "weather_fog"); //雾
            put("19_0", "weather_rain_day"); //冻雨
            put("19_1", "weather_rain_night"); //冻雨
            put("20_0", "weather_sand_storm"); //沙尘暴
            put("20_1", "weather_sand_storm"); //沙尘暴
            put("29_0", "weather_sand_storm"); //扬沙
            put("29_1", "weather_sand_storm"); //扬沙
            put("45_0", "weather_haze"); //雾霾
            put("45_1", "weather_haze"); //雾霾
            put("99", "weather_na"); //当前天气现象暂无

        }
    };
    /**
     * Parsed ThemeConfig per resource md5, so each config file is read once. A null load is not
     * stored, so it is tried again on the next refresh.
     */
    private Map<String, ThemeConfig> configCache = new HashMap<>();
    /**
     * Cleared in full by clearSceneCache and trimmed one entry at a time by removeSceneCache.
     */
    private Map<String, SceneData> sceneDataCache = new HashMap<>();
    private String themeDir;
    private String themeName;
    private List<ScenePreviewModel> previewModels;

    /**
     * Null when no preview model is active now or its config file did not load; matchScene then
     * goes straight to the built-in scenes.
     */
    @Nullable
    private ThemeConfig currentConfig;

    /**
     * Resolves the theme directory and loads the config that is active at construction time. In UI
     * scene debug mode the given name is replaced, so themeDir points at the test theme's folder
     * instead.
     */
    SceneTheme(String themeName, List<ScenePreviewModel> previewModelList) {

        // test code
        WeatherScenePreference preference = new WeatherScenePreference();
        if (preference.isSceneDebug4UI()) {
            themeName = "test0007";
        }

        this.themeName = themeName;
        // For a theme name T, themeDir is the scene path plus "T/". Scene folders and the
        // md5-named .json configs sit directly inside it.
        this.themeDir = FilePathUtil.getScenePath() + themeName + File.separator;
        this.previewModels = previewModelList;
        refreshCurrentConfig();
    }

    public void clearSceneCache() {
        sceneDataCache.clear();
    }

    /**
     * Folder for a downloaded package: themeDir plus the md5 and a trailing separator.
     * downloadTheme unzips into it.
     */
    private String buildSceneDir(String folderName) {
        return this.themeDir + folderName + File.separator;
    }

    /**
     * Tries the fallbacks in order: cached dynamic scene for the config's md5, a newly built
     * dynamic scene that validates, the static preview package from static_match_arr, then the
     * built-in folder from iconSceneMap. An invalid dynamic scene also starts a background
     * download when online, but the caller still gets the fallback on this call.
     */
    public SceneData matchScene(int skycon, boolean isNight) {
        String matchKey = WeatherIconToLocalMatchKey.toLocalMatchKey(skycon, isNight);

        MJLogger.logDebug("SceneTheme", "find match " + matchKey);

        WeatherScenePreference preference = new WeatherScenePreference();
        // In UI debug mode the config is bypassed, and the test theme's gravity folder is returned
        // with no caching or particle detection.
        if (preference.isSceneDebug4UI()) {
            return new SceneData(matchKey, "gravity", true, this);
        }
        // Refreshed on every call, so a preview model whose time window opens or closes switches
        // the config without rebuilding this object.
        refreshCurrentConfig();

        SceneData sceneData;
        if (currentConfig == null) {
            MJLogger.logDebug("SceneTheme", "mConfig == null");
            sceneData = loadStaticScene(matchKey);
        } else {
            // find md5 from config
            String md5 = currentConfig.match_arr.get(matchKey);
            if (TextUtils.isEmpty(md5)) {
                MJLogger.logDebug("SceneTheme", "mConfig.match_arr md5 empty");
                sceneData = loadStaticScene(matchKey);
            } else {
                // A hit returns the SceneData already stored under this md5, with its particles
                // already detected.
                if (sceneDataCache.containsKey(md5)) {
                    MJLogger.logDebug("SceneTheme", "mSceneDataCache " + md5);
                    sceneData = sceneDataCache.get(md5);
                } else {
                    sceneData = new SceneData(matchKey, md5, true, this);
                    // When the dynamic package does not validate, a download is started, and a
                    // fallback is used for now.
                    if (!sceneData.validate()) {
                        MJLogger.logDebug("SceneTheme", "date invalidate " + md5);
                        // check for network connection
                        if (DeviceTool.isNetworkAvailable()) {
                            downloadTheme(matchKey, md5);
                        }
                        // try load static
                        boolean succeed = false;
                        // Static preview package for the same key. It is marked previewOnly and
                        // used only if it validates.
                        String staticMd5 = currentConfig.static_match_arr.get(matchKey);
                        if (!TextUtils.isEmpty(staticMd5)) {
                            sceneData = new SceneData(matchKey, staticMd5, true, this);
                            sceneData.previewOnly = true;
                            if (sceneData.validate()) {
                                succeed = true;
                            }
                        }

                        // try load local built-in
                        if (!succeed) {
                            // Last resort: the built-in folder for this key, the same choice
                            // loadStaticScene makes.
                            sceneData = new SceneData(matchKey, iconSceneMap.get(matchKey), false, this);
                        }
                    }
                }
            }
        }
        // Only a folder not yet cached gets detectParticles and is stored. If the folder is
        // already cached, the object built above is returned but not stored.
        if (!sceneDataCache.containsKey(sceneData.folderName)) {
            sceneData.detectParticles();
            sceneDataCache.put(sceneData.folderName, sceneData);
        }

        return sceneData;
    }

    /**
     * Auto Switch to a Specified Theme after download theme, switch to theme
     */
    public void autoSwitchScene(String matchKey, String md5) {
        SceneData sceneData = new SceneData(matchKey, md5, true, this);
        MJLogger.logDebug("SceneTheme", "switchDynamicScene");
        // Only a package that validates is cached, under its md5, so the next matchScene for that
        // md5 takes the cache hit. The SceneSwitchEvent is posted whether or not it validates.
        if (sceneData.validate()) {
            MJLogger.error("SceneTheme", "AutoMaticSwtich：");
            sceneData.detectParticles();
            sceneDataCache.put(md5, sceneData);
        }
        EventBus.getDefault().post(new SceneSwitchEvent());
    }

    /**
     * Returns the SceneData already cached for the key's built-in folder, or builds a new one,
     * which matchScene then caches.
     */
    private SceneData loadStaticScene(String matchKey) {
        String staticSceneDirName = iconSceneMap.get(matchKey);
        if (sceneDataCache.containsKey(staticSceneDirName)) {
            return sceneDataCache.get(staticSceneDirName);
        }
        return new SceneData(matchKey, iconSceneMap.get(matchKey), false, this);
    }


    /**
     * Config file of a resource: themeDir plus the md5 plus ".json".
     */
    private String buildConfigPath(String md5) {
        return this.themeDir + md5 + ".json";
    }

    private ThemeConfig loadConfig(String md5) {
        return ThemeConfig.ThemeConfigFactory.fromFile(buildConfigPath(md5));
    }

    /**
     * Takes the resource md5 of a preview model whose window strictly contains now. When several
     * match, the last one in list order wins. Example: models A [10,20] and B [15,30] at time 17
     * both match, so B's md5 is used.
     */
    private void refreshCurrentConfig() {
        String nowStyle = "";
        Long time = System.currentTimeMillis();
        for (ScenePreviewModel style : previewModels) {
            if ((style.getResourceStartTime() < time) && (style.getResourceEndTime() > time)) {
                nowStyle = style.getResourceMd5();
            }
        }
        // A cache hit skips reading the file. On a miss the file is loaded, and only a non-null
        // result is cached.
        if (configCache.get(nowStyle) != null) {
            currentConfig = configCache.get(nowStyle);
        } else {
            currentConfig = loadConfig(nowStyle);
            if (currentConfig != null) {
                configCache.put(nowStyle, currentConfig);
            }
        }
    }


    /**
     * Relative folder name of the bundled default scene.
     */
    public String defaultSceneDirName() {
        return "gs0001" + File.separator;
    }

    @org.jetbrains.annotations.Nullable
    public ThemeConfig getCurrentConfig() {
        return currentConfig;
    }

    /**
     * Starts at most one task per md5 that is in flight, because a repeat call for such an md5
     * returns at once. The task downloads base_url plus md5 plus ".zip" into the download folder
     * and checks the file's md5 against the requested one. It then unzips into the theme's md5
     * folder, builds the blurred background and calls autoSwitchScene. The md5 is removed from the
     * list in finally, so a failed attempt can be retried by a later matchScene.
     */
    public synchronized void downloadTheme(final String matchKey, final String md5) {
        if (downloadingThemes.contains(md5)) {
            // already downloading
            return;
        }
        MJLogger.error("SceneTheme", "DoanloadBeginMath：" + md5);
        downloadingThemes.add(md5);
        // The URL and paths are fixed here on the calling thread, so the task uses the base_url of
        // the config current at call time.
        final String url = currentConfig.base_url + md5 + ".zip";
        final String unzipTarget = buildSceneDir(md5);
        final String fileSavePath = FilePathUtil.getMojiDownloadPath() + md5 + ".zip";
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                MJDownloadRequest request = new MJDownloadRequest(url, fileSavePath);
                try {
                    if (MJDownLoadManager.getInstance().startDownloadSync(request)) {
                        File downloadFile = new File(fileSavePath);
                        // The package name doubles as its checksum: the zip must hash to the md5
                        // it was requested under, or it is deleted.
                        String savedFileMd5 = MD5Util.fileMd5(downloadFile);
                        //校验md5
                        if (md5.equals(savedFileMd5)) {
                            //校验成功 解压缩
                            MJLogger.error("SceneTheme", "checkMD5Success：" + url);
                            if (FileTool.unzipFile(fileSavePath, unzipTarget)) {
                                MJLogger.error("SceneTheme", "UnZipSuccessMath：" + url);
                                //解压缩成功 生成模糊背景图片
                                if (SceneData.generateBlurImageSync(unzipTarget)) {
                                    MJLogger.error("SceneTheme", "generateBlurImgSuccessMath：" + unzipTarget);
                                    // 自动切换到新的主题（仅当主题包合法时）

                                    autoSwitchScene(matchKey, md5);

                                } else {
                                    MJLogger.error("SceneTheme", "generateBlurImgFailedMath：" + unzipTarget);
                                }
                                //无论模糊图生成成功与失败，都删除压缩包
                                FileTool.deleteFile(fileSavePath);
                            } else {
                                //解压缩失败，删除当前文件夹
                                MJLogger.error("SceneTheme", "UnzipFailedMath：" + url);
                                // On unzip failure the target folder is removed, and the zip stays
                                // in the download folder.
                                FileTool.deleteFile(unzipTarget);
                            }
                        } else {
                            //校验失败 删除文件
                            MJLogger.error("SceneTheme", "checkMD5Failed：" + url);
                            FileTool.deleteFile(fileSavePath);
                        }
                    } else {
                        //下载失败 删除文件
                        MJLogger.error("SceneTheme", "DowanloadFailedMath：" + url);
                        FileTool.deleteFile(fileSavePath);
                    }
                } catch (IOException e) {
                    MJLogger.e("SceneTheme", e);
                    // An IOException at any step removes only the unzip folder.
                    FileTool.deleteFile(unzipTarget);
                } finally {
                    // Runs on every outcome, including success, so the md5 can be downloaded again
                    // later.
                    downloadingThemes.remove(md5);
                }
            }
        });
    }

    /**
     * Drops one entry, so the next matchScene for it rebuilds that SceneData and runs
     * detectParticles again.
     */
    public void removeSceneCache(String folderName) {
        this.sceneDataCache.remove(folderName);
    }

    public String getThemeDir() {
        return themeDir;
    }

    public String getThemeName() {
        return themeName;
    }
}
