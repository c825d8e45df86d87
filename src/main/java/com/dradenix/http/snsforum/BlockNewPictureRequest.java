/*
 * Uses the same parameters as BlockHotPictureRequest against the newest-picture list, so one
 * result class parses both.
 */
package com.dradenix.http.snsforum;


/**
 * Newest pictures of a channel (block).
 */
public class BlockNewPictureRequest extends AbsWaterFallPictureRequest {

    public BlockNewPictureRequest(long id, int pageIndex, int pageSize, String pageCursor) {
        super("forum/block/json/new_picture_list");
        // The generic id is sent as block_id; only this key and the path set the list apart.
        addKeyValue("block_id", id);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}
