/*
 * Click callback for the ad background, which the bridge installs on the screen.
 */
package com.dradenix.dorsaren.skeletonad

interface OnSkeletonAdBgClickListener {
    fun onClick(id: Long)
}
