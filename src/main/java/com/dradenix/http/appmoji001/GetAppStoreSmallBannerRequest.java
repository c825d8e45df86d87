/*
 * Fetches the store's picture ads for a tab and a location, followed by the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.LeftRightBannerInfoResult;

public class GetAppStoreSmallBannerRequest extends AppMoji001BaseRequest<LeftRightBannerInfoResult> {

    public GetAppStoreSmallBannerRequest(int tab, int location) {
        super("appstore/getpictureads");
        putParam("Location", location);
        putParam("Tab", tab);
        addCommonParams();
    }
}
