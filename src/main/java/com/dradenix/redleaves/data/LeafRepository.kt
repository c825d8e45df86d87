/*
 * Loads the red-leaves screen's data from network requests and from the operation event manager,
 * and pushes each result into one of three lazily created LiveData holders. refresh drives the
 * main screen: it asks the event manager for this page's events and, once they arrive, fills the
 * banner, share address, tips and live-view pictures; alongside that it fetches leaf data and a
 * province-grouped city list into leafLiveData. search feeds countryLiveData, and searchFirstPage
 * together with loadNearbyPage feed nearbyLiveData, sharing the nearbyPage counter. A request
 * failure or an unusable response is reported to the matching LiveData as a null or failed result
 * rather than being dropped.
 */
package com.dradenix.redleaves.data

import android.text.TextUtils
import com.dradenix.common.area.AreaInfo
import com.dradenix.http.redleaves.LeafRequest
import com.dradenix.http.redleaves.RLSearchRequest
import com.dradenix.http.redleaves.entity.LeafResult
import com.dradenix.http.redleaves.entity.RLSearchResponse
import com.dradenix.http.snsforum.PromotionHotPictureRequest
import com.dradenix.http.snsforum.entity.WaterFallPictureResult
import com.dradenix.http.sunstroke.SunstrokeCitysRequest
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean
import com.dradenix.location.MJLocationSource
import com.dradenix.location.provider.HistoryLocationHelper
import com.dradenix.opevent.OperationEventManager
import com.dradenix.opevent.OperationEventPosition
import com.dradenix.opevent.OperationEventUpdateListener
import com.dradenix.opevent.model.OperationEvent
import com.dradenix.opevent.model.OperationEventPage
import com.dradenix.opevent.model.OperationEventRegion
import com.dradenix.requestcore.MJException
import com.dradenix.requestcore.MJHttpCallback
import com.dradenix.requestcore.MJToEntityRequest
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.log.MJLogger

class LeafRepository {

    /**
     * Holds the latest search so the next call to search can cancel it; searchFirstPage and
     * loadNearbyPage do not store their requests here.
     */
    private var searchRequest: RLSearchRequest? = null
    /**
     * Each LiveData is built on first access through its getter, so a holder that is never read is
     * never created.
     */
    private val leafLiveDataLazy = lazy { LeafLiveData() }
    val leafLiveData: LeafLiveData get() = leafLiveDataLazy.value
    private val nearbyLiveDataLazy = lazy { NearbyLiveData() }
    val nearbyLiveData: NearbyLiveData get() = nearbyLiveDataLazy.value
    /**
     * Next nearby page to request: reset to 1 by searchFirstPage and by a refreshing
     * loadNearbyPage, and advanced only after a page that returned attractions.
     */
    private var nearbyPage = 1
    private val countryLiveDataLazy = lazy { CountryLiveData() }
    val countryLiveData: CountryLiveData get() = countryLiveDataLazy.value

    /**
     * Starts three loads that do not wait on one another, and each callback updates its own parts
     * of leafLiveData.
     */
    fun refresh(areaInfo: AreaInfo) {
        registerOperationListener(areaInfo)
        requestLeafData(areaInfo)
        requestSunstrokeCitys()
    }

    fun search(
            cityId: Int,
            keyWord: String,
            longitude: Double,
            latitude: Double,
            pno: Int,
            type: Int
    ) {
        // Flags are published before the request: loaded is true for a non-empty keyword, and
        // hasMore is true only when page 1 is requested.
        countryLiveData.updateLoaded(!TextUtils.isEmpty(keyWord))
        countryLiveData.updateHasMore(pno == 1)
        // Cancels any pending search before the new request takes its place in searchRequest.
        searchRequest?.cancel()
        searchRequest = RLSearchRequest(
                cityId,
                keyWord,
                2,
                longitude,
                latitude,
                -1,
                pno,
                type
        ).apply {
            enqueue(object : MJHttpCallback<RLSearchResponse>() {
                override fun onFailed(e: MJException?) {
                    countryLiveData.updateSpots(null, true)
                }

                override fun onSuccess(response: RLSearchResponse?) {
                    // A null body and a body whose OK() is false both go through onFailed, so the
                    // LiveData sees them the same way as a network error.
                    if (response == null || !response.OK()) {
                        onFailed(null)
                        return
                    }
                    countryLiveData.updateSpots(response, false)
                }
            })
        }
    }

    /**
     * Resets paging, then runs one search. If it succeeds but returns no attractions, it falls
     * back to loadNearbyPage with refreshing on, which starts again from page 1.
     */
    fun searchFirstPage(cityId: Int, longitude: Double, latitude: Double) {
        nearbyPage = 1
        RLSearchRequest(
                cityId,
                "",
                0,
                longitude,
                latitude,
                1,
                1,
                20
        ).enqueue(object : MJHttpCallback<RLSearchResponse>() {
            override fun onFailed(e: MJException?) {
                nearbyLiveData.applySearchResult(null, true)
            }

            override fun onSuccess(text: RLSearchResponse?) {
                if (text == null || !text.OK()) {
                    onFailed(null)
                    return
                }
                if (text.attractions.isNullOrEmpty()) {
                    loadNearbyPage(cityId, longitude, latitude, true)
                } else {
                    nearbyLiveData.applySearchResult(text, false)
                }
            }
        })
    }

    /**
     * With showRefreshing the request restarts at page 1; otherwise it asks for the current
     * nearbyPage. For example, after pages 1 and 2 both returned attractions, nearbyPage is 3, so
     * the next non-refreshing call requests page 3.
     */
    fun loadNearbyPage(cityId: Int, longitude: Double, latitude: Double, showRefreshing: Boolean) {
        if (showRefreshing) {
            nearbyPage = 1
        }
        val request = RLSearchRequest(
                cityId,
                "",
                0,
                longitude,
                latitude,
                2,
                nearbyPage,
                20
        )
        MJLogger.d("LeafRepository", "nearby page $nearbyPage")
        request.enqueue(object : MJHttpCallback<RLSearchResponse>() {
            override fun onFailed(e: MJException?) {
                // firstPage is worked out from nearbyPage when the callback runs, not when the
                // request was built.
                nearbyLiveData.applyNearbyPage(null, showRefreshing, nearbyPage == 1, true)
            }

            override fun onSuccess(text: RLSearchResponse?) {
                if (text == null || !text.OK()) {
                    onFailed(null)
                    return
                }
                // An empty page leaves nearbyPage unchanged, so a later call asks for that same
                // page again.
                if (text.attractions.isNullOrEmpty()) {
                    nearbyLiveData.applyNearbyPage(null, showRefreshing, nearbyPage == 1, false)
                } else {
                    nearbyLiveData.applyNearbyPage(text, showRefreshing, nearbyPage == 1, false)
                    nearbyPage++
                }
            }

        })
    }

    /**
     * Returns null only for a null event; an event with no entrances still gives a BannerData
     * whose entranceList is left unset.
     */
    private fun toBannerData(event: OperationEvent?): BannerData? {
        if (event == null) {
            return null
        }
        val bannerData = BannerData()
        val list = event.entranceResList
        if (!list.isNullOrEmpty()) {
            bannerData.entranceList = event.entranceResList
        }
        return bannerData
    }

    // entrance_name is expected as "title+id"
    private fun parseLiveViewData(event: OperationEvent?): LiveViewData? {
        // A null event or a missing or empty entrance list gives null, which makes the event!!
        // below non-null; after that, only the first entrance is read.
        if (event?.entranceResList.isNullOrEmpty()) {
            return null
        }
        val bean = event!!.entranceResList[0]
        if (bean.entrance_name.isNullOrEmpty()) {
            return null
        }
        // Splits on a literal '+' and drops trailing empty parts. For example, "Maple+12" gives
        // title Maple and tid 12; "Maple" and "Maple+" leave fewer than two parts and return null;
        // and "Maple+12+x" still gives tid 12.
        val split = bean.entrance_name.split("\\+".toRegex(), 0).dropLastWhile { it.isEmpty() }
        val array = split.toTypedArray()
        if (array.size < 2) {
            return null
        }
        var tid = 0L
        // A second part that is not a number, such as "Maple+x", returns null here.
        try {
            tid = array[1].toLong()
        } catch (e: NumberFormatException) {
            return null
        }

        return LiveViewData().apply {
            title = array[0]
            this.tid = tid
        }
    }

    /**
     * These lookups read events for the area's city on the red-leaves page, and they are only
     * called from the requestEvents success callback below.
     */
    private fun loadLiveViewData(areaInfo: AreaInfo): LiveViewData? {
        return parseLiveViewData(
                OperationEventManager.getInstance().findEvent(
                        OperationEventPosition(
                                areaInfo.cityId,
                                OperationEventPage.P_RED_LEAVES,
                                OperationEventRegion.R_RED_LEAVES_LIVE_VIEW
                        )
                )
        )
    }

    private fun loadBannerData(areaInfo: AreaInfo): BannerData? {
        return toBannerData(
                OperationEventManager.getInstance().findEvent(
                        OperationEventPosition(
                                areaInfo.cityId,
                                OperationEventPage.P_RED_LEAVES,
                                OperationEventRegion.R_RED_LEAVES_BANNER
                        )
                )
        )
    }

    private fun loadShareEvent(areaInfo: AreaInfo): OperationEvent? {
        return OperationEventManager.getInstance().findEvent(
                OperationEventPosition(
                        areaInfo.cityId,
                        OperationEventPage.P_RED_LEAVES,
                        OperationEventRegion.R_RED_LEAVES_SHARE
                )
        )
    }

    private fun requestLiveViewPictures(liveViewData: LiveViewData?) {
        // Pictures are requested only for a positive tid. Without one, or when the request fails
        // or returns no pictures, the section is cleared with nulls and tid 0.
        if (liveViewData != null && liveViewData.tid > 0L) {
            PromotionHotPictureRequest(liveViewData.tid, 0, 3, null).enqueue(object : MJHttpCallback<WaterFallPictureResult>() {
                override fun onFailed(e: MJException) {
                    leafLiveData.updatePictures(null, null, 0)
                }

                override fun onSuccess(result: WaterFallPictureResult?) {
                    if (result?.picture_list.isNullOrEmpty()) {
                        leafLiveData.updatePictures(null, null, 0)
                    } else {
                        // result is non-null here, because a null result makes the list check
                        // above true.
                        leafLiveData.updatePictures(result!!.picture_list, liveViewData.title, liveViewData.tid)
                    }
                }
            })
        } else {
            leafLiveData.updatePictures(null, null, 0)
        }
    }

    private fun requestSunstrokeCitys() {
        SunstrokeCitysRequest().enqueue(object : MJHttpCallback<SunstrokeCitysBean?>() {
            override fun onFailed(e: MJException) {
                MJLogger.e("LeafRepository", e)
                leafLiveData.updateCityGroups(null)
            }

            override fun onSuccess(bean: SunstrokeCitysBean?) {
                // bean?.OK() != true covers both a null bean and a non-OK one, so bean is non-null
                // past this check.
                if (bean?.OK() != true || bean.citys.isNullOrEmpty()) {
                    leafLiveData.updateCityGroups(null)
                } else {
                    // linkedMapOf keeps provinces in the order they first appear, and cities keep
                    // response order within each province. For example, cities A(P1), B(P2) and
                    // C(P1) give P1=[A, C] and P2=[B].
                    val provinceMap = linkedMapOf<String, MutableList<SunstrokeCitysBean.CityInfo>>()
                    for (cityInfo in bean.citys) {
                        var list = provinceMap[cityInfo.province]
                        if (list == null) {
                            list = ArrayList()
                            provinceMap[cityInfo.province] = list
                        }
                        list.add(cityInfo)
                    }
                    leafLiveData.updateCityGroups(provinceMap)
                }
            }
        })
    }

    private fun requestLeafData(areaInfo: AreaInfo) {
        val leafRequest: MJToEntityRequest<LeafResult>
        // For a located area, the stored location from the AMAP source supplies the coordinates,
        // with -11111.0 used for any missing value; other areas always send -11111.0 for both
        // coordinates.
        if (areaInfo.isLocation) {
            val historyLocation = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION)
            leafRequest = LeafRequest(
                    areaInfo.cityId,
                    historyLocation?.longitude ?: -11111.0,
                    historyLocation?.latitude ?: -11111.0,
                    0,
                    0,
                    3, ""
            )
        } else {
            leafRequest = LeafRequest(
                    areaInfo.cityId,
                    -11111.0,
                    -11111.0,
                    0,
                    0,
                    3, ""
            )
        }
        leafRequest.enqueue(object : MJHttpCallback<LeafResult?>() {
            override fun onFailed(e: MJException?) {
                MJLogger.d("LeafRepository", "requestLeafData onFailed: ${e?.message}")
                leafLiveData.updateResult(null, true)
            }

            override fun onSuccess(result: LeafResult?) {
                // result?.OK() == true treats a null result like a non-OK one, and both go through
                // onFailed.
                if (result?.OK() == true) {
                    leafLiveData.updateResult(result, false)
                } else {
                    onFailed(null)
                }
            }
        })
    }

    /**
     * Requests the page's events on every refresh. On failure the banner and pictures are cleared;
     * on success the banner, share address, tips and live-view pictures are filled in that order,
     * and the pictures need one more network request.
     */
    private fun registerOperationListener(areaInfo: AreaInfo) {
        OperationEventManager.getInstance().requestEvents(
                areaInfo,
                OperationEventPage.P_RED_LEAVES.getPageStr(),
                object : OperationEventUpdateListener {
                    override fun onFailed() {
                        leafLiveData.updateBanner(null)
                        leafLiveData.updatePictures(null, null, 0)
                    }

                    override fun onSuccess() {
                        val bannerData = loadBannerData(areaInfo)
                        leafLiveData.updateBanner(bannerData)
                        val shareEvent = loadShareEvent(areaInfo)
                        // The share and subscribe events supply their linkParam as the address and
                        // tips, and a missing event passes null.
                        leafLiveData.updateAddress(shareEvent?.linkParam)
                        val tipsEvent = OperationEventManager.getInstance().findEvent(
                                OperationEventPosition(
                                        areaInfo.cityId,
                                        OperationEventPage.P_RED_LEAVES,
                                        OperationEventRegion.R_RED_LEAVES_SUBSCRIBE
                                )
                        )
                        leafLiveData.updateTips(tipsEvent?.linkParam)
                        val liveViewData = loadLiveViewData(areaInfo)
                        requestLiveViewPictures(liveViewData)
                    }
                }
        )
    }

    companion object

}
