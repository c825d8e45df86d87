/*
 * Receives the outcome of a skeleton ad background load, keyed by resource id.
 */
package com.dradenix.dorsaren.skeletonad

interface LoadSkeletonAdBgCallBack {
    fun onLoadSuccess(id: Long)
    fun onLoadError(id: Long, exception: Exception)
}
