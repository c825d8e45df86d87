/*
 * Contract for hit-testing touches against a skeleton through a camera, where handleTouch returns
 * true on a hit.
 */
package com.dradenix.dorsaren.avatar

import com.badlogic.gdx.graphics.Camera
import com.esotericsoftware.spine.Skeleton

interface IClickEventHandler {

  fun setSkeleton(skeleton: Skeleton?)

  fun setCamera(camera: Camera?)

  fun handleTouch(x: Float, y: Float, isClick: Boolean):Boolean

}
