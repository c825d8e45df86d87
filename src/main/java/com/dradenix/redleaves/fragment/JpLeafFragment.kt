/*
 * Inflates the fragment_jp_leaf layout and overrides clearCache to clear its own viewCache field,
 * which the base onDestroyView calls along with this class's own onDestroyView.
 */
package com.dradenix.redleaves.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenix.redleaves.R

class JpLeafFragment : LeafFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_jp_leaf, container, false)
    }

    private var viewCache: HashMap<*, *>? = null
    override fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
