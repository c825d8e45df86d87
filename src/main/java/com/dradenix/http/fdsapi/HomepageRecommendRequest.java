/*
 * Parses replies into HomepageRecommend; its protected constructor passes a null path to the FDS
 * base.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.cards.HomepageRecommend;

/**
 * <p>
 * 首页-推荐的接口
 **/

public class HomepageRecommendRequest extends FdsApiBaseRequest<HomepageRecommend> {

    protected HomepageRecommendRequest() {
        super(null);
    }
}
