/*
 * Base fragment whose onDestroyView calls the overridable clearCache so subclasses drop cached
 * views.
 */
package com.dradenix.redleaves.fragment

import com.dradenix.base.MJFragment

open class LeafFragment : MJFragment() {
    private var viewCache: HashMap<*, *>? = null
    open fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
