/*
 * Abstract base for actions, holding an integer type fixed at construction.
 */
package com.dradenix.api.actions;

/**
 * Action定义.
 */
public abstract class Action {

    private int type;

    public Action(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
