/*
 * Adds nothing to the base class; its protected constructor passes a null context.
 */
package com.dradenix.mjad.common.view.machine;

public class AdCityCreaterMachine extends AbsAdCreaterMachine {

    protected AdCityCreaterMachine() {
        super(null);
    }

}
