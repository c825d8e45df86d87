/*
 * Fetches the store tabs for a visit position and a location, then adds the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.AppTabInfoResult;

public class GetAppTabRequest extends AppMoji001BaseRequest<AppTabInfoResult> {

    public GetAppTabRequest(String pos, int location) {
        super("appstore/gettabs");
        putParam("Location", location);
        putParam("VisitPosition", pos);
        addCommonParams();
    }

}
