/*
 * An unchecked exception with a fixed message and a constructor without arguments.
 */
package com.dradenix.pbf.decode.reader.exception;

/**
 * Thrown by PbfReader on a field tag of zero or less.
 */
public class InvalidTagException extends RuntimeException {
    public InvalidTagException() {
        super("a field tag of zero or less");
    }
}
