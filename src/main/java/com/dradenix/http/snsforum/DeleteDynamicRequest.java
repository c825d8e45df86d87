/*
 * Deletes several dynamics at once; the id list goes under dynamic_ids rather than the ids key
 * that collections use.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;
import java.util.ArrayList;

/**
 * Deletes the user's dynamics.
 */
public class DeleteDynamicRequest extends BaseNewLiveRequest<MJBaseRespRc> {

    public DeleteDynamicRequest(ArrayList<Long> ids) {
        super("forum/dynamic/json/delete");
        addKeyValue("dynamic_ids", ids);
    }
}
