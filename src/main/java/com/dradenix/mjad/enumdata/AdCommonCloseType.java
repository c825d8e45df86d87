/*
 * Close options for ads, each built with an id and a value; getId exposes the id.
 */
package com.dradenix.mjad.enumdata;

public enum AdCommonCloseType {
    CLOSE_WHILE_AD(0, 1),
    CLOSE_ONE_DAY(1, 2),
    NO_CLOSE(2, 3);

    private int mId, mValue;

    AdCommonCloseType(int id, int value) {
        this.mId = id;
        this.mValue = value;
    }

    public int getId() {
        return mId;
    }
}
