/*
 * Sends a receiving address to the postcard service's add-address path as a JSON POST with default
 * parameter encryption.
 */
package com.dradenix.http.postcard;

import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class AddAddressRequest extends BasePostcardRequest<MJBaseRespRc> {

    public AddAddressRequest(long addressId, String receiveName, String receiveMobile, String receiveCityName, String receiveAddress) {
        super("address/add_address");
        // Ids of zero or below count as absent and the address_id key is left out, so passing 0
        // sends only the four text fields.
        if (addressId > 0) {
            addKeyValue("address_id", addressId);
        }
        addKeyValue("receive_name", receiveName);
        addKeyValue("receive_mobile", receiveMobile);
        addKeyValue("receive_city_name", receiveCityName);
        addKeyValue("receive_address", receiveAddress);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
