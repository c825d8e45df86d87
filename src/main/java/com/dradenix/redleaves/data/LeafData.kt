/*
 * Mutable bundle of everything the leaf page shows: pictures with their title and timestamp,
 * address, tips, result, city groups and banner.
 */
package com.dradenix.redleaves.data

import com.dradenix.http.redleaves.entity.LeafResult
import com.dradenix.http.snsforum.entity.WaterFallPicture
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean

/**
 * leaf page data
 */

class LeafData {

    var pictures: MutableList<out WaterFallPicture>? = null
    var title: String? = null
    var timestamp: Long = 0

    var address: String? = null

    var tips: String? = null

    var result: LeafResult? = null

    /**
     * Set from the preHot flag passed to LeafLiveData.updateResult.
     */
    var ready = false

    var cityGroups: LinkedHashMap<String, MutableList<SunstrokeCitysBean.CityInfo>>? = null

    /**
     * leaf banner data
     */
    var banner: BannerData? = null
}
