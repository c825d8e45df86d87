package com.dradenix.dorsaren.skeletonad

/**
 * @param eggResourceFolder skeleton Folder
 * @param sceneResourceFolder sceneFolder
 * @param isEggAnimationLoop is skeleton animation loop.
 * */
data class SkeletonAdBgResourceWrapper(
    val eggResourceFolder: String,
    val sceneResourceFolder: String,
    val resourceId: Long,
    val isEggAnimationLoop: Boolean
)
