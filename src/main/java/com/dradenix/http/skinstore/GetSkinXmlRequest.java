/*
 * Requests one skin's xml by its id.
 */
package com.dradenix.http.skinstore;

/**
 * The xml of one skin.
 */
public class GetSkinXmlRequest extends SkinStoreBaseRequest {

    public GetSkinXmlRequest(String skinId) {
        super("skin/SkinInfo");
        addKeyValue("SkinID", skinId);
    }
}
