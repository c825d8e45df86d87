/*
 * Keeps card data per city. getCards hands out Room LiveData, cached in a sparse array by area
 * key. refresh fetches from the network, then writes or deletes that city's row, so the LiveData
 * emits again to its observers. A successful response is stamped with the city key, saved, and has
 * its recommended pictures prefetched. An unusable response deletes the row inside the conversion
 * callback, and a failed request deletes it on an IO-thread task.
 */
package com.dradenix.card.mainpage.data

import android.text.TextUtils
import androidx.collection.SparseArrayCompat
import androidx.lifecycle.LiveData
import com.dradenix.common.area.AreaInfo
import com.dradenix.http.card.NewCardRequest
import com.dradenix.http.card.NewCardResp
import com.dradenix.requestcore.MJException
import com.dradenix.requestcore.MJHttpCallback
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.log.MJLogger
import com.dradenix.tool.thread.ThreadPriority
import com.dradenix.tool.thread.ThreadType
import com.dradenix.tool.thread.task.MJAsyncTask
import com.dradenix.weatherprovider.provider.WeatherProvider
import com.squareup.picasso.Picasso

class MainPageCardRepository {

    private val cardDaoLazy = lazy { MainPageCardDatabase.getDatabase().cardDao() }
    private val cacheLazy = lazy { SparseArrayCompat<LiveData<NewCardResp?>?>() }

    private fun getCardDao(): MainPageCardDao = cardDaoLazy.value
    private fun getCache(): SparseArrayCompat<LiveData<NewCardResp?>?> = cacheLazy.value

    /**
     * Double-checked: the lock makes sure each key gets only one DAO query. If building the query
     * throws, nothing is cached and null is returned, so the next call tries again.
     */
    fun getCards(area: AreaInfo): LiveData<NewCardResp?>? {
        if (getCache().get(area.getCacheKey()) == null) {
            synchronized(MainPageCardRepository::class.java) {
                if (getCache().get(area.getCacheKey()) == null) {
                    try {
                        getCache().put(area.getCacheKey(), getCardDao().findByCityId(area.getCacheKey()))
                    } catch (e: Exception) {
                        MJLogger.e(TAG, e)
                    }
                }
            }
        }
        return getCache().get(area.getCacheKey())
    }

    /**
     * Every call goes to the network.
     */
    fun refresh(area: AreaInfo, force: Boolean) {
        fetchFromNetwork(area)
    }

    private fun fetchFromNetwork(area: AreaInfo) {
        MJLogger.i(TAG, "realRequest city:" + area.getCacheKey())
        // Domestic cities ask for type 0; a city whose weather names another country asks for 2.
        val detail = WeatherProvider.getInstance().getWeather(area)?.mDetail
        // A missing weather entry or a missing detail also counts as domestic.
        val isDomestic = detail == null || detail.country == 0
        NewCardRequest(area.cityId, isDomestic).enqueue(object : MJHttpCallback<NewCardResp?>() {
            override fun onSuccess(resp: NewCardResp?) {
                MJLogger.i(TAG, "realRequest onSuccess city:" + area.getCacheKey())
            }

            override fun onConvertNotUI(resp: NewCardResp?) {
                super.onConvertNotUI(resp)
                if (resp != null && resp.OK()) {
                    MJLogger.i(TAG, "realRequest onConvertNotUI success save cache city:" + area.getCacheKey())
                    // Keys the saved row with the same value getCards uses for its lookups.
                    resp.cityID = area.getCacheKey()
                    try {
                        // REPLACE overwrites the city's previous response, and the LiveData from
                        // findByCityId emits the new one.
                        getCardDao().insert(resp)
                    } catch (e: Exception) {
                        MJLogger.e(TAG, e)
                    }
                    preloadPictures(resp)
                } else {
                    // A null or not-OK reply clears the old row, so observers get null instead of
                    // stale cards.
                    try {
                        getCardDao().deleteByCityId(area.getCacheKey())
                    } catch (e: Exception) {
                        MJLogger.e(TAG, e)
                    }
                }
            }

            override fun onFailed(e: MJException?) {
                MJLogger.d(TAG, "realRequest onFailed clear cache city:" + area.getCacheKey(), e)
                // Here the delete runs on an IO-thread task instead of in place.
                deleteCacheAsync(area.getCacheKey())
            }
        })
    }

    /**
     * Deletes the row for the city id passed as the first execute argument; a null id does
     * nothing, and DAO errors are only logged.
     */
    private class DeleteAsyncTask(private val dao: MainPageCardDao) : MJAsyncTask<Int?, Void?, Void?>(ThreadPriority.NORMAL) {
        override fun doInBackground(vararg params: Int?): Void? {
            if (params[0] == null) return null
            MJLogger.i(TAG, "delete cache for city:" + params[0])
            try {
                dao.deleteByCityId(params[0]!!)
            } catch (e: Exception) {
                MJLogger.e(TAG, e)
            }
            return null
        }
    }

    companion object {
        private const val TAG = "MainPageCardRepository"
    }

    private fun deleteCacheAsync(cityId: Int) {
        DeleteAsyncTask(getCardDao()).execute(ThreadType.IO_THREAD, cityId)
    }

    /**
     * Warms Picasso's cache only for cards with isRecommend equal to 1 and a non-empty picUrl;
     * fetch downloads the image without a target.
     */
    private fun preloadPictures(resp: NewCardResp?) {
        if (resp == null || resp.cards.isNullOrEmpty()) return
        for (card in resp.cards) {
            if (card != null && card.isRecommend == 1) {
                if (!TextUtils.isEmpty(card.picUrl)) {
                    Picasso.with(AppDelegate.getAppContext()).load(card.picUrl).fetch()
                }
            }
        }
    }
}
