/*
 * Owns one map control for the section's life, and the control looks up its views once, in init,
 * from the holder's layout. updateMap stores the new city in the control before asking it to
 * refresh, and the section's attach and detach are passed on to it.
 */
package com.dradenix.redleaves.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.redleaves.control.RedLeavesMapViewControl

/**
 * The map section of the red-leaves page: the spot map and the forecast map, switched by the
 * control's radio buttons. The control looks up its views in the section's inflated layout.
 */
class LeafMapHolder(view: ViewGroup, fragment: Fragment, cityId: Int, isLocation: Boolean) : RecyclerView.ViewHolder(view) {
    private val mapControl = RedLeavesMapViewControl(fragment, cityId, isLocation)

    init {
        mapControl.initView(view)
    }

    fun updateMap(cityId: Int, isLocation: Boolean) {
        mapControl.updateCity(cityId, isLocation)
        mapControl.refreshCurrentTab()
    }

    fun onAttach() {
        mapControl.refreshCurrentTab()
    }

    fun onDetach() {
        mapControl.refreshSceneMapIfSelected()
    }
}
