/*
 * Maps the screen corners of a viewport into world coordinates and derives a scale and anchor
 * points for actors from them, falling back to fixed default coordinates when the layout is not
 * based on screen width. updateViewport must run before any width-based getter, because the
 * lateinit corners throw until they are set and scale stays 0 until then.
 */
package com.dradenix.dorsaren.coordinates

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.viewport.Viewport
import com.dradenix.tool.log.Log

object ActorPositionHelper {

  private lateinit var leftTopInGdxWord:Vector2
  private lateinit var rightBottomInGdxWorld:Vector2
  private var defaultX:Float = 0f
  private var defaultY:Float = 0f


  private var scale:Float = 0f


  /**
   * Until this runs, the default position stays at 0, 0.
   */
  fun resetDefaultPosition() {
    defaultX = -15f
    defaultY = -27f
  }

  fun updateViewport(viewport:Viewport) {
    val leftTopAndroid = Vector2(0f, 0f)
    val rightBottomAndroid = Vector2(Gdx.graphics.getWidth().toFloat(), Gdx.graphics.getHeight().toFloat())

    // unproject rewrites the vector in place, so each Vector2 holds the world point afterwards.
    viewport.unproject(leftTopAndroid)
    leftTopInGdxWord = leftTopAndroid

    viewport.unproject(rightBottomAndroid)
    rightBottomInGdxWorld = rightBottomAndroid

    // World width divided by 750; for example, corners at x -375 and 375 give (375 - -375) / 750 =
    // 1.0.
    scale = (rightBottomInGdxWorld.x - leftTopInGdxWord.x) / 750

    Log.logDebug("ActorPositionHelper", "leftTopAndroid is $leftTopAndroid")
    Log.logDebug("ActorPositionHelper", "rightBottomInGdxWorld is $rightBottomAndroid")
    Log.logDebug("ActorPositionHelper", "leftTopInGdxWord is $leftTopInGdxWord")
    Log.logDebug("ActorPositionHelper", "rightBottomInGdxWorld is $rightBottomInGdxWorld")
    Log.logDebug("ActorPositionHelper", "scale is $scale" )
  }

  /**
   * Without width-based layout, actors keep scale 1.
   */
  fun getScale(isBasedOnScreenWidth:Boolean): Float {
    return if (isBasedOnScreenWidth) scale else 1.0f
  }

  fun getAnchorPosition(isBasedOnScreenWidth: Boolean): Vector2 {
    return if (isBasedOnScreenWidth) {
      Vector2(leftTopInGdxWord.x, 1334 * scale)
    } else Vector2(defaultX, defaultY)
  }

  fun getBottomPosition(isBasedOnScreenWidth: Boolean, supportWaveHeight:Boolean): Vector2 {
    return if (isBasedOnScreenWidth) {
      Vector2(leftTopInGdxWord.x, -68 * scale)
    } else Vector2(defaultX, defaultY)
  }

  fun getTopPosition(isBasedOnScreenWidth: Boolean): Vector2 {
    return if(isBasedOnScreenWidth) {
      Vector2(leftTopInGdxWord.x, -68 * scale)
    } else {
      Vector2(defaultX, defaultY)
    }
  }
}
