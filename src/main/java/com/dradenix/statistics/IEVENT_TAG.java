package com.dradenix.statistics;

/**
 * A statistics tag: its description and the receivers it is sent to.
 */
public interface IEVENT_TAG {
    String getDescribe();

    EVENT_RECEIVER[] getNodes();
}
