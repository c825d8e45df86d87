/*
 * Asks the AB platform for group results for the given layers, sent as a JSON POST.
 */
package com.dradenix.http.ab;

import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

import java.util.List;

import org.json.JSONArray;

public class ABTestRequest extends ABTestBaseRequest<ABTestResp> {
    public ABTestRequest(List<String> layers) {
        super("experiment/getGroupResult");
        // The layers are sent in order as one JSON array under "layers"; a null list throws during
        // iteration.
        JSONArray tmp = new JSONArray();
        for (String layer : layers) {
            tmp.put(layer);
        }
        addKeyValue("layers", tmp);
    }

    @Override
    protected MJMethod getMethod() {
        return new POST_JSON();
    }
}
