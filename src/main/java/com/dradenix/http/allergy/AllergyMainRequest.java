/*
 * Fetches the allergy detail page for one city id, parsed into AllergyMainBean.
 */
package com.dradenix.http.allergy;

import com.dradenix.http.allergy.bean.AllergyMainBean;

/**
 * @Description 过敏详情页
 */

public class AllergyMainRequest extends AllergyBaseRequest<AllergyMainBean> {
    public AllergyMainRequest(long cityId) {
        super("get_allergy_page");
        addKeyValue("city_id", cityId);
    }
}
