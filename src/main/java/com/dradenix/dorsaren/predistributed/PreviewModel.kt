/*
 * Holds a theme's deserialized preview resources and flattens them into ScenePreviewModel rows,
 * one per usable resource.
 */
package com.dradenix.dorsaren.predistributed

import java.io.Serializable

class PreviewModel : Serializable {
  class Resource : Serializable {
    var resourceUrl: String? = null
    var resourceSize: String? = null
    var resourceJsonMd5: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
  }

  var themeId: String? = null
  var resource: List<Resource>? = null
  fun toModelList(): List<ScenePreviewModel> {
    val list: MutableList<ScenePreviewModel> = ArrayList()
    if (resource != null) {
      for (resource in resource!!) {
        val themeId = themeId
        val resourceUrl = resource.resourceUrl
        val resourceMd5 = resource.resourceJsonMd5
        val startTime = resource.startTime
        val endTime = resource.endTime
        // Resources missing a url or md5 are dropped, and so is every resource when themeId is
        // null; start and end times default to 0.
        if (themeId != null && resourceUrl != null && resourceMd5 != null) {
          list.add(ScenePreviewModel(themeId, resourceUrl, resourceMd5, startTime, endTime))
        }
      }
    }
    return list
  }
}
