/*
 * Asks for one page of a channel's hot pictures.
 */
package com.dradenix.http.snsforum;


/**
 * Hot pictures of a channel (block).
 */
public class BlockHotPictureRequest extends AbsWaterFallPictureRequest {

    public BlockHotPictureRequest(long id, int pageIndex, int pageSize, String pageCursor) {
        // pageIndex is sent as page_past and pageSize as page_length, beside the page cursor.
        super("forum/block/json/hot_picture_list");
        addKeyValue("block_id", id);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}
