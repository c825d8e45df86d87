/*
 * Network requirement options, each constant storing a private integer id.
 */
package com.dradenix.mjad.enumdata;

import java.io.Serializable;

public enum MojiAdNetType implements Serializable {
    ONLY_WIFI(0),//只要wifi
    ALL_NETTYPE(1),
    ;
    private int id;

    MojiAdNetType(int id) {
        this.id = id;
    }

}
