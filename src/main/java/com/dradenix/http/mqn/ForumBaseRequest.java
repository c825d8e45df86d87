/*
 * Base for the forum requests: it prefixes the sub-path with one fixed API base address and passes
 * the result to MJToEntityRequest, where M is the response type chosen by each subclass.
 * Subclasses either add parameters with addKeyValue after super() or pass in a map that the second
 * constructor copies.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.HashMap;
import java.util.Map;

public abstract class ForumBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected ForumBaseRequest(String sunUrl) {
        super("https://mqn.api.forum.example/" + sunUrl);
    }

    /**
     * Entries are added in HashMap iteration order, which is unspecified; a null map throws
     * NullPointerException at entrySet().
     */
    public ForumBaseRequest(String subUrl, HashMap<String, String> paramsMap) {
        super("https://mqn.api.forum.example/" + subUrl);
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            addKeyValue(entry.getKey(), entry.getValue());
        }
    }
}
