/*
 * Builds and checks the avatar image files kept under rootPath, one directory per avatar name. A
 * per-avatar CSV lists regions of sprite sheets named <name>_<type>.png, and buildAvatarImages
 * cuts each region into its own PNG and then composes a 500x600 image saved as
 * <name>_default_7.png. checkAvatarFiles reports missing or undecodable outputs, and
 * updateMonaResource, refreshXmmAvatar and downloadStaticMona use it, or their own triggers, to
 * rebuild. When the main outputs are absent, createAvatarBitmap instead stacks the current area's
 * weather layers, using positions that loadRectConfig loads into avatarRects before drawLayer
 * reads them. Avatar preferences and an in-memory ad cache for each area are also held here.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.mjad.avatar.data.AvatarSuitAdInfo;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.voice.VoicePathManger;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AvatarImageUtil {
    private static final String TAG = "AvatarImageUtil";
    /**
     * Evaluated once at class load. Every avatar directory is rootPath followed directly by
     * "avatar" and the name, so the name "mona" gives rootPath + "avatarmona" + separator.
     */
    public static final String rootPath = FilePathUtil.getAvatarRoot();

    static {
        DeviceTool.getResources().getDimensionPixelSize(R.dimen.avatar_height);
    }

    /**
     * ARGB_8888 uses 4 bytes per pixel, so each 500x600 canvas created below takes 1,200,000
     * bytes.
     */
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    public static final Object lock = new Object();
    /**
     * Keyed by AreaInfo.getCacheKey(); entries are added or removed only through updateSuitAdInfo
     * and are emptied by clearSuitAdInfo.
     */
    private static Map<Integer, AvatarSuitAdInfo> suitAdInfoCache = new HashMap<>();

    /**
     * Receives the fraction i / count after each config entry of buildAvatarImages is handled.
     */
    public interface SpliteProgressListener {
        void onProgress(double progress);
    }

    /**
     * Writes the bitmap as PNG into the avatar's directory under fileName; PNG is lossless, so the
     * quality 100 has no effect. A failed mkdirs is only logged, the stream open then throws, and
     * any Throwable yields false. The bitmap is not recycled here; callers own it.
     */
    private static boolean saveBitmap(Bitmap bitmap, String fileName, String avatarName) {
        File file = new File(rootPath + "avatar" + avatarName + File.separator);
        if (!file.exists() && !file.mkdirs()) {
            MJLogger.e(TAG, "File mkdirs failed");
        }
        FileOutputStream fos1 = null;
        try {
            fos1 = new FileOutputStream(file.getPath() + File.separator + fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos1);
            fos1.flush();
            return true;
        } catch (Throwable throwable) {
            MJLogger.e(TAG, throwable);
            return false;
        } finally {
            if (fos1 != null) {
                try {
                    fos1.close();
                } catch (IOException e) {
                    MJLogger.e(TAG, e);
                }
            }
        }
    }


    public static boolean isAvatarEnabled(int id, int voiceId) {
        return voiceId != 2 && id == 0;
    }

    // Falls back to the avatarDefault_ image
    private static boolean createDefaultAvatar(int avatarId, String avatarName) {
        // For id 8 and name "mona", this checks rootPath + "avatarmona/avatarDefault_8.png".
        StringBuilder filePath = new StringBuilder(rootPath).append("avatar").append(avatarName).append(File.separator).append("avatarDefault_").append(avatarId).append(".png");
        if (FileTool.fileExists(filePath.toString())) {
            return saveDefaultImage(avatarName, avatarId, "avatarDefault_");
        }
        return false;
    }

    private static boolean saveDefaultImage(String avatarName, int id, String name) {
        // The offset depends only on id: id 8 draws the source's top-left at x=158, y=104, and any
        // other id draws it at x=143, y=167 on a transparent 500x600 canvas.
        int bottom = (id == 8) ? 104 : 167;
        int left = (id == 8) ? 158 : 143;
        boolean needSave;
        try {
            Bitmap defaultBitmap = BitmapFactory.decodeFile(rootPath + "avatar" + avatarName + File.separator + name + id + ".png");
            if (defaultBitmap != null) {
                Bitmap avatarBitmap = Bitmap.createBitmap(500, 600, bitmapConfig);
                Canvas canvas = new Canvas(avatarBitmap);
                canvas.drawBitmap(defaultBitmap, left, bottom, null);
                // The output is named <avatarName>_default_7.png whatever the source prefix, so
                // the fallback and the full build produce the same file.
                needSave = saveBitmap(avatarBitmap, avatarName + "_default_7.png", avatarName);
                BitmapTool.recycleBitmap(avatarBitmap);
                BitmapTool.recycleBitmap(defaultBitmap);
                return needSave;
            }
        } catch (OutOfMemoryError error) {
            MJLogger.e(TAG, error);
            System.gc();
        } catch (Exception ex) {
            MJLogger.e(TAG, ex);
        }
        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }
        }
    }

    public static boolean generateAvatar(String avatarName) {
        // Every caller passes getCurrentConfigPath() here, so avatarName holds the config path and
        // the stored key is the avatar name, in the order the signature declares.
        return buildAvatarImages(avatarName, getAvatarKey(), getAvatarIndex(), null);
    }


    /**
     * Cuts every CSV region out of its sheet into a separate PNG, then composes
     * avatarDefault7_<avatarId>.png into the 500x600 default image. It returns false if either
     * directory cannot be made, if any region fails to decode or save, or on any exception or
     * out-of-memory error.
     */
    public static boolean buildAvatarImages(String configPath, String avatarName, int avatarId, SpliteProgressListener progressListener) {
        try {
            File rootFile = new File(rootPath);
            if (!rootFile.exists() && !rootFile.mkdirs()) {
                MJLogger.w(TAG, "File mkdirs failed");
                return false;
            }
            File avatarFile = new File(rootPath + "avatar" + avatarName + File.separator);
            if (!avatarFile.exists() && !avatarFile.mkdirs()) {
                MJLogger.w(TAG, "File mkdirs failed");
                return false;
            }
            // A missing CSV gives an empty list. The loop is then skipped and the result depends
            // only on saveDefaultImage.
            List<AvatarConfigData> configList = parseConfigList(configPath);
            // Sorting by type makes the entries of one sheet adjacent, so each sheet's decoder is
            // opened once. For example, types [2,1,1] sort to [1,1,2], which opens <name>_1.png
            // and then <name>_2.png.
            Collections.sort(configList, new Comparator<AvatarConfigData>() {
                @Override
                public int compare(AvatarConfigData lhs, AvatarConfigData rhs) {
                    return lhs.type - rhs.type;
                }
            });

            int lenght = configList.size();
            boolean result = true;
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapRegionDecoder mRegionDecoder = null;
            FileInputStream is = null;
            for (int i = 0; i < lenght; i++) {
                // On the first entry and on each change of type, the previous decoder is recycled
                // and its stream closed before the next sheet is opened; a missing sheet throws
                // FileNotFoundException and ends the build with false.
                if (i == 0 || configList.get(i).type != configList.get(i - 1).type) {
                    if (mRegionDecoder != null && !mRegionDecoder.isRecycled()) {
                        mRegionDecoder.recycle();
                        closeQuietly(is);
                    }
                    String fileName = rootPath + "avatar" + avatarName + File.separator + avatarName + "_" + configList.get(i).type + ".png";
                    is = new FileInputStream(fileName);
                    mRegionDecoder = BitmapRegionDecoder.newInstance(is, true);
                }
                if (mRegionDecoder != null && !mRegionDecoder.isRecycled()) {
                    Point start = configList.get(i).size;
                    // parseConfigList always sets size.y to 0, so regions start at the sheet's top
                    // row. With size.x=200, width=100 and height=150 the rectangle is
                    // (200,0)-(300,150).
                    Rect rect = new Rect(start.x, start.y, start.x + configList.get(i).width, start.y + configList.get(i).height);
                    Bitmap avatarBitmap = mRegionDecoder.decodeRegion(rect, options);
                    String fileName = configList.get(i).name;
                    // parseConfigList has already done this rename, so here it leaves the name
                    // unchanged and entries are saved under the avatarDefault7_ prefix that
                    // saveDefaultImage reads.
                    if (fileName.contains("avatarDefault_")) {
                        fileName = fileName.replace("avatarDefault_", "avatarDefault7_");
                    }
                    // The first null bitmap or failed save stops the loop with result false.
                    if (avatarBitmap == null || avatarBitmap.isRecycled() || !saveBitmap(avatarBitmap, fileName, avatarName)) {
                        result = false;
                        break;
                    }
                    BitmapTool.recycleBitmap(avatarBitmap);
                }
                if (progressListener != null) {
                    // Reported after entry i, so four entries report 0, 0.25, 0.5 and 0.75.
                    progressListener.onProgress((double) i / lenght);
                }
            }

            // Also runs after a break, so the last open decoder and its stream are released on
            // both paths.
            if (mRegionDecoder != null && !mRegionDecoder.isRecycled()) {
                mRegionDecoder.recycle();
                closeQuietly(is);
            }
            if (result) {
                return saveDefaultImage(avatarName, avatarId, "avatarDefault7_");
            }
            return result;
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        } catch (OutOfMemoryError e) {
            MJLogger.e(TAG, e);
            System.gc();
        }
        return false;
    }

    /**
     * Each line is name, x, y, type, sheet x, width, height, separated by commas and with numbers
     * trimmed. A missing file gives an empty list.
     */
    private static List<AvatarConfigData> parseConfigList(String configPath) {
        File configFile = new File(configPath);
        List<AvatarConfigData> result = new ArrayList<>();
        if (configFile.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(configFile);
                InputStreamReader inputStreamReader = new InputStreamReader(is, Charset.forName("UTF-8"));
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    AvatarConfigData avatarConfig = new AvatarConfigData();
                    String[] items = line.split(",");
                    String name = items[0];
                    // Config names are rewritten to the avatarDefault7_ prefix, which
                    // checkAvatarFiles and saveDefaultImage look for.
                    if (name.contains("avatarDefault_")) {
                        name = name.replace("avatarDefault_", "avatarDefault7_");
                    }
                    avatarConfig.name = name;
                    avatarConfig.position.x = Integer.parseInt(items[1].trim());
                    avatarConfig.position.y = Integer.parseInt(items[2].trim());
                    avatarConfig.type = Integer.parseInt(items[3].trim());
                    avatarConfig.size.x = Integer.parseInt(items[4].trim());
                    avatarConfig.size.y = 0;
                    avatarConfig.width = Integer.parseInt(items[5].trim());
                    avatarConfig.height = Integer.parseInt(items[6].trim());
                    result.add(avatarConfig);
                }
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        MJLogger.e(TAG, e);
                    }
                }
            }
        }
        return result;
    }

    public static String getCurrentConfigPath() {
        return getConfigPath(getAvatarKey());
    }

    public static String getConfigPath(String avatarName) {
        // For "mona" this is rootPath + "avatarmona/avatar_mona.csv".
        return rootPath + "avatar" + avatarName + File.separator + "avatar_" + avatarName + ".csv";
    }

    public static int getAvatarIndex() {
        return new DefaultPrefer().getAvatarId();
    }

    public static String getAvatarKey() {
        return new DefaultPrefer().getAvatarName();
    }

    public static int getAvatarType() {
        return new DefaultPrefer().getInt(DefaultPrefer.KeyConstant.AVATAR_TYPE, 0);
    }

    @Nullable
    public static AvatarSuitAdInfo getSuitAdInfo(AreaInfo areaInfo) {
        // Returns null for a null area or an area with no cached entry.
        if (suitAdInfoCache != null && areaInfo != null && suitAdInfoCache.containsKey(areaInfo.getCacheKey())) {
            return suitAdInfoCache.get(areaInfo.getCacheKey());
        }
        return null;
    }


    public static void updateSuitAdInfo(AreaInfo areaInfo, AvatarSuitAdInfo info) {
        if (areaInfo == null) return;
        // A null info removes the entry whose key equals the area's cache key; otherwise the info
        // replaces any earlier entry.
        if (info == null) {
            Iterator<Integer> iterator = suitAdInfoCache.keySet().iterator();
            while (iterator.hasNext()) {
                int adCacheAreaKey = iterator.next();
                if (areaInfo.getCacheKey() == adCacheAreaKey) {
                    iterator.remove();
                }
            }
        } else {
            suitAdInfoCache.put(areaInfo.getCacheKey(), info);
        }
    }


    public static int getAvatarFlag() {
        return new DefaultPrefer().getForceAvatarId();
    }

    public static boolean hasConfigFile(int avatarId, String avatarName) {
        // True only when the root directory and this avatar's CSV both exist.
        return FileTool.fileExists(rootPath) && FileTool.fileExists(getConfigPath(avatarName));
    }


    /**
     * Maps a layer file name, including ".png", to its top-left point. loadRectConfig clears and
     * refills it, and drawLayer reads it, so it holds only the most recently loaded avatar.
     */
    private static final Map<String, Point> avatarRects = new HashMap<>();

    private static boolean loadRectConfig(String configPath) {
        File configFile = new File(configPath);
        // Cleared before the existence check, so a missing CSV leaves the map empty.
        avatarRects.clear();
        if (configFile.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(configFile);
                InputStreamReader inputStreamReader = new InputStreamReader(is, Charset.forName("UTF-8"));
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    Point leftTop = new Point();
                    String[] items = line.split(",");
                    leftTop.x = Integer.parseInt(items[1].trim());
                    leftTop.y = Integer.parseInt(items[2].trim());
                    avatarRects.put(items[0], leftTop);
                }
            } catch (Exception e) {
                // parsing stops at the first unreadable line
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        MJLogger.e(TAG, e);
                    }
                }
            }
            // True whenever the file exists, even if parsing stopped early, so callers also test
            // avatarRects for emptiness.
            return true;
        }
        return false;
    }


    /**
     * Draws <layerCode>.png at its configured point and widens bounds to cover it, with 0 treated
     * as unset for left and top. For example, a 50x40 layer at (120,80) gives (120,80)-(170,120);
     * a 30x60 layer at (100,90) then widens this to (100,80)-(170,150). It returns false if the
     * file, its point or a decodable image is missing.
     */
    private static boolean drawLayer(String layerCode, Canvas canvas, Rect bounds, String avatarName) {
        File layerFile = new File(rootPath + "avatar" + avatarName + File.separator + layerCode + ".png");
        boolean drawn = false;
        if (layerFile.exists()) {
            Bitmap layerBitmap = BitmapFactory.decodeFile(layerFile.getAbsolutePath());
            Point leftTop = avatarRects.get(layerCode + ".png");
            if (leftTop != null && layerBitmap != null && !layerBitmap.isRecycled() && layerBitmap.getHeight() > 0) {
                if (bounds.left == 0) {
                    bounds.left = leftTop.x;
                } else {
                    bounds.left = Math.min(bounds.left, leftTop.x);
                }
                bounds.right = Math.max(leftTop.x + layerBitmap.getWidth(), bounds.right);
                if (bounds.top == 0) {
                    bounds.top = leftTop.y;
                } else {
                    bounds.top = Math.min(bounds.top, leftTop.y);
                }
                bounds.bottom = Math.max(leftTop.y + layerBitmap.getHeight(), bounds.bottom);

                canvas.drawBitmap(layerBitmap, leftTop.x, leftTop.y, null);
                drawn = true;
            }
            // The pixels are already on the canvas, so the layer bitmap is recycled here whether
            // or not it was drawn.
            BitmapTool.recycleBitmap(layerBitmap);
        }
        return drawn;
    }

    private static boolean createAvatarBitmap(int index, String name) {
        // With no position data, the image is built from avatarDefault_<index>.png instead.
        if (!loadRectConfig(getConfigPath(name)) || avatarRects.isEmpty()) {
            return createDefaultAvatar(index, name);
        }
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        // The current area's weather must carry at least one layer; otherwise nothing is drawn or
        // saved.
        if (weather == null || weather.mDetail.mAvatar.mLayer == null || weather.mDetail.mAvatar.mLayer.isEmpty()) {
            return false;
        }
        List<Avatar.Layer> layers = weather.mDetail.mAvatar.mLayer;
        Bitmap avatarBitmap = Bitmap.createBitmap(500, 600, Bitmap.Config.ARGB_8888);
        Canvas avatarCanvas = new Canvas(avatarBitmap);
        Rect bounds = new Rect();
        for (Avatar.Layer layer : layers) {
            // Any layer that cannot be drawn aborts the whole image, and nothing is saved.
            if (!drawLayer(layer.mCode, avatarCanvas, bounds, name)) {
                return false;
            }
        }
        return saveBitmap(avatarBitmap, name + "_default_7.png", name);
    }

    /**
     * Removes the generated images of one avatar and every entry beginning with "avatar_" in the
     * avatar cache directory.
     */
    private static void deleteAvatarFiles(String avatarName) {
        String avatarPath = rootPath + "avatar" + avatarName;
        File avatarFile = new File(avatarPath);
        if (avatarFile.isDirectory()) {
            String[] files = avatarFile.list();
            for (String child : files) {
                // Only files prefixed with the avatar name are deleted, except the source sheets
                // (<name>_<index>.png), so the CSV file (avatar_<name>.csv) and the sheets survive
                // and the images can be rebuilt from them.
                if (child.startsWith(avatarName) && !child.matches(Pattern.quote(avatarName) + "_\\d+\\.png")) {
                    FileTool.deleteFile(avatarPath + File.separator + child);
                }
            }
        }
        File voiceFile = new File(FilePathUtil.getAvatarCachePath());
        if (voiceFile.isDirectory()) {
            String[] files = voiceFile.list();
            for (String child : files) {
                if (child.startsWith("avatar_")) {
                    FileTool.deleteFile(FilePathUtil.getAvatarCachePath() + File.separator + child);
                }
            }
        }
    }

    //加载mona素材
    public static boolean updateMonaResource(Context context) {
        // The resource version is kept in its own preferences file under the key "version".
        SharedPreferences versionPrefer = context.getSharedPreferences("mona_resource_update", Context.MODE_PRIVATE);
        boolean needUpdate = isVersionChanged(context, "20180118", versionPrefer);

        //当mona素材出现异常或者素材版本有更新,重置mona
        boolean result = checkAvatarFiles(8, "mona", AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id);

        // checkAvatarFiles returns true when outputs are missing or broken, so the resource is
        // rebuilt either then or when the stored version differs.
        if (result || needUpdate) {
            String unzipedPath = rootPath + "avatarmona" + File.separator;
            Mona mona = new Mona();
            mona.extractResource(context, unzipedPath);
            //构建mona头像
            buildAvatarImages(getConfigPath("mona"), "mona", 8, null);
            //将差值绘制成新的素材
            try {
                drawAvatarFromCsv("mona");
            } catch (Exception e) {
                MJLogger.e(TAG, e);
            }
            // Written after the steps run, so a later call with the same version rebuilds only
            // when the file check fails.
            versionPrefer.edit().putString("version", "20180118").apply();
        }

        // Only the version change is reported, not a rebuild triggered by the file check.
        return needUpdate;
    }

    /**
     * Redraws each extracted image listed in the CSV at its configured x and y on a 500x600
     * canvas. The padded result overwrites the file under the same name. Entries whose file is
     * missing or cannot be decoded are skipped.
     */
    private static void drawAvatarFromCsv(String name) {
        String unzipedPath = rootPath + "avatar" + name + File.separator;
        List<AvatarConfigData> configList = parseConfigList(getConfigPath(name));

        for (AvatarConfigData config : configList) {
            File file = new File(unzipedPath, config.name);
            Bitmap bitmap = null;
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            if (bitmap == null) {
                continue;
            }
            Bitmap avatarBitmap = Bitmap.createBitmap(500, 600, bitmapConfig);

            Canvas canvas = new Canvas(avatarBitmap);
            MJLogger.d(TAG, config.position.toString());
            canvas.drawBitmap(bitmap, config.position.x, config.position.y, null);
            saveBitmap(avatarBitmap, config.name, name);
        }
    }


    public static boolean isAvatarAvailable() {
        // Passes the stored index, name and type, so true means the current avatar's files are
        // missing or broken, not that they are ready.
        return checkAvatarFiles(getAvatarIndex(), getAvatarKey(), getAvatarType());
    }

    /**
     * Returns true when the avatar needs rebuilding. If rootPath and avatarDefault7_<avatarId>.png
     * exist, a non-zero offerId returns false at once, and otherwise every CSV entry must exist
     * and have positive dimensions. If either is missing, the result is the opposite of whether
     * createAvatarBitmap succeeds.
     */
    public static boolean checkAvatarFiles(int avatarId, String avatarName, int offerId) {
        StringBuilder builder = new StringBuilder(rootPath).append("avatar").append(avatarName).append(File.separator).append("avatarDefault7_").append(avatarId).append(".png");
        if (FileTool.fileExists(rootPath) && FileTool.fileExists(builder.toString())) {
            if (offerId != 0) {
                return false;
            }

            try {
                List<AvatarConfigData> configDatas = parseConfigList(getConfigPath(avatarName));
                // An empty or missing CSV counts as broken.
                if (configDatas == null || configDatas.isEmpty()) {
                    return true;
                }
                int configCount = configDatas.size();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only dimensions are read and no pixels are allocated; a file that cannot be
                // decoded leaves outWidth and outHeight at -1, which the check below catches.
                options.inJustDecodeBounds = true;

                for (int i = 0; i < configCount; i++) {
                    AvatarConfigData item = configDatas.get(i);
                    String fileName = rootPath + "avatar" + avatarName + File.separator + item.name;
                    if (!(new File(fileName)).exists()) {
                        return true;
                    } else {
                        BitmapFactory.decodeFile(fileName, options);
                        if (options.mCancel || options.outHeight <= 0 || options.outWidth <= 0) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                MJLogger.e(TAG, e);
                return true;
            }
        } else {
            // With no composed default, an image is built from the current weather layers, and
            // true is returned only if that fails.
            return !createAvatarBitmap(avatarId, avatarName);
        }
    }

    /**
     * True when voice.zip exists and the directory also holds at least one other entry besides
     * voice.zip and, if present, voice_trail.mp3.
     */
    public static boolean hasVoiceFiles(int style) {
        String voicePath = new VoicePathManger().getVoiceDir(style);
        File voiceZip = new File(voicePath + "voice.zip");
        File trailVoice = new File(voicePath + "voice_trail.mp3");

        if (!voiceZip.exists()) {
            return false;
        }

        if (trailVoice.exists()) {
            File dir = new File(voicePath);
            String[] sub = dir.list();
            // With the trail present, voice.zip, voice_trail.mp3 and one more entry make three,
            // which passes.
            return sub.length > 2;
        } else {
            File dir = new File(voicePath);
            String[] sub = dir.list();
            return sub.length > 1;
        }
    }


    private static boolean isVersionChanged(Context context, String newVersion, SharedPreferences versionPrefer) {
        // A missing stored version reads as "", so the first run counts as changed.
        return !newVersion.equals(versionPrefer.getString("version", ""));
    }

    public static void refreshXmmAvatar() {
        final String avatarKey = getAvatarKey();
        // Runs only when the stored avatar is "xmm", in any letter case, and xmm_3-4.png exists in
        // its directory.
        if ("xmm".equalsIgnoreCase(avatarKey)) {
            if (FileTool.fileExists(rootPath + "avatarxmm/xmm_3-4.png")) {
                // The rebuild runs on a high-priority IO pool thread, so this method returns
                // before the files are replaced.
                MJPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The sheets and CSV survive deletion, and buildAvatarImages needs both to
                        // regenerate the images.
                        deleteAvatarFiles(avatarKey);
                        AvatarImageUtil.buildAvatarImages(getConfigPath(avatarKey), getAvatarKey(), getAvatarIndex(), null);
                    }
                }, ThreadType.IO_THREAD, ThreadPriority.HIGH);
            }
        }
    }

    public static void setDefaultFlag(boolean flag) {
        DefaultPrefer prefer = new DefaultPrefer();
        prefer.setReplaceAvatarLast(flag);
    }

    public static void setIntPref(int index) {
        DefaultPrefer prefer = new DefaultPrefer();
        prefer.setForceAvatarId(index);
    }

    public static void resetAvatarPrefs() {
        DefaultPrefer prefer = new DefaultPrefer();
        prefer.setAvatarName("mona");
        prefer.setAvatarId(8);
        // -1 is the forced id written on reset.
        prefer.setForceAvatarId(-1);
        prefer.setInt(DefaultPrefer.KeyConstant.AVATAR_TYPE, AVATAR_DATA_TYPE.AVATAR_TYPE_OFFIC.id);
        prefer.setString(DefaultPrefer.KeyConstant.AVATAR_AD_SHOW_TIME, "");
    }

    public static void clearSuitAdInfo(){
        if (null != suitAdInfoCache) {
            suitAdInfoCache.clear();
        }
    }

    public static void downloadStaticMona(boolean force) {
        String unzipedPath = rootPath + "avatarmona" + File.separator;
        // The local zip is named by the MD5 of the download address plus ".zip"; its presence
        // decides between downloading and reusing it.
        File localFile = new File(unzipedPath, MD5Util.md5("https://static.example/20180108_mona_all.zip") + ".zip");
        boolean uncompressResult;
        if (!localFile.exists()) {
            MJDownloadRequest request = new MJDownloadRequest("https://static.example/20180108_mona_all.zip", localFile.getAbsolutePath());
            boolean result = false;
            try {
                result = MJDownLoadManager.getInstance().download(request);
                MJLogger.d(TAG, "downloadStaticMona: " + result);
                if (result) {
                    // The images are built only after both the download and the unzip succeed.
                    uncompressResult = FileTool.unzipFile(localFile.getAbsolutePath(), unzipedPath);
                    MJLogger.d(TAG, "downloadStaticMona: " + uncompressResult);
                    if (uncompressResult) {
                        buildAvatarImages(getConfigPath("mona"), "mona", 8, null);
                    }
                }
            } catch (IOException e) {
                MJLogger.e(TAG, e);
            }
        } else if (force) {
            try {
                uncompressResult = FileTool.unzipFile(localFile.getAbsolutePath(), unzipedPath);
                MJLogger.d(TAG, "downloadStaticMona: zip " + uncompressResult);
                if (uncompressResult) {
                    buildAvatarImages(getConfigPath("mona"), "mona", 8, null);
                }
            } catch (IOException e) {
                MJLogger.e(TAG, e);
            }
        }
    }
}
