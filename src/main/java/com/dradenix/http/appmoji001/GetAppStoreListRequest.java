/*
 * Fetches a page of store apps from getapps, sending location, token, page size and category
 * values, followed by the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.AppInfoResult;

public class GetAppStoreListRequest extends AppMoji001BaseRequest<AppInfoResult> {

    public GetAppStoreListRequest(String token, int categoryId, int tabId, int location) {
        super("appstore/getapps");
        putParam("Location", location);
        putParam("Token", token);
        putParam("PageSize", categoryId);
        putParam("Category", tabId);
        addCommonParams();
    }
}
