/*
 * Callbacks that a share pane calls; only onShareClick must be implemented, and the others default
 * to null or doing nothing.
 */
package com.dradenix.share.pane

import org.json.JSONObject

abstract class OnPaneShareMutual {

    open fun getChannelParams(pro1: String): JSONObject?{ return null }

    abstract fun onShareClick()

    open fun getShareParams(): JSONObject? { return null }

    open fun onShareSuccess(){}
}
