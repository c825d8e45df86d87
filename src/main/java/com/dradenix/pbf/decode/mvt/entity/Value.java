/*
 * Holds one attribute value: a byte type code plus string, boolean and number slots.
 */
package com.dradenix.pbf.decode.mvt.entity;

public class Value {
    public byte type = 8;
    public String stringValue = "";
    public boolean boolValue = false;
    public Number numberValue = 0;

}
