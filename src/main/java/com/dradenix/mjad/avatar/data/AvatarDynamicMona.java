package com.dradenix.mjad.avatar.data;

import com.dradenix.mjad.base.data.MojiRecordData;

import java.util.List;

/**
 * Record data for a dynamic clothes package, with its own start and end times.
 */
public class AvatarDynamicMona extends MojiRecordData {
    public String dynamic_zip_url;

    public String localPath;

    public SuitClothesDynamic dynamic;

    public long startTime;
    public long endTime;


    /**
     * Static nested types can be created without an outer AvatarDynamicMona instance.
     */
    public static class SuitClothesDynamic {
        public boolean enabled;
        public String dynamicName;
        public int version;
        public List<DynamicSlots> slots;
        public List<DynamicAction> actions;
        public boolean autoPlay;
    }

    public static class DynamicSlots {
        public String slotKey;
        public String slotValue;
        public String slotPath;
    }

    public static class DynamicAction {
        public String actionName;
        public int priority;
        public boolean loopable;
        public boolean interruptible;
        public boolean repeatable;
    }
}
