/*
 * Queries point/json/get_point for a user's credit count, keyed by the given SNS id.
 */
package com.dradenix.http.cs;

import com.dradenix.http.cs.entity.UserCreditResp;

public class UserCreditRequest extends CSBaseRequest<UserCreditResp>
{
    public UserCreditRequest(String snsId) {
        super("point/json/get_point");
        addKeyValue("sns_id", snsId);
    }
}
