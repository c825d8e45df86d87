/*
 * Holds an int event type and an optional payload; only the type has a getter.
 */
package com.dradenix.credit;

public class CreditEvent {
    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public CreditEvent(int type) {
        this(type, null);
    }

    public CreditEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
