/*
 * Mutable record for one egg: click permission, link target, resource path and an optional ad
 * click listener.
 */
package com.dradenix.dorsaren.sceneegg

import com.dradenix.dorsaren.skeletonad.OnSkeletonAdBgClickListener

data class EggData(
    var egg_id: Long,
    var canClick: Boolean,
    var link_type: Int,
    var link_sub_type: Int,
    var link_param: String,
    var egg_path: String,
    var isAD: Boolean,
    var mOnSkeletonAdBgClickListener: OnSkeletonAdBgClickListener?
)
