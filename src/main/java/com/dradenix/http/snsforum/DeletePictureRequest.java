/*
 * Deletes several of the user's pictures in one call, sending the whole list under picture_ids.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;
import java.util.ArrayList;

/**
 * Deletes the user's pictures.
 */
public class DeletePictureRequest extends BaseNewLiveRequest<MJBaseRespRc> {

    public DeletePictureRequest(ArrayList<Long> ids) {
        super("forum/picture/json/delete");
        addKeyValue("picture_ids", ids);
    }
}
