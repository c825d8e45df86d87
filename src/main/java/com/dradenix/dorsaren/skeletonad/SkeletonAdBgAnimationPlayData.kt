/*
 * Playback options; loop defaults to true and is passed on when the ad actor is bound.
 */
package com.dradenix.dorsaren.skeletonad

class SkeletonAdBgAnimationPlayData(
    val loop: Boolean = true
)
