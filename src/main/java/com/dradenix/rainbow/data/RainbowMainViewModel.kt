/*
 * Gives the UI one shared forecast live data object and a cached combined live data object, both
 * filled by a lazily built repository. Creating a combined object starts three repository requests
 * in a fixed order: rainbow data, then share, then the city picture. Only the picture request runs
 * again when the cached object is reused.
 */
package com.dradenix.rainbow.data

import android.text.TextUtils
import androidx.lifecycle.ViewModel

class RainbowMainViewModel : ViewModel() {
    private val mRepository:RainbowMainRepository by lazy {
        RainbowMainRepository();
    }

    private val mForeLiveData:RainbowForeLiveData by lazy {
        getRepository().mForeLiveData;
    }

    private var combinedLiveData:RainbowCombinedLiveData? = null;

    private fun registerLiveData(combinedLiveData:RainbowCombinedLiveData?) {
        getRepository().requestRainbowData(combinedLiveData!!);
    }

    private fun bindLiveData(cityId:String?, combinedLiveData:RainbowCombinedLiveData?) {
        getRepository().requestRainbowPic(cityId, combinedLiveData!!);
    }

    private fun attachLiveData(combinedLiveData:RainbowCombinedLiveData?) {
        getRepository().requestRainbowShare(combinedLiveData!!);
    }

    private fun obtainForeLiveData():RainbowForeLiveData {
        return mForeLiveData;
    }

    private fun getRepository():RainbowMainRepository {
        return mRepository;
    }

    fun getForeLiveData():RainbowForeLiveData {
        return obtainForeLiveData();
    }

    fun getCombinedLiveData(cityId:String?):RainbowCombinedLiveData {
        var combinedLiveData = combinedLiveData;
        // Reuse the cached live data only when a city is given
        if (TextUtils.isEmpty(cityId) || combinedLiveData == null) {
            combinedLiveData = RainbowCombinedLiveData();
            registerLiveData(combinedLiveData);
            attachLiveData(combinedLiveData);
            this.combinedLiveData = combinedLiveData;
        }
        // Runs on every call, including reuse, so each call asks the repository for the picture of
        // the city passed in.
        bindLiveData(cityId, combinedLiveData);
        return combinedLiveData;
    }

    fun clear() {
        getRepository().requestReport();
    }
}
