/*
 * Wraps two libGDX AssetManagers, one resolving internal paths and one resolving external storage
 * paths, and routes each load, get and unload by an external flag. initAssets creates only the
 * managers that are still null. Callers queue files with load, then poll isFinished, which
 * advances both managers one update step per call, until it returns true. isSceneReady and
 * isPreviewReady report whether a scene's required files have loaded. Load errors are logged, and
 * external errors also trigger a checksum update for the theme directory the file sits in.
 */
package com.dradenix.dorsaren.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.dorsaren.MJSceneDataManager;
import com.dradenix.dorsaren.data.GravityConfig;
import com.dradenix.dorsaren.data.SceneData;

import java.io.File;

public class InterExterAssetsManager {
    private AssetManager internalAssets;
    private AssetManager externalAssets;

    public InterExterAssetsManager() {
        initAssets();
    }

    public void dispose() {
        internalAssets.dispose();
        externalAssets.dispose();
    }

    public void unload(boolean isExternalScene, String path) {
        // Returns silently if either manager is missing.
        if (internalAssets == null || externalAssets == null) return;

        if (isExternalScene) {
            externalAssets.unload(path);
        } else {
            internalAssets.unload(path);
        }
    }

    public <T> T get(boolean isExternalScene, final String fileName, Class<T> type) {
        // Returns null only when a manager is missing; a file that was never loaded is handled by
        // AssetManager.get itself.
        if (internalAssets == null || externalAssets == null) return null;

        if (isExternalScene) {
            return externalAssets.get(fileName, type);
        } else {
            return internalAssets.get(fileName, type);
        }
    }

    public void initAssets() {
        if (internalAssets == null) {
            internalAssets = new AssetManager(new InternalFileHandleResolver());
            internalAssets.setErrorListener(new AssetErrorListener() {
                @Override
                public void error(AssetDescriptor asset, Throwable throwable) {
                    MJLogger.reportException(throwable);
                    MJLogger.logError("InterExterAssetsManager", throwable.toString() + ":" + asset.toString());
                }
            });
        }
        if (externalAssets == null) {
            externalAssets = new AssetManager(new ExternalFileHandleResolver());

            externalAssets.setErrorListener(new AssetErrorListener() {
                @Override
                public void error(AssetDescriptor asset, Throwable throwable) {
                    // Example: storage root "/sdcard/" and asset "themes/abc/scene.atlas" give
                    // parent directory "abc", which is passed on as the theme name.
                    String filePath = FilePathUtil.getExternalStorageRoot() + asset.fileName;
                    String parentName = new File(filePath).getParentFile().getName();
                    MJSceneDataManager.Companion.getInstance().updateThemeMd5(parentName);
                    MJLogger.reportException(throwable);
                    MJLogger.logError("InterExterAssetsManager", throwable.toString() + ":" + asset.toString());
                }
            });
        }
    }

    public boolean isSceneReady(SceneData scene) {
        // The scene's external flag picks the manager that resolves its paths.
        AssetManager assetManager = scene.external ? externalAssets : internalAssets;
        if (assetManager == null) {
            return false;
        }

        boolean result = true;
        if (scene.gravityMode) {
            GravityConfig config = scene.gravityConfig;
            // A gravity scene with no config or no layers counts as ready at once, without the
            // blur-image check.
            if (config == null) {
                return true;
            }
            if (config.layers == null || config.layers.isEmpty()) {
                return true;
            }
            for (int i = 0; i < scene.gravityConfig.layers.size(); i++) {
                // Example: layers "bg" and "fg" require "bg/scene.atlas" and "fg/scene.atlas",
                // each resolved against the scene.
                String atlaspath = scene.gravityConfig.layers.get(i).path + "/scene.atlas";
                String filePath = scene.resolvePath(atlaspath);
                // The non-short-circuit &= still queries every layer after one reports not loaded.
                result &= assetManager.isLoaded(filePath);
            }
        } else if (scene.previewOnly) {
            result = assetManager.isLoaded(scene.resolvePath("scene_preview.jpg"));
        } else {
            result = assetManager.isLoaded(scene.resolvePath("scene.atlas"));
        }
        // Every branch that reaches this point also needs the blur image.
        result = result && assetManager.isLoaded(scene.resolvePath("scene_blur.jpg"));
        return result;
    }

    public boolean isPreviewReady(SceneData scene) {
        AssetManager assetManager = scene.external ? externalAssets : internalAssets;
        if (assetManager == null) {
            return false;
        }
        // Needs only the preview and blur images, whatever the scene mode.
        boolean result = assetManager.isLoaded(scene.resolvePath("scene_preview.jpg"));
        result = result && assetManager.isLoaded(scene.resolvePath("scene_blur.jpg"));
        return result;
    }

    public void load(boolean isExternalScene, String fileName, Class type) {
        if (internalAssets == null || externalAssets == null) return;
        if (isExternalScene) {
            externalAssets.load(fileName, type);
        } else
            internalAssets.load(fileName, type);
    }

    public boolean isFinished() {
        if (internalAssets == null || externalAssets == null) return false;

        // Both updates run before the results are combined; joining the calls with && would skip
        // the external update whenever the internal one is unfinished.
        boolean finished1 = internalAssets.update();
        boolean finished2 = externalAssets.update();
        return finished1 && finished2;
    }
}
