/*
 * Hands out the repository's forecast LiveData and passes requests on to it; the repository is
 * built on first use and lives as long as this view model.
 */
package com.dradenix.rainbow.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

/**
 * The coming days' rainbows of the more-forecast screen.
 */
class RainbowForeViewModel : ViewModel() {
    private val repository: RainbowMainRepository by lazy { RainbowMainRepository() }

    fun getForeData(): LiveData<RainbowForeData> = repository.mForeLiveData

    fun requestForecast() {
        repository.requestReport()
    }
}
