/*
 * Collects results from several SDK requests and, once each has reported, picks the ad with the
 * highest adPrice. Every request gets a BidRoundCallback sharing the owner's completedCount; when
 * the count reaches bidPriceList.size(), selectBestBid drops entries that are null, not
 * requestable or not partner-ready, sorts the rest by price and reports the first through
 * onSuccess. The counter is never reset, so one instance serves one round.
 */
package com.dradenix.mjad.third;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.network.ISDKRequestCallBack;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.util.AdDispatcher;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadSDKWithBidPrice {

    /**
     * Incremented by every BidRoundCallback of the round, on success and on failure alike.
     */
    AtomicInteger completedCount = new AtomicInteger(0);

    private static class AdLoader {
    }


    /**
     * 选择竞价价格最高或者返回默认数据
     */
    final synchronized void selectBestBid(List<AdCommon> adList, List<Integer> bidPriceList, String appKey, ISDKRequestCallBack callBack) {
        // 如果列表为空则返回空数据

        if(adList == null || adList.size() == 0){
            if(callBack != null){
                // A null or empty list is reported as a success with null data, not as a failure.
                callBack.onSuccess(null , appKey);
            }
            return;

        }
        ArrayList<Integer> thirdSdkIndexes = AdDispatcher.findThirdSdkIndexes(adList);
        // Checked before filtering: a list of three entries where only one is a third-party SDK
        // ends here with NODATA.
        if (adList.size() < 2 || thirdSdkIndexes.size() < 2) {
            callBack.onFailed(ERROR_CODE.NODATA, appKey);
            return;
        }

        // iterator.remove changes the caller's list in place, so adList holds only the surviving
        // entries afterwards.
        Iterator<AdCommon> iterator = adList.iterator();
        while (iterator.hasNext()) {
            AdCommon data = iterator.next();
            boolean requestable = data != null && AdDispatcher.isThirdSdkRequestable(data);
            if (requestable && AdDispatcher.isPartnerDataReady(data)) {
                continue;
            }
            iterator.remove();
        }

        if(adList == null || adList.size() == 0){
            callBack.onFailed(ERROR_CODE.NODATA, appKey);
            return;

        }

        // Descending by adPrice: prices 30, 50, 40 sort to 50, 40, 30 and the 50 ad is reported.
        // Collections.sort is stable, so equal prices keep their list order.
        Collections.sort(adList, new Comparator<AdCommon>() {
            @Override
            public int compare(AdCommon o1, AdCommon o2) {
                return o2.adPrice - o1.adPrice;
            }
        });

        callBack.onSuccess(adList.get(0), appKey);
    }

    /**
     * Failures count toward completion too, so one SDK that fails does not stall the round;
     * bidPriceList supplies only the expected count.
     */
    static class BidRoundCallback implements ISDKRequestCallBack {
        List bidPriceList;
        List adList;
        String key;
        ISDKRequestCallBack callback;
        LoadSDKWithBidPrice owner;

        BidRoundCallback(LoadSDKWithBidPrice owner, List bidPriceList, List adList, String key, ISDKRequestCallBack callback) {
            this.owner = owner;
            this.bidPriceList = bidPriceList;
            this.adList = adList;
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void onSuccess(AdCommon data, String appKey) {
            int count = owner.completedCount.incrementAndGet();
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
}
