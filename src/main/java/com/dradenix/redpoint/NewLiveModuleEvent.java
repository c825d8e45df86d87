/*
 * Event object that carries only a module id, zero by default.
 */
package com.dradenix.redpoint;

public class NewLiveModuleEvent {
    public long moduleId;

    public NewLiveModuleEvent() {

    }
    public NewLiveModuleEvent(long moduleId) {
        this.moduleId = moduleId;
    }
}
