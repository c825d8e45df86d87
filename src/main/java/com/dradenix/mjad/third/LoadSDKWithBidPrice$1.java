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
        int count = owner.completedCount.incrementAndGet();
        // data.id is read without a null check, so a null success result throws here.
        MJLogger.debug("zdxgdtbidprice", "  onSuccess ： " + data.id + "  价格1:" + data.adPrice + "  sdkCount-- " + owner.completedCount.get());
        // The value returned by the increment is used, so only the call that completes
        // the round reaches the bid and selectBestBid runs once.
        if (count == bidPriceList.size()) {
            owner.selectBestBid(adList, bidPriceList, key, callback);
        }
    }

    @Override
    public void onFailed(ERROR_CODE errorCode, String appKey) {
        int count = owner.completedCount.incrementAndGet();
        MJLogger.debug("zdxgdtbidprice", "  onFailed ： " + "   sdkCount-- " + owner.completedCount.get());
        if (count == bidPriceList.size()) {
            owner.selectBestBid(adList, bidPriceList, key, callback);
        }
    }
}
