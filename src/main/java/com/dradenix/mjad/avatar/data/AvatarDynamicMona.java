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
        // The skin to show, whether the slots replace the skin's own (the server's mask flag),
        // the delay between animation groups (PlayControlData's interval), and whether the group
        // repeats (its loop).
        public String skinName;
        public boolean replaceSlots;
        public int playInterval;
        public boolean isGroupAnimationsRepeat;
    }

    public static class DynamicSlots {
        public String slotKey;
        public String slotValue;
        public String slotPath;
        public String name;
        public String skin;
        public String slot;
    }

    public static class DynamicAction {
        public String actionName;
        public int priority;
        public boolean loopable;
        public boolean interruptible;
        public boolean repeatable;
        public String animationName;
        public boolean isRepeat;
        public boolean isRandom;
        public boolean isSurprise;
        public int loopDelay;
    }
}
