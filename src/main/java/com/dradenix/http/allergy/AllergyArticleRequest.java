/*
 * Fetches the allergy article list, which is parsed into AllergyArticleBean.
 */
package com.dradenix.http.allergy;

import com.dradenix.http.allergy.bean.AllergyArticleBean;

public class AllergyArticleRequest extends AllergyArticleBaseRequest<AllergyArticleBean> {

    public AllergyArticleRequest() {
        super("json/index/allergy_article_list");
    }
}
