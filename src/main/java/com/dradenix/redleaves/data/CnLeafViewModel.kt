/*
 * Hands the UI the leaf live data of its own lazily created LeafRepository and passes area
 * requests to that same repository.
 */
package com.dradenix.redleaves.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.dradenix.common.area.AreaInfo

/**
 * 国内叶子数据 viewModel
 */

class CnLeafViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository by lazy { LeafRepository() }
    private val mLeafLive by lazy { mRepository.leafLiveData }

    /**
     * Reading this on first access is what creates the repository.
     */
    val leafLiveData: MediatorLiveData<LeafData>
        get() = mLeafLive

    fun requestArea(areaInfo: AreaInfo) {
        mRepository.refresh(areaInfo)
    }
}
