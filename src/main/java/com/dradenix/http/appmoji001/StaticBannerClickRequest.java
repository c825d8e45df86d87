/*
 * Records a click on a store banner, sending the banner id, ad name, tab, category and location,
 * then the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.requestcore.entity.MJBaseRespResult;

public class StaticBannerClickRequest extends AppMoji001BaseRequest<MJBaseRespResult> {

    public StaticBannerClickRequest(String bannerId, String adName, int tabId, int categoryId, int location) {
        super("appstore/bannerhits");
        putParam("Location", location);
        putParam("BannerId", bannerId);
        putParam("AdName", adName);
        putParam("TabId", tabId);
        putParam("CategoryId", categoryId);
        addCommonParams();
    }
}
