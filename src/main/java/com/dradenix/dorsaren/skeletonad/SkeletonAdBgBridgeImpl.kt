/*
 * Drives a skeleton ad background on an MJScreen. loadResource records the id, then loads the egg
 * and scene atlases and the blur texture on the render thread. It hands these to a LoadThread on
 * an IO thread, which builds the actors into the shared ActorHolder and records the folders in
 * paths. playAnimation later reads that holder and binds the actor to the screen. clear empties
 * paths, so getLoadedPaths reports nothing again. Screen work is posted with Gdx.app.postRunnable,
 * and most calls are skipped when no Gdx application exists.
 */
package com.dradenix.dorsaren.skeletonad

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.dradenix.tool.log.MJLogger
import com.dradenix.tool.thread.MJThreadManager
import com.dradenix.tool.thread.ThreadPriority
import com.dradenix.tool.thread.ThreadType
import com.dradenix.tool.thread.wrapper.MJThread
import com.dradenix.dorsaren.actor.ImageActor
import com.dradenix.dorsaren.coordinates.ActorPositionHelper
import com.dradenix.dorsaren.screen.MJScreen

/**
 * 骨骼动画对接。
 */
class SkeletonAdBgBridgeImpl(private val mjScreen: MJScreen) : SkeletonAdBgBridge {

    /**
     * Holds the scene folder at index 0 and the egg folder at index 1; an empty entry means
     * nothing is loaded. LoadThread writes it and clear resets it.
     */
    private val paths = arrayOf("", "")

    /**
     * Shared with every LoadThread: loadResource sets the id, the thread fills actor and
     * blurActor, and playAnimation reads all three. clear leaves them in place.
     */
    private val actorHolder = ActorHolder(null, 0, null)

    /**
     * One loader, and so one asset manager cache, serves every load made through this bridge.
     */
    private val loader = SkeletonAdBgLoader()

    override fun setOnClickListener(onSkeletonAdBgClickListener: OnSkeletonAdBgClickListener) {
        // The listener is installed only after a second pass through the render thread's runnable
        // queue, not on the first posted run.
        Gdx.app?.apply {
            this.postRunnable {
                Gdx.app.postRunnable {
                    mjScreen.setAdClickListener(onSkeletonAdBgClickListener)
                }
            }
        }
    }

    /**
     * Returns paths only while a Gdx app and the ad background main group exist and both folders
     * are set; otherwise it returns an empty array. The live array is returned, so the caller sees
     * later writes by clear or by a new load.
     */
    override fun getLoadedPaths() =
        if (Gdx.app != null && mjScreen.getAdBgWorker()?.mainGroup != null && paths[0].isNotEmpty() && paths[1].isNotEmpty()) {
            paths
        } else {
            arrayOf()
        }

    override fun loadResource(
        resourcePathSkeleton: SkeletonAdBgResourceWrapper, callBackSkeleton: LoadSkeletonAdBgCallBack
    ) {
        // Set before anything is posted, so load or play callbacks carry this id. A load that
        // overlaps an earlier one overwrites it.
        actorHolder.actorId = resourcePathSkeleton.resourceId

        Gdx.app?.apply {
            // Atlases and the blur texture are created here on the render thread because libGDX
            // textures need the GL context. Only skeleton parsing moves off this thread.
            Gdx.app.postRunnable {
                val eggAtlas = loader.loadAtlas(resourcePathSkeleton.eggResourceFolder)
                val sceneAtlas = loader.loadAtlas(resourcePathSkeleton.sceneResourceFolder)
                // Unlike the atlases, this has no null result: a missing scene_blur.jpg surfaces
                // as an exception from the asset manager.
                val blur = loader.loadBlurTexture(resourcePathSkeleton.sceneResourceFolder)
                // A missing atlas in either folder ends the load without calling any callback, and
                // paths stay unchanged.
                if (eggAtlas == null || sceneAtlas == null) {
                    return@postRunnable
                }
                MJThreadManager.getInstance().execute(
                    LoadThread(
                        actorHolder, mjScreen, resourcePathSkeleton, callBackSkeleton, eggAtlas, loader, sceneAtlas, paths, blur
                    ), ThreadType.IO_THREAD
                )
            }
        }

    }

    /**
     * Pauses the ad background on the render thread. paths and actors are kept, so getLoadedPaths
     * can still report the folders.
     */
    override fun hideActor() {
        Gdx.app?.apply {
            Gdx.app.postRunnable {
                mjScreen.pauseAdBackground()
            }
        }
    }

    /**
     * Resuming the screen background and emptying both paths happen in one posted runnable, so
     * getLoadedPaths returns an empty array from then on.
     */
    override fun clear() {
        Gdx.app?.apply {
            Gdx.app.postRunnable {
                mjScreen.resumeAdBackground()
                paths[0] = ""
                paths[1] = ""
            }
        }
    }

    override fun playAnimation(
        playDataSkeleton: SkeletonAdBgAnimationPlayData, playCallBackSkeleton: SkeletonAdBgCallBack
    ) {
        MJLogger.logDebug("AdEggBridgeImpl", "playSkeletonAnimation")
        // Checked on the calling thread. With no app or no built actor, onError fires at once on
        // the caller's thread. Otherwise onSuccess fires on the render thread right after binding.
        if (Gdx.app != null && actorHolder.actor != null) {
            Gdx.app.postRunnable {
                mjScreen.bindAdActor(actorHolder.actor!!, actorHolder.actorId, actorHolder.blurActor, playDataSkeleton.loop)
                playCallBackSkeleton.onSuccess(actorHolder.actorId)
            }
        } else {
            playCallBackSkeleton.onError(actorHolder.actorId, Exception("actor empty"))
        }
    }

    /**
     * Mutable slot shared between the bridge and its load threads: actor is the group of scene and
     * egg actors, and blurActor is the blur image.
     */
    class ActorHolder(
        var actor: Actor?, var actorId: Long, var blurActor: Actor?
    )

    /**
     * Builds both skeleton actors and the blur image from already loaded assets, stacks them in a
     * group and reports through the load callback.
     */
    class LoadThread(
        private val actorHolder: ActorHolder,
        private val mjScreen: MJScreen,
        private val resourcePathSkeleton: SkeletonAdBgResourceWrapper,
        private val callBackSkeleton: LoadSkeletonAdBgCallBack,
        private val atlas: TextureAtlas,
        private val skeletonAdBgLoader: SkeletonAdBgLoader,
        private val sceneAtlas: TextureAtlas,
        private val paths: Array<String>,
        private val blurTexture: Texture,
    ) : MJThread(ThreadPriority.NORMAL) {
        override fun run() {
            super.run()
            MJLogger.logDebug("AdEggBridgeImpl", "start load ad eggActor")
            try {
                val eggEggActor = skeletonAdBgLoader.createSkeletonActor(
                    resourcePathSkeleton.eggResourceFolder,
                    mjScreen.skeletonRenderer,
                    atlas,
                    resourcePathSkeleton.isEggAnimationLoop
                )

                // The scene animation always loops; only the egg takes its looping flag from the
                // wrapper.
                val sceneEggActor =
                    skeletonAdBgLoader.createSkeletonActor(
                        resourcePathSkeleton.sceneResourceFolder,
                        mjScreen.skeletonRenderer,
                        sceneAtlas,
                        true,
                    )
                val blurActor = ImageActor(TextureRegion(blurTexture))
                // 创建角色
                val group = Group()
                // Either folder lacking a .skel file gives null here; the holder keeps its
                // previous actors and paths are untouched.
                if (eggEggActor == null || sceneEggActor == null) {
                    MJLogger.logDebug("AdEggBridgeImpl", "load error")
                    callBackSkeleton.onLoadError(actorHolder.actorId, Exception("null error"))
                    return
                }
                MJLogger.logDebug("AdEggBridgeImpl", "load success")

                // Both skeletons share one anchor position so they overlap exactly, while the blur
                // image sits at the top position.
                val position = ActorPositionHelper.getAnchorPosition(true)

                val blurPosition = ActorPositionHelper.getTopPosition(true)
                blurActor.setPosition(blurPosition.x, blurPosition.y)

                eggEggActor.setPosition(position.x, position.y)

                sceneEggActor.setPosition(position.x, position.y)

                // Scene2d draws children in insertion order, so the egg is drawn over the scene.
                group.addActor(sceneEggActor)
                group.addActor(eggEggActor)

                // Actors are stored before onLoadSuccess, so a playAnimation triggered from that
                // callback finds them.
                actorHolder.actor = group
                actorHolder.blurActor = blurActor

                callBackSkeleton.onLoadSuccess(actorHolder.actorId)

                // Written after the success callback, so getLoadedPaths still returns an empty
                // array while that callback runs on a first load.
                paths[0] = resourcePathSkeleton.sceneResourceFolder
                paths[1] = resourcePathSkeleton.eggResourceFolder
            } catch (e: Exception) {
                // Any exception, including one thrown by onLoadSuccess, is reported as a load
                // error with the current id.
                callBackSkeleton.onLoadError(actorHolder.actorId, e)
                MJLogger.logException("AdEggBridgeImpl", e)
            }
        }
    }

    /**
     * Runnable that resets the screen's ad background when run.
     */
    private class ClearOnClickListener(private val bridge: SkeletonAdBgBridgeImpl) : Runnable {
        override fun run() {
            bridge.mjScreen.resetAdBackground()
        }
    }
}
