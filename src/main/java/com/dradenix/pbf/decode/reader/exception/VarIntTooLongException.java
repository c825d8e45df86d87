/*
 * An unchecked exception with a fixed message and a constructor without arguments.
 */
package com.dradenix.pbf.decode.reader.exception;

/**
 * Thrown by PbfReader on a varint longer than ten bytes.
 */
public class VarIntTooLongException extends RuntimeException {
    public VarIntTooLongException() {
        super("a varint longer than ten bytes");
    }
}
