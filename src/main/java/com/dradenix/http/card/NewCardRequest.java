/*
 * Requests a city's main-page cards as a JSON POST. isDomestic true sends type 0 and false sends
 * 2, and the body is parsed into NewCardResp.
 */
package com.dradenix.http.card;

import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class NewCardRequest  extends CardBaseRequest<NewCardResp> {
    public NewCardRequest(int cityId, boolean isDomestic) {
        super("weather/get_wcards");
        addParam("city_id", cityId);
        addParam("type", isDomestic ? 0 : 2);
    }

    @Override
    protected MJMethod getMethod() {
        return new POST_JSON();
    }
}
