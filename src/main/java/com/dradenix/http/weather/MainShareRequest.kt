/*
 * Builds an entity request to the fixed share-background endpoint; the Boolean constructor adds
 * type=1 only when true, otherwise sending no type.
 */
package com.dradenix.http.weather

import com.dradenix.http.weather.entity.MainShare
import com.dradenix.requestcore.MJToEntityRequest

class MainShareRequest : MJToEntityRequest<MainShare> {
    constructor() : super("https://share.weather.example/json/sharebg/get_sharebg")
    constructor(specialType: Boolean) : this() {
        // 是否请求特色背景配置
        if (specialType) {
            putParam("type", 1)
        }
    }

    companion object
}
