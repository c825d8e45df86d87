/*
 * Builds one page of the typhoon live feed, sending the typhoon number, the paging values and the
 * cursor; TyphoonLiveList carries a page_cursor field of the same name.
 */
package com.dradenix.http.api;

import com.dradenix.http.api.entity.TyphoonLiveList;

public class TyphoonLiveListRequest extends APIBaseRequest<TyphoonLiveList> {

    public TyphoonLiveListRequest(String typhoonNum, int pagePast, int pageLength, String pageCursor) {
        super("feedstream/live/typhoon_live");
        putParam("typhoon_num", typhoonNum);
        putParam("page_past", pagePast);
        putParam("page_length", pageLength);
        putParam("page_cursor", pageCursor);
    }
}
