/*
 * Sends the skin id and user id under the store's capitalised keys, as a GET inherited from the
 * base.
 */
package com.dradenix.http.skinstore;

/**
 * Records that a user opened a skin of an author.
 */
public class AuthorSkinRelationRequest extends SkinStoreBaseRequest {

    public AuthorSkinRelationRequest(String skinId, String userId) {
        super("skin/AuthorSkinRelation");
        addKeyValue("SkinID", skinId);
        addKeyValue("UserID", userId);
    }
}
