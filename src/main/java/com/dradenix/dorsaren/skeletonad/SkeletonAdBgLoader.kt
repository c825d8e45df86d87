/*
 * Loads skeleton ad background resources from plain folders: the first .atlas and first .skel
 * found, plus a fixed scene_blur.jpg. Atlases and the texture go through one absolute-path asset
 * manager, loaded synchronously, so asking again for the same path returns the object already
 * loaded. Skeleton files are parsed directly against a given atlas into a ready SkeletonActor.
 */
package com.dradenix.dorsaren.skeletonad

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.esotericsoftware.spine.AnimationState
import com.esotericsoftware.spine.AnimationStateData
import com.esotericsoftware.spine.Skeleton
import com.esotericsoftware.spine.SkeletonBinary
import com.esotericsoftware.spine.SkeletonRenderer
import com.esotericsoftware.spine.utils.SkeletonActor
import com.dradenix.dorsaren.coordinates.ActorPositionHelper
import com.dradenix.dorsaren.sceneegg.SceneEggAssertManager
import java.io.File

/**
 * 这里处理骨骼动画资源的加载。
 *
 * 1. 创建骨骼动画。 by #createSkeletonActor
 * 2. 加载资源。 by #loadAtlas
 */
class SkeletonAdBgLoader {

    // 场景播放、蛋播放
    private val assetManager = SceneEggAssertManager()

    /**
     * 通用的读取操作。
     */
    private fun getPath(folder: String, suffix: String): File? {
        // listFiles returns null for a missing or unreadable folder. Its order is not defined, so
        // with several matches the chosen file is arbitrary.
        val fileList = File(folder).listFiles { file ->
            file.name.endsWith(suffix) // 检查文件名是否以 suffix 结尾
        };
        if (fileList != null && fileList.isNotEmpty()) {
            return fileList[0]
        }
        return null
    }

    fun createSkeletonActor(
        wrapperSkeleton: String,
        renderer: SkeletonRenderer,
        textureAtlas: TextureAtlas,
        loop: Boolean
    ): SkeletonActor? {
        val file = getPath(
            wrapperSkeleton, ".skel"
        )
        if (file != null) {
            // The helper's scale is applied while reading, so bones and attachments are scaled at
            // load time rather than on the actor.
            val binary = SkeletonBinary(textureAtlas).apply {
                this.setScale(ActorPositionHelper.getScale(true))
            }
            val skeletonData = binary.readSkeletonData(Gdx.files.absolute(file.absolutePath))
            // The clip must be named animation; otherwise findAnimation returns null and
            // setAnimation rejects it.
            val animationData = skeletonData.findAnimation("animation")
            val skeleton = Skeleton(skeletonData)
            val animationStateData = AnimationStateData(skeletonData)
            val animationState = AnimationState(animationStateData)
            animationState.setAnimation(0, animationData, loop)
            return SkeletonActor(renderer, skeleton, animationState)
        }
        return null
    }

    fun loadAtlas(wrapperSkeleton: String): TextureAtlas? {
        val findFirstFile = getPath(wrapperSkeleton, ".atlas")
        if (findFirstFile != null) {
            assetManager.load(findFirstFile.absolutePath, TextureAtlas::class.java)
            // finishLoading blocks until the queued atlas and its page textures are loaded.
            assetManager.finishLoading()
            val atlas: TextureAtlas =
                assetManager.get(findFirstFile.absolutePath, TextureAtlas::class.java)
            return atlas
        }
        return null
    }

    fun loadBlurTexture(sceneResourceFolder: String): Texture {
        val blurPath = File(sceneResourceFolder, "scene_blur.jpg")
            .absolutePath

        assetManager.load(blurPath, Texture::class.java)
        assetManager.finishLoading()
        // There is no existence check before this: a missing file makes finishLoading throw, so
        // this cast never sees null.
        return assetManager.get(blurPath) as Texture
    }

}
