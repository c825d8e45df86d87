/*
 * Search keyword request on the sch host, typed to SearchResultEntity; its protected constructor
 * passes a null path.
 */
package com.dradenix.http.sch;

public class SearchKeywordRequest extends SchBaseRequest<SearchResultEntity> {
    protected SearchKeywordRequest() {
        super(null);
    }
}
