/*
 * Tracks the attachments it adds to a Spine skin so they can later be removed together, leaving
 * attachments added elsewhere in place.
 */
package com.dradenix.dorsaren.avatar;

import androidx.annotation.Nullable;

import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.Attachment;

import java.util.ArrayList;
import java.util.List;

public class SkinHolder {
    @Nullable
    public Skin skin;

    /**
     * Holds one record per successful addAttachment call, in order; clearAttachments empties it.
     */
    private List<CustomSlot> slots = new ArrayList<>();

    public void addAttachment(int slotIndex, String name, Attachment attachment) {
        // With no skin set, nothing is added or recorded, and clearAttachments likewise does
        // nothing.
        if(skin == null){
            return;
        }
        skin.setAttachment(slotIndex, name, attachment);
        slots.add(new CustomSlot(slotIndex, name));
    }

    public void clearAttachments() {
        if(skin == null){
            return;
        }
        for (CustomSlot slot : slots
                ) {
            skin.removeAttachment(slot.slotIndex, slot.name);
        }
        slots.clear();
    }

    private static class CustomSlot {
        int slotIndex;
        public String name;


        CustomSlot(int slotIndex, String name) {
            this.slotIndex = slotIndex;
            this.name = name;
        }
    }
}
