/*
 * Sends a user's comment and star rating for one app version, adding the sns id and the common
 * parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.common.MJProperty;
import com.dradenix.requestcore.entity.MJBaseRespResult;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class SendCommentRequest extends AppMoji001BaseRequest<MJBaseRespResult> {

    public SendCommentRequest(String appId, String content, int stars, String version, int location) {
        super("appstore/comment");
        putParam("Location", location);
        putParam("AppId", appId);
        putParam("Content", content);
        putParam("Stars", stars);
        putParam("Version", version);
        putParam("SnsId", MJProperty.getSnsId());
        addCommonParams();
    }

    /**
     * Returns a new GET each time it is called, the same method the base class uses.
     */
    @Override
    protected MJMethod getMethod() {
        return new GET();
    }
}
