/*
 * Forwards each touch on a view to the scene manager's click handler in raw screen coordinates: a
 * press only hit-tests, and a release also calls performClick and passes isClick true.
 */
package com.dradenix.dorsaren.avatar

import android.view.MotionEvent
import android.view.View

import com.dradenix.dorsaren.MJSceneManager

class AvatarTouchListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return MJSceneManager.getInstance().clickEventHandler?.run {
          var isHandleTouch = false
          when (event.action) {
            MotionEvent.ACTION_DOWN -> {
              isHandleTouch = this.handleTouch(event.rawX, event.rawY, false)
            }
            MotionEvent.ACTION_UP -> {
               v.performClick()
               isHandleTouch = this.handleTouch(event.rawX, event.rawY, true)
            }
          }
          // Other actions such as moves, and a missing handler, report the touch as unhandled.
          isHandleTouch
        } ?: false
    }

}
