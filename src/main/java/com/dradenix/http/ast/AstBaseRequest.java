/*
 * Base for requests to the assist service. The URL is either the production host with the given
 * subpath appended, or a fixed test host when useTestHost is set.
 */
package com.dradenix.http.ast;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public abstract class AstBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected AstBaseRequest(String subUrl) {
        // 调试环境直接使用测试服务器地址，不拼接子路径
        super(useTestHost ? "http://m2.staging.example:8885" : "http://ast.api.weather.example/" + subUrl);
    }
}
