/*
 * Package-private base that prefixes an API path with the index host and fixes the parsed response
 * type to IndexResp.
 */
package com.dradenix.http.index;

import com.dradenix.requestcore.MJToEntityRequest;

class IndexBaseRequest extends MJToEntityRequest<IndexResp> {

    public IndexBaseRequest(String apiPath) {
        super("https://idx.api.weather-service.example/" + apiPath);
    }
}
