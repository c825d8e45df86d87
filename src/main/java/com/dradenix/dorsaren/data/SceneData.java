/*
 * Describes one weather scene folder and moves its files through a shared InterExterAssetsManager,
 * either as a single Spine skeleton with optional particles or, in gravity mode, as several
 * layered skeletons listed in gravity.json. The constructor fixes every path and decides gravity
 * mode from scene_config.json. validate checks the files on disk, preloadScene queues loads, the
 * getters fetch the loaded atlases, textures and skeletons by the same keys, and loadAssets
 * releases them. Existence checks and JSON reads use the theme directory (configDir), while asset
 * keys are built from basePath or sceneRoot. detectParticles or initParticle must run before
 * preloadScene for a particle effect to be built.
 */
package com.dradenix.dorsaren.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.google.gson.Gson;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FastBlur;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.dorsaren.MJSceneDataManager;
import com.dradenix.dorsaren.SceneTheme;
import com.dradenix.dorsaren.assets.InterExterAssetsManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SceneData {

    /**
     * Ensures folderStr holds a usable scene_blur.jpg. An existing file counts only if its header
     * decodes to a positive width and height; otherwise scene_preview.jpg is blurred and written
     * to the blur path. Returns true only on one of those two successes, and any throwable is
     * logged and gives false.
     */
    public static boolean generateBlurImageSync(String folderStr) {
        if (TextUtils.isEmpty(folderStr)) {
            MJLogger.logInfo("generateBlurImgSync", "folderStr not valid return failed");
            return false;
        }
        try {
            File folder = new File(folderStr);
            if (!folder.exists() || folder.isFile()) {
                MJLogger.logInfo("generateBlurImgSync", "folder not valid return failed");
                return false;
            }
            File blurImgFile = new File(folder, "scene_blur.jpg");
            if (blurImgFile.exists()) {
                // Decodes only the bounds, so a corrupt or non-image file leaves the dimensions
                // non-positive without allocating pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(blurImgFile.getAbsolutePath(), options);
                //判断是否是图片格式数据
                if (!options.mCancel && options.outWidth > 0 && options.outHeight > 0) {
                    MJLogger.logInfo("generateBlurImgSync", "blurImgFile exist and is valid return success");
                    return true;
                }
            }
            File previewImgFile = new File(folder, "scene_preview.jpg");
            if (!previewImgFile.exists()) {
                MJLogger.logInfo("generateBlurImgSync", "previewImgFile not exist return failed");
                return false;
            }
            // Picasso's get() loads synchronously and throws on the main thread, which the catch
            // below turns into false.
            Bitmap bitmap = Picasso.with(AppDelegate.getAppContext()).load(previewImgFile).get();
            if (bitmap != null && !bitmap.isRecycled()) {
                Bitmap blurBitmap = FastBlur.blurScaled(bitmap, 40, 4.0F, true);
                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                    // The blurred result goes to the same scene_blur.jpg path checked above, and
                    // success is reported without reading it back.
                    FileTool.writeBitmap(blurImgFile, blurBitmap, 85);
                    MJLogger.logInfo("generateBlurImgSync", "blurImgFile generate success");
                    return true;
                }
            }
        } catch (Throwable e) {
            MJLogger.logException("generateBlurImgSync", e);
        }
        return false;
    }

    /**
     * These paths are relative to basePath and start with folderName; for folderName "s1",
     * atlasPath is "s1/scene.atlas".
     */
    public String atlasPath;
    public String skelPath;
    public String pngPath;
    public String blurPath;
    public String previewPath;
    /**
     * Resolved against the theme directory, not basePath, by getShareUri.
     */
    private final String sharePath;
    /**
     * Prefix for asset keys: the external scene root plus theme name and a separator, or the
     * theme's default scene directory for bundled scenes.
     */
    public String basePath;
    /**
     * basePath plus folderName and a separator; with basePath "B/" and folderName "s1" it is
     * "B/s1/", so sceneRoot + "scene_blur.jpg" and basePath + blurPath are the same key.
     */
    public final String sceneRoot;
    /**
     * Theme directory plus folderName; every existence check and JSON read in this class goes
     * through it, while assets are fetched by basePath or sceneRoot keys.
     */
    private final String configDir;
    public SceneTheme theme;
    public boolean external;
    /**
     * Set by preloadScene once loads are queued; nothing here waits for them to finish.
     */
    public boolean loaded = false;
    public boolean enabled = true;
    public String folderName;
    /**
     * Shared parser; it must be assigned before checkGravityConfig runs in the constructor.
     */
    private Gson gson;
    /**
     * Fixed at construction from scene_config.json; it picks the branch taken by validate,
     * preloadScene and loadAssets, decides isAvailable, and gates the share picture in
     * getShareUri.
     */
    public final boolean gravityMode;
    /**
     * Not set in this class; when true and not in gravity mode, only the preview and blur images
     * are validated, loaded and released.
     */
    public boolean previewOnly;
    /** Whether the stage of this scene was built for a downloaded theme. */
    public boolean isDownloadTheme;

    //粒子相关的字段
    public String particlePath;
    /**
     * Built and pre-warmed by preloadScene when particlePath is set; otherwise it stays null.
     */
    public ParticleEffect particleEffect;

    //引力天气相关字段
    public GravityConfig gravityConfig = null;

    /**
     * Builds every path from folderName and the theme, then reads scene_config.json to fix
     * gravityMode.
     */
    public SceneData(String path, String folderName, boolean externalData, SceneTheme sceneTheme) {
        external = externalData;
        this.folderName = folderName;
        theme = sceneTheme;

        atlasPath = folderName + File.separator + "scene.atlas";
        skelPath = folderName + File.separator + "scene.skel";
        pngPath = folderName + File.separator + "scene.png";
        blurPath = folderName + File.separator + "scene_blur.jpg";
        previewPath = folderName + File.separator + "scene_preview.jpg";
        sharePath = folderName + File.separator + "scene_share.jpg";
        String etc1Path = folderName + File.separator + "scene.etc1";
        gson = new Gson();
        if (external) {
            basePath = FilePathUtil.getRootScenePath() + theme.getThemeName() + File.separator;
        } else {
            basePath = theme.defaultSceneDirName();
        }
        sceneRoot = basePath + folderName + File.separator;
        configDir = theme.getThemeDir() + folderName + File.separator;

        String themeDir = theme.getThemeDir();
        // Must come after the gson and configDir assignments because checkGravityConfig reads
        // both; gravityMode is final, so this is its only assignment.
        gravityMode = checkGravityConfig();

        MJLogger.logDebug("SceneData", "mConfigIsGravity = " + gravityMode);
    }

    /**
     * Parses gravity.json from configDir and caches the result in gravityConfig. A missing or
     * empty file or a parse error leaves the field null, so the next call tries again; the parsed
     * layers list may still be null, which every caller checks.
     */
    private GravityConfig loadGravityConfig() {
        if (gravityConfig == null) {
            StringBuilder json = FileTool.readFileToString(configDir + "gravity.json", "UTF-8");
            if (json != null && !TextUtils.isEmpty(json.toString())) {
                try {
                    gravityConfig = gson.fromJson(json.toString(), GravityConfig.class);
                } catch (Exception e) {
                    MJLogger.logError("SceneData", e.getMessage());
                }
            }
        }
        return gravityConfig;
    }


    private String getSkelFullPath() {
        return basePath + skelPath;
    }

    /**
     * True only if scene_config.json is non-empty and parses with gravity equal to 1; a missing
     * gravity key leaves the int at 0, and a parse error is logged and gives false.
     */
    private boolean checkGravityConfig() {
        String configPath = configDir + "scene_config.json";
        if (!FileTool.areFilesNonEmpty(configPath)) {
            return false;
        }

        StringBuilder json = FileTool.readFileToString(configPath, "UTF-8");
        if (json == null || TextUtils.isEmpty(json.toString())) {
            return false;
        }

        try {
            SceneConfig config = gson.fromJson(json.toString(), SceneConfig.class);
            return config != null && config.gravity == 1;
        } catch (Exception e) {
            MJLogger.logError("SceneData", e.getMessage());
            return false;
        }
    }

    /**
     * Releases the asset keys preloadScene queues, so both must see the same download-enabled
     * flag, gravityMode and previewOnly values for every key to match.
     */
    public void loadAssets(InterExterAssetsManager assets) {
        if (MJSceneDataManager.Companion.getInstance().isDownloadEnabled()) {
            if (gravityMode) {
                // Reads the cached field instead of calling loadGravityConfig, so layer atlases
                // are released only if gravity.json was parsed earlier, for example by
                // preloadGravityAssets.
                if (gravityConfig != null && gravityConfig.layers != null) {
                    for (int i = 0; i < gravityConfig.layers.size(); i++) {
                        GravityConfig.ActorLayer layer = gravityConfig.layers.get(i);
                        String layerFolderPath = layer.path;
                        String configFilePath = configDir + layerFolderPath + "/scene.atlas";
                        // Only layers whose atlas exists under configDir are released, the same
                        // layers getGravityAtlases returns.
                        if (FileTool.areFilesNonEmpty(configFilePath)) {
                            assets.unload(external, sceneRoot + layerFolderPath + "/scene.atlas");
                        }
                    }
                }
            } else if (previewOnly) {
                assets.unload(external, basePath + previewPath);
            } else {
                assets.unload(external, basePath + atlasPath);
            }
            // basePath + blurPath equals the sceneRoot + "scene_blur.jpg" key used in gravity
            // mode, so this one call covers the blur texture in every mode.
            assets.unload(external, basePath + blurPath);
        } else {
            // With downloads disabled, preloadScene queues preview, blur and atlas, so all three
            // are released here.
            assets.unload(external, basePath + previewPath);
            assets.unload(external, basePath + blurPath);
            assets.unload(external, basePath + atlasPath);
        }
    }

    /**
     * Calls initParticle on the first file name containing "particle", such as particle.atlas or
     * particle.p. External scenes list the theme directory on disk, where File.list gives null for
     * a missing folder; bundled scenes list app assets, and a failure there is logged and treated
     * as no particles.
     */
    public void detectParticles() {
        String[] list = null;
        if (external) {
            File dir = new File(theme.getThemeDir() + folderName);
            list = dir.list();
        } else {
            try {
                list = AppDelegate.getAppContext().getAssets().list(basePath + folderName + File.separator);
            } catch (Throwable t) {
                MJLogger.logException("SceneData", t);
            }
        }
        if (list != null) {
            //通过文件名判断场景中是否包含粒子
            for (String filename : list) {
                if (filename.contains("particle")) {
                    initParticle();
                    return;
                }
            }
        }
    }

    /**
     * Requires gravity.json, the blur and preview images under configDir, a parsable config with a
     * layers list, and scene.atlas and scene.skel in each layer folder. An empty layers list
     * passes, and the first layer missing a file ends with false.
     */
    private boolean validateGravity() {
        MJLogger.logDebug("SceneData", "validate gravity");
        boolean result = FileTool.areFilesNonEmpty(configDir + "gravity.json",
                configDir + "scene_blur.jpg",
                configDir + "scene_preview.jpg");
        if (!result) {
            return false;
        }
        GravityConfig config = loadGravityConfig();
        if (config == null || config.layers == null) {
            return false;
        }
        for (int i = 0; i < config.layers.size(); i++) {
            GravityConfig.ActorLayer layer = config.layers.get(i);
            String layerPath = layer.path;
            String atlasPath = configDir + layerPath + "/scene.atlas";
            String skelPath = configDir + layerPath + File.separator + "scene.skel";
            result = FileTool.areFilesNonEmpty(atlasPath, skelPath);
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the five single-skeleton files under the theme directory in two stages: presence
     * first, then image decoding for the png, blur and preview only, since skel and atlas are not
     * images. The decode stage runs only if the presence stage passed.
     */
    private boolean validateFiles() {
        String dir = theme.getThemeDir();
        String skelFullPath = dir + skelPath;
        String atlasFullPath = dir + atlasPath;
        String pngFullPath = dir + pngPath;
        String blurFullPath = dir + blurPath;
        String previewFullPath = dir + previewPath;
        boolean result = FileTool.areFilesNonEmpty(skelFullPath, atlasFullPath, pngFullPath, blurFullPath, previewFullPath);
        MJLogger.logInfo("SceneData", "check file existed " + result);

        if (result) {
            result = FileTool.areImageFiles(pngFullPath, blurFullPath, previewFullPath);
            MJLogger.logInfo("SceneData", "file decode result " + result);
        }
        return result;
    }

    /**
     * Preview-only counterpart of validateFiles that checks just the blur and preview images in
     * the same two stages.
     */
    private boolean validatePreviewFiles() {
        String dir = theme.getThemeDir();
        String previewFullPath = dir + previewPath;
        String blurFullPath = dir + blurPath;
        boolean result = FileTool.areFilesNonEmpty(blurFullPath, previewFullPath);
        MJLogger.logDebug("SceneData", "check file existed " + result);
        if (result) {
            result = FileTool.areImageFiles(blurFullPath, previewFullPath);
            MJLogger.logDebug("SceneData", "file decode result " + result);
        }
        return result;
    }

    /**
     * Uses the same key preloadScene loads the atlas under for full, non-gravity scenes.
     */
    public TextureAtlas getAtlas(InterExterAssetsManager assets) {
        return assets.get(external, basePath + atlasPath, TextureAtlas.class);
    }


    public Texture getBlurTexture(InterExterAssetsManager assets) {
        return assets.get(external, basePath + blurPath, Texture.class);
    }

    /**
     * Uses the share picture only for gravity scenes that have one under the theme directory;
     * every other case falls back to the preview URI.
     */
    public Uri getShareUri() {
        File shareImg = new File(theme.getThemeDir() + sharePath);
        return gravityMode && shareImg.exists() ? Uri.fromFile(shareImg) : getPreviewUri();
    }

    /**
     * External scenes get a file URI under the theme directory; bundled ones get
     * SceneTheme.assetScenePath followed by the relative preview path.
     */
    public Uri getPreviewUri() {
        return external ? Uri.fromFile(new File(theme.getThemeDir() + previewPath)) : Uri.parse(SceneTheme.assetScenePath + previewPath);
    }

    public Uri getBlurUri() {
        return external ? Uri.fromFile(new File(theme.getThemeDir() + blurPath)) : Uri.parse(SceneTheme.assetScenePath + blurPath);
    }

    public String getPreviewPath() {
        return basePath + previewPath;
    }

    /**
     * Returns the atlas of each layer whose scene.atlas exists under configDir, in gravity.json
     * order; layers without one are skipped, so list positions may not match layer indices. A
     * missing config or layers list gives an empty list.
     */
    public ArrayList<TextureAtlas> getGravityAtlases(InterExterAssetsManager assets) {
        ArrayList<TextureAtlas> atlases = new ArrayList<TextureAtlas>();
        GravityConfig config = loadGravityConfig();
        if (config != null && config.layers != null) {
            int size = config.layers.size();
            for (int i = 0; i < size; i++) {
                GravityConfig.ActorLayer layer = config.layers.get(i);
                String layerFolderPath = layer.path;
                String configFilePath = configDir + layerFolderPath + "/scene.atlas";
                if (FileTool.areFilesNonEmpty(configFilePath)) {
                    TextureAtlas atlas = assets.get(external, sceneRoot + layerFolderPath + "/scene.atlas", TextureAtlas.class);
                    atlases.add(atlas);
                }
            }
        }
        return atlases;
    }

    /**
     * Builds one skeleton per layer from that layer's atlas and scene.skel, scaled by scale,
     * keeping gravity.json order with each layer's settings attached. A missing config gives an
     * empty list; any throwable is logged, updateThemeMd5 is called for folderName, and null is
     * returned.
     */
    public ArrayList<GravitySkeleton> getGravitySkeletons(InterExterAssetsManager assets, float scale) {
        ArrayList<GravitySkeleton> skeletons = new ArrayList<GravitySkeleton>();
        GravityConfig config = loadGravityConfig();
        if (config != null && config.layers != null) {
            try {
                String skelName = File.separator + "scene.skel";
                int size = config.layers.size();
                for (int i = 0; i < size; i++) {
                    GravityConfig.ActorLayer layer = config.layers.get(i);
                    String layerFolderPath = layer.path;
                    String atlasPath = configDir + layerFolderPath + "/scene.atlas";
                    String skelPath = configDir + layerFolderPath + skelName;
                    boolean ready = FileTool.areFilesNonEmpty(atlasPath, skelPath);
                    if (!ready) {
                        // Unlike getGravityAtlases, one layer with missing files discards the
                        // layers already built and returns null instead of a partial list.
                        return null;
                    }
                    TextureAtlas atlas = assets.get(external, sceneRoot + layerFolderPath + "/scene.atlas", TextureAtlas.class);
                    // Attachments in this layer's skeleton resolve their regions from this layer's
                    // own atlas.
                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    binary.setScale(scale);
                    // Reads from external or internal files according to where the scene lives,
                    // using the sceneRoot path rather than configDir.
                    SkeletonData data = external ?
                            binary.readSkeletonData(Gdx.files.external(sceneRoot + layerFolderPath + skelName)) :
                            binary.readSkeletonData(Gdx.files.internal(sceneRoot + layerFolderPath + skelName));
                    GravitySkeleton skeleton = new GravitySkeleton(layer, data);
                    skeletons.add(skeleton);
                }
            } catch (Throwable err) {
                MJLogger.logException("SceneData", err);
                MJSceneDataManager.Companion.getInstance().updateThemeMd5(folderName);
                return null;
            }
        }
        return skeletons;
    }

    public Texture getPreviewTexture(InterExterAssetsManager assets) {
        return assets.get(external, basePath + previewPath, Texture.class);
    }

    /**
     * Joins a file name onto the scene folder; "x.png" with sceneRoot "B/s1/" gives "B/s1/x.png".
     */
    public String resolvePath(String name) {
        return sceneRoot + name;
    }

    /**
     * Reads scene.skel at basePath + skelPath with regions from getAtlas, scaled by scale. Any
     * throwable is logged, reported through updateThemeMd5 for folderName, and turned into null,
     * so callers must handle a null result.
     */
    public SkeletonData loadSkeleton(InterExterAssetsManager assets, float scale) {
        try {
            SkeletonBinary binary = new SkeletonBinary(getAtlas(assets));
            String skelPath = getSkelFullPath();
            binary.setScale(scale);
            if (external) {
                return binary.readSkeletonData(Gdx.files.external(skelPath));
            }
            return binary.readSkeletonData(Gdx.files.internal(skelPath));
        } catch (Throwable err) {
            MJLogger.logException("SceneData", err);
            MJSceneDataManager.Companion.getInstance().updateThemeMd5(folderName);
            return null;
        }
    }

    /**
     * Bundled scenes are always available; external ones only in gravity mode.
     */
    public boolean isAvailable() {
        return gravityMode || !external;
    }

    /**
     * Queues loads for the current mode and then marks the scene loaded. With downloads disabled,
     * preview, blur and atlas are queued whatever the mode; otherwise gravity, preview-only and
     * full scenes each queue their own set, and a full scene also builds its particle effect
     * synchronously here.
     */
    public void preloadScene(InterExterAssetsManager assets) {
        if (MJSceneDataManager.Companion.getInstance().isDownloadEnabled()) {
            if (gravityMode) {
                preloadGravityAssets(assets);
            } else if (previewOnly) {
                loadPreviewAssets(assets);
            } else {
                assets.load(external, basePath + atlasPath, TextureAtlas.class);
                assets.load(external, basePath + blurPath, Texture.class);

                // particlePath is set only by initParticle, normally reached through
                // detectParticles.
                if (particlePath != null) {
                    // The effect and its particle.atlas are created outside the asset manager, so
                    // no unload call in loadAssets releases them.
                    ParticleEffect effect = new ParticleEffect();
                    if (external) {
                        TextureAtlas atlas = new TextureAtlas(Gdx.files.external(basePath + folderName + File.separator + "particle.atlas"));
                        effect.load(Gdx.files.external(particlePath), atlas);
                    } else {
                        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal(basePath + folderName + File.separator + "particle.atlas"));
                        effect.load(Gdx.files.internal(particlePath), atlas);
                    }
                    //按720x1280和750x1334的比例换算发射器位置
                    for (ParticleEmitter emitter : effect.getEmitters()) {
                        // Stock libGDX keeps no per-emitter ratios: each emitter stays where its
                        // particle file puts it.
                        emitter.setPosition(emitter.getX(), emitter.getY());
                    }
                    //预先加载一定的粒子
                    for (int i = 0; i < 50; i++) {
                        // Each step uses the current frame's delta, so how far the effect advances
                        // depends on frame timing when this runs.
                        effect.update(Gdx.graphics.getDeltaTime());
                    }
                    particleEffect = effect;
                }
            }
        } else {
            assets.load(external, basePath + previewPath, Texture.class);
            assets.load(external, basePath + blurPath, Texture.class);
            assets.load(external, basePath + atlasPath, TextureAtlas.class);
        }
        // Reached only if nothing above threw; a failing particle load propagates and leaves
        // loaded unchanged.
        loaded = true;
    }

    private void loadPreviewAssets(InterExterAssetsManager assets) {
        assets.load(external, basePath + previewPath, Texture.class);
        assets.load(external, basePath + blurPath, Texture.class);
    }

    /**
     * Queues the blur texture, then each layer's atlas under its sceneRoot key in gravity.json
     * order; the parse here also fills the gravityConfig cache that loadAssets reads.
     */
    public void preloadGravityAssets(InterExterAssetsManager assets) {
        assets.load(external, sceneRoot + "scene_blur.jpg", Texture.class);
        GravityConfig config = loadGravityConfig();
        if (config != null && config.layers != null) {
            int size = config.layers.size();
            for (int i = 0; i < size; i++) {
                GravityConfig.ActorLayer layer = config.layers.get(i);
                String layerFolderPath = layer.path;
                assets.load(external, sceneRoot + layerFolderPath + "/scene.atlas", TextureAtlas.class);
            }
        }
    }

    /**
     * Points particlePath at particle.p in the scene folder; preloadScene builds an effect only
     * after this has run.
     */
    public void initParticle() {
        particlePath = basePath + folderName + File.separator + "particle.p";
        MJLogger.logDebug("SceneData", "mParticle:" + particlePath);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Bundled scenes pass without checks; external ones use the validator for their mode.
     */
    public boolean validate() {
        if (!external) {
            return true;
        }
        if (gravityMode) {
            return validateGravity();
        } else {
            if (previewOnly) {
                return validatePreviewFiles();
            } else {
                return validateFiles();
            }
        }
    }

    public void setDownloadTheme(boolean downloadTheme) {
        isDownloadTheme = downloadTheme;
    }

    /**
     * A long scene picture is one taller than 1700 pixels; it is placed and scaled differently.
     */
    public boolean isLongImage() {
        // Decodes only the preview's header; if decoding fails no positive height is set, so the
        // result is false.
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (external) {
            android.graphics.BitmapFactory.decodeFile(theme.getThemeDir() + previewPath, options);
        } else {
            // Bundled scenes read the preview from the gs0001 asset folder plus the relative
            // preview path, not from basePath.
            try (java.io.InputStream in = AppDelegate.getAppContext().getAssets().open("gs0001" + File.separator + previewPath)) {
                android.graphics.BitmapFactory.decodeStream(in, null, options);
            } catch (java.io.IOException e) {
                return false;
            }
        }
        return options.outHeight > 1700;
    }
}
