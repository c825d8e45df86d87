package com.dradenix.mjad.third;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

/**
 * Shared callback for one bid round; every success or failure counts toward completion.
 */
class LoadSDKWithBidPrice$1 implements ISDKRequestCallBack {
    List bidPriceList;
    List adList;
    String key;
    ISDKRequestCallBack callback;
    LoadSDKWithBidPrice owner;

    LoadSDKWithBidPrice$1(LoadSDKWithBidPrice owner, List bidPriceList, List adList, String key, ISDKRequestCallBack callback) {
        this.owner = owner;
        this.bidPriceList = bidPriceList;
        this.adList = adList;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AdCommon data, String appKey) {
        owner.completedCount.incrementAndGet();
        // data.id is read without a null check, so a null success result throws here.
        MJLogger.debug("zdxgdtbidprice", "  onSuccess ： " + data.id + "  价格1:" + data.adPrice + "  sdkCount-- " + owner.completedCount.get());
        // The count is re-read after the increment, so two threads finishing together can both
        // reach the bid; selectBestBid is synchronized, but it can then run twice.
        if (owner.completedCount.get() >= bidPriceList.size()) {
            owner.selectBestBid(adList, bidPriceList, key, callback);
        }
    }

    @Override
    public void onFailed(ERROR_CODE errorCode, String appKey) {
        owner.completedCount.incrementAndGet();
        MJLogger.debug("zdxgdtbidprice", "  onFailed ： " + "   sdkCount-- " + owner.completedCount.get());
        if (owner.completedCount.get() >= bidPriceList.size()) {
            owner.selectBestBid(adList, bidPriceList, key, callback);
        }
    }
}
