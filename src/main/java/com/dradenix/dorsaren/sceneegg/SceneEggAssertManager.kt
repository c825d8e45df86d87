/*
 * Asset manager whose resolver treats every requested name as an absolute filesystem path, so
 * callers must pass full paths.
 */
package com.dradenix.dorsaren.sceneegg

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.FileHandleResolver
import com.badlogic.gdx.files.FileHandle

/**
 * game 内部需要修改资源管理器的读取路径
 *
 */
class SceneEggAssertManager : AssetManager(object : FileHandleResolver {
    override fun resolve(fileName: String): FileHandle {
        return Gdx.files.absolute(fileName)
    }
})
