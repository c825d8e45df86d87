/*
 * Event object that carries a list of deletion entries. Each entry holds an item id and an owner
 * id, and the constructor leaves time at zero.
 */
package com.dradenix.newliveview.detail;

import java.util.ArrayList;

public class DeletePictureListEvent {
    public ArrayList<DelItemEvent> deleteItems;

    public DeletePictureListEvent(ArrayList<DelItemEvent> deleteItems) {
        this.deleteItems = deleteItems;
    }

    public static class DelItemEvent {
        public long itemId;
        public long ownerId;
        public long time;

        public DelItemEvent(long itemId, long ownerId) {
            this.itemId = itemId;
            this.ownerId = ownerId;
        }
    }
}
