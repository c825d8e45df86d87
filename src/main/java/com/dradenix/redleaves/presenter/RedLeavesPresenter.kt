package com.dradenix.redleaves.presenter

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradenix.base.MJPresenter
import com.dradenix.common.area.AreaInfo
import com.dradenix.redleaves.callback.RedLeavesCallback
import com.dradenix.redleaves.data.CnLeafViewModel
import com.dradenix.redleaves.data.LeafData
import com.dradenix.tool.DeviceTool

/**
 * Loads the red-leaves page of a city through the fragment's view model and reports the outcome:
 * no area gives the empty view, no network the offline view, and every emitted LeafData the page.
 */
class RedLeavesPresenter(callback: RedLeavesCallback) : MJPresenter<RedLeavesCallback>(callback), Observer<LeafData> {
    private val viewModel: CnLeafViewModel = ViewModelProviders.of(callback as Fragment).get(CnLeafViewModel::class.java)
    private var areaInfo: AreaInfo? = null

    init {
        viewModel.leafLiveData.observe(callback as Fragment, this)
    }

    fun loadData(areaInfo: AreaInfo?) {
        if (areaInfo == null) {
            callback.onDataEmpty()
            return
        }
        if (!DeviceTool.isNetworkAvailable()) {
            callback.onNoNet()
            return
        }
        this.areaInfo = areaInfo
        callback.onLoading()
        viewModel.requestArea(areaInfo)
    }

    /**
     * Back on the page, the last city is loaded again so the state and pictures are current.
     */
    fun onResume(activity: Activity?) {
        val area = areaInfo
        if (activity != null && area != null && DeviceTool.isNetworkAvailable()) {
            viewModel.requestArea(area)
        }
    }

    override fun onChanged(data: LeafData?) {
        callback.hideLoading()
        if (data == null) {
            callback.onServerError()
        } else {
            callback.onDataLoaded(data)
        }
    }
}
