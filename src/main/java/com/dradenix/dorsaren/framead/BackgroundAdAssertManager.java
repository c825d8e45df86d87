package com.dradenix.dorsaren.framead;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/**
 * 描述：背景广告相关的图片管理
 */
class BackgroundAdAssertManager extends AssetManager {
    BackgroundAdAssertManager() {
        // Replaces AssetManager's default resolver, so every asset name goes through Gdx.files.absolute.
        super(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fname) {
                return Gdx.files.absolute(fname);
            }
        });
    }
}
