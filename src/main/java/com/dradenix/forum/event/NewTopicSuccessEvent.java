/*
 * Carries a success flag; AllTopicListFragment reloads on it whatever the flag holds.
 */
package com.dradenix.forum.event;

/**
 * Posted when a new topic was published, so that topic lists reload.
 */
public class NewTopicSuccessEvent {
    public boolean success;

    public NewTopicSuccessEvent(boolean success) {
        this.success = success;
    }
}
