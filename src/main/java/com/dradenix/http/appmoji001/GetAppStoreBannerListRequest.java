/*
 * Fetches the store's banner ads for a tab and a location, then adds the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.TopBannerResult;

public class GetAppStoreBannerListRequest extends AppMoji001BaseRequest<TopBannerResult> {


    public GetAppStoreBannerListRequest(int tab, int location) {
        super("appstore/getbannerads");
        putParam("Location", location);
        putParam("Tab", tab);
        addCommonParams();
    }

}
