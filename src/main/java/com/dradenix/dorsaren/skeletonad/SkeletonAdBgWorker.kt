/*
 * Hit-tests a Spine skeleton drawn inside a scene2d group and wraps a hit as EggData. The host
 * sets mainGroup, the skeleton, the egg id and the click listener. hitTestEgg then maps a screen
 * point through the camera and checks it against the skeleton's bounding box, but only while
 * mainGroup holds exactly two children and the second one is visible. peekMainGroupSecondChild or
 * clearMainGroup switch hits off.
 */
package com.dradenix.dorsaren.skeletonad

import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.esotericsoftware.spine.Skeleton
import com.esotericsoftware.spine.SkeletonBounds
import com.dradenix.dorsaren.sceneegg.EggData

class SkeletonAdBgWorker {

    var mainGroup: Group? = null
    var subGroup: Group? = null
    var clickActor: Actor? = null
    private var clickListener: OnSkeletonAdBgClickListener? = null
    private var skeleton: Skeleton? = null
    private var eggId = 0L
    private val skeletonBounds = SkeletonBounds()

    fun hitTestEgg(x: Float, y: Float, camera: OrthographicCamera): EggData? {
        val vector3 = Vector3(x, y, 0f)
        // unproject rewrites the vector in place from screen to world coordinates, the space that
        // SkeletonBounds works in.
        camera.unproject(vector3)

        val mainGroup = this.mainGroup
        val mainGroupChildren = mainGroup?.children
        val hasKeleton = mainGroup != null
            && mainGroupChildren != null
            && mainGroupChildren.size == 2

        val subGroupAvailable = hasKeleton && mainGroup?.children?.get(1)?.isVisible == true

        val skeleton = this.skeleton
        return if (skeleton != null && subGroupAvailable) {
            // Bounds are recomputed on every call from the current pose, so an animating skeleton
            // is tested where it is now drawn.
            skeletonBounds.update(skeleton, true)
            // Only the axis-aligned box is tested, so a point inside it but outside every bounding
            // polygon still counts as a hit.
            if (skeletonBounds.aabbContainsPoint(vector3.x, vector3.y)) {
                EggData(eggId, true, 0, 0, "", "", true, clickListener)
            } else {
                null
            }
        } else {
            null
        }
    }

    fun peekMainGroupSecondChild() {
        if (mainGroup?.children?.let { it.size == 2 } == true) {
            mainGroup?.children?.removeIndex(1)
        }
    }

    fun clearClickListener() {
        clickListener = null
    }

    fun clearMainGroup() {
        mainGroup = null
    }

    fun setEggId(eggId: Long) {
        this.eggId = eggId
    }

    fun setOnSkeletonAdBgClickListener(onSkeletonAdBgClickListener: OnSkeletonAdBgClickListener) {
        clickListener = onSkeletonAdBgClickListener
    }

    fun setSkeleton(skeleton: Skeleton?) {
        this.skeleton = skeleton
    }


}
