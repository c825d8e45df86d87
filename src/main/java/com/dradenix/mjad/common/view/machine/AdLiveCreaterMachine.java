/*
 * Adds nothing to the base class; its protected constructor passes a null context.
 */
package com.dradenix.mjad.common.view.machine;

public class AdLiveCreaterMachine extends AbsAdCreaterMachine {
    protected AdLiveCreaterMachine() {
        super(null);
    }
}
