/*
 * Hit-tests a screen point against the current Spine skeleton's bounding-box attachments, using
 * the camera to map screen coordinates into world space, and on a click plays the interaction
 * named after the box that was hit.
 */
package com.dradenix.dorsaren.avatar

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.math.Vector3
import com.esotericsoftware.spine.Skeleton
import com.esotericsoftware.spine.SkeletonBounds

class ClickEventHandler : IClickEventHandler {

  private var skeleton: Skeleton? = null

  private var camera: Camera? = null

  private val skeletonBounds = SkeletonBounds()


  override fun setSkeleton(skeleton: Skeleton?) {
    this.skeleton = skeleton
  }

  override fun setCamera(camera: Camera?) {
    this.camera = camera
  }

  override fun handleTouch(x: Float, y: Float, isClick: Boolean): Boolean {
    getSkeleton()?.run {
      // Bounds are rebuilt on every touch so they follow the skeleton's current pose.
      skeletonBounds.update(this, true)
      getCamera()?.let {
        val vector = Vector3(x, y, 0f)
        it.unproject(vector)

        // The cheap AABB test runs first, and containsPoint then returns the first box containing
        // the point, or null.
        if (skeletonBounds.aabbContainsPoint(vector.x, vector.y)) {
          skeletonBounds.containsPoint(vector.x, vector.y)?.let {
            if (isClick) {
              AvatarSkin.getInstance().playInterAction(it.name)
            }

            return true
          }
        }

      }
    }

    // False when the skeleton or camera is unset, or when the point misses every box.
    return false
  }

  fun getCamera(): Camera? {
    return this.camera
  }

  fun getSkeleton(): Skeleton? {
    return this.skeleton
  }
}
