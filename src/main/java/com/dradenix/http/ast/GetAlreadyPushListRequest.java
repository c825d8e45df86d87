/*
 * Request whose response body is parsed into a PushList entity.
 */
package com.dradenix.http.ast;

import com.dradenix.http.ast.entity.PushList;

public class GetAlreadyPushListRequest extends AstBaseRequest<PushList> {

    protected GetAlreadyPushListRequest() {
        super(null);
    }

}
