/*
 * Fetches a single app record, parsed into a ClearAppInfoEntity.
 */
package com.dradenix.http.ast;

import com.dradenix.http.ast.entity.ClearAppInfoEntity;

public class GetAppRequest extends AstBaseRequest<ClearAppInfoEntity> {
    public GetAppRequest() {
        super("cc/json/getapp");
    }
}
