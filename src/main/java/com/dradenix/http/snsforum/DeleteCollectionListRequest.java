/*
 * Removes several collected pictures in one call, sending the whole id list under the single key
 * ids.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;
import java.util.ArrayList;

/**
 * Removes pictures from the user's collection.
 */
public class DeleteCollectionListRequest extends BaseNewLiveRequest<MJBaseRespRc> {

    public DeleteCollectionListRequest(ArrayList<Long> ids) {
        super("forum/collection/json/delete");
        addKeyValue("ids", ids);
    }
}
