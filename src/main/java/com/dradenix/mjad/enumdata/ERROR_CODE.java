/*
 * Error kinds, each holding a public integer id set at construction.
 */
package com.dradenix.mjad.enumdata;

public enum ERROR_CODE {
    NODATA(0), NONET(1), TIMEOUT(2), SOCKET_FAIL(3);
    public int mId;

    ERROR_CODE(int id) {
        mId = id;
    }
}
