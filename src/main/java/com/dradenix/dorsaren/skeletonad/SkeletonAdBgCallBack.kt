package com.dradenix.dorsaren.skeletonad

/**
 * onSuccess runs on the render thread; onError may run on the caller's thread.
 */
interface SkeletonAdBgCallBack {
    fun onError(id: Long, exception: Exception)
    fun onSuccess(id: Long)
}
