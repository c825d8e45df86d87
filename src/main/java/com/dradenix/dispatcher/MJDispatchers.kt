/*
 * Wraps the main looper's Handler as a coroutine dispatcher, created once and shared by every
 * caller of getMainDispatcher.
 */
package com.dradenix.dispatcher

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MJDispatchers {
    private val mainDispatcher: HandlerDispatcher = Handler(Looper.getMainLooper()).asCoroutineDispatcher("MJ_UI_DISPATCHER")

    fun getMainDispatcher(): HandlerDispatcher = mainDispatcher
}
