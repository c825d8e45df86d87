/*
 * Three video control states, each exposing a public integer id.
 */
package com.dradenix.mjad.enumdata;

public enum GDTVideoControlType {
    ONRESUME(0), ONPAUSE(1), DESTROY(2);
    public int mId;

    GDTVideoControlType(int id)
    {
        mId = id;
    }
}
