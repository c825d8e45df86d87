/*
 * Gives the UI the country live data of its own lazily created LeafRepository and passes each
 * country search, with page, keyword, position, page size and type, unchanged to that repository.
 */
package com.dradenix.redleaves.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * 国内数据请求
 */

class LeafCountryViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository by lazy { LeafRepository() }

    private val mCountryLive by lazy { mRepository.countryLiveData }

    val countryLiveData: MutableLiveData<CountryData>
        get() = mCountryLive

    fun searchCountry(page: Int, keyWord: String, lat: Double, lon: Double, pageSize: Int, type: Int) {
        mRepository.search(page, keyWord, lat, lon, pageSize, type)
    }
}
