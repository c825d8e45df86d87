/*
 * Describes a slice of a byte array by start offset and length; the constructor stores the array
 * reference without copying.
 */
package com.dradenix.pbf.decode.reader;

public class DataView {
    public DataView(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public final byte[] buffer;
    public final int offset;
    public final int length;
}
