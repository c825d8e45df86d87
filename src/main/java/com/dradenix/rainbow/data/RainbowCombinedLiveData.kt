/*
 * Merges three independent async results into one RainbowCombinedData: the forecast, the first
 * picture page and the share data. The first publish happens only after all three have reported,
 * and a failure reported as null still counts. The loaded flags are never reset, so after that
 * first round any forecast, share or first-page call publishes again at once with the latest
 * stored results. Appended picture pages skip the readiness check and are published on their own.
 * Results go out through postValue, so the callbacks may arrive on any thread.
 */
package com.dradenix.rainbow.data

import android.text.TextUtils

import androidx.lifecycle.LiveData

import com.dradenix.http.rainbow.RainbowForecast
import com.dradenix.http.snsforum.entity.RainbowPicList
import com.dradenix.http.weather.entity.MainShare

/**
 * @Desc 彩虹主页面组合数据
 * @ClassPath com.dradenix.rainbow.data.RainbowCombinedLiveData
 */
public class RainbowCombinedLiveData : LiveData<RainbowCombinedData>() {

    /**
     * Set to true even when the delivered result is null, so one failed request cannot block the
     * publish.
     */
    private var forecastLoaded = false;

    private var picLoaded = false;

    private var shareLoaded = false;

    private var forecast: RainbowForecast? = null;
    private var share: MainShare? = null;
    private var picList: RainbowPicList? = null
    private var forecastRefresh: Boolean = false;
    private var picPage: Int = 0;

    private fun dispatchIfReady() {
        // For example, if the forecast and share arrive first, nothing is posted until the
        // pictures arrive, and then the data is published once.
        if (forecastLoaded && picLoaded && shareLoaded) {
            publish(forecast, picList, share, forecastRefresh, false)
        }
    }

    // onlyPic: a further page of pictures, forecast and share data are left untouched
    private fun publish(forecast: RainbowForecast?, picList: RainbowPicList?, share: MainShare?, forecastRefresh: Boolean, onlyPic: Boolean) {
        // The current value is updated in place and posted again.
        var value: RainbowCombinedData? = value
        // Created only on the first publish; after that the same instance is mutated and posted
        // again.
        if (value == null) {
            value = RainbowCombinedData()
        }
        if (onlyPic) {
            // For an appended page the reset flag is true, so the picture list holds just this
            // page, which the screen appends to its own; rainbow and share fields keep their
            // previous contents.
            fillPictures(value, picList, onlyPic)
        } else {
            // A later full publish replaces rainbows, shares and share texts in the lists already
            // held.
            fillForecast(value, forecast, forecastRefresh)
            fillShare(value, share)
            fillPictures(value, picList, !onlyPic)
        }
        // Copied on every publish, including picture-only publishes, so the count keeps pace with
        // the pages.
        value.picCount = picPage
        // Because postValue coalesces, several posts made before the main thread dispatches
        // deliver only the last one, and that is the same object in either case.
        postValue(value)
    }


    public fun onForecast(forecast: RainbowForecast?, forecastRefresh: Boolean) {
        this.forecast = forecast
        this.forecastLoaded = true
        this.forecastRefresh = forecastRefresh
        dispatchIfReady()
    }

    public fun onPictures(picList: RainbowPicList?, append: Boolean) {
        // Counts only non-empty pages, appended ones included. For example, a full first page
        // followed by an empty second page leaves picPage at 1.
        if (picList?.picture_list != null && !picList.picture_list.isEmpty()) {
            picPage++
        }
        // A first page is stored and counted toward readiness. An appended page is published at
        // once with null forecast and share, so those fields stay as they were.
        if (!append) {
            this.picList = picList
            this.picLoaded = true;
            dispatchIfReady();
        } else {
            publish(null, picList, null, false, true)
        }
    }

    public fun onShare(share: MainShare?) {
        this.share = share
        this.shareLoaded = true;
        dispatchIfReady()
    }

    private fun fillPictures(value: RainbowCombinedData, picList: RainbowPicList?, reset: Boolean) {
        // A null list, meaning the request failed, leaves the pictures, cursor and isMore
        // unchanged.
        if (picList == null) {
            return
        }
        if (value.pictures == null) {
            value.pictures = ArrayList();
        }
        if (reset) {
            value.pictures!!.clear()
        }
        if (picList.picture_list != null && !picList.picture_list.isEmpty()) {
            for (pic in picList.picture_list) {
                // Null entries in the server list are dropped.
                if (pic != null) {
                    value.pictures!!.add(pic);
                }
            }
        }
        // An empty cursor keeps the previous one, so a cursor already reached is not lost.
        if (!TextUtils.isEmpty(picList.page_cursor)) {
            value.pageCursor = picList.page_cursor
        }

        // Overwritten every time, even with null, so it always reflects the latest page.
        value.isMore = picList.is_more

    }

    private fun fillForecast(value: RainbowCombinedData, forecast: RainbowForecast?, forecastRefresh: Boolean) {
        // A failed forecast keeps the previous rainbows, shares and refresh flag.
        if (forecast == null) {
            return
        }
        value.refresh = forecastRefresh
        if (value.rainbows == null) {
            value.rainbows = ArrayList();
        }
        value.rainbows!!.clear()
        if (forecast.rainbows != null && !forecast.rainbows.isEmpty()) {
            for (rainbow in forecast.rainbows) {
                // Only rainbows whose valid() returns true are kept.
                if (rainbow.valid()) {
                    value.rainbows!!.add(rainbow);
                }
            }
        }
        if (value.shares == null) {
            value.shares = ArrayList();
        }
        value.shares!!.clear()

        if (forecast.shares != null && !forecast.shares.isEmpty()) {
            for (share in forecast.shares) {
                value.shares!!.add(share);
            }
        }

        // These are assigned by reference and may be null, unlike the lists above, which are
        // copied element by element.
        value.drafts = forecast.drafts

        value.images = forecast.images;
    }


    private fun fillShare(value: RainbowCombinedData, share: MainShare?) {
        // A failed share request keeps the previous share images, drafts, titles and order.
        if (share == null) {
            return
        }
        if (value.shareImages == null) {
            value.shareImages = ArrayList<String>()
        }
        value.shareImages!!.clear()

        if (share.images != null && !share.images.isEmpty()) {
            for (image in share.images) {
                if (image != null) {
                    value.shareImages!!.add(image);
                }
            }
        }

        if (value.shareDrafts == null) {
            value.shareDrafts = ArrayList();
        }
        value.shareDrafts!!.clear()

        if (share.drafts != null && !share.drafts.isEmpty()) {
            for (draft in share.drafts) {
                if (draft != null) {
                    value.shareDrafts!!.add(draft);
                }
            }
        }

        if (value.shareTitles == null) {
            value.shareTitles = ArrayList();
        }
        value.shareTitles!!.clear()

        if (share.titles != null && !share.titles.isEmpty()) {
            for (title in share.titles) {
                if (title != null) {
                    value.shareTitles!!.add(title);
                }
            }
        }

        // The order is replaced only when the new one is non-empty.
        if (!TextUtils.isEmpty(share.order)) {
            value.shareOrder = share.order
        }
    }
}
