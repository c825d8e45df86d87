/*
 * Asks point/json/get_url for URLs, parsed as DuibaURLResp, given an SNS id, a credit count and a
 * redirect value.
 */
package com.dradenix.http.cs;

import com.dradenix.http.cs.entity.DuibaURLResp;

public class DuibaURLRequest extends CSBaseRequest<DuibaURLResp>
{
    public DuibaURLRequest(String snsId, int credits, String dbRedirect) {
        super("point/json/get_url");
        addKeyValue("sns_id", snsId);
        addKeyValue("credits", credits);
        addKeyValue("dbredirect", dbRedirect);
    }

    /**
     * Same as the three-argument form but also sends type; the shorter form leaves the type key
     * out entirely.
     */
    public DuibaURLRequest(String snsId, int credits, String dbRedirect, int type) {
        super("point/json/get_url");
        addKeyValue("sns_id", snsId);
        addKeyValue("credits", credits);
        addKeyValue("dbredirect", dbRedirect);
        addKeyValue("type", type);
    }
}
