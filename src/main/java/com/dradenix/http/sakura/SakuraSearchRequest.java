/*
 * Sends a keyword search over spots with city, kind and page number. Results come back as
 * SakuraSpotListInfo, the type the list request also uses, and cityType goes out as spot_type.
 */
package com.dradenix.http.sakura;

import com.dradenix.http.sakura.entity.SakuraSpotListInfo;

/**
 * Spots of one kind (0 China, 1 Japan) whose name holds the keyword, in one city (0 = all), one page at a time.
 */
public class SakuraSearchRequest extends SakuraBaseRequest<SakuraSpotListInfo> {
    public SakuraSearchRequest(int cityId, String keyword, int cityType, int page) {
        super("search");
        addKeyValue("city_id", cityId);
        addKeyValue("keyword", keyword);
        addKeyValue("spot_type", cityType);
        addKeyValue("page", page);
    }
}
