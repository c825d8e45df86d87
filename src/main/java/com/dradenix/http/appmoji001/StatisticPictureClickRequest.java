/*
 * Records a click on a store picture ad, sending the ad name, order, tab, category and location,
 * then the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.requestcore.entity.MJBaseRespResult;

public class StatisticPictureClickRequest extends AppMoji001BaseRequest<MJBaseRespResult> {
    public StatisticPictureClickRequest(String adName, String order, int tabId, int categoryId, int location) {
        super("appstore/picturehits");
        putParam("Location", location);
        putParam("Order", order);
        putParam("TabId", tabId);
        putParam("CategoryId", categoryId);
        putParam("AdName", adName);
        addCommonParams();
    }
}
