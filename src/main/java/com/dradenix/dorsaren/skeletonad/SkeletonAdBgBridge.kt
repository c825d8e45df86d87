/*
 * Contract for a skeleton ad background. Resources are loaded first and the result comes back
 * through a load callback. Playback is then started with its own callback, and the remaining calls
 * hide, clear or query what is loaded.
 */
package com.dradenix.dorsaren.skeletonad

interface SkeletonAdBgBridge {

    fun setOnClickListener(onSkeletonAdBgClickListener: OnSkeletonAdBgClickListener)

    fun getLoadedPaths(): Array<String>

    fun loadResource(resourcePathSkeleton: SkeletonAdBgResourceWrapper, callBackSkeleton: LoadSkeletonAdBgCallBack)

    fun hideActor()

    fun clear()

    fun playAnimation(
        playDataSkeleton: SkeletonAdBgAnimationPlayData,
        playCallBackSkeleton: SkeletonAdBgCallBack
    )
}
