/*
 * Fetches a page of comments for one app, paged by pageSize and token, and sent with the location
 * and the common parameters.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.CommentResult;

public class GetCommentRequest extends AppMoji001BaseRequest<CommentResult> {

    public GetCommentRequest(String pkg, String pageSize, String token, int location) {
        super("appstore/getcomments");
        putParam("Location", location);
        putParam("AppId", pkg);
        putParam("PageSize", pageSize);
        putParam("Token", token);
        addCommonParams();
    }
}
