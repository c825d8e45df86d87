/*
 * Backs the leaf city search screen: typed text is debounced through a handler, turned into a
 * keyword or paged search on the activity-scoped view model, and the resulting country data
 * returns through onChanged, which routes each value to exactly one callback method. Country id,
 * location choice and the page counter live in the presenter between calls, so setSearchParams
 * must run before the first search for its values to apply.
 */
package com.dradenix.redleaves.presenter

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradenix.base.MJPresenter
import com.dradenix.location.MJLocationSource
import com.dradenix.location.provider.HistoryLocationHelper
import com.dradenix.redleaves.LeafCountryActivity
import com.dradenix.redleaves.data.CountryData
import com.dradenix.redleaves.data.LeafCountryViewModel
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.log.MJLogger
import java.lang.ref.WeakReference

/**
 * 小红叶城市搜索
 */
class LeafCountryPresenter(callback: LeafCountryActivity) :
        MJPresenter<LeafCountryPresenter.Callback>(callback), Observer<CountryData> {
    /**
     * onNoNet comes only from search, onSwitchList only from the handler for an empty keyword, and
     * every other method from onChanged, one call per delivered value.
     */
    interface Callback : ICallback {
        fun onSearchResult(data: CountryData)

        fun onSearchEmpty()

        fun onDataReady(data: CountryData)

        fun onNoNet()

        fun onServerError()

        fun onSwitchList()

        fun onDataEmpty()

        fun onDataNoMore()
    }

    private var countryId = 0

    private var useLocation = false

    /**
     * Starts at 1 and is post-incremented only by searches with an empty keyword, so successive
     * empty searches request start indexes 1, 2, 3; keyword searches always use 0 and leave it
     * unchanged.
     */
    private var nextPageIndex = 1
    private var viewModel: LeafCountryViewModel = ViewModelProviders.of(callback).get(LeafCountryViewModel::class.java)

    /**
     * Created on the first onTextChanged call, so the handler binds to the looper of the thread
     * making that call.
     */
    private val handlerLazy = lazy {
        SearchHandler(this)
    }

    private val searchHandler: SearchHandler
        get() = handlerLazy.value

    init {
        viewModel.countryLiveData.observe(callback, this)
    }

    /**
     * 通知城市列表
     */
    private fun notifySwitchList() = callback.onSwitchList()

    /**
     * Each call cancels any queued search and queues a new one 500 ms later, so typing a then ab
     * within 500 ms leaves only ab to be handled.
     */
    fun onTextChanged(keyword: String) {
        MJLogger.d("LeafCountryPresenter", "afterTextChanged $keyword")
        searchHandler.removeMessages(100)
        val msg = searchHandler.obtainMessage(100)
        msg.obj = keyword
        searchHandler.sendMessageDelayed(msg, 500)
    }

    /**
     * Checks run in order: a null or refreshing value is a server error, an unloaded value is the
     * default listing, and only a loaded value counts as a search result.
     */
    override fun onChanged(data: CountryData?) {
        // 请求异常
        if (data == null || data.refreshing) {
            callback.onServerError()
            return
        }

        if (!data.loaded) {
            // 默认数据
            if (data.spots == null) {
                if (data.hasMore) {
                    callback.onDataEmpty()
                } else {
                    callback.onDataNoMore()
                }
            } else {
                // 默认数据
                callback.onDataReady(data)
            }
            return
        }

        // 搜索-无结果
        if (data.spots == null || data.spots!!.isEmpty()) {
            callback.onSearchEmpty()
        } else {
            // 搜索-有结果
            callback.onSearchResult(data)
        }
    }

    /**
     * Without network no request is made and the page counter is untouched; with useLocation the
     * stored AMAP_LOCATION history location is sent, or the fallback coordinate pair when none is
     * stored. The page size is always 20.
     */
    fun search(keyWord: String) {
        if (!DeviceTool.isNetworkAvailable()) {
            callback.onNoNet()
        } else if (useLocation) {
            val location = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION)
            loadSearchPage(countryId, keyWord, location?.longitude
                    ?: -11111.0, location?.latitude
                    ?: -11111.0, if (!TextUtils.isEmpty(keyWord)) 0 else nextPageIndex++, 20)
        } else {
            // 搜索-分页搜索
            loadSearchPage(countryId, keyWord, -11111.0, -11111.0,
                    if (!TextUtils.isEmpty(keyWord)) 0 else nextPageIndex++,
                    20)
        }
    }

    fun loadSearchPage(countryId: Int, keyword: String, longitude: Double,
                       latitude: Double, startIndex: Int, pageSize: Int) {
        viewModel.searchCountry(countryId, keyword, longitude, latitude, startIndex, pageSize)
    }

    /**
     * 设置请求参数
     */
    fun setSearchParams(
            countryId: Int,
            useLocation: Boolean
    ) {
        this.countryId = countryId
        this.useLocation = useLocation
    }

    /**
     * Holds the presenter weakly, so a queued message does not keep it reachable; if it has been
     * collected the message is dropped.
     */
    private class SearchHandler(presenter: LeafCountryPresenter) : Handler() {
        private val presenterRef: WeakReference<LeafCountryPresenter> = WeakReference(presenter)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val presenter = presenterRef.get() ?: return
            when (msg.what) {
                100 -> {
                    MJLogger.d("LeafCountryPresenter", "handleMessage ${msg.obj}")
                    val keyword = msg.obj as String
                    // An empty keyword shows the list again through notifySwitchList instead of
                    // sending a request.
                    if (TextUtils.isEmpty(keyword)) {
                        presenter.notifySwitchList()
                    } else {
                        presenter.search(keyword)
                    }
                }
            }
        }
    }

    companion object
}
