/*
 * Saves subscription changes to card/saveSubscribe, sending the two JSON arrays as add_list and
 * delete_list.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import org.json.JSONArray;

public class SaveSubscribeRequest extends FdsApiBaseRequest<MJBaseRespRc> {
    public SaveSubscribeRequest(JSONArray add, JSONArray delete) {
        super("card/saveSubscribe");
        addKeyValue("add_list", add);
        addKeyValue("delete_list", delete);
    }
}
