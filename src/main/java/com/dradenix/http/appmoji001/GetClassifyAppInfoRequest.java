/*
 * Fetches the store categories of one category type at a location, then adds the common
 * parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.AppClassifyInfoResult;

public class GetClassifyAppInfoRequest extends AppMoji001BaseRequest<AppClassifyInfoResult> {

    public GetClassifyAppInfoRequest(int categoryType, int location) {
        super("appstore/getcategory");
        putParam("Location", location);
        putParam("CategoryType", categoryType);
        addCommonParams();
    }

}
