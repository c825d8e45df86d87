/*
 * Reports a completed credit task of the given type to point/json/add_point, parsing the reply as
 * CreditTaskDoneResp.
 */
package com.dradenix.http.cs;

import com.dradenix.http.cs.entity.CreditTaskDoneResp;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

public class CreditTaskDoneRequest extends CSBaseRequest<CreditTaskDoneResp>
{
    public CreditTaskDoneRequest(int type) {
        super("point/json/add_point");
        addKeyValue("type", type);
    }

    /**
     * Overrides the default method so the parameters are sent as JSON through a POST_JSON built
     * with a DefaultEncryptParamImpl.
     */
    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}
