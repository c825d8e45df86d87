/*
 * An unchecked exception with a fixed message. Its constructor takes no arguments.
 */
package com.dradenix.pbf.decode.reader.exception;

/**
 * Thrown by PbfReader on a wire type the reader does not know.
 */
public class UnknownPbfWireTypeException extends RuntimeException {
    public UnknownPbfWireTypeException() {
        super("a wire type the reader does not know");
    }
}
