/*
 * Callback that supplies JSON share data for an id and is told when a share happens.
 */
package com.dradenix.postcard.share

import org.json.JSONObject

interface OnShareClick {
    fun getShareData(id: String): JSONObject?
    fun onShare()
}
