/*
 * Sends the message type and the list of ids to the delete path, expecting only the base code
 * back.
 */
package com.dradenix.http.message;

import com.dradenix.http.snsforum.BaseNewLiveRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import java.util.ArrayList;

/**
 * Deletes the user's messages of a kind.
 */
public class DeleteMsgRequest extends BaseNewLiveRequest<MJBaseRespRc> {

    public DeleteMsgRequest(int type, ArrayList<Long> ids) {
        super("user/message/json/delete");
        addKeyValue("type", type);
        addKeyValue("ids", ids);
    }
}
