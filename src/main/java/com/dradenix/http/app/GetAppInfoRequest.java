/*
 * Requests app info from the portal store and sends it as GET. The AppId, OsVersion and Category
 * values are fixed, and the user id is added as well.
 */
package com.dradenix.http.app;

import com.dradenix.http.app.entity.MojiApp;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class GetAppInfoRequest extends AppBaseRequest<MojiApp> {
    private static String path = "appstore/getmojiapp?";

    public GetAppInfoRequest() {
        super(path);
        putParam("AppId", "0");
        putParam("OsVersion", "");
        putParam("Category", "2");
        // The user id is read anew each time a request is constructed, so a later change of id
        // reaches new requests.
        ProcessPrefer prefer = new ProcessPrefer();
        putParam("UserId", prefer.getUserId());
    }

    @Override
    protected MJMethod getMethod() {
        return new GET();
    }
}
